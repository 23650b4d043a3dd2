package com.ixberia.rgc.android.helpers;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.ixberia.rgc.android.R;
import com.ixberia.rgc.android.RGCApplication;

import java.io.IOException;
import java.net.URL;

/**
 * Registers the device for push messages: gets a registration id from the push service, reports
 * it with the client id to the web service's "push" endpoint and stores it as "pushregid".
 */
public class GCMHelper {

    /**
     * @param async true runs the registration off the UI thread
     * @return true when the registration is done or started
     */
    public static boolean register4Push(final int clientId, final Context context, boolean async) {
        // This path returns true at once; a failure inside the thread is only logged.
        if (async) {
            new Thread(new Runnable() {
                public void run() {
                    register(clientId, context);
                }
            }).start();
            return true;
        }
        return register(clientId, context);
    }

    private static boolean register(int clientId, Context context) {
        try {
            // Blocks on the network, hence the option to run it on its own thread.
            String regId = GoogleCloudMessaging.getInstance(context).register(context.getString(R.string.gcm_sender_id));
            // Resolved beside the web service URL, so .../rgc/ws gives .../rgc/push.
            URL push = HttpHelper.sibling(new URL(RGCApplication.WEBSERVICE_URL), "push");
            // The answer is only closed. An HTTP error throws, so the id is then not stored.
            HttpHelper.post(push, "client", "" + clientId, "regid", regId).close();
            context.getSharedPreferences(RGCApplication.PREFERENCES, Context.MODE_PRIVATE).edit().putString("pushregid", regId).commit();
            Log.i("RGC PUSH", "Registered client " + clientId + " for push");
            return true;
        } catch (IOException e) {
            Log.e("RGC PUSH", "Push registration failed", e);
            return false;
        }
    }
}
