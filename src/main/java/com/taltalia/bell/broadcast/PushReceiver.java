/*
 * Parses each incoming push intent into an AlarmMessage and hands it to the AlarmPushManager
 * singleton. onReceive is synchronized, so concurrent calls on the same receiver instance run one
 * at a time.
 */
package com.taltalia.bell.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sydefen.service.AlarmMessage;
import com.taltalia.common.util.Logger;
import com.taltalia.bell.push.AlarmPushManager;

public class PushReceiver extends BroadcastReceiver {
    @Override
    public synchronized void onReceive(Context context, Intent intent) {
        Logger.info("onReceive");

        AlarmMessage msg = null;
        try {
            msg = AlarmMessage.getAlarmMessage(intent);
        } catch (Exception e){
            Logger.error("error: " + e.getMessage());
        }

        // If parsing threw, msg is still null here and is passed on as it is.
        AlarmPushManager.getInstance().handleAlarmMessage(context, 0, msg);
    }

}
