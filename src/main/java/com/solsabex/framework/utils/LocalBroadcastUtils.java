package com.solsabex.framework.utils;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Broadcasts inside the app only.
 */
public class LocalBroadcastUtils {

    private static LocalBroadcastManager manager() {
        return LocalBroadcastManager.getInstance(BaseApp.getAppContext());
    }

    public static void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        manager().registerReceiver(receiver, filter);
    }

    public static void unregisterReceiver(BroadcastReceiver receiver) {
        manager().unregisterReceiver(receiver);
    }

    public static void sendBroadcast(Intent intent) {
        manager().sendBroadcast(intent);
    }
}
