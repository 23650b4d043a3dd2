package com.ixberia.rgc.android.model;

/**
 * An article page: a title and its text.
 */
public class BannerTextScreen extends Screen {

    /**
     * Empty, not null, when the article element has no text attribute.
     */
    private String text;

    public BannerTextScreen(String title, String text) {
        super(title);
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
