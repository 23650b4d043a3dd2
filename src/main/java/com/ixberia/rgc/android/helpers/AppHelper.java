package com.ixberia.rgc.android.helpers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

/**
 * Other apps on the device.
 */
public class AppHelper {

    /** Starts the installed app of the package, else opens its store page. */
    public static void runAppOrGoToMarket(Activity activity, String packageName) {
        // Null when the package is not installed or has no launcher activity.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null)
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        try {
            // If no store app can open the page either, the failure is only logged.
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w("RGC APP", "No app or store for " + packageName, e);
        }
    }
}
