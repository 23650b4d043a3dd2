package com.ixberia.rgc.android.analytics;

import android.app.Activity;
import android.util.Log;

import com.ixberia.rgc.android.model.Screen;

/**
 * Records what the user opens, in the app's log.
 */
public class Analyzer {

    /**
     * Created eagerly, so getInstance never returns null.
     */
    private static final Analyzer instance = new Analyzer();

    public static Analyzer getInstance() {
        return instance;
    }

    /** An activity came to the screen, showing the given data (may be null). */
    public void onActivityStart(Activity activity, Object data) {
        // The data is shown through its toString.
        Log.i("RGC ANALYTICS", "Start " + activity.getClass().getSimpleName() + (data != null ? ": " + data : ""));
    }

    /** A screen was opened outside the app. */
    public void openExternal(Screen screen) {
        // screen must not be null, because its class and title go into the log line.
        Log.i("RGC ANALYTICS", "External " + screen.getClass().getSimpleName() + ": " + screen.getTitle());
    }
}
