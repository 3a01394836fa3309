/*
 * Runs a download that mirrors its progress in one system notification and then hands the finished
 * package to the Android installer. onTaskStarted builds the shared NotificationCompat.Builder on
 * the UI thread. onTaskProgress and onComplete reuse that builder and repost under the same id, so
 * the start callback must come first. lastProgress persists between progress calls to skip
 * repeated values.
 */
package com.cyvorio.rc.modules.living;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.solsabex.framework.download.DownloadTask;
import com.solsabex.framework.download.bean.DownloadItem;
import com.solsabex.framework.io.DownloadResult;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.ThreadUtils;
import com.cyvorio.dotread.R;
import com.cyvorio.rc.MainActivity;
import com.cyvorio.rc.base.utils.FileUtils2;

import java.io.File;

public class ApkDownloadNotifier extends DownloadTask {
    private NotificationManager notificationManager;
    private NotificationCompat.Builder builder;
    private String filePath;
    private String url;

    public ApkDownloadNotifier(DownloadItem request) {
        super(request);
        notificationManager = null;
        notificationManager = (NotificationManager) BaseApp.getAppContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Use this rather than the constructor: the constructor leaves url and filePath null, so
     * getUrl and getLocalPath would return null.
     */
    public static ApkDownloadNotifier create(DownloadItem request) {
        ApkDownloadNotifier notifier = new ApkDownloadNotifier(request);
        notifier.url = request.url;
        notifier.filePath = request.filePath;
        return notifier;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getLocalPath() {
        return filePath;
    }

    @Override
    public int getStatus() {
        return super.getStatus();
    }

    @Override
    public String getType() {
        // Reads the type from the info field inherited from DownloadTask.
        return info.type;
    }

    @Override
    public void onTaskStarted(final DownloadTask task, long downCount, long totalSize) {
        super.onTaskStarted(task, downCount, totalSize);

        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The builder is created only here; the progress and completion runnables
                // dereference it, so they depend on this one having run first.
                builder = new NotificationCompat.Builder(BaseApp.getAppContext());
                builder.setSmallIcon(R.drawable.ic_launcher);
                builder.setLargeIcon(BitmapFactory.decodeResource(BaseApp.getAppContext().getResources(),
                        R.drawable.ic_launcher));
                builder.setContentTitle("正在下载");

                Intent intent = new Intent(BaseApp.getAppContext(), MainActivity.class);
                // Tapping the notification opens MainActivity; FLAG_UPDATE_CURRENT keeps one
                // PendingIntent for request code 0 and refreshes its extras.
                PendingIntent pending = PendingIntent.getActivity(BaseApp.getAppContext(), 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setContentIntent(pending);
                builder.setProgress(100, 0, false);
                // Every notify call here uses id 1, so each update replaces this notification
                // instead of adding another.
                notificationManager.notify(1, builder.build());
            }
        });
    }

    @Override
    public void onDownloadResult(DownloadTask task, DownloadResult downloadResult) {
        super.onDownloadResult(task, downloadResult);
        FileUtils2.deleteFile(filePath);
    }


    /**
     * Starts at -1 so the first computed progress always differs and gets posted.
     */
    double lastProgress = -1;

    @Override
    public void onTaskProgress(DownloadTask task, long downCount, long totalSize) {
        super.onTaskProgress(task, downCount, totalSize);
        // Percentage as a double: 512 of 2048 bytes gives 25.0. With totalSize 0 the
        // floating-point division yields NaN or Infinity rather than throwing.
        final double progress = (double) downCount / (double) totalSize * 100;
        // Because progress is a double, any change in downCount passes this check, not only a
        // change of a whole percent.
        if (lastProgress != progress) {
            lastProgress = progress;
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The int cast truncates, so 99.9 shows as 99%.
                    builder.setContentText("下载进度：" + (int) progress + "%");
                    builder.setProgress(100, (int) progress, false);
                    Notification notification = builder.build();
                    notificationManager.notify(1, notification);
                }
            });
        }
    }

    @Override
    public void onComplete(DownloadTask task) {
        super.onComplete(task);
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                builder.setProgress(0, 0, true);
                builder.setContentText("下载完成");
                Notification notification = builder.build();
                // Assignment replaces any earlier flags; FLAG_AUTO_CANCEL dismisses the
                // notification on tap, and DEFAULT_SOUND plays the default sound.
                notification.flags = Notification.FLAG_AUTO_CANCEL;
                notification.defaults = Notification.DEFAULT_SOUND;
                notificationManager.notify(1, notification);
            }
        });
        // Open the system installer for the downloaded package
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Needed because the activity is started from the application context, which has no
            // task of its own.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
            BaseApp.getAppContext().startActivity(intent);
        } catch (Exception e) {
        }
    }
}
