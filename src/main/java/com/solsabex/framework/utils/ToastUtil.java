/*
 * Shows a short toast from any thread by running on the main thread through ThreadUtils, using the
 * application context; a null context or an empty message shows nothing.
 */
package com.solsabex.framework.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Short toasts from any thread.
 */
public class ToastUtil {

    public static void showToast(final Context context, final String message) {
        if (context == null || TextUtils.isEmpty(message)) {
            return;
        }
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
