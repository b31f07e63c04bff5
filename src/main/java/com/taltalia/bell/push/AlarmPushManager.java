/*
 * A process-wide singleton that links the push SDK to the app. initPushSdk must run first: it
 * creates the notification channel and starts the SDK with a token. The register methods send each
 * device's alarm-type string, picked from DeviceResources.alarmTypes by the off switches in
 * SettingsPrefs. handleAlarmMessage filters each alarm, writes it to tb_call_log and raises a
 * notification. A ring also goes out on the EventBus from the main thread.
 */
package com.taltalia.bell.push;

import android.app.KeyguardManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;

import com.sydefen.LTPushSevices;
import com.sydefen.net.BeanCollections;
import com.sydefen.service.AlarmMessage;
import com.taltalia.bell.activity.LoadingActivity;
import com.taltalia.bell.app.BellApplication;
import com.taltalia.bell.broadcast.NotificationReceiver;
import com.taltalia.bell.codec.CurrentDevice;
import com.taltalia.bell.codec.DeviceResources;
import com.taltalia.bell.db.DeviceDao;
import com.taltalia.bell.db.DeviceDatabase;
import com.taltalia.bell.entity.AlarmMessageInfo;
import com.taltalia.bell.utils.SettingsPrefs;
import com.taltalia.common.util.Logger;
import com.tantos.vhOme.R;

import org.greenrobot.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Alarm push: starts the push SDK, registers the devices' alarm types with the push server, and
 * turns an incoming alarm into a call-log row, a notification and, for a ring, the incoming call.
 */
public class AlarmPushManager {
    private static final AlarmPushManager INSTANCE = new AlarmPushManager();
    /**
     * The same id names the channel created in initPushSdk and every notification built in
     * handleAlarmMessage, so the two must stay equal.
     */
    private static final String CHANNEL_ID = "alarm";
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean pushStarted;
    /**
     * Holds only the key of the last accepted alarm. An alarm that arrives again after a different
     * one is therefore accepted a second time.
     */
    private String lastAlarm;
    /**
     * Goes up by one per notification and doubles as the PendingIntent request code. Earlier
     * notifications, and the extras of their intents, are therefore not replaced.
     */
    private int notificationId;

    public interface PushResultCallback {
        void onResult(boolean ok);
    }

    public static AlarmPushManager getInstance() {
        return INSTANCE;
    }

    public static void cancelAllNotifications(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    public synchronized void initPushSdk(Context context) {
        // The flag is set before any other work, so a later call returns at once even if this call
        // throws partway through.
        if (pushStarted) return;
        pushStarted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_HIGH);
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        String app = context.getString(R.string.app_name);
        // The token is the app name cut to 7 characters when the name is 8 or more long, then a
        // slash and the Android ID. For example, a 10-character name keeps its first 7 characters,
        // while a 7-character name stays whole.
        String token = (app.length() >= 8 ? app.substring(0, 7) : app) + "/"
                + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        LTPushSevices push = LTPushSevices.getSingleton();
        push.setUserDefinedMode(true);
        push.PushInit(context, token);
        push.ActionStart(context);
    }

    private static BeanCollections.DeviceBean deviceBean(String name, String gid, String alarmType) {
        BeanCollections.DeviceBean bean = new BeanCollections.DeviceBean();
        bean.devname = name;
        bean.devno = gid;
        bean.alarmtype = alarmType;
        return bean;
    }

    /** Sends the device's alarm types ("14,26" ring, "2" motion, "14,2,26" both, "26,2,14" none). */
    public void setPushState(HashMap<String, Object> device, String alarmType, PushResultCallback callback) {
        registerDevice(String.valueOf(device.get("_name")), String.valueOf(device.get("_gid")), alarmType, callback);
    }

    /** A new device gets both alarms. */
    public void registerDevice(String name, String gid, PushResultCallback callback) {
        registerDevice(name, gid, DeviceResources.alarmTypes[2], callback);
    }

    private void registerDevice(String name, String gid, String alarmType, PushResultCallback callback) {
        LTPushSevices.getSingleton().openDevicePushSever(deviceBean(name, gid, alarmType), code -> callback.onResult(code == 1));
    }

