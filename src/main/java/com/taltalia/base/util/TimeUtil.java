/*
 * Reports the default time zone's raw offset, turning the platform's milliseconds into seconds by
 * integer division.
 */
package com.taltalia.base.util;

import java.util.TimeZone;

public class TimeUtil {
    /** The time zone's offset from UTC in seconds, without daylight saving. */
    public static int getTimeZoneOffset() {
        return TimeZone.getDefault().getRawOffset() / 1000;
    }
}
