/*
 * A VideoView that tracks a player state of its own and routes its callbacks through wrappers that
 * init installs. The overridden setters only store listeners, so the wrappers always run first:
 * they update the state, keep the prepared MediaPlayer, then call the stored listeners.
 * setVideoPath, start, pause and stopPlayback also set the state. setVolume keeps a value that is
 * applied now or at the next prepare. For prepared and completion, a caller may register a
 * platform listener, an IMediaPlayer listener, or both.
 */
package com.cyvorio.base.video.ijkplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * The app's video view: Android's VideoView with the player states of the ijkplayer view
 * (getCurrentState) and its listener types.
 */
public class IjkVideoView extends VideoView {

    /**
     * These are the states getCurrentState reports. Only setVideoPath, start, pause, stopPlayback
     * and the three wrappers change currentState.
     */
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_PLAYBACK_COMPLETED = 5;

    private int currentState = STATE_IDLE;
    private int render;
    private IMediaPlayer.OnCompletionListener completionListener;
    private IMediaPlayer.OnPreparedListener preparedListener;
    private MediaPlayer.OnErrorListener errorListener;
    private MediaPlayer.OnPreparedListener platformPreparedListener;
    private MediaPlayer.OnCompletionListener platformCompletionListener;
    /**
     * This is the player from the last onPrepared. It is cleared by stopPlayback, or when
     * setVolume finds it no longer accepts calls.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Null until setVolume is first called, so a fresh player keeps its default volume.
     */
    private Float volume;

    /**
     * Gives IMediaPlayer listeners the position and duration, read from this view.
     */
    private final IMediaPlayer playerView = new IMediaPlayer() {
        @Override
        public long getCurrentPosition() {
            return IjkVideoView.this.getCurrentPosition();
        }

        @Override
        public long getDuration() {
            return IjkVideoView.this.getDuration();
        }
    };

    public IjkVideoView(Context context) {
        super(context);
        init();
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Uses super's setters directly, because this class's overrides would only store the wrapper
     * in a field.
     */
    private void init() {
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPlayer = mp;
                if (volume != null) {
                    mp.setVolume(volume, volume);
                }
                // Only a pending preparation moves to PREPARED. A state set meanwhile, such as
                // PLAYING from an early start, is kept.
                if (currentState == STATE_PREPARING) {
                    currentState = STATE_PREPARED;
                }
                if (platformPreparedListener != null) {
                    platformPreparedListener.onPrepared(mp);
                }
                if (preparedListener != null) {
                    preparedListener.onPrepared(playerView);
                }
            }
        });
        super.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                currentState = STATE_PLAYBACK_COMPLETED;
                if (platformCompletionListener != null) {
                    platformCompletionListener.onCompletion(mp);
                }
                if (completionListener != null) {
                    completionListener.onCompletion(playerView);
                }
            }
        });
        super.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                currentState = STATE_ERROR;
                // With no listener this returns false, leaving the error to VideoView's default
                // handling.
                return errorListener != null && errorListener.onError(mp, what, extra);
            }
        });
    }

    @Override
    public void setVideoPath(String path) {
        currentState = STATE_PREPARING;
        super.setVideoPath(path);
    }

    @Override
    public void start() {
        super.start();
        // Set after super.start whatever the earlier state, so it records the request rather than
        // confirmed playback.
        currentState = STATE_PLAYING;
    }

    @Override
    public void pause() {
        super.pause();
        // Pausing from any state but PLAYING leaves the state as it was.
        if (currentState == STATE_PLAYING) {
            currentState = STATE_PAUSED;
        }
    }

    @Override
    public void stopPlayback() {
        super.stopPlayback();
        currentState = STATE_IDLE;
        mediaPlayer = null;
    }

    /** Stops and drops the player. */
    public void release(boolean clearTargetState) {
        // Goes through stopPlayback, so the state becomes STATE_IDLE and the held player is
        // dropped.
        stopPlayback();
    }

    public int getCurrentState() {
        return currentState;
    }

    /** The kind of surface the video draws on; this view always uses its own surface. */
    public void setRender(int render) {
        this.render = render;
    }

    /** The volume of this video, 0 to 1. */
    public void setVolume(float volume) {
        this.volume = volume;
        if (mediaPlayer != null) {
            try {
                mediaPlayer.setVolume(volume, volume);
            } catch (IllegalStateException e) {
                // The player rejected the call in its current state. Dropping it stops further
                // tries, and the stored volume still applies at the next prepare.
                mediaPlayer = null;
            }
        }
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        this.completionListener = listener;
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        this.preparedListener = listener;
    }

    /**
     * The platform setters only store the listener. The wrappers call it before the IMediaPlayer
     * listener of the same event.
     */
    @Override
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        this.platformCompletionListener = listener;
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        this.platformPreparedListener = listener;
    }

    @Override
    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        this.errorListener = listener;
    }
}
