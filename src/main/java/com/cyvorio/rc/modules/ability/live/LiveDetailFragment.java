/*
 * Drives a live course's detail screen. Course data is fetched by load type in onProcess and
 * handled by type in onGet, which binds it into the header, prize, teacher, purchase, status and
 * video sections. Clicks open dialogs or sub-fragments. The video shown is a preview or a replay,
 * picked from purchase and class state. It must first be downloaded through the shared
 * DownloadManager and then plays from a local file, while one listener updates download progress.
 * Playing moves a single IjkVideoView from the portrait holder into a landscape holder, and a
 * main-thread Handler ticks every second to count play time, request the finish-class URL at 80%
 * and return to portrait at the end.
 */
package com.cyvorio.rc.modules.ability.live;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.AnimationType;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.app.widget.HSlidingPaneLayout;
import com.solsabex.framework.download.DownloadManager;
import com.solsabex.framework.download.DownloadTask;
import com.solsabex.framework.imageloader.display.target.ImageViewTarget;
import com.solsabex.framework.log.Logger;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.NetworkUtil;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.ThreadUtils;
import com.solsabex.framework.utils.ToastUtil;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.base.video.ijkplayer.IjkVideoView;
import com.cyvorio.rc.base.bean.CourseDetail;
import com.cyvorio.rc.base.bean.CoursePrizeList;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.base.utils.StorageUtils;
import com.cyvorio.rc.base.utils.TimeFormatUtils;
import com.cyvorio.rc.base.video.VideoControl;
import com.cyvorio.rc.commons.service.StudyCardView;
import com.cyvorio.rc.modules.ability.MainAbilityFragment;
import com.cyvorio.rc.modules.ability.live.ChapterListAdapter;
import com.cyvorio.rc.modules.ability.live.ConnHelperFragment;
import com.cyvorio.rc.modules.ability.live.LiveClassListFragment;
import com.cyvorio.rc.modules.ability.live.LiveTeacherFragment;
import com.cyvorio.rc.modules.ability.live.PrizeFragment;
import com.cyvorio.rc.modules.ability.live.SellOutFragment;
import com.cyvorio.rc.modules.ability.live.ServiceBriefAdapter;
import com.cyvorio.rc.modules.ability.live.ServiceFragment;
import com.cyvorio.rc.modules.ability.live.StudyReportFragment;
import com.cyvorio.rc.modules.ability.live.WatchTipsFragment;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.payment.PaymentStyleSelectFragment;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.modules.util.DialogHelper;
import com.cyvorio.rc.widgets.CountdownTimer;
import com.cyvorio.rc.commons.widgets.HorizontalLineTextView;
import com.cyvorio.rc.widgets.ObservableScrollView;
import com.cyvorio.rc.widgets.VideoDowloadView;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Acts both as the click listener for its own views and as the ControlAction of both video
 * controls, so VideoControl calls back into attachVideo, detachVideo and back on this instance.
 */
public class LiveDetailFragment extends BaseFragment<MainNavigationFragment> implements View.OnClickListener, VideoControl.ControlAction {

    /**
     * Fullscreen container that is visible only while the video plays in landscape; onKeyDown
     * checks its visibility to decide whether the back key leaves fullscreen or goes to the base
     * fragment.
     */
    @AttachViewId(com.cyvorio.exercise.R.id.fl_landscape)
    private View landscapeRoot;

    // left part
    @AttachViewId(com.cyvorio.rc.student.pk.R.id.tv_live_course_tab_left_1)
    private View courseTabLeftText1;
    @AttachViewId(com.cyvorio.rc.student.pk.R.id.tv_live_course_tab_left_2)
    private View courseTabLeftText2;


    // right part
    @AttachViewId(com.cyvorio.rc.student.pk.R.id.tv_live_course_tab_right_1)
    private View courseTabRightText1;
    @AttachViewId(com.cyvorio.rc.student.pk.R.id.tv_live_course_tab_right_2)
    private View courseTabRightText2;

    /**
     * Scrolled to the top from onAfterBuyClick so the user lands on the video area when told to
     * watch the replay.
     */
    @AttachViewId(com.cyvorio.rc.student.pk.R.id.sv_portrait)
    private ObservableScrollView portraitScrollView;

    /**
     * Resized to screen width and image aspect ratio in bindHeader, and shown only while the left
     * tab is selected in selectTab.
     */
    @AttachViewId(com.cyvorio.rc.student.pk.R.id.iv_live_story)
    private ImageView storyImage;
    @AttachViewId(com.cyvorio.rc.student.pk.R.id.iv_live_class_meaning)
    private ImageView classMeaningImage;

    /**
     * A click on it reloads the course detail with load type 1 and mode 2, the same reload used
     * after payment and after the prize panel closes.
     */
    @AttachViewId(com.cyvorio.rc.student.pk.R.id.tv_refresh_info)
    private View refreshInfoView;

    /**
     * 竖版布局
     */
    @AttachViewId(com.cyvorio.exercise.R.id.rl_portrait)
    private View portraitLayout;

    // sub title
    @AttachViewId(com.cyvorio.rc.student.pk.R.id.tv_live_title)
    private TextView titleView;


    // video area
    @AttachViewId(com.cyvorio.exercise.R.id.video_holder)
    private FrameLayout videoHolder;
    /**
     * Portrait control, set to zoom IN and with no title; the lifecycle methods pause it only
     * while the portrait layout is visible.
     */
    @AttachViewId(com.cyvorio.exercise.R.id.video_control)
    private VideoControl videoControl;
    @AttachViewId(com.cyvorio.exercise.R.id.video_preview)
    private ImageView videoPreview;
    @AttachViewId(com.cyvorio.rc.student.pk.R.id.video_play)
    private View playButton;
    /**
     * Its start call marks a download beginning in confirmAndDownload, and the download listener
     * calls stop when the task completes with any status.
     */
    @AttachViewId(com.cyvorio.rc.student.pk.R.id.video_download)
    private VideoDowloadView downloadView;
    /**
     * Shows either the percent text while a download runs or the download prompt text;
     * showCoverPlay and showVideoOnly hide it.
     */
    @AttachViewId(com.cyvorio.exercise.R.id.video_download_progress_tips)
    private TextView downloadProgressTips;
    @AttachViewId(com.cyvorio.exercise.R.id.tv_live_video_play_desc)
    private TextView videoPlayDesc;

    // course brief info

    @AttachViewId(com.cyvorio.rc.student.pk.R.id.ll_ive_course_tab_left)
    private View courseTabLeft;

    /**
     * Content of the right tab, shown by selectTab(2) in place of the story image.
     */
    @AttachViewId(com.cyvorio.rc.student.pk.R.id.ll_live_course_tab_right_content)
    private View courseTabRightContent;

    @AttachViewId(com.cyvorio.rc.student.pk.R.id.ll_ive_course_tab_right)
    private View courseTabRight;

    /**
     * Four-column grid; bindHeader sets its height from the row count so the cover view over it
     * gets the same height.
     */
    @AttachViewId(com.cyvorio.rc.student.pk.R.id.lv_live_class_meaning_grid)
    private RecyclerView classMeaningGrid;

    private ServiceBriefAdapter serviceBriefAdapter;

    // all chapter grid view

    @AttachViewId(com.cyvorio.rc.student.pk.R.id.v_live_class_meaning_grid_cover)
    private View classMeaningCover;

    /**
     * Hidden by bindStatus on every type 0 bind and shown by bindClassList only when a type 1
     * course has more than one class.
     */
    @AttachViewId(com.cyvorio.rc.student.pk.R.id.rl_live_chapter_group)
    private View chapterGroup;

    @AttachViewId(com.cyvorio.rc.student.pk.R.id.tv_live_course_count)
    private TextView courseCountView;

    @AttachViewId(com.cyvorio.rc.student.pk.R.id.tv_live_course_all_chapter_info)
    private View allChapterInfoView;

    /**
     * Horizontal chapter strip; scrollToCurrentClass scrolls it to the class it selects.
     */
    @AttachViewId(com.cyvorio.rc.student.pk.R.id.lv_live_course_all_brief_info)
    private RecyclerView briefInfoList;
    /**
     * Holds the type 1 class list; clicks reach chapterClickListener, which selects the class and
     * marks the position.
     */
    private ChapterListAdapter chapterAdapter;

    // conn teacher

    @AttachViewId(com.cyvorio.rc.student.pk.R.id.rl_live_conn_teacher_info)
    private View connTeacherLayout;

    @AttachViewId(com.cyvorio.rc.student.pk.R.id.tv_live_class_code)
    private TextView classCodeView;

    @AttachViewId(com.cyvorio.rc.student.pk.R.id.tv_live_class_time)
    private TextView classTimeView;

    /**
     * Prefix label for the countdown; it is cleared whenever the status text is not a countdown.
     */
    @AttachViewId(com.cyvorio.rc.student.pk.R.id.tv_live_class_time_remain_left)
    private TextView classTimeRemainLeftView;

    /**
     * Receives the countdown or status text and its colour from bindStatus, selectClass and the
     * countdown listener.
     */
    @AttachViewId(com.cyvorio.rc.student.pk.R.id.tv_live_class_time_remain)
    private TextView classTimeRemainView;

