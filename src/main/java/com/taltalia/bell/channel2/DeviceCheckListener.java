/*
 * Defines how a device connection task reports back: a typed payload for each reply, or an integer
 * code when it fails.
 */
package com.taltalia.bell.channel2;

/**
 * The replies of one device connection task, by reply type, or its failure code.
 */
public interface DeviceCheckListener {
    void onSuccess(int type, Object data);

    void onFail(int errorCode);
}
