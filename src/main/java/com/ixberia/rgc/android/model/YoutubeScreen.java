package com.ixberia.rgc.android.model;

/**
 * A video, opened outside the app.
 */
public class YoutubeScreen extends Screen {

    /**
     * Absolute after parsing; not among the files the parser lists for caching.
     */
    private String url;

    public YoutubeScreen(String title, String url) {
        super(title);
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
