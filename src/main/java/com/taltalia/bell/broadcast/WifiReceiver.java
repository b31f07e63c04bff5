/*
 * Reacts to Wi-Fi broadcasts by action. Signal-strength changes are ignored. Network-state changes
 * log a disconnect, or re-broadcast a connect as com.taltalia.bell.wificonnected. Wi-Fi on/off
 * changes are only logged.
 */
package com.taltalia.bell.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.taltalia.common.util.Logger;

public class WifiReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Built up front but sent only when the network reaches CONNECTED. Other states, such as
        // CONNECTING, fall through without a broadcast.
        Intent i = new Intent();

        if (intent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION)) {
            //信号变化
        } else if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
            //网络状态改变
            Logger.info("网络状态改变");
            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if(info.getState().equals(NetworkInfo.State.DISCONNECTED)){
                Logger.info("wifi网络连接断开");
            }else if(info.getState().equals(NetworkInfo.State.CONNECTED)){
                i.setAction("com.taltalia.bell.wificonnected");
                context.sendBroadcast(i);
            }
        }else if(intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)){
            //wifi状态改变
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
            // A missing extra defaults to WIFI_STATE_DISABLED, so it is logged as Wi-Fi being
            // turned off. ENABLING, DISABLING and UNKNOWN match no case and log nothing.
            switch (wifiState) {
                case WifiManager.WIFI_STATE_DISABLED :
                    Logger.info("系统关闭wifi");
                    break;
                case WifiManager.WIFI_STATE_ENABLED :
                    Logger.info("系统开启wifi");
                    break;
            }
        }
    }
}
