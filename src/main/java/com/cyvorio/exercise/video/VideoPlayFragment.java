/*
 * Plays one video in landscape and drives an IjkVideoPlayer wrapped around the layout's
 * IjkVideoView, taking the path, the title and a resume flag from the fragment arguments. Status
 * callbacks from the player switch the play and pause buttons, and start or stop a Handler loop
 * that refreshes the time labels and seek bar once a second. One status also closes the fragment.
 * Touches on the video show the top and bottom bars and restart a three-second hide message on the
 * same Handler. When resume recording is on, the last position is saved to preferences under a key
 * built from the path, and the next open seeks back to it. The full-screen and local-cache setters
 * only take effect if called before the view is created; optional listeners receive numeric
 * progress actions and a finish event.
 */
package com.cyvorio.exercise.video;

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
import com.cyvorio.base.video.listener.OnErrorListener;
import com.cyvorio.base.video.listener.OnPlayStatusChangeListener;
import com.cyvorio.base.video.listener.RatioListener;
import com.cyvorio.base.video.ijkplayer.IjkVideoView;
import com.cyvorio.exercise.R;
import com.cyvorio.rc.commons.video.VideoProxy;
import com.cyvorio.rc.commons.dialog.DateUtil;
import com.cyvorio.rc.commons.service.CommonView;

import java.lang.reflect.Field;
import java.text.DecimalFormat;

public class VideoPlayFragment extends BaseFragment {
    /**
     * Argument key for the video path; an empty or absent value makes the fragment show an error
     * toast and finish.
     */
    public static String PATH_URI_KEY = "pathUri";
    /**
     * Argument key for the optional title; when it is empty the title view keeps its layout text.
     */
    public static String TITLE_KEY = "bundle_args_title";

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
    private IjkVideoPlayer playerController;

    private String videoPath;
    private String title;