    @AttachViewId(com.cyvorio.rc.student.pk.R.id.tv_live_conn_helper)
    private TextView connHelperView;

    // study report

    @AttachViewId(com.cyvorio.rc.student.pk.R.id.fl_live_study_report)
    private View studyReportLayout;

    @AttachViewId(com.cyvorio.rc.student.pk.R.id.tv_live_study_report)
    private TextView studyReportView;

    @AttachViewId(com.cyvorio.rc.student.pk.R.id.iv_live_back_btn)
    private ImageView backButton;


    // prize
    @AttachViewId(com.cyvorio.rc.student.pk.R.id.ll_prize_and_teacher)
    private View prizeAndTeacherLayout;

    @AttachViewId(com.cyvorio.rc.student.pk.R.id.ll_live_prize)
    private View prizeLayout;

    @AttachViewId(com.cyvorio.rc.student.pk.R.id.ll_live_prize_group)
    private ViewGroup prizeGroup;

    // teacher info

    @AttachViewId(com.cyvorio.rc.student.pk.R.id.ll_live_teacher_info)
    private View teacherInfoLayout;

    @AttachViewId(com.cyvorio.rc.student.pk.R.id.ll_live_teacher_info_group)
    private ViewGroup teacherInfoGroup;

    @AttachViewId(com.cyvorio.rc.student.pk.R.id.ll_live_teacher_info_group_new)
    private ViewGroup teacherInfoGroupNew;

    // payment

    @AttachViewId(com.cyvorio.rc.student.pk.R.id.ll_live_after_buy)
    private View afterBuyLayout;

    @AttachViewId(com.cyvorio.rc.student.pk.R.id.tv_live_after_buy)
    private TextView afterBuyText;

    @AttachViewId(com.cyvorio.rc.student.pk.R.id.rl_live_before_buy)
    private View beforeBuyLayout;

    @AttachViewId(com.cyvorio.rc.student.pk.R.id.tv_live_current_price)
    private TextView currentPriceView;

    @AttachViewId(com.cyvorio.rc.student.pk.R.id.tv_live_raw_price)
    private HorizontalLineTextView rawPriceView;

    @AttachViewId(com.cyvorio.rc.student.pk.R.id.tv_live_buyed_count)
    private TextView buyedCountView;

    @AttachViewId(com.cyvorio.rc.student.pk.R.id.tv_live_left_count)
    private TextView leftCountView;

    @AttachViewId(com.cyvorio.rc.student.pk.R.id.tv_live_buy)
    private TextView buyButton;

    // header info

    @AttachViewId(com.cyvorio.rc.student.pk.R.id.tv_live_course_level)
    private TextView courseLevelView;

    @AttachViewId(com.cyvorio.rc.student.pk.R.id.v_live_course_top_margin)
    private View courseTopMargin;

    @AttachViewId(com.cyvorio.rc.student.pk.R.id.rl_live_course_range)
    private View courseRangeLayout;

    @AttachViewId(com.cyvorio.rc.student.pk.R.id.tv_live_course_date_range)
    private TextView courseDateRange;

    @AttachViewId(com.cyvorio.rc.student.pk.R.id.tv_live_course_total_count)
    private TextView courseTotalCount;

    /** 课程ID */
    private int courseId;
    /** 班ID */
    private int classId;
    /** 课程数据 */
    private CourseDetail courseDetail;
    /** 支付成功 */
    private boolean firstPaySuccess;
    /** 上课倒计时 */
    private CountdownTimer countdownTimer;
    /** 视频播放器 */
    private IjkVideoView videoView;
    /** 视频地址 */
    private String videoUrl;
    /** 视频本地路径 */
    private String localPath;
    /** 视频下载任务ID */
    private String taskId;
    /**
     * Shared singleton, taken in onCreateImpl; this fragment adds its listener in
     * onViewCreatedImpl and removes it in onDestroyViewImpl.
     */
    private DownloadManager downloadManager;
    /**
     * Set only in setVisibleToUser; a finished download starts playback only while it is true,
     * otherwise the cover with play button is shown.
     */
    private boolean isVisibleToUser = false;


    /**
     * Created fresh for each prize slot during binding; it looks up the slot's icon, name and
     * score views by id and is not kept afterwards.
     */
    private static class PrizeViewHolder {
        public ImageView iconView;
        public TextView nameView;
        public TextView scoreView;

        public PrizeViewHolder(View parent) {
            iconView = (ImageView) parent.findViewById(com.cyvorio.rc.student.pk.R.id.iv_live_prize_ability_icon);
            nameView = (TextView) parent.findViewById(com.cyvorio.rc.student.pk.R.id.tv_live_prize_ability_name);
            scoreView = (TextView) parent.findViewById(com.cyvorio.rc.student.pk.R.id.tv_live_prize_ability_score);
        }
    }

    /**
     * Same pattern as PrizeViewHolder, used for the slots in both teacher groups.
     */
    private static class TeacherViewHolder {
        public ImageView headView;
        public TextView nameView;

        public TeacherViewHolder(View parent) {
            headView = (ImageView) parent.findViewById(com.cyvorio.rc.student.pk.R.id.iv_live_teacher_head_photo);
            nameView = (TextView) parent.findViewById(com.cyvorio.rc.student.pk.R.id.tv_live_teacher_name);
        }
    }

