/*
 * Keeps integer values per name in a shared static map.
 */
package com.taltalia.bell.codec;

import java.util.HashMap;

public class DeviceStateStore {
    public static HashMap<String, Integer> values = new HashMap<String, Integer>();

    public static String name = null;
    public static int count = 0;

    public static int getValue(String name)
    {
        // A name that was never set reads as 0 rather than null.
        return values.get(name) == null ? 0 : values.get(name);
    }

    public static void setValue(String name, int value)
    {
        if (values != null) values.put(name, value);
    }
}
