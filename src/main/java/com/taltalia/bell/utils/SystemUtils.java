/*
 * Stateless static helpers. The spinner helpers find their ProgressBar by a fixed tag, so show and
 * hide pair up on the same container. The network checks share one lookup of the active connected
 * network. The rest wrap Wi-Fi, media scanning, MIME lookup, intent resolution and dialogs.
 */
package com.taltalia.bell.utils;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import com.taltalia.common.app.WindowHelper;

/**
 * Helpers for the spinner over a view, the network and Wi-Fi state, files and dialogs.
 */
public class SystemUtils {
    private static final String PROGRESS_TAG = "system_utils_progress";

    /** Puts one spinner in the middle of the container; a second call adds none. */
    public static void showProgressBar(ViewGroup container, Context context) {
        // findViewWithTag searches the container's descendants too, so a spinner anywhere inside
        // it counts.
        if (container.findViewWithTag(PROGRESS_TAG) != null) return;
        ProgressBar bar = new ProgressBar(context);
        bar.setTag(PROGRESS_TAG);
        ViewGroup.LayoutParams lp;
        // Layout params must suit the container: a RelativeLayout centers by a rule, and any other
        // container gets FrameLayout params with center gravity.
        if (container instanceof RelativeLayout) {
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
            lp = rlp;
        } else {
            lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        }
        container.addView(bar, lp);
    }

    public static void hideProgressBar(ViewGroup container) {
        container.removeView(container.findViewWithTag(PROGRESS_TAG));
    }

    /** Lets the gallery find the picture. */
    public static void addImageToGallery(String path) {
        MediaScannerConnection.scanFile(WindowHelper.getAppContext(), new String[]{path}, null, null);
    }

    private static NetworkInfo connected(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // A network that exists but is not connected counts as none, so both checks below report
        // false for it.
        return info != null && info.isConnected() ? info : null;
    }

    public static boolean isNetworkAvailable(Context context) {
        return connected(context) != null;
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = connected(context);
        // True only when the active connected network is Wi-Fi; Wi-Fi switched on but not joined,
        // with mobile data active, gives false.
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isWifiEnabled(Context context) {
        return wifi(context).isWifiEnabled();
    }

    /** False when the app may not switch Wi-Fi, as from Android 10 on. */
    public static boolean setWifiEnabled(Context context, boolean enabled) {
        // Returning early keeps the system toggle from being called on API 29 and later; below
        // that, the system's own result is passed back.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) return false;
        return wifi(context).setWifiEnabled(enabled);
    }

    private static WifiManager wifi(Context context) {
        // The application context is used because a WifiManager taken from an activity context can
        // keep that activity alive on older Android versions.
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /** The MIME type of a file by its extension, application/octet-stream when unknown. */
    public static String getMimeType(String path) {
        // The extension is lowercased before lookup, so clip.MP4 gives mp4 and then video/mp4; an
        // empty or unknown extension falls to the default.
        String ext = MimeTypeMap.getFileExtensionFromUrl(path);
        String type = ext == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
        return type == null ? "application/octet-stream" : type;
    }

    public static boolean isIntentResolvable(Context context, Intent intent) {
        // Null means no installed activity handles the intent.
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    public static AlertDialog.Builder createAlertDialogBuilder(Context context) {
        return new AlertDialog.Builder(context);
    }
}
