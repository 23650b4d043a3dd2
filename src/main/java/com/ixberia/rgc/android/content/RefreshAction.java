package com.ixberia.rgc.android.content;

import com.ixberia.rgc.android.model.Action;

/**
 * Syncs one content again and shows it anew.
 */
public class RefreshAction extends Action {

    /**
     * Id of the content to sync, read as an integer from the content attribute.
     */
    private int contentId;

    public RefreshAction(String title, int contentId) {
        super(title);
        this.contentId = contentId;
    }

    public int getContentId() {
        return contentId;
    }
}
