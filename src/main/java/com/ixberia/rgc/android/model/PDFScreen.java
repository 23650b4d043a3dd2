package com.ixberia.rgc.android.model;

/**
 * A PDF file, opened from the local cache.
 */
public class PDFScreen extends Screen {

    /**
     * Absolute after parsing; the parser lists its file for caching.
     */
    private String url;

    public PDFScreen(String title, String url) {
        super(title);
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
