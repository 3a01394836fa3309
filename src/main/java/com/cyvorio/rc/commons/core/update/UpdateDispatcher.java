/*
 * Fans update-check results and progress out to registered callbacks in the order they were added,
 * ignoring duplicate registrations.
 */
package com.cyvorio.rc.commons.core.update;

import java.util.ArrayList;
import java.util.List;

public class UpdateDispatcher {
    private List<CheckCallback> checkCallbacks;
    private List<ProgressCallback> progressCallbacks;

    public UpdateDispatcher() {
        checkCallbacks = new ArrayList<>();
        progressCallbacks = new ArrayList<>();
    }

    public void addCheckCallback(CheckCallback checkCallback) {
        // Duplicates are found by equals, so registering the same callback twice still yields one
        // call per dispatch.
        if (!checkCallbacks.contains(checkCallback)) {
            checkCallbacks.add(checkCallback);
        }
    }

    public void removeCheckCallback(CheckCallback checkCallback) {
        // Removing a callback that is not registered does nothing.
        checkCallbacks.remove(checkCallback);
    }

    public void dispatchCheckUpdate(boolean hasUpdate, DialogCallback callback) {
        // For-each iteration: adding or removing a callback from inside a callback throws
        // ConcurrentModificationException.
        for (CheckCallback checkCallback : checkCallbacks) {
            checkCallback.onCheckUpdate(hasUpdate, callback);
        }
    }

    public void dispatchCheckResult(boolean success, int errorno) {
        for (CheckCallback checkCallback : checkCallbacks) {
            checkCallback.onCheckResult(success, errorno);
        }
    }

    public void dispatchProgress(int current, int max) {
        for (ProgressCallback progressCallback : progressCallbacks) {
            // Each callback receives itself as the third argument.
            progressCallback.onProgress(current, max, progressCallback);
        }
    }

    public void addProgressCallback(ProgressCallback progressCallback) {
        if (!progressCallbacks.contains(progressCallback)) {
            progressCallbacks.add(progressCallback);
        }
    }

    public void removeProgressCallback(ProgressCallback progressCallback) {
        progressCallbacks.remove(progressCallback);
    }

    /**
     * add and remove are other names for addProgressCallback and removeProgressCallback.
     */
    public void add(ProgressCallback progressCallback) {
        addProgressCallback(progressCallback);
    }

    public void remove(ProgressCallback progressCallback) {
        removeProgressCallback(progressCallback);
    }
}
