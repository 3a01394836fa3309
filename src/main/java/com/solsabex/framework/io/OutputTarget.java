package com.solsabex.framework.io;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Where a download's bytes go. Downloader calls open, prepare (with the start offset and the
 * total length), write for each chunk, flush at the end, close, and release when it failed.
 * Each step returns false to stop the download.
 */
public interface OutputTarget {

    boolean open(String path);

    boolean prepare(long offset, long total);

    boolean write(byte[] data, int offset, int count);

    boolean flush();

    /** Called after a download that did not finish; failed is 1. */
    void release(int failed);

    /** Copies a whole stream at once where the target supports it; false where it doesn't. */
    boolean transfer(InputStream is, OutputStream os, int totalSize, String rawName, String md5Name,
                     long timeElapsed, boolean isUpdate, boolean isOld);

    boolean close();
}
