/*
 * Receives progress, its maximum and a callback; UpdateDispatcher passes the receiver itself.
 */
package com.cyvorio.rc.commons.core.update;

public interface ProgressCallback {
    public void onProgress(int progress, int max, ProgressCallback callback);
}
