package com.solsabex.framework.download;

import com.solsabex.framework.codec.UrlUtils;
import com.solsabex.framework.download.bean.TaskInfo;
import com.solsabex.framework.download.params.DownloadParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the app's download tasks by id, starts them, and tells every listener of every task.
 */
public class DownloadManager {

    /** Makes the task class of a kind of task (TaskInfo.type); null for a plain DownloadTask. */
    public interface TaskCreator {
        DownloadTask createTask(String type, TaskInfo info);
    }

    private static DownloadManager instance;

    private final Map<String, DownloadTask> tasks = new HashMap<String, DownloadTask>();
    private final List<DownloadTask.DownloadTaskListener> listeners = new ArrayList<DownloadTask.DownloadTaskListener>();
    private TaskCreator taskCreator;

    private final DownloadTask.DownloadTaskListener dispatcher = new DownloadTask.DownloadTaskListener() {
        @Override
        public void onReady(DownloadTask task) {
            for (DownloadTask.DownloadTaskListener l : snapshot()) {
                l.onReady(task);
            }
        }

        @Override
        public void onStart(DownloadTask task, long downloaded, long total) {
            for (DownloadTask.DownloadTaskListener l : snapshot()) {
                l.onStart(task, downloaded, total);
            }
        }

        @Override
        public void onProgress(DownloadTask task, long downloaded, long total) {
            for (DownloadTask.DownloadTaskListener l : snapshot()) {
                l.onProgress(task, downloaded, total);
            }
        }

        @Override
        public void onComplete(DownloadTask task, int reason) {
            for (DownloadTask.DownloadTaskListener l : snapshot()) {
                l.onComplete(task, reason);
            }
        }
    };

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    public void setTaskCreator(TaskCreator creator) {
        this.taskCreator = creator;
    }

    /** The id of the task that downloads url. */
    public String getTaskId(String url) {
        return UrlUtils.encode(url);
    }

    public synchronized DownloadTask getTask(String taskId) {
        return tasks.get(taskId);
    }

    /**
     * Adds the task taskId of kind type, which downloads url to localPath, and starts it; a task
     * already there under the id is started again instead.
     */
    public synchronized DownloadTask addTask(String taskId, String type, String url, String localPath) {
        DownloadTask task = tasks.get(taskId);
        if (task == null) {
            DownloadParams info = new DownloadParams();
            info.taskId = taskId;
            info.type = type;
            info.url = url;
            info.localPath = localPath;
            // the app's tasks know the file by its URL and read the place under their own names
            info.remoteKey = url;
            info.resourceName = url;
            info.savePath = localPath;
            task = taskCreator == null ? null : taskCreator.createTask(type, info);
            if (task == null) {
                task = new DownloadTask(info);
            }
            task.attach(this);
            tasks.put(taskId, task);
        }
        task.resume();
        return task;
    }

    /** Stops and forgets the task. */
    public synchronized void removeTask(String taskId) {
        DownloadTask task = tasks.remove(taskId);
        if (task != null && task.isRunning()) {
            task.pause();
        }
    }

    public synchronized void addListener(DownloadTask.DownloadTaskListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(DownloadTask.DownloadTaskListener listener) {
        listeners.remove(listener);
    }

    DownloadTask.DownloadTaskListener getDispatcher() {
        return dispatcher;
    }

    private synchronized List<DownloadTask.DownloadTaskListener> snapshot() {
        return new ArrayList<DownloadTask.DownloadTaskListener>(listeners);
    }
}
