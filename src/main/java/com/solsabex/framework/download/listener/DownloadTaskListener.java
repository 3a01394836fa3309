package com.solsabex.framework.download.listener;

import com.solsabex.framework.download.DownloadTask;

/**
 * A download task listener under its own name: the same as DownloadTask.DownloadTaskListener.
 */
public interface DownloadTaskListener extends DownloadTask.DownloadTaskListener {
}
