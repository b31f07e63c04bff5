package com.taltalia.bell.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.taltalia.bell.activity.DevConfigActivity;
import com.taltalia.bell.callback.LoadingView;
import com.taltalia.bell.codec.WifiScanner;
import com.taltalia.bell.db.DeviceDatabase;
import com.taltalia.bell.entity.AlarmMessageInfo;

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
    private final Handler main = new Handler(Looper.getMainLooper());

    public static CallLogHelper getInstance() {
        return INSTANCE;
    }

    public void markAccepted(Context context, AlarmMessageInfo info) {
        DeviceDatabase db = new DeviceDatabase(context);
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
        Context app = context.getApplicationContext();
        WifiScanner scanner = new WifiScanner(app);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            private boolean done;

            @Override
            public void onReceive(Context c, Intent intent) {
                if (done) return;
                done = true;
                main.removeCallbacksAndMessages(this);
                app.unregisterReceiver(this);
                List<ScanResult> found = scanner.getUidScanResults();
                DevConfigActivity.scanResults = found == null ? new ArrayList<>() : found;
                loadingView.stopLoading();
            }
        };
        app.registerReceiver(receiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        main.postAtTime(() -> receiver.onReceive(app, null), receiver, SystemClock.uptimeMillis() + 10000);
        scanner.startScan();
    }
}
