package com.rensaren.sdk.http;

/**
 * Told how much of the body has been sent.
 */
public interface ProgressHandler {

    void onProgress(int bytesWritten, int totalSize);
}
