/*
 * Forwards a request for one channel of a device to the DeviceManager singleton for the given
 * context, handing over the caller's callback.
 */
package com.taltalia.bell.channel;

import android.content.Context;

import com.taltalia.bell.channel2.DeviceManager;
import com.taltalia.bell.channel2.FileInfoCallback;

import java.util.HashMap;

public class DeviceRequester {

    public  void requestInfo(Context context, int channelIndex, HashMap<String, Object> device,FileInfoCallback callback) {
        DeviceManager.getInstance(context).sendCommand(channelIndex, device, callback);
    }
}
