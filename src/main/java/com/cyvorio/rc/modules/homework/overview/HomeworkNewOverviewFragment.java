/*
 * Shows the result page of one finished homework. onCreateViewImpl reads the HomeworkInfo from the
 * arguments and hooks into the eye-protection and player services. onViewCreatedImpl builds the
 * list adapter and header and calls loadData with action 2. onProcess picks the request URL and
 * response type, and onGet stores the result in overviewData, passes it to fillData to fill the
 * header and the grouped question list, and may pop reward dialogs. Clicks on the list icons, the
 * bottom buttons, the rank row, the guide banner and the dot-read entrance open other fragments
 * built from overviewData. Finishing may first go through eye-protection checks, and broadcasts
 * from linked pages reload the data.
 */
package com.cyvorio.rc.modules.homework.overview;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.ValueAnimator;
import com.google.gson.GsonBuilder;
import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.AnimationType;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.app.widget.HSlidingPaneLayout;
import com.solsabex.framework.audio.AudioCache;
import com.solsabex.framework.audio.bean.AudioRequest;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.imageloader.display.target.ImageViewTarget;
import com.solsabex.framework.log.Logger;
import com.solsabex.framework.network.NetworkProvider;
import com.solsabex.framework.codec.UrlUtils;
import com.solsabex.framework.service.player.PlayerService;
import com.solsabex.framework.service.player.listener.StateListener;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.PrefsUtils;
import com.cyvorio.base.coretext.CoreTextCache;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.dotread.addbook.AddBookFragment;
import com.cyvorio.exercise.ExerciseUnitListFragment;
import com.cyvorio.exercise.chinese.ExerciseChineseUnitListFragment;
import com.cyvorio.exercise.english.ExerciseEnglishUnitListFragment;
import com.cyvorio.rc.base.bean.HomeworkDetail;
import com.cyvorio.rc.base.bean.HomeworkList;
import com.cyvorio.rc.base.bean.IntegralLevel;
import com.cyvorio.rc.base.bean.SectionTree;
import com.cyvorio.rc.base.bean.question.Question;
import com.cyvorio.rc.base.eye.EyeModeListener;
import com.cyvorio.rc.base.eye.EyeProtectionService;
import com.cyvorio.rc.base.eye.EyeTimerListener;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.base.utils.TimeFormatUtils;
import com.cyvorio.rc.commons.dialog.StatsReporter;
import com.cyvorio.rc.commons.service.CommonView;
import com.cyvorio.rc.modules.EyeProtection.EyeProtectionFragment;
import com.cyvorio.rc.modules.EyeProtection.EyeProtectionManager;
import com.cyvorio.rc.modules.ability.MainAbilityFragment;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.blockade.LevelUpgradeFragment;
import com.cyvorio.rc.modules.correctnotebook.CorrectNotebookHomeFragment;
import com.cyvorio.rc.modules.homework.HomeworkRankFragment;
import com.cyvorio.rc.modules.homework.dialog.GoldCoinRewardDialog;
import com.cyvorio.rc.modules.homework.dialog.IntegralLimitDialog;
import com.cyvorio.rc.modules.homework.dialog.IntegralRewardDialog;
import com.cyvorio.rc.modules.main.MainFragment;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.parentreward.RewardFragment;
import com.cyvorio.rc.modules.parentreward.beans.OnlineParentPrizeInfo;
import com.cyvorio.rc.modules.parentreward.beans.RewardCardModel;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.modules.history.ProgressCircleView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * The class implements OnClickListener only for the guide banner, which showGuide registers with
 * `this`; every other click goes through onClickListener or an anonymous listener.
 */
public class HomeworkNewOverviewFragment extends BaseFragment<MainNavigationFragment> implements View.OnClickListener {
    @AttachViewId(R.id.rl_bottom_view)
    private RelativeLayout bottomView;
    @AttachViewId(R.id.tv_hw_detail_redo)
    private TextView redoButton;
    @AttachViewId(R.id.tv_hw_detail_ignore)
    private TextView ignoreButton;
    /**
     * onViewCreatedImpl reassigns this and several other annotated fields (rankText,
     * teacherNameText, commentIcon, commentText, rankTitleText, commentPanel, myAnswerRoot) from
     * the inflated list header. From then on they refer to the header's views, whatever the
     * annotation bound first.
     */
    @AttachViewId(R.id.homework_detail_rank)
    private RelativeLayout rankLayout;
    @AttachViewId(R.id.rl_hw_comment_pannel)
    private RelativeLayout commentPanel;
    @AttachViewId(R.id.tv_hw_comment_teacher_name)
    private TextView teacherNameText;
    @AttachViewId(R.id.iv_hw_comment_icon)
    private ImageView commentIcon;
    @AttachViewId(R.id.tv_hw_comment)
    private TextView commentText;
    @AttachViewId(R.id.tv_rank_title)
    private TextView rankTitleText;
    @AttachViewId(R.id.tv_hw_detail_rank)
    private TextView rankText;
    @AttachViewId(R.id.tv_hw_details_wrong_questions)
    private TextView wrongQuestionsText;
    @AttachViewId(R.id.lv_homework)
    private ListView homeworkListView;

    /**
     * Fields without an annotation are looked up by hand in onViewCreatedImpl, some from the list
     * header and some from the root layout.
     */
    private TextView integralText;
    private TextView homeworkDescText;
    private ProgressCircleView rightRateView;
    private ImageView teacherHeadImage;

    private View overtimeTag;
    @AttachViewId(R.id.ll_my_answer_root) private LinearLayout myAnswerRoot;
    private TextView undoText;
    private TextView homeworkTypeText;
    private TextView homeworkSumText;
    private TextView detailTimeText;
    private RelativeLayout knowledgeLayout;
    private TextView knowledgeTitleText;
    private TextView homeworkTimeText;
    private TextView endTimeText;
    /**
     * True when the "firstResult" argument is exactly 1. It gates the reward dialogs in fillData
     * and the eye-protection checks in handleFinish. Opening the answer page through the ignore
     * button clears it, so later reloads and finishes skip both.
     */
    private boolean isFirstResult;
    /**
     * Read from "fragment_come_from" with a default of 1. A missing argument therefore still
     * counts as 1 in isPaperCalc.
     */
    private int comeFromType;
    /**
     * Null until the first onGet. The list-icon and ignore-button handlers skip their work while
     * it is null.
     */
    private HomeworkDetail overviewData;

    private HomeworkList.HomeworkInfo homeworkInfo;
    private HomeworkOverviewAdapter2 overviewAdapter;
    private boolean isPerfectScore;
    /**
     * Set when the redo button passes the network check and never reset in this class. Every later
     * fillData therefore takes the redo branch at its end.
     */
    private boolean isRedoing;
    /**
     * Toggled by messageHandler from player state callbacks. playRecord, onStop and
     * setVisibleToUser read it to choose between the no-argument play() call and starting a new
     * request.
     */
    private boolean isPlaying = false;
    /**
     * Set from overviewData.voiceUrl when the teacher left a voice comment. audioListener drops
     * every state event whose request URL differs from this value.
     */
    private String recordUrl;
    private EyeProtectionFragment eyeProtectionFragment;

