/*
 * Runs the student homework tab. It shows a paged list of homework, exam and match items under a
 * header of shortcut panels, with exam countdown dialogs and a parent-reward icon in the title
 * bar. Most requests go through loadData with an integer type: onPreAction picks the loading
 * indicator, onProcess builds the request, and onGet or onFail route the answer, so one type value
 * links all four. Row clicks and the adapter's action callback choose a screen from homeworkType
 * and status fields, sometimes only after a detail request. onDestroyViewImpl tears down the
 * broadcast receiver, the config listener, the animators, both timers and the redraw messages.
 */
package com.cyvorio.rc.modules.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solsabex.framework.app.adapter.BaseListAdapter;
import com.solsabex.framework.app.fragment.BaseDialogFragment;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.app.fragment.BaseListFragment;
import com.solsabex.framework.app.fragment.bean.UrlModelPair;
import com.solsabex.framework.app.widget.HSlidingPaneLayout;
import com.solsabex.framework.app.widget.LoadMoreListView;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.log.Logger;
import com.solsabex.framework.network.NetworkProvider;
import com.solsabex.framework.utils.LocalBroadcastUtils;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.ThreadUtils;
import com.solsabex.framework.utils.ToastUtil;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.dotread.addbook.MyDotReadBookFragment;
import com.cyvorio.rc.base.bean.ExamAnswerInfo;
import com.cyvorio.rc.base.bean.ExamCountdownInfo;
import com.cyvorio.rc.base.bean.ExamInfo;
import com.cyvorio.rc.base.bean.HomeworkList;
import com.cyvorio.rc.base.bean.HomeworkMatchInfo;
import com.cyvorio.rc.base.bean.MatchStatus;
import com.cyvorio.rc.base.bean.WipedWrongResult;
import com.cyvorio.rc.base.config.ConfigChangeListener;
import com.cyvorio.rc.base.config.OnlineConfigService;
import com.cyvorio.rc.base.cache.CachedConfigService;
import com.cyvorio.rc.base.restore.RestoreService;
import com.cyvorio.rc.base.restore.SubmitCallback;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.base.utils.NetworkUtils;
import com.cyvorio.rc.base.utils.TimeFormatUtils;
import com.cyvorio.rc.commons.dialog.StatsReporter;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.correctnotebook.CorrectNotebookTotalFragment;
import com.cyvorio.rc.modules.homework.HolidayHomeworkFragment;
import com.cyvorio.rc.modules.homework.HomeworkDetailUndoneFragment;
import com.cyvorio.rc.modules.homework.HomeworkListFragment;
import com.cyvorio.rc.modules.homework.MatchCoverFragment;
import com.cyvorio.rc.modules.homework.adapter.HomeworkListAdapter;
import com.cyvorio.rc.modules.homework.analysis.KnowledgeMapFragment;
import com.cyvorio.rc.modules.homework.dialog.ExamCountDownDialog;
import com.cyvorio.rc.modules.homework.exam.ExamCoverFragment;
import com.cyvorio.rc.modules.homework.exam.ExamResultFragment;
import com.cyvorio.rc.modules.homework.exam.ExamWaitingFragment;
import com.cyvorio.rc.modules.homework.ninematch.ArenaChooseFragment;
import com.cyvorio.rc.modules.homework.ninematch.NineMatchRegisterFragment;
import com.cyvorio.rc.modules.homework.ninematch.NineMatchResultFragment;
import com.cyvorio.rc.modules.homework.ninematch.RematchInfoFragment;
import com.cyvorio.rc.modules.homework.overview.HomeworkNewOverviewFragment;
import com.cyvorio.rc.modules.homeworkCheck.PhotoCheckGuideFragment;
import com.cyvorio.rc.modules.homeworkCheck.PhotoCheckShootFragment;
import com.cyvorio.rc.modules.idiom.dialog.MessageDialog;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.parentreward.RewardFragment;
import com.cyvorio.rc.modules.parentreward.beans.OnlineParentPrizeInfo;
import com.cyvorio.rc.modules.util.AlarmScheduler;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.CountdownTimer;
import com.cyvorio.rc.widgets.ImageFrameAnimator;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 学生端作业Fragment
 */
public class HomeworkFragment extends BaseListFragment<MainNavigationFragment, HomeworkList.HomeworkInfo> {

