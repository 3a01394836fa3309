/*
 * Plays one time segment of a book's audio at a time through the "player_bus" PlayerService and
 * repeats it a number of times set in preferences. startPlay turns a PlaySegment into millisecond
 * bounds, then either loads the song for songKey or just seeks. The seek listener's result starts
 * a 200 ms progress-poll loop, calls pause() and starts a CountDownTimer for the segment length
 * whose finish calls play(). When the state listener then sees paused, stopped or completed
 * outside a user pause, it counts down the repeats and either seeks back for another pass or posts
 * a ModeEvent on EventBus. release must be called to unregister the listeners and clear the
 * singleton.
 */
package com.cyvorio.dotread.core;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.solsabex.framework.audio.bean.AudioRequest;
import com.solsabex.framework.log.Logger;
import com.solsabex.framework.service.bus.ServiceBusImpl;
import com.solsabex.framework.service.player.PlayerService;
import com.solsabex.framework.service.player.listener.PlaybackListener;
import com.solsabex.framework.service.player.listener.ProgressListener;
import com.solsabex.framework.service.player.listener.StateListener;
import com.solsabex.framework.utils.PrefsUtils;
import com.cyvorio.dotread.model.ModeEvent;
import com.cyvorio.dotread.model.Range;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class DotReadPlayer {
    private static final String TAG = DotReadPlayer.class.getSimpleName();

    private static DotReadPlayer instance;
    /**
     * Holds the context from the first getInstance call; only the constructor uses it, to look up
     * the player service.
     */
    private static Context appContext;

    private List<Object> listeners;
    private PlayerService playerBus;

    /**
     * Holds the last position reported by progressListener, in ms; togglePlayPause uses it to time
     * the resume.
     */
    private long currentPosition;
    /**
     * Segment bounds are in ms on the song's timeline, set by prepareItem. duration is endTime -
     * startTime and sets the CountDownTimer length.
     */
    private long startTime;
    private long endTime;
    private long duration;
    private String songKey;
    private PlaySegment preItem;
    private PlaySegment nextItem;
    private PlaySegment pendingItem;
    private PlaySegment currentItem;
    private CountDownTimer periodTimer;
    /**
     * togglePlayPause posts this on resume; each path that cancels the timer also removes it from
     * refreshHandler.
     */
    private Runnable resumeStopTask;
    private AudioRequest audioSource;
    /**
     * Stays -1 until setPlayIndex is called.
     */
    private int playIndex = -1;
    public boolean playing;
    public boolean paused;
    /**
     * songLoaded is true once startPlay has sent the AudioRequest without an exception. setSongKey
     * with a new key and postPlayEvent clear it, so the next startPlay loads the song again.
     */
    public boolean songLoaded;
    /**
     * stopRequested makes the next paused, stopped or completed state end the repeats at once.
     * stop and stopPreAudio set it; prepareItem clears it.
     */
    public boolean stopRequested;
    public boolean selecting;
    private boolean refreshPaused;
    /**
     * mode is 1 after postPlayEvent, 0 after stop, and otherwise whatever setMode gave.
     */
    public int mode;
    /**
     * Counts the passes of the current segment still to play. prepareItem and resetRepeatCount
     * reload it from "pref_again_num", default 1.
     */
    private int remainingRepeats;


    /**
     * Runs on the main looper. what=0 seeks to startTime; what=1 asks the player for progress and
     * reposts itself every 200 ms until refreshPaused is set.
     */
    private Handler refreshHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    try {
                        Logger.d(TAG, "seekTO:" + startTime);
                        playerBus.seekTo(startTime);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 1:
                    // The flag is checked as well as the messages being removed, so a message
                    // already running when stopRefresh is called does not post the next one.
                    if (!refreshPaused) {
                        setPlayerLoop();
                        Message loopMsg = refreshHandler.obtainMessage(1);
                        refreshHandler.sendMessageDelayed(loopMsg, 200);
                    }
            }
        }
    };

    private StateListener statusListener = new StateListener() {
        @Override
        public void onStateChanged(AudioRequest audioRequest, int state) {
            switch (state) {
                case ServiceBusImpl.STATE_PREPARING:
                    Logger.d(TAG, "status_prepared");
                    break;
                case ServiceBusImpl.STATE_PLAYING:
                    playing = true;
                    break;
                case ServiceBusImpl.STATE_PAUSED:
                case ServiceBusImpl.STATE_STOPPED:
                case ServiceBusImpl.STATE_COMPLETED:
                    Logger.d(TAG, "playstatus:" + state);
                    stopRefresh();
                    playing = false;
                    // A state change that comes while paused through togglePlayPause does not use
                    // up a repeat.
                    if (!paused) {
                        // With pref_again_num 3, the first end leaves 2 and seeks back, the second
                        // leaves 1 and seeks back, and the third reaches 0 and posts ModeEvent, so
                        // the segment plays three times.
                        remainingRepeats--;
                        if (remainingRepeats == 0 || stopRequested) {
                            EventBus.getDefault().post(new ModeEvent(currentItem));
                        } else {
                            try {
                                // This seek's result reaches seekListener.onResult, which starts
                                // the next pass.
                                playerBus.seekTo(startTime);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
            }
        }
    };

    private PlaybackListener seekListener = new PlaybackListener() {// 定位侦听
        @Override
        public void onPosition(long msec) {// 开始定位
            Logger.d(TAG, "onSeekStart:" + msec);
        }

        // successful is not checked, so a failed seek still starts a timed pass.
        @Override
        public void onResult(boolean successful) {
            // 定位完成
            startRefresh();
            refreshHandler.removeCallbacks(resumeStopTask);
            Logger.d("timemillion", "startpost:" + System.currentTimeMillis() + ", period: " + duration);
            // If no song is loaded, pause() is skipped but the timer still starts.
            if (songLoaded) {
                try {
                    playerBus.pause();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A 2750 ms segment gives a one-shot timer whose onFinish calls play() 2750 ms later.
            // onTick is empty, so the 1 ms interval only sets how often it runs.
            periodTimer = new CountDownTimer(duration, 1) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    Logger.d(TAG, "done!");
                    try {
                        playerBus.play();
                        if (null != periodTimer) {
                            periodTimer.cancel();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            };
            periodTimer.start();
        }
    };

    private ProgressListener progressListener = new ProgressListener() {//监听播放进度
        @Override
        public void onProgress(long position, long duration) {
            Logger.d(TAG, "position:" + position);
            Logger.d(TAG, "playtime:" + (endTime - startTime));
            // The duration parameter shadows the field, so the segment length is not changed here.
            currentPosition = position;

        }
    };

    private DotReadPlayer() {
        // If the lookup returns null, no listeners are registered, and the null checks elsewhere
        // skip the player.
        playerBus = (PlayerService) appContext.getSystemService("player_bus");
        remainingRepeats = PrefsUtils.getInt("pref_again_num", 1);
        listeners = new ArrayList<>();
        if (playerBus != null) {
            playerBus.getListeners().addProgressListener(progressListener);
            playerBus.getListeners().addStateListener(statusListener);
            playerBus.getListeners().addPlaybackListener(seekListener);
        }
    }

    /**
     * The context is stored only when a new instance is built, so the contexts of later calls are
     * ignored until release clears the instance.
     */
    public static DotReadPlayer getInstance(Context context) {
        if (instance == null) {
            appContext = context;
            instance = new DotReadPlayer();
        }
        return instance;
    }

    public void setSongKey(String key) {
        // TextUtils.equals treats two nulls as equal, so only a real change of key clears
        // songLoaded.
        if (!TextUtils.equals(songKey, key)) {
            songLoaded = false;
        }
        songKey = key;
    }

    /**
     * Posts the segment's page and section for subscribers. Clearing songLoaded makes the
     * following startPlay load the song again.
     */
    public void postPlayEvent(PlaySegment range) {
        mode = 1;
        songLoaded = false;
        EventBus.getDefault().post(new Range(range.pageNo, range.sectionNo));
    }

    public void setMode(int mode) {
        this.mode = mode;
    }


    /**
     * Calls alternate on paused. The first call sets it and cancels the timer and resume runnable
     * before calling play(). The second clears it, calls pause() and schedules play(). A missing
     * player only prints the exception, because the unchecked pause() sits inside the try.
     */
    public void togglePlayPause() {
        if (!paused) {
            paused = true;
            if (periodTimer != null) {
                periodTimer.cancel();
            }
            refreshHandler.removeCallbacks(resumeStopTask);
            try {
                if (playerBus != null) {
                    playerBus.play();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            paused = false;
            try {
                playerBus.pause();
                // Resuming stops the timer's role: playback runs now and is stopped after endTime
                // - currentPosition ms. This uses the last reported progress. The pending runnable
                // is removed by the next pause, stop or seek.
                resumeStopTask = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            playerBus.play();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                // endTime 5250 with a last position of 4000 gives a 1250 ms delay; a position past
                // endTime gives a negative delay, which the Handler runs at once.
                refreshHandler.postDelayed(resumeStopTask, endTime - currentPosition);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * paused is cleared so the state listener counts the next stop, and with stopRequested set
     * that listener posts the ModeEvent. When playing is false, the ModeEvent is posted and
     * polling stopped here instead.
     */
    public void stop() {
        if (periodTimer != null) {
            periodTimer.cancel();
        }
        refreshHandler.removeCallbacks(resumeStopTask);
        paused = false;
        stopRequested = true;
        mode = 0;
        pendingItem = null;
        if (playerBus != null) {
            try {
                // Nothing is sent to the player before startPlay has created audioSource.
                if (audioSource != null) {
                    if (playing) {
                        playerBus.play();
                    } else {
                        EventBus.getDefault().post(new ModeEvent(currentItem));
                        stopRefresh();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public int getMode() {
        return mode;
    }

    public void setPreItem(PlaySegment preItem) {
        this.preItem = preItem;
    }

    public void setNextItem(PlaySegment nextItem) {
        // Keeps preItem at or before nextItem by (pageNo, sectionNo), swapping the two if the
        // argument comes earlier. For example, preItem (3,2) and argument (3,1) give nextItem
        // (3,2) and preItem (3,1). preItem must already be set.
        if (nextItem.pageNo >= getPreItem().pageNo &&
                (nextItem.pageNo != getPreItem().pageNo || nextItem.sectionNo >= getPreItem().sectionNo)) {
            this.nextItem = nextItem;
        } else {
            this.nextItem = getPreItem();
            setPreItem(nextItem);
        }
    }


    public PlaySegment getPreItem() {
        return preItem;
    }

    public PlaySegment getNextItem() {
        return nextItem;
    }

    /**
     * Works like stop but leaves mode, paused and pendingItem unchanged, and calls play() whenever
     * a player exists, even before any song was loaded.
     */
    public void stopPreAudio() {
        stopRequested = true;
        if (periodTimer != null) {
            periodTimer.cancel();
        }
        refreshHandler.removeCallbacks(resumeStopTask);
        try {
            if (playerBus != null) {
                Logger.d(TAG, "finishPreAudio");
                playerBus.play();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPendingItem(PlaySegment item) {
        pendingItem = item;
    }

    public PlaySegment getPendingItem() {
        return pendingItem;
    }

    public PlaySegment getCurrentItem() {
        return currentItem;
    }

    public void setPlayIndex(int playIndex) {
        this.playIndex = playIndex;
    }

    public int getPlayIndex() {
        return playIndex;
    }

    public void setCurrentItem(PlaySegment currentItem) {
        this.currentItem = currentItem;
    }

    /**
     * Each what=1 message makes one progress request; the answer arrives through progressListener.
     */
    private void setPlayerLoop() {
        try {
            playerBus.requestProgress(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The bounds are computed first so both branches seek to the new startTime; the seek's result
     * then starts the timed pass.
     */
    public void startPlay(final PlaySegment range) {
        try {
            prepareItem(range);
            if (!songLoaded) {
                audioSource = new AudioRequest(false, "", songKey);
                Logger.d("timemillion", "playsong:" + System.currentTimeMillis());
                playerBus.play(audioSource);
                playerBus.seekTo(this.startTime);
                // Set only if play and seekTo did not throw, so a failed load is tried again on
                // the next call.
                songLoaded = true;
            } else {
                playerBus.seekTo(startTime);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void prepareItem(PlaySegment range) {
        // Each part is cast to long on its own, truncating. startSec 12.5, endSec 15.25 and
        // offsetSec 10 give startTime 2500, endTime 5250 and duration 2750.
        startTime = (long) (range.startSec * 1000) - (long) (range.offsetSec * 1000);
        endTime = (long) (range.endSec * 1000) - (long) (range.offsetSec * 1000);
        duration = endTime - startTime;

        resetRepeatCount();
        stopRequested = false;
        currentItem = range;
    }

    public void resetRepeatCount() {
        remainingRepeats = PrefsUtils.getInt("pref_again_num", 1);
    }


    private void startRefresh() {
        if (refreshHandler != null) {
            refreshPaused = false;
            // Removing queued what=1 messages first keeps a single polling chain, even though this
            // runs after every seek.
            refreshHandler.removeMessages(1);
            refreshHandler.sendEmptyMessage(1);
        }
    }

    private void stopRefresh() {
        if (refreshHandler != null) {
            refreshPaused = true;
            Logger.d(TAG, "stopRefresh");
            refreshHandler.removeMessages(1);
        }
    }

    /**
     * Must be the last call on this instance: it stops the player, clears pending messages and
     * drops the singleton, so getInstance builds a new one.
     */
    public void release() {
        if (periodTimer != null) {
            periodTimer.cancel();
            periodTimer = null;
        }
        refreshHandler.removeCallbacks(resumeStopTask);
        if (playerBus != null) {
            try {
                Logger.d(TAG, "ondestroy");
                if (audioSource != null) {
                    Logger.d(TAG, "ondestroy_resetSong");
                    playerBus.play();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Listeners are removed before playerBus.stop(), so this object's state listener is no
            // longer registered when that stop happens.
            playerBus.getListeners().removeStateListener(statusListener);
            playerBus.getListeners().removeProgressListener(progressListener);
            playerBus.getListeners().removePlaybackListener(seekListener);
            playerBus.stop();
        }
        if (refreshHandler != null) {
            refreshHandler.removeMessages(1);
            refreshHandler.removeMessages(0);
        }
        instance = null;
    }


    /**
     * Describes one piece of a page. pageNo and sectionNo order it, startSec and endSec bound it
     * in seconds, and offsetSec is subtracted from both to get song time.
     */
    public static class PlaySegment {
        public int pageNo;
        public int sectionNo;
        public int type;
        public double endSec;
        public double startSec;
        public double offsetSec;

        /**
         * Leaves type and all times at 0, which is enough for ordering and for Range events.
         */
        public PlaySegment(int pageNo, int sectionNo) {
            this.pageNo = pageNo;
            this.sectionNo = sectionNo;
        }

        public PlaySegment(int type, int pageNo, int sectionNo, double startSec, double endSec, double offsetSec) {
            this.pageNo = pageNo;
            this.type = type;
            this.sectionNo = sectionNo;
            this.endSec = endSec;
            this.startSec = startSec;
            this.offsetSec = offsetSec;
        }
    }
}
