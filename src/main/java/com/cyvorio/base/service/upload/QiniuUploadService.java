package com.cyvorio.base.service.upload;

/**
 * The upload service ("com.cyvorio.service.upload_qiniu"): uploads files to the file host.
 */
public interface QiniuUploadService {

    void upload(UploadParams params, UploadListener listener);

    void cancel(String taskId);
}