    public static final String TAG = HomeworkFragment.class.getName();
    /**
     * Must stay a compile-time constant because handleMessage uses it as a case label. The same
     * what value posts, reposts and removes the redraw message, so all of them must use this
     * field.
     */
    private final int refreshWhat = 100;
    /**
     * A no-argument Handler binds to the looper of the thread that builds the fragment, so redraws
     * run there. Its only job is to call notifyDataSetChanged once a second while onGet finds an
     * item with status 2.
     */
    Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case refreshWhat:
                    adapter.notifyDataSetChanged();
                    // Reposts itself, so the redraw repeats every second until onGet removes the
                    // message because no item has status 2 any more, or the view is destroyed.
                    refreshHandler.sendEmptyMessageDelayed(refreshWhat, 1000L);
                    break;
                default:
                    break;
            }
        }
    };

    // 选中的position,用于加载更多定位使用
    private int selectedPosition = 0;

    private View headerView, wrongPanel, knowledgePanel, readingPanel;
    private ImageView readingNewImage, readingIconImage;
    private ImageFrameAnimator readingNewAnimator, readingIconAnimator;
    private TextView photoCheckEntry;
    /**
     * Read once from prefs in onViewCreatedImpl. It picks the header layout and decides whether
     * the two frame animators exist at all.
     */
    private boolean dotReadingShown = false;
    /**
     * At most one network-exception dialog is kept. A new one dismisses the previous one first.
     */
    private MessageDialog exceptionDialog;
    /**
     * Always the dialog most recently built by showUnstartDialog. The close countdown's onFinish
     * dismisses whichever one this field holds then.
     */
    private ExamCountDownDialog unstartDialog;

    /**
     * Used only to submit an exam whose detail comes back with examStatus 5.
     */
    private RestoreService questionRestoreService;

    //考试倒计时控件
    private CountdownTimer examCountdown;

    // 考试关闭倒计时控件
    private CountdownTimer countdownTimer;
    /**
     * Set true after the countdown dialog is shown and false when it is cancelled. The exam
     * countdown's onTick checks it so a second dialog does not open over the first.
     */
    private boolean examDialogShowing = false;

    /**
     * Copied from the last reward-entry result that made the icon visible. It is sent with the
     * icon's click analytics.
     */
    private int parentPrizeStatus = 0;
    private ImageView parentRewardButton;

    private OnlineConfigService configService;
    /**
     * Last type 13 result. The config listener redraws the reward icon only once this is non-null.
     */
    private OnlineParentPrizeInfo parentPrizeInfo;

    /**
     * Unlike cancelExamCountdown, this keeps the listener, so the close countdown that onFinish
     * starts still runs. A second call finds the field null and does nothing.
     */
    private void releaseExamCountdown() {
        if (examCountdown != null) {
            // cleared first: stop() calls onFinish, which releases it again
            CountdownTimer stopped = examCountdown;
            examCountdown = null;
            stopped.stop();
        }
    }

    /**
     * Stops the exam countdown without running its onFinish, so no close countdown is started.
     */
    private void cancelExamCountdown() {
        if (examCountdown != null) {
            CountdownTimer stopped = examCountdown;
            examCountdown = null;
            // Without a listener, neither stop() nor a tick already posted calls back.
            stopped.setListener(null);
            stopped.stop();
        }
    }

    /**
     * Starts the close countdown of targetDuration seconds. When it finishes, the countdown dialog
     * is dismissed if it is still shown. E.g. startCountdown(180) dismisses it 180 seconds later
     * unless it was released first.
     */
    private void startCountdown(int targetDuration) {
        if (countdownTimer != null) {
            // Only one close countdown runs at a time. A new start stops the old one before
            // replacing it.
            releaseCountdown();
        }
        countdownTimer = new CountdownTimer();
        countdownTimer.setListener(new CountdownTimer.CountdownListener() {
            @Override
            public void onStart(int currentSeconds) {
            }

            @Override
            public void onTick(int currentSeconds) {

            }

            @Override
            public void onFinish(int currentSeconds) {
                StatsReporter.sendStats("961", null, false);
                if (unstartDialog != null && unstartDialog.isShown()) {
                    unstartDialog.dismiss();
                }
                // Clearing the field here means later startCountdown or releaseCountdown calls
                // find nothing left to stop.
                releaseCountdown();
            }
        });
        countdownTimer.setRemainingSeconds(targetDuration);
        countdownTimer.start();
    }

    private void releaseCountdown() {
        if (countdownTimer != null) {
            // cleared first: stop() calls onFinish, which releases it again
            CountdownTimer stopped = countdownTimer;
            countdownTimer = null;
            stopped.stop();
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        StatsReporter.sendStats("smaf", new HashMap<>(), false);

        // Both services are looked up by string key. configService must be non-null because its
        // listener list is used right away and again on destroy.
        questionRestoreService = (RestoreService) getSystemService("com.cyvorio.rc.service_questionRestore");
        configService = (OnlineConfigService) getSystemService("service_config");
        // Added here and removed in onDestroyViewImpl, so the listener does not outlive the view.
        configService.getListeners().addListener(configChangeListener);
        View view = super.onCreateViewImpl(savedInstanceState);
        getTitleBar().setTitle("作业");
        getUIFragmentHelper().getTitleBarWidget().setTitleBgColor(getContext().getResources().getColor(com.rjsz.booksdk.R.color.white));
        getUIFragmentHelper().getTitleBarWidget().getTitleText().setTextColor(getResources().getColor(com.cyvorio.dotread.R.color.color_4F6171));
        getUIFragmentHelper().getTitleBarWidget().setBackBtnVisible(false);
        // Sets the photo-check entry from the config available now. configChangeListener calls
        // this again whenever the config changes.
        updatePhotoCheckEntry();
        // Created here so it exists before onViewCreatedImpl attaches its click listener. It has
        // no background until a type 13 result or a config change sets one.
        parentRewardButton = createParentRewardButton();
        return view;
    }

    private void updatePhotoCheckEntry() {
        // The image menu button is hidden and the title bar's text menu view is reused as the
        // photo-check entry.
        getUIFragmentHelper().getTitleBarWidget().getMenuImageBtn().setVisibility(View.GONE);
        photoCheckEntry = getUIFragmentHelper().getTitleBarWidget().getFatherMenuTextView();
        // Shown only when the config, its ocrHomework section and a false hidden flag are all
        // present. A missing config or section hides the entry.
        if (configService.getConfig() != null && configService.getConfig().ocrHomework != null && !configService.getConfig().ocrHomework.hidden) {
            photoCheckEntry.setVisibility(View.VISIBLE);
            photoCheckEntry.setText("拍照批改");
            photoCheckEntry.setTextColor(ContextCompat.getColor(getActivity(), cn.cyvorio.scanthing.R.color.default_blue));
            // headerClickListener handles this view in its default branch by comparing object
            // identity, because it is not one of the header panel ids.
            photoCheckEntry.setOnClickListener(headerClickListener);
        } else {
            photoCheckEntry.setVisibility(View.GONE);
        }
    }

    /**
     * Adds a 23 × 33 dp image to the title bar, centred vertically and 15 dp from its left edge,
     * with dp converted to pixels by DensityUtils.
     */
    private ImageView createParentRewardButton() {
        ImageView ibGraph = new ImageView(getActivity());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                DensityUtils.dip2px(23f),
                DensityUtils.dip2px(33f));
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.leftMargin = DensityUtils.dip2px(15f);
        getUIFragmentHelper().getTitleBarWidget().addView(ibGraph, layoutParams);
        return ibGraph;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.color_main));
        // The flag defaults to false. In that case the original header layout is used, without the
        // reading panel.
        dotReadingShown = PrefsUtils.getBoolean("isShowDotReading", false);
        if (dotReadingShown) {
            headerView = View.inflate(getActivity(), R.layout.layout_homework_header, null);
            readingPanel = headerView.findViewById(R.id.homework_header_reading_panel);
            readingPanel.setOnClickListener(headerClickListener);
            readingNewImage = (ImageView) headerView.findViewById(R.id.homework_header_reading_new);
            readingIconImage = (ImageView) headerView.findViewById(R.id.homework_header_reading_icon);
            // Each animator cycles 18 frames and is started at once. Both are stopped in
            // onDestroyViewImpl.
            readingNewAnimator = new ImageFrameAnimator(readingNewImage, new int[]{
                    R.drawable.guang_00, R.drawable.guang_01, R.drawable.guang_02,
                    R.drawable.guang_03, R.drawable.guang_04, R.drawable.guang_05,
                    R.drawable.guang_06, R.drawable.guang_07, R.drawable.guang_08,
                    R.drawable.guang_09, R.drawable.guang_10, R.drawable.guang_11, R.drawable.guang_12,
                    R.drawable.guang_13, R.drawable.guang_14, R.drawable.guang_15, R.drawable.guang_16,
                    R.drawable.guang_17}, 50, false);
            readingNewAnimator.start();

            readingIconAnimator = new ImageFrameAnimator(readingIconImage, new int[]{
                    R.drawable.shou_00, R.drawable.shou_01, com.cyvorio.exercise.R.drawable.shou_02,
                    com.cyvorio.exercise.R.drawable.shou_03, com.cyvorio.exercise.R.drawable.shou_04,
                    com.cyvorio.exercise.R.drawable.shou_05, com.cyvorio.exercise.R.drawable.shou_06,
                    com.cyvorio.exercise.R.drawable.shou_07, com.cyvorio.exercise.R.drawable.shou_08,
                    com.cyvorio.exercise.R.drawable.shou_09, R.drawable.shou_10, R.drawable.shou_11, R.drawable.shou_12,
                    R.drawable.shou_13, R.drawable.shou_14, R.drawable.shou_15, R.drawable.shou_16,
                    R.drawable.shou_17}, 50, false);
            readingIconAnimator.start();
        } else {
            // This layout path leaves readingPanel and both animators null, which is why
            // onDestroyViewImpl null-checks the animators.
            headerView = View.inflate(getActivity(), R.layout.layout_homework_header_origin, null);
        }
        // Both header layouts must contain the wrong-question and knowledge-point panel ids,
        // because these lookups run on either path.
        wrongPanel = headerView.findViewById(R.id.homework_header_wrong_panel);
        knowledgePanel = headerView.findViewById(R.id.homework_header_knowledgepoint_panel);
        wrongPanel.setOnClickListener(headerClickListener);
        knowledgePanel.setOnClickListener(headerClickListener);
        parentRewardButton.setOnClickListener(headerClickListener);

        // The header becomes list row 0, so itemClickListener subtracts getHeaderViewsCount before
        // reading the adapter.
        listView.addHeaderView(headerView);
        listView.setOnItemClickListener(itemClickListener);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.cyvorio.rc.action_exam_begin");
        // the reward page says so each time it has loaded (received cards change the entry)
        filter.addAction(BroadcastActions.ACTION_REWARD_DATA_LOADED);
        // Registered here and unregistered in onDestroyViewImpl. Both actions lead to refreshData
        // in examReceiver.
        LocalBroadcastUtils.registerReceiver(examReceiver, filter);
    }

    @Override
    public void onLazyLoad() {
        super.onLazyLoad();
        if (isInited()) {
            refreshData();
        }
    }

    @Override
    public void onResumeImpl() {
        super.onResumeImpl();
        refreshAfterPreload();
    }

    /**
     * With a cached preload config, the type 15 countdown request runs first. Its result calls
     * refreshData when nothing is to be shown or the exam has already begun, and its failure calls
     * refreshData too. For an exam still ahead, the list reload waits for the dialog's cancel or
     * the 300-second mark. Without a cached config, the list reloads at once.
     */
    private void refreshAfterPreload() {
        CachedConfigService preloadService = (CachedConfigService) getUIFragmentHelper().getService("srv_preload");
        if (preloadService.hasCachedConfig()) {
            loadData(15, 2);
        } else {
            refreshData();
        }
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        LocalBroadcastUtils.unregisterReceiver(examReceiver);
        if (readingNewAnimator != null) {
            readingNewAnimator.stop();
        }
        if (readingIconAnimator != null) {
            readingIconAnimator.stop();
        }
        // releaseExamCountdown runs first. A close countdown that the exam countdown's onFinish
        // may start is then stopped by releaseCountdown right after it.
        releaseExamCountdown();
        releaseCountdown();
        // Removes the pending redraw so the Handler no longer calls into an adapter whose view is
        // gone.
        refreshHandler.removeMessages(refreshWhat);
        configService.getListeners().removeListener(configChangeListener);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && !isLoading() && isInited()) {
            refreshAfterPreload();
            getUIFragmentHelper().refreshTabBadge();
        } else if (examCountdown != null && examCountdown.isRunning()) {
            // When the tab is hidden, or a load is running, a running exam countdown is cancelled
            // without finishing; the type 15 load starts a new one when the tab shows again.
            cancelExamCountdown();
        }
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);

        String action = intent.getStringExtra(BroadcastActions.extraAction);
        if (BroadcastActions.homeworkChangeAction.equals(action)
                || "com.cyvorio.rc.action_exam_begin".equals(action)
                || BroadcastActions.ocrHomeworkChangeAction.equals(action)) {
            refreshData();
        } else if (BroadcastActions.classInfoChangeAction.equals(action)) {
            // Ends any pull-to-refresh spinner, because the partial reload below does not go
            // through the pull path.
            refreshLayout.setRefreshing(false);
            // Type 12 with loadMode 2 makes onProcess anchor the request on the item before
            // selectedPosition, so the returned page should contain the selected item again.
            loadData(12, 2);
        }
    }

    @Override
    public void onPreAction(int type, int loadMode) {
        if (type == 10 || type == 11 || type == 14) {
            getLoadingView().setBackgroundColor(Color.TRANSPARENT);
            getLoadingView().showDefaultLoading();
        } else if (type == 13 || type == 15) {
            // 获取师长颁奖配置或考试倒计时时不显示loading

        } else {
            super.onPreAction(type, loadMode);
        }
    }

    @Override
    public DataResponse onProcess(int type, int loadMode, Object... param) {
        super.onProcess(type, loadMode, param);
        if (type == Integer.MAX_VALUE) {
            // param[0] must be a HomeworkInfo. Its homeworkId selects the match status to fetch.
            String encode = ApiUrls.getMatchStatusUrl(((HomeworkList.HomeworkInfo) param[0]).homeworkId);
            return new RequestBuilder<>().get(encode, new MatchStatus(), -1);
        } else if (type == 10 || type == 11) {
            HomeworkList.HomeworkInfo homeworkInfo = (HomeworkList.HomeworkInfo) param[0];
            String url = ApiUrls.getExamDetailUrl(homeworkInfo.examId);
            // Subject is copied into the model here, and onGet copies it again from param[0] onto
            // the parsed result.
            ExamInfo examInfo = new ExamInfo();
            examInfo.subject = homeworkInfo.subject;
            return new RequestBuilder<>().get(url, examInfo, -1);
        } else if (type == 13) {
            String encode = ApiUrls.getParentAwardEntryUrl();
            return new RequestBuilder<>().get(encode, new OnlineParentPrizeInfo(), -1);
        } else if (type == 14) {
            HomeworkList.HomeworkInfo homeworkInfo = (HomeworkList.HomeworkInfo) param[0];
            // matchId and classId are sent as decimal strings. The remaining arguments are fixed
            // at 0, 0 and an empty string.
            String getMatchUrl = ApiUrls.getCreateMatchHomeworkUrl("" + homeworkInfo.matchId, "" + homeworkInfo.classId, 0, 0, "");
            return new RequestBuilder<>().get(getMatchUrl, new HomeworkMatchInfo(), -1);
        } else if (type == 15) {
            String url = ApiUrls.getExamDetailPopwindowUrl();
            return new RequestBuilder<>().get(url, new ExamCountdownInfo(), -1);
        } else {
            // Every anchor defaults to "0". With all four at "0", the list request asks for the
            // first page.
            String homeworkId = "0";
            String classLevelId = "0";
            String examId = "0";
            String matchId = "0";
            String[] split = new String[0];
            // Anchors are computed only for loadMode 2 with items present. A loadMode 1 reload
            // always starts from the top.
            if (loadMode == 2 && adapter != null && adapter.getCount() > 0) {
                if (type == 12) {
                    if (selectedPosition > 0) {
                        // selectedPosition 0 leaves split empty, so the type 12 request asks for
                        // the first page. Any later index anchors on the items before it.
                        split = collectHomeworkKeys(selectedPosition - 1);
                    }
                } else {
                    // Load-more anchors on the newest ids found from the last item backwards.
                    split = collectHomeworkKeys(adapter.getCount() - 1);
                }
            }
            // collectHomeworkKeys always returns four entries, so this fails only when no scan ran
            // and split is still empty.
            if (split.length == 4) {
                homeworkId = split[0];
                classLevelId = split[1];
                examId = split[2];
                matchId = split[3];
            }

            // 默认加载一页
            int pageSize = 10;
            // 已有数据时按当前条数加载，至少一页
            if (loadMode == 1 && adapter != null && adapter.getCount() > 0) {
                // E.g. 23 loaded items reload as one page of 23; 4 items reload as a page of 10.
                pageSize = adapter.getCount();
                if (pageSize < 10) {
                    pageSize = 10;
                }
            }

            String url = ApiUrls.getCollectionMainListUrl(pageSize, homeworkId, classLevelId, examId, matchId);
            return new RequestBuilder<>().get(url, new HomeworkList(), -1L);
        }
    }

    /**
     * 从指定位置向前收集各类型最近的ID
     *
     * @param lastRequestIndex 开始向前查找的位置
     * @return 0 作业ID, 1 关卡ID, 2 考试ID, 3 比赛ID
     */
    private String[] collectHomeworkKeys(int lastRequestIndex) {
        String homeworkId = "0";
        String classLevelId = "0";
        String examId = "0";
        String matchId = "0";
        for (int i = lastRequestIndex; i >= 0; i--) {
            HomeworkList.HomeworkInfo homeworkInfo = adapter.getItem(i);
            // Types 1 and 4 share the classLevelId slot. Type 3 fills examId, type 5 fills
            // matchId, and every other type fills homeworkId.
            if (homeworkInfo.homeworkType == 1 ||
                    homeworkInfo.homeworkType == 4) {
                if (classLevelId.equals("0")) {
                    classLevelId = homeworkInfo.classLevelId;
                }
            } else if (homeworkInfo.homeworkType == 3) {
                if (examId.equals("0")) {
                    examId = homeworkInfo.examId;
                }
            } else if (homeworkInfo.homeworkType == 5) {
                if (matchId.equals("0")) {
                    matchId = homeworkInfo.matchId + "";
                }
            } else {
                if (homeworkId.equals("0")) {
                    homeworkId = homeworkInfo.homeworkId;
                }
            }
            // Stops once all four slots are filled, so no older item can overwrite one.
            if (!homeworkId.equals("0") && !classLevelId.equals("0") && !examId.equals("0") && !matchId.equals("0")) {
                break;
            }
        }
        return new String[]{homeworkId, classLevelId, examId, matchId};
    }

    @Override
    public UrlModelPair getRequestUrlModelPair(int type, int loadMode, Object... param) {
        UrlModelPair requestUrlModelPair;
        if (type == Integer.MAX_VALUE) {
            requestUrlModelPair = null;
        } else if (loadMode == 1) {
            int pageSize = 10;
            if (adapter != null && adapter.getCount() > 0) {
                pageSize = adapter.getCount();
            }
            String url = ApiUrls.getCollectionMainListUrl(pageSize, "", "", "", "");
            requestUrlModelPair = new UrlModelPair(url, new HomeworkList());
        } else {
            requestUrlModelPair = super.getRequestUrlModelPair(type, loadMode, param);
        }
        return requestUrlModelPair;
    }

    @Override
    public void onGet(int type, int loadMode, DataResponse result, Object... param) {
        if (type == Integer.MAX_VALUE) {
            MatchStatus validHomework = (MatchStatus) result;
            HomeworkList.HomeworkInfo homeworkInfo = (HomeworkList.HomeworkInfo) param[0];
            // The item's answerStatus is passed as the hasAnswer argument, alongside the freshly
            // fetched matchStatus.
            dispatchHomeworkOpen(homeworkInfo, homeworkInfo.answerStatus, validHomework.matchStatus);
        } else if (type != 10 && type != 11) {
            if (type == 12) {
                updateListItems(((HomeworkList) result).homeworkList);
            } else if (type == 13) {
                //师长奖励
                boolean isPure = PrefsUtils.getBoolean("config_setting_is_pure" + AppUtils.getUserId(), false);
                parentPrizeInfo = (OnlineParentPrizeInfo) result;
                if (isPure || !OnlineParentPrizeInfo.isShow) {
                    parentRewardButton.setVisibility(View.GONE);
                } else {
                    parentRewardButton.setVisibility(View.VISIBLE);
                    parentPrizeStatus = parentPrizeInfo.status;
                    // Status 0 gets a still image and any other status the animation list. The
                    // animation is started only when the resulting background really is an
                    // AnimationDrawable.
                    if (parentPrizeInfo.status == 0) {
                        parentRewardButton.setBackgroundResource(R.drawable.parent_prize);
                    } else {
                        parentRewardButton.setBackgroundResource(R.drawable.animation_madal_list);
                    }
                    Drawable drawable = parentRewardButton.getBackground();
                    if (drawable instanceof AnimationDrawable) {
                        ((AnimationDrawable) drawable).start();
                    }
                }
            } else if (type == 14) {
                // Hides the loading view that onPreAction showed for type 14 before the match is
                // opened.
                if (getLoadingView().isShown()) {
                    getLoadingView().setVisibility(View.GONE);
                }
                HomeworkMatchInfo matchHomeworkId = (HomeworkMatchInfo) result;
                // Numeric ids are turned into strings. openMatchHomework shows the match result
                // page after the play screen returns.
                openMatchHomework(matchHomeworkId.homeworkId + "", matchHomeworkId.matchId + "", matchHomeworkId.classId + "");
            } else if (type == 15) {
                final ExamCountdownInfo countdownInfo = (ExamCountdownInfo) result;
                // A null response or isShow false skips the dialog and only reloads the list.
                if (countdownInfo == null || !countdownInfo.isShow) {
                    refreshData();
                } else {
                    // content.examTime is read as a Unix time in seconds: seconds left = examTime
                    // − now. E.g. duration 1_700_000_600 at now 1_700_000_000 leaves 600.
                    long realExamLastTime = countdownInfo.content.examTime - System.currentTimeMillis() / 1000;
                    if (realExamLastTime > 0) {
                        // 还没开始
                        showUnstartDialog(countdownInfo, (int) realExamLastTime);
                        StatsReporter.sendStats("964", null, false);

                        // The previous exam timer is cancelled without its onFinish, so it cannot
                        // start a stray close countdown.
                        if (examCountdown != null) {
                            cancelExamCountdown();
                        }
                        examCountdown = new CountdownTimer();
                        examCountdown.setListener(new CountdownTimer.CountdownListener() {
                            @Override
                            public void onStart(int currentSeconds) {
                            }

                            @Override
                            public void onTick(int currentSeconds) {
                                Logger.d("exam_tag", "fragement mCurSeconds: " + currentSeconds + ",info.lastDuration: " + countdownInfo.lastDuration);
                                // When the tick reports 0 and no dialog is open, the dialog
                                // reopens with lastDuration seconds. That makes setLastPhase true,
                                // since seconds then equals lastDuration.
                                if (currentSeconds == 0 && !examDialogShowing) {
                                    StatsReporter.sendStats("962", null, false);
                                    showUnstartDialog(countdownInfo, countdownInfo.lastDuration);
                                }
                                // Recomputed from the wall clock on each tick. The list reloads
                                // only on a tick where exactly 300 seconds remain before examTime.
                                long realExamRelease = countdownInfo.content.examTime - System.currentTimeMillis() / 1000;
                                if (realExamRelease == 300) {
                                    refreshData();
                                }
                            }

                            @Override
                            public void onFinish(int currentSeconds) {
                                // Released before the close countdown starts, so the field is free
                                // for the next type 15 result.
                                releaseExamCountdown();
                                // E.g. lastDuration 60 and closeDuration 120 give a close
                                // countdown of 180 seconds.
                                startCountdown(countdownInfo.lastDuration + countdownInfo.closeDuration);
                            }
                        });
                        // E.g. 900 seconds to the exam with lastDuration 60 gives targetDiff 840.
                        // The exam timer runs 840 seconds, then a 180-second close countdown (with
                        // closeDuration 120) follows. With only 40 seconds left, targetDiff is
                        // −20, so the close countdown starts at once for 40 + 120 = 160 seconds.
                        int targetDiff = (int) (realExamLastTime - countdownInfo.lastDuration);
                        if (targetDiff > 0) {
                            examCountdown.setRemainingSeconds(targetDiff);
                            examCountdown.start();
                        } else {
                            startCountdown((int) realExamLastTime + countdownInfo.closeDuration);
                        }
                    } else {
                        // 已过开始时间
                        StatsReporter.sendStats("958", null, false);
                        // Passes 0 seconds, so setLastPhase is true only when lastDuration is also
                        // 0.
                        showUnstartDialog(countdownInfo, 0);
                        startCountdown(countdownInfo.closeDuration);
                        refreshData();
                    }
                }
            } else {
                // The reward-entry request (type 13, without loading view) is sent after every
                // list result.
                loadData(13, UPDATE_TYPE_DEFAULT);
                super.onGet(type, loadMode, result, param);
                // Pull-to-refresh is re-enabled, because showEmptyView and clearAndShowEmpty turn
                // it off.
                refreshLayout.setEnabled(true);
                HomeworkList data = (HomeworkList) result;
                // A reload that returns no items clears the old rows. An empty load-more leaves
                // them.
                if (loadMode == 1 && (data == null || data.homeworkList == null || data.homeworkList.isEmpty())) {
                    adapter.setItems(null);
                }
                if (data != null && data.toDoNum > 0) {
                }
                // One item with status 2 is enough to restart the one-second redraw. The
                // remove-before-send keeps a single pending message.
                boolean isExist = false;
                if (adapter.getCount() > 0) {
                    for (int i = 0; i < adapter.getCount(); i++) {
                        if (adapter.getItem(i).status == 2) {
                            isExist = true;
                            refreshHandler.removeMessages(refreshWhat);
                            refreshHandler.sendEmptyMessageDelayed(refreshWhat, 1000);
                            break;
                        }
                    }
                }
                // With no status 2 item left, the repeating redraw stops here.
                if (!isExist) {
                    refreshHandler.removeMessages(refreshWhat);
                }
                // Alarms are set from the page just received, not from the whole adapter.
                if (data != null && data.homeworkList != null) {
                    scheduleExamAlarms(data.homeworkList);
                }
            }
        } else {
            if (getLoadingView().isShown()) {
                getLoadingView().setVisibility(View.GONE);
            }
            // Types 10 and 11 both land here. The subject of the clicked item is put on the parsed
            // ExamInfo before choosing a page.
            HomeworkList.HomeworkInfo homeworkInfo = (HomeworkList.HomeworkInfo) param[0];
            ExamInfo examInfo = (ExamInfo) result;
            examInfo.subject = homeworkInfo.subject;
            dispatchExamResult(examInfo, type, homeworkInfo);
        }
    }

    /**
     * The second argument is in seconds. It sets the dialog's countdown and, when
     * it equals lastDuration, marks the last phase. Nothing opens when the fragment is not shown.
     */
    private void showUnstartDialog(final ExamCountdownInfo data, int seconds) {
        // Nothing happens while the fragment is not shown. Each call builds a new dialog and
        // stores it in unstartDialog.
        if (isShown()) {
            unstartDialog = (ExamCountDownDialog) BaseDialog.createCenterDialog(getActivity(), ExamCountDownDialog.class, 40);
            unstartDialog.setTime(TimeFormatUtils.formatDateTime(data.content.examTime));
            unstartDialog.setNumber(data.content.questionNum + "道");
            unstartDialog.setResitText(AppUtils.getResitLabel("" + data.content.isResit));
            unstartDialog.setAnswered(data.content.hasAnswer);
            unstartDialog.setCloseVisible(data.isClose);
            // The text shows the time between examTime and now, while setCountDownSeconds gives
            // the dialog its own countdown start.
            unstartDialog.setCountDownText(getString(R.string.un_start, TimeFormatUtils.formatTimeBetween(data.content.examTime, System.currentTimeMillis() / 1000)));
            unstartDialog.setCountDownSeconds(seconds);
            unstartDialog.setLastPhase(data.lastDuration == seconds);
            unstartDialog.setGoAnswerListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The button does nothing unless the dialog's countdown text reads exactly
                    // 开始答题.
                    if (TextUtils.equals("开始答题", unstartDialog.getCountDownText())) {
                        // 考试开始并且直接做考试
                        StatsReporter.sendStats("966", null, false);
                        HomeworkList.HomeworkInfo homeworkInfo = new HomeworkList.HomeworkInfo();
                        homeworkInfo.examId = "" + data.content.examId;
                        homeworkInfo.subject = data.content.subject;
                        loadData(10, 2, homeworkInfo);
                        unstartDialog.finish();
                    }
                }
            });
            // A touch outside does not close the dialog. Only a cancel reaches the listener below.
            unstartDialog.setCanceledOnTouchOutside(false);
            unstartDialog.setOnCancelListener(new BaseDialogFragment.OnCancelListener() {
                @Override
                public void onCancel(BaseDialogFragment<?> baseUIFragment) {
                    Logger.d("exam_tag", "-----onCancel--refresh----");
                    // Cancelling reloads the list and clears examDialogShowing, so a later tick
                    // may open a dialog again.
                    refreshData();
                    examDialogShowing = false;
                }
            });

            unstartDialog.show(this);
            examDialogShowing = true;
        }
    }

    @Override
    public void onFail(int type, int loadMode, DataResponse result, Object... param) {
        if (type == Integer.MAX_VALUE) {
            getEmptyView().setTopMargin(DensityUtils.dip2px(0));
            super.onFail(type, loadMode, result, param);
        } else if (type == 13) {
            // 获取师长颁奖配置失败，不做处理
        } else if (type == 15) {
            // 获取倒计时请求失败，则直接刷新列表
            refreshData();
        } else {
            if (result != null) {
                int statusCode = result.getStatusCode();
                // Types 10, 11 and 14 first hide their loading view. With the network up and a
                // non-200 status, only the exception dialog shows and the empty-view check is
                // skipped.
                if (type == 10 || type == 11 || type == 14) {
                    getLoadingView().setVisibility(View.GONE);
                    if (NetworkUtils.isNetworkAvailable(getContext()) && statusCode != 200) {
                        showNetworkExceptionDialog();
                        return;
                    } else if (TextUtils.equals("20093", result.getRawResult())) {
                        refreshData();
                    } else if (TextUtils.equals("10002", result.getRawResult())) {
                        ToastUtil.showToast(getContext(), result.getErrorDescription());
                    }
                }
                // This raw result clears the list and shows the default empty view, then returns,
                // for every type that reaches here.
                if (TextUtils.equals("20007", result.getRawResult())) {
                    clearAndShowEmpty();
                    return;
                }
                // This raw result only shows the server's error text. Other results reset the
                // empty view's top margin to 0 and let the base class show its failure state.
                if (TextUtils.equals("10002", result.getRawResult())) {
                    ToastUtil.showToast(getContext(), result.getErrorDescription());
                } else {
                    getEmptyView().setTopMargin(DensityUtils.dip2px(0));
                    super.onFail(type, loadMode, result, param);
                }
            } else {
                getEmptyView().setTopMargin(DensityUtils.dip2px(0));
                super.onFail(type, loadMode, result, param);
            }
            // Runs after every failure branch that did not return. An empty or missing adapter
            // always ends with the homework empty view.
            if (adapter == null || adapter.isEmpty()) {
                showEmptyView();
            }
        }
    }

    /**
     * Keeps one dialog at a time. The OK button dismisses it and drops the reference so the next
     * call builds a fresh one.
     */
    private void showNetworkExceptionDialog() {
        if (exceptionDialog != null) {
            exceptionDialog.dismiss();
        }
        exceptionDialog = (MessageDialog) BaseDialog.createCenterDialog(getActivity(), MessageDialog.class,
                40);
        exceptionDialog.setIconResource(R.drawable.exception_icon);
        exceptionDialog.setTitle("过5分钟再试试吧!");
        exceptionDialog.setDesc("现在参与测评的小朋友太多了! \n 请放心答题的先后顺序并不会影响排名噢~");
        exceptionDialog.setOkButton("好的", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exceptionDialog.dismiss();
                exceptionDialog = null;
            }
        });
        exceptionDialog.show(this);
    }

    @Override
    protected void showEmptyView() {
        refreshLayout.setEnabled(false);
        getEmptyView().setTopMargin(DensityUtils.dip2px(95));
        getUIFragmentHelper().getEmptyViewWidget()
                .showEmpty(
                        R.drawable.empty_homework, "没有作业哦", "休息~休息~", null, null);
    }

    @Override
    protected BaseListAdapter<HomeworkList.HomeworkInfo> createAdapter() {
        HomeworkListAdapter homeworkListAdapter = new HomeworkListAdapter(getActivity());
        homeworkListAdapter.setListener(homeworkClickCallback);
        return homeworkListAdapter;
    }

    @Override
    public List<HomeworkList.HomeworkInfo> parseResult(DataResponse result) {
        return ((HomeworkList) result).homeworkList;
    }

    /**
     * Empties the list and shows the default empty view. Pull-to-refresh stays off until the next
     * list result re-enables it.
     */
    public void clearAndShowEmpty() {
        adapter.setItems(null);
        getEmptyView().setTopMargin(DensityUtils.dip2px(95));
        getUIFragmentHelper().getEmptyViewWidget().showDefaultEmpty();
        refreshLayout.setEnabled(false);
    }

    /**
     * Handles item actions reported by the adapter. A non-empty examId wins over homeworkType, so
     * any exam goes through the type 10 detail request.
     */
    private HomeworkListAdapter.OnItemActionListener homeworkClickCallback = new HomeworkListAdapter.OnItemActionListener() {
        /**
         * 点击item执行
         */
        @Override
        public void onItemAction(final HomeworkList.HomeworkInfo homeworkInfo, final int position) {
            // When offline, only the network error is shown, and selectedPosition is left
            // unchanged.
            if (!NetworkProvider.getInstance().getNetworkSensor().isNetworkAvailable()) {
                getUIFragmentHelper().showNetworkError();
            } else {
                // The position is stored exactly as the adapter reports it, with no header offset
                // removed.
                selectedPosition = position;
                if (!TextUtils.isEmpty(homeworkInfo.examId)) {    //是不是考试
                    loadData(10, 2, homeworkInfo);
                } else if (homeworkInfo.homeworkType == 5) {
                    // Type 5 routes on matchProgressStatus and matchStatusAlt. Pair (0, 1) opens
                    // registration or rematch info, pair (1, 1) opens the match or arena choice,
                    // and the pairs checked in the else branch open the rank web page.
                    if (homeworkInfo.matchProgressStatus == 0 && homeworkInfo.matchStatusAlt == 1) {
                        if (homeworkInfo.ssmatchType == 0) {
                            Bundle args = new Bundle();
                            args.putSerializable("homeworkInfo", homeworkInfo);
                            NineMatchRegisterFragment nineMatchRegisterFragment = (NineMatchRegisterFragment) (Fragment.instantiate(getActivity(), NineMatchRegisterFragment.class.getName(), args));
                            nineMatchRegisterFragment.setOnHomeworkSelectedListener(homeworkResultListener);
                            showFragment(nineMatchRegisterFragment);
                        } else if (homeworkInfo.ssmatchType == 2) {
                            if (homeworkInfo.isReMatch == 0) {
                                Bundle args = new Bundle();
                                args.putSerializable("homeworkInfo", homeworkInfo);
                                args.putString("nine_match_matchid", "" + homeworkInfo.matchId);
                                args.putString("nine_match_classid", "" + homeworkInfo.classId);
                                NineMatchRegisterFragment nineMatchRegisterFragment = newFragment
                                        (getActivity(), NineMatchRegisterFragment.class);
                                nineMatchRegisterFragment.setArguments(args);
                                nineMatchRegisterFragment.setOnHomeworkSelectedListener(homeworkResultListener);
                                showFragment(nineMatchRegisterFragment);

                                HashMap<String, String> map = new HashMap<>();
                                map.put("ssmatchType", "" + homeworkInfo.ssmatchType);
                                StatsReporter.sendStats("600050", map, true);

                            } else if (homeworkInfo.isReMatch == 1) {
                                Bundle args = new Bundle();
                                // The rematch page receives match_status 0 from this (0, 1) branch
                                // and 1 from the (1, 1) branch below.
                                args.putInt("match_status", 0);
                                args.putInt("ssmatch_type", homeworkInfo.ssmatchType);
                                args.putString("nine_match_matchid", "" + homeworkInfo.matchId);
                                args.putString("nine_match_classid", "" + homeworkInfo.classId);
                                RematchInfoFragment rematchInfoFragment =
                                        newFragment(getActivity(), RematchInfoFragment.class);
                                rematchInfoFragment.setArguments(args);
                                rematchInfoFragment.setOnHomeworkSelectedListener(homeworkResultListener);
                                showFragment(rematchInfoFragment);
                            }
                        }
                    } else if (homeworkInfo.matchProgressStatus == 1 && homeworkInfo.matchStatusAlt == 1) {
                        if (homeworkInfo.ssmatchType == 0) {
                            // ssmatchType 0 needs a server-created match homework first. The type
                            // 14 result then opens it through openMatchHomework.
                            loadData(14, UPDATE_TYPE_DEFAULT, homeworkInfo);
                        } else if (homeworkInfo.ssmatchType == 2) {
                            if (homeworkInfo.isReMatch == 0) {
                                Bundle args = new Bundle();
                                args.putString("nine_match_matchid", "" + homeworkInfo.matchId);
                                args.putString("nine_match_classid", "" + homeworkInfo.classId);

                                ArenaChooseFragment fragment =
                                        newFragment(getActivity(), ArenaChooseFragment.class);
                                fragment.setArguments(args);
                                fragment.setOnHomeworkSelectedListener(homeworkResultListener);
                                showFragment(fragment);
                            } else if (homeworkInfo.isReMatch == 1) {
                                Bundle args = new Bundle();
                                args.putInt("match_status", 1);
                                args.putInt("ssmatch_type", homeworkInfo.ssmatchType);
                                args.putString("nine_match_matchid", "" + homeworkInfo.matchId);
                                args.putString("nine_match_classid", "" + homeworkInfo.classId);

                                RematchInfoFragment rematchInfoFragment =
                                        newFragment(getActivity(), RematchInfoFragment.class);
                                rematchInfoFragment.setArguments(args);
                                rematchInfoFragment.setOnHomeworkSelectedListener(homeworkResultListener);
                                showFragment(rematchInfoFragment);
                            }
                        } else if (homeworkInfo.ssmatchType == 1) {

                        }
                    } else {
                        // && binds tighter than ||, so this is four (progress, alt) pairs ORed:
                        // (0, 2), (2, 2), (3, 2) and (2, 1). Any other pair does nothing.
                        if (homeworkInfo.matchProgressStatus == 0 && homeworkInfo.matchStatusAlt == 2 || homeworkInfo.matchProgressStatus == 2 && homeworkInfo.matchStatusAlt == 2 ||
                                homeworkInfo.matchProgressStatus == 3 && homeworkInfo.matchStatusAlt == 2 || homeworkInfo.matchProgressStatus == 2 && homeworkInfo.matchStatusAlt == 1) {
                            Bundle bundle = new Bundle();
                            bundle.putString("weburl", homeworkInfo.matchRankUrl);
                            WebFragment webFragment = WebFragment.newFragment(getActivity(), WebFragment.class);
                            webFragment.setArguments(bundle);
                            showFragment(webFragment);
                        }
                    }
                } else {
                    // Every item that is neither an exam nor type 5 is logged and opened straight
                    // in the play screen.
                    HashMap<String, String> map = new HashMap<>();
                    map.put("subjectType", "" + homeworkInfo.subject);
                    map.put("mIsOvertime", "" + homeworkInfo.overTimeFlag);
                    map.put("homeworkType", "" + homeworkInfo.homeworkType);
                    AnalyticsUtils.trackEvent("b_homework_start", map);
                    StatsReporter.sendStats("1188", map, false);
                    startHomework(homeworkInfo);
                }
            }
        }
    };

    /**
     * Set when the exam cover opens and cleared when its panel closes, so repeated clicks cannot
     * stack covers.
     */
    private boolean examOpening = false;/*--考试开始标识--*/
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (listView == null) {
                return;
            }

            if (adapter == null) {
                return;
            }

            // E.g. with one header, row 3 maps to adapter item 2. A click on the header row itself
            // falls through with nothing done.
            int headpos = listView.getHeaderViewsCount();
            if (position >= headpos) {
                selectedPosition = position - headpos;
                final HomeworkList.HomeworkInfo homeworkInfo = adapter.getItem(position - headpos);
                if (homeworkInfo == null) {
                    return;
                }

                // A rightRate other than −1 opens the overview with the whole item. −1 opens the
                // undone detail page keyed by homeworkId.
                if (homeworkInfo.homeworkType == 0) {
                    AnalyticsUtils.trackEventName("b_homework_list");
                    Bundle bundle = new Bundle();
                    BaseFragment targetFragment;
                    if (homeworkInfo.rightRate != -1f) {
                        bundle.putSerializable("homeworkInfo", homeworkInfo);
                        targetFragment = (HomeworkNewOverviewFragment) Fragment.instantiate(getActivity(),
                                HomeworkNewOverviewFragment.class.getName(), bundle);
                    } else {
                        bundle.putSerializable("bundle.key.homework.id", homeworkInfo.homeworkId);
                        targetFragment = (HomeworkDetailUndoneFragment) Fragment.instantiate(getActivity(),
                                HomeworkDetailUndoneFragment.class.getName(), bundle);
                    }
                    showFragment(targetFragment);
                } else if (homeworkInfo.homeworkType == 1) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("subjectType", "" + homeworkInfo.subject);
                    AnalyticsUtils.trackEvent("English_zuoyeben_zuoyece_click", map);
                    StatsReporter.sendStats("1189", map, false);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("homeworkInfo", homeworkInfo);
                    BaseFragment bf = BaseFragment.newFragment(getActivity(), HomeworkListFragment.class);
                    bf.setArguments(bundle);
                    showFragment(bf);
                } else if (homeworkInfo.homeworkType == 4) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("homeworkInfo", homeworkInfo);
                    BaseFragment bf = BaseFragment.newFragment(getActivity(), HolidayHomeworkFragment.class);
                    bf.setArguments(bundle);
                    showFragment(bf);
                } else if (homeworkInfo.homeworkType == 2) {
                    // An answered type 2 item opens the overview directly. An unanswered one first
                    // fetches its match status, and dispatchHomeworkOpen then chooses the page.
                    if (homeworkInfo.rightRate != -1f) {
                        openHomeworkOverview(homeworkInfo);
                    } else {
                        loadData(Integer.MAX_VALUE, 2, homeworkInfo);
                    }
                } else if (homeworkInfo.homeworkType == 3) {
                    // Row clicks on type 3 always fetch the exam detail, which dispatchExamResult
                    // then routes.
                    loadData(10, 2, homeworkInfo);
                } else if (homeworkInfo.homeworkType == 5) {  //pk赛
                    // Same routing as in homeworkClickCallback, applied to whole-row clicks.
                    if (homeworkInfo.matchProgressStatus == 0 && homeworkInfo.matchStatusAlt == 1) {
                        if (homeworkInfo.ssmatchType == 0) {
                            Bundle args = new Bundle();
                            args.putSerializable("homeworkInfo", homeworkInfo);
                            NineMatchRegisterFragment nineMatchRegisterFragment = (NineMatchRegisterFragment) (Fragment.instantiate(getActivity(), NineMatchRegisterFragment.class.getName(), args));
                            nineMatchRegisterFragment.setOnHomeworkSelectedListener(homeworkResultListener);
                            showFragment(nineMatchRegisterFragment);
                        } else if (homeworkInfo.ssmatchType == 2) {
                            if (homeworkInfo.isReMatch == 0) {
                                Bundle args = new Bundle();
                                args.putSerializable("homeworkInfo", homeworkInfo);
                                args.putString("nine_match_matchid", "" + homeworkInfo.matchId);
                                args.putString("nine_match_classid", "" + homeworkInfo.classId);
                                NineMatchRegisterFragment nineMatchRegisterFragment = newFragment
                                        (getActivity(), NineMatchRegisterFragment.class);
                                nineMatchRegisterFragment.setArguments(args);
                                nineMatchRegisterFragment.setOnHomeworkSelectedListener(homeworkResultListener);
                                showFragment(nineMatchRegisterFragment);
                                HashMap<String, String> map = new HashMap<>();
                                map.put("ssmatchType", "" + homeworkInfo.ssmatchType);
                                StatsReporter.sendStats("600050", map, true);

                            } else if (homeworkInfo.isReMatch == 1) {

                                Bundle args = new Bundle();
                                args.putInt("match_status", 0);
                                args.putInt("ssmatch_type", homeworkInfo.ssmatchType);
                                args.putString("nine_match_matchid", "" + homeworkInfo.matchId);
                                args.putString("nine_match_classid", "" + homeworkInfo.classId);
                                RematchInfoFragment rematchInfoFragment =
                                        newFragment(getActivity(), RematchInfoFragment.class);
                                rematchInfoFragment.setArguments(args);
                                rematchInfoFragment.setOnHomeworkSelectedListener(homeworkResultListener);
                                showFragment(rematchInfoFragment);
                            }
                        }
                    } else if (homeworkInfo.matchProgressStatus == 1 && homeworkInfo.matchStatusAlt == 1) {
                        if (homeworkInfo.ssmatchType == 0) {
                            loadData(14, UPDATE_TYPE_DEFAULT, homeworkInfo);
                        } else if (homeworkInfo.ssmatchType == 2) {
                            if (homeworkInfo.isReMatch == 0) {
                                Bundle args = new Bundle();
                                args.putString("nine_match_matchid", "" + homeworkInfo.matchId);
                                args.putString("nine_match_classid", "" + homeworkInfo.classId);

                                ArenaChooseFragment fragment =
                                        newFragment(getActivity(), ArenaChooseFragment.class);
                                fragment.setArguments(args);
                                fragment.setOnHomeworkSelectedListener(homeworkResultListener);
                                showFragment(fragment);
                            } else if (homeworkInfo.isReMatch == 1) {
                                Bundle args = new Bundle();
                                args.putInt("match_status", 1);
                                args.putInt("ssmatch_type", homeworkInfo.ssmatchType);
                                args.putString("nine_match_matchid", "" + homeworkInfo.matchId);
                                args.putString("nine_match_classid", "" + homeworkInfo.classId);

                                RematchInfoFragment rematchInfoFragment =
                                        newFragment(getActivity(), RematchInfoFragment.class);
                                rematchInfoFragment.setArguments(args);
                                rematchInfoFragment.setOnHomeworkSelectedListener(homeworkResultListener);
                                showFragment(rematchInfoFragment);
                            }
                        } else if (homeworkInfo.ssmatchType == 1) {

                        }

                    } else {
                        if (homeworkInfo.matchProgressStatus == 0 && homeworkInfo.matchStatusAlt == 2 || homeworkInfo.matchProgressStatus == 2 && homeworkInfo.matchStatusAlt == 2 ||
                                homeworkInfo.matchProgressStatus == 3 && homeworkInfo.matchStatusAlt == 2 || homeworkInfo.matchProgressStatus == 2 && homeworkInfo.matchStatusAlt == 1) {
                            Bundle bundle = new Bundle();
                            bundle.putString("weburl", homeworkInfo.matchRankUrl);
                            WebFragment webFragment = WebFragment.newFragment(getActivity(), WebFragment.class);
                            webFragment.setArguments(bundle);
                            showFragment(webFragment);
                        }
                    }
                } else if (homeworkInfo.homeworkType == 7) {
                    // 这里是打开OCR的作业详情页面
                    Bundle bundle = new Bundle();
                    BaseFragment targetFragment;
                    if (homeworkInfo.rightRate != -1f) {
                        bundle.putSerializable("homeworkInfo", homeworkInfo);
                        targetFragment = BaseFragment.newFragment(getActivity(), HomeworkNewOverviewFragment.class);
                        targetFragment.setArguments(bundle);
                    } else {
                        bundle.putString("bundle.key.homework.id", homeworkInfo.homeworkId);
                        bundle.putInt("fragment_come_from", 1);
                        bundle.putString("CLASS_NAME", homeworkInfo.className);
                        if (!PrefsUtils.getBoolean("ocr_guide_show" + AppUtils.getUserId(), false)) {
                            targetFragment = BaseFragment.newFragment(getActivity(), OcrAssignGuideFragment.class);
                        } else {
                            targetFragment = BaseFragment.newFragment(getActivity(), HomeworkDetailUndoneFragment.class);
                        }
                        targetFragment.setArguments(bundle);
                    }
                    showFragment(targetFragment);
                }

            }
        }

    };

    private NineMatchRegisterFragment.OnHomeworkSelectedListener homeworkResultListener
            = new NineMatchRegisterFragment.OnHomeworkSelectedListener() {
        @Override
        public void onHomeworkSelected(String homeworkId) {
            ((HomeworkListAdapter) adapter).setHighlightKey(homeworkId);
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Header panels are told apart by view id. The reward icon and photo-check entry have no case
     * of their own and are matched by identity in the default branch.
     */
    private View.OnClickListener headerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.homework_header_reading_panel:
                    // 点读书
                    AnalyticsUtils.trackEventName("b_diandu");
                    StatsReporter.sendStats("744", null, false);
                    getUIFragmentHelper().pauseAudio();
                    getUIFragmentHelper().refreshTabBadge();
                    MyDotReadBookFragment myDotReadBookFragment = newFragment(getActivity(), MyDotReadBookFragment.class);
                    showFragment(myDotReadBookFragment);
                    break;
                case R.id.homework_header_wrong_panel:
                    // 错题本
                    AnalyticsUtils.trackEventName("b_homework_mistakecleaning");
                    // 发送客户端打点统计信息
                    StatsReporter.sendStats("smag", new HashMap<String, String>(), false);
                    CorrectNotebookTotalFragment correctNotebookFragment = newFragment(getActivity(), CorrectNotebookTotalFragment.class);
                    showFragment(correctNotebookFragment);
                    break;
                case R.id.homework_header_knowledgepoint_panel:
                    // 知识点
                    if (adapter == null || adapter.getCount() == 0) {
                        Toast.makeText(getActivity(), "你还没有做过任何作业，暂时无法统计你的知识点哦~", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    AnalyticsUtils.trackEventName("b_homework_knowledge");
                    KnowledgeMapFragment knowledgeMapFragment = newFragment(getActivity(), KnowledgeMapFragment.class);
                    showFragment(knowledgeMapFragment);
                    break;
                default:
                    if (v == parentRewardButton) {//家长颁奖图标
                        RewardFragment.startRewardFragment(HomeworkFragment.this, null);
                        HashMap<String, String> param = new HashMap<String, String>();
                        param.put("status", "" + parentPrizeStatus);
                        AnalyticsUtils.trackEvent("b_student_home_page_parental_rewards_click", param);
                    } else if (v == photoCheckEntry) {
                        // The shoot page opens only after the guide has been seen. Otherwise the
                        // guide page opens.
                        boolean isShowGuide = PrefsUtils.getBoolean("is_photo_guide_showed", false);
                        if (isShowGuide) {
                            Bundle args = new Bundle();
                            args.putInt("fragment_come_from", 0);
                            BaseFragment<?> shoot = newFragment(getActivity(), PhotoCheckShootFragment.class);
                            shoot.setArguments(args);
                            showFragment(shoot);
                            StatsReporter.sendStats("600034", null, false);
                        } else {
                            showFragment(newFragment(getActivity(), PhotoCheckGuideFragment.class));
                        }
                    }
                    break;
            }

        }
    };

    /**
     * Both broadcasts only reload the list. It is registered in onViewCreatedImpl and unregistered
     * in onDestroyViewImpl.
     */
    private BroadcastReceiver examReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.cyvorio.rc.action_exam_begin".equals(intent.getAction())) {
                Logger.d("exam_tag", "收到评测开始通知");
                refreshData();
            } else if (BroadcastActions.ACTION_REWARD_DATA_LOADED.equals(intent.getAction())) {
                refreshData();
            }
        }
    };

    @Override
    protected LoadMoreListView createListView() {
        // The base list view is kept, with fading edges turned off in both directions.
        LoadMoreListView listView = super.createListView();
        listView.setHorizontalFadingEdgeEnabled(false);
        listView.setVerticalFadingEdgeEnabled(false);
        return listView;
    }

    /**
     * 局部刷新作业列表中的某一项
     */
    private void updateListItems(List<HomeworkList.HomeworkInfo> newHomeworkList) {
        // Replaces the item at selectedPosition with its match in the new list by the key of its
        // type. Types 1 and 2 compare the level id and homework id; other types never match and
        // cause a full reload. An out-of-range selectedPosition also causes a full reload.
        if (adapter != null && adapter.getItems() != null && !adapter.getItems().isEmpty()
                && newHomeworkList != null && !newHomeworkList.isEmpty()) {
            // An index past the end cannot be patched, so the whole list reloads.
            if (selectedPosition >= adapter.getItems().size()) {
                refreshData();
                return;
            }
            HomeworkList.HomeworkInfo oldOverdueHomework = adapter.getItems().get(selectedPosition);
            if (oldOverdueHomework == null) {
                return;
            }
            int index = -1;
            for (int i = 0; i < newHomeworkList.size(); i++) {
                HomeworkList.HomeworkInfo newHomework = newHomeworkList.get(i);
                if (newHomework == null) {
                    continue;
                }
                // Type 3 items match on examId, type 1 on classLevelId, and types 0 and 2 on
                // homeworkId. Items of any other type find no index and fall through to a full
                // reload.
                if (oldOverdueHomework.homeworkType == 3) {
                    if (newHomework.examId != null && newHomework.examId.equals(oldOverdueHomework.examId)) {
                        index = i;
                        break;
                    }
                } else if (oldOverdueHomework.homeworkType == 1) {
                    if (newHomework.classLevelId.equals(oldOverdueHomework.classLevelId)) {
                        index = i;
                        break;
                    }
                } else if (oldOverdueHomework.homeworkType == 0
                        || oldOverdueHomework.homeworkType == 2) {
                    if (newHomework.homeworkId.equals(oldOverdueHomework.homeworkId)) {
                        index = i;
                        break;
                    }
                }
            }
            if (index != -1) {
                // Collections.replaceAll swaps every element equal to the old item for the new
                // one, then the list is redrawn.
                Collections.replaceAll(adapter.getItems(), oldOverdueHomework, newHomeworkList.get(index));
                adapter.notifyDataSetChanged();
            } else {
                refreshData();
            }
        } else if (adapter != null && adapter.getItems() == null
                && newHomeworkList != null && !newHomeworkList.isEmpty()) {
            adapter.setItems(newHomeworkList);
        }
    }

    /*
     * 转换成本地通知，发送闹铃提醒
     */
    private void scheduleExamAlarms(List<HomeworkList.HomeworkInfo> homeworkList) {
        // Considers only the leading run of type 3 items and stops at the first item of another
        // type. Of those, only status 0 items get an alarm.
        for (int i = 0; i < homeworkList.size(); i++) {
            HomeworkList.HomeworkInfo homeworkInfo = homeworkList.get(i);
            if (homeworkInfo.homeworkType != 3) {
                break;
            }
            if (homeworkInfo.status == 0) {
                // 如果考试还没开始
                Intent intent = new Intent("com.cyvorio.rc.action.EXAME_ALARM");
                Bundle bundle = new Bundle();
                bundle.putString("exam_user_flag", AppUtils.getUserId());
                // E.g. examPreLeftTime 1,200,000 passes 300,000 with the first-alarm extras, while
                // 600,000 passes 600,000 with only the name. A negative value sets no alarm.
                if (homeworkInfo.examPreLeftTime >= 900000L) {
                    // 提前15分钟闹铃
                    long firstTime = homeworkInfo.examPreLeftTime - 900000L;
                    bundle.putString("exam_id", homeworkInfo.examId);
                    bundle.putString("exam_name", homeworkInfo.examTitle);
                    bundle.putString("exam_alarm_first", "first_alarm");
                    intent.putExtras(bundle);
                    // examId must parse as an int, because it is passed as the alarm's request
                    // number.
                    AlarmScheduler.setAlarm(Integer.parseInt(homeworkInfo.examId), firstTime, intent);
                } else if (homeworkInfo.examPreLeftTime >= 0) {
                    // 正常闹铃
                    bundle.putString("exam_name", homeworkInfo.examTitle);
                    intent.putExtras(bundle);
                    AlarmScheduler.setAlarm(Integer.parseInt(homeworkInfo.examId), homeworkInfo.examPreLeftTime, intent);
                }
            }
        }
    }

    /**
     * 打开考试页面
     *
     * @param examInfo
     */
    private void openExamEntry(ExamInfo examInfo) {
        // Does nothing when the exam or its id is null. Otherwise the play screen opens in exam
        // mode.
        if (examInfo != null && examInfo.examId != null)
            getUIFragmentHelper().dispatchHomeworkPlay(examInfo.examId, examInfo.subject, "params_from_exam", null);
    }

    /**
     * 开始做作业，拿到结果后进入作业概览
     *
     * @param homeworkInfo 作业bean
     */
    private void startHomework(final HomeworkList.HomeworkInfo homeworkInfo) {
        getUIFragmentHelper().openHomeworkPlay(homeworkInfo.homeworkId, homeworkInfo.subject, "params_from_homework", homeworkInfo.questionType, new MainNavigationFragment.ResultCallback() {
            @Override
            public void onResult(DataResponse result) {
                if (result != null && result instanceof WipedWrongResult) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("homeworkInfo", homeworkInfo);
                    bundle.putInt("firstResult", 1);
                    bundle.putSerializable("levelUpgradeInfo",
                            ((WipedWrongResult) result).integralLevel);
                    HomeworkNewOverviewFragment fragment = (HomeworkNewOverviewFragment) Fragment.instantiate(getActivity(),
                            HomeworkNewOverviewFragment.class.getName(), bundle);
                    showFragment(fragment);
                }
            }
        });
    }

    /**
     * 开始比赛，拿到结果后进入作业概览
     *
     * @param homeworkInfo 作业bean
     */
    private void startMatch(final HomeworkList.HomeworkInfo homeworkInfo) {
        // Same as startHomework but in match mode and without a question type. Results of any
        // other class are ignored.
        getUIFragmentHelper().dispatchHomeworkPlay(homeworkInfo.homeworkId, homeworkInfo.subject, "params_from_match", new MainNavigationFragment.ResultCallback() {
            @Override
            public void onResult(DataResponse dataResponse) {
                if (dataResponse != null && dataResponse instanceof WipedWrongResult) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("homeworkInfo", homeworkInfo);
                    bundle.putInt("firstResult", 1);
                    bundle.putSerializable("levelUpgradeInfo",
                            ((WipedWrongResult) dataResponse).integralLevel);
                    HomeworkNewOverviewFragment fragment = (HomeworkNewOverviewFragment) Fragment.instantiate(getActivity(),
                            HomeworkNewOverviewFragment.class.getName(), bundle);
                    showFragment(fragment);
                }
            }
        });
    }

    /**
     * Any non-null result from the play screen opens the match result page for these ids. A null
     * result leaves the list as it is.
     */
    private void openMatchHomework(final String homeworkId, final String matchId, final String classId) {
        getUIFragmentHelper().openHomeworkPlayWithMode(homeworkId, 0, "params_from_homework", null, 0, new MainNavigationFragment.ResultCallback() {
            @Override
            public void onResult(DataResponse result) {
                if (result != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("nine_match_matchid", matchId);
                    bundle.putString("nine_match_classid", classId);
                    bundle.putString("nine_match_homeworkid", homeworkId);
                    NineMatchResultFragment resultFragment = (NineMatchResultFragment) Fragment.instantiate(getActivity(),
                            NineMatchResultFragment.class.getName(), bundle);
                    showFragment(resultFragment);
                }
            }
        });
    }

    /**
     * Opens the match cover page with the whole item as its argument.
     */
    private void openMatchCover(final HomeworkList.HomeworkInfo homeworkInfo) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("homeworkInfo", homeworkInfo);
        BaseFragment bf = BaseFragment.newFragment(getActivity(), MatchCoverFragment.class);
        bf.setArguments(bundle);
        showFragment(bf);
    }

    /**
     * @param homeworkInfo 已完成
     */
    private void openHomeworkOverview(final HomeworkList.HomeworkInfo homeworkInfo) {
        AnalyticsUtils.trackEventName("b_homework_list");
        Bundle bundle = new Bundle();
        bundle.putSerializable("homeworkInfo", homeworkInfo);
        HomeworkNewOverviewFragment fragment = (HomeworkNewOverviewFragment) Fragment.instantiate(getActivity(),
                HomeworkNewOverviewFragment.class.getName(), bundle);
        showFragment(fragment);
    }

    /**
     * @param homeworkInfo 未完成
     */
    private void dispatchHomeworkOpen(final HomeworkList.HomeworkInfo homeworkInfo, int hasAnswer, int matchStatus) {
        if(matchStatus==2){
            openExamHomework(homeworkInfo,matchStatus);
        }else if (matchStatus==0){
            openMatchCover(homeworkInfo);
        } else if (hasAnswer == 1) {
            openHomeworkOverview(homeworkInfo);
        } else if (hasAnswer == 3) {
            startMatch(homeworkInfo);
        } else {
            startMatch(homeworkInfo);
        }
    }
    /*---打开考试作业---*/
    private void openExamHomework(final HomeworkList.HomeworkInfo homeworkInfo,int matchStatus) {
        Bundle bundle = new Bundle();
        bundle.putString("bundle.key.homework.id", homeworkInfo.homeworkId);
        bundle.putInt("matchStatus",matchStatus);
        bundle.putString("matchName",homeworkInfo.matchName);
        HomeworkDetailUndoneFragment detailUndoneFragment = (HomeworkDetailUndoneFragment) Fragment.instantiate(getActivity(),
                HomeworkDetailUndoneFragment.class.getName(), bundle);
        showFragment(detailUndoneFragment);
    }

    /**
     * 根据考试状态打开对应页面
     *
     * @param exam
     */
    private void dispatchExamResult(ExamInfo exam, int type, final HomeworkList.HomeworkInfo homeworkInfo) {
        int status = exam.examStatus;
        if (status == 0) {
            openExamFragment(exam, homeworkInfo);
        } else if (status == 2 || status == 1 || status == 4) {
            if (type == 10) {
                openExamFragment(exam, homeworkInfo);
            } else {
                openExamEntry(exam);
            }

        } else if (status == 3) {
            showFragment(BaseFragment.newFragment(getActivity(), ExamWaitingFragment.class));
        } else if (status == 6) {
            // 显示结果
            boolean isChinese = homeworkInfo.subject == 1;
            openExamResult(exam.examId, null, isChinese);
        } else if (status == 5) {
            ToastUtil.showToast(getContext(), getString(R.string.item_committing));
            boolean isChinese = homeworkInfo.subject == 1;
            questionRestoreService.submitEntry(exam.examId, new ExamSubmitListener(isChinese));
        }
    }

    /**
     * Drives the loading view during a status 5 submit. After a usable answer it reloads the list
     * and opens either the result page or the waiting page.
     */
    private class ExamSubmitListener implements SubmitCallback {
        private boolean chineseExam;

        private ExamSubmitListener(boolean isChineseExam) {
            chineseExam = isChineseExam;
        }

        @Override
        public void onStart() {
            getLoadingView().showLoadingMessage("提交结果中...");
        }

        @Override
        public void onResult(String examId, ExamAnswerInfo examAnswerInfo) {
            showContent();
            // A null or unavailable answer only clears the loading view and leaves the list
            // without reloading.
            if (examAnswerInfo == null || !examAnswerInfo.isAvailable()) {
                return;
            }
            refreshData();
            if (examAnswerInfo.hasAnswer) {
                // 显示结果
                openExamResult(examId, examAnswerInfo, chineseExam);
            } else {
                showFragment(BaseFragment.newFragment(getActivity(), ExamWaitingFragment.class));
            }
        }
    }

    /* 打开考试封面页，打开期间不重复打开 */
    private void openExamFragment(ExamInfo exam, HomeworkList.HomeworkInfo homeworkInfo) {
        if (!examOpening) {
            examOpening = true;
            boolean isChinese = homeworkInfo.subject == 1;
            Bundle bundle = new Bundle();
            bundle.putSerializable("exam_info", exam);
            bundle.putString("exam_class", homeworkInfo.className);
            bundle.putBoolean("is_chinese_exam", isChinese);
            ExamCoverFragment examCover = newFragment(getActivity(), ExamCoverFragment.class);
            examCover.setArguments(bundle);
            examCover.setPanelSlideListener(new HSlidingPaneLayout.PanelSlideListener() {
                @Override
                public void onPanelSlide(View view, float v) {

                }

                @Override
                public void onPanelOpened(View view) {

                }

                @Override
                public void onPanelClosed(View view) {
                    // Closing the cover clears the guard and runs the same preload check as a
                    // resume.
                    examOpening = false;
                    refreshAfterPreload();
                }
            });
            showFragment(examCover);
        }
    }

    /**
     * 显示考试结果
     *
     * @param homeworkId 考试作业id
     * @param answer     考试结果
     */
    private void openExamResult(String homeworkId, ExamAnswerInfo answer, boolean isChineseExam) {
        Bundle bundle = new Bundle();
        bundle.putString("bundle_args_homeworkId", homeworkId);
        bundle.putBoolean("is_chines_exam", isChineseExam);
        bundle.putSerializable("bundle_args_exam_result", answer);
        ExamResultFragment examResult =
                newFragment(getActivity(), ExamResultFragment.class);
        examResult.setArguments(bundle);
        showFragment(examResult);
    }

    /**
     * Config changes may arrive off the UI thread, so the view updates are posted to it. The
     * reward icon is touched only after a type 13 result and once a config exists; its pure flag
     * comes from the config string, not from prefs.
     */
    private ConfigChangeListener configChangeListener = new ConfigChangeListener() {
        @Override
        public void onChanged() {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updatePhotoCheckEntry();
                    if (parentPrizeInfo != null && configService.hasConfig()) {
                        boolean isPure = "1".equals(configService.getString("isPure"));
                        if (!isPure && OnlineParentPrizeInfo.isShow) {
                            parentRewardButton.setVisibility(View.VISIBLE);
                            parentPrizeStatus = parentPrizeInfo.status;
                            if (parentPrizeInfo.status == 0) {
                                parentRewardButton.setBackgroundResource(R.drawable.parent_prize);
                            } else {
                                parentRewardButton.setBackgroundResource(R.drawable.animation_madal_list);
                            }
                            Drawable drawable = parentRewardButton.getBackground();
                            if (drawable instanceof AnimationDrawable) {
                                ((AnimationDrawable) drawable).start();
                            }
                        } else {
                            parentRewardButton.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }
    };
}
