package com.ixberia.rgc.android.activity;

import android.os.Bundle;

/**
 * Asks the startup flow for a new sync.
 */
public class SyncActivity extends ActionScreenActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        throw new UnsupportedOperationException("see issue: Main screen and navigation: tab host, activity stacks, menus and every screen an item opens");
    }
}