    private int progressCounter = 0;
    /**
     * One listener on the shared manager receives events for every task, so each callback first
     * compares the task id with the key of the current video and ignores other downloads; view
     * changes are posted through ThreadUtils.runOnUiThread.
     */
    private DownloadTask.DownloadTaskListener downloadListener = new DownloadTask.DownloadTaskListener() {
        @Override
        public void onReady(DownloadTask downloadTask) { }

        @Override
        public void onStart(DownloadTask downloadTask, long loaded, long size) {
            if(downloadTask != null && TextUtils.equals(downloadTask.getTaskId(), getVideoTaskKey())) {
                // Reset each time the current video's download starts.
                progressCounter = 0;
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        downloadProgressTips.setVisibility(View.VISIBLE);
                    }
                });
            }
        }

        @Override
        public void onProgress(DownloadTask downloadTask, final long loaded, final long size) {
            if(downloadTask != null && TextUtils.equals(downloadTask.getTaskId(), getVideoTaskKey())) {
                // Progress is written only while the task reports running, so late events from a
                // paused task do not overwrite the prompt.
                if (downloadTask.isRunning()) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The multiply is done in long before dividing, so 512 of 2048 bytes
                            // gives 25, which is formatted into the HTML string resource.
                            downloadProgressTips.setText(Html.fromHtml(String.format(getString(com.cyvorio.rc.student.pk.R.string.video_download_progress_tips), (int) (loaded * 100L / size))));
                        }
                    });
                }
            }
        }

        @Override
        public void onComplete(DownloadTask downloadTask, final int status) {
            if(downloadTask != null && TextUtils.equals(downloadTask.getTaskId(), getVideoTaskKey())) {
                Logger.d("LiveDetailFragment", "onComplete " + status);

                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The download animation stops for every completion status before the
                        // status is handled.
                        downloadView.stop();
                        // Status 0 is handled as success: the player is pointed at the local file
                        // and plays at once only if the fragment is visible, so a download
                        // finishing in the background leaves the cover with its play button.
                        if (status == 0) {
                            videoView.setVideoPath(getLocalVideoPath());
                            if (isVisibleToUser) {
                                playVideo();
                            } else {
                                showCoverPlay();
                            }
                        } else if (status == 2) {
                            downloadView.stop();
                            showDownloadPrompt();
                        } else {
                            // Any other status is tracked with the status number as the reason,
                            // then the user gets a toast and the prompt again.
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("reason", String.valueOf(status));
                            AnalyticsUtils.trackEvent("t_dl_v_e_r", map);
                            ToastUtil.showToast(getActivity(), "下载失败,请重新下载!");
                            showDownloadPrompt();
                        }
                    }
                });
            }
        }
    };



    /**
     * Milliseconds of playback counted by the once-a-second tick while the player reports the
     * playing state; it is reset each time playVideo starts a play.
     */
    private long playedMillis = 0;

    // 1: counts playing time and reports once 80% is reached; 2: watches for the end of playback
    private void handleTimerMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // Ticks during pause or buffering are rescheduled without adding time.
                if (isVideoPlaying()) {
                    playedMillis += 1000;
                    // Once the threshold is reached the tick is not rescheduled, so the
                    // finish-class request goes out once per play; playVideo resets the count and
                    // restarts the tick.
                    if (isNearEnd()) {
                        // Load type 2 requests the finish-class URL for courseId and classId; its
                        // result only sets prizeChanceUpdated and broadcasts to the friend
                        // fragments.
                        loadData(2, 2);
                        break;
                    }
                }
                // The tick reposts itself each second until the 80% branch breaks out above.
                handler.sendEmptyMessageDelayed(1, 1 * 1000);
                break;
            case 2:
                if (isVideoFinished()) {
                    // The listener is called with null because it only posts back(), which returns
                    // the player to portrait.
                    completionListener.onCompletion(null);
                } else {
                    // Polling goes on every second until the player reaches an end or error state.
                    handler.sendEmptyMessageDelayed(2, 1 * 1000);
                }
                break;
        }
    }

    private boolean isVideoPlaying() {
        // Only the playing state counts; the other ticks during pause or buffering add no time.
        return videoView != null && videoView.getCurrentState() == IjkVideoView.STATE_PLAYING;
    }

    /**
     * Compares counted playing time, not the playback position, so seeking ahead does not count.
     * With a duration of 300000 the limit is 240000, which the 241st playing tick passes at
     * 241000.
     */
    private boolean isNearEnd() {
        return videoView != null && playedMillis > videoView.getDuration() * 0.8f;
    }

    private boolean isVideoFinished() {
        // An error is treated as the end of playback too, so it also returns the player to
        // portrait.
        return videoView != null && ((videoView.getCurrentState() == IjkVideoView.STATE_ERROR) || (videoView.getCurrentState() == IjkVideoView.STATE_PLAYBACK_COMPLETED));
    }

    /** 能力加时包已更新 */
    private boolean prizeChanceUpdated = false;

    /**
     * Created on the main looper in onViewCreatedImpl so its timer messages run on the UI thread;
     * onDestroyViewImpl clears all its messages.
     */
    private Handler handler;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // The screen is neither slideable nor given a base title bar.
        setSlideable(false);
        setTitleStyle(TITLE_STYLE_NONE);
        downloadManager = DownloadManager.getInstance();
        // Looked up from the hosting activity under a custom service name and cast to
        // StudyCardView; handlePrizeResponse adds coin prizes to its reward count.
        studyCardView = (StudyCardView) getActivity().getSystemService("com.cyvorio.card");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // Starts the screen's music asset through the UI helper as the view is created.
        getUIFragmentHelper().playMusic("music/vedio.mp3",true);
        return View.inflate(getActivity(), com.cyvorio.rc.student.pk.R.layout.layout_zlivedetail, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // The handler must exist before any click or playVideo call, since both post timer
        // messages to it.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                handleTimerMessage(msg);
            }
        };
        try {
            // course_id arrives as a string argument; if it is not numeric the exception is
            // printed, courseId stays 0 and the detail request is still made with 0.
            courseId = Integer.parseInt(getArguments().getString("course_id"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        downloadView.setOnClickListener(this);
        playButton.setOnClickListener(this);

        // One player view, built on the application context, is shared by both controls and moved
        // between the portrait and landscape holders by attachVideo and detachVideo.
        videoView = new IjkVideoView(getActivity().getApplicationContext());
        videoHolder.addView(videoView);
        landscapeVideoControl.setVideoView(videoView);
        // The landscape control is set to zoom OUT and the portrait one to zoom IN, so each zoom
        // action calls back into the matching attach or detach.
        landscapeVideoControl.setZoomStatus(VideoControl.ControlAction.ZoomStatus.OUT);
        landscapeVideoControl.setControlAction(this);
        videoControl.setVideoView(videoView);
        videoControl.setZoomStatus(VideoControl.ControlAction.ZoomStatus.IN);
        videoControl.setControlAction(this);
        // The portrait control gets no title; the landscape control's title is set in bindVideo or
        // bindClassVideo.
        videoControl.setup(null);
        // Registered once per view; it is removed again in onDestroyViewImpl so the singleton
        // manager does not keep calling into a destroyed view.
        downloadManager.addListener(downloadListener);

        backButton.setOnClickListener(this);
        buyButton.setOnClickListener(this);
        afterBuyText.setOnClickListener(this);
        connHelperView.setOnClickListener(this);
        studyReportLayout.setOnClickListener(this);
        allChapterInfoView.setOnClickListener(this);
        courseTabLeft.setOnClickListener(this);
        courseTabRight.setOnClickListener(this);
        refreshInfoView.setOnClickListener(this);
        classMeaningCover.setOnClickListener(this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        briefInfoList.setLayoutManager(linearLayoutManager);
        chapterAdapter = new ChapterListAdapter(getActivity());
        chapterAdapter.setOnChapterClickListener(chapterClickListener);
        briefInfoList.setAdapter(chapterAdapter);

        // Four columns here match the division by 4 used in bindHeader to size the grid and its
        // cover.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 4, GridLayoutManager.VERTICAL, false);
        classMeaningGrid.setLayoutManager(gridLayoutManager);
        serviceBriefAdapter = new ServiceBriefAdapter(getActivity());
        classMeaningGrid.setAdapter(serviceBriefAdapter);

        // The left tab is selected by default before any data arrives.
        selectTab(1);
        // Load type 1 fetches the course detail; onGet binds it through handleDetailResponse.
        loadData(1, UPDATE_TYPE_DEFAULT);
    }



    @Override
    public DataResponse onProcess(int type, int mode, Object... objects) {
        super.onProcess(type, mode, objects);
        DataResponse response = null;

        if (type == 1) {
            String url = ApiUrls.getCourseDetailUrl(courseId);
            response = new RequestBuilder<>().get(url, new CourseDetail(), -1L);
        } else if (type == 2) {
            String url = ApiUrls.getFinishStudentClassUrl(courseId, classId);
            response = new RequestBuilder<>().get(url, new DataResponse(), -1L);
        } else if(type == 3) {
            // Uses the loaded courseDetail, which onAfterBuyClick checks before requesting type 3.
            // Type 0 asks for the prizes of its class; any other type passes class 0 so the prize
            // covers the course.
            String url = courseDetail.type == 0 ? ApiUrls.getLivePrizeUrl(courseId, classId) : ApiUrls.getLivePrizeUrl(courseId, 0);
            response = new RequestBuilder<>().get(url, new CoursePrizeList(), -1L);
        } else   {
            String url = ApiUrls.getCourseInfoUrl(courseId);
            response = new RequestBuilder<>().get(url, new CourseDetail(), -1L);
        }

        return response;
    }

    @Override
    public void onGet(int type, int mode, DataResponse response, Object... objects) {
        // Each handler's exceptions are printed and swallowed so that showContent below runs for
        // every result, including failures.
        try {
            if (type == 1) {
                handleDetailResponse(response);
            } else if (type == 2) {
                // The type 2 response is not inspected; any result marks the ability chance as
                // updated.
                notifyAbilityChance();
            } else if (type == 3) {
                handlePrizeResponse(response);
            } else {
                handleDetailResponse(response);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        showContent();
    }

    @Override
    public Class<? extends BaseFragment<?>>[] getFriendsTags(Bundle bundle) {
        return new Class[] {MainAbilityFragment.class, MainLiveCourseFragment.class};
    }

    @Override
    public String[] getFriendIds(Bundle bundle) {
        return new String[] {"mainAbility", "mainLiveCourse"};
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        if (TextUtils.equals(intent.getStringExtra(BroadcastActions.extraAction),
                "com.cyvorio.rc.action_ability_live_pay_success")) {
            firstPaySuccess = true;
        }
        loadData(1, 2);
    }

    private void handleDetailResponse(DataResponse response) {
        // Only a CourseDetail response replaces courseDetail; a response of another type leaves
        // the previous data and bindings in place.
        if(response instanceof CourseDetail) {
            courseDetail = (CourseDetail) response;
            if (courseDetail != null) {
                bindCourseDetail(courseDetail);
            }
        }
    }

    /**
     * The flag set here is consumed by back(), which reloads the detail after the player returns
     * to portrait.
     */
    private void notifyAbilityChance() {
        prizeChanceUpdated = true;
        Bundle bundle = new Bundle();
        bundle.putString(BroadcastActions.extraAction, "com.cyvorio.rc.action_ability_live_prize_ability_chance");
        notifyFriendsDataChange(bundle);
    }

    /**
     * Shows the prize panel first, then applies each prize: coins raise the study card's reward
     * count, so a coin prize of 5 on a count of 10 sets 15, and each ability chance is broadcast
     * with its value. A final broadcast without a value follows. An empty or null list does
     * nothing.
     */
    private void handlePrizeResponse(DataResponse response) {
        if(response instanceof CoursePrizeList) {
            List<CourseDetail.CoursePrize> list = ((CoursePrizeList) response).prizes;
            if(null != list && !list.isEmpty()) {
                showPrizeDialog((CoursePrizeList) response);

                for(CourseDetail.CoursePrize prize : ((CoursePrizeList) response).prizes) {
                    if(TextUtils.equals(prize.type, "coin")) {
                        studyCardView.setCardBonus(studyCardView.getRewardCount() + prize.prizeValue);
                    }

                    if(TextUtils.equals(prize.type, "abilityChance")) {
                        Bundle bundle = new Bundle();
                        bundle.putString(BroadcastActions.extraAction, "com.cyvorio.rc.action_ability_live_prize_ability_chance");
                        bundle.putInt("live_course_prize_ability_chance", prize.prizeValue);
                        notifyFriendsDataChange(bundle);
                    }
                }
                Bundle bundle = new Bundle();
                bundle.putString(BroadcastActions.extraAction, "com.cyvorio.rc.action_ability_live_prize_ability_chance");
                notifyFriendsDataChange(bundle);
            }

        }
    }

    private void bindCourseDetail(CourseDetail courseDetail) {
        if (courseDetail != null) {
            // Read from this.courseDetail, which handleDetailResponse has just set to the same
            // object; later requests, reports and prize URLs use this classId.
            classId = this.courseDetail.classId;
            // Each section binds in its own try so an exception in one, for example a missing
            // payment, leaves the others bound.
            try {
                bindHeader(courseDetail);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                bindTeacherVisibility(courseDetail);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                bindPrizes(courseDetail);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                bindTeachers(courseDetail);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                bindBuyArea(courseDetail);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                bindStudyReport(courseDetail);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void bindHeader(final CourseDetail courseDetail) {
        // Bought courses hide the date range row and show a top spacer instead, and unbought
        // courses do the reverse.
        if(courseDetail.isBought) {
            courseRangeLayout.setVisibility(View.GONE);
            courseTopMargin.setVisibility(View.VISIBLE);
        } else {
            courseRangeLayout.setVisibility(View.VISIBLE);
            courseTopMargin.setVisibility(View.GONE);
        }
        courseDateRange.setText(courseDetail.duration);
        if (courseDetail.type == 0) {
            courseTotalCount.setText("1课时");
        } else if (courseDetail.type == 1 && courseDetail.classList != null) {
            courseTotalCount.setText(courseDetail.classList.size() + "课时");
        }

        courseLevelView.setText("适合" + courseDetail.grade + "年级");

        titleView.setText(courseDetail.courseName);

        String storyUrl = "";

        // The story image source depends on the type; for any other type the URL stays empty.
        if (this.courseDetail.type == 0) {
            storyUrl = this.courseDetail.classStory;
        } else if (this.courseDetail.type == 1) {
            storyUrl = this.courseDetail.storyImg;
        }

        if(null != getActivity()) {
            final String imageUrl = storyUrl;
            // The bitmap is loaded once only to read its size: the width is set to the screen
            // width and the height keeps the aspect ratio, then the URL is loaded again into the
            // view. A 750x1500 image on a 1080 pixel screen gets height 2160.
            Glide.with(getActivity()).load(storyUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {

                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) storyImage.getLayoutParams();
                    layoutParams.width = DensityUtils.getScreenWidth(getActivity());
                    layoutParams.height = (int) (1.0f * resource.getHeight() / resource.getWidth() * layoutParams.width);
                    Glide.with(getActivity()).load(imageUrl).into(storyImage);
                }
            });


            final String parentImageUrl = courseDetail.parentClassValue;
            // Same two-step sizing, but 20dp narrower than the screen.
            Glide.with(getActivity()).load(parentImageUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {

                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) classMeaningImage.getLayoutParams();
                    layoutParams.width = DensityUtils.getScreenWidth(getActivity()) - DensityUtils.dip2px(20.0F);
                    layoutParams.height = (int) (1.0f * resource.getHeight() / resource.getWidth() * layoutParams.width);
                    Glide.with(getActivity()).load(parentImageUrl).into(classMeaningImage);
                }
            });
        }

        if(null != courseDetail.courseServices) {
            // Rows are rounded up, so 5 services make 2 rows and 80dp. The cover gets the same
            // height as the grid, so taps on the grid reach the cover's click handler.
            int lines = (int) Math.ceil(courseDetail.courseServices.size() / 4f);
            classMeaningGrid.getLayoutParams().height = DensityUtils.dip2px(lines * 40);
            classMeaningCover.getLayoutParams().height = DensityUtils.dip2px(lines * 40);
        }

        // The adapter is given the list even when it is null, in which case the heights above keep
        // their layout values.
        serviceBriefAdapter.setServices(courseDetail.courseServices);
    }

    private void bindTeacherVisibility(CourseDetail courseDetail) {
        // The prize and teacher block shows in both cases; only the contact-teacher row depends on
        // the purchase.
        if (courseDetail.isBought) {
            prizeAndTeacherLayout.setVisibility(View.VISIBLE);
            connTeacherLayout.setVisibility(View.VISIBLE);
        } else {
            prizeAndTeacherLayout.setVisibility(View.VISIBLE);
            connTeacherLayout.setVisibility(View.GONE);
        }
    }

    private void bindStatus(CourseDetail courseDetail) {
        // Any running countdown is cancelled before a new one may start, so two timers never write
        // to the same views.
        dismissCountdown();
        // Type 0 courses have no chapter strip, so the group is hidden on each bind.
        chapterGroup.setVisibility(View.GONE);

        // Status other than 1 shows the contact text whatever the class state is.
        if (courseDetail.status == 1) {
            if (!courseDetail.isStudied) {
                // A closed course shows the replay notice before classStatus is looked at.
                if (courseDetail.closed) {
                    classTimeRemainLeftView.setText("");
                    classTimeRemainView.setText("已过调课时间，请看录播视频");
                    classTimeRemainView.setTextColor(ContextCompat.getColor(getContext(), com.cyvorio.dotread.R.color.color_e82e2e));
                } else if (courseDetail.classStatus == 1) {
                    classTimeRemainLeftView.setText("距离开课：");
                    classTimeRemainView.setTextColor(ContextCompat.getColor(getContext(), com.cyvorio.dotread.R.color.color_fe7e51));
                    countdownTimer = new CountdownTimer();
                    countdownTimer.setListener(countdownListener);
                    // beginTime is compared with the current time in whole seconds, so a class
                    // starting 1000 seconds from now counts down from 1000; an earlier time gives
                    // zero or less, which the listener shows as missed.
                    countdownTimer.setRemainingSeconds(courseDetail.beginTime - (int) (System.currentTimeMillis() / 1000));
                    countdownTimer.start();
                } else if (courseDetail.classStatus == 2) {
                    classTimeRemainLeftView.setText("");
                    classTimeRemainView.setText("课程进行中...");
                    classTimeRemainView.setTextColor(ContextCompat.getColor(getContext(), com.cyvorio.dotread.R.color.color_6ac737));
                } else if (courseDetail.classStatus == 3) {
                    classTimeRemainLeftView.setText("");
                    classTimeRemainView.setText("错过授课");
                    classTimeRemainView.setTextColor(ContextCompat.getColor(getContext(), com.cyvorio.dotread.R.color.color_e82e2e));
                }
            } else {
                classTimeRemainLeftView.setText("");
                classTimeRemainView.setText("已完课");
                classTimeRemainView.setTextColor(ContextCompat.getColor(getContext(), com.cyvorio.dotread.R.color.color_b1b2b1));
            }
        } else {
            classTimeRemainLeftView.setText("");
            classTimeRemainView.setText("请联系助教分配上课时间");
            classTimeRemainView.setTextColor(ContextCompat.getColor(getContext(), com.cyvorio.dotread.R.color.color_e82e2e));
        }
    }

    private void bindClassList(CourseDetail courseDetail) {
        // Only type 1 courses with a list are bound; a single class hides the strip but is still
        // selected below.
        if (courseDetail.type == 1 && courseDetail.classList != null) {
            if (courseDetail.classList.size() == 1) {
                chapterGroup.setVisibility(View.GONE);
            } else {
                chapterGroup.setVisibility(View.VISIBLE);
            }
            courseCountView.setText("共" + courseDetail.classList.size() + "节");
            chapterAdapter.setChapters(courseDetail.classList);
            // The first class flagged isCurrentClass is selected, which binds its video and
            // status; if none is flagged, selectedClass is not set and openStudyReport does
            // nothing.
            for (int i = 0; i < courseDetail.classList.size(); i++) {
                CourseDetail.ClassItem classItem = courseDetail.classList.get(i);
                if (classItem.isCurrentClass) {
                    selectClass(classItem);
                    chapterAdapter.setSelectedIndex(i);
                    break;
                }
            }
        }
    }

    private void bindPrizes(CourseDetail courseDetail) {
        if (courseDetail.prizes != null && !courseDetail.prizes.isEmpty()) {
            prizeLayout.setVisibility(View.VISIBLE);

            // Walks the fixed slots in the layout: prizes beyond the slot count are not shown, and
            // slots beyond the prize count are hidden.
            for (int i = 0; i < prizeGroup.getChildCount(); i++) {
                if (i < courseDetail.prizes.size()) {
                    CourseDetail.CoursePrize coursePrize = courseDetail.prizes.get(i);
                    PrizeViewHolder viewHolder = new PrizeViewHolder(prizeGroup.getChildAt(i));
                    // Coin and ability-chance prizes use a built-in icon and "X" count, ability
                    // prizes load their own icon and show "+" value; any other type leaves the
                    // slot as it was.
                    if(TextUtils.equals("coin", coursePrize.type)) {
                        viewHolder.iconView.setImageResource(com.cyvorio.rc.student.pk.R.drawable.icon_live_detail_gold);
                        viewHolder.nameView.setText("");
                        viewHolder.scoreView.setText("X" + coursePrize.prizeValue);
                    } else if(TextUtils.equals("abilityChance", coursePrize.type)) {
                        viewHolder.iconView.setImageResource(com.cyvorio.rc.student.pk.R.drawable.icon_live_detail_diamond);
                        viewHolder.nameView.setText("");
                        viewHolder.scoreView.setText("X" + coursePrize.prizeValue);
                    } else if(TextUtils.equals("ability", coursePrize.type)) {
                        ImageLoader.getInstance().loadImage(coursePrize.abilityImage, viewHolder.iconView, 0);
                        viewHolder.nameView.setText(coursePrize.prizeName);
                        viewHolder.scoreView.setText("+" + coursePrize.prizeValue);
                    }
                } else {
                    prizeGroup.getChildAt(i).setVisibility(View.GONE);
                }
            }
        } else {
            prizeLayout.setVisibility(View.GONE);
        }
    }

    private void bindTeachers(CourseDetail courseDetail) {
        // The first teacher group shows only before purchase; the second group below is filled
        // whenever teachers exist.
        if (!courseDetail.isBought && courseDetail.teachers != null && !courseDetail.teachers.isEmpty()) {
            teacherInfoLayout.setVisibility(View.VISIBLE);

            for (int i = 0; i < teacherInfoGroup.getChildCount(); i++) {
                if (i < courseDetail.teachers.size()) {
                    CourseDetail.ClassTeacher classTeacher = courseDetail.teachers.get(i);
                    TeacherViewHolder viewHolder = new TeacherViewHolder(teacherInfoGroup.getChildAt(i));
                    ImageLoader.getInstance().loadImage(classTeacher.teacherHeadImg, new ImageViewTarget(viewHolder.headView), com.cyvorio.rc.student.pk.R.drawable.default_teacher_new_icon, null);
                    viewHolder.nameView.setText(classTeacher.teacherName);
                    // The teacher is stored on the head view so the shared click code can read it
                    // back and open the teacher page.
                    viewHolder.headView.setTag(classTeacher);
                    viewHolder.headView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CourseDetail.ClassTeacher classTeacher = (CourseDetail.ClassTeacher) v.getTag();
                            LiveDetailFragment.this.openTeacher(classTeacher);
                        }
                    });
                } else {
                    teacherInfoGroup.getChildAt(i).setVisibility(View.GONE);
                }
            }
        } else {
            teacherInfoLayout.setVisibility(View.GONE);
        }

        if(null != courseDetail.teachers && !courseDetail.teachers.isEmpty()) {
            for (int i = 0; i < teacherInfoGroupNew.getChildCount(); i++) {
                if (i < courseDetail.teachers.size()) {
                    CourseDetail.ClassTeacher classTeacher = courseDetail.teachers.get(i);
                    TeacherViewHolder viewHolder = new TeacherViewHolder(teacherInfoGroupNew.getChildAt(i));
                    ImageLoader.getInstance().loadImage(classTeacher.teacherHeadImg, new ImageViewTarget(viewHolder.headView), com.cyvorio.rc.student.pk.R.drawable.default_teacher_new_icon, null);
                    viewHolder.nameView.setText(classTeacher.teacherName);
                    viewHolder.headView.setTag(classTeacher);
                    viewHolder.headView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CourseDetail.ClassTeacher classTeacher = (CourseDetail.ClassTeacher) v.getTag();
                            LiveDetailFragment.this.openTeacher(classTeacher);
                        }
                    });
                } else {
                    teacherInfoGroupNew.getChildAt(i).setVisibility(View.GONE);
                }
            }
        }
    }

    private void bindBuyArea(CourseDetail courseDetail) {
        if (courseDetail.isBought) {
            afterBuyLayout.setVisibility(View.VISIBLE);
            beforeBuyLayout.setVisibility(View.GONE);
        } else {
            afterBuyLayout.setVisibility(View.GONE);
            beforeBuyLayout.setVisibility(View.VISIBLE);
        }
        // payment is dereferenced without a check; when it is null the exception stops this
        // section and bindCourseDetail goes on with the study report.
        currentPriceView.setText("￥" + courseDetail.payment.discountPrice);
        rawPriceView.setLineColor(ContextCompat.getColor(getContext(), com.cyvorio.dotread.R.color.color_999999));
        rawPriceView.setText("￥" + courseDetail.payment.originPrice);
        buyedCountView.setText("已报名: " + courseDetail.initBuyNum + "人");
        leftCountView.setText("名额只剩: " + courseDetail.remainderBuyNum + "人");

        // Seats remaining above zero enable the sign-up text, and zero or less shows sold out;
        // onBuyClick makes the same test when clicked.
        if (courseDetail.remainderBuyNum > 0) {
            buyButton.setText("立即报名");
            buyButton.setBackgroundColor(ContextCompat.getColor(getContext(), com.cyvorio.dotread.R.color.color_f67719));
        } else {
            buyButton.setText("已售罄");
            buyButton.setBackgroundColor(ContextCompat.getColor(getContext(), com.cyvorio.dotread.R.color.color_666666));
        }

        // For type 0 with gainStatus 0, a classStatus outside 1 to 3 keeps the previous button
        // text.
        if (courseDetail.type == 0) {
            if (courseDetail.gainStatus == 0) {
                if (courseDetail.classStatus == 1 || courseDetail.classStatus == 2) {
                    afterBuyText.setText("观看课程后可领奖，查看如何上课");
                    afterBuyText.setBackgroundResource(com.cyvorio.rc.student.pk.R.drawable.bg_live_detail_after_buy_blue);
                } else if (courseDetail.classStatus == 3) {
                    afterBuyText.setText("有错过的课程，观看回放可领取一半奖励");
                    afterBuyText.setBackgroundResource(com.cyvorio.rc.student.pk.R.drawable.bg_live_detail_after_buy_blue);
                }
            } else if (courseDetail.gainStatus == 1) {
                afterBuyText.setText("领取奖励");
                afterBuyText.setBackgroundResource(com.cyvorio.rc.student.pk.R.drawable.bg_live_detail_after_buy_f67719);
            } else if (courseDetail.gainStatus == 2) {
                afterBuyText.setText("已领奖");
                afterBuyText.setBackgroundResource(com.cyvorio.rc.student.pk.R.drawable.bg_live_detail_after_buy_666666);
            }
        } else if (courseDetail.type == 1) {
            if (courseDetail.gainStatus == 0) {
                afterBuyText.setText("观看课程后可领奖，查看如何上课");
                afterBuyText.setBackgroundResource(com.cyvorio.rc.student.pk.R.drawable.bg_live_detail_after_buy_blue);
            } else if (courseDetail.gainStatus == 1) {
                afterBuyText.setText("可领取" + courseDetail.haveGainedNum + "课奖励");
                afterBuyText.setBackgroundResource(com.cyvorio.rc.student.pk.R.drawable.bg_live_detail_after_buy_f67719);
            } else if (courseDetail.gainStatus == 2) {
                afterBuyText.setText("累计领取了" + courseDetail.gainNum + "课奖励");
                afterBuyText.setBackgroundResource(com.cyvorio.rc.student.pk.R.drawable.bg_live_detail_after_buy_666666);
            } else if (courseDetail.gainStatus == 3) {
                afterBuyText.setText("观看课程后可领奖，查看如何上课");
                afterBuyText.setBackgroundResource(com.cyvorio.rc.student.pk.R.drawable.bg_live_detail_after_buy_blue);
            } else if (courseDetail.gainStatus == 4) {
                afterBuyText.setText("有错过的课程，观看回放可领取一半奖励");
                afterBuyText.setBackgroundResource(com.cyvorio.rc.student.pk.R.drawable.bg_live_detail_after_buy_blue);
            }
        }
    }

    private void bindVideo(CourseDetail courseDetail) {
        landscapeVideoControl.setup(courseDetail.courseName);
        // Bought and not closed plays the preview, bought and closed plays the course replay, and
        // unbought always plays the preview.
        if (courseDetail.isBought) {
            if (!courseDetail.closed) {
                videoUrl = courseDetail.previewUrl;
                videoPlayDesc.setText("魔法课程预告");
            } else {
                videoUrl = courseDetail.replayUrl;
                videoPlayDesc.setText(courseDetail.courseName + "精选");
            }
        } else {
            videoPlayDesc.setText("魔法课程预告");
            videoUrl = courseDetail.previewUrl;
        }



        // The task key and local path follow the current video URL.
        DownloadTask task = downloadManager.getTask(getVideoTaskKey());

        // A status 6 task counts as ready only if the local file also exists; otherwise the prompt
        // is shown, and showDownloadPrompt removes a status 6 task whose file is gone.
        if (task != null && task.getStatus() == 6 && hasLocalFile()) {
            videoView.setVideoPath(getLocalVideoPath());
            showCoverPlay();
        } else  {
            showDownloadPrompt();
        }
    }

    private void bindClassVideo(CourseDetail.ClassItem classItem) {
        landscapeVideoControl.setup(classItem.className);
        // Purchase is read from the course, while progress and replay URL come from the selected
        // class.
        if (courseDetail.isBought) {
            // For classes, classProgress 0 or 1 shows the course preview and 2 shows that class's
            // replay; any other status keeps the previous videoUrl.
            if (classItem.classProgress == 0 || classItem.classProgress == 1) {
                videoUrl = courseDetail.previewUrl;
                videoPlayDesc.setText("魔法课程预告");
            } else if (classItem.classProgress == 2) {
                videoUrl = classItem.replayUrl;
                videoPlayDesc.setText(classItem.className + "精选");
            }
        } else {
            videoPlayDesc.setText("魔法课程预告");
            videoUrl = courseDetail.previewUrl;
        }

        DownloadTask task = downloadManager.getTask(getVideoTaskKey());

        if (task != null && task.getStatus() == 6 && hasLocalFile()) {
            videoView.setVideoPath(getLocalVideoPath());
            showCoverPlay();
        } else  {
            showDownloadPrompt();
        }
    }

    private void bindStudyReport(final CourseDetail courseDetail) {
        // Type 0 binds its status and video here; type 1 gets them from selectClass, which
        // bindClassList calls for the current class.
        if (courseDetail.type == 0) {
            if (courseDetail.studyInfo) {
                studyReportLayout.setBackgroundResource(com.cyvorio.rc.student.pk.R.drawable.bg_live_study_report);
                com.nineoldandroids.view.ViewHelper.setAlpha(studyReportView, 1.0f);
            } else {
                studyReportLayout.setBackgroundResource(com.cyvorio.rc.student.pk.R.drawable.bg_live_study_report_b4b4b4);
                com.nineoldandroids.view.ViewHelper.setAlpha(studyReportView, 0.7f);
            }
            bindStatus(courseDetail);
            bindVideo(courseDetail);
        } else if (courseDetail.type == 1) {
            bindClassList(courseDetail);
        }

        // The class code is shown for both types.
        classCodeView.setText("" + courseDetail.classCode);
    }

    /**
     * Set by selectClass and read by openStudyReport for type 1 courses.
     */
    private CourseDetail.ClassItem selectedClass;

    private void selectClass(CourseDetail.ClassItem classItem) {
        // The old countdown is cancelled first because every class selection may start a new one.
        dismissCountdown();

        // The video is bound before selectedClass changes; bindClassVideo reads the class passed
        // in, not the field.
        bindClassVideo(classItem);
        selectedClass = classItem;

        classTimeView.setText(formatTime(classItem.beginTime, classItem.endTime));
        if (courseDetail.status == 1) {
            if (!classItem.isStudied) {
                // Per-class classProgress uses 0 before class, 1 in progress and 2 missed, one lower
                // than the course-level codes in bindStatus.
                if (classItem.classProgress == 0) {
                    classTimeRemainLeftView.setText("距离开课：");
                    classTimeRemainView.setTextColor(ContextCompat.getColor(getContext(), com.cyvorio.dotread.R.color.color_fe7e51));
                    countdownTimer = new CountdownTimer();
                    countdownTimer.setListener(countdownListener);
                    // Same seconds arithmetic as bindStatus, using the class's beginTime.
                    countdownTimer.setRemainingSeconds(classItem.beginTime - (int) (System.currentTimeMillis() / 1000));
                    countdownTimer.start();
                } else if (classItem.classProgress == 1) {
                    classTimeRemainLeftView.setText("");
                    classTimeRemainView.setText("课程进行中...");
                    classTimeRemainView.setTextColor(ContextCompat.getColor(getContext(), com.cyvorio.dotread.R.color.color_6ac737));
                } else if (classItem.classProgress == 2) {
                    classTimeRemainLeftView.setText("");
                    classTimeRemainView.setText("错过授课");
                    classTimeRemainView.setTextColor(ContextCompat.getColor(getContext(), com.cyvorio.dotread.R.color.color_e82e2e));
                }
            } else {
                classTimeRemainLeftView.setText("");
                classTimeRemainView.setText("已完课");
                classTimeRemainView.setTextColor(ContextCompat.getColor(getContext(), com.cyvorio.dotread.R.color.color_b1b2b1));
            }

        } else {
            classTimeRemainLeftView.setText("");
            classTimeRemainView.setText("请联系助教分配上课时间");
            classTimeRemainView.setTextColor(ContextCompat.getColor(getContext(), com.cyvorio.dotread.R.color.color_e82e2e));
        }

        // The report button's look follows the selected class's studyInfo, not the course's.
        if (classItem.studyInfo) {
            studyReportLayout.setBackgroundResource(com.cyvorio.rc.student.pk.R.drawable.bg_live_study_report);
            com.nineoldandroids.view.ViewHelper.setAlpha(studyReportView, 1.0f);
        } else {
            studyReportLayout.setBackgroundResource(com.cyvorio.rc.student.pk.R.drawable.bg_live_study_report_b4b4b4);
            com.nineoldandroids.view.ViewHelper.setAlpha(studyReportView, 0.7f);
        }
    }

    private CountdownTimer.CountdownListener countdownListener = new CountdownTimer.CountdownListener() {
        @Override
        public void onStart(int seconds) {
            // At zero or below, onStart shows a missed class while onTick shows class in
            // progress; the colour is changed only in onTick.
            if (seconds > 0) {
                classTimeRemainLeftView.setText("距离开课：");
                classTimeRemainView.setText(TimeFormatUtils.formatCountdown(seconds, 2));
            } else {
                classTimeRemainLeftView.setText("");
                classTimeRemainView.setText("错过授课");
            }
        }

        @Override
        public void onTick(int seconds) {
            if (seconds > 0) {
                classTimeRemainLeftView.setText("距离开课：");
                classTimeRemainView.setText(TimeFormatUtils.formatCountdown(seconds, 2));
            } else {
                classTimeRemainLeftView.setText("");
                classTimeRemainView.setText("课程进行中...");
                classTimeRemainView.setTextColor(ContextCompat.getColor(getContext(), com.cyvorio.dotread.R.color.color_6ac737));
            }
        }

        @Override
        public void onFinish(int seconds) {
            // Cancels the timer and drops the reference, so a later bind starts from no timer.
            dismissCountdown();
        }
    };

    private ChapterListAdapter.ChapterClickListener chapterClickListener = new ChapterListAdapter.ChapterClickListener() {
        @Override
        public void onChapterClick(CourseDetail.ClassItem classItem, int position) {
            // Selection binds the class first, then highlights its position.
            selectClass(classItem);
            chapterAdapter.setSelectedIndex(position);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.cyvorio.rc.student.pk.R.id.video_play:
                // playVideo already restarts both ticks; they are reset again here.
                playVideo();
                handler.removeMessages(1);
                handler.removeMessages(2);
                handler.sendEmptyMessageDelayed(1, 1 * 1000);
                handler.sendEmptyMessageDelayed(2, 1 * 1000);
                break;
            case com.cyvorio.rc.student.pk.R.id.video_download:
                startDownload();
                break;
            case com.cyvorio.rc.student.pk.R.id.iv_live_back_btn:
                finish();
                break;
            case com.cyvorio.rc.student.pk.R.id.tv_live_conn_helper:
                showCustomerService();
                break;
            case com.cyvorio.rc.student.pk.R.id.tv_live_after_buy:
                onAfterBuyClick();
                break;
            case com.cyvorio.rc.student.pk.R.id.tv_live_buy:
                onBuyClick();
                break;
            case com.cyvorio.rc.student.pk.R.id.tv_live_course_all_chapter_info:
                // Each tracked click logs its event name before acting.
                AnalyticsUtils.trackEventName("b_cours_allclass");
                openClassList();
                break;
            case com.cyvorio.rc.student.pk.R.id.tv_refresh_info:
                loadData(1, 2);
                break;
            case com.cyvorio.rc.student.pk.R.id.fl_live_study_report:
                AnalyticsUtils.trackEventName("b_cours_report");
                openStudyReport();
                break;
            case com.cyvorio.rc.student.pk.R.id.ll_ive_course_tab_left:
                AnalyticsUtils.trackEventName("b_cours_classintro");
                selectTab(1);
                break;
            case com.cyvorio.rc.student.pk.R.id.ll_ive_course_tab_right:
                AnalyticsUtils.trackEventName("b_cours_classvalue");
                selectTab(2);
                break;
            case com.cyvorio.rc.student.pk.R.id.v_live_class_meaning_grid_cover:
                AnalyticsUtils.trackEventName("b_cours_classserve");
                openServiceList();
                break;
        }
    }

    private void onBuyClick() {
        // A click before any data has loaded takes the sold-out branch, because courseDetail is
        // still null.
        if (courseDetail != null && courseDetail.remainderBuyNum > 0) {
            AnalyticsUtils.trackEventName("b_cours_purchase");
            openPayment();
        } else {
            AnalyticsUtils.trackEventName("b_cours_sellout");
            showSellOutDialog();
        }
    }

    private void onAfterBuyClick() {
        if (courseDetail != null) {
            // gainStatus 0 normally shows the viewing instructions; a closed type 0 course instead
            // points to the replay and returns before the dialog.
            if (courseDetail.gainStatus == 0) {

                if (courseDetail.type == 0) {
                    if (courseDetail.closed) {
                        AnalyticsUtils.trackEventName("b_cours_halfreword");
                        ToastUtil.showToast(getContext(),"点击上方视频区观看课程的录播视频");
                        portraitScrollView.fullScroll(View.FOCUS_UP);
                        return;
                    }
                } else if (courseDetail.type == 1) {
                }
                showPasswordDialog();
                AnalyticsUtils.trackEventName("b_cours_class_description");
            } else if (courseDetail.gainStatus == 1) {
                AnalyticsUtils.trackEventName("b_cours_reword");
                // Load type 3 fetches the prizes; handlePrizeResponse shows and applies them.
                loadData(3, 2);
            } else if (courseDetail.gainStatus == 4) {
                AnalyticsUtils.trackEventName("b_cours_halfreword");
                ToastUtil.showToast(getContext(),"点击上方视频区观看课程的录播视频");
                portraitScrollView.fullScroll(View.FOCUS_UP);
                // Picks the first class with classProgress 2 and gainStatus 0 as the one to watch;
                // classList is assumed non-null for type 1.
                scrollToCurrentClass();
            }
        }
    }

    private void scrollToCurrentClass() {
        if (courseDetail.type == 1) {
            // Picks the first class with classProgress 2 and gainStatus 0; if none matches nothing
            // changes.
            for (int i = 0; i < courseDetail.classList.size(); i++) {
                CourseDetail.ClassItem item = courseDetail.classList.get(i);
                if (item.classProgress == 2 && item.gainStatus == 0) {
                    chapterAdapter.setSelectedIndex(i);
                    briefInfoList.scrollToPosition(i);
                    selectClass(item);
                    return;
                }
            }
        }
    }

    private void selectTab(int tabIndex) {
        // Only indexes 1 and 2 are handled; both title texts of a tab change together.
        switch (tabIndex) {
            case 1:
                courseTabLeftText1.setSelected(true);
                courseTabLeftText2.setSelected(true);
                courseTabRightText1.setSelected(false);
                courseTabRightText2.setSelected(false);
                storyImage.setVisibility(View.VISIBLE);
                courseTabRightContent.setVisibility(View.GONE);
                break;
            case 2:
                courseTabLeftText1.setSelected(false);
                courseTabLeftText2.setSelected(false);
                courseTabRightText1.setSelected(true);
                courseTabRightText2.setSelected(true);
                storyImage.setVisibility(View.GONE);
                courseTabRightContent.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 显示课程已售完弹出
     */
    private void showSellOutDialog() {
        // The dialog hosts SellOutFragment and is shown over this fragment.
        BaseDialog dialog = BaseDialog.createCenterDialog(getActivity(), SellOutFragment.class, 45);
        dialog.show(this);
    }

    private void showPasswordDialog() {
        // The course's initial password is handed to the instructions dialog.
        Bundle bundle = new Bundle();
        bundle.putString("live_course_default_pwd", courseDetail.initPassword);
        BaseDialog dialog = BaseDialog.createCenterDialog(getActivity(), WatchTipsFragment.class, 0);
        dialog.setArguments(bundle);
        dialog.setHorizontalMarginDp(0);
        dialog.show(this);
    }

    /**
     * 展示能力包展示页面
     * @param coursePrizeList
     */
    private void showPrizeDialog(CoursePrizeList coursePrizeList) {
        PrizeFragment prizeFragment = newFragment(getActivity(), PrizeFragment.class);
        prizeFragment.setAnimationType(AnimationType.ANIM_NONE);
        prizeFragment.setPrizes(coursePrizeList.prizes);
        // Only the close event matters: closing the prize panel reloads the detail so the gain
        // state and counts are refreshed.
        prizeFragment.setPanelSlideListener(new HSlidingPaneLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) { }

            @Override
            public void onPanelOpened(View panel) { }

            @Override
            public void onPanelClosed(View panel) {
                loadData(1, 2);
            }
        });
        showFragment(prizeFragment);
    }

    /**
     * Actions of the contact dialog: onCancel closes it, onDial opens the dialer and then closes
     * it.
     */
    public interface LiveDetailCallback {
        void onCancel();

        void onDial();
    }

    /**
     * 显示客服联系方式弹出
     */
    private void showCustomerService() {
        AnalyticsUtils.trackEventName("b_cours_customer_service");
        ConnHelperFragment frontDialog = (ConnHelperFragment) BaseDialog.createCenterDialog(getActivity(), ConnHelperFragment.class, 45);
        frontDialog.setListener(new LiveDetailCallback() {
            @Override
            public void onCancel() {
                frontDialog.dismiss();
            }

            @Override
            public void onDial() {
                String number = getString(com.cyvorio.rc.student.pk.R.string.live_course_phone);
                // ACTION_DIAL only opens the dialer with the number filled in and needs no call
                // permission.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
                startActivity(intent);
                frontDialog.dismiss();
            }
        });
        frontDialog.show(this);
    }

    private void openPayment() {
        // Nothing happens without payment data. When canBuyExperience is false the sold-out dialog
        // shows the purchase-failure text instead of opening payment.
        if (courseDetail != null && courseDetail.payment != null) {
            if (!courseDetail.canBuyExperience) {
                SellOutFragment dialog = (SellOutFragment) BaseDialog.createCenterDialog(getActivity(), SellOutFragment.class, 45);
                dialog.setSubTitle(getResources().getString(com.cyvorio.rc.student.pk.R.string.live_buy_experience_fail));
                dialog.show(this);
            } else {
                Bundle bundle = new Bundle();
                bundle.putInt("payment_come_from", 9);
                bundle.putString("productID", courseDetail.payment.productId);
                bundle.putString("product_name", courseDetail.payment.title);
                bundle.putString("product_desc", courseDetail.payment.productDesc);
                bundle.putString("product_price", "" + courseDetail.payment.originPrice);
                bundle.putString("coupon_price", "" + courseDetail.payment.discountPrice);
                bundle.putString("vip_price", "");
                // A discount counts only when it is lower than the original price, so 99 against
                // 199 sets true and equal prices set false.
                bundle.putBoolean("is_with_discount", courseDetail.payment.discountPrice < courseDetail.payment.originPrice);
                bundle.putBoolean("is_vip", false);
                bundle.putString("payment_tips", getResources().getString(com.cyvorio.rc.student.pk.R.string.payment_style_child_notice));
                bundle.putString("ad_title", "");
                bundle.putString("ad_desc", "");
                bundle.putString("ad_url", "");
                bundle.putBoolean("ad_is_show", false);
                showFragment((PaymentStyleSelectFragment) Fragment.instantiate(getActivity(), PaymentStyleSelectFragment.class.getName(), bundle));
            }
        }
    }

    private void openClassList() {
        Bundle bundle = new Bundle();
        // The whole course detail is passed as a Serializable for the list page.
        bundle.putSerializable("class_list", courseDetail);
        LiveClassListFragment listFragment = BaseFragment.newFragment(getActivity(), LiveClassListFragment.class);
        listFragment.setArguments(bundle);
        showFragment(listFragment);
    }

    private void openStudyReport() {
        Bundle bundle = new Bundle();
        // For type 1 the selected class is used; nothing opens while no class has been selected yet.
        if (courseDetail.type == 1) {
            if (selectedClass == null) {
                return;
            }
            bundle.putInt("course_id", courseId);
            bundle.putInt("class_id", selectedClass.classId);
        } else if (courseDetail.type == 0) {
            bundle.putInt("course_id", courseId);
            // For type 0 the course's own classId is used; other types open the report with an
            // empty bundle.
            bundle.putInt("class_id", courseDetail.classId);
        }

        StudyReportFragment reportFragment = BaseFragment.newFragment(getActivity(), StudyReportFragment.class);
        reportFragment.setArguments(bundle);
        showFragment(reportFragment);
    }

    private void openTeacher(CourseDetail.ClassTeacher classTeacher) {
        AnalyticsUtils.trackEventName("b_cours_teacher");
        Bundle bundle = new Bundle();
        bundle.putSerializable("live_teacher_info", classTeacher);
        LiveTeacherFragment teacherFragment = BaseFragment.newFragment(getActivity(), LiveTeacherFragment.class);
        teacherFragment.setArguments(bundle);
        showFragment(teacherFragment);
    }

    private void openServiceList() {
        ServiceFragment serviceFragment = newFragment(getActivity(), ServiceFragment.class);
        // The service list and its title are set directly on the fragment's fields, not through
        // arguments.
        serviceFragment.dataList = courseDetail.courseServices;
        serviceFragment.serviceTitle = courseDetail.courseServiceTitle;
        showFragment(serviceFragment);
    }

    private void dismissCountdown() {
        // Safe to call at any time; it does nothing when no countdown is running.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    private String formatTime(long start, long end) {
        return TimeFormatUtils.formatTimeRange(start, end);
    }

    @Override
    protected Animation getAnimationOut() {
        // Slides out to the right by the view's own width over 300 ms, at constant speed.
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0);
        animation.setDuration(300);
        animation.setInterpolator(new LinearInterpolator());
        return animation;
    }

    @Override
    public void setVisibleToUser(boolean visibleToUser) {
        isVisibleToUser = visibleToUser;
        if(isVisibleToUser) {
            // After a payment, the password dialog is shown the first time the screen becomes
            // visible, and at most once per user, since a preference keyed by user id records it.
            if (firstPaySuccess) {
                boolean isFirstSuccess = PrefsUtils.getBoolean("sp_live_course_first_pay_success" + AppUtils.getUserId(), false);
                if (!isFirstSuccess) {
                    PrefsUtils.putBoolean("sp_live_course_first_pay_success" + AppUtils.getUserId(), true);
                    showPasswordDialog();
                }
            }
        } else {
            // Hiding pauses whichever control is active, judged by which layout is visible.
            if(portraitLayout.getVisibility() == View.VISIBLE) {
                videoControl.pause();
            } else {
                landscapeVideoControl.pause();
            }
        }
        super.setVisibleToUser(visibleToUser);
    }

    @Override
    public void onResumeImpl() {
        super.onResumeImpl();

        // When resumed in landscape, playback resumes after a 100 ms delay posted through
        // ThreadUtils.
        if(portraitLayout.getVisibility() != View.VISIBLE) {
            ThreadUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    landscapeVideoControl.play();
                }
            }, 100);
        }
    }

    @Override
    public void onPauseImpl() {
        super.onPauseImpl();
        if(portraitLayout.getVisibility() == View.VISIBLE) {
            videoControl.pause();
        } else {
            landscapeVideoControl.pause();
        }
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // The activity is forced back to portrait because detachVideo may have locked it to
        // landscape.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        videoControl.release();
        landscapeVideoControl.release();
        ImageRecycler.recycle2(storyImage);
        ImageRecycler.recycle2(classMeaningImage);
        downloadManager.removeListener(downloadListener);
        dismissCountdown();
        // Both timer messages and any other posted messages are removed so no tick runs after the
        // view is gone.
        handler.removeMessages(1);
        handler.removeMessages(2);
        handler.removeCallbacksAndMessages(null);
        videoView.release(true);
        if (videoView != null) {
        }
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
    }

    /**
     * Looked up in onCreateImpl from the activity's custom service.
     */
    private StudyCardView studyCardView;

    /**
     * Receives the player view during landscape playback.
     */
    @AttachViewId(com.cyvorio.exercise.R.id.video_holder_landscape)
    private FrameLayout landscapeVideoHolder;
    /**
     * Landscape control with zoom OUT; setVisibleToUser, onResumeImpl and onPauseImpl drive it
     * while landscape is showing.
     */
    @AttachViewId(com.cyvorio.exercise.R.id.video_control_landscape)
    private VideoControl landscapeVideoControl;

    @Override
    public void attachVideo() {
        landscapeRoot.setVisibility(View.GONE);
        portraitLayout.setVisibility(View.VISIBLE);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        landscapeVideoHolder.removeView(videoView);
        videoHolder.addView(videoView);
        videoControl.setVisibility(View.VISIBLE);
        videoControl.setVideoView(videoView);
        // Fullscreen is turned off on the same view detachVideo turned it on for.
        setFullscreenFlags(false, landscapeVideoHolder);
    }

    @Override
    public void detachVideo() {
        landscapeRoot.setVisibility(View.VISIBLE);
        portraitLayout.setVisibility(View.GONE);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        videoHolder.removeView(videoView);
        landscapeVideoHolder.addView(videoView);
        landscapeVideoControl.setVisibility(View.VISIBLE);
        landscapeVideoControl.setVideoView(videoView);
        setFullscreenFlags(true, landscapeVideoHolder);
    }

    /**
     * Reached from the end-of-playback tick with a null player; it posts back() to the UI thread.
     */
    private IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    back();
                }
            });
        }
    };

    @Override
    public void back() {
        attachVideo();

        if (prizeChanceUpdated) {
            prizeChanceUpdated = false;
            loadData(1, 2);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back in landscape is consumed and returns to portrait; every other key goes to the base
        // fragment.
        boolean ret = true;
        if(keyCode == KeyEvent.KEYCODE_BACK && landscapeRoot.getVisibility() == View.VISIBLE) {
            attachVideo();
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    private String getVideoTaskKey() {
        // Derived from the current videoUrl on every call; an empty result is returned as "".
        taskId = downloadManager.getTaskId(videoUrl);

        // Also stores the key in taskId as a side effect.
        return TextUtils.isEmpty(taskId) ? "" : taskId;
    }

    private String getLocalVideoPath() {
        // The local file is named by the current task key inside the video directory.
        localPath = new File(StorageUtils.getVideoDir(), getVideoTaskKey()).getAbsolutePath();
        return localPath;
    }

    private boolean hasLocalFile() {
        // Any exception while checking counts as no file; the result is true only for an existing
        // regular file.
        boolean flag = false;
        try {
            File localFile = new File(getLocalVideoPath());
            flag = localFile.isFile() && localFile.exists();
        } catch (Exception e) { }
        return flag;
    }

    private void showCoverPlay() {
        // Cover state: preview image and play button, with no download views and no control.
        downloadProgressTips.setVisibility(View.GONE);
        downloadView.setVisibility(View.GONE);
        playButton.setVisibility(View.VISIBLE);
        videoPreview.setVisibility(View.VISIBLE);
        videoControl.setVisibility(View.GONE);
    }

    private void showVideoOnly() {
        // Playing state: only the portrait control stays visible out of these views.
        downloadProgressTips.setVisibility(View.GONE);
        downloadView.setVisibility(View.GONE);
        playButton.setVisibility(View.GONE);
        videoPreview.setVisibility(View.GONE);
        videoControl.setVisibility(View.VISIBLE);
    }

    private void showDownloadPrompt() {
        downloadProgressTips.setVisibility(View.VISIBLE);
        // A task in status 3 gets the resume wording, and any other case the first-download
        // wording.
        downloadProgressTips.setText(canResume() ? "继续下载" : "点击下载才能观看哦");
        downloadView.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.GONE);
        videoPreview.setVisibility(View.GONE);
        videoControl.setVisibility(View.GONE);
        // A status 6 task whose file no longer exists is removed here, so the next click downloads
        // again.
        resumeDownloadIfNeeded();
    }

    private void startDownload() {
        // An empty URL or the literal text "null" gets the address-error toast without touching
        // the manager.
        if (isValidUrl(videoUrl)) {
            try {
                DownloadTask task = downloadManager.getTask(getVideoTaskKey());
                if (task != null) {
                    int status = task.getStatus();
                    // A click while the task is in status 1, 2 or 4 pauses it, so the same view
                    // starts and pauses downloads.
                    if (status == 4 ||
                            status == 1 ||
                            status == 2) {
                        task.pause();
                    } else if (task.getStatus() == 6) {
                        downloadView.stop();
                        videoView.setVideoPath(getLocalVideoPath());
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
                showDownloadPrompt();
                ToastUtil.showToast(getActivity(), "下载失败，请稍后重试");
            }
        } else {
            ToastUtil.showToast(getActivity(), "视频地址错误，请稍后重试");
        }
    }

    private void confirmAndDownload() {
        // On a mobile network the download starts only after confirmation; index 0 is the first
        // button, the confirm label.
        if (NetworkUtil.isMobileNetwork(getActivity())) {
            DialogHelper.showMessageDialog(getActivity(),
                    "提示", "确定", "取消", "当前是移动网络，确定要继续下载?", new DialogHelper.OnDialogItemSelectListener() {
                        @Override
                        public void onItemSelected(BaseDialog baseDialog, int index) {
                            if (index == 0) {
                                downloadView.start();
                                try {
                                    // The task key and local path are both derived from videoUrl,
                                    // matching what the listener and hasLocalFile later look for.
                                    downloadManager.addTask(getVideoTaskKey(), "video_live", videoUrl, getLocalVideoPath());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            baseDialog.dismiss();
                        }
                    }).show(this);
        } else {
            downloadView.start();
            try {
                downloadManager.addTask(getVideoTaskKey(), "video_live", videoUrl, getLocalVideoPath());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private boolean isValidUrl(String url) {
        // Rejects null, empty, and the literal four-letter text "null".
        return !TextUtils.isEmpty(url) && !"null".equals(url);
    }

    // drops a task marked finished whose file no longer exists
    private void resumeDownloadIfNeeded() {
        DownloadTask task = downloadManager.getTask(getVideoTaskKey());
        // A task is removed only when it is in status 6 and its file is missing.
        if (!hasLocalFile() && task != null && task.getStatus() == 6) {
            downloadManager.removeTask(getVideoTaskKey());
        }
    }

    private boolean canResume() {
        // Only status 3 counts as resumable for the prompt text.
        DownloadTask task = downloadManager.getTask(getVideoTaskKey());
        return task != null && task.getStatus() == 3;
    }

    private void playVideo() {
        // The order matters: controls are shown, the view moves to landscape, then playback
        // starts, and the play count and both ticks restart from zero.
        showVideoOnly();
        detachVideo();
        landscapeVideoControl.play();
        playedMillis = 0;
        handler.removeMessages(1);
        handler.removeMessages(2);
        handler.sendEmptyMessageDelayed(1, 1 * 1000);
        handler.sendEmptyMessageDelayed(2, 1 * 1000);
    }

    /**
     * Set the activity content to fullscreen or undo it
     */
    @TargetApi(11)
    private void setFullscreenFlags(boolean enable, @NonNull View fullscreenView){
        // API 10 and lower toggle window flags on the activity; newer versions set the system UI
        // visibility on the given view.
        if (Build.VERSION.SDK_INT <= 10) {
            if (enable) {
                WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                getActivity().getWindow().setAttributes(attrs);
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            } else {
                WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
                attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                getActivity().getWindow().setAttributes(attrs);
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }
        } else {
            if (enable) {
                fullscreenView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            } else {
                fullscreenView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
    }

}
