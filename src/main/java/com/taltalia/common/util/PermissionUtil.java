/*
 * Wraps AndPermission runtime requests into fixed groups: audio, camera, location, storage and a
 * start-up bundle. Results come back through PermissionResultCallback or PermissionListener. The
 * storage and notification groups depend on the running Android version and can be empty, and
 * request then answers at once without asking. The refusal dialog reads its texts from ids set
 * through initDialogStrings, and can wait for the user to come back from the system settings
 * before calling the listener.
 */
package com.taltalia.common.util;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.yanzhenjie.permission.AndPermission;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runtime permissions through AndPermission, and the dialog shown when they are refused.
 */
public class PermissionUtil {
    /**
     * String resource ids for the refusal dialog. They are all 0 until initDialogStrings sets
     * them, so call it before showPermissionDialog.
     */
    private static int titleId, messageId, resumeId, cancelId, settingId;

    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * Base class with empty hooks, so callers override only the ones they need. The constructor
     * keeps nothing from its context.
     */
    public static class PermissionResultCallback {
        public PermissionResultCallback(Context context) {
        }

        public void onPermissionGranted() {
        }

        public void onPermissionDenied(List<String> deniedPermissions) {
        }

        public void onPermissionRequestDone(List<String> permissions) {
        }
    }

    /**
     * onAlwaysDenied is chosen over onDenied when AndPermission reports at least one of the
     * refused permissions as always denied.
     */
    public interface PermissionListener {
        void onGranted();

        void onDenied(List<String> deniedPermissions);

        void onAlwaysDenied(List<String> deniedPermissions);
    }

    public interface OnSettingBackListener {
        void onSettingBack();
    }

    public static void initDialogStrings(int title, int message, int resume, int cancel, int setting) {
        titleId = title;
        messageId = message;
        resumeId = resume;
        cancelId = cancel;
        settingId = setting;
    }

    /** Storage needs asking only up to Android 9; from 10 on the app's folders need none. */
    private static String[] storage() {
        // Gives an empty array from Android 10 on, which request treats as granted at once.
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.P
                ? new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE} : new String[0];
    }

    /** Notifications need asking from Android 13 on. */
    private static String[] notifications() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? new String[]{Manifest.permission.POST_NOTIFICATIONS} : new String[0];
    }

    /**
     * Flattens the groups in order into one array, and empty groups add nothing. On Android 10 to
     * 12, for example, the start-up bundle is only location and audio.
     */
    private static String[] join(String[]... groups) {
        List<String> all = new ArrayList<>();
        for (String[] g : groups) all.addAll(Arrays.asList(g));
        return all.toArray(new String[0]);
    }

    private static void request(Activity activity, String[] permissions, PermissionResultCallback callback) {
        // With nothing to ask, both hooks run synchronously on the caller's thread, and the done
        // hook gets an empty list.
        if (permissions.length == 0) {
            callback.onPermissionGranted();
            callback.onPermissionRequestDone(new ArrayList<>());
            return;
        }
        AndPermission.with(activity).runtime().permission(permissions)
                .onGranted(granted -> {
                    // onPermissionRequestDone always follows, on grant and on denial, and gets the
                    // granted list or the denied list.
                    callback.onPermissionGranted();
                    callback.onPermissionRequestDone(granted);
                })
                .onDenied(denied -> {
                    callback.onPermissionDenied(denied);
                    callback.onPermissionRequestDone(denied);
                })
                .start();
    }

    public static void checkAudio(Activity activity, PermissionResultCallback callback) {
        request(activity, new String[]{Manifest.permission.RECORD_AUDIO}, callback);
    }

    public static void checkStorage(Activity activity, PermissionResultCallback callback) {
        request(activity, storage(), callback);
    }

    public static void checkCameraPermission(Activity activity, PermissionResultCallback callback) {
        request(activity, new String[]{Manifest.permission.CAMERA}, callback);
    }

    public static void checkPermission(Activity activity, PermissionResultCallback callback) {
        request(activity, LOCATION, callback);
    }

    /** Location, which the Wi-Fi list needs. */
    public static void requestPermission(Activity activity, PermissionResultCallback callback) {
        request(activity, LOCATION, callback);
    }

    /** Storage, then the task. */
    public static void requestPermission(Activity activity, Runnable onGranted) {
        // Only the granted hook is overridden, so a refusal runs nothing.
        request(activity, storage(), new PermissionResultCallback(activity) {
            @Override
            public void onPermissionGranted() {
                onGranted.run();
            }
        });
    }

    /** Storage, for deleting files. */
    public static void requestPermissions(Activity activity, PermissionResultCallback callback) {
        request(activity, storage(), callback);
    }

    /** Everything the app needs from the start: storage, location, the microphone and notifications. */
    public static void requestPermissions(Activity activity, PermissionListener listener) {
        // The bundle is never empty, since location is always in it. A refusal is split by whether
        // AndPermission sees any of the denied permissions as always denied.
        AndPermission.with(activity).runtime()
                .permission(join(storage(), LOCATION, new String[]{Manifest.permission.RECORD_AUDIO}, notifications()))
                .onGranted(granted -> listener.onGranted())
                .onDenied(denied -> {
                    if (AndPermission.hasAlwaysDeniedPermission(activity, denied)) {
                        listener.onAlwaysDenied(denied);
                    } else {
                        listener.onDenied(denied);
                    }
                })
                .start();
    }

    /**
     * The "permission failed" dialog: the settings button opens the app's settings and calls the
     * listener when the user comes back, the resume button calls it at once, and cancel closes
     * the activity.
     */
    public static AlertDialog showPermissionDialog(Activity activity, OnSettingBackListener listener) {
        // Not cancelable, so the back key does not close it and the only ways out are the three
        // buttons.
        return new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setTitle(titleId)
                .setMessage(messageId)
                .setPositiveButton(settingId, (dialog, which) -> {
                    // The watcher is registered before the settings screen opens, so it already
                    // sees the pause that opening the screen causes.
                    callOnReturn(activity, listener);
                    // Opens the app's settings screen through AndPermission, with request code 0.
                    AndPermission.with(activity).runtime().setting().start(0);
                })
                .setNeutralButton(resumeId, (dialog, which) -> listener.onSettingBack())
                .setNegativeButton(cancelId, (dialog, which) -> {
                    dialog.dismiss();
                    activity.finish();
                })
                .show();
    }

    private static void callOnReturn(Activity activity, OnSettingBackListener listener) {
        Application app = activity.getApplication();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // Set when the watched activity pauses, so only a resume that follows a pause calls
            // the listener.
            private boolean left;

            @Override
            public void onActivityPaused(Activity a) {
                if (a == activity) left = true;
            }

            @Override
            public void onActivityResumed(Activity a) {
                if (a == activity && left) {
                    // Unregisters before calling, so each registration calls the listener at most
                    // once.
                    app.unregisterActivityLifecycleCallbacks(this);
                    listener.onSettingBack();
                }
            }

            @Override
            public void onActivityCreated(Activity a, Bundle b) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle b) {
            }

            @Override
            public void onActivityDestroyed(Activity a) {
                // Also removes the watcher when the activity ends without coming back, so it does
                // not stay registered on the application.
                if (a == activity) app.unregisterActivityLifecycleCallbacks(this);
            }
        });
    }
}