    private ProgressListener progressListener;
    private FinishListener finishListener;
    /**
     * Pads minutes and seconds to at least two digits for formatTime.
     */
    private DecimalFormat timeFormat = new DecimalFormat("00");
    /**
     * Read in onDestroyImpl; when true the activity is switched back to portrait.
     */
    private boolean restoreOrientation = true;
    /**
     * When false, onKeyDown consumes the back key so it never reaches the base fragment.
     */
    private boolean backEnabled = true;
    /**
     * Read only in onViewCreatedImpl, so setFullScreenMode must be called before the view is
     * created.
     */
    private boolean fullScreen = false;
    /**
     * Set from the bundle_args_auto_record_seek argument; enables saving and restoring the
     * playback position in preferences.
     */
    private boolean autoRecordSeek = false;
    /**
     * Position in milliseconds from the latest progress tick; written to preferences when the
     * player reports status 4.
     */
    private int lastPosition;
    /**
     * Set on status 5 so that status 4 no longer saves a position once it has been seen.
     */
    private boolean completed;
    /**
     * Read only in onViewCreatedImpl, where it chooses the proxied URL over the raw path.
     */
    private boolean useLocalCache = false;
    /**
     * Obtained from the activity's system services; its loading indicator is hidden while this
     * fragment lives and shown again in onDestroyImpl.
     */
    private CommonView audioService;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setDisableTouch();
        setSlideable(true);
        // Landscape is forced on creation; onDestroyImpl undoes it only while restoreOrientation
        // is true.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        audioService = (CommonView) getActivity().getSystemService("srv_bg_audio");
        audioService.hideLoading();
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // The fragment needs an arguments bundle here; the path and title may be absent and then
        // come back null.
        videoPath = getArguments().getString(PATH_URI_KEY);
        title = getArguments().getString(TITLE_KEY);
        autoRecordSeek = getArguments().getBoolean("bundle_args_auto_record_seek", false);
        return View.inflate(getActivity(), R.layout.layout_video_player, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        // Full screen is applied only when setFullScreenMode(true) ran before this point.
        if (fullScreen) {
            applyFullScreen(true, view);
        }

        // With no path the fragment finishes without creating playerController, so its finish,
        // resume and pause callbacks check playerController for null.
        if (TextUtils.isEmpty(videoPath)) {
            ToastUtil.showToast(getActivity(), "播放路径错误!!!");
            finish();
        } else {
            topBar = (ViewGroup) view.findViewById(R.id.top);
            backButton = (ImageView) view.findViewById(R.id.video_back);
            backButton.setOnClickListener(controlClickListener);

            titleView = (TextView) view.findViewById(R.id.tv_blockade_content_row_title);

            bottomBar = (ViewGroup) view.findViewById(R.id.bottom);
            bottomBar.setOnClickListener(controlClickListener);

            playButton = (ImageView) view.findViewById(R.id.play);
            playButton.setOnClickListener(controlClickListener);
            pauseButton = (ImageView) view.findViewById(R.id.pause);
            pauseButton.setOnClickListener(controlClickListener);
            currentTimeView = (TextView) view.findViewById(R.id.time_current);
            totalTimeView = (TextView) view.findViewById(R.id.time_total);
            seekBar = (SeekBar) view.findViewById(R.id.seek_bar);
            seekBar.setOnSeekBarChangeListener(seekBarListener);

            zoomButton = (ImageView) view.findViewById(R.id.zoom);
            zoomButton.setOnClickListener(controlClickListener);
            zoomButton.setVisibility(View.GONE);

            // The seek bar is thinned to 3 dp through the reflective setter, and both control bars
            // are then sized to 50 dp.
            setSeekBarHeight(DensityUtils.dip2px(3));

            RelativeLayout.LayoutParams topParams = (RelativeLayout.LayoutParams) topBar.getLayoutParams();
            topParams.height = DensityUtils.dip2px(50);
            topBar.setLayoutParams(topParams);

            RelativeLayout.LayoutParams bottomParams = (RelativeLayout.LayoutParams) bottomBar.getLayoutParams();
            bottomParams.height = DensityUtils.dip2px(50);
            bottomBar.setLayoutParams(bottomParams);

            videoView = (IjkVideoView) view.findViewById(R.id.bvv_video_player_view);
            videoView.setRender(2);
            // All three listeners are attached to the controller before the data source is set.
            playerController = new IjkVideoPlayer(videoView);

            playerController.setOnPlayStatusChangeListener(playStatusListener);
            playerController.setRatioListener(ratioListener);
            playerController.setOnErrorListener(errorListener);

            // Any touch shows both bars, reports action 3 and replaces a pending hide message, so
            // the bars stay up for 3 seconds after the last touch. Returning false leaves the
            // event to the view's own handling.
            videoView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    showControls();
                    if (progressListener != null) {
                        progressListener.onProgressAction(3);
                    }
                    handler.removeMessages(2);
                    handler.sendEmptyMessageDelayed(2, 3000L);
                    return false;
                }
            });
            // With the cache on, the proxy URL replaces the path; if the proxy returns an empty
            // URL, no data source is set.
            if (useLocalCache) {
                String proxyUrl = VideoProxy.getProxyUrl(videoPath);
                if (!TextUtils.isEmpty(proxyUrl)) {
                    playerController.setDataSource(proxyUrl);
                }
            } else
                playerController.setDataSource(videoPath);

            // The saved position is keyed by the full path. A stored 0 means nothing was saved,
            // and then no seek or toast happens.
            if (autoRecordSeek) {
                int lastPosition = PrefsUtils.getInt("sp_seek_position_" + videoPath, 0);
                if (lastPosition != 0) {
                    playerController.seekTo(lastPosition);
                    ToastUtil.showToast(getContext(), "恢复到您上次观看的位置" + DateUtil.formatDuration(lastPosition));
                }
            }

            if (!TextUtils.isEmpty(title)) {
                titleView.setText(title);
            }
            // Starts the first hide countdown, so the bars disappear 3 seconds after opening
            // unless the video is touched.
            handler.sendEmptyMessageDelayed(2, 3000L);
        }
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
    }

    @Override
    public void finish() {
        if (playerController != null) {
            playerController.release();
        }
        // Action 4 reaches the progress listener on every finish, including the empty-path one and
        // the one posted after status 5.
        if (progressListener != null) {
            progressListener.onProgressAction(4);
        }
        super.finish();
    }

    @Override
    public void onResumeImpl() {
        super.onResumeImpl();
        // Playback starts on each resume and pauses on each pause, so coming back to the screen
        // continues without a tap.
        if (playerController != null) {
            playerController.start();
        }
    }

    @Override
    public void onPauseImpl() {
        super.onPauseImpl();
        if (playerController != null) {
            playerController.pause();
        }
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        if (restoreOrientation)
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Pairs with hideLoading in onCreateImpl.
        audioService.showLoading();
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        // Only the back key is intercepted, and only after setBackEnabled(false); returning true
        // consumes it.
        if (i == KeyEvent.KEYCODE_BACK && !backEnabled) {
            return true;
        }
        return super.onKeyDown(i, keyEvent);
    }

    /**
     * Shared by the back, bottom bar, play, pause and zoom views; the bottom bar matches no id
     * branch, so its click does nothing.
     */
    private View.OnClickListener controlClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.video_back) {
                // With a back listener, back pauses the video and hands control to the listener
                // instead of finishing; without one the fragment closes.
                if (backListener != null) {
                    if (playerController.isPlaying()) {
                        playButton.setVisibility(View.VISIBLE);
                        pauseButton.setVisibility(View.GONE);
                        playerController.pause();
                    }
                    backListener.back();
                } else {
                    finish();
                }
            } else if (id == R.id.play) {
                // Play reports action 0 only when playback actually starts, while pause below
                // reports action 1 even if nothing was playing.
                if (!playerController.isPlaying()) {
                    playButton.setVisibility(View.GONE);
                    pauseButton.setVisibility(View.VISIBLE);
                    playerController.start();
                    if (progressListener != null) {
                        progressListener.onProgressAction(0);
                    }
                }
            } else if (id == R.id.pause) {
                if (playerController.isPlaying()) {
                    playButton.setVisibility(View.VISIBLE);
                    pauseButton.setVisibility(View.GONE);
                    playerController.pause();
                }
                if (progressListener != null) {
                    progressListener.onProgressAction(1);
                }
            } else if (id == R.id.zoom) {

            }
        }
    };

    /**
     * Progress changes during a drag are ignored; the video seeks only once, when the thumb is
     * released.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (progressListener != null) {
                progressListener.onProgressAction(2);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The bar's max is the duration in milliseconds, set by updateProgress, so the
            // progress is the seek target directly; for example 30000 seeks to 00:30.
            if (videoView != null)
                videoView.seekTo(seekBar.getProgress());
        }
    };

    private RatioListener ratioListener = new RatioListener() {

        @Override
        public void onRatioChanged(float newRatio) {

        }
    };

    private OnPlayStatusChangeListener playStatusListener = new OnPlayStatusChangeListener() {
        @Override
        public void onPlayStatusChange(int status) {
            Logger.e("videodev", "onPlayStatusChange : " + status);
            // Every status first resyncs the play and pause buttons. Statuses 2 and 3 start the
            // progress loop; 0, 1, 4 and 5 stop it.
            updatePlayState();
            switch (status) {
                case 0:
                    stopProgressUpdates();
                    break;
                case 1:
                    // Each hook runs before the progress loop is changed for its status.
                    onPlaying();
                    stopProgressUpdates();
                    break;
                case 2:
                    onPaused();
                    startProgressUpdates();
                    break;
                case 3:
                    onStopped();
                    startProgressUpdates();
                    break;
                case 4:
                    stopProgressUpdates();
                    // Saves the last ticked position unless the video completed, in which case
                    // status 5 already stored 0.
                    if (autoRecordSeek && !completed)
                        PrefsUtils.putInt("sp_seek_position_" + videoPath, lastPosition);
                    break;
                case 5:
                    // Order matters: completed is set first, then the saved position is cleared,
                    // the finish listener is told, and finish is posted to the UI thread.
                    completed = true;
                    stopProgressUpdates();
                    if (autoRecordSeek)
                        PrefsUtils.putInt("sp_seek_position_" + videoPath, 0);
                    if (finishListener != null) {
                        finishListener.onFinish();
                    }
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                    break;
            }
        }
    };

    private OnErrorListener errorListener = new OnErrorListener() {
        @Override
        public void onError(int whatError, int extra) {
            onPlayError(whatError, extra);
        }
    };

    private void onPlayError(int whatError, int extra) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An error clears the saved position, so the next open does not seek.
                if (autoRecordSeek)
                    PrefsUtils.putInt("sp_seek_position_" + videoPath, 0);
                ToastUtil.showToast(getActivity(), "播放错误");
                updatePlayState();
            }
        });

    }

    private void updatePlayState() {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // isPlaying is read when the runnable runs, not when it is posted, so the buttons
                // match the state at that moment.
                playButton.setVisibility(videoView.isPlaying() ? View.GONE : View.VISIBLE);
                pauseButton.setVisibility(videoView.isPlaying() ? View.VISIBLE : View.GONE);
            }
        });

    }

    // what 1: refresh progress every second; what 2: hide the control bars
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    updateProgress();
                    // Each message 1 schedules the next one, so the loop runs until
                    // stopProgressUpdates removes the queued message.
                    sendEmptyMessageDelayed(1, 1000L);
                    break;
                case 2:
                    // Message 2 is only sent from the path branch of onViewCreatedImpl and from
                    // its touch listener, where both bars are assigned.
                    topBar.setVisibility(View.GONE);
                    bottomBar.setVisibility(View.GONE);
                    break;
            }
        }
    };

    private void startProgressUpdates() {
        // Sends message 1 at once. A call while a loop is already running adds a second chain, and
        // removeMessages(1) ends both together.
        handler.obtainMessage(1).sendToTarget();
    }

    private void stopProgressUpdates() {
        handler.removeMessages(1);
    }

    private void updateProgress() {
        if (videoView == null) {
            return;
        }

        // Cached for the status 4 save, which stops the loop and then uses this value.
        lastPosition = videoView.getCurrentPosition();

        currentTimeView.setText(formatTime(videoView.getCurrentPosition()));
        totalTimeView.setText(formatTime(videoView.getDuration()));
        // Max is set to the duration on every tick, so the bar's progress stays in milliseconds
        // for the seek on release.
        seekBar.setMax(videoView.getDuration());
        seekBar.setProgress(videoView.getCurrentPosition());

        updatePlayState();
    }

    /**
     * Truncates to whole seconds and never rolls minutes into hours: 125999 ms gives 125 s, shown
     * as 02:05, and 3725000 ms gives 62:05. The 00 pattern pads but does not cut, so 100 minutes
     * or more print three digits.
     */
    private String formatTime(int ms) {
        int seconds = ms / 1000;
        int sec = seconds % 60;
        int min = seconds / 60;

        StringBuilder builder = new StringBuilder();
        builder.append(timeFormat.format(min)).append(":")
                .append(timeFormat.format(sec));
        return builder.toString();
    }

    /**
     * Sets the seek bar's private height fields through reflection. A missing field or an access
     * error is ignored.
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

    // Looks up a declared field in the class or any of its superclasses
    private static Field findField(Object object, String fieldName) {
        Class clazz = object.getClass();
        Field field = null;

        // The walk stops before Object, so Object's own fields are never searched; a failed lookup
        // in one class moves on to its superclass.
        for (; clazz != Object.class; clazz = clazz.getSuperclass()) {
            try {
                field = clazz.getDeclaredField(fieldName);
                break;
            } catch (Exception e) {
            }
        }
        return field;
    }

    private void showControls() {
        topBar.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.VISIBLE);
    }

    /**
     * Empty hooks for subclasses, called on statuses 1, 2 and 3 respectively.
     */
    protected void onPlaying() {
    }

    protected void onPaused() {
    }

    protected void onStopped() {
    }

    public void setRestoreOrientation(boolean restore) {
        restoreOrientation = restore;
    }

    public void setBackEnabled(boolean enabled) {
        backEnabled = enabled;
    }

    public void setFullScreenMode(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    /**
     * Must be set before onViewCreatedImpl, the only place useLocalCache is read.
     */
    public void setUseLocalCache(boolean useCache) {
        this.useLocalCache = useCache;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void applyFullScreen(boolean fullscreen, @NonNull View v) {
        // Below Honeycomb the window flags are toggled; from Honeycomb on the view's system UI
        // visibility is set instead. This class only calls it with true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            if (fullscreen) {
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
            if (fullscreen) {
                v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            } else {
                v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
    }

    /**
     * Unlike the play button, this reports no progress action. It needs the view to have been
     * created with a non-empty path, since the controller and buttons are assigned only then.
     */
    public void play() {
        if (!playerController.isPlaying()) {
            playButton.setVisibility(View.GONE);
            pauseButton.setVisibility(View.VISIBLE);
            playerController.start();
        }
    }

    public void setFinishListener(FinishListener listener) {
        this.finishListener = listener;
    }

    public void setProgressListener(ProgressListener listener) {
        this.progressListener = listener;
    }

    /**
     * When set, the back button pauses playback and calls this instead of finishing the fragment.
     */
    private BackListener backListener;

    public void setBackListener(BackListener listener) {
        this.backListener = listener;
    }

    public interface BackListener {
        void back();
    }

    /**
     * Actions sent by this fragment: 0 on play, 1 on pause, 2 when a seek drag starts, 3 on a
     * touch on the video, 4 on finish.
     */
    public interface ProgressListener {
        void onProgressAction(int action);
    }

    /**
     * Called on status 5, just before the fragment posts its own finish.
     */
    public interface FinishListener {
        void onFinish();
    }
}
