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
    private final View.OnClickListener target;

    public BaseClickListener() {
        this(null);
    }

    /** Drops the repeated taps of target, which then gets the clicks that get through. */
    public BaseClickListener(View.OnClickListener target) {
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClick < MIN_INTERVAL) {
            return;
        }
        lastClick = now;
        onDebouncedClick(v);
    }

    /** A click that got through; it goes to the target, when there is one. */
    public void onDebouncedClick(View v) {
        if (target != null) {
            target.onClick(v);
        }
    }
}
