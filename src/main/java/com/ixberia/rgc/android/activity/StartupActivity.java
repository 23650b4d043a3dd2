package com.ixberia.rgc.android.activity;

import android.os.Bundle;

/**
 * The launcher: the splash, then the startup flow.
 */
public class StartupActivity extends AbstractStartupActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        throw new UnsupportedOperationException("see issue: Startup: the launcher, content sync, registration and push, against the web-service stand-in");
    }

    @Override
    protected void loadStaticContents() throws Exception {
        throw new UnsupportedOperationException("see issue: Startup: the launcher, content sync, registration and push, against the web-service stand-in");
    }
}
