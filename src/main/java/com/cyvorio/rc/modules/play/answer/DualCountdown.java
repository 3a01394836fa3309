/*
 * Runs two countdowns in milliseconds on one main-looper handler, with one message type for each
 * and a step of 500 ms per tick. start runs the main countdown. startAnswerTimer removes the main
 * tick and runs the answer countdown; when that reaches zero it queues the main tick again, so the
 * main countdown is held while an answer countdown runs. getStatus reports the answer countdown as
 * active while its remaining time is above zero. Each countdown reports its start, ticks and
 * finish to its own callback.
 */
package com.cyvorio.rc.modules.play.answer;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public final class DualCountdown {
    private final int mainMessage = 1;
    private final int answerMessage = 2;
    private final int tickInterval = 500;

    private Handler handler;
    private TimerCallback mainCallback;
    private TimerCallback answerCallback;

    /**
     * Time left on the main countdown; it does not change while the answer countdown holds the
     * main tick.
     */
    private int remaining;
    /**
     * Also serves as the busy flag read by getStatus; start and stop set it to 0.
     */
    private int answerRemaining;

    private int totalDuration;
    private boolean paused;
    private boolean answerPaused;
    private int answerTotal;
    private int warningThreshold;

    public DualCountdown(SimpleTimerCallback mainTimer, SimpleTimerCallback answerTimer) {
        this.mainCallback = mainTimer;
        this.answerCallback = answerTimer;
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                handleMessage2(msg);
            }
        };
    }

    private void handleMessage2(Message msg) {
        switch (msg.what) {

            case mainMessage:
                // While paused, time stops decreasing but ticks keep coming.
                if (!paused) {
                    remaining -= tickInterval;
                }

                // Example: start(10000, 3000) gives 9500 after the first tick, alert true from
                // 3000 downward, and onFinished(10000) on the twentieth tick, after which no
                // further message is queued.
                if (remaining <= 0) {
                    if (mainCallback != null) {
                        mainCallback.onFinished(totalDuration);
                    }

                    return;
                }

                if (mainCallback != null) {
                    // The alert flag is true once remaining has fallen to warningThreshold or
                    // below.
                    mainCallback.onTick(remaining, totalDuration, paused, remaining <= warningThreshold);
                }


                handler.sendEmptyMessageDelayed(mainMessage, tickInterval);
                break;

            case answerMessage:
                if (!answerPaused) {
                    answerRemaining -= tickInterval;
                }

                if (answerRemaining <= 0) {
                    // The main tick is queued again before the answer callback is told, so the
                    // main countdown carries on from where it was held. answerRemaining is now
                    // zero or below, so getStatus returns STATUS_NORMAL again.
                    handler.sendEmptyMessageDelayed(mainMessage, tickInterval);
                    answerCallback.onFinished(answerTotal);
                    return;
                }

                if (answerCallback != null) {
                    answerCallback.onTick(answerRemaining, answerTotal, answerPaused, remaining <= warningThreshold);
                }

                handler.sendEmptyMessageDelayed(answerMessage, tickInterval);
                break;

            default:
                break;
        }
    }


    public void start(int totalTime, int alertTime) {
        warningThreshold = alertTime;
        totalDuration = totalTime;
        remaining = totalTime;
        paused = false;
        // Both message types are cleared and answerRemaining is zeroed, so calling start again
        // discards any running countdown, including an answer countdown.
        handler.removeMessages(mainMessage);
        handler.removeMessages(answerMessage);
        answerRemaining = 0;
        handler.sendEmptyMessageDelayed(mainMessage, tickInterval);
        if (mainCallback != null) {
            mainCallback.onStart(totalDuration);
        }
    }

    /**
     * Only sets the flag. Ticks keep arriving and onTick reports paused as true, but remaining
     * stays fixed until resume.
     */
    public void pause() {
        paused = true;
        if (mainCallback != null) {
            mainCallback.onPause(totalDuration);
        }
    }

    public void resume() {
        paused = false;

        if (mainCallback != null) {
            mainCallback.onResume(totalDuration);
        }
    }

    /**
     * Clears queued ticks of both kinds; no finish callback is sent.
     */
    public void stop() {
        if (handler != null) {
            handler.removeMessages(mainMessage);
            handler.removeMessages(answerMessage);
        }
        answerRemaining = 0;
    }

    public TimerStatus getStatus() {
        return answerRemaining > 0 ? TimerStatus.STATUS_COLDING : TimerStatus.STATUS_NORMAL;
    }

    public void startAnswerTimer(int time) {
        // 需要检查当期的cd
        if (getStatus() == TimerStatus.STATUS_COLDING) {
            // A second call while an answer countdown is running is ignored rather than restarting
            // that countdown.
            return;
        }
        answerTotal = time;
        answerRemaining = time;
        answerPaused = false;
        // Removing the main tick is what holds the main countdown while the answer countdown runs.
        handler.removeMessages(mainMessage);
        handler.sendEmptyMessageDelayed(answerMessage, tickInterval);
        if (answerCallback != null) {
            answerCallback.onStart(answerTotal);
        }

    }

    public enum  TimerStatus {
       STATUS_NORMAL, // 常规
       STATUS_COLDING // 进入答题cd
    }

    public interface TimerCallback {
        void onStart(int milliseconds);
        void onPause(int milliseconds);
        void onResume(int milliseconds) ;
        void onTick(int remaining, int totalTime, boolean paused, boolean alert);
        void onFinished(int totalTime);
    }

    public static class SimpleTimerCallback implements TimerCallback {

        @Override
        public void onStart(int milliseconds) {

        }

        @Override
        public void onPause(int milliseconds) {

        }

        @Override
        public void onResume(int milliseconds) {

        }

        @Override
        public void onTick(int remaining, int totalTime, boolean paused, boolean alert) {

        }

        @Override
        public void onFinished(int totalTime) {

        }
    }
}
