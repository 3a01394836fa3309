/*
 * Lays a tappable title bar over a video player and passes the player's state changes on to a
 * VideoControllerListener. setVideoPlayer makes this view the player's listener, and startPlay
 * then starts playback. onStateChanged hides the bar when the player reports ready (in OUT mode)
 * and shows it again when the video finishes. Tapping the bar asks the listener to finish. The
 * listener must be set before any state arrives: states that come without one are dropped, and the
 * bar changes with them. release detaches the player so that it stops calling back.
 */
package com.cyvorio.rc.base.video;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cyvorio.rc.modules.media.listener.PlayerListener;
import com.cyvorio.rc.modules.media.player.VideoPlayer;

/**
 * The bar over a training video: its title and a back button; it starts the player and tells
 * its listener when the video is ready and when it ends.
 */
public class VideoController extends FrameLayout implements PlayerListener {

    /** The player's states, as {@link com.cyvorio.rc.modules.media.player.BasePlayer} numbers them. */
    private static final int STATE_READY = 2;
    private static final int STATE_FINISH = 5;

    private final TextView titleView;
    private VideoPlayer player;
    private VideoControllerListener listener;
    private ControllerMode mode = ControllerMode.OUT;

    public VideoController(Context context) {
        this(context, null);
    }

    public VideoController(Context context, AttributeSet attrs) {
        super(context, attrs);
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Black with alpha 0x80, so the video shows through behind the title.
        titleView.setBackgroundColor(0x80000000);
        titleView.setPadding(24, 16, 24, 16);
        // The "< " prefix acts as the back arrow; setTitle keeps it in front of any title, and a
        // null title leaves only the arrow.
        titleView.setText("< ");
        titleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.finishWithStatus();
                }
            }
        });
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    public void setTitle(String title) {
        titleView.setText("< " + (title == null ? "" : title));
    }

    public void setVideoPlayer(VideoPlayer player) {
        this.player = player;
        // The player is dereferenced here, so it must not be null; from now on its state changes
        // arrive at onStateChanged.
        player.setListener(this);
    }

    public void setListener(VideoControllerListener listener) {
        this.listener = listener;
    }

    public void setMode(ControllerMode mode) {
        this.mode = mode;
        titleView.setVisibility(VISIBLE);
    }

    public void startPlay() {
        if (player != null) {
            player.play();
        }
    }

    /** The bar shows again when the page comes back. */
    public void onResume() {
        titleView.setVisibility(VISIBLE);
    }

    public void onPause() {
    }

    public void release() {
        if (player != null) {
            // Clearing the player's listener first keeps late state callbacks from reaching this
            // view; afterwards startPlay does nothing.
            player.setListener(null);
            player = null;
        }
    }

    @Override
    public void onStateChanged(int state) {
        if (listener == null) {
            return;
        }
        if (state == STATE_READY) {
            if (mode == ControllerMode.OUT) {
                titleView.setVisibility(GONE);
            }
            listener.onPlayPrepared();
        } else if (state == STATE_FINISH) {
            titleView.setVisibility(VISIBLE);
            listener.onVideoFinished();
        }
    }
}
