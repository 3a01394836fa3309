/*
 * Receives a progress value and its maximum from ProgressListenerSet.
 */
package com.cyvorio.rc.commons.core.events;

public interface ProgressListener {
    public void onProgress(int progress, int max);
}
