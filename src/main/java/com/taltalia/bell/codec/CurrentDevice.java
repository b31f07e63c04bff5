/*
 * Records the selected device's gid, channel and playing state in static fields that any code can
 * read.
 */
package com.taltalia.bell.codec;

import com.taltalia.common.util.Logger;

public class CurrentDevice {
    public static boolean ready = false;
    public static String currentGid = "";
    public static String currentChannel;
    public static boolean currentPlaying;

    public static void setCurrentDevice(String gid, int channel, boolean playing)
    {
        currentGid = gid;
        // Stores the channel shifted down by one, as text, so channel 1 becomes "0".
        currentChannel = (channel - 1) + "";
        currentPlaying = playing;
        Logger.debug("curDeviceGid: " + currentGid + " curDeviceChannel: " + currentChannel + "  curIsPlayin: " + currentPlaying);
    }

    public static String lastDeviceName;
}
