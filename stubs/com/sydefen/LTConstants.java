/*
 * Stand-in for the LTSM push SDK's settings. The licence check is on (NEED_VERIFY): the SDK runs
 * userAuth, which the push server stand-in refuses.
 */
package com.sydefen;

public class LTConstants {
    public static boolean DEBUG_MODE = false;
    public static boolean ALARM_SET_CLOSE = false;
    public static boolean NEED_PING = false;
    public static boolean NEED_VERIFY = true;
    public static boolean USER_DEFINITION = false;
    public static String USER_SDKKEY;
    public static String USER_BASE_URL;

    public static boolean IsVersionV1() {
        return false;
    }

    public static String getCustomizePushUrl() {
        return USER_BASE_URL;
    }

    public static String getCurrentSdkKey() {
        return USER_SDKKEY == null ? "" : USER_SDKKEY;
    }
}
