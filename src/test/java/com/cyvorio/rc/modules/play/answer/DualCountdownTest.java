/*
 * Checks DualCountdown while Robolectric's main looper stays paused between steps. Each test
 * builds the countdown with two Recorder callbacks, one for the main count and one for the answer
 * cooldown, and calls start. It then moves the clock with advance, so only the ticks due in that
 * span run. Recorder keeps the last tick's values and counts finishes, and the assertions read
 * them after each step.
 */
package com.cyvorio.rc.modules.play.answer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The answer timer of the reading and idiom quizzes: a main countdown and an answer cooldown. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DualCountdownTest {

    /**
     * Keeps only the values of the latest tick, not a history, so an assertion sees the state
     * after the last tick that ran; finished counts calls, so a second finish would show as 2.
     */
    private static class Recorder extends DualCountdown.SimpleTimerCallback {
        int remaining = -1;
        boolean paused;
        boolean alert;
        int finished;

        @Override public void onTick(int remaining, int totalTime, boolean paused, boolean alert) {
            this.remaining = remaining;
            this.paused = paused;
            this.alert = alert;
        }

        @Override public void onFinished(int totalTime) {
            finished++;
        }
    }

    /**
     * Runs every main-looper task due within the given milliseconds; without it no tick fires,
     * because the test thread never idles the looper on its own.
     */
    private static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test public void countsDownInHalfSecondsAndFinishesOnce() {
        Recorder main = new Recorder();
        DualCountdown countdown = new DualCountdown(main, new Recorder());
        countdown.start(2000, 1000);
        // After 1000 of the 2000 ms, the last tick reports 1000 ms left with the alert flag set.
        advance(1000);
        assertEquals(1000, main.remaining);
        assertTrue(main.alert);
        // Another 2000 ms goes 1000 ms past the end, so finished is 1 only if the countdown ends
        // exactly once.
        advance(2000);
        assertEquals(1, main.finished);
    }

    @Test public void pauseHoldsTheTimeUntilResume() {
        Recorder main = new Recorder();
        DualCountdown countdown = new DualCountdown(main, new Recorder());
        countdown.start(3000, 0);
        // After 500 ms, 2500 of the 3000 ms remain; the 1500 ms spent paused leave that value and
        // report paused.
        advance(500);
        countdown.pause();
        advance(1500);
        assertEquals(2500, main.remaining);
        assertTrue(main.paused);
        countdown.resume();
        // Once resumed the count goes on from 2500, and one more half second leaves 2000.
        advance(500);
        assertEquals(2000, main.remaining);
        assertFalse(main.paused);
    }

    @Test public void anAnswerCooldownHoldsTheMainCountdownAndCannotRestartWhileRunning() {
        Recorder main = new Recorder();
        Recorder answer = new Recorder();
        DualCountdown countdown = new DualCountdown(main, answer);
        countdown.start(5000, 0);
        advance(500);
        // The cooldown starts 500 ms in, with 4500 left on the main count.
        countdown.startAnswerTimer(1000);
        assertEquals(DualCountdown.TimerStatus.STATUS_COLDING, countdown.getStatus());
        // A second cooldown started while the first one runs is ignored: 1000 ms later the answer
        // timer has finished once instead of running on to 3000.
        countdown.startAnswerTimer(3000);
        advance(1000);
        assertEquals(1, answer.finished);
        assertEquals(DualCountdown.TimerStatus.STATUS_NORMAL, countdown.getStatus());
        // The main count stayed at 4500 through the cooldown and runs again once the status is
        // back to normal: 500 ms later it shows 4000.
        assertEquals(4500, main.remaining);
        advance(500);
        assertEquals(4000, main.remaining);
    }
}
