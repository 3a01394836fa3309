/*
 * Passes an IjkVideoView's callbacks and control calls on to listeners. The constructor hooks the
 * view's prepared, completion and error callbacks. Those callbacks, and setDataSource, start,
 * pause and release, each read the view's state afterwards and report it, so the view must update
 * its state before returning. seekTo and isPlaying forward without any event.
 */
package com.cyvorio.base.video;

import android.media.MediaPlayer;

import com.cyvorio.base.video.ijkplayer.IjkVideoView;
import com.cyvorio.base.video.listener.OnErrorListener;
import com.cyvorio.base.video.listener.OnPlayStatusChangeListener;
import com.cyvorio.base.video.listener.OnVolumeChangeListener;
import com.cyvorio.base.video.listener.RatioListener;

/**
 * Drives an IjkVideoView: opens, plays, pauses, seeks and releases the video, and tells its
 * listeners each state (IjkVideoView.STATE_...), the video's ratio, volume changes and errors.
 */
public class IjkVideoPlayer {

    private final IjkVideoView videoView;
    private OnPlayStatusChangeListener statusListener;
    private OnVolumeChangeListener volumeListener;
    private OnErrorListener errorListener;
    private RatioListener ratioListener;

    public IjkVideoPlayer(IjkVideoView videoView) {
        this.videoView = videoView;
        // The view moves PREPARING to PREPARED before calling this, so the status reported here is
        // usually STATE_PREPARED.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                notifyStatus();
                // The float cast avoids integer division: 1280x720 gives about 1.78, not 1. A zero
                // height is skipped, so no ratio is sent.
                if (ratioListener != null && mp.getVideoHeight() > 0) {
                    ratioListener.onRatioChanged(mp.getVideoWidth() / (float) mp.getVideoHeight());
                }
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                notifyStatus();
            }
        });
        // The view has already set STATE_ERROR. Returning true marks the error handled, so
        // VideoView skips its default error handling.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                notifyStatus();
                if (errorListener != null) {
                    errorListener.onError(what, extra);
                }
                return true;
            }
        });
    }

    /**
     * Each setter replaces the previous listener. Null turns that event off, since every report
     * checks for null.
     */
    public void setOnPlayStatusChangeListener(OnPlayStatusChangeListener listener) {
        this.statusListener = listener;
    }

    public void setOnVolumeChangeListener(OnVolumeChangeListener listener) {
        this.volumeListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        this.errorListener = listener;
    }

    public void setRatioListener(RatioListener listener) {
        this.ratioListener = listener;
    }

    /**
     * The view enters STATE_PREPARING in setVideoPath, so that is the state reported.
     */
    public void setDataSource(String path) {
        videoView.setVideoPath(path);
        notifyStatus();
    }

    public void start() {
        videoView.start();
        notifyStatus();
    }

    public void pause() {
        videoView.pause();
        notifyStatus();
    }

    public void seekTo(int msec) {
        videoView.seekTo(msec);
    }

    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    /** Sets the video's volume, 0 to 1. */
    public void setVolume(float percent) {
        // The view keeps the value and applies it once the player is prepared, so it may be set
        // before setDataSource. The listener gets the value as passed, unchecked.
        videoView.setVolume(percent);
        if (volumeListener != null) {
            volumeListener.onVolumeChange(percent);
        }
    }

    public void release() {
        videoView.release(true);
        notifyStatus();
    }

    private void notifyStatus() {
        if (statusListener != null) {
            statusListener.onPlayStatusChange(videoView.getCurrentState());
        }
    }
}
