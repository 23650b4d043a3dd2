package com.ixberia.rgc.android.helpers;

import java.io.File;
import java.io.IOException;

/**
 * Files of the app dir.
 */
public class FileHelper {

    /** Deletes a file, or a directory with all it holds; a missing file is no error. */
    public static void delete(File file) throws IOException {
        // Null for a plain file or a missing path, which ends the recursion.
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children)
                delete(child);
        // Children go first, as a directory can only be deleted once it is empty.
        if (file.exists() && !file.delete())
            throw new IOException("Could not delete " + file);
    }

    public static boolean fileExists(File file) {
        return file != null && file.isFile();
    }
}
