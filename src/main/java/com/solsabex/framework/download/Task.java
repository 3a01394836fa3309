package com.solsabex.framework.download;

import com.solsabex.framework.download.bean.TaskInfo;

/**
 * A download task under an older name: the same as DownloadTask.
 */
public class Task extends DownloadTask {

    public Task(TaskInfo info) {
        super(info);
    }
}
