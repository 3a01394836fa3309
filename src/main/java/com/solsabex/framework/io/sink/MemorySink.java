/*
 * Collects downloaded bytes in memory. prepare starts a new buffer and write appends to it. flush
 * copies the buffer into data for getData, and release closes and drops the buffer but keeps data.
 * open and close do nothing.
 */
package com.solsabex.framework.io.sink;

import com.solsabex.framework.io.OutputTarget;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MemorySink implements OutputTarget {
    private ByteArrayOutputStream bos;
    private byte[] data;

    public byte[] getData() {
        return data;
    }

    @Override
    public boolean open(final String path) {
        return true;
    }

    @Override
    public boolean prepare(long offset, long total) {
        // Each prepare discards the bytes buffered so far, so only bytes written after the last
        // prepare reach data.
        bos = new ByteArrayOutputStream();
        return true;
    }

    @Override
    public boolean write(byte[] data, int offset, int count) {
        // Bytes written before prepare are dropped.
        if (bos != null) {
            bos.write(data, offset, count);
        }
        return true;
    }

    @Override
    public boolean flush() {
        if (bos != null) {
            // data stays null until flush runs after a prepare.
            data = bos.toByteArray();
        }
        return true;
    }

    @Override
    public void release(int failed) {
        if (bos != null) {
            try {
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            bos = null;
        }

    }

    @Override
    public boolean transfer(InputStream is, OutputStream os, int totalSize,
            String rawName, String md5Name, long timeElapsed, boolean isUpdate,
            boolean isOld) {
        return false;
    }

    @Override
    public boolean close() {
        return true;
    }
}
