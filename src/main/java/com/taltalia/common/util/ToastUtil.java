/*
 * Shows a short toast from any thread by posting it to the main looper, so it appears only once
 * that looper runs; in tests, that means after an idle.
 */
package com.taltalia.common.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.taltalia.common.app.WindowHelper;

public class ToastUtil {
    /** A short toast, from any thread. */
    public static void show(String message) {
        new Handler(Looper.getMainLooper()).post(
                () -> Toast.makeText(WindowHelper.getAppContext(), message, Toast.LENGTH_SHORT).show());
    }
}
