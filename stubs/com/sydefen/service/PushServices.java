/*
 * Stand-in for the LTSM push SDK's push connection: it keeps its server addresses and whether it
 * runs, and while it runs, an alarm reaches the app as the SDK's broadcast
 * "com.sydefen.service.GPushServices".
 */
package com.sydefen.service;

import android.content.Context;
import android.content.Intent;

import com.sydefen.utils.PreferenceUtil;

import java.util.HashSet;
import java.util.Set;

public class PushServices {
    private static final Set<String> addresses = new HashSet<>();
    private static boolean started;
    private static ServiceStatusListener statusListener;

    public interface ServiceStatusListener {
    }

    public static synchronized void actionAddAddress(Context context) {
        addresses.addAll(PreferenceUtil.getSetList(context, "url_list", new HashSet<String>()));
    }

    public static synchronized void actionDelAddress(Context context) {
        addresses.removeAll(PreferenceUtil.getSetList(context, "url_del", new HashSet<String>()));
    }

    public static synchronized void actionStart(Context context) {
        started = true;
    }

    public static synchronized void actionStop(Context context) {
        started = false;
    }

    public static void setStatusListener(ServiceStatusListener listener) {
        statusListener = listener;
    }

    /** Stand-in only: the push server sends an alarm; it reaches the app while the service runs. */
    public static synchronized boolean deliver(Context context, String gid, String channelId, String typeCode, String alarmTime) {
        if (!started) return false;
        Intent intent = new Intent("com.sydefen.service.GPushServices");
        intent.putExtra("gid", gid);
        intent.putExtra("channelId", channelId);
        intent.putExtra("typeCode", typeCode);
        intent.putExtra("alarmTime", alarmTime);
        context.sendBroadcast(intent);
        return true;
    }
}
