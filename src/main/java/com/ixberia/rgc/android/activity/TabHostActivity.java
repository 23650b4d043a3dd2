package com.ixberia.rgc.android.activity;

/**
 * The app's main screen.
 */
public class TabHostActivity extends AbstractTabHostActivity {
}
