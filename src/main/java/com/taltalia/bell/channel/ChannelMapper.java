/*
 * Converts channel numbers of a device, held as a HashMap, between the 1-based numbers shown in
 * the UI and the numbers the device uses, and picks preview drawables and channel-count codes. The
 * two index methods read a per-device group setting from SettingsPrefs, keyed by the string form
 * of the device's "_gid" value, and parse it as two integers joined by "-". The "_channels" entry
 * supplies the channel count. An empty or "0" setting means no remapping, and the icon methods
 * depend only on "_channels".
 */
package com.taltalia.bell.channel;

import android.text.TextUtils;

import com.taltalia.bell.utils.SettingsPrefs;
import com.tantos.vhOme.R;

import java.util.HashMap;

public class ChannelMapper {

    /**
     * Channel counts as strings, in the order of the codes channelCountToCode returns (0 to 3).
     */
    public static final String[] CHANNEL_COUNTS = new String[]{ "1", "2", "4", "8" };

    public static final int[] CHANNEL_ICONS = new int[]{
            R.drawable.icon_channel1, R.drawable.icon_channel2, R.drawable.icon_channel3, R.drawable.icon_channel4
    };

    /**
     * Preview tables are indexed by channel number minus one. In the 4- and 8-entry tables the cam
     * drawables come first and the cctv drawables fill the upper half, matching isInSecondGroup.
     * Each _HD table runs parallel to its plain one.
     */
    public static final int[] PREVIEW_ICONS_2 = new int[] {
            R.drawable.preivew_selector_cam1,
            R.drawable.preivew_selector_cam2
    };

    private static final int[] PREVIEW_ICONS_2_HD = new int[] {
            R.drawable.preivew_selector_h_cam1,
            R.drawable.preivew_selector_h_cam2
    };

    public static final int[] PREVIEW_ICONS_4 = new int[] {
            R.drawable.preivew_selector_cam1,
            R.drawable.preivew_selector_cam2,
            R.drawable.preivew_selector_cctv1,
            R.drawable.preivew_selector_cctv2
    };

    private static final int[] PREVIEW_ICONS_4_HD = new int[] {
            R.drawable.preivew_selector_h_cam1,
            R.drawable.preivew_selector_h_cam2,
            R.drawable.preivew_selector_h_cctv1,
            R.drawable.preivew_selector_h_cctv2
    };

    private static final int[] PREVIEW_ICONS_8 = new int[] {
            R.drawable.preivew_selector_cam1,
            R.drawable.preivew_selector_cam2,
            R.drawable.preivew_selector_cam3,
            R.drawable.preivew_selector_cam4,
            R.drawable.preivew_selector_cctv1,
            R.drawable.preivew_selector_cctv2,
            R.drawable.preivew_selector_cctv3,
            R.drawable.preivew_selector_cctv4
    };

    private static final int[] PREVIEW_ICONS_8_HD = new int[] {
            R.drawable.preivew_selector_h_cam1,
            R.drawable.preivew_selector_h_cam2,
            R.drawable.preivew_selector_h_cam3,
            R.drawable.preivew_selector_h_cam4,
            R.drawable.preivew_selector_h_cctv1,
            R.drawable.preivew_selector_h_cctv2,
            R.drawable.preivew_selector_h_cctv3,
            R.drawable.preivew_selector_h_cctv4
    };

