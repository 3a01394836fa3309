/*
 * Debounces clicks using elapsed real time, which clock changes do not move; a refused click does
 * not restart the interval.
 */
package com.cyvorio.rc.base.utils;

import android.os.SystemClock;

/**
 * Lets one click through in each interval.
 */
public class ClickThrottle {

    private final long interval;
    /**
     * -1 means no click yet. With an interval of 500, clicks at 1000, 1300 and 1500 pass, fail and
     * pass.
     */
    private long lastClick = -1;

    public ClickThrottle(long intervalMillis) {
        this.interval = intervalMillis;
    }

    public boolean canClick() {
        long now = SystemClock.elapsedRealtime();
        if (lastClick >= 0 && now - lastClick < interval) {
            return false;
        }
        lastClick = now;
        return true;
    }
}
