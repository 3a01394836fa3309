/*
 * Writes downloaded bytes into a RandomAccessFile at a chosen offset, so a download can continue
 * part way through a file. The constructor creates missing parent folders, and open opens the file
 * for reading and writing. prepare positions the file, write writes at the current position and
 * close releases the file. flush and release do nothing, and transfer returns false.
 */
package com.solsabex.framework.io.sink;

import android.text.TextUtils;

import com.solsabex.framework.io.OutputTarget;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class RandomAccessSink implements OutputTarget {
    private File file = null;
    private RandomAccessFile raf;

    public RandomAccessSink(String path) {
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
        // Before open, prepare and write report success without doing anything.
        if (raf != null) {
            try {
                raf.seek(offset);
                // A fresh start at offset 0 sets the file to its full total length at once, while
                // a later offset keeps the existing length and content. Example: prepare(4096,
                // 10000) leaves the first 4096 bytes as they are and writes from byte 4096 on.
                if (offset == 0) {
                    raf.setLength(total);
                }
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean write(byte[] data, int offset, int count) {
        if (raf != null) {
            try {
                raf.write(data, offset, count);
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
        flush();
    }

    @Override
    public boolean open(String path) {
        try {
            // Mode "rw" creates the file if it is absent and does not truncate an existing one.
            raf = new RandomAccessFile(file, "rw");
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
            if (raf != null) {
                raf.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
