package com.solsabex.framework.download.bean;

/**
 * A download's task info with the file it saves to, as the app's APK task reads it.
 */
public class DownloadItem extends TaskInfo {

    private static final long serialVersionUID = 1L;

    public String filePath;
}
