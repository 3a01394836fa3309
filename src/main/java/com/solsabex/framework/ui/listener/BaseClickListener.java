package com.solsabex.framework.ui.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that drops repeated taps: a click within MIN_INTERVAL ms of the last one that
 * got through is ignored.
 */
public class BaseClickListener implements View.OnClickListener {

    public static final long MIN_INTERVAL = 500;

    private long lastClick = -MIN_INTERVAL;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClick < MIN_INTERVAL) {
            return;
        }
        lastClick = now;
        onDebouncedClick(v);
    }

    /** A click that got through; nothing by default. */
    public void onDebouncedClick(View v) {
    }
}
