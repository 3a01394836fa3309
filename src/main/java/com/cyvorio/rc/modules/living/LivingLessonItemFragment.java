/*
 * Shows one live-class lesson: its schedule status, a countdown before it starts, the live or
 * replay button, a comprehensive exercise and a list of basic knowledge-point exercises, then
 * plays any reward alerts the server queued. Data arrives through the base fragment's
 * loadData/onProcess/onGet cycle: action 1 fetches the lesson detail and redraws everything in
 * refreshViews, while action 2 fetches only the lesson status and then starts action 1 again. The
 * click handlers, the countdown and the reward chain all share lessonDetail, which stays null
 * until the first action-1 result. A main-looper handler ticks the pre-class countdown once a
 * minute, and each reward dialog's close callback takes the next queued alert, so alerts appear
 * one at a time.
 */
package com.cyvorio.rc.modules.living;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.solsabex.framework.app.fragment.AnimationType;
import com.solsabex.framework.app.fragment.BaseDialogFragment.AnimStyle;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.log.Logger;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.DensityUtils;
import com.solsabex.framework.utils.ToastUtil;
import com.cyvorio.rc.base.bean.LessonDetail;
import com.cyvorio.rc.base.bean.StarRewardList;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.living.award.AwardDialog;
import com.cyvorio.rc.modules.living.award.ClassRoomAwardFragment;
import com.cyvorio.rc.modules.living.award.LiveHowToDialog;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.modules.m.VideoPlayerFragment;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.CustomListView;
import com.cyvorio.rc.widgets.DebouncedClickListener;
import com.cyvorio.rc.widgets.RatingBar;

/**
 * 直播课课程表 课程单元fragment
 */
public class LivingLessonItemFragment extends BaseFragment<MainNavigationFragment> {
    private static final String TAG = LivingLessonItemFragment.class.getName();
    /**
     * Read from the arguments and set to 0 when a live-payment-success broadcast arrives.
     */
    private int courseType;
    private View generalExercisesView;
    /**
     * Decorations beside the comprehensive exercise; they are hidden together with it when the
     * lesson has no visible comprehensive exercise.
     */
    private View chainLeftView, chainRightView;
    private RatingBar generalStarBar;
    /**
     * view
     **/
    private View lessonContainer;
    private TextView lessonNameView;
    private TextView lessonTypeView;
    private TextView lessonDescView;
    private TextView teacherNameView;
    private View teacherLayout;
    private TextView liveButton;
    private RatingBar lessonStarBar;
    private TextView generalDescView;
    private ImageView generalLockView;
    private TextView baseDescView;
    private CustomListView baseList;
    private BasicExerciseAdapter lessonListAdapter;
    private TextView basePopView;
    private LottieAnimationView teacherAnimaView;

    /**
     * 数据
     **/
    private String classId, teacherId, courseId, courseName;
    private int lessonId;

    /**
     * Latest lesson detail from action 1, replaced on every reload, so its alert queue belongs to
     * the most recent response. It is null until the first result, which is why the click handlers
     * test it.
     */
    private LessonDetail lessonDetail;
    /**
     * When false, tapping the teacher name only records the analytics event and opens nothing.
     */
    private boolean isTeacherCourseRenew;
    /**
     * Minutes still to show in the pre-class countdown; -1 means no countdown is running.
     * getCountdownText sets it, and each handler tick decrements it.
     */
    private int countdownMinutes = -1;
    /**
     * Created lazily by initHandler and reused; its pending messages are cleared when the view is
     * destroyed.
     */
    private Handler countdownHandler;

