package com.ixberia.rgc.android.helpers;

import android.content.Context;

/**
 * Registers the device for push messages.
 */
public class GCMHelper {

    public static boolean register4Push(int clientId, Context context, boolean async) {
        throw new UnsupportedOperationException("see issue: Startup: the launcher, content sync, registration and push, against the web-service stand-in");
    }
}
