package com.ixberia.rgc.android.activity;

import android.os.Bundle;

/**
 * Shows an image screen, or a list of image URLs.
 */
public class ImageScreenActivity extends ActionScreenActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        throw new UnsupportedOperationException("see issue: Main screen and navigation: tab host, activity stacks, menus and every screen an item opens");
    }
}
