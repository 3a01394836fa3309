/*
 * Static wrappers over android.util.Log. String.valueOf makes a null message log as the text null.
 */
package com.solsabex.framework.log;

import android.util.Log;

/**
 * The app's log, on Android's log.
 */
public class Logger {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }
}
