/*
 * Overlays playback controls on an IjkVideoView handed in through setVideoView. The controls are a
 * top bar with back and title, and a bottom bar with play/pause, times, seek bar and zoom. A
 * Handler carries two messages. Message 1 refreshes the times and seek bar and sends itself again
 * every 500 ms. Message 2 hides both bars if the video is playing and cancels both messages.
 * Starting or resuming playback begins the refresh and schedules hiding after 5 s, while pausing
 * or stopping cancels both so the bars stay up. Clicks are forwarded to a ControlListener and
 * playback changes to a VideoStatusListener.
 */
package com.cyvorio.exercise.widgets;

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
import com.cyvorio.exercise.R;
import com.cyvorio.exercise.video.VideoStatusListener;
import com.cyvorio.exercise.video.VideoControl;
import com.cyvorio.rc.commons.service.CommonView;

import java.lang.reflect.Field;
import java.text.DecimalFormat;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Describe: 视频播放控制器view
 */
public class VideoViewControlViewImpl extends RelativeLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, VideoControl, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnPreparedListener {


    // 回退按钮
    private ImageView backView;
    // 标题
    private TextView titleView;
    // 播放按钮
    private ImageView playView;
    // 暂停按钮
    private ImageView pauseView;
    // 当前时间
    private TextView currentTimeView;
    // 总时间
    private TextView totalTimeView;
    // 进度条
    private SeekBar seekBar;
    //全屏、回复全屏
    private ImageView zoomView;
    // 控制器显示标识
    private boolean isShow;

    // 视频view
    private IjkVideoView videoView;

    // 上面部分的容器
    private ViewGroup top;
    // 底部部分的容器
    private ViewGroup bottom;

    // 控制部分点击事件接口
    private ControlListener controlAction;
    //全屏、回复全屏
    private ControlListener.ZoomStatus zoomStatus;
    // 视频状态变化接口
    private VideoStatusListener statusListener;

    // 后台播放音乐
    private CommonView baseExercisePresenter;


    /**
     * The pattern pads numbers to two digits: 5 becomes "05", and 125 stays "125".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("00");


    /**
     * A Handler built without a Looper uses the looper of the thread that constructs this view, so
     * both messages run on that thread. Message 1 keeps sending itself again until something
     * removes it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    updateProgressUi();
                    sendEmptyMessageDelayed(1, 500);
                    break;
                // Message 2 always clears isShow and ends the refresh loop. The bars are hidden
                // only while playing, so after a pause they stay visible.
                case 2:
                    isShow = false;
                    if (videoView != null && videoView.isPlaying()) {
                        top.setVisibility(View.GONE);
                        bottom.setVisibility(View.GONE);
                    }
                    removeMessages(2);
                    removeMessages(1);
                    break;

            }
            super.handleMessage(msg);
        }
    };
    /**
     * viewStyle is read into backText; the other methods here never read it.
     */
    private String backText;
    /**
     * Defaults to false, so the top bar stays GONE unless the attribute turns it on.
     */
    private boolean showTopView;
    private int mSeekBarMaxHeight;
    private int heigter;

