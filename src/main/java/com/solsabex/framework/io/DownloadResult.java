package com.solsabex.framework.io;

/**
 * The outcome of one download: whether it finished, its HTTP status and its content length.
 */
public class DownloadResult {

    public int statusCode;
    public long contentLength;
    private boolean success;

    public DownloadResult(boolean success, int statusCode, long contentLength) {
        this.success = success;
        this.statusCode = statusCode;
        this.contentLength = contentLength;
    }

    public boolean isSuccess() {
        return success;
    }
}
