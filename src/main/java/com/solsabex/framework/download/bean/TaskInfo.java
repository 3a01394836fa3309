package com.solsabex.framework.download.bean;

import java.io.Serializable;

/**
 * What a download task is made from: its id, kind, source and target.
 */
public class TaskInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String taskId;
    /** The kind of task; the DownloadManager's TaskCreator makes its own task class for a kind. */
    public String type;
    public String url;
    public String localPath;
    public String remoteKey;
    public String title;
}
