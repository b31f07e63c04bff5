/*
 * A process-wide singleton that wraps the device SDK client. init must run before addGid or
 * getClient: it starts the client, sets the recording folder, installs a status listener and adds
 * the gid of every stored device. Each status change is moved to the main thread, saved in
 * DeviceStateStore and posted as a DeviceStateEvent.
 */
package com.taltalia.bell.utils;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.taltalia.bell.app.BellApplication;
import com.taltalia.bell.codec.DeviceStateStore;
import com.taltalia.bell.db.DeviceDao;
import com.taltalia.bell.entity.event.DeviceStateEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;

import glnk.client.GlnkClient;
import glnk.media.GlnkPlayer;

/**
 * Owns the device SDK's client: it adds the gids in use, and keeps DeviceStateStore up to date
 * with each device's online state, posting a DeviceStateEvent for each change.
 */
public class DeviceSdkManager {
    private static final DeviceSdkManager INSTANCE = new DeviceSdkManager();
    private final Handler main = new Handler(Looper.getMainLooper());
    private GlnkClient client;

    public static DeviceSdkManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Application application) {
        // Synchronized and guarded by the client field, so calls after the first one do nothing.
        if (client != null) return;
        client = GlnkClient.getInstance();
        client.init(application);
        GlnkPlayer.setRecordDir(((BellApplication) application).getVideoPath());
        // Each status report is posted to the main handler, so the store update and the event
        // happen on the main thread in arrival order.
        client.setStatusListener((gid, status) -> main.post(() -> {
            DeviceStateStore.setValue(gid, status);
            EventBus.getDefault().post(new DeviceStateEvent(gid, status));
        }));
        for (HashMap<String, Object> device : DeviceDao.getDevices(application)) {
            addGid(String.valueOf(device.get("_gid")));
        }
    }

    public synchronized boolean isInitialized() {
        return client != null;
    }

    public GlnkClient getClient() {
        return client;
    }

    public void addGid(String gid) {
        // The client is null until init has run, so this call needs init first.
        client.addGID(gid);
    }

    /** Runs the task on the main thread, where it may open a dialog. */
    public void execute(Runnable task) {
        main.post(task);
    }
}
