/*
 * Shows a teacher's profile above a video that plays only from a local file, so the screen moves
 * between a download prompt, a cover with a play button, and the bare video. The teacher arrives
 * as a serializable argument, and bindTeacherInfo fills the views and sets videoUrl; the download
 * task id and local path are derived from that URL and cached. A listener on the shared
 * DownloadManager switches these states as events for this task id arrive. Playing moves the
 * single IjkVideoView from the portrait holder into the landscape holder and rotates the activity,
 * and the landscape control's back action moves it back.
 */
package com.cyvorio.rc.modules.ability.live;

import android.annotation.TargetApi;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.download.DownloadManager;
import com.solsabex.framework.download.DownloadTask;
import com.solsabex.framework.imageloader.listener.ImageLoadListener;
import com.solsabex.framework.log.Logger;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.NetworkUtil;
import com.solsabex.framework.utils.ThreadUtils;
import com.solsabex.framework.utils.ToastUtil;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.base.video.ijkplayer.IjkVideoView;
import com.cyvorio.rc.base.bean.CourseDetail;
import com.cyvorio.rc.base.utils.StorageUtils;
import com.cyvorio.rc.base.video.VideoControl;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.DialogHelper;
import com.cyvorio.rc.widgets.TagGroupView;
import com.cyvorio.rc.widgets.TopScrollView;
import com.cyvorio.rc.widgets.VideoDowloadView;

import java.io.File;
import java.util.HashMap;

/**
 * Listens for clicks on play, download and back, serves as the control action for both
 * VideoControls, and receives scroll events from the scroll view.
 */
