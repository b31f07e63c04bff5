/*
 * Reads the SSID of the current Wi-Fi connection through the application context's WifiManager and
 * turns every no-network answer into an empty string.
 */
package com.taltalia.common.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class WifiUtil {
    /** The SSID of the Wi-Fi the phone is on, without quotes; "" when none. */
    public static String getConnectedSsid(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        String ssid = info == null ? null : TextUtil.removeQuotes(info.getSSID());
        // A null connection info, a null SSID and the platform's "<unknown ssid>" marker all give
        // "", so callers only need to test for emptiness.
        return ssid == null || ssid.equals(WifiManager.UNKNOWN_SSID) || ssid.equals("<unknown ssid>") ? "" : ssid;
    }
}
