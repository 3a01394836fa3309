package com.cyvorio.rc.base.eye;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.solsabex.framework.utils.BaseApp;

/**
 * Times the use of the app: after USE_TIME of use it is time for a rest of COLD_TIME, and the
 * listeners are told when that rest is over. The user's switch and the marks that must outlive
 * the process are kept in preferences.
 */
public class EyeProtectionServiceImpl implements EyeProtectionService {

    static final long USE_TIME = 30 * 60 * 1000L;
    static final long COLD_TIME = 5 * 60 * 1000L;
    private static final long TICK = 60 * 1000L;

    private final TimerListeners listeners = new TimerListeners();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long startAtTime = System.currentTimeMillis();
    private long restStartTime;
    private long coldAtTime;
    /** The end of the last rest reported to the listeners. */
    private long reportedRestEnd;
    private boolean ticking;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            ticking = false;
            if (listeners.isEmpty()) {
                return;
            }
            // the listeners close a rest page that is still shown: told once, when the rest is over
            long restEnd = Math.max(restStartTime, getColdAtTime()) + COLD_TIME;
            if (isEnabled() && restEnd <= System.currentTimeMillis() && restEnd != reportedRestEnd) {
                reportedRestEnd = restEnd;
                listeners.notifyTick(true);
            }
            schedule();
        }
    };

    private SharedPreferences prefs() {
        return BaseApp.getAppContext().getSharedPreferences("eye_protection", Context.MODE_PRIVATE);
    }

    private void schedule() {
        if (!ticking) {
            ticking = true;
            handler.postDelayed(tick, TICK);
        }
    }

    @Override
    public boolean isEnabled() {
        return isServerEnabled() && isLocalEnabled();
    }

    @Override
    public boolean isEyeModeEnabled() {
        return isEnabled();
    }

    /** The server offers eye protection to every pupil; nothing in its config turns it off. */
    @Override
    public boolean isServerEnabled() {
        return true;
    }

    @Override
    public boolean isLocalEnabled() {
        return prefs().getBoolean("local_enabled", false);
    }

    @Override
    public void setLocalEnabled(boolean enabled) {
        prefs().edit().putBoolean("local_enabled", enabled).apply();
    }

    @Override
    public boolean isAutoRest() {
        return prefs().getBoolean("auto_rest", false);
    }

    @Override
    public void setAutoRest(boolean autoRest) {
        prefs().edit().putBoolean("auto_rest", autoRest).apply();
    }

    @Override
    public void setStartAtTime(long time) {
        startAtTime = time;
        schedule();
    }

    @Override
    public int getSpendTime() {
        return (int) Math.max(0, System.currentTimeMillis() - startAtTime);
    }

    @Override
    public boolean isTimeUp() {
        return getSpendTime() >= USE_TIME;
    }

    @Override
    public boolean isSpendExceeded() {
        return isTimeUp();
    }

    /** The rest that began when the time of use ran out is not over yet. */
    @Override
    public boolean needRest() {
        long elapsed = System.currentTimeMillis() - getColdAtTime();
        return elapsed >= 0 && elapsed < COLD_TIME;
    }

    @Override
    public void setRestStartTime(long time) {
        restStartTime = time;
    }

    @Override
    public boolean isRestTime() {
        return restStartTime > 0 && System.currentTimeMillis() - restStartTime < COLD_TIME;
    }

    @Override
    public long getColdTime() {
        return COLD_TIME;
    }

    @Override
    public long getColdAtTime() {
        return coldAtTime > 0 ? coldAtTime : startAtTime + USE_TIME;
    }

    @Override
    public void setColdAtTime(long time) {
        coldAtTime = time;
    }

    @Override
    public long getEndEarlyTime() {
        return COLD_TIME;
    }

    @Override
    public long getEndEarlyAtTime() {
        return prefs().getLong("end_early_at", 0L);
    }

    @Override
    public void setEndEarlyAtTime(long time) {
        prefs().edit().putLong("end_early_at", time).apply();
    }

    @Override
    public long getLastPromptTime() {
        return prefs().getLong("last_prompt", 0L);
    }

    @Override
    public void setLastPromptTime(long time) {
        prefs().edit().putLong("last_prompt", time).apply();
    }

    @Override
    public long getShowDialogAtTime() {
        return prefs().getLong("show_dialog_at", 0L);
    }

    @Override
    public void setShowDialogAtTime(long time) {
        prefs().edit().putLong("show_dialog_at", time).apply();
    }

    @Override
    public void onPushReceived() {
        setStartAtTime(System.currentTimeMillis());
    }

    @Override
    public TimerListeners getListeners() {
        schedule();
        return listeners;
    }

    @Override
    public TimerListeners getTimerObservable() {
        schedule();
        return listeners;
    }

    @Override
    public void stop() {
        handler.removeCallbacks(tick);
        ticking = false;
    }
}
