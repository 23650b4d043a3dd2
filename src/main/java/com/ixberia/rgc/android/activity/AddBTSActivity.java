package com.ixberia.rgc.android.activity;

/**
 * Shows the add-BTS screen.
 */
public class AddBTSActivity extends TitleScreenActivity {
}
