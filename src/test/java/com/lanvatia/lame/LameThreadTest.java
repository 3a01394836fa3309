/*
 * Feeds a synthetic sine wave to LameThread in 20 blocks, sends it the stop message, and waits for
 * the thread to end. The test then reads the start of the output file and checks for an MPEG frame
 * sync, plus a size over 1000 bytes.
 */
package com.lanvatia.lame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileInputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LameThreadTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A recording comes out as MPEG audio frames even where the native encoder is missing. */
    @Test
    public void recordedSamplesBecomeMp3Frames() throws Exception {
        // The file sits in a "record" subfolder that is not created beforehand.
        File mp3 = new File(folder.getRoot(), "record/answer.mp3");
        LameThread thread = new LameThread(mp3, 3200);
        thread.start();
        short[] samples = new short[1600];
        for (int block = 0; block < 20; block++) {
            for (int i = 0; i < samples.length; i++) {
                // A sine of amplitude 8000, with 440 cycles every 16000 samples. Its phase uses
                // the running sample index across blocks, so the wave continues smoothly from one
                // block to the next. The 20 blocks of 1600 samples give 32000 samples in all.
                samples[i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * (block * samples.length + i) / 16000.0));
            }
            // The same array is filled again for each block, after the previous block has been
            // handed to addTask.
            thread.addTask(samples, samples.length);
        }
        // The stop message goes through the thread's own handler, so it is queued after the blocks
        // already added.
        Message.obtain(thread.getHandler(), LameThread.PROCESS_STOP).sendToTarget();
        // The wait is capped at 10 seconds.
        thread.join(10000);

        byte[] head = new byte[2];
        FileInputStream in = new FileInputStream(mp3);
        int read = in.read(head);
        in.close();
        assertEquals(2, read);
        // A frame header starts with 11 set bits. Masking the first two bytes with 0xFFE0 keeps
        // exactly those bits, and the result must equal 0xFFE0.
        assertEquals("frame sync", 0xFFE0, ((head[0] & 0xFF) << 8 | (head[1] & 0xFF)) & 0xFFE0);
        assertTrue(mp3.length() > 1000);
    }
}
