/*
 * Static facade in which every method funnels into write with a Log priority, so console output
 * and the exported log stay in step. log and d are aliases of debug, i of info, and e of error.
 */
package com.taltalia.common.util;

import android.util.Log;

import com.taltalia.common.log.LogManager;

/**
 * The app's one logger: every level goes to android.util.Log under one tag, and to the lines that
 * LogManager keeps for the log export.
 */
public class Logger {
    private static final String TAG = "vhOme";

    private static void write(int level, String msg) {
        Log.println(level, TAG, msg);
        // Maps the priority to one letter by its offset from Log.VERBOSE, which is 2. For example,
        // Log.WARN, which is 5, gives index 3, "W".
        LogManager.getInstance().append("VDIWE".substring(level - Log.VERBOSE, level - Log.VERBOSE + 1), msg);
    }

    public static void log(String msg) {
        write(Log.DEBUG, msg);
    }

    public static void verbose(String msg) {
        write(Log.VERBOSE, msg);
    }

    public static void debug(String msg) {
        write(Log.DEBUG, msg);
    }

    public static void info(String msg) {
        write(Log.INFO, msg);
    }

    public static void warn(String msg) {
        write(Log.WARN, msg);
    }

    public static void error(String msg) {
        write(Log.ERROR, msg);
    }

    public static void i(String msg) {
        write(Log.INFO, msg);
    }

    public static void d(String msg) {
        write(Log.DEBUG, msg);
    }

    public static void e(String msg) {
        write(Log.ERROR, msg);
    }
}
