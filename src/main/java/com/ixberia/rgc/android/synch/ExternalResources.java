package com.ixberia.rgc.android.synch;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.net.URL;

/**
 * The files that the content links to, cached in the app dir.
 */
public class ExternalResources {

    public static ExternalResources getInstance() {
        throw new UnsupportedOperationException("see issue: Startup: the launcher, content sync, registration and push, against the web-service stand-in");
    }

    public File getRootDir() {
        throw new UnsupportedOperationException("see issue: Startup: the launcher, content sync, registration and push, against the web-service stand-in");
    }

    public File getFileForURL(URL url) {
        throw new UnsupportedOperationException("see issue: Startup: the launcher, content sync, registration and push, against the web-service stand-in");
    }

    public Drawable drawableFromCacheOrWeb(String url, Context context, String user, String password) {
        throw new UnsupportedOperationException("see issue: Startup: the launcher, content sync, registration and push, against the web-service stand-in");
    }
}
