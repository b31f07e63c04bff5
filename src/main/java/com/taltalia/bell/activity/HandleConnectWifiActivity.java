/*
 * Checks which Wi-Fi network the phone is on before device setup, and routes on it when the next
 * button is pressed. The connected SSID is read through a WifiScanner. An SSID starting with "UID"
 * opens WifiInfoActivity with the rest of the name as the device id. The platform's unknown-SSID
 * placeholder asks the user to turn on location. Any other network either shows a toast or closes
 * the screen, depending on the Android version.
 */
package com.taltalia.bell.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.taltalia.common.util.Logger;
import com.taltalia.common.util.TextUtil;
import com.taltalia.common.util.ToastUtil;
import com.taltalia.bell.app.BaseActivity;
import com.taltalia.bell.codec.WifiScanner;
import com.taltalia.bell.utils.SystemUtils;
import com.tantos.vhOme.R;

public class HandleConnectWifiActivity extends BaseActivity implements View.OnClickListener {
    private ImageView ivBack;
    private ImageView ivCancel;
    private Button btnNext;
    /**
     * Created in initData from the application context and read only when the next button is
     * pressed.
     */
    private WifiScanner wifiHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_handle_connect_wifi);
        initViews();
        setListeners();
        initData();
    }

    @Override
    protected void initViews() {
        ivBack = findViewById(R.id.iv_back);
        ivCancel = findViewById(R.id.iv_config_device_cancel);
        btnNext = findViewById(R.id.btnNext);
    }

    @Override
    protected void setListeners() {
        ivBack.setOnClickListener(this);
        ivCancel.setOnClickListener(this);
        btnNext.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        wifiHelper = new WifiScanner(getApplicationContext());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_config_device_cancel:
                Intent intent = new Intent(HandleConnectWifiActivity.this, MainTabActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.btnNext:
                SystemUtils.isWifiConnected(this);
                String connectedSSID;
                connectedSSID = wifiHelper.getConnectionInfo().getSSID();
                // Android reports the SSID wrapped in double quotes, so they are stripped before
                // any comparison below.
                connectedSSID = TextUtil.removeQuotes(connectedSSID);
                Logger.verbose("----" + connectedSSID);
                // The placeholder is matched ignoring case and is checked first, so it never
                // reaches the UID prefix test.
                if (connectedSSID.equalsIgnoreCase("<unknown ssid>")) {
                    // GPS未打开
                    showMessageById(R.string.key_device_add_open_location);
                } else if (connectedSSID.startsWith("UID")) {
                    Intent modifyDevIntent = new Intent(HandleConnectWifiActivity.this, WifiInfoActivity.class);
                    // substring(3) drops the three-character prefix, so an SSID of UID12345 sends
                    // a GID extra of 12345, along with a fixed before extra.
                    modifyDevIntent.putExtra("GID", connectedSSID.substring(3));
                    modifyDevIntent.putExtra("before", "DevConfigActivity");
                    startActivity(modifyDevIntent);
                } else {
                    // API level 26 is Android 8.0. From there the screen stays open and a toast
                    // asks the user to connect Wi-Fi, while older versions simply close the
                    // screen.
                    if (Build.VERSION.SDK_INT >= 26) {
                        ToastUtil.show(getResources().getString(R.string.DM_please_open_wifi_connect));
                    } else {
                        finish();
                    }
                }
                break;
        }
    }
}
