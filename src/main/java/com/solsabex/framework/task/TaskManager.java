package com.solsabex.framework.task;

import com.solsabex.framework.download.DownloadTask;

/**
 * The download tasks under an older name: see DownloadManager.
 */
public class TaskManager {

    /** A task listener under an older name: the same as DownloadTask.DownloadTaskListener. */
    public interface TaskListener extends DownloadTask.DownloadTaskListener {
    }
}
