/*
 * Tests an Assignment on its own, without a native engine. scoreTask builds a score assignment
 * with a directly constructed Engine and a listener that stores what onAfterLaunch reports. It
 * also builds an AssignmentRunnable whose poll and run are overridden. The test sets a record
 * file, offers a JSON message marked with eof, and waits for the shared latch. It then checks the
 * result code, that the same record file came back, and the score.
 */
package com.lanvatia.cube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lanvatia.core.CoreType;
import com.lanvatia.core.Engine;
import com.lanvatia.core.OnLaunchProcessListener;
import com.lanvatia.cube.output.JsonMessage;
import com.lanvatia.cube.output.JsonResult;
import com.lanvatia.cube.output.RecordFile;
import com.lanvatia.cube.param.CoreLaunchParam;
import com.lanvatia.cube.util.constant.ErrorCode;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AssignmentTest {

    /**
     * The latch needs two countdowns. One comes from the runnable's poll and the other from
     * onAfterLaunch.
     */
    private final CountDownLatch done = new CountDownLatch(2);
    private int resultType = -1;
    /**
     * These fields are written by the listener on whatever thread calls it. The test reads them
     * only after done.await returns true.
     */
    private JsonResult result;
    private RecordFile resultFile;

    private Assignment scoreTask() {
        Engine engine = new Engine(1L, true, false, null);
        Assignment assignment = new Assignment(AssignType.score, engine,
                new CoreLaunchParam(true, CoreType.en_sent_score, "good morning", false));
        assignment.setOnLaunchProcessListener(new OnLaunchProcessListener() {
            @Override
            public void onError(int code, ErrorCode.ErrorMsg errorMsg) {
            }

            @Override
            public void onRealTimeVolume(double volume) {
            }

            @Override
            public void onBeforeLaunch(long duration) {
            }

            @Override
            public void onAfterLaunch(int resultCode, JsonResult jsonResult, RecordFile recordFile) {
                resultType = resultCode;
                result = jsonResult;
                resultFile = recordFile;
                done.countDown();
            }
        });
        // The runnable is created but no reference to it is kept. Its run does nothing, and its
        // poll only counts down the latch.
        new AssignmentRunnable(assignment, engine) {
            @Override
            public void poll() {
                done.countDown();
            }

            @Override
            public void run() {
            }
        };
        return assignment;
    }

    /**
     * The message holds the JSON's bytes, with a length equal to that byte count, followed by a
     * 64-byte zero array and the assignment it belongs to.
     */
    private static JsonMessage message(String json, Assignment assignment) {
        byte[] data = json.getBytes();
        return new JsonMessage(new byte[64], data, data.length, assignment);
    }

    /** The engine's evaluation ends the task and reaches the screen with the recorded file. */
    @Test
    public void evaluationEndsTheTaskWithItsRecording() throws Exception {
        Assignment assignment = scoreTask();
        RecordFile recorded = new RecordFile(new File("take.mp3"));
        assignment.setRecordFile(recorded);
        // The message carries "eof":1 and an overall score of 80. offerMessage returns true only
        // if it is accepted within 1 second.
        assertTrue(assignment.offerMessage(message("{\"eof\":1,\"result\":{\"overall\":80,\"details\":[]}}", assignment),
                1, TimeUnit.SECONDS));
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // The same result code 5 that CoreServiceTest expects for a scored recording.
        assertEquals(5, resultType);
        // The record file set before the message is the same object that is handed to
        // onAfterLaunch.
        assertSame(recorded, resultFile);
        assertEquals(80, new JSONObject(result.getJsonText()).getJSONObject("result").getInt("overall"));
    }
}
