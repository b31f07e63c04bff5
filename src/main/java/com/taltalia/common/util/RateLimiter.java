/*
 * Throttle check based on elapsedRealtime. Every call updates last, whether it was throttled or
 * not.
 */
package com.taltalia.common.util;

import android.os.SystemClock;

/**
 * Tells whether a call comes within the window after the one before it.
 */
public class RateLimiter {
    private final long windowMs;
    private long last = -1;

    public RateLimiter(long windowMs) {
        this.windowMs = windowMs;
    }

    public synchronized boolean isThrottled() {
        long now = SystemClock.elapsedRealtime();
        // last starts at -1, so the first call is never throttled. With a 1000 ms window, calls at
        // 5000 and 5600 ms give false, then true.
        boolean throttled = last >= 0 && now - last < windowMs;
        last = now;
        return throttled;
    }
}
