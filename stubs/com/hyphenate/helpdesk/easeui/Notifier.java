// Stand-in for the helpdesk SDK's notifier (see com.hyphenate.chat.ChatClient): a new service
// message vibrates and posts a notification built by the app's NotificationInfoProvider, and
// stays pending until the chat is opened.
package com.hyphenate.helpdesk.easeui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import com.hyphenate.chat.Message;

public class Notifier {
    private static final int NOTIFY_ID = 341;

    private final Context context;
    private NotificationInfoProvider provider;
    private boolean pending;

    public interface NotificationInfoProvider {
        String getTitle(Message message);

        int getSmallIcon(Message message);

        String getDisplayedText(Message message);

        String getLatestText(Message message, int fromUsersNum, int messageNum);

        Intent getLaunchIntent(Message message);
    }

    Notifier(Context context) {
        this.context = context;
    }

    public void setNotificationInfoProvider(NotificationInfoProvider provider) {
        this.provider = provider;
    }

    public synchronized boolean hasNotification() {
        return pending;
    }

    /** The chat was opened: the pending notice goes. */
    public synchronized void reset() {
        pending = false;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(NOTIFY_ID);
        }
    }

    /**
     * Unlike the SDK's notifier, which also sounds a ringtone, this one plays no tone. It only
     * marks a notice pending, vibrates and posts the notification.
     */
    public void viberateAndPlayTone(Message message) {
        synchronized (this) {
            pending = true;
        }
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(new long[]{0, 180, 80, 120}, -1);
        }
        if (provider == null) {
            return;
        }
        String title = provider.getTitle(message);
        int icon = provider.getSmallIcon(message);
        Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(icon != 0 ? icon : context.getApplicationInfo().icon)
                .setContentTitle(title != null ? title : context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setTicker(provider.getDisplayedText(message))
                .setContentText(provider.getLatestText(message, 1, 1))
                .setAutoCancel(true);
        Intent intent = provider.getLaunchIntent(message);
        if (intent != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, NOTIFY_ID, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.notify(NOTIFY_ID, builder.build());
        }
    }
}
