/*
 * Wraps a TaskInfo as a download task with its own title, URL and completion handling. create
 * copies title and url from the TaskInfo, so a task built with the constructor alone returns null
 * for both. On completion the status is set to 7 and the listener is called with this task and 0.
 */
package com.cyvorio.rc.modules.cartoon.model;

import com.solsabex.framework.download.DownloadTask;
import com.solsabex.framework.download.bean.TaskInfo;

public class CartoonTask extends DownloadTask {

    private String title;

    private String url;

    public static CartoonTask create(TaskInfo task) {
        CartoonTask cartoonTask = new CartoonTask(task);
        cartoonTask.title = task.title;
        cartoonTask.url = task.url;
        return cartoonTask;
    }

    public CartoonTask(TaskInfo task) {
        super(task);
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public int getPriority() {
        return super.getPriority();
    }

    @Override
    public int getStatus() {
        // Reads the status field inherited from DownloadTask directly.
        return status;
    }

    @Override
    public void onComplete(DownloadTask task) {
        // notify the listener before the base class handles it
        setStatus(7);
        DownloadTask.DownloadTaskListener listener = getListener();
        if (listener != null) {
            listener.onComplete(this, 0);
        }
        super.onComplete(task);
    }
}
