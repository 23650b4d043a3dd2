package com.ixberia.rgc.android.synch;

/**
 * Where the app keeps its files: a directory of this name on the external storage.
 */
public class PersistentStorageSettings {

    private static final PersistentStorageSettings instance = new PersistentStorageSettings();

    /**
     * Must be set before getRootDir is called: a null name makes its File constructor throw.
     */
    private String appDirName;

    public static PersistentStorageSettings getInstance() {
        return instance;
    }

    public String getAppDirName() {
        return appDirName;
    }

    public void setAppDirName(String appDirName) {
        this.appDirName = appDirName;
    }
}