public class LiveTeacherFragment extends BaseFragment<MainNavigationFragment> implements
        View.OnClickListener,
        VideoControl.ControlAction, TopScrollView.ScrollListener {
    @AttachViewId(com.cyvorio.exercise.R.id.fl_landscape)
    private View landscapeView;
    @AttachViewId(com.cyvorio.exercise.R.id.video_holder_landscape)
    private FrameLayout landscapeVideoHolder;
    @AttachViewId(com.cyvorio.exercise.R.id.video_control_landscape)
    private VideoControl landscapeVideoControl;
    /**
     * Whether this layout is visible is the only orientation flag: onPauseImpl, onResumeImpl and
     * setVisibleToUser read it to pick which control owns playback.
     */
    @AttachViewId(com.cyvorio.exercise.R.id.rl_portrait)
    private View portraitLayout;
    @AttachViewId(com.cyvorio.exercise.R.id.scroll_view)
    private TopScrollView scrollView;
    @AttachViewId(com.cyvorio.exercise.R.id.video_holder)
    private FrameLayout videoHolder;
    @AttachViewId(com.cyvorio.exercise.R.id.video_control)
    private VideoControl videoControl;
    @AttachViewId(com.cyvorio.exercise.R.id.video_preview)
    private ImageView videoPreview;
    @AttachViewId(com.cyvorio.rc.student.pk.R.id.video_play)
    private View playButton;
    @AttachViewId(com.cyvorio.rc.student.pk.R.id.video_download)
    private VideoDowloadView downloadView;
    @AttachViewId(com.cyvorio.exercise.R.id.video_download_progress_tips)
    private TextView downloadProgressTips;
    @AttachViewId(com.cyvorio.rc.student.pk.R.id.iv_live_teacher_head_img)
    private ImageView teacherHeadImg;
    @AttachViewId(com.cyvorio.rc.student.pk.R.id.tag_group_view)
    private TagGroupView tagGroupView;
    @AttachViewId(com.cyvorio.rc.student.pk.R.id.live_teacher_info)
    private TextView teacherInfoView;
    @AttachViewId(com.cyvorio.rc.student.pk.R.id.live_teacher_info_img)
    private ImageView teacherInfoImg;
    @AttachViewId(com.cyvorio.rc.student.pk.R.id.teacher_name_txt)
    private TextView teacherNameView;
    @AttachViewId(com.cyvorio.rc.student.pk.R.id.back_btn)
    private View backButton;

    private CourseDetail.ClassTeacher teacherBean;
    /**
     * One player shared by both controls; attachVideo and detachVideo move it between videoHolder
     * and landscapeVideoHolder.
     */
    private IjkVideoView videoView;
    private String videoUrl;
    /**
     * Cached by getLocalPath on first call and never recomputed.
     */
    private String localPath;
    /**
     * Cached by getTaskId only once it is non-empty.
     */
    private String taskId;
    private DownloadManager downloadManager;
    /**
     * Decides whether a finished download or a tap on download starts playback at once or only
     * shows the cover.
     */
    private boolean isVisibleToUser = false;
    private int downloadProgress = 0;

    /**
     * Registered on the DownloadManager singleton, so it hears events for every task; each
     * callback drops events whose task id differs from getTaskId().
     */
    private DownloadTask.DownloadTaskListener downloadListener = new DownloadTask.DownloadTaskListener() {

        @Override
        public void onComplete(final DownloadTask task, final int status) {
            if (task == null) {
                return;
            }
            if (!TextUtils.equals(task.getTaskId(), getTaskId())) {
                return;
            }
            Logger.d("LiveDetailFragment", "onComplete " + status);

            // View work is posted through ThreadUtils.runOnUiThread, so the callback does not
            // depend on which thread the manager calls it from.
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    downloadView.stop();
                    // Status 0 loads the local file and plays only if the fragment is visible;
                    // status 2 returns to the prompt silently; any other status is sent to
                    // analytics with its number as the reason, then a toast and the prompt.
                    if (status == 0) {
                        videoView.setVideoPath(getLocalPath());
                        if (isVisibleToUser) {
                            playVideo();
                        } else {
                            showCoverPlay();
                        }
                    } else if (status == 2) {
                        showDownloadPrompt();
                    } else {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("reason", String.valueOf(status));
                        AnalyticsUtils.trackEvent("t_dl_v_e_r", map);
                        ToastUtil.showToast(getActivity(), "下载失败,请重新下载!");
                        showDownloadPrompt();
                    }
                }
            });

        }

        @Override
        public void onReady(DownloadTask task) {

        }

        @Override
        public void onStart(DownloadTask task, final long downloadedSize,
                      final long totalSize) {
            if (task == null) {
                return;
            }
            if (!TextUtils.equals(task.getTaskId(), getTaskId())) {
                return;
            }
            downloadProgress = 0;
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The tip stays visible while onProgress rewrites its text.
                    downloadProgressTips.setVisibility(View.VISIBLE);
                }
            });
        }

        @Override
        public void onProgress(DownloadTask task, final long downloadedSize,
                      final long totalSize) {
            if (task == null) {
                return;
            }
            if (!TextUtils.equals(task.getTaskId(), getTaskId())) {
                return;
            }
            // Progress events that arrive after the task has stopped are ignored, so the tip keeps
            // its last value; so are those with a totalSize of 0.
            if (!task.isRunning() || totalSize == 0) {
                return;
            }
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Percent of bytes received. For example, 3,000,000 of 12,000,000 gives 25.
                    downloadProgressTips.setText(Html.fromHtml(String.format(getString
                            (com.cyvorio.rc.student.pk.R.string.video_download_progress_tips), (int) (downloadedSize * 100 / totalSize))));
                }
            });
        }

    };


    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        // The manager and teacherBean are set here because onViewCreatedImpl and bindTeacherInfo
        // read both.
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        setTitleStyle(TITLE_STYLE_NONE);
        downloadManager = DownloadManager.getInstance();
        Bundle args = getArguments();
        if (args != null) {
            teacherBean = (CourseDetail.ClassTeacher) args.getSerializable("live_teacher_info");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), com.cyvorio.rc.student.pk.R.layout.layout_live_teacher, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        setSlideable(true);
        downloadView.setOnClickListener(this);
        playButton.setOnClickListener(this);
        // The player is built on the application context rather than the activity.
        videoView = new IjkVideoView(getActivity().getApplicationContext());
        videoHolder.addView(videoView);
        // Both controls drive the same player; the landscape one starts in zoom OUT, the portrait
        // one in zoom IN.
        landscapeVideoControl.setVideoView(videoView);
        landscapeVideoControl.setZoomStatus(VideoControl.ControlAction.ZoomStatus.OUT);
        landscapeVideoControl.setControlAction(this);
        videoControl.setVideoView(videoView);
        videoControl.setZoomStatus(VideoControl.ControlAction.ZoomStatus.IN);
        videoControl.setControlAction(this);
        videoControl.setup(null);
        // Registered before the task lookup below and removed in onDestroyImpl.
        downloadManager.addListener(downloadListener);
        backButton.setOnClickListener(this);
        scrollView.setOnScrollListener(this);
        // Must run before getTaskId below, because the task id is derived from the videoUrl this
        // call sets.
        bindTeacherInfo();
        DownloadTask task = downloadManager.getTask(getTaskId());
        // Only a status 6 task whose file is on disk goes straight to the cover; every other case
        // shows the download prompt.
        if (task != null && task.getStatus() == 6) {
            if (hasLocalFile()) {
                videoView.setVideoPath(getLocalPath());
                showCoverPlay();
            } else {
                showDownloadPrompt();
            }
        } else {
            showDownloadPrompt();
        }
        getRootView().setBackgroundColor(getResources().getColor(com.cyvorio.dotread.R.color.black));

    }

    @Override
    public void onResumeImpl() {
        super.onResumeImpl();
        // Only when the landscape layout is showing is its control reset, and only after a 100 ms
        // delay.
        if (portraitLayout.getVisibility() != View.VISIBLE) {
            ThreadUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    landscapeVideoControl.reset();
                }
            }, 100L);
        }
    }

    @Override
    public void onPauseImpl() {
        super.onPauseImpl();
        if (portraitLayout.getVisibility() == View.VISIBLE) {
            videoControl.pause();
        } else {
            landscapeVideoControl.pause();
        }
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        videoControl.release();
        landscapeVideoControl.release();
        // Forces portrait so the activity does not stay landscape if the fragment is destroyed
        // while the video is full screen.
        getActivity().setRequestedOrientation
                (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Stops the singleton manager from calling back into this fragment's views after it is
        // gone.
        downloadManager.removeListener(downloadListener);
    }

    @Override
    public void setVisibleToUser(boolean isVisibleToUser) {
        // Pauses on any change of visibility, whether shown or hidden; playback is never resumed
        // here.
        if (this.isVisibleToUser != isVisibleToUser) {
            if (portraitLayout.getVisibility() == View.VISIBLE) {
                videoControl.pause();
            } else {
                landscapeVideoControl.pause();
            }
        }
        this.isVisibleToUser = isVisibleToUser;
        super.setVisibleToUser(isVisibleToUser);
    }

    @Override
    public void onDestroyViewImpl() {
        ImageRecycler.recycle2(teacherInfoImg);
        super.onDestroyViewImpl();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case com.cyvorio.rc.student.pk.R.id.video_play: {
                playVideo();
                break;
            }
            case com.cyvorio.rc.student.pk.R.id.video_download: {
                startDownload();
                break;
            }
            case com.cyvorio.rc.student.pk.R.id.back_btn: {
                finishWithOutAnim();
                break;
            }
        }
    }

    @Override
    public void attachVideo() {
        landscapeView.setVisibility(View.GONE);
        portraitLayout.setVisibility(View.VISIBLE);
        getActivity().setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The player is removed from its current holder before it is added to the other, because
        // an Android view can have only one parent.
        landscapeVideoHolder.removeView(videoView);
        videoHolder.addView(videoView);
        videoControl.setVisibility(View.VISIBLE);
        videoControl.setVideoView(videoView);
        setFullscreen(false, landscapeVideoHolder);
    }

    @Override
    public void detachVideo() {
        landscapeView.setVisibility(View.VISIBLE);
        portraitLayout.setVisibility(View.GONE);
        getActivity().setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        videoHolder.removeView(videoView);
        landscapeVideoHolder.addView(videoView);
        landscapeVideoControl.setVisibility(View.VISIBLE);
        landscapeVideoControl.setVideoView(videoView);
        setFullscreen(true, landscapeVideoHolder);
    }

    @Override
    public void back() {
        attachVideo();
    }

    /**
     * Derives the id from videoUrl through the manager; an empty result is not cached, so later
     * calls retry, and it is returned as "".
     */
    private String getTaskId() {
        if (TextUtils.isEmpty(taskId)) {
            taskId = downloadManager.getTaskId(videoUrl);
        }
        return TextUtils.isEmpty(taskId) ? "" : taskId;
    }

    /**
     * Joins StorageUtils.getVideoDir() with the task id and caches the first result, so videoUrl
     * must already be set the first time this runs.
     */
    private String getLocalPath() {
        if (TextUtils.isEmpty(localPath)) {
            localPath = new File(StorageUtils.getVideoDir(), getTaskId()).getAbsolutePath();
        }
        return localPath;
    }

    /**
     * True only for an existing regular file at the local path; any exception counts as no file.
     */
    private boolean hasLocalFile() {
        try {
            File targetFile = new File(getLocalPath());
            if (targetFile != null && targetFile.isFile() && (targetFile.exists())) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Cover state: play button and preview image shown, download UI and portrait control hidden.
     */
    private void showCoverPlay() {
        downloadProgressTips.setVisibility(View.GONE);
        downloadView.setVisibility(View.GONE);
        playButton.setVisibility(View.VISIBLE);
        videoPreview.setVisibility(View.VISIBLE);
        videoControl.setVisibility(View.GONE);
    }

    /**
     * Playback state: everything but the portrait control hidden.
     */
    private void showVideoOnly() {
        downloadProgressTips.setVisibility(View.GONE);
        downloadView.setVisibility(View.GONE);
        playButton.setVisibility(View.GONE);
        videoPreview.setVisibility(View.GONE);
        videoControl.setVisibility(View.VISIBLE);
    }

    /**
     * Prompt state; its text depends on canResume, and each time it is shown
     * resumeDownloadIfNeeded also runs.
     */
    private void showDownloadPrompt() {
        downloadProgressTips.setVisibility(View.VISIBLE);
        downloadProgressTips.setText(canResume() ? "继续下载" : "点击下载才能观看哦");
        downloadView.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.GONE);
        videoPreview.setVisibility(View.GONE);
        videoControl.setVisibility(View.GONE);
        resumeDownloadIfNeeded();
    }

    /**
     * The download view works as a toggle: a tap pauses a task in status 4, 1 or 2, plays a status
     * 6 task from its file, and otherwise asks to start a download.
     */
    private void startDownload() {
        if (!isValidUrl(videoUrl)) {
            ToastUtil.showToast(getActivity(), "视频地址错误，请稍后重试");
            return;
        }
        try {
            DownloadTask task = downloadManager.getTask(getTaskId());
            if (task != null) {
                int status = task.getStatus();
                if (status == 4
                        || status == 1
                        || status == 2) {
                    task.pause();
                } else if (task.getStatus() == 6) {
                    downloadView.stop();
                    videoView.setVideoPath(getLocalPath());
                    if (isVisibleToUser) {
                        playVideo();
                    }
                } else {
                    confirmAndDownload();
                }
            } else {
                confirmAndDownload();
            }
        } catch (Exception e) {
            // On any exception the screen falls back to the prompt with a toast.
            showDownloadPrompt();
            ToastUtil.showToast(getActivity(), "下载失败，请稍后重试");
        }
    }

    private void confirmAndDownload() {
        // On a mobile network a confirm dialog comes first: index 0 starts the download, and the
        // dialog is dismissed for every index.
        if (NetworkUtil.isMobileNetwork(getActivity())) {
            DialogHelper.showMessageDialog(getActivity(), "提示", "确定", "取消", "当前是移动网络，确定要继续下载?",
                    new DialogHelper.OnDialogItemSelectListener() {
                        @Override
                        public void onItemSelected(BaseDialog dialog, int index) {
                            if (index == 0) {
                                downloadView.start();
                                try {
                                    // The task is added under the same id and local path that
                                    // hasLocalFile and the listener check later.
                                    downloadManager.addTask(getTaskId(), "video_live", videoUrl, getLocalPath());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            dialog.dismiss();
                        }
                    }).show(this);
        } else {
            downloadView.start();
            try {
                downloadManager.addTask(getTaskId(), "video_live", videoUrl, getLocalPath());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rejects null, the empty string and the literal text "null".
     */
    private boolean isValidUrl(String url) {
        return !TextUtils.isEmpty(url) && !"null".equals(url);
    }

    // A task marked as finished whose file is missing gets reset.
    private void resumeDownloadIfNeeded() {
        // Restarts a status 6 task only when its file is missing; with the file present, no task,
        // or any other status it does nothing.
        DownloadTask task = downloadManager.getTask(getTaskId());
        if (hasLocalFile() || task == null || task.getStatus() != 6) {
            return;
        }
        downloadManager.getTask(getTaskId()).start();
    }

    /**
     * Only status 3 switches the prompt to its resume text.
     */
    private boolean canResume() {
        DownloadTask task = downloadManager.getTask(getTaskId());
        return task != null && task.getStatus() == 3;
    }

    /**
     * Order matters: showVideoOnly clears the cover and prompt, detachVideo moves the player to
     * the landscape holder, and only then does the landscape control play.
     */
    private void playVideo() {
        showVideoOnly();
        detachVideo();
        landscapeVideoControl.play();
    }

    @TargetApi(11)
    private void setFullscreen(boolean on, @NonNull View decorView) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            if (on) {
                WindowManager.LayoutParams attrs = getActivity().getWindow()
                        .getAttributes();
                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                getActivity().getWindow().setAttributes(attrs);
                getActivity().getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            } else {
                WindowManager.LayoutParams attrs = getActivity().getWindow()
                        .getAttributes();
                attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                getActivity().getWindow().setAttributes(attrs);
                getActivity().getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }
        } else {
            if (on) {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            } else {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
    }

    private void bindTeacherInfo() {

        teacherNameView.setText(teacherBean.teacherName);

        // teacherTag is a comma-separated list, one tag per piece.
        tagGroupView.setTags(teacherBean.teacherTag.split(","));

        teacherInfoView.setText(teacherBean.teacherDesc);

        ImageLoader.getInstance().loadImage(teacherBean.teacherHeadImg, teacherHeadImg, com.cyvorio.rc.student.pk.R.drawable.back_sas_guide_hero_card);

        // The large image is loaded without a target view so the listener can size teacherInfoImg
        // to the bitmap before showing it.
        ImageLoader.getInstance().loadImage(teacherBean.teacherImg, null, 0, new ImageLoadListener() {
                    @Override
                    public void onProgressUpdate(String imageUri, View view, int current, int total) {

                    }

                    @Override
                    public void onLoadComplete(String imageUri, Bitmap bitmap, Object extra) {

                        // The load may finish after the view is gone; the URI check below also
                        // drops bitmaps for an image that is no longer the teacher's.
                        if (!isInited() || teacherInfoImg == null) {
                            return;
                        }

                        if (bitmap != null && TextUtils.equals(imageUri, teacherBean.teacherImg)) {

                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)
                                    teacherInfoImg.getLayoutParams();
                            // Width is screen width minus 15 dp on each side, height keeps the
                            // bitmap's ratio: a 1080 px screen at density 3 gives 1080 - 45 * 2 =
                            // 990, and an 800 x 1200 bitmap then gets 990 * 1.5 = 1485.
                            layoutParams.width = DensityUtils.getScreenWidth(getActivity()) -
                                    DensityUtils.dip2px(15.0F) * 2;
                            layoutParams.height = (int) (layoutParams.width * (bitmap.getHeight() * 1.0f / bitmap.getWidth()) );
                            teacherInfoImg.setImageBitmap(bitmap);
                        }
                    }

                }
        );

        // Set last; getTaskId and getLocalPath derive from it, so nothing download-related may run
        // before this line.
        videoUrl = teacherBean.teacherAudio;
    }
}
