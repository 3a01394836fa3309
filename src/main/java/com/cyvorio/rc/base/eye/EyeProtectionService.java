package com.cyvorio.rc.base.eye;

import com.solsabex.framework.service.Stoppable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Eye protection, registered as "com.cyvorio.eye": it times the use of the app and asks for a
 * rest when the time is up. All times are in milliseconds.
 */
public interface EyeProtectionService extends Stoppable {

    /** Both the user's switch and the server's. */
    boolean isEnabled();

    boolean isEyeModeEnabled();

    boolean isServerEnabled();

    boolean isLocalEnabled();

    void setLocalEnabled(boolean enabled);

    boolean isAutoRest();

    void setAutoRest(boolean autoRest);

    void setStartAtTime(long time);

    /** Time of use since the last start. */
    int getSpendTime();

    boolean isTimeUp();

    boolean isSpendExceeded();

    boolean needRest();

    void setRestStartTime(long time);

    boolean isRestTime();

    long getColdTime();

    long getColdAtTime();

    void setColdAtTime(long time);

    long getEndEarlyTime();

    long getEndEarlyAtTime();

    void setEndEarlyAtTime(long time);

    long getLastPromptTime();

    void setLastPromptTime(long time);

    long getShowDialogAtTime();

    void setShowDialogAtTime(long time);

    /** A push opened the app: its time of use starts again. */
    void onPushReceived();

    TimerListeners getListeners();

    TimerListeners getTimerObservable();

    class TimerListeners {
        private final List<EyeTimerListener> listeners = new CopyOnWriteArrayList<EyeTimerListener>();

        public void addTimerListener(EyeTimerListener listener) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }

        public void removeTimerListener(EyeTimerListener listener) {
            listeners.remove(listener);
        }

        public boolean isEmpty() {
            return listeners.isEmpty();
        }

        public void notifyTick(boolean timeUp) {
            for (EyeTimerListener listener : listeners) {
                listener.onTimerEvent();
                if (timeUp) {
                    listener.onTimeUp();
                }
            }
        }
    }
}
