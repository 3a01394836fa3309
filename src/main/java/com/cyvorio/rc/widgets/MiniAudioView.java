/*
 * Acts as a play/stop toggle for one audio source. Each play creates a new MediaPlayer that
 * prepares asynchronously and starts when ready. stop releases the player and restores the play
 * label, and it runs on completion, on a failed setDataSource, on a new setData and on detach. A
 * non-null player means the button is playing or preparing.
 */
package com.cyvorio.rc.widgets;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;

/**
 * A small button that plays a recorded answer and stops it when pressed again.
 */
public class MiniAudioView extends TextView implements View.OnClickListener {

    private String url;
    private MediaPlayer player;

    public MiniAudioView(Context context) {
        this(context, null);
    }

    public MiniAudioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        setText("▶");
        setOnClickListener(this);
    }

    /** The address or path of the audio. */
    public void setData(String url) {
        stop();
        this.url = url;
        // The button is disabled when there is no source.
        setEnabled(url != null && url.length() > 0);
    }

    @Override
    public void onClick(View v) {
        // A press while preparing or playing only stops.
        if (player != null) {
            stop();
            return;
        }
        if (url == null || url.length() == 0) {
            return;
        }
        player = new MediaPlayer();
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stop();
            }
        });
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        try {
            player.setDataSource(url);
            // Preparing asynchronously keeps the UI thread free, and onPrepared starts playback.
            player.prepareAsync();
            setText("■");
        } catch (IOException e) {
            // If setDataSource fails, the half-set player is released and the label is reset.
            stop();
        }
    }

    private void stop() {
        if (player != null) {
            // Clearing the field makes the next click create a fresh player.
            player.release();
            player = null;
        }
        setText("▶");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
    }
}
