package com.ixberia.rgc.android.model;

/**
 * A web page, opened outside the app.
 */
public class WebScreen extends Screen {

    /**
     * Absolute after parsing; the parser does not list it for caching.
     */
    private String url;

    public WebScreen(String title, String url) {
        super(title);
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
