package com.cyvorio.rc.modules.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.cyvorio.rc.App;

/**
 * Sends a broadcast intent after a delay through the system alarm, so that the app's receivers
 * get it even when the app is in the background.
 */
public class AlarmScheduler {

    /** Sets the alarm; the returned intent cancels it. */
    public static PendingIntent setAlarm(int requestCode, long delayMillis, Intent intent) {
        Context context = App.getAppContext();
        // Addressed to this app, so that its manifest receivers get it.
        intent.setPackage(context.getPackageName());
        PendingIntent pending = PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayMillis, pending);
        return pending;
    }

    public static PendingIntent schedule(int requestCode, long delayMillis, Intent intent) {
        return setAlarm(requestCode, delayMillis, intent);
    }

    public static void cancelAlarm(PendingIntent pending) {
        AlarmManager alarmManager = (AlarmManager) App.getAppContext().getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pending);
    }
}
