/*
 * Carries one alarm between components as a Parcelable. writeToParcel and the Parcel constructor
 * must handle the eight fields in one fixed order, with the boolean stored as an int, and CREATOR
 * rebuilds instances from a parcel. AlarmPushManager builds one for each accepted alarm and passes
 * it both as an intent extra and as an EventBus event.
 */
package com.taltalia.bell.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An alarm as the app's screens take it: the device, channel (1-based), type and time of the
 * call, and whether the app was in the background.
 */
public class AlarmMessageInfo implements Parcelable {
    private final String message, gid, alarmType, devName, deviceId, alarmTime;
    private final int channel;
    private final boolean shouldMoveToBack;

    public AlarmMessageInfo(String message, String gid, int channel, String alarmType, boolean shouldMoveToBack,
                            String devName, String deviceId, String alarmTime) {
        this.message = message;
        this.gid = gid;
        this.channel = channel;
        this.alarmType = alarmType;
        this.shouldMoveToBack = shouldMoveToBack;
        this.devName = devName;
        this.deviceId = deviceId;
        this.alarmTime = alarmTime;
    }

    protected AlarmMessageInfo(Parcel in) {
        // Arguments are read in exactly the order writeToParcel writes them, which is not the
        // order the fields are declared in. Adding a field means changing both places together, or
        // every later value lands in the wrong field.
        this(in.readString(), in.readString(), in.readInt(), in.readString(), in.readInt() == 1,
                in.readString(), in.readString(), in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(message);
        dest.writeString(gid);
        dest.writeInt(channel);
        dest.writeString(alarmType);
        // Stored as 1 or 0, and the reading constructor treats any value other than 1 as false.
        dest.writeInt(shouldMoveToBack ? 1 : 0);
        dest.writeString(devName);
        dest.writeString(deviceId);
        dest.writeString(alarmTime);
    }

    @Override
    public int describeContents() {
        // No file descriptors are held, so no content flags are reported.
        return 0;
    }

    public static final Creator<AlarmMessageInfo> CREATOR = new Creator<AlarmMessageInfo>() {
        @Override
        public AlarmMessageInfo createFromParcel(Parcel in) {
            return new AlarmMessageInfo(in);
        }

        @Override
        public AlarmMessageInfo[] newArray(int size) {
            return new AlarmMessageInfo[size];
        }
    };

    public String getMessage() {
        return message;
    }

    public String getGid() {
        return gid;
    }

    public int getChannel() {
        return channel;
    }

    public String getAlarmType() {
        return alarmType;
    }

    public boolean isShouldMoveToBack() {
        return shouldMoveToBack;
    }

    public String getDevName() {
        return devName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getAlarmTime() {
        return alarmTime;
    }
}
