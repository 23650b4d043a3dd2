package com.ixberia.rgc.android.model;

/**
 * What a share action shares.
 */
public abstract class ShareItem {

    private String title;

    /**
     * The parser builds subclasses from urlitem, textitem and imageitem elements.
     */
    protected ShareItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
