/*
 * A singleton with two separate jobs. It marks a logged call row as answered, and it runs a Wi-Fi
 * scan whose matching results reach the device setup screen through a static field before the
 * loading view is closed.
 */
package com.taltalia.bell.utils;

import android.content.Context;
import android.net.wifi.ScanResult;

import com.taltalia.bell.activity.DevConfigActivity;
import com.taltalia.bell.callback.LoadingView;
import com.taltalia.bell.codec.WifiScanner;
import com.taltalia.bell.db.DeviceDatabase;
import com.taltalia.bell.entity.AlarmMessageInfo;
import com.taltalia.common.util.TextUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Marks a call as answered, and scans for the devices' access points for the Wi-Fi setup.
 */
public class CallLogHelper {
    private static final CallLogHelper INSTANCE = new CallLogHelper();

    public static CallLogHelper getInstance() {
        return INSTANCE;
    }

    public void markAccepted(Context context, AlarmMessageInfo info) {
        DeviceDatabase db = new DeviceDatabase(context);
        // The row is found by gid and by the time string that AlarmPushManager both inserted and
        // put into the AlarmMessageInfo, so the two always match. The answer time is set to now.
        db.execute("update tb_call_log set _is_refuse=0, _accept_or_refuse_time=? where _gid=? and _date=?",
                new Object[]{new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()), info.getGid(), info.getAlarmTime()});
        db.close();
    }

    /**
     * Scans for 10 s at most, keeps the "UID" access points in DevConfigActivity.scanResults, then
     * stops the loading view.
     */
    public void scanWifiAsync(LoadingView loadingView, Context context) {
        loadingView.showLoading();
        WifiScanner scanner = new WifiScanner(context);
        TextUtil.getInstance().scanDone(true).subscribe(() -> {
            List<ScanResult> found = scanner.getUidScanResults();
            // A null result becomes an empty list, so this path never leaves scanResults null.
            DevConfigActivity.scanResults = found == null ? new ArrayList<>() : found;
            loadingView.stopLoading();
        });
    }
}
