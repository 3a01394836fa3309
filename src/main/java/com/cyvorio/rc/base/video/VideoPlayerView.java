/*
 * A FrameLayout video player that inflates play_video_layout and binds its AttachViewId fields by
 * reflection. It places an IjkVideoView inside videoHolder and switches between three states:
 * preview, playing with controls, and download prompt. A play click shows the controls, starts
 * playback and asks the external ControlAction to detach the video. A download click goes to
 * VideoPlayerDelegate.startDownload. A listener on the shared DownloadManager ignores events for
 * other files by comparing names with delegate.resolveFileName(videoUrl). On success it loads the
 * local file and then either plays it or shows the preview. setmActivity, setVideoUrl,
 * setVideoPlayerDelegate and setControlAction must all be called before playing, downloading or
 * releasing, because those paths use these values without null checks.
 */
package com.cyvorio.rc.base.video;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.log.Logger;
import com.solsabex.framework.download.DownloadTask;
import com.solsabex.framework.utils.ThreadUtils;
import com.solsabex.framework.utils.ToastUtil;
import com.cyvorio.base.video.ijkplayer.IjkVideoView;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.VideoDowloadView;

import java.lang.reflect.Field;
import java.util.HashMap;

public class VideoPlayerView extends FrameLayout implements View.OnClickListener,VideoControl.ControlAction {
    public static final String TAG = VideoPlayerView.class.getSimpleName();

    /**
     * Public because VideoPlayerDelegate sets its path after a completed download; it lives in
     * videoHolder except while detached.
     */
    public IjkVideoView videoView;
    @AttachViewId(com.cyvorio.exercise.R.id.video_control)
    private VideoControl videoControl;
    @AttachViewId(R.id.video_play)
    private View playButton;
    @AttachViewId(R.id.video_download)
    public VideoDowloadView downloadView;
    @AttachViewId(com.cyvorio.exercise.R.id.video_download_progress_tips)
    private TextView downloadTips;
    @AttachViewId(com.cyvorio.exercise.R.id.video_holder)
    private FrameLayout videoHolder;
    @AttachViewId(com.cyvorio.exercise.R.id.video_preview)
    private ImageView previewImage;

    private Activity activity;
    private VideoControl.ControlAction controlAction;

    private VideoPlayerDelegate delegate;
    private String videoUrl;
    /**
     * Read here after a successful download and also by the delegate, to choose between playing at
     * once and showing the preview.
     */
    public boolean autoPlay;


    /**
     * Inflates nothing, so every bound view and videoView stay null here; only the two-argument
     * constructor produces a usable player.
     */
    public VideoPlayerView(@NonNull Context context) {
        super(context);
    }

