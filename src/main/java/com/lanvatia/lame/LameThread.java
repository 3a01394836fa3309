/*
 * To use it, start the thread, then call getHandler, which waits on a latch until run() has
 * prepared the looper and made the handler. Feed buffers with addTask, register this object as the
 * recorder's position listener, and at the end send PROCESS_STOP. The task queue is the state
 * shared between the caller of addTask and the encoding side. Once set, javaEncoder makes every
 * later buffer and the final flush take the Java path.
 */
package com.lanvatia.lame;

import android.media.AudioRecord;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Encodes the recorded PCM to MP3 through LameProxy on its own thread, as AudioThread writes WAV:
 * the recorder queues buffers with addTask, each periodic notification encodes one, and a
 * PROCESS_STOP message encodes the rest, flushes the encoder and closes the file. Where the native
 * encoder is missing, the Java port of LAME (jump3r) encodes instead, with the recorder's format:
 * 16 kHz mono, 32 kbit/s, quality 5.
 */
public final class LameThread extends Thread implements AudioRecord.OnRecordPositionUpdateListener {
    public static final int PROCESS_STOP = 1;

    private final FileOutputStream output;
    private final byte[] mp3Buffer;
    private LameHandler handler;
    private final CountDownLatch handlerLatch = new CountDownLatch(1);
    /**
     * Synchronized because addTask and encode may run on different threads; each entry is a
     * private copy of one recorder buffer.
     */
    private final List<short[]> tasks = Collections.synchronizedList(new ArrayList<short[]>());
    /**
     * Null while the native encoder works; set on the first LinkageError and kept for every later
     * buffer and the final flush.
     */
    private LameEncoder javaEncoder;
    private byte[] javaBuffer;

    static class LameHandler extends Handler {
        /**
         * A soft reference lets the thread object be collected while a message is pending; when it
         * has been cleared, the looper is just quit.
         */
        private final SoftReference<LameThread> lameThread;

        LameHandler(LameThread lameThread) {
            this.lameThread = new SoftReference<LameThread>(lameThread);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == PROCESS_STOP) {
                LameThread thread = lameThread.get();
                if (thread != null) {
                    // encode returns the count still queued after each buffer, so this runs until
                    // the queue is empty before anything is flushed.
                    while (thread.encode() > 0) {
                    }
                    // Drops any other messages still queued on this handler before the encoder is
                    // flushed and the file closed.
                    removeCallbacksAndMessages(null);
                    thread.flushAndRelease();
                }
                // Ends Looper.loop() in run(), so the thread finishes.
                getLooper().quit();
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Opens the MP3 file, making its folder when missing.
     */
    public LameThread(File file, int bufferSize) throws FileNotFoundException {
        File parent = file.getParentFile();
        // A folder that cannot be made is reported as FileNotFoundException, like a file that
        // cannot be opened.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new FileNotFoundException();
        }
        output = new FileOutputStream(file);
        // LAME's bound for one buffer: 1.25 times the samples plus 7200 bytes
        mp3Buffer = new byte[(int) (7200 + bufferSize * 2 * 1.25)];
    }

    /**
     * Blocks until run() has made the handler.
     */
    public Handler getHandler() {
        try {
            // Without start() the latch is never counted down and this waits forever; if
            // interrupted, it may return null.
            handlerLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return handler;
    }

    @Override
    public void run() {
        // The handler binds to this thread's looper, so the looper must be prepared before the
        // handler is created.
        Looper.prepare();
        handler = new LameHandler(this);
        // Counted down only after handler is assigned, so a woken getHandler sees it set.
        handlerLatch.countDown();
        Looper.loop();
    }

    public void addTask(short[] buffer, int size) {
        // Copies the first size samples so the recorder can reuse its buffer at once.
        short[] samples = new short[size];
        System.arraycopy(buffer, 0, samples, 0, size);
        tasks.add(samples);
    }

    @Override
    public void onMarkerReached(AudioRecord recorder) {
    }

    @Override
    public void onPeriodicNotification(AudioRecord recorder) {
        // One buffer per notification; buffers that pile up are encoded when PROCESS_STOP drains
        // the queue.
        encode();
    }

    /**
     * Encodes the oldest buffer; returns how many are left.
     */
    private int encode() {
        if (tasks.isEmpty()) {
            return 0;
        }
        short[] samples = tasks.remove(0);
        try {
            if (javaEncoder == null) {
                try {
                    // Left and right get the same samples, as the audio is mono.
                    int encoded = LameProxy.encode(samples, samples, samples.length, mp3Buffer);
                    if (encoded > 0) {
                        output.write(mp3Buffer, 0, encoded);
                    }
                    return tasks.size();
                } catch (LinkageError e) {
                    javaEncoder = new LameEncoder(new javax.sound.sampled.AudioFormat(16000f, 16, 1, true, false),
                            32, LameEncoder.CHANNEL_MODE_MONO, 5, false);
                    javaBuffer = new byte[javaEncoder.getMP3BufferSize()];
                }
            }
            byte[] pcm = new byte[samples.length * 2];
            for (int i = 0; i < samples.length; i++) {
                // Little-endian 16-bit PCM, low byte first, to match the format's bigEndian false:
                // sample 0x1234 gives bytes 0x34, 0x12.
                pcm[2 * i] = (byte) samples[i];
                pcm[2 * i + 1] = (byte) (samples[i] >> 8);
            }
            // The Java encoder takes at most chunk bytes per call; with a chunk of 1000, 2560
            // bytes go as 1000, 1000 and 560.
            int chunk = javaEncoder.getPCMBufferSize();
            for (int offset = 0; offset < pcm.length; offset += chunk) {
                int encoded = javaEncoder.encodeBuffer(pcm, offset, Math.min(chunk, pcm.length - offset), javaBuffer);
                if (encoded > 0) {
                    output.write(javaBuffer, 0, encoded);
                }
            }
        } catch (IOException e) {
            // A write failure loses that buffer's MP3 data but does not stop the thread.
            e.printStackTrace();
        }
        return tasks.size();
    }

    private void flushAndRelease() {
        try {
            if (javaEncoder != null) {
                // encodeFinish emits the frames the encoder still holds; without it the end of the
                // recording would be missing.
                int flushed = javaEncoder.encodeFinish(javaBuffer);
                if (flushed > 0) {
                    output.write(javaBuffer, 0, flushed);
                }
                javaEncoder.close();
            } else {
                int flushed = LameProxy.flush(mp3Buffer);
                if (flushed > 0) {
                    output.write(mp3Buffer, 0, flushed);
                }
                LameProxy.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (LinkageError e) {
            // no native encoder and nothing was encoded
        } finally {
            // The file is closed whatever happened during the flush.
            try {
                output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
