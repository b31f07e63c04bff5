/*
 * Wraps the system WifiManager to trigger scans and to filter scan results down to networks whose
 * SSID starts with "UID". startScan only requests a scan. getUidScanResults reads whatever results
 * the system holds at that moment, so it sees the latest completed scan, not necessarily the one
 * just requested.
 */
package com.taltalia.bell.codec;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.taltalia.common.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class WifiScanner {
    private WifiManager wifiManager;

    public WifiScanner(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
    }

    public void startScan() {
        wifiManager.startScan();
    }

    public List<ScanResult> getUidScanResults() {
        List<ScanResult> resultArray = new ArrayList<ScanResult>();
        // While Wi-Fi is still enabling, this returns an empty list. When the system has no
        // results at all it returns null instead, so callers must handle both cases.
        if (wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLING) {
            Logger.info("wifi state enabling");

            List<ScanResult> scanResults = wifiManager.getScanResults();
            if (scanResults == null || scanResults.isEmpty()) {
                return null;
            }

            Logger.info("wifi scan result is not empty: " + scanResults.size());
            for (int i = 0; i < scanResults.size(); i++) {
                if (isUidSsid(scanResults.get(i).SSID)) {
                    Logger.debug("ScanResult ssid" + scanResults.get(i).SSID);
                    Logger.debug("ScanResult capabilities" + scanResults.get(i).capabilities);
                    resultArray.add(scanResults.get(i));
                }
            }
        }
        return resultArray;
    }

    private boolean isUidSsid(String ssid) {
        int len = ssid.length();
        // A match needs more than 12 characters and "UID" at index 0. "UID" followed by ten
        // characters (13 in total) passes; the same prefix with nine characters (12 in total) does
        // not.
        if (len > 12) {
            if (0 == ssid.indexOf("UID")) {
                return true;
            }
        }
        return false;
    }

    public WifiInfo getConnectionInfo(){
        return wifiManager.getConnectionInfo();
    }
}
