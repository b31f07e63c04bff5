/*
 * A lazily created singleton over one private SharedPreferences file named settings. Per-device
 * values use a prefix plus the gid as key, for example ring_ followed by the gid, and global flags
 * use fixed keys. Several booleans are stored inverted, with true meaning off or muted, so their
 * default of false means on; AlarmPushManager reads them that way.
 */
package com.taltalia.bell.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.taltalia.common.app.WindowHelper;

/**
 * The app's settings, in one SharedPreferences file. The per-device values are kept under the
 * device's gid.
 */
public class SettingsPrefs {
    private static SettingsPrefs instance;
    private final SharedPreferences prefs;

    private SettingsPrefs(Context context) {
        // Using the application context keeps the singleton from holding on to an activity.
        prefs = context.getApplicationContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static SettingsPrefs getDefault() {
        return getInstance(WindowHelper.getAppContext());
    }

    public static synchronized SettingsPrefs getInstance(Context context) {
        // The first caller's context creates the instance, and later contexts are ignored because
        // they would open the same application file.
        if (instance == null) instance = new SettingsPrefs(context);
        return instance;
    }

    private void put(String key, boolean value) {
        // apply writes to disk in the background, while readers in this process see the new value
        // at once.
        prefs.edit().putBoolean(key, value).apply();
    }

    private void put(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    /** True when the ring alert of this device is off. */
    public boolean isRing(String gid) {
        return prefs.getBoolean("ring_" + gid, false);
    }

    public void setRing(String gid, boolean off) {
        put("ring_" + gid, off);
    }

    /** True when the motion alert of this device is off. */
    public boolean isMove(String gid) {
        return prefs.getBoolean("move_" + gid, false);
    }

    public void setMove(String gid, boolean off) {
        put("move_" + gid, off);
    }

    /** True when the ringtone of an incoming call is muted. */
    public boolean isNotificationSound() {
        return prefs.getBoolean("notification_sound", false);
    }

    public void setNotificationSound(boolean muted) {
        put("notification_sound", muted);
    }

    public boolean isVibration() {
        // Vibration is the one flag here stored the direct way round, and it defaults to on.
        return prefs.getBoolean("vibration", true);
    }

    public void setVibration(boolean vibrate) {
        put("vibration", vibrate);
    }

    /** The number of door locks of this device, -1 when never chosen. */
    public int getLockNumber(String gid) {
        return prefs.getInt("lock_number_" + gid, -1);
    }

    public void setLockNumber(String gid, int number) {
        put("lock_number_" + gid, number);
    }

    /** The last channel shown for this device. */
    public int getChannel(String gid) {
        return prefs.getInt("channel_" + gid, 0);
    }

    public void saveChannel(String gid, int channel) {
        put("channel_" + gid, channel);
    }

    /** The device's channel groups as "cam-cctv", "" when unknown. */
    public String getDci(String gid) {
        return prefs.getString("dci_" + gid, "");
    }

    public void setDci(String gid, int cam, int cctv) {
        // For example, cam 2 and cctv 4 are stored as "2-4"; the empty default lets callers tell a
        // missing value from a stored one.
        prefs.edit().putString("dci_" + gid, cam + "-" + cctv).apply();
    }

    public int getSss(String gid) {
        // Returns 1 when nothing was stored for the gid.
        return prefs.getInt("sss_" + gid, 1);
    }

    public void setSss(String gid, int value) {
        put("sss_" + gid, value);
    }

    /** Debug mode. */
    public boolean isAdm() {
        return prefs.getBoolean("adm", false);
    }

    public void setAdm(boolean adm) {
        put("adm", adm);
    }

    /** True once the app has been used. */
    public boolean isFirstUse() {
        return prefs.getBoolean("first_use", false);
    }

    public void setFirstUse(boolean used) {
        put("first_use", used);
    }

    /** False while the exit hint is still shown on Back. */
    public boolean isHintExit() {
        return prefs.getBoolean("hint_exit", false);
    }

    public void setHintExit(boolean hide) {
        put("hint_exit", hide);
    }

    /** True while a new push token waits for the devices to be registered again. */
    public boolean isAnrp() {
        // AlarmPushManager.resetPushState clears it when the server answers 1 or no devices exist.
        // It stays true after a failed send, so the next call tries again.
        return prefs.getBoolean("anrp", false);
    }

    public void setAnrp(boolean pending) {
        put("anrp", pending);
    }
}
