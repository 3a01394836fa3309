/*
 * Shows a countdown as its own text, formatted by TimeFormatUtils on each tick, and forwards
 * start, tick and finish events to an optional outside listener. Each startTimer call releases any
 * current timer and starts a fresh one. The timer is dropped when it finishes or when stopTimer is
 * called.
 */
package com.cyvorio.rc.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.solsabex.framework.log.Logger;
import com.cyvorio.rc.base.utils.TimeFormatUtils;

/**
 * 有倒计时器的TextView
 */
public class TimerCountDownTextView extends android.support.v7.widget.AppCompatTextView {

    /**
     * Null after stopTimer or after a countdown finishes; startTimer builds a new one in either
     * case.
     */
    private CountdownTimer timer;

    private CountdownTimer.CountdownListener timeChangeListener;

    public TimerCountDownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initTimer();
    }

    private void initTimer() {
        // Created with the listener but not started; it stays idle until startTimer replaces it.
        timer = new CountdownTimer();
        timer.setListener(internalListener);
    }

    public void stopTimer() {
        if (timer != null) {
            timer.release();
            timer = null;
        }
    }

    public void startTimer(int time) {
        // The previous timer is released and replaced rather than restarted.
        if (timer != null) {
            timer.release();
        }
        timer = new CountdownTimer();
        timer.setListener(internalListener);
        timer.setRemainingSeconds(time);
        Logger.d("dawei", "time: " + time);
        timer.start();
    }

    public void setTimeChangeListener(CountdownTimer.CountdownListener timeChangeListener) {
        this.timeChangeListener = timeChangeListener;
    }

    public CountdownTimer.CountdownListener getTimeChangeListener() {
        return timeChangeListener;
    }

    /**
     * Bridges the timer to the outside listener; only onTick writes the text.
     */
    private CountdownTimer.CountdownListener internalListener = new CountdownTimer.CountdownListener() {
        @Override
        public void onStart(int totalSeconds) {
            if (timeChangeListener != null) {
                timeChangeListener.onStart(totalSeconds);
            }
        }

        @Override
        public void onTick(int remainingSeconds) {
            setText(TimeFormatUtils.formatTime(remainingSeconds));
            if (timeChangeListener != null) {
                timeChangeListener.onTick(remainingSeconds);
            }
        }

        @Override
        public void onFinish(int remainingSeconds) {
            // Nulls the timer before forwarding, so a listener that calls startTimer here keeps
            // the new countdown.
            stopTimer();
            if (timeChangeListener != null) {
                timeChangeListener.onFinish(remainingSeconds);
            }
        }
    };
}