    @Override
    public void setVisibleToUser(boolean isVisibleToUser) {
        super.setVisibleToUser(isVisibleToUser);
        Logger.d(TAG, " setVisibleToUser  isInited():" + isInited() + "  visible:" + isVisibleToUser + " mAnimaTeacherBtn:" + teacherAnimaView);
        if(isInited() && isVisibleToUser){
            loadData(1, 2);
        }
    }
    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setTitleStyle(TITLE_STYLE_NONE);
        Bundle bundle = getArguments();
        if (bundle != null) {
            lessonId = bundle.getInt("living_task_lesson_id");
            classId = bundle.getString("living_task_class_id");
            courseId = bundle.getString("living_task_course_id");
            teacherId = bundle.getString("living_task_teacher_id");
            courseType = bundle.getInt("living_task_course_type");
            courseName = bundle.getString("living_task_course_name");
            isTeacherCourseRenew = bundle.getBoolean("living_task_teacher_course_isrenew");
        }

    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_living_lesson_item, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        bindViews(view);
        liveButton.setOnClickListener(buttonClickListener);

        lessonListAdapter = new BasicExerciseAdapter(getActivity());
        baseList.setAdapter(lessonListAdapter);
        baseList.setOnItemClickListener(itemClickListener);
        loadData(1, 2);
    }

    private void bindViews(View view) {
        lessonContainer = view.findViewById(R.id.rl_lesson_container);
        teacherAnimaView = view.findViewById(R.id.anima_teacher_btn);
        // Draws the teacher animation at half scale.
        teacherAnimaView.setScale(0.5f);
        lessonNameView = view.findViewById(R.id.tv_lesson_name);
        lessonTypeView = view.findViewById(R.id.tv_lesson_type);
        teacherNameView = view.findViewById(R.id.tv_lesson_teacher);
        teacherLayout = view.findViewById(R.id.ll_lesson_teacher);
        lessonDescView = view.findViewById(R.id.tv_lesson_desc);
        liveButton = view.findViewById(R.id.tv_lesson_live);
        lessonStarBar = view.findViewById(R.id.rb_lesson_star);
        generalExercisesView = view.findViewById(R.id.rl_general_exercises);
        generalDescView = view.findViewById(R.id.tv_general_desc);
        generalLockView = view.findViewById(R.id.iv_general_lock);
        generalStarBar = view.findViewById(R.id.rb_general_star);
        baseDescView = view.findViewById(R.id.tv_base_desc);
        baseList = view.findViewById(R.id.base_list);
        basePopView = view.findViewById(R.id.tv_base_pop);
        chainLeftView = view.findViewById(R.id.iv_chain_left_bottom);
        chainRightView = view.findViewById(R.id.iv_chain_right_bottom);
    }

    /**
     * 按钮点击事件
     */
    DebouncedClickListener buttonClickListener = new DebouncedClickListener(0) {
        // One listener serves the live button, the teacher row and the comprehensive exercise,
        // dispatching on the clicked view's id; the base onClick runs first.
        @Override
        public void onClick(View view) {
            super.onClick(view);
            switch (view.getId()) {
                // The analytics event is tracked on every tap, but the teacher course list opens
                // only when isTeacherCourseRenew is set, carrying the class, teacher and course
                // ids.
                case R.id.ll_lesson_teacher:
                    AnalyticsUtils.trackEventName("b_liveclass_task_teacher_name_click");
                    if (isTeacherCourseRenew) {
                        Bundle bundle = new Bundle();
                        bundle.putString("living_task_class_id", classId);
                        bundle.putString("living_task_teacher_id", teacherId);
                        bundle.putString("living_task_course_id", courseId);

                        TeacherCourseListFragment fragment = BaseFragment.newFragment(getActivity(), TeacherCourseListFragment.class);
                        fragment.setArguments(bundle);
                        fragment.setAnimationType(AnimationType.RIGHT_TO_LEFT);
                        showFragment(fragment);
                    }
                    break;
                case R.id.tv_lesson_live:
                    if (lessonDetail != null) {
                        // Before the class (status 1) and while it is live (2) the button shows
                        // the how-to dialog; every other status treats it as a replay button and
                        // opens liveUrl.
                        if (lessonDetail.status == 1 || lessonDetail.status == 2) {
                            showLiveHelpDialog();
                        } else {
                            openPlayback(lessonDetail.liveUrl);
                        }
                    }
                    break;
                case R.id.rl_general_exercises:
                    // Taps on a locked exercise are ignored; refreshViews also attaches this
                    // listener only when the exercise is unlocked.
                    if (lessonDetail != null && lessonDetail.general != null && !lessonDetail.general.isLock) {
                        openComprehensiveTask();
                    }
                    break;
            }
        }
    };

    /**
     * 基础点点击事件
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Items come from the adapter filled with lessonDetail.knowList; locked knowledge
            // points do nothing when tapped.
            LessonDetail.KnowItem item = (LessonDetail.KnowItem) adapterView.getAdapter().getItem(position);
            if (!item.isLock) {
                openBasicTask(item);
            }
        }
    };

    @Override
    public void onPreAction(int action, int mode) {
    }

    @Override
    public DataResponse onProcess(int action, int mode, Object... objects) {
        super.onProcess(action, mode, objects);
        DataResponse dataRsp = null;
        if (action == 1) {
            String url = ApiUrls.getLessonInfoUrl(lessonId, classId);
            RequestBuilder<LessonDetail> builder = new RequestBuilder<>();
            dataRsp = builder.get(url, new LessonDetail(), -1L);
        } else if (action == 2) {
            String url = ApiUrls.getLessonStatusUrl(lessonId, classId);
            RequestBuilder<DataResponse> builder = new RequestBuilder<>();
            dataRsp = builder.get(url, new DataResponse(), -1L);
        }
        return dataRsp;
    }

    @Override
    public void onGet(int action, int mode, DataResponse result, Object... objects) {
        super.onGet(action, mode, result, objects);
        if (action == 1) {
            lessonDetail = (LessonDetail) result;
            refreshViews();
        } else if (action == 2) {
            loadData(1, 2);
        }
    }

    /**
     * 刷新界面数据
     */
    private void refreshViews() {
        if (lessonDetail == null) {
            return;
        }

        // The container grows by 54 dp for each knowledge point beyond four, starting from 470 dp;
        // with 6 items it becomes 470 + 2 × 54 = 578 dp. With four or fewer items the layout
        // height is left unchanged.
        if (lessonDetail.knowList.size() > 4) {
            int height = 470 + (lessonDetail.knowList.size() - 4) * 54;
            lessonContainer.getLayoutParams().height = DensityUtils.dip2px(height);
            lessonContainer.invalidate();
        }

        // 课程信息
        lessonNameView.setText("—  " + lessonDetail.name + "  —");
        lessonTypeView.setText(lessonDetail.modsText);
        teacherNameView.setText(lessonDetail.teacherNickname);
        // The teacher row becomes clickable only once detail data exists, so its handler never
        // sees a null lessonDetail.
        teacherLayout.setOnClickListener(buttonClickListener);

        // Resets the description colour on every refresh, because the live status turns it orange
        // and a later status would otherwise keep that colour.
        lessonDescView.setTextColor(ContextCompat.getColor(getActivity(), com.cyvorio.dotread.R.color.color_728ca3));
        String lessonDesc = "";
        // Not started: lessonDuration is passed as the default text, which is shown as it is when
        // the class is more than an hour away.
        if (lessonDetail.status == 1) {
            // 未开始
            lessonDesc = getCountdownText(lessonDetail.startTime, lessonDetail.lessonDuration);
            // A countdown runs only when the class starts within the hour, and the first tick is
            // scheduled one minute out. Removing any pending tick first keeps repeated refreshes
            // from starting parallel tick chains.
            if (countdownMinutes >= 0) {
                initHandler();
                countdownHandler.removeMessages(1);
                countdownHandler.sendEmptyMessageDelayed(1, 60 * 1000);
            }
            liveButton.setText("如何上课");
            liveButton.setTextColor(ContextCompat.getColor(getActivity(), com.cyvorio.dotread.R.color.color_569DFE));
            setRightDrawable(liveButton, R.drawable.icon_living_attend_class_help);
        } else if (lessonDetail.status == 2) {
            // 正在直播
            lessonDesc = "正在进行";
            liveButton.setText("观看直播");
            lessonDescView.setTextColor(ContextCompat.getColor(getActivity(), com.cyvorio.dotread.R.color.color_fe6534));
            liveButton.setTextColor(ContextCompat.getColor(getActivity(), com.cyvorio.dotread.R.color.color_fe6534));
            setRightDrawable(liveButton, R.drawable.icon_living_look_live);
        } else if (lessonDetail.status == 3) {
            // 已缺课
            lessonDesc = "缺课哦，请观看课程回放";
            // Missed class: the button opens the replay, and finishing the replay triggers a
            // status re-check.
            liveButton.setText("观看回放");
            liveButton.setTextColor(ContextCompat.getColor(getActivity(), com.cyvorio.dotread.R.color.color_569DFE));
            setRightDrawable(liveButton, R.drawable.icon_living_playback);

        } else if (lessonDetail.status == 4 || lessonDetail.status == 5) {
            // 已结束
            lessonDesc = "已结束，可观看课程回放";
            liveButton.setText("观看回放");
            liveButton.setTextColor(ContextCompat.getColor(getActivity(), com.cyvorio.dotread.R.color.color_569DFE));
            setRightDrawable(liveButton, R.drawable.icon_living_playback);
        }
        // For a status outside 1 to 5 the description is cleared, and the button keeps its
        // previous text, colour and icon.
        lessonDescView.setText(lessonDesc);
        lessonStarBar.setStar(lessonDetail.star);

        // 综合练习
        if (lessonDetail.general != null && lessonDetail.general.isShow) {
            // When unlocked, shows the star rating and a text that depends on whether the work is
            // submitted (isDone) and graded (isMarking). When locked, shows the lock icon and says
            // it opens after the basic exercises.
            if (!lessonDetail.general.isLock) {
                // 综合练习已开启
                generalLockView.setVisibility(View.GONE);
                generalStarBar.setVisibility(View.VISIBLE);
                generalStarBar.setStar(lessonDetail.general.star);
                if (lessonDetail.general.isDone) {
                    if (lessonDetail.general.isMarking) {
                        // Indices 6 to 10 colour the last four characters, the "tap to view" or
                        // "tap to enter" part of both prompts; the span end is exclusive.
                        generalDescView.setText(highlightText("作业已批改，点击查看", 6, 10));
                    } else {
                        generalDescView.setText("作业待批改");
                    }
                } else {
                    generalDescView.setText(highlightText("当前已开启，点击进入", 6, 10));

                }
                // The click listener is attached only on this unlocked path.
                generalExercisesView.setOnClickListener(buttonClickListener);

            } else {
                // 综合练习未开启
                generalLockView.setVisibility(View.VISIBLE);
                generalStarBar.setVisibility(View.GONE);
                generalDescView.setText("完成基础练习后开启");
            }
        } else {
            // Without a visible comprehensive exercise, its block and both chain decorations are
            // hidden.
            generalExercisesView.setVisibility(View.GONE);
            chainLeftView.setVisibility(View.GONE);
            chainRightView.setVisibility(View.GONE);
        }

        // 基础练习
        String basicTip;
        // Basic exercises open after the live class ends (status 1 or 2) or, for a missed class
        // (3), after watching the replay; for any other status the hint explains what the star
        // rating means.
        if (lessonDetail.status == 2 || lessonDetail.status == 1) {
            basicTip = "直播课程结束后开启";
        } else if (lessonDetail.status == 3) {
            basicTip = "缺课啦，观看课程回放后开启";
        } else {
            basicTip = "星数越多代表知识点掌握的越好哦";
        }
        baseDescView.setText(basicTip);

        // The click handler later reads this same list back from the adapter by position.
        lessonListAdapter.setItems(lessonDetail.knowList);
        // The pointer is placed beside item nextKnowIndex with the same 54 dp row step as the
        // container height; index 2 gives a top margin of 34 + 2 × 54 = 142 dp. An index of 0 or
        // less hides it.
        if (lessonDetail.nextKnowIndex > 0) {
            basePopView.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) basePopView.getLayoutParams();
            layoutParams.setMargins(DensityUtils.dip2px(38), DensityUtils.dip2px(34 + lessonDetail.nextKnowIndex * 54), 0, 0);
        } else {
            basePopView.setVisibility(View.GONE);
        }
        // General alerts go through LivingAlertHelper, while reward alerts from alertQueue start
        // separately in showNextReward.
        if(lessonDetail.hasAlerts){
            LivingAlertHelper.showAlert(this);
        }
        showNextReward();
    }


    /**
     * Returns the countdown text for a start time in epoch seconds and sets countdownMinutes as a
     * side effect. A start 1500 s ahead gives 25 minutes, and under 60 s gives minute 0 with the
     * "less than one minute" text. More than an hour ahead returns the passed text unchanged with
     * no countdown, and a start already reached returns "in progress".
     */
    private String getCountdownText(long countdownTime, String lessonDesc) {
        countdownMinutes = -1;
        // Converts milliseconds to seconds to match the start time.
        long currentTime = System.currentTimeMillis() / 1000;
        StringBuilder builder = new StringBuilder();
        if (countdownTime > currentTime) {
            long diffTime = countdownTime - currentTime;
            if (diffTime < 1 * 60 * 60) {
                int minute = (int) (diffTime / 60);
                countdownMinutes = minute;
                if (minute == 0) {
                    lessonDesc = "距离上课不足1分钟";
                } else {
                    lessonDesc = "距离上课" + minute + "分钟";
                }
            }
        } else {
            lessonDesc = "正在进行";
        }
        return lessonDesc;
    }

    /**
     * Wraps the text in an orange colour span over [start, end); text inserted later at either
     * edge does not take the colour.
     */
    private SpannableString highlightText(CharSequence charSequence, int start, int end) {
        SpannableString spannableString = new SpannableString(charSequence);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(getActivity(), com.cyvorio.dotread.R.color.color_fe6534));
        spannableString.setSpan(foregroundColorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * setCompoundDrawables draws with the drawable's current bounds, so the intrinsic size is set
     * first. The icon goes on the right, 3 dp from the text.
     */
    private void setRightDrawable(TextView textView, int resource) {
        Drawable drawable = ContextCompat.getDrawable(getActivity(), resource);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        textView.setCompoundDrawables(null, null, drawable, null);
        textView.setCompoundDrawablePadding(DensityUtils.dip2px(3));
    }


    /**
     * An empty or null liveUrl shows a "replay is still being prepared" toast instead of opening
     * the player. Otherwise the player gets the URL, the lesson name as its title and the
     * auto-record-seek flag set to true.
     */
    private void openPlayback(String liveUrl) {

        if (TextUtils.isEmpty(liveUrl)) {
            ToastUtil.showToast(getActivity(), "回放视频正在整理中，请稍等");
        } else {
            AnalyticsUtils.trackEventName("b_liveclass_task_video_load");
            Bundle bundle = new Bundle();
            bundle.putString(VideoPlayerFragment.pathUriKey, liveUrl);
            bundle.putString(VideoPlayerFragment.titleKey, lessonDetail.name);
            bundle.putBoolean("bundle_args_auto_record_seek", true);
            VideoPlayerFragment playerFragment = BaseFragment.newFragment(getActivity(), VideoPlayerFragment.class);
            playerFragment.setArguments(bundle);
            playerFragment.setCompleteListener(new VideoPlayerFragment.OnCompleteListener() {
                @Override
                public void onComplete() {
                    // 缺课时看完回放后查询课程状态
                    if (lessonDetail.status == 3) {
                        // After a missed class's replay finishes, only the status is queried
                        // again; onGet then reloads the full detail from that result.
                        loadData(2, 2);
                    }
                }
            });
            showFragment(playerFragment);

        }
    }

    /**
     * Opens the knowledge-point player with the lesson id from the server detail rather than the
     * argument field, plus the item's name and id.
     */
    private void openBasicTask(LessonDetail.KnowItem item) {
        AnalyticsUtils.trackEventName("b_liveclass_task_basic_click");
        getUIFragmentHelper().openLessonPlay(lessonDetail.lessonId + "", item.name, classId, item.id + "", null);
    }

    /**
     * Reads the comprehensive exercise's done and marking flags and the teacher avatar from
     * lessonDetail into the arguments. After a submission the callback reloads the lesson, so the
     * new stars and marking state appear.
     */
    private void openComprehensiveTask() {
        AnalyticsUtils.trackEventName("b_liveclass_task_zonghe_click");

        Bundle bundle = new Bundle();
        bundle.putString("living_task_class_id", classId);
        bundle.putString("living_task_course_id", courseId);
        bundle.putString("living_task_lesson_id", lessonId + "");
        bundle.putBoolean("living_task_class_is_done", lessonDetail.general.isDone);
        bundle.putBoolean("living_task_class_is_marking", lessonDetail.general.isMarking);
        bundle.putString("living_class_teacher_head_photo", lessonDetail.teacherAvatar);

        LivingExerciseFragment fragment = LivingExerciseFragment.newFragment(getActivity(), LivingExerciseFragment.class);
        fragment.setArguments(bundle);
        fragment.setCallback(new LivingExerciseFragment.ExerciseCallback() {
            @Override
            public void onSubmitted() {
                loadData(1, 2);
            }
        });

        showFragment(fragment);
    }

    /**
     * Shows the how-to-attend dialog with a scale animation; taps outside do not close it, and
     * nothing is shown if creation returns null.
     */
    private void showLiveHelpDialog() {
        LiveHowToDialog howToDialog = (LiveHowToDialog) BaseDialog.create(getActivity(), LiveHowToDialog.class, 0);
        if (howToDialog != null) {
            howToDialog.setAlign(13);
            howToDialog.setAnimStyle(AnimStyle.STYLE_SCALE);
            howToDialog.setCanceledOnTouchOutside(false);
            howToDialog.show(LivingLessonItemFragment.this);
        }
    }

    /**
     * Takes one alert off alertQueue per call and shows its dialog, and closing that dialog calls
     * back here, so the queue drains one dialog at a time. Star alerts (all basic stars, done in
     * time, comprehensive stars) use a single reward item, and performance and replay alerts use a
     * reward group. RENEW_COST, any other type and an alert whose reward lookup returns null are
     * consumed without a dialog, and the chain stops there.
     */
    private void showNextReward(){
        if(lessonDetail.alertQueue == null ||
                lessonDetail.alertQueue.size() == 0){
            return;
        }
        // poll removes the head, so each alert in this detail's queue is shown at most once.
        LessonDetail.AlertType type = lessonDetail.alertQueue.poll();
        if(type == null){
            return;
        }
        if(type == LessonDetail.AlertType.BASIC_ALL_STAR || type == LessonDetail.AlertType.DONE_IN_TIME ||
                type == LessonDetail.AlertType.GENERAL_STAR){
            StarRewardList.StarRewardItem rewardItem = lessonDetail.getStarAlert(type);
            showStarDialog(rewardItem,type);
        }else if(type == LessonDetail.AlertType.PERFORMANCE ||
                type == LessonDetail.AlertType.PLAY_BACK){
            StarRewardList rewardList = lessonDetail.getAlertGroup(type);
            showRewardDialog(rewardList);
        }else if(type == LessonDetail.AlertType.RENEW_COST){
        }
    }

    /**
     * For a comprehensive-star reward the confirm button opens the comprehensive exercise; every
     * star dialog continues the chain when it is destroyed.
     */
    private void showStarDialog(StarRewardList.StarRewardItem rewardItem,final LessonDetail.AlertType currentType){
        if(rewardItem == null){
            return;
        }
        AwardDialog awardDialog = (AwardDialog) BaseDialog.
                create(getActivity(), AwardDialog.class, 0);
        if (awardDialog != null) {
            awardDialog.setAlign(13);
            awardDialog.setAnimStyle(AnimStyle.STYLE_SCALE);
            awardDialog.setData(rewardItem,currentType);
            if(currentType == LessonDetail.AlertType.GENERAL_STAR){
                awardDialog.setOnEnsureListener(new AwardDialog.OnEnsureListener() {
                    @Override
                    public void onEnsure(LessonDetail.AlertType type) {
                        openComprehensiveTask();
                    }
                });
            }
            awardDialog.setOnDestroyListener(new AwardDialog.OnDestroyListener() {
                @Override
                public void onDestroy(LessonDetail.AlertType type) {
                    showNextReward();
                }
            });
            awardDialog.setCanceledOnTouchOutside(false);
            awardDialog.show(LivingLessonItemFragment.this);
        }
    }

    /**
     * Shows a grouped reward, and dismissing it continues with the next alert. A null group shows
     * nothing and ends the chain.
     */
    private void showRewardDialog(StarRewardList starRewardList) {
        if (starRewardList == null) {
            return;
        }
        ClassRoomAwardFragment awardFragment = (ClassRoomAwardFragment) BaseDialog.
                create(getActivity(), ClassRoomAwardFragment.class, 0);

        if (awardFragment != null) {
            awardFragment.setAlign(13);
            awardFragment.setAnimStyle(AnimStyle.STYLE_SCALE);
            awardFragment.setAward(starRewardList);
            awardFragment.setDismissListener(new ClassRoomAwardFragment.DismissListener() {
                @Override
                public void onDismiss() {
                    // 展示下一个奖励
                    showNextReward();
                }
            });
            awardFragment.setCanceledOnTouchOutside(false);
            awardFragment.show(LivingLessonItemFragment.this);
        }
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        String action = intent.getStringExtra(BroadcastActions.extraAction);
        if (TextUtils.equals(action, "action_play_result")) {

        } else if (TextUtils.equals(action, "com.cyvorio.rc.action_living_pay_success")) {
            // 直播付费成功
            courseType = 0;
        }
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        if(countdownHandler != null){
            countdownHandler.removeMessages(1);
            countdownHandler.removeCallbacksAndMessages(null);
        }

    }

    /**
     * Binds the handler to the main looper so ticks update views on the UI thread; it is created
     * once and reused across refreshes.
     */
    private void initHandler() {
        if (countdownHandler == null) {
            countdownHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    handleCountdown(msg);
                }
            };
        }
    }

    /**
     * Each tick shows the current countdownMinutes, schedules the next tick a minute later and
     * then decrements. Starting from 2, the ticks show 2, then 1, then "less than one minute", and
     * the fourth tick finds -1, reloads the lesson and stops the chain.
     */
    private void handleCountdown(Message msg) {
        switch (msg.what) {
            case 1:
                if (countdownMinutes >= 0) {
                    if (countdownMinutes == 0) {
                        lessonDescView.setText("距离上课不足1分钟");
                    } else if (countdownMinutes > 0) {
                        lessonDescView.setText("距离上课" + countdownMinutes + "分钟");
                    }
                    countdownHandler.sendEmptyMessageDelayed(1, 60 * 1000);
                    countdownMinutes--;
                } else {
                    // The reload fetches the new status, and refreshViews starts a new countdown
                    // only if the lesson is still not started and within the hour.
                    loadData(1, 2);
                    countdownHandler.removeMessages(1);
                    countdownHandler.removeCallbacksAndMessages(null);
                }

                break;
        }
    }


    @Override
    public Class<? extends BaseFragment<?>>[] getFriendsTags(Bundle notifyArgs) {
        return new Class[]{LivingTaskMainFragment.class};
    }

    /**
     * Lets code outside the fragment reload the lesson detail.
     */
    public void reloadData(){
        loadData(1, 2);
    }
}
