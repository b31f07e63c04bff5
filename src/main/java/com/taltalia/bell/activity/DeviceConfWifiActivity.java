/*
 * Sends a Wi-Fi name and password to a device so that it can join that network. When opened from
 * ConfigActivity, it loads the device's stored record by GID and sends the configuration directly,
 * then brings ConfigActivity back to the front on success. Otherwise the phone must be off Wi-Fi
 * or on the device's access point. startSearch then finds the device on the LAN, using retries and
 * a fallback Wi-Fi binding, after which configDevice sends the payload and opens
 * AfterWifiConfigDeviceAddActivity. The search callback and its timeout timer share searchCount,
 * deviceFound, lanSearch and timerDisposable. isConfigWifi records a binding, so cancelBindWifi
 * unbinds only when one was made.
 */
package com.taltalia.bell.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.taltalia.common.util.Logger;
import com.taltalia.common.util.TextUtil;
import com.taltalia.common.util.WifiUtil;
import com.taltalia.bell.app.BaseActivity;
import com.taltalia.bell.callback.LoadingView;
import com.taltalia.bell.callback.impl.LoadingDialog;
import com.taltalia.bell.channel2.DeviceCheckListener;
import com.taltalia.bell.channel2.DeviceConnector;
import com.taltalia.bell.crypto.PayloadEncoder;
import com.taltalia.bell.db.DeviceDao;
import com.taltalia.bell.dialog.CustomProgressDialog;
import com.taltalia.bell.utils.DeviceSdkManager;
import com.taltalia.bell.utils.LayoutHelper;
import com.tantos.vhOme.R;

