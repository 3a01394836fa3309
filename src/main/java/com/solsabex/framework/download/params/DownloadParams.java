package com.solsabex.framework.download.params;

import com.solsabex.framework.download.bean.TaskInfo;

/**
 * What DownloadManager.addTask makes a task from: the task info, with the resource it fetches and
 * where it saves it, as the app's book tasks read them.
 */
public class DownloadParams extends TaskInfo {

    private static final long serialVersionUID = 1L;

    public String resourceName;
    public String savePath;
}
