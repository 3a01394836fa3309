package com.solsabex.framework.task.base;

import com.solsabex.framework.download.bean.TaskInfo;
import com.solsabex.framework.download.task.BaseDownloadTask;

/**
 * An app download task under an older name: the same as BaseDownloadTask.
 */
public class BaseTask extends BaseDownloadTask {

    public BaseTask(TaskInfo info) {
        super(info);
    }
}
