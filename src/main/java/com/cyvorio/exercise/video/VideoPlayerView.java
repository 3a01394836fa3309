/*
 * Embeds a video that must be downloaded before it plays, switching between three states: a
 * preview with a play button, the playing controls, and a download prompt with progress text.
 * Construction inflates the layout, fills the annotated view fields by reflection, creates the
 * IjkVideoView and hands it to the control view, in that order. Clicks go to the
 * VideoPlayerDelegate for downloads or to startPlayback. Events from the delegate's download
 * manager are filtered to the task id for the current URL before the view is updated on the UI
 * thread. setVideoPlayerDelegate, setVideoUrl and setControlAction must be called before clicks or
 * download events arrive, since those paths call them directly.
 */
package com.cyvorio.exercise.video;

import android.app.Activity;
import android.content.Context;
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
import com.solsabex.framework.annotation.AttachViewStrId;
import com.solsabex.framework.log.Logger;
import com.solsabex.framework.download.DownloadTask;
import com.solsabex.framework.utils.ThreadUtils;
import com.solsabex.framework.utils.ToastUtil;
import com.cyvorio.base.video.ijkplayer.IjkVideoView;
import com.cyvorio.exercise.R;
import com.cyvorio.exercise.widgets.VideoDowloadView;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class VideoPlayerView extends FrameLayout implements View.OnClickListener, VideoControl.ControlListener {
    public static final String TAG = VideoPlayerView.class.getSimpleName();

    @AttachViewStrId("video_holder")
    private FrameLayout videoHolder;
    @AttachViewStrId("video_control")
    private VideoControl controlView;
    @AttachViewStrId("video_preview")
    private ImageView previewView;
    @AttachViewStrId("video_play")
    private View playView;
    @AttachViewStrId("video_download")
    public VideoDowloadView downloadView;
    @AttachViewStrId("video_download_progress_tips")
    private TextView downloadTipView;

    /**
     * Created in the constructor rather than inflated; the delegate sets its video path directly.
     */
    public IjkVideoView videoView;

    private VideoControl.ControlListener controlListener;
    private VideoPlayerDelegate mVideoPlayerDelegate;
    /**
     * Read when a download completes or is found completed: true starts playback at once, false
     * shows the preview.
     */
    public boolean autoPlay;
    private String videoUrl;
    private Activity mActivity;


    public VideoPlayerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        View contentView = LayoutInflater.from(context).inflate(R.layout.play_video_layout, this);
        // injectViews must run before setupViews, which uses the injected fields.
        injectViews(contentView);
        videoView = new IjkVideoView(context);
        setupViews();
    }

    public void setupViews() {
        videoHolder.addView(videoView);
        // The control view gets the same player view, starts in the IN zoom status and gets no
        // title.
        controlView.setVideoView(videoView);
        controlView.setZoomStatus(VideoControl.ControlListener.ZoomStatus.IN);
        controlView.setup(null);
        playView.setOnClickListener(this);
        downloadView.setOnClickListener(this);
    }

    public void setmActivity(Activity mActivity) {
        this.mActivity = mActivity;
    }

    public void setVideoUrl(String url) {
        videoUrl = url;
    }

    public void setVideoPlayerDelegate(VideoPlayerDelegate videoPlayerDelegate) {
        mVideoPlayerDelegate = videoPlayerDelegate;
        // The listener hears about every task of the manager and filters by id itself.
        mVideoPlayerDelegate.getDownloadManager().addListener(downloadListener);
    }

    public VideoPlayerDelegate getmVideoPlayerDelegate() {
        return mVideoPlayerDelegate;
    }

    public void resetControl() {
        controlView.hide();
    }

    public void showPreview() {
        downloadTipView.setVisibility(GONE);
        downloadView.setVisibility(GONE);
        playView.setVisibility(VISIBLE);
        previewView.setVisibility(VISIBLE);
        controlView.setVisibility(GONE);
    }

    public void showControl() {
        downloadTipView.setVisibility(GONE);
        downloadView.setVisibility(GONE);
        playView.setVisibility(GONE);
        previewView.setVisibility(GONE);
        controlView.setVisibility(VISIBLE);
    }

    public void showDownloadPrompt() {
        downloadTipView.setVisibility(VISIBLE);
        // The text depends on whether the task is paused; restartTask then resumes a completed
        // task whose file is missing.
        downloadTipView.setText(mVideoPlayerDelegate.isDownloading() ? "继续下载" : "点击下载才能观看哦");
        downloadView.setVisibility(VISIBLE);
        playView.setVisibility(GONE);
        previewView.setVisibility(GONE);
        controlView.setVisibility(GONE);
        mVideoPlayerDelegate.restartTask();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.video_download) {
            mVideoPlayerDelegate.startDownload();
        } else if (id == R.id.video_play) {
            startPlayback();
        }
    }

    public void startPlayback() {
        showControl();
        resetControl();
        // Needs setControlAction first; after the control bar is hidden, the listener's
        // onVideoHide is called.
        controlListener.onVideoHide();
    }

    @Override
    public void onVideoShow() {
        // ViewGroup.addView rejects a view that already has a parent, so this must follow
        // onVideoHide, because the constructor already added videoView once.
        videoHolder.addView(videoView);
        controlView.setVisibility(View.VISIBLE);
        controlView.setVideoView(videoView);
    }

    @Override
    public void onVideoHide() {
        videoHolder.removeView(videoView);
    }

    @Override
    public void back() {
        // Back reattaches the video view through onVideoShow.
        onVideoShow();
    }

    /**
     * Fields marked with AttachViewId or AttachViewStrId are filled, and only when the id is
     * positive. A string id is looked up as an id resource by name. Any reflection failure is
     * printed and the remaining fields are skipped.
     */
    private void injectViews(View view) {
        try {
            Field[] fields = getClass().getDeclaredFields();
            if (fields != null && fields.length > 0) {
                for (Field field : fields) {
                    if (field.isAnnotationPresent(AttachViewId.class)) {
                        int id = field.getAnnotation(AttachViewId.class).value();
                        if (id > 0) {
                            field.setAccessible(true);
                            field.set(this, view.findViewById(id));
                        }
                    } else if (field.isAnnotationPresent(AttachViewStrId.class)) {
                        String name = field.getAnnotation(AttachViewStrId.class).value();
                        // getIdentifier returns 0 for an unknown name, so that field is left null.
                        int id = getResources().getIdentifier(name, "id", getContext().getPackageName());
                        if (id > 0) {
                            field.setAccessible(true);
                            field.set(this, view.findViewById(id));
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private DownloadTask.DownloadTaskListener downloadListener = new DownloadTask.DownloadTaskListener() {
        @Override
        public void onReady(DownloadTask task) {

        }

        @Override
        public void onStart(DownloadTask task, long downloadSize, long totalSize) {
            // bindUrl is called on every event to get the id for videoUrl, and it also resets the
            // delegate's URL and file name to this view's URL.
            if (task == null || !TextUtils.equals(task.getTaskId(), mVideoPlayerDelegate.bindUrl(videoUrl))) {
                return;
            }

            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    downloadTipView.setVisibility(VISIBLE);
                }
            });
        }

        @Override
        public void onProgress(DownloadTask task, final long downloadSize, final long totalSize) {
            // Progress from a task that is no longer running is dropped, so a paused task does not
            // overwrite the tip text. Progress with an unknown total size of 0 is dropped too.
            if (task == null || !TextUtils.equals(task.getTaskId(), mVideoPlayerDelegate.bindUrl(videoUrl))
                    || !task.isRunning() || totalSize == 0) {
                return;
            }

            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Percent uses long math before the cast, for example 30 of 120 bytes gives
                    // 25.
                    downloadTipView.setText(Html.fromHtml(String.format(getResources()
                                    .getString(R.string.video_download_progress_tips),
                            Integer.valueOf((int) (downloadSize * 100L / totalSize)))));
                }
            });
        }

        @Override
        public void onComplete(DownloadTask task, final int reason) {
            if (task == null || !TextUtils.equals(task.getTaskId(), mVideoPlayerDelegate.bindUrl(videoUrl))) {
                return;
            }
            Logger.i(TAG, "onComplete " + reason);
            // Called directly on the callback thread, before the post and for every reason.
            downloadView.stopAnimation();
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Reason 0 is treated as success, 2 shows the prompt again without a toast,
                    // and any other value is reported as a failure.
                    if (reason == DownloadTask.REASON_SUCCESS) {
                        videoView.setVideoPath(mVideoPlayerDelegate.getLocalPath());
                        if (autoPlay) {
                            startPlayback();
                        } else {
                            showPreview();
                        }
                    } else if (reason == 2) {
                        downloadView.stopAnimation();
                        showDownloadPrompt();
                    } else {
                        Map<String, String> params = new HashMap<>();
                        params.put("reason", String.valueOf(reason));
                        ToastUtil.showToast(getContext(), "下载失败,请重新下载!");
                        showDownloadPrompt();
                    }
                }
            });
        }
    };

    /**
     * Stores the listener for startPlayback and passes it on to the control view as well.
     */
    public void setControlAction(VideoControl.ControlListener listener) {
        controlListener = listener;
        controlView.setControlAction(listener);
    }
}
