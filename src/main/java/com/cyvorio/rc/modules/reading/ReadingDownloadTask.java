package com.cyvorio.rc.modules.reading;

import android.text.TextUtils;

import com.solsabex.framework.download.DownloadTask;
import com.solsabex.framework.download.bean.TaskInfo;
import com.solsabex.framework.download.listener.DownloadTaskListener;
import com.solsabex.framework.download.task.BaseDownloadTask;
import com.solsabex.framework.codec.UrlUtils;
import com.cyvorio.rc.base.utils.FileUtils2;

import java.io.File;

/**
 * Download task that verifies and unzips the fetched archive before reporting success.
 */
public class ReadingDownloadTask extends BaseDownloadTask {
    private String remoteKey;
    private String localPath;

    public ReadingDownloadTask(TaskInfo taskInfo) {
        super(taskInfo);
    }

    /**
     * Use this factory instead of the constructor. The constructor alone leaves remoteKey and
     * localPath null, and onComplete then fails.
     */
    public static ReadingDownloadTask createFromInfo(TaskInfo taskInfo) {
        ReadingDownloadTask task = new ReadingDownloadTask(taskInfo);
        task.remoteKey = taskInfo.remoteKey;
        task.localPath = taskInfo.localPath;
        return task;
    }

    @Override
    public String getRemoteKey() {
        return remoteKey;
    }

    @Override
    public String getLocalPath() {
        return localPath;
    }

    @Override
    public int getPriority() {
        return super.getPriority();
    }

    @Override
    public int getStatus() {
        return status;
    }

    // Checks the downloaded file's digest and unzips it before reporting completion
    @Override
    public void onComplete(DownloadTask task) {
        DownloadTaskListener mListener = getListener();
        // Status 7 is set before verification, so it holds while the digest check and unzip run.
        setStatus(7);
        String digest = UrlUtils.getFileDigest(localPath);
        // The second element parsed from remoteKey is the expected digest. On a mismatch the file
        // is deleted and status 3 is reported instead of completion.
        if (!TextUtils.equals(digest, FileUtils2.parseKey(remoteKey)[1])) {
            FileUtils2.deleteFile(localPath);
            if (mListener != null) {
                finish(STATUS_FAILED, REASON_FILE);
            }
        } else {
            // The unzip reads the file at getOriginPath(remoteKey), not localPath.
            // super.onComplete runs only if the unzip succeeds; otherwise the download is deleted
            // and status 3 is reported.
            String unziPath = new File(FileUtils2.getUnzipPath(remoteKey))
                    .getAbsolutePath();
            File originFile = new File(FileUtils2.getZipPath(remoteKey));
            if (FileUtils2.unzip(originFile, unziPath)) {
                super.onComplete(task);
            } else {
                FileUtils2.deleteFile(localPath);
                if (mListener != null) {
                    finish(STATUS_FAILED, REASON_FILE);
                }
            }
        }
    }
}
