/*
 * Makes a new main-looper Handler on each call, so the task runs on the main thread after delayMs,
 * even when called from a background thread.
 */
package com.taltalia.common.util;

import android.os.Handler;
import android.os.Looper;

public class DelayUtils {
    /** Runs the task on the main thread after the delay. */
    public static void runDelayed(long delayMs, Runnable task) {
        new Handler(Looper.getMainLooper()).postDelayed(task, delayMs);
    }
}
