/*
 * Holds where an engine resource file lives and its recorded size; subclasses can check that the
 * file exists and delete it.
 */
package com.lanvatia.cube.output;

import java.io.File;

/**
 * A resource file of the engine: the folder it is in and its name.
 */
public abstract class FileResource {

    protected String resDir;
    protected String resName;
    protected long size;

    protected FileResource() {
    }

    protected FileResource(String resDir, String resName) {
        this.resDir = resDir;
        this.resName = resName;
    }

    public String getResDir() {
        return resDir;
    }

    public void setResDir(String resDir) {
        this.resDir = resDir;
    }

    public String getResName() {
        return resName;
    }

    public void setResName(String resName) {
        this.resName = resName;
    }

    public long getSize() {
        return size;
    }

    /**
     * size is only what was stored here; nothing reads it from the disk.
     */
    public void setSize(long size) {
        this.size = size;
    }

    /**
     * Deletes the file; 0 when it is gone.
     */
    protected int delete() {
        File file = new File(resDir, resName);
        // Returns 0 also when no file was there, and -1 only when the file exists and deletion
        // fails.
        return !file.exists() || file.delete() ? 0 : -1;
    }

    protected boolean isExist() {
        // False when either part of the path is unset, before the disk is checked.
        return resDir != null && resName != null && new File(resDir, resName).exists();
    }
}
