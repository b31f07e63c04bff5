/*
 * A class with only a constructor, taking the activity it is made for.
 */
package com.taltalia.bell.utils;

import android.app.Activity;

/**
 * Made by the preview screen, which asks its permissions through PermissionUtil.
 */
public class PermissionHelper {
    public PermissionHelper(Activity activity) {
    }
}
