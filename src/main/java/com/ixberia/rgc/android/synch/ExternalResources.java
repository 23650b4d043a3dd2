package com.ixberia.rgc.android.synch;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * The files that the content links to, cached in the app dir.
 */
public class ExternalResources {

    /**
     * Created when the class loads; every caller shares this one cache.
     */
    private static final ExternalResources instance = new ExternalResources();

    public static ExternalResources getInstance() {
        return instance;
    }

    /** The app dir on the external storage, made when missing. */
    public File getRootDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), PersistentStorageSettings.getInstance().getAppDirName());
        // mkdirs leaves an existing dir as it is, so every call may run it.
        dir.mkdirs();
        return dir;
    }

    /**
     * The cache file of a URL, named from its host, path and query. The port is left out, so the
     * cache outlives a move of the web service to another port.
     */
    public File getFileForURL(URL url) {
        // Every character but letters, digits, dots and hyphens becomes an underscore: host
        // localhost and file /rgc/files/card.png give localhost_rgc_files_card.png.
        return new File(getRootDir(), (url.getHost() + url.getFile()).replaceAll("[^A-Za-z0-9.-]", "_"));
    }

    /**
     * Downloads the file behind the URL into the cache unless it is there.
     *
     * @return whether it was cached already
     */
    public boolean cache(URL url) throws IOException {
        File file = getFileForURL(url);
        if (file.exists())
            return true;
        // Downloaded beside it first, so that a broken download never counts as cached.
        File part = new File(file.getPath() + ".part");
        InputStream in = url.openStream();
        OutputStream out = new FileOutputStream(part);
        try {
            byte[] buf = new byte[8192];
            // read gives -1 at the end of the stream.
            for (int n; (n = in.read(buf)) > 0; )
                out.write(buf, 0, n);
        } finally {
            in.close();
            out.close();
        }
        // When the rename fails the .part file stays, and the next call downloads over it.
        if (!part.renameTo(file))
            throw new IOException("Could not store " + file);
        return false;
    }

    /**
     * The image behind the URL, from the cache, downloaded first when missing; null when it can't
     * be loaded. The user and password reach the web service through the default Authenticator.
     */
    public Drawable drawableFromCacheOrWeb(String url, Context context, String user, String password) {
        try {
            URL u = new URL(url);
            // Whether it was cached already doesn't matter here; either way the file is there
            // afterwards.
            cache(u);
            return new BitmapDrawable(context.getResources(), getFileForURL(u).getPath());
        } catch (IOException e) {
            Log.e("RGC CACHE", "Could not load " + url, e);
            return null;
        }
    }
}
