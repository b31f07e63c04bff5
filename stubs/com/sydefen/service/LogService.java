/*
 * Stand-in for the LTSM push SDK's log service: it has nothing to save and stops at once.
 */
package com.sydefen.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class LogService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