    public VideoPlayerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // With this view as the root, the layout's children are attached to it. Injection must
        // finish before initView, which uses the bound fields.
        View view = LayoutInflater.from(context).inflate(R.layout.play_video_layout, this);
        injectViews(view);
        videoView = new IjkVideoView(context);
        initView();
    }
    /**
     * Gives the control layer its video view before setup, with zoom starting at IN.
     */
    public void initView(){
        videoHolder.addView(videoView);
        videoControl.setVideoView(videoView);
        videoControl.setZoomStatus(VideoControl.ControlAction.ZoomStatus.IN);
        videoControl.setup(null);
        playButton.setOnClickListener(this);
        downloadView.setOnClickListener(this);
    }

    public void setmActivity(Activity activity) {
        this.activity = activity;
    }

    public void setVideoUrl(String url) {
        videoUrl = url;
    }
    public void setVideoPlayerDelegate(VideoPlayerDelegate delegate) {
        this.delegate = delegate;
        // The listener stays registered on the shared manager until releasePlayer removes it.
        this.delegate.getDownloadManager().addListener(this.downloadListener);
    }

    public VideoPlayerDelegate getmVideoPlayerDelegate() {
        return delegate;
    }

    /**
     * 开始播放视频
     */
    public void startPlayer(){
        videoControl.play();
    }

    /**
     * 暂停视频播放
     */
    public void pausePlayer() {
        videoControl.pause();
    }

    /**
     * 结束视频播放
     */
    public void releasePlayer() {
        videoControl.release();
        // Forces portrait on release and needs the activity from setmActivity; the delegate must
        // also be set, or removing the listener fails.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        delegate.getDownloadManager().removeListener(downloadListener);
    }
    /**
     * 显示预览
     */
    public void showPreview() {
        downloadTips.setVisibility(View.GONE);
        downloadView.setVisibility(View.GONE);
        playButton.setVisibility(View.VISIBLE);
        previewImage.setVisibility(View.VISIBLE);
        videoControl.setVisibility(View.GONE);
    }

    /**
     * 显示播放控制器
     */
    public void showControls() {
        downloadTips.setVisibility(View.GONE);
        downloadView.setVisibility(View.GONE);
        playButton.setVisibility(View.GONE);
        previewImage.setVisibility(View.GONE);
        videoControl.setVisibility(View.VISIBLE);
    }

    /**
     * 显示下载提示
     */
    public void showDownloadPrompt() {
        downloadTips.setVisibility(VISIBLE);
        // "Continue download" appears only when the delegate reports a paused task; otherwise the
        // text asks the user to tap to download.
        downloadTips.setText(delegate.isDownloading()?"继续下载":"点击下载才能观看哦");
        downloadView.setVisibility(VISIBLE);
        playButton.setVisibility(View.GONE);
        previewImage.setVisibility(View.GONE);
        videoControl.setVisibility(View.GONE);
        // Comes after the views are switched, so a task that says completed but has no file is
        // restarted while the prompt is showing.
        delegate.resumeDownload();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video_play:
                playVideo();
                break;
            case R.id.video_download:
                delegate.startDownload();
                break;
            default:
                break;
        }
    }

    public void playVideo () {
        showControls();
        startPlayer();
        // Playback is started before the video is handed to the external handler, which will
        // usually call detachVideo below; controlAction must already be set.
        controlAction.detachVideo();
    }

    /**
     * 把视频放回到videoHolder中
     */

    @Override
    public void attachVideo() {
        // Only valid after detachVideo; adding the view while it still has a parent throws
        // IllegalStateException.
        videoHolder.addView(videoView);
        videoControl.setVisibility(View.VISIBLE);
        videoControl.setVideoView(videoView);
    }

    @Override
    public void detachVideo() {
        videoHolder.removeView(videoView);

    }

    @Override
    public void back() {
        // Returning from the external view puts the video back into the holder.
        attachVideo();
    }


    /**
     * 控件绑定
     *
     * @param rootView
     */
    private void injectViews(View rootView) {
        // do inject from all class field
        try {
            // getDeclaredFields covers only the runtime class's own fields. If anything throws,
            // the rest of the loop is skipped and those fields stay null.
            Field[] fields = this.getClass().getDeclaredFields();
            if (fields != null) {
                for (Field field : fields) {
                    if (field.isAnnotationPresent(AttachViewId.class)) {
                        AttachViewId attachView = field.getAnnotation(AttachViewId.class);
                        int viewId = attachView.value();
                        // Ids of 0 or less are skipped. findViewById returns null for an id
                        // missing from the layout, and that null is then stored.
                        if (viewId > 0) {
                            field.setAccessible(true);
                            field.set(this, rootView.findViewById(viewId));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives events for every task of the shared manager, so each callback first checks the file
     * name. That check also resets the delegate's url and fileName from videoUrl.
     */
    private DownloadTask.DownloadTaskListener downloadListener = new DownloadTask.DownloadTaskListener() {

        @Override
        public void onReady(DownloadTask task) {
        }

        @Override
        public void onStart(DownloadTask task, final long completedLength, final long totalLength) {
            // The if guards only the posting below. Visibility changes are posted to the UI thread
            // through ThreadUtils.
            if(task!=null&& TextUtils.equals(task.getFileName(),delegate.resolveFileName(videoUrl)))
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    downloadTips.setVisibility(View.VISIBLE);
                }
            });
        }

        @Override
        public void onProgress(final DownloadTask task, final long completedLength, final long totalLength) {
            // Progress text is only updated for the task whose file name matches this view's URL
            // and that is still running, because the download listener receives events for every
            // task of the shared manager. Progress with an unknown total length of 0 is dropped.
            if(task!=null&&TextUtils.equals(task.getFileName(),delegate.resolveFileName(videoUrl))&&task.isRunning()&&totalLength!=0)
            {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Integer percent of bytes done, e.g. 512 of 2048 gives 25; the product is
                        // taken in long before the division so large files do not lose precision.
                        downloadTips.setText(Html.fromHtml(String.format(getResources().getString(R.string.video_download_progress_tips),(int) (completedLength * 100L / totalLength))));
                    }
                });

            }
        }

        @Override
        public void onComplete(DownloadTask task, final int reason) {
            if(task!=null&& TextUtils.equals(task.getFileName(),delegate.resolveFileName(videoUrl))) {
                Logger.d(TAG, "onComplete " + reason);
                // This stop call runs on the callback's own thread, before the UI work is posted.
                downloadView.stop();
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Reason 0 takes the success path and 2 shows the download prompt again
                        // without a toast; every other reason is tracked with its value and
                        // reported to the user.
                        if (reason == DownloadTask.REASON_SUCCESS) {
                            // The delegate's path uses the fileName just resolved, which is also
                            // the destination given to addTask.
                            videoView.setVideoPath(delegate.getFilePath());
                            if (autoPlay) {
                                playVideo();
                            } else {
                                showPreview();
                            }
                        } else if (reason == 2) {
                            downloadView.stop();
                            showDownloadPrompt();
                        } else {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("reason", String.valueOf(reason));
                            AnalyticsUtils.trackEvent("t_dl_v_e_r", map);
                            ToastUtil.showToast(getContext(), "下载失败,请重新下载!");
                            showDownloadPrompt();
                        }
                    }
                });
            }
        }
    };

    public void setControlAction(VideoControl.ControlAction controlAction) {
        this.controlAction = controlAction;
        // Forwarding the same handler lets the control layer and this view send back, attach and
        // detach requests to one receiver.
        videoControl.setControlAction(controlAction);
    }
}
