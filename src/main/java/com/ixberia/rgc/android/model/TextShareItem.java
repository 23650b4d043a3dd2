/*
 * Text share item built from a textitem element; a missing text attribute gives an empty string.
 */
package com.ixberia.rgc.android.model;

/**
 * Shares a text.
 */
public class TextShareItem extends ShareItem {

    private String text;

    public TextShareItem(String title, String text) {
        super(title);
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