    /**
     * 将 UI 显示的 channel(1-based) 映射为设备实际 channel。
     * 分组配置为空或为 "0" 时原样返回，超出分组范围时返回 -1。
     */
    public static int remapChannelIndex(HashMap<String, Object> device, int index) {
        String gid = String.valueOf(device.get("_gid"));
        String dci = SettingsPrefs.getDefault().getDci(gid);
        if (!TextUtils.isEmpty(dci) && dci.equals("0")) {
        } else if (!TextUtils.isEmpty(dci)) {
            try {
                String[] groups = dci.split("-");
                // Example: setting "2-2" on 8 channels gives half 4. UI 5 becomes 5-4=1 and then
                // 1+2=3. UI 7 gives 3, which exceeds the second group of 2, so the result is -1.
                // UI 3 is within half but above the first group of 2, so the result is -1. With 2
                // channels half is 1, and only indexes above 2 are rejected.
                int firstGroup = Integer.parseInt(groups[0]);
                int secondGroup = Integer.parseInt(groups[1]);
                int channels = (int)device.get("_channels");
                int half = channels /2;
                if (half > 1) {
                    if (index > half) {
                        int secondIndex = (index- half);
                        if (secondIndex <= secondGroup) {
                            index = secondIndex + firstGroup;
                        } else {
                            index = -1;
                        }
                    } else {
                        if (index > firstGroup) {
                            index = -1;
                        }
                    }
                } else {
                    if (index > 2) {
                        index = -1;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return index;
    }

    /**
     * 将设备实际 channel 映射回 UI 显示的 channel(1-based)，超出通道数时返回 1。
     */
    public static int normalizeChannelIndex(HashMap<String, Object> device, int index) {
        String gid = String.valueOf(device.get("_gid"));
        String dci = SettingsPrefs.getDefault().getDci(gid);
        // This is read outside the try, so a device without "_channels" throws from this method.
        int channels = (int) device.get("_channels");
        // half is the UI number after which second-group channels start: 4 for 5 to 8 channels,
        // otherwise 2.
        int half = 2;
        if (channels > 2 && channels > 4 && channels <= 8) {
            half = 4;
        }
        if (!TextUtils.isEmpty(dci) && dci.equals("0")) {
        } else if (!TextUtils.isEmpty(dci)) {
            try {
                String[] groups = dci.split("-");
                int firstGroup = Integer.parseInt(groups[0]);
                int secondGroup = Integer.parseInt(groups[1]);
                // Example: setting "2-2", 8 channels, half 4. Device 3 is past the first group but
                // within 2+2, so it becomes 3-2+4=5. Device 1 stays 1, and device 6 is past both
                // groups and stays 6.
                if (index <= firstGroup) {
                    if (index > half) {
                        index = 1;
                    }
                } else {
                    if (index <= (firstGroup + secondGroup)) {
                        index = (index - firstGroup) + half;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // This clamp applies on every path, unconfigured ones included: device 9 on 8 channels
        // becomes 1.
        if (index > channels) {
            index = 1;
        }
        return index;
    }

    /**
     * index must run from 1 to the length of the table for the device's count, or the array access
     * throws. Counts other than 1, 2, 4 and 8 return the first 2-channel drawable. Example: 4
     * channels with index 3 gives the first cctv drawable; getPreviewIconHd chooses the same way
     * from the _HD tables.
     */
    public static int getPreviewIcon(HashMap<String, Object> device, int index) {
        int res = PREVIEW_ICONS_2[0];
        int channels = (int) device.get("_channels");
        switch (channels) {
            case 2:
            case 1:
                res = PREVIEW_ICONS_2[index - 1];
                break;
            case 4:
                res = PREVIEW_ICONS_4[index - 1];
                break;
            case 8:
                res = PREVIEW_ICONS_8[index - 1];
                break;
            default:
                break;
        }
        return res;
    }

    public static int getPreviewIconHd(HashMap<String, Object> device, int index) {
        int res = PREVIEW_ICONS_2_HD[0];
        int channels = (int) device.get("_channels");
        switch (channels) {
            case 2:
            case 1:
                res = PREVIEW_ICONS_2_HD[index - 1];
                break;
            case 4:
                res = PREVIEW_ICONS_4_HD[index - 1];
                break;
            case 8:
                res = PREVIEW_ICONS_8_HD[index - 1];
                break;
            default:
                break;
        }
        return res;
    }

    public static boolean isGroupConfigured(HashMap<String, Object> device) {
        String dci = SettingsPrefs.getDefault().getDci(String.valueOf(device.get("_gid")));
        return !TextUtils.isEmpty(dci) && !dci.equals("0");
    }

    /**
     * True for the upper half of the channels, for example 5 to 8 on 8 channels or 3 to 4 on 4.
     * Devices with 2 or fewer channels have no second group.
     */
    public static boolean isInSecondGroup(HashMap<String, Object> device, int index) {
        int totalChannels = (int) device.get("_channels");
        return totalChannels > 2 && index > (totalChannels / 2);
    }

    /**
     * Reverses channelCountToCode for codes 1 to 3. Any other code, 0 included, means 1 channel,
     * so an unknown count such as 3 round-trips to 1.
     */
    public static int codeToChannelCount(int dci) {
        switch (dci) {
            case 1:
                return 2;
            case 2:
                return 4;
            case 3:
                return 8;
            default:
                return 1;
        }
    }

    public static int channelCountToCode(int channels) {
        switch (channels) {
            case 2:
                return 1;
            case 4:
                return 2;
            case 8:
                return 3;
            default:
                return 0;
        }
    }
}
