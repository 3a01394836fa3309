/*
 * Plays one video as a landscape page through IjkVideoPlayer wrapped around an IjkVideoView, with
 * top and bottom control bars that hide three seconds after the last touch. The path, title and
 * seek-saving flag come from the fragment arguments. The fullScreen and useLocalPath setters only
 * take effect if they are called before onViewCreatedImpl reads them. Play-status callbacks start
 * or stop a once-per-second handler loop that refreshes the times and the seek bar and records the
 * position. Status 4 saves that position to preferences keyed by path, and status 5 resets it and
 * closes the page.
 */
package com.cyvorio.rc.modules.m;

import android.annotation.TargetApi;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.log.Logger;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.ThreadUtils;
import com.solsabex.framework.utils.ToastUtil;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.base.video.IjkVideoPlayer;
import com.cyvorio.base.video.ijkplayer.IjkVideoView;
import com.cyvorio.base.video.listener.OnErrorListener;
import com.cyvorio.base.video.listener.OnPlayStatusChangeListener;
import com.cyvorio.base.video.listener.OnVolumeChangeListener;
import com.cyvorio.rc.base.utils.TimeFormatUtils;
import com.cyvorio.rc.commons.service.CommonView;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.util.VideoCacheUtils;
import com.cyvorio.rc.student.pk.R;

import java.lang.reflect.Field;
import java.text.DecimalFormat;

/**
 * 基于IjkVideoView的视频播放页面
 */
public class VideoPlayerFragment extends BaseFragment<MainNavigationFragment> {
    /**
     * Argument keys read in onCreateViewImpl; the path must be non-empty or the page closes at
     * once.
     */
    public static String pathUriKey = "pathUri";
    public static String titleKey = "bundle_args_title";

    public interface OnCompleteListener {
        void onComplete();
    }

    public interface OnActionListener {
        void onAction(int actionType);
    }

    public interface OnBackListener {
        void back();
    }

    /**
     * Codes passed to OnActionListener.onAction by the touch, seek and click handlers and by
     * finish.
     */
    public static final int ACTION_PLAY = 0; // 开始播放
    public static final int ACTION_PAUSE = 1; // 暂停
    public static final int ACTION_DRAG = 2; // 拖动进度
    public static final int ACTION_TOUCH = 3; // 屏幕接触
    public static final int ACTION_BACK = 4; // 关闭页面

    private ViewGroup topBar, bottomBar;
    private TextView titleView, currentTimeView, totalTimeView;
    private ImageView backButton, playButton, pauseButton, zoomButton;
    private IjkVideoView videoView;
    private SeekBar seekBar;
    private IjkVideoPlayer videoController;

    private String title;
    private String videoPath;

    /**
     * Pads minutes and seconds to two digits in formatTime.
     */
    private DecimalFormat timeFormat = new DecimalFormat("00");

    /**
     * Read in onDestroyImpl: when true, the activity is put back to portrait.
     */
    private boolean restoreOrientation = true;
    /**
     * When false, onKeyDown consumes the back key so it cannot close the page.
     */
    private boolean allowBack = true;
    private boolean fullScreen = false;
    /**
     * Enables saving and restoring the position under the preference key "sp_seek_position_"
     * followed by the video path.
     */
    private boolean autoRecordSeek = false;
    /**
     * Set on status 5 so that a later status 4 does not overwrite the reset position with
     * lastPosition.
     */
    private boolean finished;
    private boolean useLocalPath = false;
    /**
     * Last position in milliseconds seen by updateProgress; written to preferences on status 4.
     */
    private int lastPosition;

    private OnBackListener backListener;
    private OnCompleteListener completeListener;
    private OnActionListener actionListener;

    private CommonView audioService;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setDisableTouch();
        setSlideable(true);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // The object is looked up by name from the activity and hidden here; onDestroyImpl shows
        // it again, so the two calls stay paired.
        audioService = (CommonView) getActivity().getSystemService("srv_bg_audio");
        audioService.hideLoading();
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // Arguments are read here, so getArguments must be non-null by the time the view is
        // created.
        videoPath = getArguments().getString(pathUriKey);
        title = getArguments().getString(titleKey);
        autoRecordSeek = getArguments().getBoolean("bundle_args_auto_record_seek", false);
        return View.inflate(getActivity(), R.layout.layout_video_player, null);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Only entering full screen is applied; nothing in this class calls applyFullScreen with
        // false.
        if (fullScreen) {
            applyFullScreen(true, view);
        }

        // An empty path ends the page before any view or controller is set up, so the later
        // lifecycle calls check videoController for null.
        if (TextUtils.isEmpty(videoPath)) {
            ToastUtil.showToast(getActivity(), "播放路径错误!!!");
            finish();
            return;
        }

