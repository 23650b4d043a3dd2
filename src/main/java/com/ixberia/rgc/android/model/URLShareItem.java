/*
 * Link share item; its URL is resolved against the web service base but not cached.
 */
package com.ixberia.rgc.android.model;

/**
 * Shares a link.
 */
public class URLShareItem extends ShareItem {

    private String url;

    public URLShareItem(String title, String url) {
        super(title);
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
