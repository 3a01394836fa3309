package com.solsabex.framework;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

/**
 * Waits in tests for work the framework hands to its background threads.
 */
final class FrameworkTestSupport {

    private FrameworkTestSupport() {
    }

    /** Runs the main looper until condition holds (the background work has posted back). */
    static void idleUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
