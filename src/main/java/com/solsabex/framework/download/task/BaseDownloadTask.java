package com.solsabex.framework.download.task;

import com.solsabex.framework.download.DownloadTask;
import com.solsabex.framework.download.bean.TaskInfo;

/**
 * The base of the app's own download tasks, which a DownloadManager.TaskCreator makes from task
 * info.
 */
public class BaseDownloadTask extends DownloadTask {

    public BaseDownloadTask(TaskInfo info) {
        super(info);
    }
}
