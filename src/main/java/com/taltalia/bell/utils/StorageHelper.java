/*
 * An eager singleton with one method that gives the primary shared storage directory as an
 * absolute path, read again on each call.
 */
package com.taltalia.bell.utils;

import android.os.Environment;

/**
 * The shared storage root, where the app keeps its folders before Android 10.
 */
public class StorageHelper {
    private static final StorageHelper INSTANCE = new StorageHelper();

    public static StorageHelper getInstance() {
        return INSTANCE;
    }

    public String getStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
