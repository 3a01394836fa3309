/*
 * Manages downloading one video to local storage for a VideoPlayerView before it can be played.
 * bindUrl must run first: it stores the URL and gets a task id from the shared DownloadManager.
 * That id serves as the task key and as the file name under the video directory. startDownload
 * then resumes an existing task, plays a completed file through the view, or adds a new task,
 * asking for confirmation on a mobile network. The view's downloadView, videoView and autoPlay
 * fields are read and driven directly from here.
 */
package com.cyvorio.exercise.video;

import android.app.Activity;
import android.text.TextUtils;

import com.solsabex.framework.download.DownloadManager;
import com.solsabex.framework.download.DownloadTask;
import com.solsabex.framework.utils.NetworkUtil;
import com.solsabex.framework.utils.ToastUtil;
import com.cyvorio.rc.commons.dialog.BaseDialog;
import com.cyvorio.rc.commons.dialog.DialogUtils;
import com.cyvorio.rc.commons.dialog.StoragePaths;

import java.io.File;

public class VideoPlayerDelegate {
    String videoUrl;
    String fileName;
    private VideoPlayerView playerView;
    private DownloadManager downloadManager;
    private Activity activity;

    public VideoPlayerDelegate(Activity activity, VideoPlayerView playerView) {
        this.activity = activity;
        this.playerView = playerView;
        downloadManager = DownloadManager.getInstance();
    }

    public DownloadManager getDownloadManager() {
        return downloadManager;
    }

    public String bindUrl(String url) {
        this.videoUrl = url;
        // The same id is used later both to look up the task and to name the local file.
        fileName = downloadManager.getTaskId(videoUrl);
        return fileName;
    }

    public void restartTask() {
        DownloadTask task = downloadManager.getTask(fileName);
        // Resumes only when the local file is absent while the manager still records the task as
        // completed.
        if (!isDownloaded() && task != null && task.getStatus() == DownloadTask.STATUS_COMPLETED) {
            task.resume();
        }
    }

    public boolean isDownloading() {
        DownloadTask task = downloadManager.getTask(fileName);
        // True only when a task exists and its status is paused; the view uses this to choose its
        // prompt text.
        return task != null && task.getStatus() == DownloadTask.STATUS_PAUSED;
    }

    public boolean isDownloaded() {
        boolean isDownloaded = false;
        try {
            File file = new File(getLocalPath());
            // Any exception, including the NullPointerException that new File throws for a null
            // name before bindUrl, results in false.
            if (file.isFile() && file.exists()) {
                isDownloaded = true;
            }
        } catch (Exception e) {
        }

        return isDownloaded;
    }

    public String getLocalPath() {
        return new File(StoragePaths.getVideoDir(), fileName)
                .getAbsolutePath();
    }

    public void startDownload() {
        // Rejects an empty URL and the literal string null before the manager is touched.
        if (!isValidUrl(videoUrl)) {
            ToastUtil.showToast(activity, "视频地址错误，请稍后重试");
            return;
        }
        try {
            DownloadTask task = downloadManager.getTask(fileName);
            if (task != null) {
                int status = task.getStatus();
                // Canceled, waiting and downloading tasks are resumed, a completed task plays the
                // local file, and any other status starts a new task.
                if (status == DownloadTask.STATUS_CANCELED
                        || status == DownloadTask.STATUS_WAITING
                        || status == DownloadTask.STATUS_DOWNLOADING) {
                    task.resume();
                } else if (task.getStatus() == DownloadTask.STATUS_COMPLETED) {
                    playerView.downloadView.stopAnimation();
                    playerView.videoView.setVideoPath(getLocalPath());
                    if (playerView.autoPlay) {
                        playerView.startPlayback();
                    }
                } else {
                    downloadVideo();
                }
            } else {
                downloadVideo();
            }
        } catch (Exception e) {
            // Any exception from the manager or the view falls back to the download prompt with a
            // failure toast.
            playerView.showDownloadPrompt();
            ToastUtil.showToast(activity, "下载失败，请稍后重试");
        }
    }

    public void downloadVideo() {
        // On a mobile network the task is added only after the dialog button reported as index 0;
        // the dialog closes on either button.
        if (NetworkUtil.isMobileNetwork(activity)) {
            DialogUtils
                    .showMessage(
                            activity,
                            "提示",
                            "确定", "取消", "当前是移动网络，确定要继续下载?",
                            new DialogUtils.ButtonClickListener() {

                                @Override
                                public void onClick(BaseDialog dialog, int which) {
                                    if (which == 0) {
                                        playerView.downloadView.startAnimation();

                                        try {
                                            downloadManager.addTask(fileName, "video_live", videoUrl, getLocalPath());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    dialog.dismiss();
                                }
                            }).show(null);
        } else {
            playerView.downloadView.startAnimation();
            try {
                downloadManager.addTask(fileName, "video_live", videoUrl, getLocalPath());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private boolean isValidUrl(String url) {
        return !TextUtils.isEmpty(url) && !"null".equals(url);
    }
}
