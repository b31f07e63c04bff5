/*
 * An immutable event that names a device by gid together with its new status. DeviceSdkManager
 * posts one on the main thread for every status report.
 */
package com.taltalia.bell.entity.event;

/**
 * A device's online state changed; a status above 0 means online.
 */
public class DeviceStateEvent {
    private final String gid;
    private final int status;

    public DeviceStateEvent(String gid, int status) {
        this.gid = gid;
        this.status = status;
    }

    public String getGid() {
        return gid;
    }

    public int getStatus() {
        return status;
    }
}
