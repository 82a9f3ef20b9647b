package com.belvezo.utils;

import android.os.SystemClock;

/**
 * Guards a button against a second tap that follows the first one too closely.
 */
public class ClickUtil {

    private static final long MIN_INTERVAL_MS = 1000;
    private static long lastClickTime = -MIN_INTERVAL_MS;

    /**
     * @return true when at least a second has passed since the last tap that was let through;
     * such a tap is then remembered as the last one
     */
    public static synchronized boolean isNotFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_INTERVAL_MS) {
            return false;
        }
        lastClickTime = now;
        return true;
    }
}
