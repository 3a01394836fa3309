/*
 * Shows the outcome of a live-class practice round from a KnowledgeResult passed in the arguments
 * bundle: the title, coin and integral gains, the teacher remark, one numbered green or red badge
 * per question, and up to three stars lit one by one by a main-looper Handler. The star count
 * decides both the label and the action of the next button. A three-star result also starts a
 * particle animation, and with knowFullStar it also opens two reward dialogs in turn. onCreateImpl
 * must read the arguments before onViewCreatedImpl runs, because the view code reads examResult
 * throughout, and onDestroyImpl drops pending star messages. Clicks on back, the analysis button
 * and the course-list entry go through onClick, which closes this fragment or pushes
 * ResultAnalysisFragment or TeacherCourseListFragment.
 */
package com.cyvorio.rc.modules.living;

import android.view.LayoutInflater;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.solsabex.coretext.model.Units;
import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.AnimationType;
import com.solsabex.framework.app.fragment.BaseDialogFragment;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.imageloader.display.round.RoundDisplayTarget;
import com.solsabex.framework.utils.DensityUtils;
import com.solsabex.framework.utils.ImageLoader;
import com.cyvorio.rc.base.bean.KnowledgeResult;
import com.cyvorio.rc.base.bean.question.Question;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.living.award.RewardAwardDialog;
import com.cyvorio.rc.modules.playnative.base.NativeResultFragment;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.SnowFall;

