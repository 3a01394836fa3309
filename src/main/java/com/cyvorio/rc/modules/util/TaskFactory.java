/*
 * Turns a download task id and its TaskInfo into the matching DownloadTask, serving the
 * framework's DownloadManager through the TaskCreator interface.
 */
package com.cyvorio.rc.modules.util;

import com.solsabex.framework.download.DownloadTask;
import com.solsabex.framework.download.bean.TaskInfo;
import com.solsabex.framework.download.bean.DownloadItem;
import com.solsabex.framework.download.params.DownloadParams;
import com.solsabex.framework.download.DownloadManager;
import com.cyvorio.rc.modules.cartoon.model.CartoonTask;
import com.cyvorio.rc.modules.living.ApkDownloadNotifier;
import com.cyvorio.rc.modules.reading.ReadingBookDownloadTask;
import com.cyvorio.rc.modules.reading.ReadingDownloadTask;

/**
 * 使用提供的taskId，创建Task
 */
public class TaskFactory implements DownloadManager.TaskCreator {

    @Override
    public DownloadTask createTask(String id, TaskInfo task) {
        // Ids are compared exactly; an unrecognised id, or a null one, returns null rather than a
        // task.
        if ("cartoon_task".equals(id)) {
            return CartoonTask.create(task);
        } else if ("read_book_task".equals(id)) {
            // read_book_task needs task to be a DownloadParams and apk_task needs a DownloadItem;
            // any other type makes the cast throw ClassCastException.
            return ReadingBookDownloadTask.create((DownloadParams) task);
        } else if ("selected_read_book_task".equals(id)) {
            return ReadingDownloadTask.createFromInfo(task);
        } else if ("apk_task".equals(id)) {
            return ApkDownloadNotifier.create((DownloadItem) task);
        }
        return null;
    }
}
