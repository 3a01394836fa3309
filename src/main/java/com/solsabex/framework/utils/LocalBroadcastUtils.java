package com.solsabex.framework.utils;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Telephony;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Broadcasts inside the app: they are sent to and heard in the app only; a receiver whose filter
 * names the system's received SMS (which only the system sends) hears that too.
 */
public class LocalBroadcastUtils {

    private static LocalBroadcastManager manager() {
        return LocalBroadcastManager.getInstance(BaseApp.getAppContext());
    }

    public static void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        manager().registerReceiver(receiver, filter);
        if (filter.hasAction(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)) {
            BaseApp.getAppContext().registerReceiver(receiver, filter);
        }
    }

    public static void unregisterReceiver(BroadcastReceiver receiver) {
        manager().unregisterReceiver(receiver);
        try {
            BaseApp.getAppContext().unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // not registered with the system (not an SMS receiver, or not any more): nothing to do
        }
    }

    public static void sendBroadcast(Intent intent) {
        manager().sendBroadcast(intent);
    }
}
