package com.cyvorio.base.service.upload;

import java.util.UUID;

/**
 * One file to upload, of a kind the server knows (type), with the id to cancel it by.
 */
public class UploadParams {

    private final String taskId = UUID.randomUUID().toString();
    private final int type;
    private final String filePath;

    public UploadParams(int type, String filePath) {
        this.type = type;
        this.filePath = filePath;
    }

    public String getTaskId() {
        return taskId;
    }

    public int getType() {
        return type;
    }

    public String getFilePath() {
        return filePath;
    }
}
