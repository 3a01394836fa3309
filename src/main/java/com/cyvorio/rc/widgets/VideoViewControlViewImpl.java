/*
 * Overlay of playback controls for an IjkVideoView: a top bar with back and title, and a bottom
 * bar with play, pause, times, a seek bar and zoom. Clicks drive the video and a ControlAction,
 * and each change is reported to an optional VideoStatusListener. A Handler runs the display.
 * Message 1 refreshes times, seek bar and buttons every 500 ms. Message 2 marks the controls
 * hidden, hides both bars if the video is still playing, and stops the refresh. Play, reset and
 * toggling the controls on queue message 2 five seconds ahead. Video calls need setVideoView
 * first, but the bar visibility changes happen either way.
 */
package com.cyvorio.rc.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solsabex.framework.log.Logger;
import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.base.video.ijkplayer.IjkVideoView;
import com.cyvorio.rc.base.video.VideoControl;
import com.cyvorio.rc.base.video.VideoStatusListener;
import com.cyvorio.rc.commons.service.CommonView;
import com.cyvorio.rc.student.pk.R;

import java.lang.reflect.Field;
import java.text.DecimalFormat;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 显示视频讲解控制view
 */
public class VideoViewControlViewImpl extends RelativeLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        VideoControl, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnPreparedListener {

    private ViewGroup topBar;
    private ImageView backButton;
    private TextView titleView;
    private ViewGroup bottomBar;
    private ImageView playButton;
    private ImageView pauseButton;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private SeekBar seekBar;
    private ImageView zoomButton;

    private IjkVideoView videoView;
    /**
     * Pads minutes and seconds to two digits, so 5 becomes "05".
     */
    private DecimalFormat timeFormat = new DecimalFormat("00");

    /**
     * toggleControls reads this to choose between showing and hiding; message 2 clears it.
     */
    private boolean controlsShown;
    private ControlAction controlAction;
    private ControlAction.ZoomStatus zoomState;
    private com.cyvorio.rc.base.video.VideoStatusListener statusListener;
    private CommonView audioService;

    private String customTitle;

    /**
     * When false, the top bar is set GONE in every state while the bottom bar is still shown.
     */
    private boolean alwaysShowControls;

    private int seekBarHeight;
    private int controlBarHeight;

    /**
     * Reads four styled attributes by index: the title text, whether the top bar stays visible,
     * the seek bar height (default 4 px) and the bar height (default 44 px).
     */
    public VideoViewControlViewImpl(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(getContext(), R.layout.layout_video_view_control_view, this);

        TypedArray typedArray = context.obtainStyledAttributes(
                attrs, R.styleable.VideoViewControlViewElement);
        customTitle = typedArray.getString(0);

        alwaysShowControls = typedArray.getBoolean(1, false);

        seekBarHeight = typedArray.getDimensionPixelSize(2, 4);

        controlBarHeight = typedArray.getDimensionPixelSize(3, 44);

        typedArray.recycle();
    }

    @Override
    protected void onFinishInflate() {
        // Child views are looked up here, so they exist only once inflation from XML has finished.
        // The heights read in the constructor are already set by then.
        super.onFinishInflate();

        audioService = (CommonView) BaseApp.getAppContext().getSystemService("srv_bg_audio");

        topBar = (ViewGroup) findViewById(R.id.top);
        backButton = (ImageView) findViewById(R.id.video_back);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_blockade_content_row_title);
        titleView.setOnClickListener(this);
        bottomBar = (ViewGroup) findViewById(R.id.bottom);
        bottomBar.setOnClickListener(this);
        playButton = (ImageView) findViewById(R.id.play);
        playButton.setOnClickListener(this);
        pauseButton = (ImageView) findViewById(R.id.pause);
        pauseButton.setOnClickListener(this);
        currentTimeView = (TextView) findViewById(R.id.time_current);
        totalTimeView = (TextView) findViewById(R.id.time_total);
        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        seekBar.setOnSeekBarChangeListener(this);
        zoomButton = (ImageView) findViewById(R.id.zoom);
        zoomButton.setOnClickListener(this);

        // Applies the styled seek bar height through reflection, then gives both bars the styled
        // height.
        setSeekBarHeight(seekBarHeight);

        RelativeLayout.LayoutParams topLP = (RelativeLayout.LayoutParams) topBar.getLayoutParams();
        topLP.height = controlBarHeight;
        topBar.setLayoutParams(topLP);