        // init parts
        topBar = (ViewGroup) view.findViewById(R.id.top);
        backButton = (ImageView) view.findViewById(R.id.video_back);
        backButton.setOnClickListener(clickListener);
        titleView = (TextView) view.findViewById(R.id.tv_blockade_content_row_title);
        bottomBar = (ViewGroup) view.findViewById(R.id.bottom);
        bottomBar.setOnClickListener(clickListener);
        playButton = (ImageView) view.findViewById(R.id.play);
        playButton.setOnClickListener(clickListener);
        pauseButton = (ImageView) view.findViewById(R.id.pause);
        pauseButton.setOnClickListener(clickListener);
        currentTimeView = (TextView) view.findViewById(R.id.time_current);
        totalTimeView = (TextView) view.findViewById(R.id.time_total);
        seekBar = (SeekBar) view.findViewById(R.id.seek_bar);
        seekBar.setOnSeekBarChangeListener(seekListener);
        zoomButton = (ImageView) view.findViewById(R.id.zoom);
        zoomButton.setOnClickListener(clickListener);
        zoomButton.setVisibility(View.GONE);

        // Sets the bar thickness to 3 dp by writing the SeekBar's height fields through
        // reflection.
        setSeekBarHeight(DensityUtils.dip2px(3.0F));

        RelativeLayout.LayoutParams topBarParams = (RelativeLayout.LayoutParams) topBar.getLayoutParams();
        topBarParams.height = DensityUtils.dip2px(50.0F);
        topBar.setLayoutParams(topBarParams);

        RelativeLayout.LayoutParams bottomBarParams = (RelativeLayout.LayoutParams) bottomBar.getLayoutParams();
        bottomBarParams.height = DensityUtils.dip2px(50.0F);
        bottomBar.setLayoutParams(bottomBarParams);

