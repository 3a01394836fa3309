/*
 * Robolectric tests for the CoreService singleton. The first test writes an all-zero audio file,
 * creates an engine through AIEngineProxy, and starts a recording that takes its audio from that
 * file. It then waits on a latch for onAfterLaunch, checks the result code, and checks the
 * "overall" score in the result JSON. The second test checks that the resource listing comes back
 * empty.
 */
package com.lanvatia.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanvatia.AIEngineProxy;
import com.lanvatia.cube.output.JsonResult;
import com.lanvatia.cube.output.RecordFile;
import com.lanvatia.cube.param.CoreLaunchParam;
import com.lanvatia.cube.param.LaunchExtension;
import com.lanvatia.cube.util.constant.ErrorCode;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CoreServiceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A recorded answer (silence) is fed to the engine, and the engine's evaluation reaches the screen. */
    @Test
    public void recordedFileIsScoredThroughTheEngine() throws Exception {
        File audio = folder.newFile("answer.wav");
        FileOutputStream out = new FileOutputStream(audio);
        // An all-zero buffer is written as the recording.
        out.write(new byte[32000]);
        out.close();
        LaunchExtension extension = new LaunchExtension();
        // The extension points the launch at the file on disk as its audio source.
        extension.setAudioSource(audio.getAbsolutePath());
        // The engine is created with an empty JSON config and only the en_sent_score core type,
        // the same type the launch parameters ask for.
        Engine engine = AIEngineProxy.aiengineNew("{}", RuntimeEnvironment.getApplication(), true, false,
                new CoreType[]{CoreType.en_sent_score});
        final CountDownLatch answered = new CountDownLatch(1);
        // One-element arrays let the anonymous listener write its results back, because local
        // variables it captures must be effectively final.
        final int[] type = {-1};
        final String[] json = {null};
        CoreService.getInstance().recordStart(RuntimeEnvironment.getApplication(), engine,
                new CoreLaunchParam(true, CoreType.en_sent_score, "good morning", false),
                new OnLaunchProcessListener() {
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
                        type[0] = resultCode;
                        // The result is read inside the callback, before the latch is released, so
                        // the test thread sees the values once await returns true.
                        json[0] = jsonResult.getJsonText();
                        answered.countDown();
                    }
                }, extension);
        // await returns false if onAfterLaunch does not come within 10 seconds, and that fails
        // this assertion.
        assertTrue("the engine answers", answered.await(10, TimeUnit.SECONDS));
        assertEquals(5, type[0]);
        // For this recording the evaluation's "overall" score is 0.
        assertEquals(0, new JSONObject(json[0]).getJSONObject("result").getInt("overall"));
    }

    /** The resource listing can't be fetched (no SDK server is set): there is nothing to download. */
    @Test
    public void anUnfetchedResourceListingListsNothing() {
        assertTrue(CoreService.getInstance().getNativeEntityList().isEmpty());
    }
}
