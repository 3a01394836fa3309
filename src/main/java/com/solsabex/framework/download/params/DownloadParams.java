package com.solsabex.framework.download.params;

import com.solsabex.framework.download.bean.TaskInfo;

/**
 * A download's task info under another name, with the resource it fetches and where it saves it.
 */
public class DownloadParams extends TaskInfo {

    private static final long serialVersionUID = 1L;

    public String resourceName;
    public String savePath;
}
