/*
 * Shows a section's explanation video above a list of that section's passes, and gates playback
 * behind a local download. onViewCreatedImpl reads the fragment arguments, applies the map's
 * style, wires both video controls to one IjkVideoView and registers the power and download
 * listeners. It then calls loadDefaultData, which leads to onProcess for the request and onGet to
 * fill the list and choose the download or player state. Download callbacks and clicks move the
 * header between three visual states: download, player and video. The single video view moves
 * between the portrait header holder and the landscape holder, and onDestroyImpl unregisters the
 * listeners that onViewCreatedImpl added.
 */
package com.cyvorio.rc.modules.blockade2;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.log.Logger;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.download.DownloadManager;
import com.solsabex.framework.download.DownloadTask;
import com.solsabex.framework.utils.NetworkUtil;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.ToastUtil;
import com.solsabex.framework.utils.DensityUtils;
import com.solsabex.framework.utils.ThreadUtils;
import com.cyvorio.base.video.ijkplayer.IjkVideoView;
import com.cyvorio.rc.base.bean.HomeworkPassInfo;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.base.utils.StorageUtils;
import com.cyvorio.rc.base.video.VideoControl;
import com.cyvorio.rc.commons.core.events.ProgressListener;
import com.cyvorio.rc.commons.core.events.ProgressView;
import com.cyvorio.rc.commons.service.CommonView;
import com.cyvorio.rc.commons.service.StudyCardView;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.blockade.CoinsDialog;
import com.cyvorio.rc.modules.blockade.PowerInfoDialog;
import com.cyvorio.rc.modules.blockade.adapter.VideoExplainAdapter;
import com.cyvorio.rc.modules.blockade.dialog.BreakBlockadeDialog;
import com.cyvorio.rc.modules.blockade.dialog.CheckResponseDialog;
import com.cyvorio.rc.modules.blockade.dialog.EsotericaDialog;
import com.cyvorio.rc.modules.unlock.dialog2.DeblockNextLevelDialog;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.modules.util.DialogHelper;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.VideoDowloadView;
import com.cyvorio.rc.widgets.VideoViewControlViewImpl;

import java.io.File;
import java.util.HashMap;

/**
 * 通关视频
 */
