package com.ixberia.rgc.android.activity;

import android.app.TabActivity;
import android.os.Bundle;

/**
 * The main screen: one tab a content.
 */
public abstract class AbstractTabHostActivity extends TabActivity {

    /** The running tab host, closed by a new startup. */
    public static AbstractTabHostActivity instance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        throw new UnsupportedOperationException("see issue: Main screen and navigation: tab host, activity stacks, menus and every screen an item opens");
    }
}
