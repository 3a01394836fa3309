package com.solsabex.framework.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs work on the main thread (now or later) or on the framework's background threads.
 */
public class ThreadUtils {

    private static final Handler UI_HANDLER = new Handler(Looper.getMainLooper());

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "framework-worker-" + count.incrementAndGet());
            t.setDaemon(true);
            return t;
        }
    });

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** Runs r at once when called on the main thread, else posts it there. */
    public static void runOnUiThread(Runnable r) {
        if (isMainThread()) {
            r.run();
        } else {
            UI_HANDLER.post(r);
        }
    }

    /** Posts r to the main thread after delayMillis (0: next turn of the loop). */
    public static void postDelayed(Runnable r, long delayMillis) {
        UI_HANDLER.postDelayed(r, delayMillis);
    }

    public static void removeCallbacks(Runnable r) {
        UI_HANDLER.removeCallbacks(r);
    }

    public static Handler getUiHandler() {
        return UI_HANDLER;
    }

    /** Runs r on a background thread. */
    public static void execute(Runnable r) {
        EXECUTOR.execute(r);
    }
}