    public VideoViewControlViewImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.layout_video_view_control_view, this);
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.VideoViewControlViewElement);
        backText = typedArray.getString(R.styleable.VideoViewControlViewElement_viewStyle);
        showTopView = typedArray.getBoolean(R.styleable.VideoViewControlViewElement_isShowTop, false);
        // Both defaults are raw pixel values: 4 px for the seek bar and 44 px for the height of
        // both bars.
        mSeekBarMaxHeight = typedArray.getDimensionPixelSize(R.styleable.VideoViewControlViewElement_seekBarHeight, 4);
        heigter = typedArray.getDimensionPixelSize(R.styleable.VideoViewControlViewElement_navigationHeight, 44);

        // The TypedArray is returned to its pool once all values are read.
        typedArray.recycle();
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The service is looked up by name from the application context. start() and release()
        // call onBackPressed on it before starting the video.
        baseExercisePresenter = (CommonView) BaseApp
                .getAppContext().getSystemService("srv_bg_audio");

        top = (ViewGroup) findViewById(R.id.top);
        backView = (ImageView) findViewById(R.id.video_back);
        backView.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_blockade_content_row_title);
        titleView.setOnClickListener(this);
        bottom = (ViewGroup) findViewById(R.id.bottom);
        bottom.setOnClickListener(this);
        playView = (ImageView) findViewById(R.id.play);
        playView.setOnClickListener(this);
        pauseView = (ImageView) findViewById(R.id.pause);
        pauseView.setOnClickListener(this);
        currentTimeView = (TextView) findViewById(R.id.time_current);
        totalTimeView = (TextView) findViewById(R.id.time_total);
        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        seekBar.setOnSeekBarChangeListener(this);
        zoomView = (ImageView) findViewById(R.id.zoom);
        zoomView.setOnClickListener(this);

        // This must run after seekBar is assigned, because setSeekBarHeight writes into it by
        // reflection.
        setSeekBarHeight(mSeekBarMaxHeight);

        // The cast needs top and bottom to carry RelativeLayout layout params; any other parent
        // type throws ClassCastException.
        RelativeLayout.LayoutParams params = (LayoutParams) top.getLayoutParams();
        params.height = heigter;
        top.setLayoutParams(params);
        RelativeLayout.LayoutParams params1 = (LayoutParams) bottom.getLayoutParams();
        params1.height = heigter;
        bottom.setLayoutParams(params1);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN toggles the bars; the rest of the gesture goes to the default handling.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                toggleControls();
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Back and title both report back().
        if (id == R.id.video_back || id == R.id.tv_blockade_content_row_title) {
            if (controlAction != null) {
                controlAction.back();
            }
        } else if (id == R.id.play) {
            // The play button calls release(), which resumes the video. The pause button calls
            // reset(), which pauses it.
            release();
        } else if (id == R.id.pause) {
            reset();
        } else if (id == R.id.zoom) {

            // IN reports onVideoHide and OUT reports onVideoShow; a null zoomStatus does nothing.
            if (controlAction != null) {
                if (zoomStatus == ControlListener.ZoomStatus.IN) {
                    controlAction.onVideoHide();
                } else if (zoomStatus == ControlListener.ZoomStatus.OUT) {
                    controlAction.onVideoShow();
                }
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Seeking happens only when the thumb is let go. Progress is in milliseconds, because
     * updateProgressUi sets max to the duration in ms rounded down to whole seconds.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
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
     * Reports onPlay and shows the pause button, then starts the refresh loop and the 5 s hide
     * timer. The visibility and handler steps run even when videoView is null.
     */
    @Override
    public void start() {


        if (videoView != null) {
            baseExercisePresenter.onBackPressed();
            videoView.start();
            if (statusListener != null) {
                statusListener.onPlay();
            }
        }
        top.setVisibility(showTopView ? View.VISIBLE : View.GONE);
        bottom.setVisibility(View.VISIBLE);
        playView.setVisibility(View.GONE);
        pauseView.setVisibility(View.VISIBLE);
        handler.sendEmptyMessage(1);
        handler.sendEmptyMessageDelayed(2, 5000);

    }

    /**
     * Pauses the video and reports onPause. Cancelling both messages keeps the bars up, with the
     * play button showing.
     */
    @Override
    public void reset() {
        if (videoView != null) {
            videoView.pause();
            if (statusListener != null) {
                statusListener.onPause();
            }
        }
        top.setVisibility(showTopView ? View.VISIBLE : View.GONE);
        bottom.setVisibility(View.VISIBLE);
        playView.setVisibility(View.VISIBLE);
        pauseView.setVisibility(View.GONE);
        handler.removeMessages(2);
        handler.removeMessages(1);
    }

    @Override
    public void release() {

        // Same steps as start(), but it reports onResume instead of onPlay.
        if (videoView != null) {
            baseExercisePresenter.onBackPressed();
            videoView.start();
            if (statusListener != null) {
                statusListener.onResume();
            }
        }
        top.setVisibility(showTopView ? View.VISIBLE : View.GONE);
        bottom.setVisibility(View.VISIBLE);
        playView.setVisibility(View.GONE);
        pauseView.setVisibility(View.VISIBLE);
        handler.sendEmptyMessage(1);
        handler.sendEmptyMessageDelayed(2, 5000);
    }

    /**
     * Same visible result as reset(), but it stops playback and reports onStop.
     */
    public void stopPlayback() {
        if (videoView != null) {
            videoView.stopPlayback();
            if (statusListener != null) {
                statusListener.onStop();
            }
        }
        top.setVisibility(showTopView ? View.VISIBLE : View.GONE);
        bottom.setVisibility(View.VISIBLE);
        playView.setVisibility(View.VISIBLE);
        pauseView.setVisibility(View.GONE);
        handler.removeMessages(2);
        handler.removeMessages(1);
    }

    /**
     * A null title hides the title view. A later non-null call sets the text but does not make it
     * visible again.
     */
    @Override
    public void setup(String title) {
        if (title != null) {
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }
    }

    /**
     * Registers this view for completion and prepared callbacks. Passing null only clears the
     * field.
     */
    @Override
    public void setVideoView(IjkVideoView videoView) {
        this.videoView = videoView;
        if (this.videoView != null){
            this.videoView.setOnCompletionListener(this);
            this.videoView.setOnPreparedListener(this);
        }
    }

    @Override
    public void setControlAction(ControlListener controlAction) {
        this.controlAction = controlAction;
    }

    /**
     * IN shows the zoom-out image and OUT shows the zoom-in image; null leaves the image
     * unchanged.
     */
    @Override
    public void setZoomStatus(ControlListener.ZoomStatus zoomStatus) {
        this.zoomStatus = zoomStatus;
        if (this.zoomStatus == ControlListener.ZoomStatus.IN) {
            zoomView.setImageResource(R.drawable.video_explain_zoom_out_pressed);
        } else if (this.zoomStatus == ControlListener.ZoomStatus.OUT) {
            zoomView.setImageResource(R.drawable.video_explain_zoom_in_pressed);
        }

    }

    @Override
    public void setVisibility(int visibility) {
        // Becoming visible starts the refresh loop and the 5 s hide timer. Any other value hides
        // both bars and stops the refresh but leaves a pending message 2.
        if (visibility == VISIBLE) {
            handler.sendEmptyMessage(1);
            handler.sendEmptyMessageDelayed(2, 5000);
        } else {
            top.setVisibility(GONE);
            bottom.setVisibility(GONE);
            handler.removeMessages(1);
        }
        super.setVisibility(visibility);
    }

    @Override
    public void hide() {
        // stopPlayback reports onStop and already removes both messages.
        stopPlayback();
        handler.removeMessages(1);
        handler.removeMessages(2);
    }

    @Override
    public void setOnStatusChangeListener(VideoStatusListener statusListener) {
        this.statusListener = statusListener;
    }


    /**
     * Runs on each message 1. Bar visibility and the play/pause buttons follow isPlaying. The seek
     * values are cut to whole seconds by integer division, so 65432 ms becomes 65000.
     */
    private void updateProgressUi() {
        // 更新播放进度ui
        if (videoView != null) {
            top.setVisibility(showTopView ? View.VISIBLE : View.GONE);
            bottom.setVisibility(View.VISIBLE);
            playView.setVisibility(videoView.isPlaying() ? View.GONE : View.VISIBLE);
            pauseView.setVisibility(videoView.isPlaying() ? View.VISIBLE : View.GONE);
            currentTimeView.setText(formatTime(videoView.getCurrentPosition()));
            totalTimeView.setText(formatTime(videoView.getDuration()));
            seekBar.setMax(videoView.getDuration() / 1000 * 1000);
            seekBar.setProgress(videoView.getCurrentPosition() / 1000 * 1000);
        }
    }

    /**
     * 切换控制器状态
     */
    private void toggleControls() {
        // The listener hears the new state, which is the opposite of isShow.
        if (statusListener != null) {
            if (isShow) {
                statusListener.onControlVisibilityChange(false);
            } else {
                statusListener.onControlVisibilityChange(true);
            }
        }
        // setVideoView must have given a non-null view before the first touch, since this is read
        // without a null check. While playing, a shown state hides at once through message 2, and
        // a hidden state shows the bars and restarts the refresh and the 5 s timer. While not
        // playing, the bars are shown and both messages cancelled, so they stay up with fixed
        // values.
        if (videoView.isPlaying()) {
            if (isShow) {
                handler.removeMessages(2);
                handler.sendEmptyMessage(2);
            } else {
                isShow = true;
                top.setVisibility(showTopView ? View.VISIBLE : View.GONE);
                bottom.setVisibility(View.VISIBLE);
                handler.sendEmptyMessage(1);
                handler.removeMessages(2);
                handler.sendEmptyMessageDelayed(2, 5000);
            }
        } else {
            isShow = true;
            top.setVisibility(showTopView ? View.VISIBLE : View.GONE);
            bottom.setVisibility(View.VISIBLE);
            handler.removeMessages(1);
            handler.removeMessages(2);
        }
    }

    /**
     * 格式化时间
     */
    private String formatTime(int time) {
        // Converts milliseconds to mm:ss without wrapping minutes. Example: 125000 gives 125 s %
        // 60 = 5 and min 2, so "02:05", while 3725000 gives "62:05".
        int second = time / 1000;
        second %= 60;
        int min = time / 1000 / 60;
        return decimalFormat.format(min) + ":" + decimalFormat.format(second);
    }

    /**
     * 设置进度条的高度
     */
    private void setSeekBarHeight(int height) {
        // Both the maximum and minimum height are set to the same value, so the bar is drawn
        // exactly that tall. A missing field is skipped, and an IllegalAccessException is
        // swallowed, leaving the default height.
        try {
            Field field = findField(seekBar, "mMaxHeight");
            if (field != null) {
                field.setAccessible(true);
                field.setInt(seekBar, height);
            }
            field = findField(seekBar, "mMinHeight");
            if (field != null) {
                field.setAccessible(true);
                field.setInt(seekBar, height);
            }
        } catch (IllegalAccessException e) {

        }
    }

    /**
     * Searches from the runtime class upward, stopping before Object, and returns the first
     * declared field with that name, or null if none matches.
     */
    private static Field findField(Object object, String name) {
        Class<?> clazz = object.getClass();

        while (clazz != Object.class) {
            try {
                return clazz.getDeclaredField(name);
            } catch (Exception e) {
                // 这里甚么都不要做！并且这里的异常必须这样写，不能抛出去。
                // 如果这里的异常打印或者往外抛，则就不会执行clazz =
                // clazz.getSuperclass(),最后就不会进入到父类中了

            }

            clazz = clazz.getSuperclass();
        }

        return null;
    }

    /**
     * Unlike updateProgressUi, this sets the seek bar max and progress to full milliseconds,
     * without rounding to seconds. Pending handler messages are left as they are.
     */
    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {
        Logger.d("exercise interesting video", videoView.getDuration() + "");
        Logger.d("exercise interesting video", videoView.getCurrentPosition() + "");
        playView.setVisibility(View.VISIBLE);
        pauseView.setVisibility(View.GONE);
        currentTimeView.setText(formatTime(videoView.getCurrentPosition()));
        totalTimeView.setText(formatTime(videoView.getDuration()));
        seekBar.setMax(videoView.getDuration());
        seekBar.setProgress(videoView.getCurrentPosition());
        if (statusListener != null) {
            statusListener.onComplete();
        }
    }

    /**
     * Forwards the prepared event only; nothing in the UI changes here.
     */
    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {
        if (statusListener != null) {
            statusListener.onPrepared();
        }
    }
}