        // init video view
        videoView = (IjkVideoView) view.findViewById(R.id.bvv_video_player_view);
        videoView.setRender(2);
        videoController = new IjkVideoPlayer(videoView);
        videoController.setOnPlayStatusChangeListener(playStatusListener);
        videoController.setOnVolumeChangeListener(volumeListener);
        videoController.setOnErrorListener(errorListener);
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showControls();
                if (actionListener != null) {
                    actionListener.onAction(ACTION_TOUCH);
                }
                // Removing the pending hide before posting a new one keeps the bars visible for
                // 3000 ms after the last touch rather than the first. Returning false lets the
                // view handle the touch as well.
                handler.removeMessages(MSG_AUTO_HIDE_CONTROLS);
                handler.sendEmptyMessageDelayed(MSG_AUTO_HIDE_CONTROLS, 3000);
                return false;
            }
        });
        // With useLocalPath, playback goes through the cache proxy URL; if that URL comes back
        // empty, no data source is set at all.
        if (useLocalPath) {
            String url = VideoCacheUtils.getProxyUrl(videoPath);
            if (!TextUtils.isEmpty(url)) {
                videoController.setDataSource(url);
            }
        } else {
            videoController.setDataSource(videoPath);
        }
        if (autoRecordSeek) {
            // A value of 0 is both the default and what completion or error writes, so it means
            // there is no position to restore; any other value is sought to before playback
            // starts.
            int lastPos = PrefsUtils.getInt("sp_seek_position_" + videoPath, 0);
            if (lastPos != 0) {
                videoController.seekTo(lastPos);
                ToastUtil.showToast(getContext(), "恢复到您上次观看的位置" + TimeFormatUtils.formatMillis(lastPos));
            }
        }
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        // Starts the first auto-hide countdown so the bars disappear after 3 seconds even without
        // a touch.
        handler.sendEmptyMessageDelayed(MSG_AUTO_HIDE_CONTROLS, 3000);
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
    }

    @Override
    public void finish() {
        // Releases the player before reporting ACTION_BACK, then closes the page.
        if (videoController != null) {
            videoController.release();
        }
        if (actionListener != null) {
            actionListener.onAction(ACTION_BACK);
        }
        super.finish();
    }

    @Override
    public void onResumeImpl() {
        super.onResumeImpl();
        // Starts playback on every resume and pauses it on every pause, so returning to the page
        // resumes without a tap.
        if (videoController != null) {
            videoController.start();
        }
    }

    @Override
    public void onPauseImpl() {
        super.onPauseImpl();
        if (videoController != null) {
            videoController.pause();
        }
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        if (restoreOrientation) {
            getActivity().setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        audioService.showLoading();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the base class never sees it.
        if (keyCode == KeyEvent.KEYCODE_BACK && !allowBack) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void setBackListener(OnBackListener listener) {
        this.backListener = listener;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Clicks on the bottom bar and the zoom button reach the default branch and do
            // nothing; the bottom bar's listener still takes the tap.
            switch (v.getId()) {
                case R.id.video_back:
                    // With a back listener the page stays open: playback is paused and the buttons
                    // are swapped, then the listener decides what happens. Without one, the page
                    // finishes.
                    if (backListener != null) {
                        if (videoController.isPlaying()) {
                            playButton.setVisibility(View.VISIBLE);
                            pauseButton.setVisibility(View.GONE);
                            videoController.pause();
                        }
                        backListener.back();
                    } else {
                        finish();
                    }
                    break;
                case R.id.play:
                    // ACTION_PLAY is reported only when playback actually starts, while
                    // ACTION_PAUSE below is reported on every pause tap.
                    if (!videoController.isPlaying()) {
                        playButton.setVisibility(View.GONE);
                        pauseButton.setVisibility(View.VISIBLE);
                        videoController.start();
                        if (actionListener != null) {
                            actionListener.onAction(ACTION_PLAY);
                        }
                    }
                    break;
                case R.id.pause:
                    if (videoController.isPlaying()) {
                        playButton.setVisibility(View.VISIBLE);
                        pauseButton.setVisibility(View.GONE);
                        videoController.pause();
                    }
                    if (actionListener != null) {
                        actionListener.onAction(ACTION_PAUSE);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (actionListener != null) {
                actionListener.onAction(ACTION_DRAG);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (videoView != null) {
                // The progress is in milliseconds because updateProgress sets the bar's max to the
                // duration.
                videoView.seekTo(seekBar.getProgress());
            }
        }
    };
    private OnVolumeChangeListener volumeListener = new OnVolumeChangeListener() {
        @Override
        public void onVolumeChange(float percent) {
        }
    };
    private OnPlayStatusChangeListener playStatusListener = new OnPlayStatusChangeListener() {
        @Override
        public void onPlayStatusChange(int status) {
            Logger.e("demo_user", "onPlayStatusChange : " + status);
            updatePlayState();
            // Statuses 2 and 3 start the per-second progress loop, while 0, 1, 4 and 5 stop it.
            // updatePlayState runs first for every status, so the play and pause buttons follow
            // the view.
            switch (status) {
                case 0:
                    stopProgressUpdates();
                    break;
                case 1:
                    onStarted();
                    stopProgressUpdates();
                    break;
                case 2:
                    onPaused();
                    startProgressUpdates();
                    break;
                case 3:
                    onBuffering();
                    startProgressUpdates();
                    break;
                case 4:
                    stopProgressUpdates();
                    // Saves the last position seen by the progress loop unless playback has
                    // already reached status 5.
                    if (autoRecordSeek && !finished) {
                        PrefsUtils.putInt("sp_seek_position_" + videoPath, lastPosition);
                    }
                    break;
                // 播放结束
                case 5:
                    finished = true;
                    stopProgressUpdates();
                    if (autoRecordSeek) {
                        // Resetting to 0 means the next open starts from the beginning.
                        PrefsUtils.putInt("sp_seek_position_" + videoPath, 0);
                    }
                    if (completeListener != null) {
                        completeListener.onComplete();
                    }
                    // finish is posted through ThreadUtils.runOnUiThread; it releases the player
                    // and closes the page after the complete listener has run.
                    ThreadUtils.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            finish();
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    };
    private OnErrorListener errorListener = new OnErrorListener() {
        @Override
        public void onError(int what, int extra) {
            onPlayError(what, extra);
        }
    };

    /**
     * Resets the saved position to 0 so the next open starts from the beginning, then shows a
     * toast and syncs the buttons. Playback is not otherwise stopped here.
     */
    private void onPlayError(int what, int extra) {
        ThreadUtils.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (autoRecordSeek) {
                    PrefsUtils.putInt("sp_seek_position_" + videoPath, 0);
                }
                ToastUtil.showToast(getActivity(), "播放错误");
                updatePlayState();
            }
        });
    }

    /**
     * Reads isPlaying from the view rather than the controller, and posts the change through
     * ThreadUtils.runOnUiThread before touching the buttons.
     */
    private void updatePlayState() {
        ThreadUtils.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                playButton.setVisibility(videoView.isPlaying() ? View.GONE : View.VISIBLE);
                pauseButton.setVisibility(videoView.isPlaying() ? View.VISIBLE : View.GONE);
            }
        });
    }

    private static final int MSG_UPDATE_PROGRESS = 1;
    private static final int MSG_AUTO_HIDE_CONTROLS = 2;
    /**
     * The no-argument Handler uses the looper of the thread that constructs the fragment; both
     * message kinds touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_PROGRESS:
                    // Re-posts itself every 1000 ms until stopProgressUpdates removes the pending
                    // message.
                    updateProgress();
                    sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 1000);
                    break;
                case MSG_AUTO_HIDE_CONTROLS:
                    topBar.setVisibility(View.GONE);
                    bottomBar.setVisibility(View.GONE);
                    break;
            }
        }
    };

    protected void onStarted() {
    }

    protected void onPaused() {
    }

    protected void onBuffering() {
    }

    private void startProgressUpdates() {
        // Sends the first update immediately instead of waiting a second.
        handler.obtainMessage(MSG_UPDATE_PROGRESS).sendToTarget();
    }

    private void stopProgressUpdates() {
        handler.removeMessages(MSG_UPDATE_PROGRESS);
    }

    private void updateProgress() {
        if (videoView != null) {
            // The bar's max is reset to the duration on every tick, so progress and max stay in
            // the same millisecond unit.
            lastPosition = videoView.getCurrentPosition();
            currentTimeView.setText(formatTime(videoView.getCurrentPosition()));
            totalTimeView.setText(formatTime(videoView.getDuration()));
            seekBar.setMax(videoView.getDuration());
            seekBar.setProgress(videoView.getCurrentPosition());
            updatePlayState();
        }
    }

    /**
     * Minutes are not wrapped into hours: 125000 ms gives 125 s, so "02:05", and 3725000 ms gives
     * "62:05".
     */
    private String formatTime(int millis) {
        int seconds = millis / 1000;
        int s = seconds % 60;
        int m = seconds / 60;
        return timeFormat.format(m) + ":" + timeFormat.format(s);
    }

    /**
     * Writes the pixel value into both the max and min height fields so the bar is exactly dm
     * pixels thick; if access is refused, the layout's height stays.
     */
    @SuppressWarnings({"ConstantConditions"})
    private void setSeekBarHeight(int dm) {
        try {
            // findField returns null when no class in the hierarchy declares the field; that
            // field is then skipped.
            Field mMaxHeight = findField(seekBar, "mMaxHeight");
            if (mMaxHeight != null) {
                mMaxHeight.setAccessible(true);
                mMaxHeight.setInt(seekBar, dm);
            }

            Field mMinHeight = findField(seekBar, "mMinHeight");
            if (mMinHeight != null) {
                mMinHeight.setAccessible(true);
                mMinHeight.setInt(seekBar, dm);
            }
        } catch (IllegalAccessException e) {
            // keep the default height
        }
    }

    /**
     * Walks from the object's class up to, but not including, Object and returns the first
     * declared field with that name, private ones included. getDeclaredField's exception just
     * moves the search to the superclass.
     */
    private static Field findField(Object object, String name) {
        Class<?> clazz = object.getClass();
        Field field = null;
        while (clazz != Object.class) {
            try {
                field = clazz.getDeclaredField(name);
            } catch (Exception e) {
            }

            if (field != null) {
                break;
            }
            clazz = clazz.getSuperclass();
        }
        return field;
    }

    /**
     * Shows both bars; hiding them is left to the handler's auto-hide message.
     */
    private void showControls() {
        topBar.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.VISIBLE);
    }

    /**
     * Below API 11 the window's fullscreen and no-limits flags are set or cleared; from API 11 the
     * system UI visibility of the given view is used instead.
     */
    @TargetApi(11)
    private void applyFullScreen(boolean fullScreen, @NonNull View mainView) {
        if (Build.VERSION.SDK_INT < 11) { // lower api
            if (fullScreen) {
                WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                getActivity().getWindow().setAttributes(attrs);
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            } else {
                WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
                attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getActivity().getWindow().setAttributes(attrs);
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }
        } else {
            if (fullScreen) {
                mainView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            } else {
                mainView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
    }

    public void setRestoreOrientation(boolean restoreOrientation) {
        this.restoreOrientation = restoreOrientation;
    }

    public void setAllowBack(boolean allowBack) {
        this.allowBack = allowBack;
    }

    /**
     * Must be set before onViewCreatedImpl, the only place fullScreen is read.
     */
    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    /**
     * Must be set before onViewCreatedImpl, where the data source is chosen.
     */
    public void setUseLocalPath(boolean useLocalPath) {
        this.useLocalPath = useLocalPath;
    }

    /**
     * Acts like the play button but reports no action; it needs the view to be created, since
     * videoController is set there.
     */
    public void play() {
        if (!videoController.isPlaying()) {
            playButton.setVisibility(View.GONE);
            pauseButton.setVisibility(View.VISIBLE);
            videoController.start();
        }
    }

    public void setCompleteListener(OnCompleteListener completeListener) {
        this.completeListener = completeListener;
    }

    /**
     * Receives the ACTION_* codes for touches, drags, play, pause and closing.
     */
    public void setActionListener(OnActionListener actionListener) {
        this.actionListener = actionListener;
    }
}
