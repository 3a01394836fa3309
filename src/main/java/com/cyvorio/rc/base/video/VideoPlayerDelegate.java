/*
 * Decides whether a video must be downloaded or can be played from local storage, using the shared
 * DownloadManager singleton. resolveFileName must run first, because it stores the url and
 * fileName that every other method reads. startDownload checks the existing task's status and then
 * resumes it, plays the finished file, or starts a new download through downloadWithPrompt. That
 * method asks for confirmation on a mobile network. The delegate also drives the owning
 * VideoPlayerView directly through its public downloadView, videoView, autoPlay and playVideo
 * members.
 */
package com.cyvorio.rc.base.video;

import android.app.Activity;
import android.text.TextUtils;

import com.solsabex.framework.download.DownloadManager;
import com.solsabex.framework.download.DownloadTask;
import com.solsabex.framework.utils.NetworkUtil;
import com.solsabex.framework.utils.ToastUtil;
import com.cyvorio.rc.base.utils.StorageUtils;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.util.DialogHelper;

import java.io.File;

/**
 * 视频播放的代理类，用于数据与视图View之间的逻辑处理
 * 视频下载类，在这里
 */


public class VideoPlayerDelegate {

    private VideoPlayerView playerView;
    private DownloadManager downloadManager;
    private Activity activity;

    /**
     * Both are null until resolveFileName is called and are overwritten on each call, including
     * calls made from the view's download listener.
     */
    String fileName;
    String url;

    public VideoPlayerDelegate(Activity activity, VideoPlayerView playerView) {
        this.playerView = playerView;
        downloadManager = DownloadManager.getInstance();
        this.activity = activity;
    }

    public DownloadManager getDownloadManager() {
        return downloadManager;
    }

    /**
     * The manager's task id for the url also serves as the local file name, so one value keys both
     * the task lookup and the file under the video directory.
     */
    public String resolveFileName(String url) {
        this.url = url;
        this.fileName = downloadManager.getTaskId(url);
        return fileName;
    }

    public void resumeDownload() {
        DownloadTask task = downloadManager.getTask(fileName);
        // Resumes only when the task reports completed but no file exists at getFilePath.
        if (!isFileDownloaded() && task != null && task.getStatus() == DownloadTask.STATUS_COMPLETED) {
            task.resume();
        }
    }

    /**
     * Returns true only when a task exists and its status is paused; the view uses this to choose
     * its "continue download" text.
     */
    public boolean isDownloading() {
        DownloadTask task = downloadManager.getTask(fileName);
        return task != null && task.getStatus() == DownloadTask.STATUS_PAUSED;
    }

    /**
     * Any exception yields false, including the NullPointerException from new File when fileName
     * is still null.
     */
    public boolean isFileDownloaded() {
        boolean result = false;
        try {
            File file = new File(getFilePath());
            if (file.isFile() && file.exists()) {
                result = true;
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * This same path is passed as the destination to addTask, which is how a finished download is
     * later found here.
     */
    public String getFilePath() {
        return new File(StorageUtils.getVideoDir(), fileName).getAbsolutePath();
    }

    public void startDownload() {
        // Rejects the request before touching the manager, so a bad url never creates a task.
        if (!isValidUrl(url)) {
            ToastUtil.showToast(activity, "视频地址错误，请稍后重试");
            return;
        }
        try {
            DownloadTask task = downloadManager.getTask(fileName);
            if (task != null) {
                int status = task.getStatus();
                // For these statuses the existing task is resumed rather than a second task being
                // added under the same id.
                if (status == DownloadTask.STATUS_CANCELED || status == DownloadTask.STATUS_WAITING || status == DownloadTask.STATUS_DOWNLOADING) {
                    task.resume();
                } else {
                    // When the task is already completed, no new download is made and the local
                    // file is loaded straight into the player.
                    if (task.getStatus() == DownloadTask.STATUS_COMPLETED) {
                        playerView.downloadView.stop();
                        playerView.videoView.setVideoPath(getFilePath());
                        if (playerView.autoPlay) {
                            playerView.playVideo();
                        }
                    } else {
                        // Any other status, such as paused, falls through to adding the task
                        // again.
                        downloadWithPrompt();
                    }
                }
            } else {
                downloadWithPrompt();
            }
        } catch (Exception e) {
            playerView.showDownloadPrompt();
            ToastUtil.showToast(activity, "下载失败，请稍后重试");
        }
    }

    /**
     * Calls downloadView.start before addTask. An addTask exception is only printed, so the
     * download view stays in its started state.
     */
    public void downloadWithPrompt () {
        if (NetworkUtil.isMobileNetwork(activity)) {
            DialogHelper.showMessageDialog(activity,
                    "提示", "确定", "取消", "当前是移动网络，确定要继续下载?",new DialogHelper.OnDialogItemSelectListener() {
                        @Override
                        public void onItemSelected(BaseDialog alertDialog, int itemId) {
                            // Item 0 is treated as the confirm choice. Either choice dismisses the
                            // dialog, and cancelling starts nothing.
                            if (itemId == 0) {
                                playerView.downloadView.start();
                                try {
                                    downloadManager.addTask(fileName, "video_live", url, getFilePath());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            alertDialog.dismiss();
                        }
                    }).show(null);
        } else {
            playerView.downloadView.start();
            try {
                downloadManager.addTask(fileName, "video_live", url, getFilePath());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rejects null, the empty string and the literal text "null", which is what String.valueOf
     * gives for a null reference.
     */
    private boolean isValidUrl (String url) {
        return !TextUtils.isEmpty(url)  && !"null".equals(url);
    }




}
