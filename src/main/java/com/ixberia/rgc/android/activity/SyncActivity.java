package com.ixberia.rgc.android.activity;

import android.content.Intent;
import android.os.Bundle;

import com.ixberia.rgc.android.RGCApplication;

/**
 * Asks the startup flow for a new sync: it stores "syncnow" and starts the startup again.
 */
public class SyncActivity extends ActionScreenActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // commit writes synchronously, so the flag is stored before the startup that starts next
        // can read it.
        getSharedPreferences(RGCApplication.PREFERENCES, MODE_PRIVATE).edit().putBoolean("syncnow", true).commit();
        startActivity(new Intent(this, RGCApplication.STARTUP_CLASS));
        // Finished at once, so this screen never stays in the tab.
        finish();
    }
}