        RelativeLayout.LayoutParams bottomLP = (RelativeLayout.LayoutParams) bottomBar.getLayoutParams();
        bottomLP.height = controlBarHeight;
        bottomBar.setLayoutParams(bottomLP);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN toggles, so one tap toggles once however many move events follow. The
        // event still goes on to RelativeLayout.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                toggleControls();
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Title and back both trigger back. Play resumes through reset rather than play, so
            // the listener hears onResume.
            case R.id.tv_blockade_content_row_title:
            case R.id.video_back:
                if (controlAction != null) {
                    controlAction.back();
                }
                break;
            case R.id.play:
                reset();
                break;
            case R.id.pause:
                pause();
                break;
            case R.id.zoom:
                if (controlAction != null) {
                    // IN detaches the video and OUT attaches it. Until setZoomStatus has been
                    // called, a click does nothing.
                    if (zoomState == ControlAction.ZoomStatus.IN) {
                        controlAction.detachVideo();
                    } else if (zoomState == ControlAction.ZoomStatus.OUT) {
                        controlAction.attachVideo();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Seek bar values are milliseconds, because updateProgress fills max and progress from the
        // video's positions, so progress goes straight to seekTo.
        if (videoView != null) {
            videoView.seekTo(seekBar.getProgress());
            currentTimeView.setText(formatTime(videoView.getCurrentPosition()));
            totalTimeView.setText(formatTime(videoView.getDuration()));
        }
        if (statusListener != null) {
            statusListener.onSeekComplete();
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the view, so messages
     * run there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    updateProgress();
                    // Message 1 keeps rescheduling itself until pause, stop, release, hiding or
                    // message 2 removes it.
                    sendEmptyMessageDelayed(1, 500);
                    break;
                }
                case 2: {
                    controlsShown = false;
                    // The bars are hidden only while playing, but the flag is cleared and the
                    // refresh stops either way.
                    if (videoView != null && videoView.isPlaying()) {
                        topBar.setVisibility(View.GONE);
                        bottomBar.setVisibility(View.GONE);
                    }
                    // Removing message 2 drops any other queued hide, so one hide is not followed
                    // by a second.
                    removeMessages(2);
                    removeMessages(1);
                    break;
                }
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void play() {
        if (videoView != null) {
            // The audio service's onBackPressed is called before the video starts.
            audioService.onBackPressed();
            videoView.start();
            if (statusListener != null) {
                statusListener.onPlay();
            }
        }
        // Shows the bottom bar with pause in place of play, starts the refresh now and queues the
        // hide five seconds later.
        topBar.setVisibility(alwaysShowControls ? View.VISIBLE : View.GONE);
        bottomBar.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.GONE);
        pauseButton.setVisibility(View.VISIBLE);
        handler.sendEmptyMessage(1);
        handler.sendEmptyMessageDelayed(2, 5000);
    }

    @Override
    public void pause() {
        if (videoView != null) {
            videoView.pause();
            if (statusListener != null) {
                statusListener.onPause();
            }
        }
        topBar.setVisibility(alwaysShowControls ? View.VISIBLE : View.GONE);
        bottomBar.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.VISIBLE);
        pauseButton.setVisibility(View.GONE);
        // Clearing both messages keeps the paused bars on screen and frozen.
        handler.removeMessages(2);
        handler.removeMessages(1);
    }

