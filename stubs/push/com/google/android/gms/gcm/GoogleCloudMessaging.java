package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Google's push client (Google Cloud Messaging), which is not served here. It
 * hands out a registration id of its own making and uses no network.
 */
public class GoogleCloudMessaging {

    private static final GoogleCloudMessaging instance = new GoogleCloudMessaging();

    public static GoogleCloudMessaging getInstance(Context context) {
        return instance;
    }

    /** A new registration id for this device. */
    public String register(String... senderIds) throws IOException {
        // senderIds are ignored here; Google's client registers over the network.
        return "push-" + UUID.randomUUID();
    }
}
