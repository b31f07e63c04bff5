/*
 * Turns Wi-Fi on and waits for a connection before moving on in device setup, showing a looping
 * animation in the meantime. A broadcast receiver watches the network state. Once that state is
 * CONNECTED, it posts a message to ConnectHandler, which stops the animation, unregisters the
 * receiver and opens the next setup screen with the device_type extra carried over. If Wi-Fi
 * cannot be switched on, onResume sends the user to HandleConnectWifiActivity instead.
 */
package com.taltalia.bell.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Animatable;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.taltalia.common.util.Logger;
import com.taltalia.bell.app.BaseActivity;
import com.taltalia.bell.utils.SystemUtils;
import com.tantos.vhOme.R;

import java.lang.ref.WeakReference;

public class AutoConnectWifiActivity extends BaseActivity {
    @BindView(R.id.iv_animLoading)
    ImageView ivAnimLoading;
    private WifiStateReceiver wifiStateReceiver;
    private Animatable animatable;

    /**
     * Holds the activity weakly so pending messages do not keep a closed screen alive. A message
     * that arrives after the activity is collected is dropped.
     */
    private static class ConnectHandler extends Handler {
        private final WeakReference<AutoConnectWifiActivity> mActivity;

        private ConnectHandler(AutoConnectWifiActivity activity){
            mActivity = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AutoConnectWifiActivity activity = mActivity.get();
            if (activity == null) return;
            switch (msg.what) {

                // Message 0 starts the loading animation; message 1 means Wi-Fi has connected.
                case 0:
                    activity.animatable.start();
                    break;
                case 1:
                    activity.unregisterWifiStateReceiver();
                    activity.animatable.stop();
                    Intent intent = new Intent();
                    // Android O and later go to HandleConnectWifiActivity; older versions go
                    // straight to DevConfigActivity.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        intent.setClass(activity, HandleConnectWifiActivity.class);
                    } else {
                        intent.setClass(activity, DevConfigActivity.class);
                    }
                    intent.putExtra("device_type", activity.getIntent().getStringExtra("device_type"));
                    activity.startActivity(intent);
                    activity.finish();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so its messages run on the
     * main Looper.
     */
    ConnectHandler connectHandler = new ConnectHandler(this);


    @Override
    protected int getLayoutId() {
        return R.layout.activity_auto_connect_wifi;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void setListeners() {
        wifiStateReceiver = new WifiStateReceiver();
        // NETWORK_STATE_CHANGED_ACTION is a sticky broadcast, so registering can deliver the
        // current state at once, and a phone that is already connected moves on immediately.
        IntentFilter filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(wifiStateReceiver, filter);
    }

    @Override
    protected void initData() {

        ivAnimLoading.setImageResource(R.drawable.wifi_connect_loading);
        // The drawable set here is cast to Animatable, so it must be an animated drawable; message
        // 0 starts it.
        animatable = (Animatable) ivAnimLoading.getDrawable();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterWifiStateReceiver();
    }

    private void unregisterWifiStateReceiver() {
        // The null guard makes a second call do nothing. Without it, onDestroy would unregister
        // again after message 1 already had, which throws.
        if (wifiStateReceiver != null){
            unregisterReceiver(wifiStateReceiver);
            wifiStateReceiver = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        connectHandler.sendEmptyMessage(0);
        Logger.debug( "toggleWiFi");
        // Acts only when Wi-Fi is off: if it cannot be enabled from the app, the user is sent to
        // HandleConnectWifiActivity and this screen closes.
        if (!SystemUtils.isWifiEnabled(this)){
            if (!SystemUtils.setWifiEnabled(this, true)){
                startActivity(new Intent(this , HandleConnectWifiActivity.class));
                finish();
            }
        }
    }

    class WifiStateReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                NetworkInfo info = intent.getParcelableExtra
                        (WifiManager.EXTRA_NETWORK_INFO);
                // Only a CONNECTED state moves on; other non-disconnected states such as
                // CONNECTING are ignored and the screen keeps waiting.
                if (!info.getState().equals(NetworkInfo.State.DISCONNECTED)) {
                    //wifi connection is established
                    if (info.getState().equals(NetworkInfo.State.CONNECTED)) {
                        Logger.debug("---send---");
                        connectHandler.sendEmptyMessage(1);
                    }
                }
            }
        }
    }

    @OnClick({R.id.iv_back, R.id.iv_config_device_cancel})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_config_device_cancel:
                // Cancel leaves setup for MainTabActivity, while back only closes this screen.
                Intent intent = new Intent(this, MainTabActivity.class);
                startActivity(intent);
                finish();
                break;
        }
    }
}