public class LivingResultFragment extends
        NativeResultFragment implements View.OnClickListener {
    @AttachViewId(R.id.tv_title)
    TextView titleView;
    @AttachViewId(R.id.read_result)
    RelativeLayout resultLayout;
    @AttachViewId(R.id.ll_score)
    LinearLayout scoreLayout;
    @AttachViewId(R.id.tv_coin)
    TextView coinText;
    @AttachViewId(R.id.tv_score)
    TextView scoreText;
    @AttachViewId(R.id.view_line)
    View divider;
    @AttachViewId(R.id.rl_teacher_word)
    RelativeLayout teacherWordLayout;
    @AttachViewId(R.id.tv_teacher_word)
    TextView teacherWordView;
    @AttachViewId(R.id.iv_teacher_icon)
    ImageView teacherIconView;
    @AttachViewId(R.id.first_line)
    LinearLayout starLayout;
    @AttachViewId(R.id.to_check_btn)
    RelativeLayout checkButton;
    @AttachViewId(R.id.to_next_btn)
    TextView nextButton;
    @AttachViewId(R.id.iv_back)
    ImageView backIcon;
    @AttachViewId(R.id.ll_join_course_list)
    private View joinCourseView;
    @AttachViewId(R.id.view_line_icon)
    private View viewLineIcon;
    @AttachViewId(R.id.anima_arrows)
    private LottieAnimationView arrowAnimation;
    /**
     * Drives the star reveal; kept in a field so the handler can reschedule itself and
     * onDestroyImpl can clear its queue.
     */
    private Handler starHandler;
    /**
     * Number of stars already lit, which is also the index of the next star to light; starts at 0
     * and only grows.
     */
    private int shownStarCount;
    /**
     * Target star count, copied from examResult.star in onViewCreatedImpl; a value of 3 also
     * triggers the snow effect.
     */
    private int totalStarCount;
    private String knowId;
    private String lessonId;
    private String classId;
    /**
     * Result read from the arguments in onCreateImpl; every view-binding method dereferences it,
     * so it has to be set before the view is created.
     */
    private KnowledgeResult examResult;
    @AttachViewId(com.cyvorio.exercise.R.id.snow_view)
    SnowFall snowView;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // Arguments are read here so that classId, knowId, lessonId and examResult are ready
        // before any view code runs.
        Bundle bundle = getArguments();
        if (bundle != null) {
            classId = bundle.getString("class_id");
            knowId = bundle.getString("know_id");
            lessonId = bundle.getString("lesson_id");
            examResult = (KnowledgeResult) bundle.getSerializable("bundle_args_exam_result");
        }
        LivingActions.sendPlayResult(this);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // Inflated without a parent, so the root element's layout params from the XML are not
        // applied here.
        return LayoutInflater.from(getContext()).inflate(R.layout.living_result_layout, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        AnalyticsUtils.trackEventName("b_liveclass_basic_result_load");
        titleView.setText(examResult.knowName + "");

        resultLayout.setVisibility(View.VISIBLE);


        // isRenew both shows the course-list entry and routes its clicks to onClick; otherwise the
        // entry and its separator icon are hidden.
        if (examResult.isRenew) {
            joinCourseView.setVisibility(View.VISIBLE);
            joinCourseView.setOnClickListener(this);

            viewLineIcon.setVisibility(View.VISIBLE);

        } else {
            joinCourseView.setVisibility(View.GONE);
            viewLineIcon.setVisibility(View.GONE);
        }

        // The label choice has to match the click branches below: star 2 gives the retry label,
        // star 3 on the last item gives the back label, and star 3 with items left gives the
        // continue label.
        if (examResult.star < 3) {
            nextButton.setText("重新挑战");
        } else if (examResult.star == 3 && examResult.isLastKnow) {
            nextButton.setText("返回");
        } else {
            nextButton.setText("继续下一个练习");
        }

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fewer than three stars reopens the same lesson and knowledge id, and three stars
                // on the last item only closes. Any other value opens nextKnowId with
                // nextKnowName. Every branch ends with notifyCancel, which finish also calls.
                if (examResult.star < 3) {
                    getUIFragmentHelper().openLessonPlay(lessonId,
                            examResult.knowName,
                            classId, knowId, null);
                    notifyCancel();
                } else if (examResult.star == 3 && examResult.isLastKnow) {
                    notifyCancel();
                } else {
                    getUIFragmentHelper().openLessonPlay(lessonId,
                            examResult.nextKnowName,
                            classId, examResult.nextKnowId, null);
                    notifyCancel();
                }
            }
        });

        checkButton.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        arrowAnimation.setScale(0.5f);
        // Fixed before bindResultView starts the handler, which compares shownStarCount against it
        // on every tick.
        totalStarCount = examResult.star;

        bindResultView(view);
        addResultItems();

        // Three stars, counted from examResult.star, also starts the particle effect alongside the
        // star reveal.
        if (totalStarCount == 3) {
            showSnow();
        }
    }

    public void bindResultView(final View view) {
        // Rewards appear only for a three-star result with knowFullStar: the gold dialog opens
        // first, and its cancel listener opens a second dialog of integral type, so the two show
        // one after the other.
        if (examResult.star == 3 && examResult.knowFullStar) {
            RewardAwardDialog awardDialog = (RewardAwardDialog) BaseDialog.create(getActivity(),
                    RewardAwardDialog.class, 0, 0, BaseDialogFragment.AnimStyle.STYLE_SCALE);
            // When create returns null, the whole reward chain is skipped.
            if (awardDialog != null) {
                awardDialog.setRewardType(RewardAwardDialog.RewardType.GOLD);
                awardDialog.show(this);
                awardDialog.setOnCancelListener(new BaseDialogFragment.OnCancelListener() {
                    @Override
                    public void onCancel(BaseDialogFragment<?> dialogFragment) {
                        RewardAwardDialog awardDialog1 = (RewardAwardDialog) BaseDialog.create(getActivity(),
                                RewardAwardDialog.class, 0, 0, BaseDialogFragment.AnimStyle.STYLE_SCALE);
                        awardDialog1.setRewardType(RewardAwardDialog.RewardType.INTEGRAL);
                        awardDialog1.show(LivingResultFragment.this);
                    }
                });
            }

        }
        // Four cases, by the sign of integral and coin. Both 0 hides the whole score row. Only one
        // positive shows that value and hides the divider; for example integral 0 and coin 5 shows
        // just "+5" in the coin text. Both positive shows both values with the divider. A negative
        // value matches no branch and leaves the row as inflated.
        if (examResult.integral == 0 && examResult.coin == 0) {
            scoreLayout.setVisibility(View.GONE);
        } else if (examResult.integral == 0 && examResult.coin > 0) {
            divider.setVisibility(View.GONE);
            coinText.setVisibility(View.VISIBLE);
            scoreText.setVisibility(View.GONE);
            coinText.setText("+" + examResult.coin);
        } else if (examResult.integral > 0 && examResult.coin == 0) {
            divider.setVisibility(View.GONE);
            coinText.setVisibility(View.GONE);
            scoreText.setVisibility(View.VISIBLE);
            scoreText.setText("+" + examResult.integral);
        } else if (examResult.integral > 0 && examResult.coin > 0) {
            divider.setVisibility(View.VISIBLE);
            coinText.setVisibility(View.VISIBLE);
            scoreText.setVisibility(View.VISIBLE);
            coinText.setText("+" + examResult.coin);
            scoreText.setText("+" + examResult.integral);
        }

        // An empty or null teacherTxt hides the remark block; otherwise the avatar loads into a
        // round target, with default_teacher_new_icon as the placeholder.
        if (TextUtils.isEmpty(examResult.teacherTxt)) {
            teacherWordLayout.setVisibility(View.GONE);
        } else {
            teacherWordView.setText(examResult.teacherTxt);
            ImageLoader.getInstance().loadImage(examResult.teacherAvatar, new RoundDisplayTarget(
                            teacherIconView, 268435455, 2 * Units.ONE_DP), R.drawable.default_teacher_new_icon, null);
        }

        Looper mainLooper = Looper.getMainLooper();
        // View ids and drawables are paired by index: position 0 is the left star, 1 the middle
        // and 2 the right.
        final int[] starImageRes = new int[]{com.cyvorio.exercise.R.id.left_star,
                com.cyvorio.exercise.R.id.middle_star, com.cyvorio.exercise.R.id.right_star};
        final int[] starImageResId = new int[]
                {R.drawable.graded_result_star_left,
                        R.drawable.graded_result_star_middle,
                        R.drawable.graded_result_star_right
                };
        // lights up one earned star every 400 ms
        starHandler = new Handler(mainLooper) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Each tick lights star shownStarCount and schedules the next tick. For
                // totalStarCount 2, star 0 lights at 400 ms and star 1 at 800 ms. At 1200 ms the
                // check fails, no further message is sent, and the loop ends.
                if (shownStarCount < totalStarCount) {
                    ((ImageView) view.findViewById(starImageRes[shownStarCount]))
                            .setImageResource(starImageResId[shownStarCount]);
                    ++shownStarCount;
                    starHandler.sendEmptyMessageDelayed(1, 400);
                }
            }
        };
        // The first message is delayed too, so the first star appears 400 ms after binding rather
        // than at once.
        starHandler.sendEmptyMessageDelayed(1, 400);

    }


    private void showSnow() {
        // The snow view is made visible and given its five particle drawables before start is
        // called.
        snowView.setVisibility(View.VISIBLE);
        snowView.setSnowRes(new int[]{com.cyvorio.exercise.R.drawable.exercise_pk_result_particle_0, com.cyvorio.exercise.R.drawable.exercise_pk_result_particle_1, com.cyvorio.exercise.R.drawable.exercise_pk_result_particle_2, com.cyvorio.exercise.R.drawable.exercise_pk_result_particle_3, com.cyvorio.exercise.R.drawable.exercise_pk_result_particle_4});
        snowView.start(2);
    }

    public void addResultItems() {
        // Adds one badge per question to starLayout in list order; an empty list adds none.
        for (int index = 0; index < examResult.questions.size(); index++) {
            starLayout.addView(createIndexBadge(index, examResult.questions.get(index)));
        }
    }

    private TextView createIndexBadge(int oddIndex, Question question) {
        TextView textView = new TextView(getContext());
        // The badge text is the one-based position: index 0 evaluates 0 + 1 before the string
        // concatenation and shows "1".
        textView.setText(oddIndex + 1 + "");
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);

        // A 25 dp square with 10 dp on each side, converted to pixels by DensityUtils.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                DensityUtils.dip2px(25f), DensityUtils.dip2px(25f));
        lp.leftMargin = DensityUtils.dip2px(10f);
        lp.rightMargin = DensityUtils.dip2px(10f);
        textView.setLayoutParams(lp);
        // isRightFlag picks the green circle; anything else gets the red one.
        if (question.isRightFlag) {
            textView.setBackgroundResource(R.drawable.bg_circle_green);
        } else {
            textView.setBackgroundResource(R.drawable.bg_circle_red);
        }
        return textView;
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; only the back icon, the check button and the course-list entry
        // register this listener.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.to_check_btn:
                AnalyticsUtils.trackEventName("b_liveclass_basic_result_log_click");
                Bundle bundle = new Bundle();
                // The same examResult object is forwarded under the key this fragment reads in
                // onCreateImpl.
                bundle.putSerializable("bundle_args_exam_result", examResult);

                ResultAnalysisFragment resultFragment =
                        BaseFragment.newFragment(getActivity(), ResultAnalysisFragment.class);
                resultFragment.setArguments(bundle);
                showFragment(resultFragment);
                break;
            case R.id.ll_join_course_list:
                AnalyticsUtils.trackEventName("b_liveclass_basic_result_classlist_click");
                Bundle b = new Bundle();
                // The course-list fragment gets the class id from the arguments plus the teacher
                // and course ids from the result, and slides in from the right.
                b.putString("living_task_class_id", classId);
                b.putString("living_task_teacher_id", examResult.teacherId);
                b.putString("living_task_course_id", examResult.courseId);

                TeacherCourseListFragment teacherCourseListFragment = newFragment(getActivity(), TeacherCourseListFragment.class);
                teacherCourseListFragment.setArguments(b);
                teacherCourseListFragment.setAnimationType(AnimationType.RIGHT_TO_LEFT);
                showFragment(teacherCourseListFragment);
                break;
        }
    }

    @Override
    public void finish() {
        // Closing also calls notifyCancel, the same hook the next button uses.
        super.finish();
        notifyCancel();
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // Removes every queued star message so that a pending tick does not touch the view after
        // destruction; the handler is null if the view was never bound.
        if (starHandler != null)
            starHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public Class<? extends BaseFragment<?>>[] getFriendsTags(Bundle bundle) {
        // Returns a new two-entry array whatever the bundle holds.
        return new Class[]{LivingLessonItemFragment.class, MyCourseListFragment.class};
    }
}