    @Override
    public void reset() {
        // Same steps as play, but the listener is told onResume instead of onPlay.
        if (videoView != null) {
            audioService.onBackPressed();
            videoView.start();
            if (statusListener != null) {
                statusListener.onResume();
            }
        }
        topBar.setVisibility(alwaysShowControls ? View.VISIBLE : View.GONE);
        bottomBar.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.GONE);
        pauseButton.setVisibility(View.VISIBLE);
        handler.sendEmptyMessage(1);
        handler.sendEmptyMessageDelayed(2, 5000);
    }

    public void stopVideo() {
        if (videoView != null) {
            // After stopping, the bars stay visible with play shown, and both messages are cleared
            // so nothing refreshes or hides them.
            videoView.stopPlayback();
            if (statusListener != null) {
                statusListener.onStop();
            }
        }
        topBar.setVisibility(alwaysShowControls ? View.VISIBLE : View.GONE);
        bottomBar.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.VISIBLE);
        pauseButton.setVisibility(View.GONE);
        handler.removeMessages(2);
        handler.removeMessages(1);
    }

    @Override
    public void setup(String title) {
        // A null title hides the title view; a non-null one only sets its text.
        if (title != null) {
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }

    }

    @Override
    public void setVideoView(IjkVideoView videoView) {
        this.videoView = videoView;
        // The control registers itself for completion and prepared events on the new video; a null
        // video leaves only the field cleared.
        if (this.videoView != null) {
            this.videoView.setOnCompletionListener(this);
            this.videoView.setOnPreparedListener(this);
        }
    }

    @Override
    public void setControlAction(ControlAction action) {
        this.controlAction = action;
    }

    @Override
    public void setZoomStatus(ControlAction.ZoomStatus status) {
        zoomState = status;
        // The icon shows the action a click will take: IN shows zoom-out, OUT shows zoom-in.
        if (zoomState == ControlAction.ZoomStatus.IN) {
            zoomButton.setImageResource(R.drawable.video_explain_zoom_out_pressed);
        } else if (zoomState == ControlAction.ZoomStatus.OUT) {
            zoomButton.setImageResource(R.drawable.video_explain_zoom_in_pressed);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Showing starts the refresh and queues a hide. Hiding sets both bars GONE and stops the
        // refresh but leaves any queued message 2.
        if (visibility == VISIBLE) {
            handler.sendEmptyMessage(1);
            handler.sendEmptyMessageDelayed(2, 5000);
        } else {
            topBar.setVisibility(GONE);
            bottomBar.setVisibility(GONE);
            handler.removeMessages(1);
        }
        super.setVisibility(visibility);
    }

    @Override
    public void release() {
        stopVideo();
        handler.removeMessages(1);
        handler.removeMessages(2);
    }

    public void setOnStatusChangeListener(VideoStatusListener statusListener) {
        this.statusListener = statusListener;
    }

    private void updateProgress() {
        if (videoView != null) {
            topBar.setVisibility(alwaysShowControls ? View.VISIBLE : View.GONE);
            bottomBar.setVisibility(View.VISIBLE);
            playButton.setVisibility(videoView.isPlaying() ? GONE : VISIBLE);
            pauseButton.setVisibility(videoView.isPlaying() ? VISIBLE : GONE);
            currentTimeView.setText(formatTime(videoView.getCurrentPosition()));
            totalTimeView.setText(formatTime(videoView.getDuration()));
            // Max and progress are rounded down to whole seconds. A duration of 65432 ms gives max
            // 65000, and a position of 12345 ms gives 12000.
            seekBar.setMax((videoView.getDuration() / 1000) * 1000);
            seekBar.setProgress((videoView.getCurrentPosition() / 1000) * 1000);
        }
    }

    private void toggleControls() {
        // The listener gets the new state: true when hidden controls are about to show, false when
        // shown ones will hide.
        if (statusListener != null) {
            if (controlsShown) {
                statusListener.onControlsToggle(false);
            } else {
                statusListener.onControlsToggle(true);
            }
        }
        // While playing, a tap on shown controls hides them at once. A tap on hidden ones shows
        // them, refreshes, and queues a hide five seconds on.
        if (videoView != null && videoView.isPlaying()) {
            if (controlsShown) {
                handler.removeMessages(2);
                handler.sendEmptyMessage(2);
            } else {
                controlsShown = true;
                topBar.setVisibility(alwaysShowControls ? View.VISIBLE : View.GONE);
                bottomBar.setVisibility(View.VISIBLE);
                handler.sendEmptyMessage(1);
                handler.removeMessages(2);
                handler.sendEmptyMessageDelayed(2, 5000);
            }
        } else {
            // Paused or without a video, a tap always shows the bars and clears both messages, so
            // they stay up.
            controlsShown = true;
            topBar.setVisibility(alwaysShowControls ? View.VISIBLE : View.GONE);
            bottomBar.setVisibility(View.VISIBLE);
            handler.removeMessages(1);
            handler.removeMessages(2);
        }
    }

    private String formatTime(int duration) {
        // 65432 ms gives 65 s, which formats as 01:05. Minutes do not roll into hours, so two
        // hours shows 120:00.
        int seconds = duration / 1000;
        int second = seconds % 60, minu = seconds / 60;
        return timeFormat.format(minu) + ":" + timeFormat.format(second);
    }

    /**
     * Writes the private mMaxHeight and mMinHeight fields by reflection. A missing field or an
     * access error is ignored and the layout height stays.
     */
    private void setSeekBarHeight(int height) {
        try {
            Field maxHeightField = findField(seekBar, "mMaxHeight");
            if (maxHeightField != null) {
                maxHeightField.setAccessible(true);
                maxHeightField.setInt(seekBar, height);
            }

            Field minHeightField = findField(seekBar, "mMinHeight");
            if (minHeightField != null) {
                minHeightField.setAccessible(true);
                minHeightField.setInt(seekBar, height);
            }

        } catch (IllegalAccessException e) {
        }
    }

    /**
     * 沿类层次向上查找声明的字段，找不到时返回null
     */
    private static Field findField(Object o, String name) {
        Class cls = o.getClass();
        // The search stops before Object. Any lookup exception just moves it up to the superclass.
        while (cls != Object.class) {
            try {
                return cls.getDeclaredField(name);
            } catch (Exception e) {
            }
            cls = cls.getSuperclass();
        }
        return null;
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        Logger.i("exercise interesting video", "" + videoView.getDuration());
        Logger.i("exercise interesting video", "" + videoView.getCurrentPosition());
        playButton.setVisibility(VISIBLE);
        pauseButton.setVisibility(GONE);
        currentTimeView.setText(formatTime(videoView.getCurrentPosition()));
        totalTimeView.setText(formatTime(videoView.getDuration()));
        // At completion, max and progress take the exact millisecond values rather than the whole
        // seconds updateProgress uses.
        seekBar.setMax(videoView.getDuration());
        seekBar.setProgress(videoView.getCurrentPosition());
        if (statusListener != null) {
            statusListener.onComplete();
        }
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        // Only forwards the prepared event; playback does not start here.
        if (statusListener != null) {
            statusListener.onPrepared();
        }
    }

}
