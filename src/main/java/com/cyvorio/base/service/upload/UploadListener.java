package com.cyvorio.base.service.upload;

/**
 * Told an upload's steps, on the upload's thread.
 */
public interface UploadListener {

    void onStart(UploadParams params);

    /** percent is 0 to 100. */
    void onProgress(UploadParams params, double percent);

    /** url is where the uploaded file is served. */
    void onSuccess(UploadParams params, String url);

    void onFailure(UploadParams params, int code, String message, String detail);

    void onCancelled(UploadParams params, int code, String message, String detail);
}
