package com.ixberia.rgc.android.immo;

import android.os.Bundle;

import com.ixberia.rgc.android.activity.ActionScreenActivity;

/**
 * Shows a real-estate search.
 */
public class ImmoSearchActivity extends ActionScreenActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        throw new UnsupportedOperationException("see issue: Main screen and navigation: tab host, activity stacks, menus and every screen an item opens");
    }
}