    /** After a new push token, sends every device's alarm types again. */
    public void resetPushState(Context context) {
        SettingsPrefs prefs = SettingsPrefs.getInstance(context);
        // Runs only while the re-registration flag is set, so calls made after a successful send
        // do nothing.
        if (!prefs.isAnrp()) return;
        List<BeanCollections.DeviceBean> beans = new ArrayList<>();
        for (HashMap<String, Object> device : DeviceDao.getDevices(context)) {
            String gid = String.valueOf(device.get("_gid"));
            // The prefs store off switches, so the negation gives whether each alarm is wanted.
            boolean ring = !prefs.isRing(gid), move = !prefs.isMove(gid);
            // Picks the index from the wanted alarms: both gives 2, ring only gives 0, motion only
            // gives 1, and neither gives 3. For example, ring off and motion on gives index 1.
            String type = DeviceResources.alarmTypes[ring && move ? 2 : ring ? 0 : move ? 1 : 3];
            BeanCollections.DeviceBean bean = deviceBean(String.valueOf(device.get("_name")), gid, type);
            bean.setFlag("1");
            beans.add(bean);
        }
        if (beans.isEmpty()) {
            prefs.setAnrp(false);
            return;
        }
        LTPushSevices.getSingleton().setPushSever(beans, code -> {
            // On any other code the flag stays set, so the next call sends the whole list again.
            if (code == 1) prefs.setAnrp(false);
        });
    }

    /**
     * An alarm from the push SDK (source 0) or FCM (source 1). Repeats, unknown devices and the
     * alarms the user turned off are dropped.
     */
    public void handleAlarmMessage(Context context, int source, AlarmMessage message) {
        if (message == null) return;
        String gid = message.getGid(), type = message.getTypeCode();
        // The key joins gid, type and time with bars. The same alarm delivered by both the push
        // SDK and FCM gives the same key, so the second copy stops at the next check.
        String key = gid + "|" + type + "|" + message.getAlarmTime();
        if (key.equals(lastAlarm)) return;
        HashMap<String, Object> device = DeviceDao.getDeviceByGid(context, gid);
        if (device == null) return;
        SettingsPrefs prefs = SettingsPrefs.getInstance(context);
        // Type 14 is the ring alarm and type 2 the motion alarm. Each is dropped when its off
        // switch is set, and every other type passes.
        if (("14".equals(type) && prefs.isRing(gid)) || ("2".equals(type) && prefs.isMove(gid))) return;
        // The key is recorded only after every filter passes, so a dropped alarm does not block a
        // later identical one.
        lastAlarm = key;

        // The alarm time is kept only when it is exactly 14 digits; otherwise the current local
        // time in the same format is used. This string also travels in AlarmMessageInfo, which
        // CallLogHelper.markAccepted later matches against _date.
        String time = message.getAlarmTime() != null && message.getAlarmTime().matches("\\d{14}")
                ? message.getAlarmTime() : new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        String name = String.valueOf(device.get("_name"));
        DeviceDatabase db = new DeviceDatabase(context);
        // The row starts as an incoming, refused call with an empty file name and an empty answer
        // time. The alarm type goes in _reserve1, and the login is copied from the device row.
        db.execute("insert into tb_call_log (_name,_gid,_date,_is_call_in,_is_refuse,_file_name,_channelId,"
                        + "_accept_or_refuse_time,_username,_passwd,_reserve1) values (?,?,?,1,1,'',?,'',?,?,?)",
                new Object[]{name, gid, time, message.getChannelId(), device.get("_username"), device.get("_passwd"), type});
        db.close();

        // The channel id becomes an int only when it is all digits, so "3" gives 3. Null, empty or
        // any other text gives channel 1.
        int channel = String.valueOf(message.getChannelId()).matches("\\d+") ? Integer.parseInt(message.getChannelId()) : 1;
        AlarmMessageInfo info = new AlarmMessageInfo("source " + source + ": " + key, gid, channel, type,
                BellApplication.getInstance().getActivityCount() == 0, name, String.valueOf(device.get("_id")), time);
        Logger.info("alarm " + info.getMessage());

        Intent target;
        PendingIntent pending;
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        if ("14".equals(type)) {
            CurrentDevice.ready = true;
            // NEW_TASK is needed to start an activity from a context that may not be an activity,
            // such as a service or receiver.
            target = new Intent(context, LoadingActivity.class)
                    .putExtra("intent_alarm_message_info", info)
                    .putExtra("intent_in_lock", ((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked())
                    .putExtra("intent_in_background", true)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            pending = PendingIntent.getActivity(context, notificationId, target, flags);
        } else {
            target = new Intent(context, NotificationReceiver.class)
                    .putExtra("gid", gid)
                    .putExtra("device_name", name)
                    .putExtra("device_channels", String.valueOf(device.get("_channels")));
            pending = PendingIntent.getBroadcast(context, notificationId, target, flags);
        }
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.newdevice_list_icon)
                .setContentTitle(name)
                .setContentText(time)
                .setAutoCancel(true)
                .setContentIntent(pending);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(notificationId++, notification.build());
        // Posting through the main handler delivers the ring event on the main thread, whichever
        // thread called this method.
        if ("14".equals(type)) main.post(() -> EventBus.getDefault().post(info));
    }
}
