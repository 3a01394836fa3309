/*
 * Buffers audio blocks handed in by a recorder and writes them to a file on its own looper thread,
 * optionally as a WAV file whose header is patched on close. Callers start the thread, fetch its
 * handler with getHandler, which blocks until run has built it, and queue data with addTask. Each
 * periodic AudioRecord notification writes one queued block. Sending PROCESS_STOP to the handler
 * writes every remaining block, closes the file and ends the looper. The block list is shared
 * between the producer and writer threads, hence its synchronized wrapper.
 */
package com.lanvatia.media;

import android.media.AudioRecord;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lanvatia.AIConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public final class AudioThread extends Thread implements AudioRecord.OnRecordPositionUpdateListener {
    public static final int PROCESS_STOP = 1;

    private RandomAccessFile randomAccessFile;
    private WavHandler wavHandler;
    /**
     * Counted down by run once the handler exists; getHandler waits on it.
     */
    private CountDownLatch handlerLatch = new CountDownLatch(1);
    /**
     * FIFO queue of copied blocks: addTask appends at the tail and save removes from the head, so
     * blocks reach the file in the order they were added.
     */
    private List<Block> blocks = Collections.synchronizedList(new ArrayList<AudioThread.Block>());

    static class WavHandler extends Handler {
        SoftReference<AudioThread> audioThread;

        public WavHandler(AudioThread audioThread) {
            this.audioThread = new SoftReference<AudioThread>(audioThread);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case PROCESS_STOP:
                AudioThread thread = audioThread.get();

                // save returns how many blocks remain after writing one, so this loop runs until
                // the queue is empty; with 3 blocks queued it returns 2, 1, then 0.
                while (thread.save() > 0) {
                }

                // stop all processing, remove non-executed task.
                this.removeCallbacksAndMessages(null);

                // The header is patched only after all data is written, because fclose reads the
                // final file length.
                thread.flushAndRelease();
                // Quitting the looper lets run return, which ends the thread; messages posted
                // after this are not handled.
                this.getLooper().quit();
                break;
            default:
                break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * With a null file no stream is opened and randomAccessFile stays null. A missing parent
     * directory is created first, and any IOException from opening or writing the header is
     * rethrown as FileNotFoundException with the original as its cause.
     */
    public AudioThread(File file, int nChannels, int sampBits, int sampRate) throws FileNotFoundException {
        if (null != file) {
            File parenetFile = file.getParentFile();
            if (!parenetFile.exists()) {
                if (!parenetFile.mkdirs()) {
                    throw new FileNotFoundException();
                }
            }
            try {
                randomAccessFile = fopen(file, nChannels, sampBits, sampRate);
            } catch (IOException e) {
                FileNotFoundException fnf = new FileNotFoundException(e.getMessage());
                fnf.initCause(e);
                throw fnf;
            }
        }
    }

    /**
     * Opens the file for reading and writing and, in WAV mode, writes a 44-byte header. WAV fields
     * are little-endian while RandomAccessFile writes big-endian, so every number goes through
     * reverseBytes. Example: mono, 16000 Hz and 16 bits give a byte rate of 32000 and a block
     * align of 2.
     */
    private RandomAccessFile fopen(File file, int nChannels, int sampBits, int sampRate) throws IOException {
        RandomAccessFile rf = new RandomAccessFile(file, "rw");
        if (AIConfig.getInstance().isAudioFormatWav())
        {
            // WAV header; the chunk sizes are filled in by fclose
            int AVG_BPS = nChannels * sampRate * sampBits / 8;
            int BLOCK_ALIGN = nChannels * sampBits / 8;
            rf.writeBytes("RIFF");
            rf.writeInt(0); // Final file size not known yet, write 0
            rf.writeBytes("WAVE");
            rf.writeBytes("fmt ");
            rf.writeInt(Integer.reverseBytes(16)); // Sub-chunk size, 16 for
            // PCM
            rf.writeShort(Short.reverseBytes((short) 1)); // AudioFormat, 1 for
            // PCM
            rf.writeShort(Short.reverseBytes((short) nChannels));// Number of
            // channels, 1
            // for mono, 2
            // for
            // stereo
            rf.writeInt(Integer.reverseBytes(sampRate)); // Sample rate
            rf.writeInt(Integer.reverseBytes(AVG_BPS)); // Byte rate,
            // SampleRate*NumberOfChannels*BitsPerSample/8
            rf.writeShort(Short.reverseBytes((short) BLOCK_ALIGN));// Block
            // align,
            // NumberOfChannels*BitsPerSample/8
            rf.writeShort(Short.reverseBytes((short) sampBits));// BitsPerSample
            rf.writeBytes("data");
            rf.writeInt(0); // Data chunk size not known yet, write 0
        }
        return rf;
    }

    /**
     * Fills in the two size fields that fopen left as zero, using the final file length. A 44-byte
     * header plus 1000 data bytes gives a length of 1044, a RIFF size of 1036 at offset 4 and a
     * data size of 1000 at offset 40. Exceptions are only printed, and the file is closed either
     * way.
     */
    private void fclose(RandomAccessFile rf) throws IOException {
        try {
            int fileSize = 0;
            // Set the total file size = 36 bytes + Raw Data Size
            rf.seek(4);
            fileSize = (int) (rf.length() - 8);
            rf.writeInt(Integer.reverseBytes(fileSize));
            // Set the Data chunk size = Raw Data Size
            rf.seek(40);
            rf.writeInt(Integer.reverseBytes(fileSize - 36));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            rf.close();
        }
    }

    /**
     * Blocks until run has created the handler, so it must be called after start. An interrupt
     * ends the wait early, and the field is then returned as it stands.
     */
    public Handler getHandler() {
        try {
            handlerLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return wavHandler;
    }

    @Override
    public void run() {
        // Looper.prepare must come before the Handler is created, because the handler binds to
        // this thread's looper.
        Looper.prepare();
        wavHandler = new WavHandler(AudioThread.this);
        handlerLatch.countDown();
        Looper.loop();
    }

    /**
     * Block clones the bytes, so the caller may reuse its array at once; size says how many
     * leading bytes get written.
     */
    public void addTask(byte[] bytes, int size) {
        blocks.add(new Block(bytes, size));
    }

    @Override
    public void onMarkerReached(AudioRecord recorder) {
    }

    @Override
    public void onPeriodicNotification(AudioRecord recorder) {
        // Each notification writes at most one block, so the queue grows if blocks arrive faster
        // than notifications.
        save();
    }

    /**
     * Writes the oldest queued block and returns how many remain, or returns 0 when the queue is
     * empty. A write failure is printed and that block is dropped.
     */
    private int save() {
        if (blocks.size() > 0) {
            Block block = blocks.remove(0);
            byte[] bs = block.getData();
            int bufferReadResult = block.getSize();
            try {
                randomAccessFile.write(bs, 0, bufferReadResult);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return blocks.size();
        }
        return 0;
    }

    /**
     * In WAV mode fclose patches the header and closes the file. The close below runs in every
     * mode and clears the field; the finally block retries the close only if the first attempt
     * threw before clearing it.
     */
    private void flushAndRelease() {
        if (AIConfig.getInstance().isAudioFormatWav())
        {
            try {
                fclose(randomAccessFile);
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
		try {
			try {
				randomAccessFile.close();
				randomAccessFile = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		} finally {
			if (null != randomAccessFile) {
				try {
					randomAccessFile.close();
					randomAccessFile = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
    }

    private class Block {
        private byte[] buffer;
        private int size;

        public Block(byte[] buffer, int size) {
            this.buffer = buffer.clone();
            this.size = size;
        }

        public byte[] getData() {
            return this.buffer;
        }

        public int getSize() {
            return this.size;
        }
    }
}
