package com.solsabex.framework.download;

import com.solsabex.framework.download.bean.TaskInfo;
import com.solsabex.framework.io.DownloadResult;
import com.solsabex.framework.log.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One file download that can pause and resume: it fetches its URL into its local path on a
 * background thread, continuing from the bytes already there, and tells the manager's listeners
 * its steps. Subclasses may check or unpack the file in onComplete.
 */
public class DownloadTask {

    private static final String TAG = "DownloadTask";

    public static final int STATUS_IDLE = 0;
    public static final int STATUS_WAITING = 1;
    public static final int STATUS_DOWNLOADING = 2;
    public static final int STATUS_PAUSED = 3;
    public static final int STATUS_CANCELED = 4;
    public static final int STATUS_FAILED = 5;
    public static final int STATUS_COMPLETED = 6;
    /** Downloaded, and being checked or unpacked by the task. */
    public static final int STATUS_PROCESSING = 7;

    /** onComplete reasons: 0 success, else why it failed. */
    public static final int REASON_SUCCESS = 0;
    public static final int REASON_NETWORK = 1;
    public static final int REASON_FILE = 2;

    /** Told a task's steps, on the task's thread. */
    public interface DownloadTaskListener {
        void onReady(DownloadTask task);

        void onStart(DownloadTask task, long downloaded, long total);

        void onProgress(DownloadTask task, long downloaded, long total);

        void onComplete(DownloadTask task, int reason);
    }

    protected volatile int status = STATUS_IDLE;
    protected int storageType;
    protected final TaskInfo info;
    private volatile long downloadedSize;
    private volatile long totalSize;
    private DownloadManager manager;
    private volatile Thread worker;

    public DownloadTask(TaskInfo info) {
        this.info = info;
    }

    void attach(DownloadManager manager) {
        this.manager = manager;
    }

    public String getTaskId() {
        return info.taskId;
    }

    public String getUrl() {
        return info.url;
    }

    public String getLocalPath() {
        return info.localPath;
    }

    /** The name of the downloaded file. */
    public String getFileName() {
        return new File(getLocalPath()).getName();
    }

    /** The kind of task (TaskInfo.type), by which the manager's TaskCreator made it. */
    public String getType() {
        return info.type;
    }

    public String getTitle() {
        return info.title;
    }

    /** The key the server knows the file by. */
    public String getRemoteKey() {
        return info.remoteKey;
    }

    public int getStatus() {
        return status;
    }

    /** Whether the download has completed. */
    public boolean isSuccess() {
        return status == STATUS_COMPLETED;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public void setDownloadedSize(long size) {
        this.downloadedSize = size;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long size) {
        this.totalSize = size;
    }

    public boolean isRunning() {
        return status == STATUS_WAITING || status == STATUS_DOWNLOADING;
    }

    /** The listener the task reports to: the manager's listeners. */
    protected DownloadTaskListener getListener() {
        return manager == null ? null : manager.getDispatcher();
    }

    /** Starts (or continues) the download on a background thread. */
    public synchronized void start() {
        if (isRunning()) {
            return;
        }
        status = STATUS_WAITING;
        DownloadTaskListener l = getListener();
        if (l != null) {
            l.onReady(this);
        }
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                runDownload();
            }
        }, "download-" + getTaskId());
        worker.start();
    }

    public synchronized void pause() {
        if (isRunning()) {
            status = STATUS_PAUSED;
        }
    }

    public void resume() {
        if (status != STATUS_COMPLETED && !isRunning()) {
            start();
        }
    }

    /** Stops the download and deletes what it saved. */
    public synchronized void cancel() {
        status = STATUS_CANCELED;
        if (worker == null || !worker.isAlive()) {
            new File(getLocalPath()).delete();
        }
    }

    private void runDownload() {
        File file = new File(getLocalPath());
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        long existing = file.exists() ? file.length() : 0;
        HttpURLConnection conn = null;
        DownloadTaskListener l = getListener();
        try {
            conn = (HttpURLConnection) new URL(getUrl()).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (existing > 0) {
                conn.setRequestProperty("Range", "bytes=" + existing + "-");
            }
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                existing = 0;
            } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                onDownloadResult(this, new DownloadResult(false, code, conn.getContentLength()));
                finish(STATUS_FAILED, REASON_NETWORK);
                return;
            }
            long length = conn.getContentLength();
            totalSize = length < 0 ? -1 : existing + length;
            downloadedSize = existing;
            synchronized (this) {
                if (status == STATUS_WAITING) {
                    status = STATUS_DOWNLOADING;
                }
            }
            if (status != STATUS_DOWNLOADING) {
                if (status == STATUS_CANCELED) {
                    file.delete();
                }
                return;
            }
            onTaskStarted(this, downloadedSize, totalSize);
            if (l != null) {
                l.onStart(this, downloadedSize, totalSize);
            }
            RandomAccessFile out = new RandomAccessFile(file, "rw");
            InputStream in = conn.getInputStream();
            try {
                out.setLength(existing);
                out.seek(existing);
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    if (status != STATUS_DOWNLOADING) {
                        break;
                    }
                    out.write(buf, 0, n);
                    downloadedSize += n;
                    onTaskProgress(this, downloadedSize, totalSize);
                    if (l != null) {
                        l.onProgress(this, downloadedSize, totalSize);
                    }
                }
            } finally {
                in.close();
                out.close();
            }
            if (status == STATUS_CANCELED) {
                file.delete();
                return;
            }
            if (status == STATUS_PAUSED) {
                return;
            }
            if (totalSize < 0) {
                totalSize = downloadedSize;
            }
            onComplete(this);
        } catch (IOException e) {
            Logger.e(TAG, getUrl() + ": " + e);
            if (status != STATUS_CANCELED && status != STATUS_PAUSED) {
                finish(STATUS_FAILED, REASON_NETWORK);
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** The download started, with downloaded of total bytes there (total -1 when unknown). */
    public void onTaskStarted(DownloadTask task, long downloaded, long total) {
    }

    /** More of the file arrived: downloaded of total bytes are there. */
    public void onTaskProgress(DownloadTask task, long downloaded, long total) {
    }

    /** The server refused the download (result holds its HTTP status); called before the task fails. */
    public void onDownloadResult(DownloadTask task, DownloadResult result) {
    }

    /** The task's place in the download order; 0 unless a subclass says otherwise. */
    public int getPriority() {
        return 0;
    }

    /** Where the file is kept, as the subclass sets storageType. */
    public int getStorageType() {
        return storageType;
    }

    /** The file is downloaded; subclasses check or unpack it, then call super to finish. */
    public void onComplete(DownloadTask task) {
        finish(STATUS_COMPLETED, REASON_SUCCESS);
    }

    /** Ends the task with status and tells the listeners the reason. */
    protected void finish(int status, int reason) {
        this.status = status;
        DownloadTaskListener l = getListener();
        if (l != null) {
            l.onComplete(this, reason);
        }
    }
}
