package com.solsabex.framework.download.bean;

/**
 * A download's task info under another name, with the file it saves to.
 */
public class DownloadItem extends TaskInfo {

    private static final long serialVersionUID = 1L;

    public String filePath;
}
