/*
 * An empty hook, so calling init has no effect.
 */
package com.taltalia.common.util;

/**
 * Start-up hook of the common library; it has nothing to prepare in this app.
 */
public class SdkInitializer {
    public static void init() {
    }
}