import glnk.client.OnLanSearchListener;
import glnk.client.indep.LanSearchIndep;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class DeviceConfWifiActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_wifi_name;
    private EditText et_wifi_password;
    private Button btn_next;
    private ImageView iv_back, iv_dev_config_cancel, iv_show_pwd;

    private String ssid = null;
    private String gid = null;
    /**
     * Reset at the start of each search round and set by the search callback; it decides whether
     * the round succeeded.
     */
    private boolean deviceFound = false;
    private LanSearchIndep lanSearch;
    /**
     * Timeout timer of the current round, disposed when the round finishes so the timeout cannot
     * start an extra retry.
     */
    private Disposable timerDisposable;
    /**
     * Round counter: 1 and 2 are plain searches, and 3 is the search after binding to the device's
     * Wi-Fi. It goes back to 1 on success or on the final failure.
     */
    private int searchCount = 1;
    private boolean isPwdShow = false;
    private String source = null;
    private CustomProgressDialog loadingDialog;
    /**
     * Set once a Wi-Fi binding has been requested; cancelBindWifi clears it after unbinding.
     */
    private boolean isConfigWifi = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_device_config_wifi);
        initViews();
        setListeners();
        initData();
    }

    @Override
    protected void initViews() {
        tv_wifi_name = findViewById(R.id.tv_wifi_name);
        et_wifi_password = findViewById(R.id.et_wifi_password);
        iv_show_pwd = findViewById(R.id.iv_show_pwd);
        btn_next = findViewById(R.id.btn_next);
        iv_back = findViewById(R.id.iv_back);
        iv_dev_config_cancel = findViewById(R.id.iv_dev_config_cancel);

        if (LayoutHelper.isRtl()) {
            et_wifi_password.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        }
    }

    @Override
    protected void setListeners() {
        et_wifi_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
        iv_show_pwd.setOnClickListener(this);
        btn_next.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        iv_dev_config_cancel.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        ssid = intent.getStringExtra("SSID");
        source = intent.getStringExtra("before");
        gid = intent.getStringExtra("GID");
        Logger.info("to be configured wifiName = " + ssid);
        // The SSID is shown wrapped in double quotes.
        tv_wifi_name.setText("\"" + ssid + "\"");
        // Only the new-device path registers the GID here; the ConfigActivity path uses the stored
        // record.
        if (!"ConfigActivity".equals(source)) {
            DeviceSdkManager.getInstance().addGid(gid);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_dev_config_cancel:
                startActivity(new Intent(this, MainTabActivity.class));
                break;
            case R.id.btn_next:
                if ("ConfigActivity".equals(source)) {
                    // Without a stored record no loading dialog is shown; the failure message
                    // appears and the click ends.
                    HashMap<String, Object> deviceMap = DeviceDao.getDeviceByGid(DeviceConfWifiActivity.this, gid);
                    if (deviceMap == null) {
                        Logger.error("未查询到设备!");
                        showMessageById(R.string.DM_Configuration_Fail);
                        return;
                    }
                    configDevice(deviceMap, ssid, et_wifi_password.getText().toString(), new LoadingDialog(this) {
                        @Override
                        public void hideLoading(Object data) {
                            super.hideLoading(data);
                            Intent intent = new Intent(DeviceConfWifiActivity.this, ConfigActivity.class);
                            // REORDER_TO_FRONT brings an existing ConfigActivity instance forward
                            // instead of stacking a new one.
                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            startActivity(intent);
                        }

                        @Override
                        public void stopLoading() {
                            super.stopLoading();
                            showMessageById(R.string.DM_Configuration_Fail);
                        }
                    });

                } else {
                    // checkWifiMatches shows its own prompt, so a mismatch just ends the click.
                    if (!checkWifiMatches()) {
                        return;
                    }
                    startSearch(new LoadingDialog(this) {
                        @Override
                        public void hideLoading(Object data) {
                            super.hideLoading(data);
                            // Kept up during configuration. The success and failure handlers
                            // close it through the activity's hideLoading().
                            showLoadingDialog();
                            // The login fields here are fixed values. gid may have been replaced
                            // by the GID that answered the LAN search.
                            HashMap<String, Object> deviceMap = new HashMap<>();
                            deviceMap.put("_username", "admin");
                            deviceMap.put("_passwd", "1234");
                            deviceMap.put("_gid", gid);
                            configDevice(deviceMap, ssid, et_wifi_password.getText().toString(), new LoadingDialog() {
                                @Override
                                public void hideLoading(Object data) {
                                    super.hideLoading(data);
                                    // The binding is released before leaving, so the phone does
                                    // not stay tied to the device's network.
                                    cancelBindWifi();
                                    DeviceConfWifiActivity.this.hideLoading();
                                    showMessageById(R.string.DM_Device_Configed_Successfully);
                                    Intent intent = new Intent(
                                            DeviceConfWifiActivity.this, AfterWifiConfigDeviceAddActivity.class
                                    );
                                    intent.putExtra("GID", gid);
                                    startActivity(intent);

                                }

                                @Override
                                public void stopLoading() {
                                    super.stopLoading();
                                    DeviceConfWifiActivity.this.hideLoading();
                                    cancelBindWifi();
                                    showMessageById(R.string.DM_Login_ConnectServer_Error);
                                    // After a failure the Wi-Fi is checked again, which prompts
                                    // the user if the phone is still on another network.
                                    checkWifiMatches();
                                }
                            });
                        }

                        @Override
                        public void stopLoading() {
                            super.stopLoading();
                            // The search failed every round, so any binding made during the
                            // fallback is undone.
                            cancelBindWifi();
                            showMessageById(R.string.DM_Configuration_Fail);
                        }
                    });
                }
                break;
            case R.id.iv_show_pwd:
                togglePasswordVisibility();
                break;
            default:
                break;
        }
    }

    private void togglePasswordVisibility() {
        if (isPwdShow) {
            isPwdShow = false;
            et_wifi_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
            iv_show_pwd.setImageResource(R.drawable.btn_show_password_big);
        } else {
            isPwdShow = true;
            et_wifi_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            iv_show_pwd.setImageResource(R.drawable.btn_show_password_big_selected);
        }
        et_wifi_password.setSelection(et_wifi_password.getText().length());
    }

    // Searches the LAN for the device: retries once, then binds to the device's Wi-Fi and searches again, then gives up
    private void startSearch(LoadingView loadingView) {
        Logger.debug("搜索设备开始");

        // Each retry calls startSearch again with the same loading view, so showLoading runs once
        // per round.
        loadingView.showLoading();
        deviceFound = false;
        // A new LanSearchIndep is made for each round; stopSearch releases the previous one and
        // clears the field.
        lanSearch = new LanSearchIndep(this, new OnLanSearchListener() {
            @Override
            public void onSearched2(String gid2, String ip) {
            }

            @Override
            public void onSearched(String gid, String ip) {
                // The round is judged by deviceFound; gid keeps the device that answered.
                DeviceConfWifiActivity.this.gid = gid;
                deviceFound = true;
            }

            @Override
            public void onSearchFinish() {
                // Disposing the timer first stops the timeout from starting a retry for a round
                // that has already ended.
                timerDisposable.dispose();
                stopSearch();

                if (!deviceFound) {
                    Logger.debug("搜索设备结果为空");

                    // Retry ladder, for example: round 1 finds nothing, searchCount becomes 2 and
                    // the search runs again. Round 2 finds nothing, searchCount becomes 3 and the
                    // phone binds to the device's Wi-Fi. Round 3 finds nothing, searchCount resets
                    // to 1 and loading stops as failed.
                    if (searchCount < 2) {
                        searchCount++;
                        startSearch(loadingView);
                    } else if (searchCount == 2) {
                        searchCount++;
                        TextUtil.getInstance().bindWifi(DeviceConfWifiActivity.this, code -> {
                            isConfigWifi = true;
                            Logger.debug("code = " + code);
                            if (code == 0) {
                                // When the binding succeeds (code 0), the third search is started
                                // through DeviceSdkManager's executor. Any other code shows the
                                // Wi-Fi prompt and ends with failure.
                                DeviceSdkManager.getInstance().execute(() -> startSearch(loadingView));
                            } else {
                                showWifiPrompt();
                                loadingView.stopLoading();
                            }
                        });
                    } else {
                        searchCount = 1;
                        // The loading view is only touched on the UI thread here.
                        runOnUiThread(() -> {
                                    Logger.debug("搜索设备失败");
                                    loadingView.stopLoading();
                                }
                        );
                    }
                } else {
                    searchCount = 1;
                    runOnUiThread(() -> {
                                Logger.debug("搜索设备成功");
                                // Success passes the GID that answered the search to the loading
                                // view.
                                loadingView.hideLoading(gid);
                            }
                    );
                }
            }
        });

        lanSearch.start();
        // Search timeout
        Observable.timer(10, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Long>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                timerDisposable = d;
            }

            @Override
            public void onNext(@NonNull Long aLong) {
                Logger.debug("搜索超时");
                stopSearch();

                if (searchCount < 2) {
                    searchCount++;
                    loadingView.reset();
                    startSearch(loadingView);
                } else if (searchCount == 2) {
                    searchCount++;
                    isConfigWifi = true;
                    TextUtil.getInstance().bindWifi(DeviceConfWifiActivity.this, code -> {
                        if (code == 0) {
                            DeviceSdkManager.getInstance().execute(() -> startSearch(loadingView));
                        } else {
                            showWifiPrompt();
                            loadingView.stopLoading();
                        }
                    });
                } else {
                    searchCount = 1;
                    Logger.debug("搜索设备超时-失败");
                    loadingView.stopLoading();
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        });
    }

    private void stopSearch() {
        // The null check makes stopSearch harmless when both the finish handler and the timeout
        // call it.
        if (null != lanSearch) {
            lanSearch.stop();

            lanSearch.release();
            lanSearch = null;
        }
    }

    private void configDevice(final HashMap<String, Object> deviceMap, String ssid, String wifiPwd, LoadingView loadingView) {
        // A missing record is reported as a failure without showing loading.
        if (deviceMap == null) {
            loadingView.stopLoading();
            return;
        }

        loadingView.showLoading();
        sendConfig(deviceMap, ssid, wifiPwd, loadingView);
    }

    private void sendConfig(final HashMap<String, Object> deviceData, String ssid, String wifiPwd, final LoadingView loadingView) {
        Logger.debug("configOldDevice");
        byte[] data = null;
        try {
            // The payload is built from the GID, the SSID and the password. An IOException is
            // logged and leaves data null, which is handled as a failure below.
            data = PayloadEncoder.encode(String.valueOf(deviceData.get("_gid")), ssid, wifiPwd);
        } catch (IOException e) {
            Logger.error(e.getMessage());
        }

        if (null == data) {
            loadingView.stopLoading();
            return;
        }

        // The connector reports to the same listener for the connection and for the queued
        // request: onFail means failure and onSuccess means success for the loading view. The
        // calls run in this order: connect, set auth mode, enqueue the payload, then reconnect.
        DeviceConnector deviceChannel = new DeviceConnector();
        DeviceCheckListener deviceCheckListener = new DeviceCheckListener() {
            @Override
            public void onFail(int errorCode) {
                loadingView.stopLoading();
            }


            @Override
            public void onSuccess(int port, Object param) {
                loadingView.hideLoading(null);
            }
        };
        deviceChannel.connect(deviceData, false, deviceCheckListener);
        deviceChannel.setAuthMode(true);
        deviceChannel.enqueue(435, data, false, deviceCheckListener);
        deviceChannel.reconnect();
    }

    private void showWifiPrompt() {
        // The prompt text ends with the device GID, so the user can tell which network to pick.
        String prompt = getString(R.string.DM_WiFi_PromptInfo) + gid;
        new AlertDialog.Builder(this).setMessage(prompt).setPositiveButton(R.string.CL_OK, (dialog, which) -> openWifiSettings(dialog, which)).setNegativeButton(R.string.CL_Cancel, (dialog, which) -> ignoreDialog(dialog, which)).show();
    }

    private static void ignoreDialog(DialogInterface dialog, int which) {

    }

    private void openWifiSettings(DialogInterface dialog, int which) {
        try {
            // Opens the system Wi-Fi settings; any failure to start that screen is caught and
            // printed.
            Intent intent = new Intent("android.settings.WIFI_SETTINGS");
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // The phone must be on no Wi-Fi or on the device's own access point
    private boolean checkWifiMatches() {
        // For example, with gid "ABC" the target is "UIDABC": a phone on "HomeNet" gets the prompt
        // and false, while a phone on "UIDABC" or on no Wi-Fi gets true.
        String curr = WifiUtil.getConnectedSsid(this);
        String target = "UID" + gid;
        Logger.debug("current: " + curr + " target: " + target);
        if (!TextUtils.isEmpty(curr) && !curr.equals(target)) {
            showWifiPrompt();
            return false;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The search is stopped and the timer disposed, so neither can restart a search after the
        // activity is gone.
        stopSearch();
        if (timerDisposable != null) timerDisposable.dispose();
        cancelBindWifi();
    }

    private void cancelBindWifi() {
        Logger.debug("cancelBindWifi");
        // Unbinding happens only when a binding was requested, and the flag is cleared so repeated
        // calls do nothing.
        if (isConfigWifi) {
            TextUtil.getInstance().unbindWifi(this);
            isConfigWifi = false;
        }
    }

    public void showLoadingDialog() {
        // The dialog is created lazily, cannot be cancelled, and shows its info text. hideLoading
        // dismisses it and clears the field, so the next show builds a new dialog.
        if (null == loadingDialog) {
            loadingDialog = new CustomProgressDialog(this);
            loadingDialog.setInfoVisible(true);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();
    }

    public void hideLoading() {
        if (null != loadingDialog) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
}
