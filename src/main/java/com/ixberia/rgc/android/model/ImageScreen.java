/*
 * An image screen whose resolved URL ContentParser also adds to its cached files.
 */
package com.ixberia.rgc.android.model;

/**
 * One image.
 */
public class ImageScreen extends Screen {

    private String url;

    public ImageScreen(String title, String url) {
        super(title);
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