    private EyeProtectionService eyeProtectionService;
    private CommonView backgroundAudioService;
    private PlayerService audioPlayerService;
    /**
     * -1 means no value arrived by broadcast. onFriendsDataChange sets it from the "addIntegral"
     * extra, also defaulting to -1. In fillData a positive value shows the integral dialog with
     * that amount, 0 shows nothing, and a negative value falls back to the gold-coin or
     * addIntegral dialogs.
     */
    private int pendingIntegral = -1;
    /**
     * True until the first fillData after a redo click. That first load sets isPerfectScore to
     * true and every later load sets it to false.
     */
    private boolean isFirstRedoPending = true;
    /**
     * Assigned only here, so the answer page always receives true for "isShowDialog".
     */
    private boolean showDialog = true;
    private View parentRewardView;
    private ValueAnimator progressAnimator;
    @AttachViewId(R.id.iv_guide_img) private ImageView guideImage;
    @AttachViewId(R.id.tv_guide_text) private TextView guideText;
    @AttachViewId(R.id.rl_guide_layout) private RelativeLayout guideLayout;

    /**
     * Dot-read entrance views, all found in the list header. showDotreadGuide switches between
     * dotreadEntranceLayout and blankView.
     */
    private TextView dotreadText;
    private View blankView;
    private View dotreadEntranceLayout;
    private View dotreadCloseView;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // Lets the page be closed by sliding through BaseFragment.
        setSlideable(true);
    }

    @SuppressLint("WrongConstant")
    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // Starts the looping page music. onViewCreatedImpl requests the same track again, and
        // onDestroyImpl switches to another track.
        getUIFragmentHelper().playMusic("music/home_music_part_3.mp3",true);
        // These services are fetched from the activity by custom name strings, so the hosting
        // activity must supply them. A null result would make the listener registrations below
        // throw.
        eyeProtectionService = (EyeProtectionService) getActivity().getSystemService("com.cyvorio.eye");
        // The timer listener and the audio state listener are removed again in onDestroyImpl; keep
        // the two places paired.
        eyeProtectionService.getListeners().addTimerListener(eyeProtectionListener);
        backgroundAudioService = (CommonView) getActivity().getSystemService("srv_bg_audio");
        audioPlayerService = (PlayerService) getActivity().getSystemService("player_bus");
        audioPlayerService.getListeners().addStateListener(audioListener);

        // The "homeworkInfo" argument is required: the toString call on the next line and almost
        // every method dereference it.
        homeworkInfo = (HomeworkList.HomeworkInfo) getArguments().getSerializable("homeworkInfo");
        Log.e("TAG", "HomeworkNewOverviewFragment doGetHomeworkResult() : .." + "  " + homeworkInfo.toString());
        // Only the int 1 counts as a first result; a missing argument reads as 0, which is false.
        isFirstResult = 1 == getArguments().getInt("firstResult", 0);
        comeFromType = getArguments().getInt("fragment_come_from", 1);
        View view = View.inflate(getContext(), R.layout.layout_homework_new_overview, null);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        // Paper-calculation pages report this stat on entry; finish reports the paired one on
        // exit.
        if (isPaperCalc()) {
            StatsReporter.sendStats("600032", null, false);
        }
        // Title choice: type-two homework shows matchName (the + "" turns null into "null"),
        // homeworkType 7 shows sectionName, and every other case shows a fixed title. sectionName
        // is also set as the subtitle below.
        if (homeworkInfo.isTypeTwo()) {
            getUIFragmentHelper().getTitleBar().setTitle(homeworkInfo.matchName + "");
        } else if (homeworkInfo.homeworkType == 7){
            getUIFragmentHelper().getTitleBar().setTitle(homeworkInfo.sectionName);
        }else{
            getUIFragmentHelper().getTitleBar().setTitle("作业概览");
        }
        getUIFragmentHelper().getTitleBar().setBackBtnResource(R.drawable.title_bar_back_blue);
        getUIFragmentHelper().getTitleBar().setTitleColor(getResources().getColor(com.cyvorio.dotread.R.color.color_4f6171));
        getUIFragmentHelper().getTitleBar().setSubTitleColor(getResources().getColor(com.cyvorio.dotread.R.color.color_c4cfd9));
        getUIFragmentHelper().getTitleBar().setSubTitle(homeworkInfo.sectionName);
        getUIFragmentHelper().playMusic("music/home_music_part_3.mp3",true);
        getUIFragmentHelper().getTitleBar().setTitleBgColor(getResources().getColor(com.rjsz.booksdk.R.color.white));
        // The same test (subject 2 and questionType not "35") appears in onProcess and fillData.
        // It picks the section adapter here, the SectionTree request there, and groupItems over
        // groupByUnit, so all three must change together.
        if (!"35".equals(homeworkInfo.questionType)&&homeworkInfo.subject == 2) {
            overviewAdapter = new HomeworkSectionAdapter(getActivity(),homeworkInfo.questionType);
        }else {
            overviewAdapter = new HomeworkOverviewAdapter2(getActivity());
        }
        // The adapter tags each icon with an Integer holding a 1-based question number. The detail
        // page gets it 0-based: a tag of 3 opens question index 2.
        overviewAdapter.setIconListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (overviewData != null) {
                    HashMap<String, String> stat = new HashMap<>();
                    stat.put("subjectType", "" + homeworkInfo.subject);
                    AnalyticsUtils.trackEvent("English_zuoyegailan_xuhao_click", stat);
                    StatsReporter.sendStats("1194", stat, false);
                    int index = (Integer) v.getTag();
                    Bundle args = new Bundle();
                    // The detail page shows its bottom view only when this page's bottom view is
                    // INVISIBLE. That happens when there is nothing to revise, after the answer
                    // button is used, or after a state-change broadcast.
                    args.putBoolean("is_show_bottom_view", bottomView.getVisibility() == View.INVISIBLE);
                    args.putInt("questionIndex", index - 1);
                    args.putSerializable("homeworkInfo", homeworkInfo);
                    args.putBoolean("isShowAnswer", false);
                    // The items list is cast to Serializable, so the list implementation from the
                    // parsed response must be serializable or the cast throws ClassCastException.
                    args.putSerializable("questionItem", (Serializable) overviewData.items);
                    HomeworkDetailFragment detailFragment = BaseFragment.newFragment(getActivity(), HomeworkDetailFragment.class);
                    detailFragment.setArguments(args);
                    detailFragment.setDetailInfo(overviewData);
                    showFragment(detailFragment);
                }
            }
        });
        // The header is added before setAdapter because older platform ListView versions reject
        // headers added after an adapter is set.
        View headerView = View.inflate(getActivity(), R.layout.homework_new_detail_header, null);
        homeworkListView.addHeaderView(headerView);
        homeworkListView.setAdapter(overviewAdapter);

        rankText = (TextView) headerView.findViewById(R.id.tv_hw_detail_rank);
        rankLayout = (RelativeLayout) headerView.findViewById(R.id.homework_detail_rank);
        rankLayout.setVisibility(View.VISIBLE);
        teacherNameText = (TextView) headerView.findViewById(R.id.tv_hw_comment_teacher_name);
        commentIcon = (ImageView) headerView.findViewById(R.id.iv_hw_comment_icon);
        commentText = (TextView) headerView.findViewById(R.id.tv_hw_comment);
        rankTitleText = (TextView) headerView.findViewById(R.id.tv_rank_title);
        commentPanel = (RelativeLayout) headerView.findViewById(R.id.rl_hw_comment_pannel);
        integralText = (TextView) headerView.findViewById(R.id.tv_hw_detail_integral);
        parentRewardView = headerView.findViewById(R.id.parent_reward_enter);
        overtimeTag = headerView.findViewById(R.id.tv_homework_overtime_tag);
        myAnswerRoot = (LinearLayout) headerView.findViewById(R.id.ll_my_answer_root);

        // homeworkType 7 hides the my-answer block, matching the section-name title chosen above.
        if(homeworkInfo!=null&&homeworkInfo.homeworkType == 7){
            myAnswerRoot.setVisibility(View.GONE);
        }else{
            myAnswerRoot.setVisibility(View.VISIBLE);
        }

        dotreadText = (TextView) headerView.findViewById(R.id.tv_rj_dotread);
        blankView = headerView.findViewById(R.id.v_blank);
        dotreadEntranceLayout = headerView.findViewById(R.id.ll_rj_entrance);
        dotreadCloseView = headerView.findViewById(R.id.ll_rj_close);

        // Initial overtime state from the list item. fillData overrides it with
        // overviewData.onTime once the detail arrives.
        if (homeworkInfo.onTime == 0) {
            overtimeTag.setVisibility(View.VISIBLE);
        } else {
            overtimeTag.setVisibility(View.GONE);
        }


        // These views are searched from the root layout passed in, not from headerView.
        undoText = (TextView) view.findViewById(R.id.tv_hw_undo);
        rightRateView = (ProgressCircleView) view.findViewById(R.id.pc_right_rate);
        detailTimeText = (TextView) view.findViewById(R.id.tv_hw_detail_time);
        homeworkDescText = (TextView) view.findViewById(R.id.tv_homework_desc);

        knowledgeTitleText = (TextView) view.findViewById(R.id.tv_knowledge_title);

        homeworkSumText = (TextView) view.findViewById(R.id.tv_homework_sum);
        endTimeText = (TextView) view.findViewById(R.id.tv_homework_end_time);
        homeworkTypeText = (TextView) view.findViewById(R.id.tv_homework_homework_type);
        homeworkTimeText = (TextView) view.findViewById(R.id.tv_homework_time);
        teacherHeadImage = (ImageView) view.findViewById(R.id.iv_hw_comment_teacher_header);

        knowledgeLayout = (RelativeLayout) view.findViewById(R.id.rl_hw_detail_knowleage);

        // Hides the undo text and shows the right-rate circle, whose progress fillData later
        // animates.
        undoText.setVisibility(View.GONE);
        rightRateView.setVisibility(View.VISIBLE);

        // The comment panel gets this shared listener only in fillData, and only when a voice
        // comment exists.
        redoButton.setOnClickListener(onClickListener);
        ignoreButton.setOnClickListener(onClickListener);
        rankLayout.setOnClickListener(onClickListener);

        // Action 2 is the only action onProcess and onGet handle. onFriendsDataChange repeats the
        // same action with flag 2 to refresh.
        loadData(2, UPDATE_TYPE_DEFAULT);

        HashMap<String, String> stat = new HashMap<>();
        stat.put("subjectType", "" + homeworkInfo.subject);
        AnalyticsUtils.trackEvent("homework_overview_active", stat);
        StatsReporter.sendStats("1279", stat, false);
    }

    /**
     * 作业概览主页面展示点读入口
     */
    private void showDotreadGuide() {
        // The preference key is per user and defaults to true, so the entrance shows until this
        // user taps close. It also needs the detail's hasRenjiaoInfo flag. This runs after every
        // fillData and reads overviewData directly.
        if (overviewData.hasRenjiaoInfo && PrefsUtils.getBoolean("pref_rj_dotread_guid" + AppUtils.getUserId(), true)) {
            blankView.setVisibility(View.GONE);
            dotreadEntranceLayout.setVisibility(View.VISIBLE);
            // The string resource holds markup, so Html.fromHtml is used to render it styled.
            dotreadText.setText(Html.fromHtml(getString(R.string.str_rj_entrance)));
            dotreadEntranceLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsUtils.trackEventName("diandu_ad_click");
                    StatsReporter.sendStats("1262", null, false);
                    AddBookFragment bookFragment = BaseFragment.newFragment(getContext(), AddBookFragment.class);
                    Bundle args = new Bundle();
                    // The add-book page is opened with the grade and publisher ids and titles
                    // taken from the current detail.
                    args.putInt("intent_grade_id", overviewData.grade);
                    args.putString("intent_grade_title", overviewData.gradeName);
                    args.putString("intent_publisher_title", overviewData.publishName);
                    args.putInt("intent_publisher_id", overviewData.publish);
                    args.putBoolean("is_from_ad", true);
                    bookFragment.setArguments(args);
                    showFragment(bookFragment);
                }
            });

            dotreadCloseView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Writing false hides the entrance for this user on every later visit, not
                    // only now.
                    PrefsUtils.putBoolean("pref_rj_dotread_guid" + AppUtils.getUserId(), false);
                    blankView.setVisibility(View.VISIBLE);
                    dotreadEntranceLayout.setVisibility(View.GONE);
                    AnalyticsUtils.trackEventName("diandu_ad_close");
                    StatsReporter.sendStats("1261", null, false);
                }
            });
        } else {
            blankView.setVisibility(View.VISIBLE);
            dotreadEntranceLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 我的回答点击事件
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.rl_hw_comment_pannel:
                    AnalyticsUtils.trackEventName("b_homework_detail_record");
                    // Tapping the panel toggles playback: playRecord starts a new request when
                    // idle and calls the no-argument play() while playing.
                    playRecord();
                    break;
                case R.id.tv_hw_detail_ignore:
                    if (overviewData != null) {
                        HashMap<String, String> stat = new HashMap<>();
                        stat.put("subjectType", "" + homeworkInfo.subject);
                        AnalyticsUtils.trackEvent("b_homework_answer", stat);
                        StatsReporter.sendStats("1196", stat, false);
                        Bundle args = new Bundle();
                        // The bottom view is hidden before the answer page opens. The list-icon
                        // handler later reads this INVISIBLE state to decide the detail page's
                        // bottom view.
                        bottomView.setVisibility(View.INVISIBLE);
                        args.putSerializable("homeworkInfo", homeworkInfo);
                        args.putBoolean("isShowAnswer", true);
                        args.putBoolean("isShowDialog", showDialog);
                        // The answer page also receives the detail's popWindow and the full item
                        // list, and setDetailInfo hands it the whole HomeworkDetail.
                        args.putSerializable("livePopWindos", overviewData.popWindow);
                        args.putSerializable("questionItem", (Serializable) overviewData.items);
                        HomeworkDetailFragment detailFragment = BaseFragment.newFragment(getActivity(), HomeworkDetailFragment.class);
                        detailFragment.setArguments(args);
                        detailFragment.setDetailInfo(overviewData);
                        showFragment(detailFragment);
                        // Clearing this stops the first-result reward dialogs and the
                        // eye-protection check in handleFinish from running again.
                        isFirstResult = false;
                    }

                    break;
                case R.id.tv_hw_detail_redo:
                    // Offline taps return before isRedoing is set, so they have no effect on the
                    // next fillData.
                    if (!NetworkProvider.getInstance().getNetworkSensor().isNetworkAvailable()) {
                        getUIFragmentHelper().showNetworkError();
                        return;
                    }
                    isRedoing = true;
                    HashMap<String, String> stat = new HashMap<>();
                    stat.put("subjectType", "" + homeworkInfo.subject);
                    AnalyticsUtils.trackEvent("b_homework_redo", stat);
                    StatsReporter.sendStats("1195", stat, false);
                    // Opens the homework player in revise mode with the homework id, subject and
                    // homeworkType.
                    getUIFragmentHelper().openHomeworkPlayWithMode(homeworkInfo.homeworkId, homeworkInfo.subject, "params_from_revise", null, homeworkInfo.homeworkType, null);
                    break;
                case R.id.homework_detail_rank:
                    Bundle args = new Bundle();
                    args.putSerializable("homeworkInfo", homeworkInfo);
                    HomeworkRankFragment rankFragment = BaseFragment.newFragment(getActivity(), HomeworkRankFragment.class);
                    rankFragment.setArguments(args);
                    showFragment(rankFragment);
                    break;
            }
        }
    };
    /**
     * 语音播放
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // States -1, 5, 6 and 7 all end playback: static icon, isPlaying false, and
                // onResume on the background-audio service. Any state not listed is ignored.
                case -1:
                case 5:
                case 6:
                case 7:
                    if (commentIcon.getAnimation() != null) {
                        commentIcon.clearAnimation();
                    }
                    commentIcon.setImageResource(R.drawable.comment_three_icon);
                    isPlaying = false;
                    backgroundAudioService.onResume();
                    break;
                // State 4 marks playback as running and calls onBackPressed on the
                // background-audio service. The -1/5/6/7 branch calls its onResume, so the two
                // calls bracket each comment playback.
                case 4:
                    isPlaying = true;
                    backgroundAudioService.onBackPressed();
                    commentIcon.setImageResource(R.drawable.hw_speak_animation);
                    // The cast only works because hw_speak_animation is an animation drawable;
                    // start() runs its frames until an end state resets the icon.
                    AnimationDrawable drawable = (AnimationDrawable) commentIcon.getDrawable();
                    drawable.start();
                    break;
            }
        }
    };
    /**
     * 播放中回调
     */
    StateListener audioListener = new StateListener() {
        @Override
        public void onStateChanged(AudioRequest request, int state) {
            if (!TextUtils.equals(recordUrl, request.getUrl())) {
                return;
            }
            if (!isShown()) {
                return;
            }
            Message msg = new Message();
            msg.what = state;
            messageHandler.sendMessage(msg);
        }
    };

    @Override
    public DataResponse onProcess(int action, int flag, Object... params) {
        // Both action-2 callers reach this method. The first branch requests the section tree, and
        // the other two request a HomeworkDetail from either the paper URL or the regular detail
        // URL. onGet casts every result to HomeworkDetail, so the SectionTree response must be
        // one.
        if (action == 2) {
            String url;
            DataResponse responseData;
            if (!"35".equals(homeworkInfo.questionType)&&homeworkInfo.subject == 2) {
                url = ApiUrls.getSectionTreeUrl(homeworkInfo.homeworkId);
                responseData = new SectionTree();
            } else if (isPaperCalc()) {
                url = ApiUrls.getPaperDetailUrl(homeworkInfo.homeworkId);
                responseData = new HomeworkDetail();
            } else {
                url = ApiUrls.getHomeworkDetailUrl(homeworkInfo.homeworkId);
                responseData = new HomeworkDetail();
            }
            return new RequestBuilder<>().get(url, responseData, -1);
        }
        // Actions other than 2 produce no request.
        return null;
    }

    @Override
    public void onGet(int action, int flag, DataResponse result, Object... params) {
        super.onGet(action, flag, result, params);
        if (action == 2) {
            // The cast result is kept in overviewData before fillData, so click handlers
            // registered earlier see the new detail.
            overviewData = (HomeworkDetail)result;
            fillData(overviewData);
            showDotreadGuide();
        }
    }

    /**
     * 播放或停止语音评语
     */
    private void playRecord() {
        // An empty recordUrl makes this a no-op, which is the case when there is no voice comment.
        // Exceptions from the player are printed and swallowed, so a failed start leaves isPlaying
        // unchanged.
        if (!TextUtils.isEmpty(recordUrl)) {
            if (isPlaying) {
                try {
                    audioPlayerService.play();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    AnalyticsUtils.trackEventName("b_homework_details_record_play");
                    // The cache path is the AudioCache directory plus the URL-encoded comment URL
                    // and ".mp3". The same URL therefore always maps to the same file name.
                    File file = new File(AudioCache.getCacheDir(), UrlUtils.encode(this.recordUrl) + ".mp3");
                    audioPlayerService.play(new AudioRequest(true, recordUrl, file.getAbsolutePath()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Does nothing unless a detail arrived with rightRate other than -1; otherwise the header
     * keeps its previous contents. The parameter is the same object onGet just stored in the
     * field.
     */
    private void fillData(final HomeworkDetail overviewData) {
        if (overviewData != null && overviewData.rightRate != -1) {
            if (overviewData.onTime == 0){
                overtimeTag.setVisibility(View.VISIBLE);
            }else{
                overtimeTag.setVisibility(View.GONE);
            }
            // Type-two homework gets a fixed label and the match background, and hides the
            // knowledge row and end time.
            if (homeworkInfo.isTypeTwo()) {
                homeworkTypeText.setText("速算比赛");
                homeworkTypeText.setTextColor(getResources().getColor(com.rjsz.booksdk.R.color.white));
                homeworkTypeText.setBackgroundResource(R.drawable.bg_hw_list_normal_item_match);
                knowledgeLayout.setVisibility(View.GONE);
                endTimeText.setVisibility(View.GONE);
                rankTitleText.setText("速算排名");
            } else {
                Log.e("TAG", "HomeworkNewOverviewFragment doGetHomeworkResult() : .." + "  " + homeworkInfo.questionType);
                Log.e("TAG", "HomeworkNewOverviewFragment doGetHomeworkResult() : .." + "  " + homeworkInfo.toString());
                endTimeText.setVisibility(View.VISIBLE);
                rankTitleText.setText("作业排名");
                knowledgeLayout.setVisibility(View.VISIBLE);
                homeworkTypeText.setTextColor(getResources().getColor(com.rjsz.booksdk.R.color.white));
                // Subjects 0, 1, 2 and 10 each get their own badge background; any other value
                // keeps the layout's default.
                switch (homeworkInfo.subject) {
                    case 0:
                        homeworkTypeText.setBackgroundResource(R.drawable.bg_hw_list_normal_item_math);
                        break;
                    case 1:
                        homeworkTypeText.setBackgroundResource(R.drawable.bg_hw_list_normal_item_cn);
                        break;
                    case 2:
                        homeworkTypeText.setBackgroundResource(R.drawable.bg_hw_list_normal_item_eng);
                        break;
                    case 10:
                        homeworkTypeText.setBackgroundResource(R.drawable.bg_hw_list_normal_item_sci);
                        break;
                }
                // Order matters here. "0" is tested first and isPaperCalc second, so questionType
                // "40" reads as paper calculation when comeFromType is 1 and reaches the later
                // "40" branch otherwise. "20" and "31" share one label, and any unmatched value
                // gets the same label as "01" and "24".
                if ("0".equals(homeworkInfo.questionType)) {
                    homeworkTypeText.setText("口算练习");
                } else if (isPaperCalc()) {
                    homeworkTypeText.setText("纸质口算");
                } else if ("1".equals(homeworkInfo.questionType)) {
                    homeworkTypeText.setText("基础训练");
                } else if ("01".equals(homeworkInfo.questionType) || "24".equals(homeworkInfo.questionType)) {
                    homeworkTypeText.setText("综合训练");
                } else if ("30".equals(homeworkInfo.questionType)) {
                    homeworkTypeText.setText("复习巩固");
                } else if ("10".equals(homeworkInfo.questionType)) {
                    homeworkTypeText.setText("字词练习");
                } else if ("11".equals(homeworkInfo.questionType)) {
                    homeworkTypeText.setText("拼音");
                } else if ("20".equals(homeworkInfo.questionType)) {
                    homeworkTypeText.setText("词汇");
                } else if ("21".equals(homeworkInfo.questionType)) {
                    homeworkTypeText.setText("听说练习");
                } else if ("22".equals(homeworkInfo.questionType)) {
                    homeworkTypeText.setText("句型");
                } else if ("23".equals(homeworkInfo.questionType)) {
                    homeworkTypeText.setText("朗读背诵");
                } else if ("31".equals(homeworkInfo.questionType)) {
                    homeworkTypeText.setText("词汇");
                } else if ("33".equals(homeworkInfo.questionType)) {
                    homeworkTypeText.setText("专题训练");
                } else if ("32".equals(homeworkInfo.questionType)) {
                    homeworkTypeText.setText("诗词练习");
                } else if ("3".equals(homeworkInfo.questionType)) {
                    homeworkTypeText.setText("分步解题");
                } else if ("13".equals(homeworkInfo.questionType)) {
                    homeworkTypeText.setText("阅读练习");
                } else if ("99".equals(homeworkInfo.questionType)){
                    homeworkTypeText.setText("个性化题目");
                }else if ("35".equals(homeworkInfo.questionType)){
                    homeworkTypeText.setText("预习作业");
                }else if ("36".equals(homeworkInfo.questionType)){
                    homeworkTypeText.setText("听说");
                }else if ("37".equals(homeworkInfo.questionType)){
                    homeworkTypeText.setText("强化训练");
                }else if ("14".equals(homeworkInfo.questionType)){
                    homeworkTypeText.setText("精选练习");
                }else if (TextUtils.equals("28", homeworkInfo.questionType)){
                    homeworkTypeText.setText("单词跟读");
                }else if (TextUtils.equals("29", homeworkInfo.questionType)){
                    homeworkTypeText.setText("全文跟读");
                }else if ("39".equals(homeworkInfo.questionType)){
                    homeworkTypeText.setText("课后习题");
                }else if (TextUtils.equals("40", homeworkInfo.questionType)){
                    homeworkTypeText.setText("选择题");
                }else if (TextUtils.equals("41", homeworkInfo.questionType)){
                    homeworkTypeText.setText("判断题");
                }else if (TextUtils.equals("306", homeworkInfo.questionType)){
                    homeworkTypeText.setText("期中复习");
                }else if (TextUtils.equals("307", homeworkInfo.questionType)){
                    homeworkTypeText.setText("期末复习");
                }else if (TextUtils.equals("305", homeworkInfo.questionType)){
                    homeworkTypeText.setText("单元小测");
                }else if (TextUtils.equals("42", homeworkInfo.questionType)){
                    homeworkTypeText.setText("专项训练");
                }else if (TextUtils.equals("43", homeworkInfo.questionType)){
                    homeworkTypeText.setText("综合练习");
                }else {
                    homeworkTypeText.setText("综合训练");
                }
            }

            // The rank row is hidden when the server disallows ranking, even though
            // onViewCreatedImpl first made it visible.
            if (overviewData.showHomeworkRank) {
                rankLayout.setVisibility(View.VISIBLE);
            } else {
                rankLayout.setVisibility(View.GONE);
            }

            // Paper homework always shows one page; otherwise the question count comes from the
            // detail.
            if (isPaperCalc()) {
                homeworkSumText.setText("1页");
            } else {
                homeworkSumText.setText(overviewData.questionNum + "道");
            }

            detailTimeText.setText(TimeFormatUtils.formatDuration(overviewData.spendTime));

            // Animates the circle from 0 to rightRate over 1.5 s with deceleration. The progress
            // is the animated fraction times rightRate, truncated: at fraction 0.5 with rightRate
            // 85 the circle shows 42. A new animator is created on each load.
            progressAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
            progressAnimator.setDuration(1500L);
            progressAnimator.setInterpolator(new DecelerateInterpolator());
            progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Float value = (Float) animation.getAnimatedValue();
                    rightRateView.setProgress((int)(value * overviewData.rightRate));
                }
            });

            progressAnimator.start();

            if (isPaperCalc()) {
                knowledgeTitleText.setText("作业内容：");
                detailTimeText.setVisibility(View.GONE);
                homeworkDescText.setText(overviewData.scanText);
            } else {
                homeworkDescText.setText(homeworkInfo.sectionName);
            }

            // Runs once, after layout but before drawing: the description is capped at 2 lines if
            // it wraps and at 1 otherwise. The listener then removes itself and returns false,
            // which cancels this frame's draw so the new line limit is applied first.
            homeworkDescText.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    if (homeworkDescText.getLineCount() > 1) {
                        homeworkDescText.setMaxLines(2);
                    } else {
                        homeworkDescText.setMaxLines(1);
                    }
                    homeworkDescText.getViewTreeObserver().removeOnPreDrawListener(this);
                    return false;
                }
            });


            // Both times are compared with the current time in seconds, so pubTime and endTime are
            // expected in epoch seconds. An endTime of -1 means no deadline and skips the overdue
            // suffix.
            homeworkTimeText.setText(TimeFormatUtils.formatRelativeTime(homeworkInfo.pubTime, (System.currentTimeMillis() / 1000)) + " 布置");
            String endTimeStr;
            if (homeworkInfo.endTime == -1) {
                endTimeStr = "不限时间";
            }else {
                endTimeStr = TimeFormatUtils.formatRelativeTime(homeworkInfo.endTime, System.currentTimeMillis() / 1000) + " 截止";
                if (homeworkInfo.overTimeFlag == 1) {
                    endTimeStr += "(已截止)";
                }
            }
            endTimeText.setText(endTimeStr);

            // Three bottom states: paper homework hides the bar, revisable homework shows the
            // revise bar, and anything else hides it but keeps its space and shows the guide
            // banner.
            if (isPaperCalc()) {
                bottomView.setVisibility(View.GONE);
            } else if (overviewData.revise == 1) {
                //错题状态
                bottomView.setVisibility(View.VISIBLE);
                // The span covers everything except the 7-character suffix " 道错题可订正", so only the
                // wrong-question count is styled. Example: 10 questions with 7 right gives "3
                // 道错题可订正", length 8, so the bold, orange, 23 dp span covers just "3".
                SpannableString ssb = new SpannableString(overviewData.questionNum - overviewData.rightQuestionNum + " 道错题可订正");
                StyleSpan boldSpan = new StyleSpan(Typeface.BOLD_ITALIC);
                ForegroundColorSpan highlightSpan = new ForegroundColorSpan(Color.parseColor("#ff6536"));
                AbsoluteSizeSpan size = new AbsoluteSizeSpan(23,true);
                ssb.setSpan(boldSpan, 0, ssb.length() - 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.setSpan(highlightSpan, 0, ssb.length() - 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.setSpan(size, 0, ssb.length() - 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                wrongQuestionsText.setText(ssb);
            } else {
                bottomView.setVisibility(View.INVISIBLE);
                showGuide();
            }

            // A voice comment exists when voiceUrl is non-empty and not "0". voiceDuration must
            // then parse as an integer number of seconds, or parseInt throws.
            if (!TextUtils.isEmpty(overviewData.voiceUrl) && !"0".equals(overviewData.voiceUrl)) {
                //有语音评语
                commentIcon.setVisibility(View.VISIBLE);
                commentIcon.setImageResource(R.drawable.comment_three_icon);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) commentText.getLayoutParams();
                int length = Integer.parseInt(overviewData.voiceDuration);
                // Bubble width by duration: up to 10 s is 50 dp, up to 60 s scales as 200 dp ×
                // seconds / 60 (30 s gives 100 dp), and anything longer is 200 dp.
                if (length <= 10) {
                    params.width = DensityUtils.dip2px(50.0f);
                } else if (length <= 60) {
                    params.width = DensityUtils.dip2px((float) (200 * (length * 1.0 / 60)));
                } else {
                    params.width = DensityUtils.dip2px(200.0f);
                }
                commentText.setLayoutParams(params);
                commentText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                commentText.setText(overviewData.voiceDuration + "\"");
                commentPanel.setOnClickListener(onClickListener);
                // Storing the URL here lets playRecord start playback and audioListener accept
                // this comment's events.
                recordUrl = overviewData.voiceUrl;
            } else {
                //没有语音评语
                String contentStr = "";
                // rightRate is truncated before the thresholds are applied, so 99.9 becomes 99 and
                // gets the 90-and-above text. Only exactly 100 gets the full-marks text, and a
                // negative value leaves the text empty.
                int scoredData = (int) overviewData.rightRate;
                if (scoredData == 100) {
                    contentStr = "满分，你真棒！";
                } else if (scoredData >= 90) {
                    contentStr = "表现十分出色！";
                } else if (scoredData >= 70) {
                    contentStr = "相信你会更优秀!";
                } else if (scoredData >= 60) {
                    contentStr = "加油，再接再厉！";
                } else if (scoredData >= 0) {
                    contentStr = "别气馁，一定会更好！";
                }

                commentIcon.setVisibility(View.GONE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) commentText.getLayoutParams();
                params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                commentText.setLayoutParams(params);
                commentText.setGravity(Gravity.CENTER);
                commentText.setText(contentStr);
                // Removes the panel's click handler so tapping a text-only comment does nothing.
                commentPanel.setOnClickListener(null);
            }
            rankText.setText("第" + overviewData.rank + "名");
            teacherNameText.setText(overviewData.teacherName + "老师评语");
            Logger.d("mVoiceTeacher", overviewData.voiceHeadPhoto);
            ImageLoader.getInstance().loadImage(overviewData.voiceHeadPhoto, new ImageViewTarget(teacherHeadImage), R.drawable.ic_default_teacher_head, null);

            // The pure-mode preference is per user. The parent-reward entry shows only when an
            // integral was earned, pure mode is off, the static OnlineParentPrizeInfo.isShow flag
            // is on, and the homework is not type two. INVISIBLE keeps its space, while GONE
            // removes it when there is no integral.
            boolean isPureMode = PrefsUtils.getBoolean("config_setting_is_pure" + AppUtils.getUserId(), false);
            if (0 < overviewData.addIntegral) {
                integralText.setVisibility(View.VISIBLE);
                integralText.setText("+" + overviewData.addIntegral);
                if (!isPureMode && OnlineParentPrizeInfo.isShow && !homeworkInfo.isTypeTwo()) {
                    parentRewardView.setVisibility(View.VISIBLE);
                } else {
                    parentRewardView.setVisibility(View.INVISIBLE);
                }
            } else {
                parentRewardView.setVisibility(View.GONE);
                integralText.setVisibility(View.GONE);
            }
            parentRewardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RewardCardModel model = null;
                    // A stored reward card is consumed once: its JSON is cleared before parsing.
                    // Later taps pass a null model unless a new card has been stored.
                    String json = PrefsUtils.getString("bundle.key.new.card", null);
                    if (!TextUtils.isEmpty(json)) {
                        PrefsUtils.putString("bundle.key.new.card","");
                        model = new GsonBuilder().create().fromJson(json, RewardCardModel.class);
                    }
                    RewardFragment.startRewardFragment(HomeworkNewOverviewFragment.this,model);
                    AnalyticsUtils.trackEventName("b_student_homework_results_popup_parental_rewards_click");
                }
            });

            // 每次作业后第一次进页面才显示弹框
            if (isFirstResult) {
                // The key joins year, zero-based month, day and user id with no separator before
                // the id. It makes the limit dialog appear at most once per user per calendar day.
                Calendar calendar = Calendar.getInstance();
                String key = calendar.get(Calendar.YEAR)
                        + "-" + calendar.get(Calendar.MONTH)
                        + "-" + calendar.get(Calendar.DAY_OF_MONTH)
                        + AppUtils.getUserId();
                if (overviewData.upperLimit) {
                    boolean isIntoOtherLevel = PrefsUtils.getBoolean(key, true);
                    if (isIntoOtherLevel) {
                        IntegralLimitDialog dialog = (IntegralLimitDialog) BaseDialog.createCenterDialog(getActivity(), IntegralLimitDialog.class, 40);
                        dialog.setLimit(overviewData.limitIntegral);
                        dialog.setFinishListener(levelUpgradeListener);
                        dialog.show(this);
                        PrefsUtils.putBoolean(key, false);
                    }
                } else {
                    // The first positive pendingIntegral shows the integral dialog with that
                    // amount. A pending value of exactly 0 suppresses every reward dialog. Only
                    // the default -1 (or another negative value) falls through to the gold-coin
                    // and addIntegral checks.
                    if (pendingIntegral > 0) {
                        IntegralRewardDialog dialog = (IntegralRewardDialog) BaseDialog.createCenterDialog(getActivity(), IntegralRewardDialog.class, 40);
                        dialog.integral = overviewData.limitIntegral;
                        dialog.setFinishListener(levelUpgradeListener);
                        dialog.showIntegral(pendingIntegral);
                        dialog.show(this);
                    } else if (pendingIntegral == 0) {
                        //DO NOTHING
                    }else {  //有金币先弹金币弹框,没有金币弹积分弹框
                        // The stored gold-coin count is reset to -1 before the dialog shows, so
                        // each award is shown once; a stored 0 still shows the dialog. The
                        // integral dialog is only reached when no coins are stored.
                        int goldCoins = PrefsUtils.getInt("hw_gold_coins",-1);
                        if (goldCoins>=0){
                            PrefsUtils.putInt("hw_gold_coins",-1);
                            GoldCoinRewardDialog goldDialog = (GoldCoinRewardDialog) BaseDialog.createCenterDialog(getActivity(), GoldCoinRewardDialog.class, 40);
                            goldDialog.showReward(goldCoins);
                            goldDialog.show(this);
                        }else if (overviewData.addIntegral > 0){
                            IntegralRewardDialog dialog = (IntegralRewardDialog) BaseDialog.createCenterDialog(getActivity(), IntegralRewardDialog.class, 40);
                            dialog.integral = overviewData.limitIntegral;
                            dialog.setFinishListener(levelUpgradeListener);
                            dialog.showIntegral(overviewData.addIntegral);
                            dialog.show(this);
                        }
                    }
                }
            }

            // groupItems casts each item to SectionTree.SectionQuestion, so it is only used under
            // the same condition that made onProcess request the section tree.
            if (!"35".equals(homeworkInfo.questionType)&&homeworkInfo.subject == 2) {
                overviewAdapter.setData(groupItems(overviewData.items));
            }else {
                overviewAdapter.setData(groupByUnit(overviewData.items));
            }

            // The adapter mode is "-2" for type-two homework, the homeworkType number as text for
            // paper homework, and the questionType otherwise.
            if (homeworkInfo.isTypeTwo()) {
                overviewAdapter.setMode("-2");
            } else if (isPaperCalc()) {
                overviewAdapter.setMode(homeworkInfo.homeworkType + "");
            } else {
                overviewAdapter.setMode(homeworkInfo.questionType);
            }

            // Example during a redo: the first load after the redo click forces isPerfectScore to
            // true and clears isFirstRedoPending; a later reload sets it false even at 100,
            // because this block runs after the full-score check.
            if (100.0f == overviewData.rightRate) {
                isPerfectScore = true;
            }
            if (isRedoing) {
                if (isFirstRedoPending) {
                    isPerfectScore = true;
                } else {
                    isPerfectScore = false;
                }
                isFirstRedoPending = false;
            }
        }
    }

    private boolean isPaperCalc() {
        // The comeFromType test runs first, so questionType is only dereferenced when comeFromType
        // is 1, and must then be non-null.
        return 1 == comeFromType && homeworkInfo.questionType.equalsIgnoreCase("40");
    }

    /**
     * 引导界面
     */
    public void showGuide() {
        HashMap<String, String> stat = new HashMap<>();
        stat.put("subject", "" + overviewData.subject);
        // The stat status is 0 for a full score, 1 for zero and 2 for anything else. The same
        // encoding is sent again when the banner is clicked.
        stat.put("status", "" + (overviewData.rightRate == 100 ? 0 : (overviewData.rightRate == 0 ? 1 : 2)));
        stat.put("sexuality", AppUtils.getUserInfo().sex);
        StatsReporter.sendStats("smad", stat, false);
        guideLayout.setVisibility(View.VISIBLE);
        guideImage.setVisibility(View.VISIBLE);
        guideLayout.setOnClickListener(this);
        // Text and image are set only when the server sent buttonInfo. Otherwise the banner shows
        // whatever the layout already holds.
        if (overviewData.buttonInfo != null) {
            guideText.setText(overviewData.buttonInfo.content);
            ImageLoader.getInstance().loadImage(overviewData.buttonInfo.picUrl, guideImage, 0);
        }
        // Subjects 0 and 1 get their own background colours; every other subject shares the third.
        if (overviewData.subject == 0) {
            guideLayout.setBackgroundResource(com.cyvorio.exercise.R.drawable.bg_corner_12_5eb9ff_left_right);
        } else if (overviewData.subject == 1) {
            guideLayout.setBackgroundResource(com.cyvorio.exercise.R.drawable.bg_corner_12_ffd455_left_right);
        } else {
            guideLayout.setBackgroundResource(com.cyvorio.exercise.R.drawable.bg_corner_12_42b1f3_left_right);
        }
    }

    /**
     * Passed to handleFinish. true means the eye-protection page took over and the fragment stays.
     * false calls BaseFragment's finish directly, bypassing this class's override so it does not
     * recurse into handleFinish.
     */
    EyeModeListener exitCallback = new EyeModeListener() {
        @Override
        public void onEnabledChanged(boolean enabled) {
            if (!enabled) {
                HomeworkNewOverviewFragment.super.finish();
            }
        }
    };

    @Override
    public void finish() {
        // handleFinish may delay the real finish behind the eye-protection page or dialog; the
        // paper-calculation stat below is sent at once either way.
        handleFinish(exitCallback);
        if (isPaperCalc()) {
            StatsReporter.sendStats("600033", null, false);
        }
    }

    private void handleFinish(final EyeModeListener eyeModeListener) {
        // Only a first result with homeworkType 0 is checked for eye protection; every other case
        // finishes at once.
        if (isFirstResult && homeworkInfo.homeworkType == 0) {
            // Both the spend-exceeded and server-enabled checks must pass. If the user already
            // enabled protection locally the page is forced; otherwise they are asked, at most as
            // often as the dialog timing below allows.
            if (eyeProtectionService.isSpendExceeded() && eyeProtectionService.isServerEnabled()) {
                if (eyeProtectionService.isLocalEnabled()) {
                    // 强制启动护眼模式
                    eyeProtectionService.setColdAtTime(System.currentTimeMillis());
                    // The protection page gets slidingPanelListener, so closing its panel finishes
                    // this fragment too.
                    eyeProtectionFragment = EyeProtectionManager.getInstance()
                            .createFragment(this, slidingPanelListener);
                    showFragment(eyeProtectionFragment);
                    eyeModeListener.onEnabledChanged(true);
                } else {
                    // 服务端支持护眼模式，提示用户选择开启
                    if (eyeProtectionService.getShowDialogAtTime() <= 0 ||
                            TimeFormatUtils.secondsBetween(eyeProtectionService.getShowDialogAtTime(),
                                    System.currentTimeMillis()) > 0) {
                        eyeProtectionService.setShowDialogAtTime(System.currentTimeMillis());
                        EyeProtectionManager.getInstance().showConfirmDialog(
                                HomeworkNewOverviewFragment.this, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Accepting turns on local protection and opens the
                                        // protection page. Declining finishes the page through the
                                        // callback.
                                        showContent();
                                        eyeProtectionService.setColdAtTime(System.currentTimeMillis());
                                        eyeProtectionService.setLocalEnabled(true);
                                        eyeProtectionFragment = EyeProtectionManager.getInstance()
                                                .createFragment(HomeworkNewOverviewFragment.this, slidingPanelListener);
                                        showFragment(eyeProtectionFragment);
                                        eyeModeListener.onEnabledChanged(true);
                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        eyeModeListener.onEnabledChanged(false);
                                    }
                                });
                    } else {
                        eyeModeListener.onEnabledChanged(false);
                    }
                }
            } else {
                eyeModeListener.onEnabledChanged(false);
            }
        } else {
            super.finish();
        }
    }

    @Override
    public void setVisibleToUser(boolean isVisibleToUser) {
        super.setVisibleToUser(isVisibleToUser);
        // Stops comment playback when the page is hidden. onStop does the same on stop.
        if (!isVisibleToUser) {
            if (isPlaying) {
                try {
                    audioPlayerService.play();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public Class<? extends BaseFragment<?>>[] getFriendsTags(Bundle bundle) {
        return new Class[]{MainFragment.class, MainAbilityFragment.class};
    }

    @Override
    public String[] getFriendIds(Bundle bundle) {
        return new String[]{"mainAbility"};
    }

    @Override
    public void onStop() {
        super.onStop();
        // Calls the no-argument play() only while playback is marked running, the same call
        // playRecord makes when tapped during playback.
        if (isPlaying) {
            try {
                audioPlayerService.play();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroyImpl() {
        // Removes the listeners added in onCreateViewImpl; the null checks cover a destroy before
        // those services were fetched.
        super.onDestroyImpl();
        if (audioPlayerService != null) {
            audioPlayerService.getListeners().removeStateListener(audioListener);
        }
        if (eyeProtectionService != null) {
            eyeProtectionService.getListeners().removeTimerListener(eyeProtectionListener);
        }
        CoreTextCache.clear();
        // Switches the music started in onCreateViewImpl to another looping track.
        getUIFragmentHelper().playMusic("music/fem_talk.mp3", true);
    }

    /**
     * Runs when an integral or limit dialog finishes. The guard skips it once the activity is gone
     * or finishing. The level-upgrade page opens, without animation, only if the arguments carry a
     * "levelUpgradeInfo" with isUpgrade set.
     */
    private IntegralRewardDialog.OnIntegralFinishListener levelUpgradeListener = new IntegralRewardDialog.OnIntegralFinishListener() {
        @Override
        public void onFinish() {
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }

            IntegralLevel info = (IntegralLevel) getArguments().getSerializable("levelUpgradeInfo");
            if (info != null && info.isUpgrade) {
                LevelUpgradeFragment fragment = newFragment(getActivity(), LevelUpgradeFragment.class);
                fragment.setAnimationType(AnimationType.ANIM_NONE);
                fragment.setUpgradeInfo(info);
                showFragment(fragment);
            }
        }
    };

    /**
     * When the eye-protection timer fires while the protection page is visible, it cancels that
     * page's alarm and closes the page.
     */
    private EyeTimerListener eyeProtectionListener = new EyeTimerListener() {
        @Override
        public void onTimerEvent() {
            if (eyeProtectionFragment != null && eyeProtectionFragment.isVisible()) {
                eyeProtectionFragment.cancelAlarm();
                eyeProtectionFragment.finish();
            }
        }
    };

    private HSlidingPaneLayout.PanelSlideListener slidingPanelListener = new HSlidingPaneLayout.SimplePanelSlideListener() {
        @Override
        public void onPanelClosed(View panel) {
            // Calls BaseFragment's finish, not the override, so closing the panel leaves without
            // running the eye-protection checks again.
            HomeworkNewOverviewFragment.super.finish();
        }
    };

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        // homeworkChangeAction stores the broadcast integral and reloads with flag 2. The reload
        // re-runs fillData, whose dialog logic then uses the new pendingIntegral if isFirstResult
        // is still true. homeworkStateChangeAction only switches the bottom area to the guide
        // banner.
        String action = intent.getStringExtra(BroadcastActions.extraAction);
        if (BroadcastActions.homeworkChangeAction.equals(action)) {
            pendingIntegral = intent.getIntExtra("addIntegral", -1);
            loadData(2, 2);
        } else if (BroadcastActions.homeworkStateChangeAction.equals(action)) {
            bottomView.setVisibility(View.INVISIBLE);
            showGuide();
        }
    }

    /**
     * Groups only adjacent questions with the same homeworkType, so units that are split up form
     * separate groups. Starting from "" forces a new group for the first item, and an empty list
     * returns an empty result.
     */
    private List<List<Question>> groupByUnit(List<Question> items) {
        // count always indexes the last group added. Example: items with homeworkType 1, 1, 2, 1
        // give [[q0, q1], [q2], [q3]].
        String oldGroup = "";
        List<List<Question>> result = new ArrayList<List<Question>>();
        int length = items.size();
        int count = -1;
        for (int i = 0; i < length; i++) {
            String group = "" + items.get(i).homeworkType;
            if (oldGroup.equalsIgnoreCase(group)) {
                result.get(count).add(items.get(i));
            } else {
                result.add(new ArrayList<Question>());
                count++;
                result.get(count).add(items.get(i));
            }
            oldGroup = group;
        }
        return result;
    }

    private List<List<Question>> groupItems(List<Question> items) {
        // questionType "37" groups by passage; every other section-tree type groups by question
        // type and section.
        if ("37".equals(homeworkInfo.questionType)) {
            return groupByPassage(items);
        } else {
            return groupByTypeAndSection(items);
        }
    }

    /**
     * 相邻且题型、小节都相同的题目合并为一组
     */
    private List<List<Question>> groupByTypeAndSection(List<Question> items) {
        // A group breaks when either the question type (compared ignoring case) or the
        // fourth-level section id changes. TextUtils.equals treats two null section ids as equal.
        // Example: (A,s1), (A,s1), (A,s2), (B,s2) gives three groups: [first two], [third],
        // [fourth].
        String oldType = "";
        String oldSection = "";
        List<List<Question>> result = new ArrayList<List<Question>>();
        int length = items.size();
        int count = -1;
        for (int i = 0; i < length; i++) {
            String type = "" + items.get(i).questionType;
            String section = ((SectionTree.SectionQuestion) items.get(i)).fourthLevelSectionId;
            if (oldType.equalsIgnoreCase(type) && TextUtils.equals(oldSection, section)) {
                result.get(count).add(items.get(i));
            } else {
                result.add(new ArrayList<Question>());
                count++;
                result.get(count).add(items.get(i));
            }
            oldSection = section;
            oldType = type;
        }
        return result;
    }

    /**
     * 属性值 passageTitle 组内合并属性值同时相同
     */
    private List<List<Question>> groupByPassage(List<Question> items) {
        // The passage comes from the item's group field, and the section from
        // fourthLevelSectionId. A null group never equals the previous title, so each such item
        // starts its own group. Example: (P1,s1), (P1,s1), (P2,s1) gives [[first two], [third]].
        String oldPassageTitle = "";
        String oldSection = "";
        List<List<Question>> result = new ArrayList<List<Question>>();
        int length = items.size();
        int count = -1;
        for (int i = 0; i < length; i++) {
            String passageTitle = ((SectionTree.SectionQuestion) items.get(i)).group;
            String section = ((SectionTree.SectionQuestion) items.get(i)).fourthLevelSectionId;
            if (oldPassageTitle.equalsIgnoreCase(passageTitle) && TextUtils.equals(oldSection, section)) {
                result.get(count).add(items.get(i));
            } else {
                result.add(new ArrayList<Question>());
                count++;
                result.get(count).add(items.get(i));
            }
            oldSection = section;
            oldPassageTitle = passageTitle;
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_guide_layout:
                HashMap<String, String> stat = new HashMap<>();
                stat.put("subject", "" + overviewData.subject);
                // Sends the same subject, status and sex fields as showGuide, under the click stat
                // id.
                stat.put("status", "" + (overviewData.rightRate == 100 ? 0 : (overviewData.rightRate == 0 ? 1 : 2)));
                stat.put("sexuality", AppUtils.getUserInfo().sex);
                StatsReporter.sendStats("smae", stat, false);
                // 满分跳转到单元练习，否则跳转到错题本
                if (overviewData.rightRate == 100) {
                    // Subject 0 and 1 open their own unit lists; every other subject opens the
                    // English unit list.
                    if (overviewData.subject == 0) {
                        ExerciseUnitListFragment exerciseUnitListFragment =
                                BaseFragment.newFragment(getContext(),
                                        ExerciseUnitListFragment.class);
                        showFragment(exerciseUnitListFragment);
                    } else if (overviewData.subject == 1) {
                        ExerciseChineseUnitListFragment fragment =
                                BaseFragment.newFragment(getContext(),
                                        ExerciseChineseUnitListFragment.class);
                        showFragment(fragment);
                    } else {
                        ExerciseEnglishUnitListFragment fragment =
                                BaseFragment.newFragment(getContext(),
                                        ExerciseEnglishUnitListFragment.class);
                        showFragment(fragment);
                    }
                } else {
                    CorrectNotebookHomeFragment fragment =
                            BaseFragment.newFragment(getContext(),
                                    CorrectNotebookHomeFragment.class);
                    // The notebook page gets the subject through its own bundle key so it opens on
                    // that subject's wrong questions.
                    Bundle bundle = new Bundle();
                    bundle.putInt(CorrectNotebookHomeFragment.BUNDLE_AGRS_SUBJECT_TYPE, overviewData.subject);
                    fragment.setArguments(bundle);
                    showFragment(fragment);
                }
                break;
        }
    }

}
