/*
 * A card view that downloads one or more book packages in turn and shows a start prompt, a
 * progress bar or a continue button according to a three-value state. startSingleDownload or
 * startBatchDownload fills pendingUrls and urlSizes with the packages whose unzip path does not
 * exist yet and checks the network. downloadNext then sends the head of the queue through
 * tryDownload into startDownloadTask. The shared downloadListener runs on the UI thread: it
 * removes a finished URL, adds its size to downloadedSize and calls downloadNext again, so the
 * queue drains one item at a time until notifyResult(true). On a mobile network a confirm dialog
 * must approve the start. release, which also runs on detach, cancels the task and drops the
 * listener and callback.
 */
package com.cyvorio.rc.widgets;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.framework.download.DownloadManager;
import com.solsabex.framework.download.DownloadTask;
import com.solsabex.framework.log.Logger;
import com.solsabex.framework.utils.NetworkUtil;
import com.solsabex.framework.utils.ThreadUtils;
import com.solsabex.framework.utils.ToastUtil;
import com.cyvorio.rc.base.bean.question.Question;
import com.cyvorio.rc.base.utils.FileUtils2;
import com.cyvorio.rc.modules.dialog.CommonDialogBuilder;
import com.cyvorio.rc.modules.dialog.CommonSelectDialog;
import com.cyvorio.rc.modules.playnative.base.PlayFragment;
import com.cyvorio.rc.student.pk.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectedReadingDownloadCard extends LinearLayout implements View.OnClickListener {

    /**
     * Set only by startBatchDownload; startSingleDownload leaves it unchanged.
     */
    private PlayFragment host;

    /**
     * 下载进度条
     */
    private ReadingDownLoadBar progressBar;

    /**
     * 信息文本
     */
    private TextView infoText, continueButton, startButton;

    /**
     * Receives onResult(true) when the queue empties or nothing needed downloading; release sets
     * it to null, and results after that are dropped.
     */
    private ResultCallback resultCallback;

    /**
     * 当前状态
     */
    private DownloadState state = DownloadState.NOT_START;

    /**
     * 待下载的链接列表
     */
    private List<String> pendingUrls = new ArrayList<>();

    /**
     * 每个链接的大小
     */
    private Map<String, Integer> urlSizes = new HashMap<>();

    /**
     * 当前下载的链接地址
     */
    private String currentUrl = "";

    /**
     * Sum of the sizes of the queued packages; it is the denominator for batch progress and the
     * size shown in the mobile-network dialog.
     */
    private int totalSize = 0;

    /**
     * Sizes of the packages already finished or skipped in this run; it is added to the current
     * task's progress to get the batch percent.
     */
    private int downloadedSize = 0;

    /**
     * 下载相关
     */
    private DownloadManager downloadManager;
    /**
     * The task most recently added; listener events from any other task are ignored by comparing
     * against this reference.
     */
    private DownloadTask downloadTask;
    private String taskId;

    public SelectedReadingDownloadCard(Context context) {
        this(context, null);
    }

    /**
     * Inflates the layout and shows the NOT_START state before any download is requested.
     */
    public SelectedReadingDownloadCard(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
        updateViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.widget_selected_reading_download_card, this);
        progressBar = findViewById(R.id.download_bar);
        infoText = findViewById(R.id.tv_down_load_info);
        continueButton = findViewById(R.id.tv_continue);
        // Both buttons share onClick, so start and continue do the same retry.
        continueButton.setOnClickListener(this);
        startButton = findViewById(R.id.tv_start);
        startButton.setOnClickListener(this);
    }

    /**
     * 开始下载单个书籍
     */
    public void startSingleDownload(String downloadUrl, int size, ResultCallback callback) {
        // An empty URL returns before the callback or queue change, so no result is ever reported
        // for it.
        if (TextUtils.isEmpty(downloadUrl)) {
            return;
        }

        this.resultCallback = callback;

        // Resets the queue and counters so an earlier run's progress does not carry into this one.
        pendingUrls.clear();
        urlSizes.clear();
        totalSize = 0;
        downloadedSize = 0;

        // A package counts as present when its unzip path exists; the callback then fires at once
        // without any network check.
        if (isDownloaded(downloadUrl)) {
            notifyResult(true);
        } else {
            urlSizes.put(downloadUrl, size);
            pendingUrls.add(downloadUrl);
            totalSize = size;

            currentUrl = downloadUrl;

            // When the check fails (offline, or mobile where the dialog appears instead), nothing
            // starts until a button tap or the dialog's confirm.
            if (checkNetworkAllowed()) {
                downloadNext();
            }
        }
    }

    /**
     * 开始下载精选书籍，多册则依次下载
     */
    public void startBatchDownload(PlayFragment host, List<Question> infos, ResultCallback callback) {
        this.host = host;
        // A null list is only logged; the callback is neither stored nor called.
        if (infos == null) {
            Logger.d("SelectedReadingDownloadCard", "null");
        } else {
            pendingUrls.clear();
            urlSizes.clear();
            totalSize = 0;
            downloadedSize = 0;
            Logger.d("SelectedReadingDownloadCard", infos.toString());
            for (Question info : infos) {
                Logger.d("SelectedReadingDownloadCard", "info.mQuestion " + info.question.toString());
                try {
                    // optString and optInt give an empty string and 0 for missing keys, so only
                    // invalid JSON reaches the catch, which skips just that entry.
                    JSONObject jsonObject = new JSONObject(info.question);
                    String downloadUrl = jsonObject.optString("downloadUrl");
                    if (!isDownloaded(downloadUrl)) {
                        int size = jsonObject.optInt("bookSize");
                        pendingUrls.add(downloadUrl);
                        urlSizes.put(downloadUrl, size);
                        // Example: two missing books of 30 and 70 give totalSize 100.
                        totalSize += size;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Logger.d("SelectedReadingDownloadCard", e.toString());
                }
            }

            resultCallback = callback;

            // If every book is already unzipped, the callback fires immediately.
            if (pendingUrls.size() == 0) {
                notifyResult(true);
            } else {
                // currentUrl is set before the network check so that the dialog's confirm and the
                // buttons start this head item.
                currentUrl = pendingUrls.get(0);

                if (checkNetworkAllowed()) {
                    downloadNext();
                }
            }
        }
    }

    private boolean isDownloaded(String downloadUrl) {
        return new File(FileUtils2.getUnzipPath(downloadUrl)).exists();
    }

    /**
     * Always takes the head of the queue; items leave the queue only on completion or skip, so the
     * head is the next unfinished package.
     */
    private void downloadNext() {
        if (pendingUrls.size() > 0) {
            currentUrl = pendingUrls.get(0);
            tryDownload();
        } else {
            notifyResult(true);
        }
    }

    private void updateViews() {
        switch (state) {
            case NOT_START:
                progressBar.setVisibility(GONE);
                infoText.setText("精选内容下载后才可以查看哦");
                continueButton.setVisibility(INVISIBLE);
                startButton.setVisibility(VISIBLE);
                break;

            case DOWNLOAD_ING:
                progressBar.setVisibility(VISIBLE);
                infoText.setText("下载中…");
                continueButton.setVisibility(INVISIBLE);
                startButton.setVisibility(INVISIBLE);
                break;

            // The bar stays visible in the error state, and the continue button replaces start.
            case DOWNLOAD_ERROR:
                progressBar.setVisibility(VISIBLE);
                infoText.setText("网络异常，下载暂停");
                continueButton.setVisibility(VISIBLE);
                startButton.setVisibility(INVISIBLE);
                break;
        }
    }

    /**
     * Retries the current head after the same network check; tryDownload refuses to start a second
     * task while one is in a running state.
     */
    @Override
    public void onClick(View v) {
        if (checkNetworkAllowed()) {
            tryDownload();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregisters from the manager and cancels the task when the card leaves the window, so no
        // callbacks reach a detached view.
        release();
    }

    /**
     * After this, a new start fetches the manager and adds the listener again, because
     * downloadManager is null.
     */
    public void release() {
        if (resultCallback != null) {
            resultCallback = null;
        }
        if (downloadTask != null) {
            downloadTask.cancel();
            downloadTask = null;
        }
        if (downloadManager != null) {
            downloadManager.removeListener(downloadListener);
            downloadManager = null;
        }
    }

    private void tryDownload() {
        // An empty URL is counted as done and dropped before moving on; each pass shrinks the
        // queue, so the recursion through downloadNext ends.
        if (TextUtils.isEmpty(currentUrl)) {
            Logger.d("onComplete", currentUrl);
            ToastUtil.showToast(getContext(), "当前书籍地址为空，自动下载下一项");

            if (urlSizes.containsKey(currentUrl)) {
                downloadedSize += urlSizes.get(currentUrl);
                urlSizes.remove(currentUrl);
            }

            pendingUrls.remove(currentUrl);
            downloadNext();
        } else if (!isDownloading()) {
            Logger.d("onComplete", "downLoadStart");

            startDownloadTask();
        } else {
            ToastUtil.showToast(getContext(), "正在下载...");
        }
    }

    /**
     * Returns true only on a connection that is available and not mobile; on mobile it shows the
     * dialog and returns false, leaving the start to its confirm.
     */
    private boolean checkNetworkAllowed() {
        boolean canDownload = false;
        if (NetworkUtil.isNetworkAvailable(getContext())) {
            if (NetworkUtil.isMobileNetwork(getContext())) {
                showWifiDialog();
            } else {
                canDownload = true;
            }
        } else {
            ToastUtil.showToast(getContext(), "网络不可用");
        }

        return canDownload;
    }

    private void showWifiDialog() {
        // Touch dismissal is off, so the user must choose; cancel moves to DOWNLOAD_ERROR, which
        // shows the continue button.
        android.app.Dialog dialog = new CommonDialogBuilder()
                .createDialog(getContext())
                .setIcon(R.drawable.ic_selected_reading_dialog)
                .setTitle("当前非Wi-Fi环境，\n是否下载精选阅读资源？")
                .setContent("资源大小（" + FileUtils2.formatSize(totalSize) + "）")
                .setButtons("确认", "取消", new CommonSelectDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // Unlike tryDownload, an empty URL is only reported here and the queue
                        // does not advance.
                        if (TextUtils.isEmpty(currentUrl)) {
                            ToastUtil.showToast(getContext(), "书籍地址为空");
                        } else if (!isDownloading()) {
                            startDownloadTask();
                        } else {
                            ToastUtil.showToast(getContext(), "正在下载...");
                        }
                    }

                    @Override
                    public void onCancel() {
                        state = DownloadState.DOWNLOAD_ERROR;
                        updateViews();
                    }
                })
                .setTouchDismiss(false)
                .getDialog();
        dialog.show();
    }

    private void startDownloadTask() {
        // The state switches before any work, so the UI shows downloading even when an exception
        // below is only logged.
        state = DownloadState.DOWNLOAD_ING;
        updateViews();

        try {
            Logger.d("onComplete", currentUrl);
            File file = new File(FileUtils2.getUnzipPath(currentUrl));
            // When the unzip path already exists, the old zip is deleted before a fresh copy is
            // fetched to the zip path.
            if (file.exists()) {
                FileUtils2.deleteFile(FileUtils2.getZipPath(currentUrl));
            }
            // The manager and listener are obtained lazily on the first start and again after
            // release.
            if (downloadManager == null) {
                downloadManager = DownloadManager.getInstance();
                downloadManager.addListener(downloadListener);
            }

            taskId = downloadManager.getTaskId(currentUrl);

            downloadTask = downloadManager.getTask(taskId);
            // The zip path is the download target; the returned task is the reference the listener
            // compares against.
            downloadTask = downloadManager.addTask(taskId, "selected_read_book_task", currentUrl, FileUtils2.getZipPath(currentUrl));
        } catch (Exception e) {
            Logger.d("onComplete", e.toString());
            e.printStackTrace();
        }
    }

    private DownloadTask.DownloadTaskListener downloadListener = new DownloadTask.DownloadTaskListener() {
        @Override
        public void onReady(DownloadTask task) {
        }

        @Override
        public void onComplete(final DownloadTask task, final int status) {
            Logger.d("onComplete", "" + status);
            // Posted to the UI thread because the handler changes views and the shared queue and
            // counters.
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Drops events from tasks that are no longer current, e.g. after release has
                    // set downloadTask to null.
                    if (task != downloadTask) {
                        return;
                    }
                    switch (status) {
                        // 下载完成，继续下一项
                        case 0:
                            // Same bookkeeping as the empty-URL skip in tryDownload: add the
                            // finished size, then drop the URL so downloadNext moves on.
                            if (urlSizes.containsKey(currentUrl)) {
                                downloadedSize += urlSizes.get(currentUrl);
                                urlSizes.remove(currentUrl);
                            }

                            if (pendingUrls != null) {
                                pendingUrls.remove(currentUrl);
                            }
                            Logger.d("onComplete", "initBookResourceData " + status);
                            downloadNext();
                            break;
                        // 下载失败
                        case 1:
                        case 3:
                            // Resets the task and deletes its partial zip, so a continue tap
                            // downloads that book again from zero.
                            resetTask(task);
                            state = DownloadState.DOWNLOAD_ERROR;
                            updateViews();
                            break;
                    }
                }
            });
        }

        @Override
        public void onStart(DownloadTask task, long downloadSize, long compeleteSize) {
        }

        @Override
        public void onProgress(DownloadTask task, long downloadSize, final long compeleteSize) {
            // Percent across the whole batch, for example with 30 of 100 done and 20 into the
            // current book the result is 50. With a totalSize of zero no progress is shown.
            if (totalSize > 0) {
                updateProgress((int) ((downloadedSize + downloadSize) * 100 / totalSize));
            }
        }
    };

    /**
     * False while no task exists, so the first start always goes ahead.
     */
    private boolean isDownloading() {
        if (downloadTask != null){
            int status = downloadTask.getStatus();
            // 任务仍在进行中的状态
            if (status == 4 ||
                    status == 1 ||
                    status == 2) {
                return true;
            }
        }
        return false;
    }

    /**
     * Values above 100 are clamped, e.g. 130 shows as 100; nothing is drawn once release has set
     * downloadTask to null.
     */
    private void updateProgress(final int progress) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (downloadTask != null) {
                    if (progress > 100) {
                        progressBar.setProcess(100);
                    } else {
                        progressBar.setProcess(progress);
                    }
                }
            }
        });
    }

    /**
     * 通知下载完成
     */
    private void notifyResult(boolean success) {
        if (resultCallback != null) {
            resultCallback.onResult(success);
        }
    }

    public interface ResultCallback {
        void onResult(boolean success);
    }

    /**
     * Clears the task's status and counters and deletes the zip of currentUrl.
     */
    private void resetTask(DownloadTask task) {
        task.setStatus(0);
        task.setDownloadedSize(0);
        task.setTotalSize(0);
        FileUtils2.deleteFile(FileUtils2.getZipPath(currentUrl));
    }

    private enum DownloadState {
        NOT_START, DOWNLOAD_ING, DOWNLOAD_ERROR
    }
}
