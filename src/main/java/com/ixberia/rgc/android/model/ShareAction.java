/*
 * Pairs a platform with the item to share; ContentParser reads the platform with
 * SharePlatform.valueOf, so only the exact names FACEBOOK, TWITTER or EMAIL pass.
 */
package com.ixberia.rgc.android.model;

/**
 * Shares an item on one platform.
 */
public class ShareAction extends Action {

    private SharePlatform platform;
    private ShareItem shareItem;

    public ShareAction(String title, SharePlatform platform, ShareItem shareItem) {
        super(title);
        this.platform = platform;
        this.shareItem = shareItem;
    }

    public SharePlatform getPlatform() {
        return platform;
    }

    public ShareItem getShareItem() {
        return shareItem;
    }
}
