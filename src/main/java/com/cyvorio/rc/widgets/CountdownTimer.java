/*
 * Counts whole seconds down on a java.util.Timer and reports start, each tick and finish to an
 * optional listener. The timer thread hands each tick to ThreadUtils.runOnUiThread, and the count
 * is read and decremented there. A Timer cannot schedule again once cancelled, so each instance
 * can be started only once; stop, cancel and release all cancel it.
 */
package com.cyvorio.rc.widgets;

import com.solsabex.framework.utils.ThreadUtils;

import java.util.Timer;
import java.util.TimerTask;

public class CountdownTimer {
    private int remainingSeconds;
    private Timer timer = new Timer();
    private boolean running;

    public interface CountdownListener {
        void onStart(int remainingSeconds);

        void onTick(int remainingSeconds);

        void onFinish(int remainingSeconds);
    }

    private CountdownListener listener;

    public void setRemainingSeconds(int remainingSeconds) {
        this.remainingSeconds = remainingSeconds;
    }

    public void setListener(CountdownListener listener) {
        this.listener = listener;
    }

    /**
     * onStart fires synchronously with the starting count, before the first tick is scheduled.
     */
    public void start() {
        running = true;
        if (listener != null) {
            listener.onStart(remainingSeconds);
        }
        // Delay 0 and period 1000 make the first tick immediate and the rest one second apart.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Ticks run from the starting value down to 0 inclusive, and the tick
                        // after that calls stop. For a start of 3 this gives ticks 3, 2, 1, 0,
                        // then onFinish(-1).
                        if (remainingSeconds >= 0) {
                            if (listener != null) {
                                listener.onTick(remainingSeconds);
                            }
                            remainingSeconds--;
                        } else {
                            stop();
                        }
                    }
                });
            }
        }, 0, 1000);
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * onFinish receives the current count. That count is -1 after a full run and larger if stop is
     * called early.
     */
    public void stop() {
        timer.cancel();
        running = false;
        if (listener != null) {
            listener.onFinish(remainingSeconds);
        }
    }

    /**
     * Drops the timer reference as well as cancelling it, and does not call onFinish.
     */
    public void release() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Stops the ticks without calling onFinish.
     */
    public void cancel() {
        timer.cancel();
        running = false;
    }
}
