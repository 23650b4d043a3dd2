package com.ixberia.rgc.android.model;

/**
 * Shares an image (a greeting card).
 */
public class ImageShareItem extends ShareItem {

    /** The image, cached like every file the content links to. */
    private String url;

    /**
     * The parser resolves the URL and lists its file for caching.
     */
    public ImageShareItem(String title, String url) {
        super(title);
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
