/*
 * Plays a guide video before the photo-check camera, downloading the video to local storage the
 * first time. onCreateImpl reads the cover, video URL and skip length from prefs.
 * onViewCreatedImpl either plays an already finished download or registers a download listener
 * that starts playback when the task completes. The player listener moves playState through
 * setPlayState and drives a handler that counts the played seconds down on the skip label. Tapping
 * that label replaces this screen with PhotoCheckShootFragment. playState is also read by the tap
 * handler, which toggles the back button only while playing.
 */
package com.cyvorio.rc.modules.homeworkCheck;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.download.DownloadManager;
import com.solsabex.framework.download.DownloadTask;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.PrefsUtils;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.media.listener.PlayerListener;
import com.cyvorio.rc.modules.media.player.BasePlayer;
import com.cyvorio.rc.modules.media.player.VideoPlayer;
import cn.cyvorio.scanthing.R;
import cn.cyvorio.scanthing.util.StorageUtils;

import java.io.File;

public class PhotoCheckGuideFragment extends BaseFragment<MainNavigationFragment> implements View.OnClickListener {
    @AttachViewId(R.id.id_guide_back)
    private View backButton;
    @AttachViewId(R.id.id_repeat)
    private View repeatButton;
    @AttachViewId(R.id.id_video_time)
    private TextView tvSkipTime;
    @AttachViewId(R.id.id_loading)
    private View loading;
    @AttachViewId(R.id.id_video_view)
    private VideoView videoView;
    @AttachViewId(R.id.id_video_img)
    private ImageView videoCoverImg;

