/*
 * Writes downloaded bytes straight to a file through a FileOutputStream. The constructor creates
 * missing parent folders. open creates or truncates the file, write appends to it and close shuts
 * the stream. prepare, flush and release do no work, and transfer returns false.
 */
package com.solsabex.framework.io.sink;

import android.text.TextUtils;

import com.solsabex.framework.io.OutputTarget;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileSink implements OutputTarget {
    private File file = null;
    private FileOutputStream fos;

    public File getFile() {
        return file;
    }

    public FileSink(String path) {
        // With an empty path, file stays null and getFile returns null.
        if (!TextUtils.isEmpty(path)) {
            File temp = new File(path);
            if (!temp.getParentFile().exists()) {
                temp.getParentFile().mkdirs();
            }
            file = temp;
        }
    }

    @Override
    public boolean prepare(long offset, long total) {
        return true;
    }

    @Override
    public boolean write(byte[] data, int offset, int count) {
        // Before open succeeds, bytes are dropped, yet write still returns true.
        if (fos != null) {
            try {
                fos.write(data, offset, count);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean flush() {
        return true;
    }

    @Override
    public void release(int fl) {
        // release does not close the stream; only close does.
        flush();
    }

    @Override
    public boolean open(String path) {
        try {
            // FileOutputStream truncates an existing file. The path argument is ignored, and the
            // file given to the constructor is used.
            fos = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public boolean transfer(InputStream is, OutputStream os, int totalSize,
            String rawName, String md5Name, long timeElapsed, boolean isUpdate,
            boolean isOld) {
    return false;
    }

    @Override
    public boolean close() {
        try {
            if (fos != null) {
                fos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
