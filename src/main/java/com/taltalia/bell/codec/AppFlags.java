/*
 * Process-wide mutable boolean flags, read and written through public static fields.
 */
package com.taltalia.bell.codec;

public class AppFlags {
    public static boolean enabled = true;
    public static boolean pending = false;
    public static boolean visible = false;
    public static boolean isFlow = false;
}
