package com.solsabex.framework.utils;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Broadcasts inside the app: they are sent to the app only, and a receiver hears them as well as
 * the system's broadcasts its filter names (such as a received SMS).
 */
public class LocalBroadcastUtils {

    private static LocalBroadcastManager manager() {
        return LocalBroadcastManager.getInstance(BaseApp.getAppContext());
    }

    public static void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        manager().registerReceiver(receiver, filter);
        BaseApp.getAppContext().registerReceiver(receiver, filter);
    }

    public static void unregisterReceiver(BroadcastReceiver receiver) {
        manager().unregisterReceiver(receiver);
        try {
            BaseApp.getAppContext().unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // not registered (any more): as with the app's own broadcasts, nothing to do
        }
    }

    public static void sendBroadcast(Intent intent) {
        manager().sendBroadcast(intent);
    }
}