    /**
     * Stays -1 until setPlayState(2) runs at the end of view creation.
     */
    private int playState = -1;  //播放状态  0开始播放 1播放结束 2开始没数据
    private String guideVideoUrl = "";//视频link
    private String downloadTaskId = "";//视频任务id
    private BasePlayer videoPlayer;
    /**
     * Points at the same file as videoFile; the string form is handed to the player and the File
     * form to the download task.
     */
    private String localVideoPath = "";//视频存储的本地路径
    private File videoFile;
    private String coverPath;
    /**
     * Countdown length in seconds. It is -1 when prefs lack "guide_video_length", so the label
     * then reads "跳过-1S".
     */
    private int skipTime = 0;
    /**
     * Seconds counted since the player reported state 3; reset to 0 on completion.
     */
    private int playedTime = 0;
    private DownloadTask downloadTask;
    private Animation loadingAnimation;
    private LinearInterpolator linearInterpolator;//线性匀速

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_guide_back:
                videoView.stopPlayback();
                finish();
                break;
            // Skipping opens the shoot screen with fragment_come_from 0, which that screen treats
            // as outside the homework flow, and then closes this guide.
            case R.id.id_video_time:
                Bundle bundle = new Bundle();
                bundle.putInt("fragment_come_from", 0);
                PhotoCheckShootFragment shootFragment = newFragment(getActivity(), PhotoCheckShootFragment.class);
                shootFragment.setArguments(bundle);
                showFragment(shootFragment);
                finish();
                break;
            // Replays from the start and resets the label to the full skip time. The countdown
            // resumes only when the player reports state 3 again.
            case R.id.id_repeat:
                videoPlayer.play();
                tvSkipTime.setText("跳过" + skipTime + "S");
                break;
        }
    }

    /**
     * Single taps show or hide the back button only during playback. While loading or after the
     * end, setPlayState fixes its visibility.
     */
    private void toggleBackVisibility() {
        if (playState == 0) {
            backButton.setVisibility(backButton.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // The guide counts as shown as soon as this fragment is created, even if the user leaves
        // before the video loads.
        PrefsUtils.putBoolean("is_photo_guide_showed", true);
        coverPath = PrefsUtils.getString("guide_cover", null);
        guideVideoUrl = PrefsUtils.getString("guide_video", null);
        skipTime = PrefsUtils.getInt("guide_video_length", -1);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View view = View.inflate(getContext(), R.layout.fragment_homework_photo_check_guide, null);
        return view;
    }

    @Override
    public void onViewCreatedImpl(final View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        backButton.setOnClickListener(this);
        tvSkipTime.setOnClickListener(this);
        repeatButton.setOnClickListener(this);

        ImageLoader.getInstance().loadImage(coverPath, videoCoverImg, R.drawable.image_previewer_book);
        videoPlayer = new VideoPlayer(videoView);
        videoPlayer.setListener(playerListener);
        videoFile = new File(StorageUtils.getRootDir() + "/guide_video.mp4");
        localVideoPath = StorageUtils.getRootDir() + "/guide_video.mp4";
        // onDown returns true so the detector keeps receiving the rest of each gesture; without
        // it, no single tap would be confirmed.
        gestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

                return super.onScroll(e1, e2, distanceX, distanceY);
            }

        });
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (gestureDetector != null) {
                    // The double-tap listener is reinstalled on every touch event.
                    // onSingleTapConfirmed fires only after the double-tap timeout passes with no
                    // second tap.
                    gestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
                        @Override
                        public boolean onSingleTapConfirmed(MotionEvent e) {
                            toggleBackVisibility();
                            return true;
                        }

                        /**
                         * 处理双击事件
                         */
                        @Override
                        public boolean onDoubleTap(MotionEvent e) {
                            return false;
                        }

                        @Override
                        public boolean onDoubleTapEvent(MotionEvent e) {
                            return false;
                        }
                    });
                }
                return gestureDetector.onTouchEvent(event);
            }
        });
        loadingAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.loading_rotate);
        linearInterpolator = new LinearInterpolator();//线性匀速
        loadingAnimation.setInterpolator(linearInterpolator);

        //video地址从网络获取，如果任务不存在则创建，存在则获取源
        downloadTaskId = DownloadManager.getInstance().getTaskId(guideVideoUrl);
        downloadTask = DownloadManager.getInstance().getTask(downloadTaskId);
        // An existing task with status 6 starts playback here only if the local file exists and is
        // non-empty; no new download is added in that branch.
        if (downloadTask != null && downloadTask.getStatus() == 6) {//任务存已存在，判断是否下载完成
            if (videoFile.exists() && videoFile.length() > 0) {//已存在并下载完成
                videoPlayer.setDataSource(localVideoPath);
                videoPlayer.play();
            }
        } else {
            // The listener is registered before the task is added so its completion cannot be
            // missed. Any exception from addTask is swallowed, and the screen stays in the loading
            // state.
            DownloadManager.getInstance().addListener(downloadListener);
            try {
                DownloadManager.getInstance().addTask(downloadTaskId, "urltask", guideVideoUrl, videoFile.getAbsolutePath());
            } catch (Throwable throwable) {
            }
        }
        // Cover and spinner stay up until the player listener reports state 3 and switches to the
        // playing layout.
        setPlayState(2);
        tvSkipTime.setText("跳过" + skipTime + "S");
    }

    private GestureDetector gestureDetector;
    /**
     * Maps player states onto the screen: 3 starts playback mode and the first one-second tick,
     * and 5 ends it and posts message 1 to stop the ticks. All other states are ignored.
     */
    private PlayerListener playerListener = new PlayerListener() {
        @Override
        public void onStateChanged(int state) {
            switch (state) {
                case 3:
                    //可以准备了，确实可以播放了
                    setPlayState(0);
                    timerHandler.sendEmptyMessageDelayed(0,1000);
                    break;
                case 5:
                    // 播放完成
                    setPlayState(1);
                    timerHandler.sendEmptyMessage(1);
                    break;
            }
        }
    };
    private DownloadTask.DownloadTaskListener downloadListener = new DownloadTask.DownloadTaskListener() {
        @Override
        public void onReady(DownloadTask task) {

        }

        @Override
        public void onProgress(DownloadTask task, long receivedSize, long totalSize) {

        }

        @Override
        public void onStart(DownloadTask task, long receivedSize, long totalSize) {

        }

        @Override
        public void onComplete(DownloadTask task, int reason) {
            // The download manager is a shared singleton, so only the task whose URL matches the
            // guide video starts playback, and only when reason is 0.
            if (guideVideoUrl.equals(task.getUrl())) {
                if (reason == 0) {
                    videoPlayer.setDataSource(localVideoPath);
                    videoPlayer.play();
                }
            }
        }
    };

    /**
     * 设置播放控件状态
     *
     * @param state
     */
    private void setPlayState(int state) {
        // Each case sets all five views explicitly, so no view keeps a setting left over from an
        // earlier state.
        playState = state;
        switch (state) {
            case 0:
                videoCoverImg.setVisibility(View.GONE);
                videoView.setVisibility(View.VISIBLE);
                tvSkipTime.setVisibility(View.VISIBLE);
                repeatButton.setVisibility(View.GONE);
                backButton.setVisibility(View.INVISIBLE);
                setLoadingVisible(false);
                break;
            case 1:
                videoCoverImg.setVisibility(View.VISIBLE);
                videoView.setVisibility(View.GONE);
                tvSkipTime.setVisibility(View.VISIBLE);
                repeatButton.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);
                setLoadingVisible(false);
                break;
            case 2:
                videoCoverImg.setVisibility(View.VISIBLE);
                videoView.setVisibility(View.GONE);
                tvSkipTime.setVisibility(View.VISIBLE);
                repeatButton.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                setLoadingVisible(true);
                break;
        }
    }

    /**
     * loading的显隐及动画
     *
     * @param visible true显示，false隐藏
     */
    private void setLoadingVisible(boolean visible) {
        loading.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            // The rotation runs only while the spinner is visible and is cleared when it hides.
            loading.startAnimation(loadingAnimation);
        } else {
            loading.clearAnimation();
        }
    }

    /**
     * Message 0 is a self-rescheduling one-second tick, and message 1 stops it and resets the
     * count. With skipTime 5, the label reads "跳过4S" after 1 s and "跳过0S" after 5 s. Later ticks
     * still advance playedTime but leave the label unchanged until playback ends.
     */
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // 每秒计时
                    playedTime++;
                    if (playedTime <= skipTime) {
                        tvSkipTime.setText("跳过" + (skipTime - playedTime) + "S");
                    }
                    timerHandler.sendEmptyMessageDelayed(0,1000);
                    break;
                case 1:
                    // 播放结束，重置计时
                    playedTime=0;
                    tvSkipTime.setText("跳过" + skipTime + "S");
                    // Dropping the pending message 0 is what breaks the self-rescheduling tick
                    // loop.
                    timerHandler.removeMessages(0);
                    break;
            }
        }
    };

    @Override
    public void onDestroyImpl() {
        // The download manager outlives this fragment, so the listener is removed to stop
        // callbacks into a destroyed view; pending ticks are removed for the same reason.
        DownloadManager.getInstance().removeListener(downloadListener);
        timerHandler.removeCallbacksAndMessages(null);
        super.onDestroyImpl();
    }
}
