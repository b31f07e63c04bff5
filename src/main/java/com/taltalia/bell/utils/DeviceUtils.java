/*
 * Tells whether the running system is Android 10 (API 29) or newer.
 */
package com.taltalia.bell.utils;

import android.os.Build;

public class DeviceUtils {
    public static boolean isAndroid10OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }
}
