/*
 * Sends a slice of a byte array as an HTTP request body. With no handlers it is written in one
 * call; when a progress or cancellation handler is given, it is written in 8192-byte chunks that
 * report progress and check for cancellation between writes. The entity is repeatable, so the same
 * bytes can be written more than once.
 */
package com.rensaren.sdk.http;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import cz.msebera.android.httpclient.entity.AbstractHttpEntity;

/**
 * Entity为字节数组，并且提供上传中间状态的回调函数，并且支持取消操作
 */
public final class ProgressByteEntity extends AbstractHttpEntity implements Cloneable {
    private final byte[] data;
    private final int offset;
    private final int length;
    private final ProgressHandler progressHandler;
    private final CancellationHandler cancellationHandler;

    public ProgressByteEntity(byte[] data, ProgressHandler progressHandler, CancellationHandler cancellationHandler) {
        this(data, 0, data.length, progressHandler, cancellationHandler);
    }

    public ProgressByteEntity(byte[] data, int offset, int length, ProgressHandler progressHandler,
                              CancellationHandler cancellationHandler) {
        // The sum check catches int overflow: offset 10 with length Integer.MAX_VALUE wraps to a
        // negative sum and is rejected.
        if ((offset < 0) || (offset > data.length) || (length < 0)
                || ((offset + length) < 0) || ((offset + length) > data.length)) {
            throw new IndexOutOfBoundsException("off: " + offset + " len: " + length + " b.length: " + data.length);
        }
        // The array is stored, not copied, so later changes to it show up in what is sent.
        this.data = data;
        this.offset = offset;
        this.length = length;
        this.progressHandler = progressHandler;
        this.cancellationHandler = cancellationHandler;
    }

    @Override
    public boolean isRepeatable() {
        return true;
    }

    @Override
    public long getContentLength() {
        return length;
    }

    @Override
    public InputStream getContent() {
        return new ByteArrayInputStream(this.data, this.offset, this.length);
    }

    @Override
    public void writeTo(final OutputStream outstream) throws IOException {
        if ((progressHandler == null) && (cancellationHandler == null)) {
            outstream.write(this.data, this.offset, this.length);
        } else {
            // write data in chunks for progress handler
            writeChunks(outstream);
        }
        outstream.flush();
    }

    /**
     * For a length of 20000 this writes 8192, 8192 and 3616 bytes and calls onProgress with 0,
     * 8192 and 16384. Cancellation is checked before each chunk; when it is seen, the stream is
     * closed with errors ignored and CancellationException is thrown.
     */
    private void writeChunks(final OutputStream outstream) throws IOException {
        final int maxChunkLength = 8192;
        int write = 0;
        while (write < this.length) {
            if (cancellationHandler != null && cancellationHandler.isCancelled()) {
                try {
                    outstream.close();
                } catch(Exception e) {}
                throw new CancellationHandler.CancellationException();
            }
            int chunk = this.length - write;
            if (chunk > maxChunkLength) {
                chunk = maxChunkLength;
            }
            outstream.write(this.data, offset + write, chunk);
            // progress is reported with the offset at which this chunk started
            if (progressHandler != null) {
                progressHandler.onProgress(write, this.length);
            }
            write += chunk;
        }
    }

    @Override
    public boolean isStreaming() {
        return false;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
