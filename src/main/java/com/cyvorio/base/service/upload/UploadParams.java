package com.cyvorio.base.service.upload;

import java.util.UUID;

/**
 * One file to upload, of a kind the server knows (type), with the id to cancel it by.
 */
public class UploadParams {

    private final String taskId = UUID.randomUUID().toString();
    private final int type;
    private final String filePath;
    /** The bytes to upload in place of a file; null for a file. */
    private final byte[] data;

    public UploadParams(int type, String filePath) {
        this.type = type;
        this.filePath = filePath;
        this.data = null;
    }

    public UploadParams(int type, byte[] data) {
        this.type = type;
        this.filePath = null;
        this.data = data;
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

    public byte[] getData() {
        return data;
    }
}
