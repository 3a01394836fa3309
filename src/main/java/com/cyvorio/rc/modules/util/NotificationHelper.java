/*
 * Builds and posts a status-bar notification from a title, a text, an optional bitmap and a push
 * payload, using the application context from BaseApp. showNotification gets a configured builder
 * from buildNotification and posts it. The builder uses either a custom layout or the standard
 * big-text style, depending on the payload. Every notification opens MainActivity and carries the
 * payload with it.
 */
package com.cyvorio.rc.modules.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.dotread.R;
import com.cyvorio.rc.MainActivity;
import com.cyvorio.rc.base.database.model.BaseBean;

public class NotificationHelper {

    /**
     * 显示通知栏
     */
    public static void showNotification(String title, String text, Bitmap bitmap, BaseBean pushInfo) {
        NotificationManager manager = (NotificationManager) (BaseApp.getAppContext()).
                getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = buildNotification(title, text, bitmap, pushInfo);
        // The fixed id 2 means each call replaces the notification posted by the previous call
        // instead of adding another one.
        manager.notify(2, builder.build());
    }

    /**
     * 封装通知栏
     */
    private static NotificationCompat.Builder buildNotification(String title, String text, Bitmap bitmap, BaseBean pushInfo) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(BaseApp.getAppContext());
        builder.setSmallIcon(R.drawable.ic_launcher);
        // Payloads of type 40 get the custom layout, with the bitmap in head_img; this branch sets
        // no ticker, defaults or priority.
        if (pushInfo != null && pushInfo.type == 40) {
            RemoteViews rv = new RemoteViews(BaseApp.getAppContext().getPackageName(), R.layout.notification);
            rv.setTextViewText(R.id.title, title);
            rv.setTextViewText(R.id.content, text);
            rv.setImageViewResource(R.id.big_img, R.drawable.ic_launcher);
            rv.setImageViewBitmap(R.id.head_img, bitmap);
            builder.setContent(rv);
        } else {
            // When no bitmap is given, the launcher icon stands in as the large icon.
            if (bitmap == null) {
                builder.setLargeIcon(BitmapFactory.decodeResource(BaseApp.getAppContext().getResources(),
                        R.drawable.ic_launcher));
            } else {
                builder.setLargeIcon(bitmap);
            }
            builder.setTicker(title);
            builder.setContentTitle(title);
            builder.setContentText(text);
            // DEFAULT_ALL turns on the default sound, vibration and lights for the standard
            // branch.
            builder.setDefaults(Notification.DEFAULT_ALL);
            builder.setPriority(Notification.PRIORITY_HIGH);

            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
            style.setBigContentTitle(title);
            style.bigText(text);
            builder.setStyle(style);
        }

        builder.setAutoCancel(true);
        builder.setWhen(System.currentTimeMillis());

        Intent intent = new Intent(BaseApp.getAppContext(), MainActivity.class);
        intent.putExtra("pushInfo", pushInfo);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls and
        // overwrites its extras, so tapping any of these notifications opens MainActivity with the
        // latest pushInfo.
        PendingIntent pendingIntent =
                PendingIntent.getActivity(BaseApp.getAppContext(), 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        return builder;
    }
}
