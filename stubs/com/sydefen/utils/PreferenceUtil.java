/*
 * Stand-in for the LTSM push SDK's preference helper, on SharedPreferences.
 */
package com.sydefen.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class PreferenceUtil {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("ltsm_push", Context.MODE_PRIVATE);
    }

    public static Set<String> getSetList(Context context, String key, Set<String> defaults) {
        return new HashSet<>(prefs(context).getStringSet(key, defaults));
    }

    public static void putSetList(Context context, String key, Set<String> values) {
        prefs(context).edit().putStringSet(key, values).apply();
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}
