/*
 * Identifies a device channel by device id, device number and channel, with -1 standing for no
 * channel.
 */
package com.taltalia.bell.entity;

public class DeviceId {
    private String deviceId = null;
    private String devNo = null;
    private int channel = -1;
    public DeviceId() {
        deviceId = null;
        devNo = null;
        channel = -1;
    }

    public DeviceId(String deviceId, String devNo, int channel) {
        this.deviceId = deviceId;
        this.devNo = devNo;
        this.channel = channel;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDevNo() {
        return devNo;
    }

    public int getChannel() {
        return channel;
    }

    /**
     * A null argument returns false, but a null id or number inside the argument throws
     * NullPointerException. The same nulls in this object only make equals return false. Comparing
     * against a default-constructed DeviceId therefore throws.
     */
    public boolean isSameDevice(DeviceId deviceId) {
        if (deviceId == null)
            return false;
        return (deviceId.getDeviceId().equals(this.getDeviceId())
                && deviceId.getDevNo().equals(this.getDevNo()) && deviceId
                .getChannel() == this.getChannel());
    }
}