public class VideoExplainFragment extends BaseFragment<MainNavigationFragment>
        implements View.OnClickListener, AdapterView.OnItemClickListener, VideoControl.ControlAction {

    // 常量定义
    public static final HashMap<String, Integer> styleIds = new HashMap<>();
    /**
     * Built once, when the class is initialised, from the user name at that moment, so the
     * first-run popup flag in onGet is stored per user.
     */
    private static final String videoBootKey = "key_video_boot_" + AppUtils.getUserName();

    // 界面跟服务
    private View esotericaButton;
    private LinearLayout challengeTips;
    private String mapId;
    private String knowledgePoint;
    private String sectionId;
    private String videoUrl;
    private String localVideoPath;
    private String videoKey;
    private boolean needRefreshList;
    private int backgroundResId;
    private int knowledgeImageResId;
    private int gradeResId;
    private DownloadManager downloadManager;
    private HomeworkPassInfo videoExplainData;
    /**
     * Set from the intent extras in onFriendsDataChange and cleared in setVisibleToUser once the
     * next-level dialog has been shown.
     */
    private boolean pendingResultDialog; // 是否有切换到前台，弹出通关点结果
    /**
     * Updated in setVisibleToUser; it decides whether a finished download starts playing at once
     * or only shows the play button.
     */
    private boolean visibleToUser = false;
    private ProgressView manualService;
    private StudyCardView cardService;
    private CommonView audioService;
    private ViewGroup landscapeContainer;
    private ViewGroup landscapeVideoHolder;
    private ViewGroup portraitContainer;
    private ListView blockadeList;
    private VideoExplainAdapter blockadeAdapter;
    private ViewGroup headerLayout;
    private ViewGroup userStatusLayout;
    private View headerBack;
    private TextView powerText;
    private TextView coinsText;
    private ViewGroup videoLayout;
    private ViewGroup videoHolder;
    private IjkVideoView videoView;
    private VideoControl portraitControl;
    private VideoControl landscapeControl;
    private ImageView videoPreview;
    private VideoDowloadView downloadView;
    private TextView downloadProgressTips;
    private int downloadProgressCount = 0;
    private ViewGroup videoPlay;
    private TextView knowledgePointText;
    private ImageView knowledgePointBg;

    /**
     * Registered with the shared DownloadManager in onViewCreatedImpl and removed in
     * onDestroyImpl. It hears events for every task, so each callback acts only when the task id
     * equals getVideoKey(), and it posts view changes through ThreadUtils.postDelayed with a delay
     * of 0.
     */
    private DownloadTask.DownloadTaskListener downloadListener = new DownloadTask.DownloadTaskListener() {

        @Override
        public void onReady(DownloadTask task) {

        }

        @Override
        public void onStart(DownloadTask task, long completeSize, long totalSize) {
            // Shows the progress text when this video's task starts and resets the counter.
            if (task != null && TextUtils.equals(task.getTaskId(), getVideoKey())) {
                downloadProgressCount = 0;
                ThreadUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        downloadProgressTips.setVisibility(View.VISIBLE);
                    }
                }, 0);
            }
        }

        @Override
        public void onProgress(DownloadTask task, final long completeSize, final long totalSize) {
            if (task != null && TextUtils.equals(task.getTaskId(), getVideoKey())) {
                if (task.isRunning()) {
                    ThreadUtils.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The percentage multiplies before dividing, on longs, so precision is
                            // kept: completeSize 3,500,000 of totalSize 7,000,000 gives
                            // 350,000,000 / 7,000,000 = 50. Updates are posted only while the task
                            // reports it is running.
                            downloadProgressTips.setText(Html.fromHtml(String.format(getString(R.string.video_download_progress_tips), (int) ((completeSize * 100) / totalSize))));
                        }
                    }, 0);
                }
            }
        }

        @Override
        public void onComplete(DownloadTask task, int reason) {
            if (task != null && TextUtils.equals(task.getTaskId(), getVideoKey())) {
                Logger.d("TVideoExplainFragment", "onComplete " + reason);
                // stop() runs on the callback's own thread, before the state change is posted.
                downloadView.stop();
                final int status = reason;
                ThreadUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Reason 0 points the player at the local file and then plays if the page
                        // is visible, or else shows the play button and preview.
                        if (status == 0) {
                            videoView.setVideoPath(getLocalVideoPath());
                            if (visibleToUser) {
                                playVideo();
                            } else {
                                showPlayerState();
                            }
                        } else if (status == 2) {
                            // Reason 2 only returns to the download state. Any other reason logs
                            // an analytics event carrying the reason, shows a failure toast and
                            // also returns to the download state.
                            downloadView.stop();
                            showDownloadState();
                        } else {
                            HashMap<String, String> param = new HashMap<>();
                            param.put("reason", String.valueOf(status));
                            AnalyticsUtils.trackEvent("t_dl_v_e_r", param);

                            ToastUtil.showToast(getActivity(), "下载失败,请重新下载!");
                            showDownloadState();
                        }
                    }
                }, 0);
            }
        }
    };

    static {
        // Map ids "1" to "6" select the style that applyStyle reads by mapId.
        styleIds.put("1", R.style.VideoExplainFragmentStarcrossing);
        styleIds.put("2", R.style.VideoExplainFragmentRainforest);
        styleIds.put("3", R.style.VideoExplainFragmentMaze);
        styleIds.put("4", R.style.VideoExplainFragmentUnderwater);
        styleIds.put("5", R.style.VideoExplainFragmentIceworld);
        styleIds.put("6", R.style.VideoExplainFragmentFutureworld);
    }

    /**
     * 权力改变监听
     */
    private ProgressListener userPowerListener = new ProgressListener() {
        // Reads the current values from manualService rather than the callback arguments, and
        // posts the text update to the UI thread.
        @Override
        public void onProgress(int userPower, int maxPower) {
            ThreadUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    powerText.setText(Html.fromHtml(String.format(getString(R.string.user_power_video), manualService.getProgress(), manualService.getMax())));
                }
            }, 0);
        }
    };

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // The three services are looked up by name on the activity. Later code uses them without
        // null checks: onViewCreatedImpl, the power listener, setVisibleToUser and onDestroyImpl.
        manualService = (ProgressView) getActivity().getSystemService("com.cyvorio.wb_manual");
        cardService = (StudyCardView) getActivity().getSystemService("com.cyvorio.card");
        audioService = (CommonView) getActivity().getSystemService("srv_bg_audio");
        downloadManager = DownloadManager.getInstance();
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // Starts the page's background music, with the second argument set to true.
        getUIFragmentHelper().playMusic("music/vedio.mp3", true);
        return View.inflate(getActivity(), R.layout.fragment_video_explain, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        landscapeContainer = (ViewGroup) view.findViewById(R.id.landscape);
        landscapeVideoHolder = (ViewGroup) view.findViewById(R.id.video_holder_landscape);
        landscapeControl = (VideoControl) view.findViewById(R.id.video_control_landscape);

        portraitContainer = (ViewGroup) view.findViewById(R.id.portrait);
        // The header is inflated on its own and added to the list as a header view further down,
        // so it scrolls with the list. Views inside it must be found through headerLayout, not
        // through the fragment's root view.
        headerLayout = (ViewGroup) View.inflate(getActivity(), R.layout.layout_video_explain_header, null);
        userStatusLayout = (ViewGroup) view.findViewById(R.id.user_status);
        headerBack = view.findViewById(R.id.header_back);
        headerBack.setOnClickListener(this);

        powerText = (TextView) view.findViewById(R.id.power);
        powerText.setOnClickListener(this);

        coinsText = (TextView) view.findViewById(R.id.coins);
        coinsText.setOnClickListener(this);

        knowledgePointText = (TextView) headerLayout.findViewById(R.id.knowledge_point);
        knowledgePointBg = (ImageView) headerLayout.findViewById(R.id.knowledge_point_bg);

        challengeTips = (LinearLayout) headerLayout.findViewById(R.id.blockade);

        videoLayout = (ViewGroup) headerLayout.findViewById(R.id.video_layout);
        videoHolder = (ViewGroup) headerLayout.findViewById(R.id.video_holder);
        videoPreview = (ImageView) headerLayout.findViewById(R.id.video_preview);
        portraitControl = (VideoViewControlViewImpl) headerLayout.findViewById(R.id.video_control);

        downloadView = (VideoDowloadView) headerLayout.findViewById(R.id.video_download);
        downloadView.setOnClickListener(this);
        downloadProgressTips = (TextView) headerLayout.findViewById(R.id.video_download_progress_tips);

        videoPlay = (ViewGroup) headerLayout.findViewById(R.id.video_play);
        videoPlay.setOnClickListener(this);

        // Created in code and first placed in the portrait holder. attachVideo and detachVideo
        // later move this single instance between the two holders.
        videoView = new IjkVideoView(getActivity().getApplicationContext());
        videoHolder.addView(videoView);

        esotericaButton = headerLayout.findViewById(R.id.look_esoterica);
        esotericaButton.setOnClickListener(this);

        // The argument keys "map_id", "section_id", "KnowledgePoint" and "video_url" must match
        // those set by the code that opens this fragment.
        mapId = getArguments().getString("map_id");
        sectionId = getArguments().getString("section_id");
        powerText.setText(Html.fromHtml(String.format(getString(R.string.user_power_video),
                manualService.getProgress(), manualService.getMax())));

        int reward = cardService.getRewardCount();
        // A reward count of zero or less is shown as "0".
        coinsText.setText(reward > 0 ? String.valueOf(reward) : "0");

        knowledgePoint = getArguments().getString("KnowledgePoint");
        knowledgePointText.setText(knowledgePoint);

        videoUrl = getArguments().getString("video_url");

        // Must run after mapId is read, because the style is looked up by mapId.
        applyStyle();

        // Both controls drive the same video view. The landscape control gets the OUT zoom status
        // and the knowledge point as its title; the portrait control gets IN and no title.
        landscapeControl.setVideoView(videoView);
        landscapeControl.setZoomStatus(VideoControl.ControlAction.ZoomStatus.OUT);
        landscapeControl.setControlAction(this);
        landscapeControl.setup(knowledgePoint);

        portraitControl.setVideoView(videoView);
        portraitControl.setZoomStatus(VideoControl.ControlAction.ZoomStatus.IN);
        portraitControl.setControlAction(this);
        portraitControl.setup(null);

        blockadeList = (ListView) view.findViewById(R.id.blockade_list);
        blockadeList.setOnItemClickListener(this);
        blockadeList.addHeaderView(headerLayout);
        // Each listener added here has a matching removal in onDestroyImpl.
        manualService.getListenerSet().addListener(userPowerListener);

        downloadManager.addListener(downloadListener);

        // Starts the data load that ends in onProcess and onGet.
        loadDefaultData(UPDATE_TYPE_DEFAULT);

        super.onViewCreatedImpl(view, savedInstanceState);
    }

    /**
     * 当前的地图所对应的年级样式
     */
    private void applyStyle() {
        // Attributes are read by index into VideoExplainFragmentElement: index 0 is the
        // background, 1 the grade image and 2 the knowledge image, each defaulting to 0. The
        // TypedArray is recycled only after all three reads.
        TypedArray a = getActivity().obtainStyledAttributes(styleIds.get(mapId), R.styleable.VideoExplainFragmentElement);
        backgroundResId = a.getResourceId(0, 0);
        knowledgeImageResId = a.getResourceId(2, 0);
        // Kept for the pass dialogs opened in onItemClick.
        gradeResId = a.getResourceId(1, 0);
        a.recycle();
        portraitContainer.setBackgroundResource(backgroundResId);
        knowledgePointBg.setImageResource(knowledgeImageResId);
    }

    @Override
    public DataResponse onProcess(int actionType, int resultType, Object... objArrayPrams) {
        super.onProcess(actionType, resultType, objArrayPrams);
        // When no URL can be built for the section, null is returned and no request is made.
        String requestUrl = ApiUrls.getVideoExplainUrl(sectionId);
        if (requestUrl != null) {
            return new RequestBuilder<HomeworkPassInfo>().get(requestUrl, new HomeworkPassInfo(), -1);
        }
        return null;
    }

    @Override
    public void onGet(int actionType, int resultType, DataResponse dataResponse, Object... objParams) {
        super.onGet(actionType, resultType, dataResponse, objParams);
        // Other response types are ignored. Each successful load builds a new adapter, so a reload
        // after onFriendsDataChange replaces the list contents.
        if (dataResponse instanceof HomeworkPassInfo) {
            videoExplainData = (HomeworkPassInfo) dataResponse;
            blockadeAdapter = new VideoExplainAdapter(getActivity().getApplicationContext());
            blockadeAdapter.setItems(videoExplainData.passList);
            blockadeList.setAdapter(blockadeAdapter);
            showChallengeTips(videoExplainData.totalMissionNum, videoExplainData.totalFinishedNum);
            // The player state needs both conditions: the task has status 6 and the file exists on
            // disk. Otherwise the download state is shown, and it clears a status-6 task whose
            // file is gone.
            DownloadTask task = downloadManager.getTask(getVideoKey());
            if (task != null && task.getStatus() == 6 && isLocalVideoReady()) {
                videoView.setVideoPath(getLocalVideoPath());
                showPlayerState();
            } else {
                showDownloadState();
            }
            // The flag defaults to true, so the popup shows on the first load only. The flag is
            // written false before the popup is scheduled.
            boolean bootPopup = PrefsUtils.getBoolean(videoBootKey, true);
            if (bootPopup) {
                PrefsUtils.putBoolean(videoBootKey, false);
                // The delay lets the list header finish layout, so videoLayout has a window
                // position and measured height when the popup anchor is placed. A page that is
                // closing or gone by then shows no popup.
                ThreadUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isContentValid()) {
                            showBootPopup();
                        }
                    }
                }, 500);
            }
        }
    }

    @Override
    public void onFail(int actionType, int resultType, DataResponse errorResponse, Object... objParams) {
        super.onFail(actionType, resultType, errorResponse, objParams);
    }

    @Override
    public void onResumeImpl() {
        super.onResumeImpl();
        if (needRefreshList) {
            // Setting the adapter to null and then back makes the list rebuild all of its rows.
            blockadeList.setAdapter(null);
            blockadeList.setAdapter(blockadeAdapter);
        }

        // When the landscape container is showing on resume, the landscape control is reset after
        // 100 ms.
        if (portraitContainer.getVisibility() != View.VISIBLE) {
            ThreadUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    landscapeControl.reset();
                }
            }, 100);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.power:
                showPowerDialog();
                break;
            case R.id.video_play:
                playVideo();
                break;
            case R.id.video_download:
                startDownload();
                break;
            case R.id.coins: {
                // The coins dialog shows the same text the coins view displays.
                CoinsDialog dlg = (CoinsDialog) BaseDialog.createCenterDialog(getActivity(), CoinsDialog.class, 20);
                dlg.setCountText(coinsText.getText());
                dlg.show(this);
            }
            break;

            case R.id.header_back:
                finish();
                break;
            case R.id.look_esoterica:
                showEsotericaDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The header view takes the first positions, so subtracting the header count turns the
        // position into an index into passList. A click on the header gives a negative index and
        // is ignored.
        position = position - blockadeList.getHeaderViewsCount();
        if (position >= 0) {
            HomeworkPassInfo.PassSection pass = blockadeAdapter.getItem(position);
            // Status 0 opens the break-blockade dialog, status 1 opens the result dialog with the
            // time spent, and any other status shows the locked toast.
            if (pass.status == 0) {
                HashMap<String, String> param = new HashMap<String, String>();
                param.put("click", mapId);
                AnalyticsUtils.trackEvent("b_aoshu_grade_level_misson", param);

                BreakBlockadeDialog breakDialog = (BreakBlockadeDialog) BaseDialog.createCenterDialog(getActivity(),
                        BreakBlockadeDialog.class, 20);
                breakDialog.updateBackgroundAndTitle(gradeResId, pass.sectionName);
                breakDialog.sectionId = pass.sectionId;
                // Marks the last pass: with 5 passes, index 4 gives 4 + 1 == 5, so lastSection is
                // set.
                if (position + 1 == videoExplainData.passList.size()) {
                    breakDialog.lastSection = true;
                }
                breakDialog.show(this);
            } else if (pass.status == 1) {
                CheckResponseDialog checkDialog = (CheckResponseDialog) BaseDialog.createCenterDialog(getActivity(),
                        CheckResponseDialog.class, 20);
                checkDialog.updateResult(gradeResId, pass.sectionName, pass.spendTime);
                checkDialog.sectionId = pass.sectionId;
                checkDialog.show(this);
            } else {
                ToastUtil.showToast(getActivity(), "该关未解锁，先去完成当前闯关吧");
            }
        }
    }

    @Override
    public void setVisibleToUser(boolean isVisibleToUser) {
        // Coins are refreshed only once the views exist, since coinsText is null before then.
        if (isInited() && isVisibleToUser) {
            coinsText.setText("" + cardService.getRewardCount());
        }
        this.visibleToUser = isVisibleToUser;
        if (isVisibleToUser) {
            if (videoExplainData != null) {
                // The next-level dialog needs all missions finished and a pending result. The flag
                // is then cleared so the dialog shows once per result.
                if (videoExplainData.totalFinishedNum == videoExplainData.totalMissionNum) {
                    if (pendingResultDialog) {
                        DeblockNextLevelDialog dialog = (DeblockNextLevelDialog) BaseDialog.createCenterDialog(getActivity(), DeblockNextLevelDialog.class, 20);
                        dialog.setNextClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });
                        dialog.show(this);
                        pendingResultDialog = false;
                    }
                }
            }
        } else {
            // On hiding, only the control of the container that is showing is paused.
            if (portraitContainer.getVisibility() == View.VISIBLE) {
                portraitControl.pause();
            } else {
                landscapeControl.pause();
            }
        }
        super.setVisibleToUser(isVisibleToUser);
    }

    @Override
    public void onPauseImpl() {
        super.onPauseImpl();
        if (portraitContainer.getVisibility() == View.VISIBLE) {
            portraitControl.pause();
        } else {
            landscapeControl.pause();
        }
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // Releases both controls, removes the listeners added in onViewCreatedImpl and puts the
        // activity back in portrait, since detachVideo may have switched it to landscape.
        portraitControl.release();
        landscapeControl.release();
        manualService.getListenerSet().removeListener(userPowerListener);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        downloadManager.removeListener(downloadListener);
    }

    @Override
    protected Animation getAnimationOut() {
        // Slides the page to the right by its own width over 300 ms, with no vertical movement.
        Animation animOut = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f,
                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
        animOut.setDuration(300);
        animOut.setInterpolator(new LinearInterpolator());
        return animOut;
    }

    @Override
    public void attachVideo() {
        // Returns to portrait. The video view is removed from the landscape holder before it is
        // added to the portrait holder, because addView throws IllegalStateException for a view
        // that still has a parent.
        landscapeContainer.setVisibility(View.GONE);
        portraitContainer.setVisibility(View.VISIBLE);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        landscapeVideoHolder.removeView(videoView);
        videoHolder.addView(videoView);
        portraitControl.setVisibility(View.VISIBLE);
        portraitControl.setVideoView(videoView);
        setFullscreenFlags(false, landscapeVideoHolder);
    }

    @Override
    public void detachVideo() {
        // The mirror of attachVideo: shows the landscape container, forces landscape orientation,
        // moves the view into the landscape holder and sets fullscreen on it.
        landscapeContainer.setVisibility(View.VISIBLE);
        portraitContainer.setVisibility(View.GONE);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        videoHolder.removeView(videoView);
        landscapeVideoHolder.addView(videoView);
        landscapeControl.setVisibility(View.VISIBLE);
        landscapeControl.setVideoView(videoView);
        setFullscreenFlags(true, landscapeVideoHolder);
    }

    @Override
    public void back() {
        // The control's back action always returns the video to the portrait layout.
        attachVideo();
    }

    @Override
    public void onError(Throwable throwable) {
        super.onError(throwable);
        Logger.e("TVideoExplainFragment", "", throwable);
    }

    @Override
    public void onFriendsDataChange(Intent data) {
        Bundle bundle = data.getExtras();
        if (bundle != null) {
            // The "tranining_result" extra marks a pending result. When it is true the data is
            // reloaded, so the mission counts that setVisibleToUser compares are current.
            pendingResultDialog = bundle.getBoolean("tranining_result");
            if (pendingResultDialog) {
                loadDefaultData(UPDATE_TYPE_DEFAULT);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean hasDown;
        // Back while in landscape returns to portrait and consumes the key. Every other key, or
        // back while in portrait, goes to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK && landscapeContainer.getVisibility() == View.VISIBLE) {
            attachVideo();
            hasDown = true;
        } else {
            hasDown = super.onKeyDown(keyCode, event);
        }
        return hasDown;
    }

    /**
     * 绘制挑战任务点
     */
    private void showChallengeTips(int missionNum, int finishedNum) {
        // The first child is a label and is kept; all other children come from an earlier call and
        // are removed before the icons are rebuilt.
        if (challengeTips.getChildCount() > 1) {
            View strText = challengeTips.getChildAt(0);
            challengeTips.removeAllViews();
            challengeTips.addView(strText);
        }
        for (int i = 0; i < missionNum; i++) {
            ImageView imageView = new ImageView(getActivity());
            // With missionNum 5 and finishedNum 2, indices 0 and 1 get the done icon and indices 2
            // to 4 get the not-done icon.
            int imageResId = i < finishedNum ? R.drawable.video_explain_challenge_tips_done : R.drawable.video_explain_challenge_tips_not_do;
            imageView.setImageResource(imageResId);
            imageView.setPadding(DensityUtils.dip2px(2f), 0, DensityUtils.dip2px(2f), 0);
            challengeTips.addView(imageView);
        }
    }

    private void showPowerDialog() {
        BaseDialog dialog = BaseDialog.create(getActivity(), PowerInfoDialog.class, 35);
        if (dialog != null) {
            // Passes align value 13 and the size value 35 through as given.
            dialog.setAlign(13);
            dialog.show(this);
        }
    }

    /**
     * Computed once from videoUrl and cached. The same key is the download task id, the listener
     * filter and the local file name.
     */
    private String getVideoKey() {
        if (TextUtils.isEmpty(videoKey)) {
            videoKey = downloadManager.getTaskId(videoUrl);
        }
        return videoKey;
    }

    private String getLocalVideoPath() {
        if (TextUtils.isEmpty(localVideoPath)) {
            // The local file is named by the video key inside the storage video directory, and the
            // path is cached after the first call.
            localVideoPath = new File(StorageUtils.getVideoDir(), getVideoKey()).getAbsolutePath();
        }
        return localVideoPath;
    }

    /**
     * Any exception while checking the file counts as not ready.
     */
    private boolean isLocalVideoReady() {
        try {
            File file = new File(getLocalVideoPath());
            return file.isFile() && file.exists();
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * The player state shows the play button over the preview and hides the download views and the
     * portrait controls.
     */
    private void showPlayerState() {
        downloadProgressTips.setVisibility(View.GONE);
        downloadView.setVisibility(View.GONE);
        videoPlay.setVisibility(View.VISIBLE);
        videoPreview.setVisibility(View.VISIBLE);
        portraitControl.setVisibility(View.GONE);
    }

    /**
     * The video state shows only the portrait controls and hides the play button, the preview and
     * the download views.
     */
    private void showVideoState() {
        downloadProgressTips.setVisibility(View.GONE);
        downloadView.setVisibility(View.GONE);
        videoPlay.setVisibility(View.GONE);
        videoPreview.setVisibility(View.GONE);
        portraitControl.setVisibility(View.VISIBLE);
    }

    private void showDownloadState() {
        downloadProgressTips.setVisibility(View.VISIBLE);
        // The tip text depends on whether the task has status 3, checked through isDownloadPaused.
        downloadProgressTips.setText(isDownloadPaused() ? "继续下载" : "闯关前请先观看通关视频");
        downloadView.setVisibility(View.VISIBLE);
        videoPlay.setVisibility(View.GONE);
        videoPreview.setVisibility(View.GONE);
        portraitControl.setVisibility(View.GONE);
        // Drops a stale finished task, so that the next start creates a new one.
        refreshDownloadState();
    }

    /**
     * The download button toggles on the task's status. Statuses 4, 1 and 2 pause the task. Status
     * 6 uses the local file and plays if the page is visible. Any other status, or no task, starts
     * a download. An exception falls back to the download state with a toast.
     */
    private void startDownload() {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("click", mapId);
        AnalyticsUtils.trackEvent("b_aoshu_grade_level_download", param);

        if (isValidUrl(videoUrl)) {
            try {
                DownloadTask task = downloadManager.getTask(getVideoKey());
                if (task != null) {
                    int status = task.getStatus();
                    if (status == 4 || status == 1 || status == 2) {
                        task.pause();
                    } else if (task.getStatus() == 6) {
                        downloadView.stop();
                        videoView.setVideoPath(getLocalVideoPath());
                        if (visibleToUser) {
                            playVideo();
                        }
                    } else {
                        downloadOrConfirm();
                    }
                } else {
                    downloadOrConfirm();
                }
            } catch (Exception e) {
                showDownloadState();
                ToastUtil.showToast(getActivity(), "下载失败，请稍后重试");
            }
        } else {
            ToastUtil.showToast(getActivity(), "视频地址错误，请稍后重试");
        }
    }

    private void downloadOrConfirm() {
        // On a mobile network the user confirms first. Item 0, the first button, starts the task,
        // and any choice dismisses the dialog. On other networks the download starts at once.
        if (NetworkUtil.isMobileNetwork(getActivity())) {
            DialogHelper.showMessageDialog(getActivity(), "提示", "确定", "取消",
                    "当前是移动网络，确定要继续下载?", new DialogHelper.OnDialogItemSelectListener() {
                        @Override
                        public void onItemSelected(BaseDialog dialog, int itemIndex) {
                            if (itemIndex == 0) {
                                downloadView.start();
                                try {
                                    downloadManager.addTask(getVideoKey(), "video_explain", videoUrl,
                                            getLocalVideoPath());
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
                downloadManager.addTask(getVideoKey(), "video_explain", videoUrl,
                        getLocalVideoPath());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private boolean isValidUrl(String url) {
        // Rejects an empty URL and the literal text "null".
        return !TextUtils.isEmpty(url) && !"null".equals(url);
    }

    private void refreshDownloadState() {
        DownloadTask task = downloadManager.getTask(getVideoKey());
        // A task with status 6 whose file is missing is removed, so that startDownload does not
        // treat it as finished.
        if (!isLocalVideoReady() && task != null && task.getStatus() == 6) {
            downloadManager.removeTask(getVideoKey());
        }
    }

    private boolean isDownloadPaused() {
        DownloadTask task = downloadManager.getTask(getVideoKey());
        return task != null && task.getStatus() == 3;
    }

    /**
     * Order matters here: the header switches to the video state, the view moves into the
     * landscape holder, and only then does playback start.
     */
    private void playVideo() {
        showVideoState();
        detachVideo();
        landscapeControl.play();
    }

    private void showEsotericaDialog() {
        EsotericaDialog dialog = (EsotericaDialog) BaseDialog.createCenterDialog(getActivity(),
                EsotericaDialog.class, 20);
        // sectionId must be set before loadCheats, which runs next.
        dialog.sectionId = sectionId;
        dialog.loadCheats();
        dialog.show(this);
    }

    /**
     * 设置全屏模式
     *
     * @param fullscreen 是否全屏
     * @param view       将view设置为全屏
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setFullscreenFlags(boolean fullscreen,
                                    @NonNull View view) {
        // 11以下版本通过设置窗口flag
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            // Below API 11 fullscreen is set through window flags. From API 11 it is set through
            // system UI visibility on the given view, which callers pass as the landscape holder.
            if (fullscreen) {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                getActivity().getWindow().setAttributes(lp);
                getActivity().getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            } else {
                WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
                attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getActivity().getWindow().setAttributes(attrs);
                getActivity().getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            }
        } else {
            if (fullscreen) {
                view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            } else {
                view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
    }

    private void showBootPopup() {
        View contentView = View.inflate(getActivity(), R.layout.layout_video_boot, null);
        View anchorView = contentView.findViewById(R.id.anchor_layout);
        // A focusable full-screen popup, shown centred over the parent of the landscape holder.
        final PopupWindow popup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popup.showAtLocation((View) landscapeVideoHolder.getParent(), Gravity.CENTER, 0, 0);
        int videoLocation[] = new int[2];
        videoLayout.getLocationInWindow(videoLocation);
        // Places the anchor so that its top sits 287 dp above the bottom of videoLayout. For
        // example, a window top of 400 px, a height of 600 px and dip2px(287f) returning 574 give
        // y = 400 + 600 - 574 = 426.
        int y = videoLocation[1] + videoLayout.getMeasuredHeight() - DensityUtils.dip2px(287f);
        AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) anchorView.getLayoutParams();
        params.y = y;
        // Tapping anywhere on the popup closes it.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
    }
}
