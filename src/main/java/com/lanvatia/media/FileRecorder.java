/*
 * Plays an existing file back as if it were a live recording: a worker thread reads it in chunks
 * and passes each chunk to the OnRecordListener until end of file or until stop clears the running
 * flag. start launches the worker and spins briefly until the worker has set running; stop clears
 * the flag and joins the worker. The optional state listener hears onStart before the first chunk
 * and onStop after the loop. reset runs before a session starts and again when the worker ends,
 * closing the file and dropping the session's file and listener.
 */
package com.lanvatia.media;

import android.util.Log;

import com.lanvatia.AIConfig;
import com.lanvatia.cube.util.constant.ErrorCode;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class FileRecorder implements IRecorder {
    private static final String TAG = "FileRecorder";

    private RandomAccessFile recorder;
    private File mRecordFile;
    private byte[] buffer;
    /**
     * Volatile because the worker sets and polls it while start and stop change it from the
     * caller's thread.
     */
    private volatile boolean running = false;
    private OnRecordListener mOnRecordListener;
    private Thread thread;
    private int bufferSize;
    /**
     * When set, stop also waits up to one second on countDownLatch after joining the worker.
     */
    private boolean synchronizedStop = false;
    private CountDownLatch countDownLatch;
    
    private AIConfig config;
    private OnRecordStateListener onRecordStateListener;
    
	public int getBufferSize() {
        return bufferSize;
    }

    public void setBufferSize(int bufferSize) {
        // Sizes below 128 are raised to 128, so 50 becomes 128.
        this.bufferSize = Math.max(bufferSize, 128);
    }

    public AIConfig getConfig() {
        if (config == null) {
            config = AIConfig.getInstance();
        }
        return config;
    }

    public FileRecorder() {
        setBufferSize(1024);
        // The read chunk size is the length of this array, fixed here from the 1024 default.
        buffer = new byte[getBufferSize()];
    }

    @Override
    public void setOnRecordStateListener(OnRecordStateListener onRecordStateListener)
    {
    	this.onRecordStateListener = onRecordStateListener;
    }
    
    @Override
    public boolean isSynchronizedStop() {
        return synchronizedStop;
    }

    @Override
    public void setSynchronizedStop(boolean value) {
        synchronizedStop = value;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public int start(File output, final OnRecordListener listener) {
        if (getConfig().isAndroidDebug()) {
            Log.d(TAG, "FileRecorder start");
        }
        // A second start while a session is running is ignored and still returns 0.
        if (!isRunning()) {
            reset(); // 重置为初始状态

            mRecordFile = output;
            mOnRecordListener = listener;

            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Makes onStart fire once, and only after the first read returns data.
                        boolean started = false;
                        try {
                            // Set inside the worker, which is why start spins until it sees true.
                            running = true;
                            recorder = new RandomAccessFile(mRecordFile, "r");
                            int byteCount;
                            while (running) {
                                // read returns -1 at end of file, which ends the loop the same way
                                // clearing running does.
                                byteCount = recorder.read(buffer);
                                if (-1 == byteCount) {
                                    break;
                                }
                                if (!started) {
                                    if (onRecordStateListener != null)
                                    	onRecordStateListener.onStart();
                                    started = true;
                                }

                                if (getConfig().isAndroidDebug()) {
                                    Log.d(TAG, "FileRecorder working " + byteCount);
                                }

                                // The next read refills the same buffer, so the listener must use
                                // or copy the bytes before it returns; on the last chunk byteCount
                                // can be smaller than the buffer.
                                mOnRecordListener.callback(buffer, 0, byteCount);
                            }
                            if (onRecordStateListener != null)
                            	onRecordStateListener.onStop();
                        } catch (Exception e) {
                            // FileNotFoundException is tested first because it is itself an
                            // IOException. Other exception types are only logged.
                            if(e instanceof FileNotFoundException) {
                                mOnRecordListener.onError(924010, ErrorCode.getErrorMsg(924010, 2));
                            } else if(e instanceof IOException) {
                                mOnRecordListener.onError(924011, ErrorCode.getErrorMsg(924011, 2));
                            }
                            
                            if (getConfig().isAndroidDebug()) {
                                Log.e(TAG, "FileRecorder start failed!", e);
                            }
                        }
                    } finally {
                        // Runs after a normal end, a stop or a failure, so onRecordFileEnd is
                        // reported once per session before reset closes the file.
                        if (null != mOnRecordListener) {
                            mOnRecordListener.onRecordFileEnd();
                        }
                        reset();
                    }
                }
            });

            thread.start();

            // Waits at most 32767 yields for the worker to set running, so isRunning is normally
            // true right after start. If the worker has not started by then, start returns anyway.
            int maxCheckCount = Short.MAX_VALUE;
            while (!running && maxCheckCount != 0) {
                Thread.yield();
                maxCheckCount--;
            }
        }

        return 0;
    }

    @Override
    public int stop() {
        // Clears the flag and joins the worker; when join returns, the worker has already run
        // reset in its finally block. Returns -1 if waiting is interrupted or fails, and 0
        // otherwise, including when nothing was running.
        if (isRunning()) {
            try {
                if (isSynchronizedStop()) {
                    countDownLatch = new CountDownLatch(1);
                }

                running = false;
                thread.join();

                if (isSynchronizedStop()) {
                    countDownLatch.await(1000, TimeUnit.MILLISECONDS);
                }
            } catch (Exception e) {
                return -1;
            }
        }
        return 0;
    }

    @Override
    public void reset() {
        // Always clears running. The file, its path and the listener are cleared only when a file
        // is open and closes without error.
        running = false;
        if (null != recorder) {
            try {
                running = false;
                recorder.close();
                recorder = null;

                mRecordFile = null;
                mOnRecordListener = null;
            } catch (IOException e) {
                running = false;
            }
        }
    }
}
