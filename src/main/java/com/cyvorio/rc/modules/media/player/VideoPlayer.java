/*
 * Drives a VideoView through the BasePlayer states: prepared gives READY, completion gives FINISH
 * and a started playback gives PLAY. play only posts MSG_START_PLAY to a handler on the main
 * looper. startPlayback then runs on the main thread, sets the URI from the stored url, starts the
 * view and requests focus.
 */
package com.cyvorio.rc.modules.media.player;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.widget.VideoView;

import com.solsabex.framework.log.Logger;

/**
 * 视频播放器<br/>
 */
public class VideoPlayer extends BasePlayer {

    private VideoView videoView;

    private Handler handler;

    private final Object lock = new Object();

    /**
     * Read only when startPlayback runs, so setDataSource is needed before the queued start
     * message is handled; otherwise the empty default is parsed.
     */
    private String url = "";

    private long position = 0;

    public VideoPlayer(VideoView videoView) {
        this.videoView = videoView;
        setupListeners();
    }

    private void setupListeners() {
        HandlerThread thread = new HandlerThread("event handler thread", Thread.MAX_PRIORITY);
        thread.start();

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                setState(STATE_READY);
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {//播放完成后
            @Override
            public void onCompletion(MediaPlayer mp) {
                Logger.d("", "");
                setState(STATE_FINISH);
            }
        });

        // Bound to the main looper, so handleMessage and startPlayback run on the UI thread
        // whichever thread calls play.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                VideoPlayer.this.handlePlayerMessage(msg);
            }
        };
    }

    @Override
    public void setDataSource(String url) {
        this.url = url;
    }

    @Override
    public void play() {
        if (handler != null) {
            Message msg = handler.obtainMessage(MSG_START_PLAY);
            handler.sendMessage(msg);
        }
    }

    public void handlePlayerMessage(Message msg) {
        // Only MSG_START_PLAY is acted on; other message codes are ignored.
        switch (msg.what) {
            case MSG_START_PLAY:
                startPlayback();
                break;
        }
    }

    /**
     * 开始播放
     */
    private void startPlayback() {
        if (state != STATE_NONE && state != STATE_FINISH) {
            synchronized (lock) {
                //非空闲且未播放完成时，锁住当前线程等待
                try {
                    lock.wait();
                } catch (InterruptedException e) {

                }
            }
        }
        if (videoView != null) {
            videoView.setVideoURI(Uri.parse(url));
            if (position > 0) {
                position = 0;
            }
            videoView.start();
            videoView.requestFocus();
            // Reports STATE_PLAY after start, so a listener sees PLAY following any READY from
            // preparation.
            setState(STATE_PLAY);
        }
    }
}
