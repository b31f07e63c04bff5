/*
 * Searches for nearby device Wi-Fi networks and lets the user connect to one. Each onResume checks
 * for a Wi-Fi connection: without one it shows an error dialog. With one it shows a loading layout
 * for three seconds, then scans through WifiScanner into the static scanResults list and starts
 * CallLogHelper.scanWifiAsync, whose LoadingDialog callbacks refresh the list adapter and open
 * NoFindDeviceActivity when the scan ends empty. Tapping a row connects to that network via
 * TextUtil and, on success, opens WifiInfoActivity with an id taken from the SSID.
 */
package com.taltalia.bell.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.taltalia.common.util.Logger;
import com.taltalia.common.util.TextUtil;
import com.taltalia.bell.adapter.WifiListAdapter;
import com.taltalia.bell.app.BaseActivity;
import com.taltalia.bell.callback.impl.LoadingDialog;
import com.taltalia.bell.codec.WifiScanner;
import com.taltalia.bell.utils.CallLogHelper;
import com.taltalia.bell.utils.SystemUtils;
import com.tantos.vhOme.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备配置界面
 */
public class DevConfigActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivBack;
    private ImageView ivCancel;
    private RelativeLayout loadingLayout;
    /**
     * Static and replaced wholesale by loadScanResults, so the adapter keeps the old list until
     * setScanResults is called again; getScanResults exposes the current list to other classes.
     */
    public static List<ScanResult> scanResults = new ArrayList<>();
    private WifiScanner wifiHelper;
    private ListView deviceListView;
    private WifiListAdapter deviceAdapter;
    private Handler handler;
    private Runnable searchRunnable;
    private WifiInfo currentWifi;
    private Boolean isSearching = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView, and views are found before
        // listeners and data are set up because setListeners uses them.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_config_device);
        initViews();
        setListeners();
        initData();
    }

    @Override
    protected void initViews() {
        loadingLayout = findViewById(R.id.llSearchDeviceLoading);
        deviceListView = findViewById(R.id.devList);
        ivBack = findViewById(R.id.iv_back);
        ivCancel = findViewById(R.id.iv_config_device_cancel);
    }

    @Override
    protected void setListeners() {
        ivBack.setOnClickListener(this);
        ivCancel.setOnClickListener(this);
        // The adapter starts with whatever scanResults holds now, which can be a list left from an
        // earlier instance since the field is static.
        deviceAdapter = new WifiListAdapter(scanResults, this);
        deviceListView.setAdapter(deviceAdapter);
        deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                connectDevice(position);
            }
        });
    }

    @Override
    protected void initData() {
        initWifiHelper();
    }

    /**
     * The negative button finishes this screen; the positive one starts MainTabActivity and leaves
     * this one on the stack.
     */
    private void showWifiErrorDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.OT_Net_error);
        builder.setMessage(R.string.DM_Wi_Fi_ErrorInfo);
        builder.setNegativeButton(R.string.CL_OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setPositiveButton(R.string.CL_Cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent(DevConfigActivity.this, MainTabActivity.class));
            }
        });
        builder.create().show();
    }

    private void connectDevice(final int position) {
        showProgress();
        // position indexes the static list, which is read again in onSuccess to build the extra.
        TextUtil.getInstance().connectWifi(this, scanResults.get(position), "", false, new TextUtil.WifiConnectCallback() {
            @Override
            public void onSuccess() {
                hideProgress();
                Intent i = new Intent(DevConfigActivity.this, WifiInfoActivity.class);
                // The GID extra is the SSID without its first three characters, e.g. "abc123456"
                // gives "123456"; an SSID shorter than three characters makes substring throw.
                i.putExtra("GID", scanResults.get(position).SSID.substring(3));
                i.putExtra("before", "DevConfigActivity");
                startActivity(i);
            }

            @Override
            public void onFailure(int errorCode) {
                Logger.error("connect wifi fail : " + errorCode);
                hideProgress();
                showMessageById(R.string.DM_Connect_Fail);
            }
        });
    }

    /**
     * A null result from the scanner shows a message and resets the list to an empty one, so later
     * size() and adapter calls never see null.
     */
    private void loadScanResults() {
        wifiHelper.startScan();
        List<ScanResult> res = wifiHelper.getUidScanResults();
        if (res == null) {
            showMessageById(R.string.key_device_add_open_location);
            scanResults = new ArrayList<ScanResult>();
        } else {
            Logger.info("searched matched wifi: " + res.toString());
            scanResults = res;
        }
    }

    public static List<ScanResult> getScanResults() {
        return scanResults;
    }

    private void searchDevices() {
        CallLogHelper.getInstance().scanWifiAsync(
                new LoadingDialog(this) {
                    @Override
                    public void showLoading() {
                        super.showLoading();
                    }

                    @Override
                    public void hideLoading(Object data) {
                        super.hideLoading(data);
                        // setScanResults must come before notifyDataSetChanged because scanResults
                        // may be a different list object from the one the adapter was built with.
                        deviceAdapter.setScanResults(scanResults);
                        deviceAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void stopLoading() {
                        super.stopLoading();
                        deviceAdapter.setScanResults(scanResults);
                        deviceAdapter.notifyDataSetChanged();
                        // When Wi-Fi isn't ready the system settings open; only when Wi-Fi is
                        // ready and there are zero results does the not-found screen open,
                        // forwarding this screen's device_type extra.
                        if (!TextUtil.isWifiReady()) {
                            TextUtil.openWifiSettings(DevConfigActivity.this);
                        } else if (scanResults.size() < 1) {
                            Intent i = new Intent(DevConfigActivity.this, NoFindDeviceActivity.class);
                            i.putExtra("device_type", DevConfigActivity.this.getIntent().getStringExtra("device_type"));
                            DevConfigActivity.this.startActivity(i);
                        }
                    }
                }, getApplicationContext()
        );
    }

    private void initWifiHelper() {
        if (wifiHelper == null) {
            wifiHelper = new WifiScanner(getApplicationContext());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_config_device_cancel:
                Intent intent = new Intent(this, MainTabActivity.class);
                startActivity(intent);
                finish();
                break;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from Wi-Fi settings or another screen checks the
        // connection and searches again.
        if (SystemUtils.isWifiConnected(DevConfigActivity.this)) {
            startSearch();
        } else {
            showWifiErrorDialog(this);
        }
    }

    private void startSearch() {
        deviceListView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        // The Handler uses the looper of the calling main thread, so the runnable can change view
        // visibility; the 3000 ms delay keeps the loading layout visible before the scan.
        handler = new Handler();
        searchRunnable = new Runnable() {
            @Override
            public void run() {
                loadingLayout.setVisibility(View.GONE);
                deviceListView.setVisibility(View.VISIBLE);
                currentWifi = wifiHelper.getConnectionInfo();

                loadScanResults();
                searchDevices();
            }
        };
        handler.postDelayed(searchRunnable, 3000);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending search so it cannot run and touch views after the activity is
        // destroyed.
        if (null != handler)
            handler.removeCallbacks(searchRunnable);
    }
}
