/*
 * All calls rely on a static context and its system services, so init must run first. scanWifi
 * chains scanDone, which waits on the main thread for a scan broadcast or a timeout, with a read
 * of the scan results reduced to one entry per name. connectWifi adds and enables a network, then
 * polls the connection on the main looper. bindWifi pins the whole process to a Wi-Fi network so
 * later traffic goes through it, and unbindWifi undoes that.
 */
package com.taltalia.common.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Completable;
import io.reactivex.Observable;

/**
 * Wi-Fi for the device setup: scanning, joining the device's access point, binding the app to it,
 * and the location and Wi-Fi switches the scan needs. Callbacks run on the main thread.
 */
public class TextUtil {
    private static final TextUtil INSTANCE = new TextUtil();
    /**
     * The application context, which stays null until init sets it.
     */
    private static Context context;
    /**
     * All callbacks, the connection polling and the scan timeout run on this main-looper handler.
     */
    private final Handler main = new Handler(Looper.getMainLooper());

    public interface BindCallback {
        void onResult(int code);
    }

    public interface WifiConnectCallback {
        void onSuccess();

        void onFailure(int errorCode);
    }

    public static TextUtil getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        TextUtil.context = context.getApplicationContext();
    }

    private static WifiManager wifi() {
        return (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** Binds the app to the Wi-Fi the phone is on, so that the LAN search goes through it; 0 = bound. */
    public void bindWifi(Activity activity, BindCallback callback) {
        Network wifiNetwork = null;
        // When there are several Wi-Fi-transport networks, the last one in getAllNetworks order is
        // kept.
        for (Network network : connectivity().getAllNetworks()) {
            NetworkCapabilities caps = connectivity().getNetworkCapabilities(network);
            if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) wifiNetwork = network;
        }
        // Code 1 covers both cases: no Wi-Fi network was found, or the bind was refused.
        int code = wifiNetwork != null && connectivity().bindProcessToNetwork(wifiNetwork) ? 0 : 1;
        main.post(() -> callback.onResult(code));
    }

    public void unbindWifi(Context context) {
        // Passing null clears the process binding, so traffic goes back to the default network.
        connectivity().bindProcessToNetwork(null);
    }

    /**
     * Scans (when fresh) and emits, within 10 s, the networks found: an ArrayList of those with a
     * name, the strongest of each name, without the devices' own "UID" access points.
     */
    public Observable<List<ScanResult>> scanWifi(boolean fresh) {
        // andThen reads the results only after scanDone completes, even on a timeout, and then
        // emits one list.
        return scanDone(fresh).andThen(Observable.fromCallable(TextUtil::homeNetworks));
    }

    /** Completes on the main thread when the scan's results are in, or after 10 s. */
    public Completable scanDone(boolean fresh) {
        // Registration and the timeout are both set up on the main thread, and the receiver runs
        // there too, so the broadcast and the timeout cannot run at the same time.
        return Completable.create(emitter -> main.post(() -> {
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    // Once the emitter has completed or been disposed, a late call returns here
                    // and does nothing.
                    if (emitter.isDisposed()) return;
                    context.unregisterReceiver(this);
                    // The receiver itself is the token of the timeout post, so this drops the
                    // pending timeout.
                    main.removeCallbacksAndMessages(this);
                    emitter.onComplete();
                }
            };
            context.registerReceiver(receiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            // The timeout calls onReceive with a null intent, which the receiver does not read.
            // Without fresh, or when startScan refuses, the delay is 0 and it completes at once
            // with the current results. Otherwise it waits up to 10000 ms.
            main.postAtTime(() -> receiver.onReceive(context, null), receiver,
                    android.os.SystemClock.uptimeMillis() + (fresh && wifi().startScan() ? 10000 : 0));
        }));
    }

    private static List<ScanResult> homeNetworks() {
        // LinkedHashMap keeps the order in which each name first appears. For example, two "Home"
        // entries at -70 and -55 dBm leave one "Home", the -55 one, in the first entry's place.
        Map<String, ScanResult> best = new LinkedHashMap<>();
        List<ScanResult> results = wifi().getScanResults();
        if (results != null) {
            for (ScanResult r : results) {
                // Skips networks with an empty name and names that begin with "UID".
                if (TextUtils.isEmpty(r.SSID) || r.SSID.startsWith("UID")) continue;
                ScanResult known = best.get(r.SSID);
                if (known == null || r.level > known.level) best.put(r.SSID, r);
            }
        }
        return new ArrayList<>(best.values());
    }

    public static boolean isLocationEnabled() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // From Android 9 on, the manager's own switch answers. Before that, either the GPS or the
        // network provider being on counts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) return lm.isLocationEnabled();
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /** Opens the location settings; the activity gets request code 10 back. */
    public static void requestLocation(Activity activity) {
        // The result arrives in onActivityResult with request code 10.
        activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 10);
    }

    /**
     * Joins an open access point. Fails with 2 when the network can't be added and with 1 when the
     * phone is not on it after 15 s.
     */
    public void connectWifi(Activity activity, ScanResult result, String password, boolean hidden, WifiConnectCallback callback) {
        WifiConfiguration config = new WifiConfiguration();
        // The network name and key go in double quotes here, so Home becomes "Home".
        config.SSID = "\"" + result.SSID + "\"";
        config.hiddenSSID = hidden;
        if (TextUtils.isEmpty(password)) {
            // A null or empty password sets up an open network; otherwise the quoted password is
            // set as the pre-shared key.
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            config.preSharedKey = "\"" + password + "\"";
        }
        int id = wifi().addNetwork(config);
        // addNetwork gives a negative id on failure. Code 2 covers that and a refused enable.
        if (id < 0 || !wifi().enableNetwork(id, true)) {
            main.post(() -> callback.onFailure(2));
            return;
        }
        long deadline = android.os.SystemClock.uptimeMillis() + 15000;
        // The first check runs at once on the main thread, then again every 500 ms until the name
        // matches or 15000 ms have passed, about 30 checks.
        main.post(new Runnable() {
            @Override
            public void run() {
                WifiInfo info = wifi().getConnectionInfo();
                // getSSID comes back quoted, so removeQuotes lets it be compared with the bare
                // scan name.
                if (info != null && result.SSID.equals(removeQuotes(info.getSSID()))) {
                    callback.onSuccess();
                } else if (android.os.SystemClock.uptimeMillis() >= deadline) {
                    callback.onFailure(1);
                } else {
                    main.postDelayed(this, 500);
                }
            }
        });
    }

    public static boolean isWifiReady() {
        return wifi().isWifiEnabled();
    }

    public static void openWifiSettings(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    /** "\"Home\"" gives "Home". */
    public static String removeQuotes(String ssid) {
        // Strips only a pair of quotes at both ends. A null, a lone quote or an unquoted name
        // comes back unchanged.
        if (ssid != null && ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }
}
