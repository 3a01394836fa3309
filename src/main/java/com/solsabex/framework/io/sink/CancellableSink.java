/*
 * Adds a cancel switch to MemorySink: after cancel, open, prepare, write, flush and close all
 * return false without touching the buffer.
 */
package com.solsabex.framework.io.sink;

public class CancellableSink extends MemorySink {
    private boolean cancelled = false;

    public void cancel() {
        cancelled = true;
    }

    @Override
    public boolean prepare(long offset, long total) {
        return cancelled ? false : super.prepare(offset, total);
    }

    @Override
    public boolean write(byte[] data, int offset, int count) {
        return cancelled ? false : super.write(data, offset, count);
    }

    @Override
    public boolean flush() {
        return cancelled ? false : super.flush();
    }

    @Override
    public void release(int fl) {
        // release still runs after cancel, so the buffer is closed and dropped.
        super.release(fl);
    }

    @Override
    public boolean open(String path) {
        return cancelled ? false : super.open(path);
    }

    @Override
    public boolean close() {
        return cancelled ? false : super.close();
    }
}
