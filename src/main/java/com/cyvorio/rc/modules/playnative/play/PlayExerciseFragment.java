/*
 * Runs a timed exercise session, showing one question at a time with a countdown, grading each
 * answer with animated feedback, and then posting every answer to the server. onViewCreatedImpl
 * reads the question set and starts at index 0. prepareQuestion restarts the clock and slides the
 * keyboard in, and isTimerRunning is polled on each tick and submits by timeout once time runs
 * out. submitAnswer hands off to saveAnswer, which stops the tick, records the result and plays
 * the feedback; right answers advance on their own, while wrong ones wait for the Next button.
 * After the last question, onAllQuestionsDone starts the default load, whose onProcess branch
 * builds and posts the answer JSON, with onGet and onFail handling the reply.
 */
package com.cyvorio.rc.modules.playnative.play;

import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.error.ErrorCodeMapper;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.AccountManager;
import com.solsabex.framework.utils.DensityUtils;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.ThreadUtils;
import com.solsabex.framework.utils.ToastUtil;
import com.cyvorio.exercise.ExerciseTimeProcessBar;
import com.cyvorio.exercise.dialog.ExerciseBaseDialog;
import com.cyvorio.rc.App;
import com.cyvorio.rc.base.bean.ExerciseInfo;
import com.cyvorio.rc.base.bean.HomeworkDetail2;
import com.cyvorio.rc.base.bean.question.Question;
import com.cyvorio.rc.base.restore.RestoreService;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.commons.dialog.BaseDialog;
import com.cyvorio.rc.modules.base.dialog.CommonDialog;
import com.cyvorio.rc.modules.util.DialogHelper;
import com.cyvorio.rc.commons.player.question.AnswerableQuestion;
import com.cyvorio.rc.modules.correctnotebook.CorrectNotebookTotalFragment;
import com.cyvorio.rc.modules.exercise.answer.ExerciseAnswerFragment;
import com.cyvorio.rc.modules.playnative.base.PlayFragment;
import com.cyvorio.rc.modules.playnative.MainPlayFragment;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.widgets.PlayIndicatorBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Uses state and steps inherited from PlayFragment: questionList, currentIndex, answerView,
 * startTime, answerStartTime, pauseDurationTotal, the answers and answerDurations maps keyed by
 * question id, and the tick, navigation and voice methods.
 */
public class PlayExerciseFragment extends PlayFragment {

    @AttachViewId(com.cyvorio.rc.student.pk.R.id.ib_play_homework_back)
    public View backButton;
    @AttachViewId(com.cyvorio.rc.student.pk.R.id.tv_play_homework_cost_time)
    public TextView costTimeView;
    @AttachViewId(com.cyvorio.rc.student.pk.R.id.rl_play_homework_result)
    public View resultLayout;
    @AttachViewId(com.cyvorio.rc.student.pk.R.id.sib_play_homework_progress)
    public ExerciseTimeProcessBar progressBar;
    @AttachViewId(com.cyvorio.rc.student.pk.R.id.iv_play_homework_result)
    public ImageView resultImage;

    @AttachViewId(com.cyvorio.rc.student.pk.R.id.btn_single_question_submit)
    public TextView submitButton;
    @AttachViewId(com.cyvorio.rc.student.pk.R.id.bottom_btn_layout)
    public View bottomLayout;
    @AttachViewId(com.cyvorio.rc.student.pk.R.id.tv_view_answer)
    public TextView viewAnswerButton;
    @AttachViewId(com.cyvorio.rc.student.pk.R.id.tv_play_next)
    public TextView nextButton;
    /**
     * leftBg and rightBg flash during the last five seconds and stay shown while wrong-answer
     * feedback plays; the feedback's slide-out hides them again.
     */
    @AttachViewId(com.cyvorio.rc.student.pk.R.id.left_bg)
    public ImageView leftBg;// 左侧背景动画
    @AttachViewId(com.cyvorio.rc.student.pk.R.id.righ_bg)
    public ImageView rightBg;
    /**
     * Shows the remaining-seconds icon, picked from leftTimeIcons, only during the final
     * countdown; saveAnswer hides it.
     */
    @AttachViewId(com.cyvorio.rc.student.pk.R.id.iv_left_time)
    public ImageView leftTimeIcon;

    /**
     * Slides down out of view after each answer and back up for the next question; see
     * animateKeyboardOut and animateKeyboardIn.
     */
    @AttachViewId(com.cyvorio.rc.student.pk.R.id.keyboard_layout)
    public ViewGroup keyboardLayout;

    @AttachViewId(com.cyvorio.rc.student.pk.R.id.play_indicator_bar)
    public PlayIndicatorBar indicatorBar;

    protected RestoreService restoreService;

    /**
     * Gets one entry per saveAnswer call, in answer order, and the indicator bar reads it to
     * colour finished questions, so saving the same question twice would add a second entry.
     */
    private List<Boolean> answerResults = new ArrayList<>();
    private HomeworkDetail2 questionInfo;
    /**
     * The answer from the most recent saveAnswer, passed to the answer screen by the view-answer
     * button; it is null after a timeout.
     */
    private String lastAnswer;
    private int pendingCount = 0;
    /**
     * Indexed by whole seconds left: entries 1 to 5 are the countdown icons, and index 0 is
     * reached when the count hits exactly zero, so the six entries cover the 0 to 5 range that
     * isTimerRunning checks.
     */
    private int[] leftTimeIcons = {
            0,
            com.cyvorio.rc.student.pk.R.drawable.icon_left_time_1,
            com.cyvorio.rc.student.pk.R.drawable.icon_left_time_2,
            com.cyvorio.rc.student.pk.R.drawable.icon_left_time_3,
            com.cyvorio.rc.student.pk.R.drawable.icon_left_time_4,
            com.cyvorio.rc.student.pk.R.drawable.icon_left_time_5};

    /**
     * 提交错误提示框
     */
    private CommonDialog messageDialog;

    /**
     * Chooses the submit URL in onProcess: SCENE_EXERCISE posts to getHomeworkUrl, and any other
     * scene posts to getExerciseUrl.
     */
    private int scene;

    // 课程id
    private String courseSectionId;

    //是否是普通练习： true 普通练习  false 期中复习
    protected boolean isNormalExercise = true;

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // The arguments must carry the question info, because onViewCreatedImpl uses
        // questionInfo.allowTime and questions with no null check.
        scene = getArguments().getInt("bundle_args_scene");
        courseSectionId = getArguments().getString("bundle_args_course_section_id");
        questionInfo = (HomeworkDetail2) getArguments().getSerializable("bundle_args_question_info");

        // The key is joined with the user name, so each account keeps its own flag; it defaults to
        // true, and it only decides which analytics event names sendStatistic sends.
        isNormalExercise = PrefsUtils.getBoolean("exercise_type_is_normal_exercise" + AppUtils.getUserName(), true);

        return View.inflate(getContext(), com.cyvorio.rc.student.pk.R.layout.layout_play_exercise, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        sendStatistic(1);

        progressBar.setProgressColor(getResources().getColor(com.cyvorio.dotread.R.color.color_33b4ff));
        progressBar.setBackgroundColor(getResources().getColor(com.cyvorio.dotread.R.color.color_f1f5f9));
        progressBar.setIsLeft2Right(true);
        // The bar's scale is in whole seconds, so later setProgress calls pass the seconds
        // remaining, from allowTime down to 0.
        progressBar.setMaxValue(questionInfo.allowTime);
        restoreService = (RestoreService) getUIFragmentHelper().getService("com.cyvorio.rc.service_questionRestore");

        backButton.setOnClickListener(clickListener);
        viewAnswerButton.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);

        // The indicator is sized before the list is loaded, so the first prepareQuestion can mark
        // index 0.
        indicatorBar.setQuestionCount(questionInfo.questions.size());

        loadQuestionList(0, questionInfo.questions);

        getUIFragmentHelper().resetWhiteboard();
        getUIFragmentHelper().pauseAudio();
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
    }

    @Override
    protected boolean isTimerRunning() {
        // Returning false with no question info stops the tick, because the countdown cannot be
        // computed without allowTime.
        if (questionInfo == null) return false;
        // Time left is derived from elapsed time, not counted per tick, so late ticks still show
        // the right value; the question's pauses (the handwriting guide) are not counted. For
        // example, allowTime 30 and 12.7 s passed gives 30 - 12 = 18.
        long passTime = SystemClock.elapsedRealtime() - startTime - pauseDurationTotal;
        // Integer division truncates, so the shown value only drops once a whole second has
        // passed; a late tick can make it negative, which skips the warning branch but still
        // triggers the timeout below.
        int now = questionInfo.allowTime - (int) (passTime / 1000);
        costTimeView.setText(now + "s");
        // Runs on every tick from 5 down to 0 inclusive, so the countdown sound is started on each
        // tick in that window; the range check also keeps the leftTimeIcons index valid.
        if (now <= 5 && now >= 0) {
            getUIFragmentHelper().playMusic("music/exercise/exercise_sfx_countdown.mp3", false);
            costTimeView.setTextColor(getResources().getColor(com.cyvorio.dotread.R.color.color_f2643d));
            progressBar.setProgressColor(getResources().getColor(com.cyvorio.dotread.R.color.color_f2643d));
            progressBar.setBackgroundColor(getResources().getColor(com.cyvorio.dotread.R.color.color_f1cccb));
            progressBar.setProgress(now);
            leftTimeIcon.setVisibility(View.VISIBLE);
            leftTimeIcon.setImageResource(leftTimeIcons[now]);

            // Toggles the side backgrounds every half second. For example, 25,300 ms passed gives
            // 50, which is even, so they show; 25,700 ms gives 51, which is odd, so they hide.
            if ((passTime / 500) % 2 == 0) {
                leftBg.setVisibility(View.VISIBLE);
                rightBg.setVisibility(View.VISIBLE);
            } else {
                leftBg.setVisibility(View.GONE);
                rightBg.setVisibility(View.GONE);
            }
        } else {

            // Above five seconds the normal blue and grey colours are set again on each tick, so
            // the bar looks normal when a new question starts.
            progressBar.setBackgroundColor(getResources().getColor(com.cyvorio.dotread.R.color.color_f1f5f9));
            progressBar.setProgressColor(getResources().getColor(com.cyvorio.dotread.R.color.color_44cdfc));
            progressBar.setProgress(now);
        }

        // Timing out submits an empty, wrong answer and returns false so that no further tick is
        // scheduled for this question.
        if (now <= 0) {
            submitAnswer(true);
            return false;
        }
        return true;
    }

    @Override
    protected void onAllQuestionsDone(boolean isRestoreDataUsed) {
        super.onAllQuestionsDone(isRestoreDataUsed);
        // Closes any open submit-failure dialog before the final submit starts, so an old retry
        // prompt does not stay on screen during the new request.
        if (messageDialog != null && messageDialog.isShown()) {
            messageDialog.dismiss();
        }

        // The submit is only started while the activity is alive, because the result handlers show
        // UI on it.
        if (getActivity() != null && !getActivity().isFinishing()) {
            loadDefaultData(2, isRestoreDataUsed);
        }
    }

    @Override
    protected boolean prepareQuestion(int index) {
        super.prepareQuestion(index);
        // Redrawn on every question change so the indicator marks the new current index next to
        // the results recorded so far.
        indicatorBar.update(index, answerResults);

        // A missing question skips all of the per-question setup, and the method still returns
        // false in both cases.
        if (getQuestion(index) != null) {
            // Lets the answer view report blank changes, so the submit button can switch between
            // its next-blank and submit looks.
            setExternalIndexListener(indexChangeListener);
            bottomLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            costTimeView.setVisibility(View.VISIBLE);
            costTimeView.setTextColor(getResources().getColor(com.cyvorio.rc.student.pk.R.color.color_899fb3));
            animateKeyboardIn();

            // Both clocks restart together: startTime drives the countdown, with pauses taken off,
            // and answerStartTime gives the spend time recorded by submitAnswer.
            answerStartTime = SystemClock.elapsedRealtime();
            startTime = answerStartTime;
            progressBar.setProgress(questionInfo.allowTime);
            // Starts the ticks that call isTimerRunning; cancelTick in saveAnswer stops them.
            scheduleTick();
        }

        return false;
    }

    @Override
    protected boolean saveAnswer(final int index, String answer, final boolean isRight, long spendTime, int correctScore) {
        super.saveAnswer(index, answer, isRight, spendTime, correctScore);

        getUIFragmentHelper().playMusic(isRight ? "music/coins_collect_01.mp3" : "music/golden_haus_drop_02.mp3", false);

        // Adding the result before the indicator update lets the bar colour the question that was
        // just answered.
        answerResults.add(isRight);
        indicatorBar.update(index, answerResults);
        lastAnswer = answer;

        progressBar.setVisibility(View.INVISIBLE);
        costTimeView.setVisibility(View.INVISIBLE);
        // Stopping the tick here means isTimerRunning cannot fire a timeout for a question that
        // has already been answered.
        cancelTick();
        if (leftTimeIcon.isShown()) {
            leftTimeIcon.setVisibility(View.GONE);
        }
        answerView.reset();

        animateKeyboardOut(isRight);
        // Only a right answer moves on by itself once the feedback ends; after a wrong one, the
        // bottom bar from animateKeyboardOut waits for the Next button.
        AnimationEndCallback callback = new AnimationEndCallback() {
            @Override
            public void onEnd() {
                if (isRight) {
                    goToNextQuestion();
                }
            }
        };
        // An empty wrong answer counts as overtime (type 2). This covers every timeout, where the
        // answer is null, and also a manual submit left blank; other answers show right (0) or
        // wrong (1).
        if (TextUtils.isEmpty(answer) && !isRight) {
            showResultFeedback(2, callback);
        } else {
            showResultFeedback(isRight ? 0 : 1, callback);
        }

        return true;
    }

    /**
     * Kept as separate protected methods so that subclasses can point the submit at other
     * endpoints.
     */
    protected String getHomeworkUrl() {
        return ApiUrls.getHomeworkSubmitUrl();
    }

    protected String getExerciseUrl() {
        return ApiUrls.getExerciseSubmitUrl();
    }

    @Override
    public DataResponse onProcess(int taskId, int requestId, Object... params) {
        DataResponse response = null;
        // The default load (0) is the answer submit, as in the subject players. params[0], if
        // present, carries the timeout flag passed from loadDefaultData.
        if (taskId == 0) {
            boolean isTimeout = false;
            if (params != null && params.length > 0) {
                if (params[0] != null) {
                    // The cast unboxes a Boolean, so params[0] must hold a Boolean when it is not
                    // null.
                    isTimeout = (boolean) params[0];
                }
            }
            String submitContent = buildSubmitJson(isTimeout);
            // buildSubmitJson returns an empty string when building fails; then no request is sent
            // and null is returned.
            if (!TextUtils.isEmpty(submitContent)) {
                String url;
                if (scene == MainPlayFragment.SCENE_EXERCISE) {
                    url = getHomeworkUrl();
                } else {
                    url = getExerciseUrl();
                }
                // The JSON is posted as the request body and the reply is parsed into an
                // ExerciseInfo, which onGet casts back.
                response = new RequestBuilder().post(url, null, submitContent, new ExerciseInfo());
            }
        } else {
            response = super.onProcess(taskId, requestId, params);
        }

        return response;
    }

    @Override
    public void onGet(int taskId, int requestId, DataResponse response, Object... params) {
        super.onGet(taskId, requestId, response, params);
        loadData2((ExerciseInfo) response);
        // The submit is announced to other parts of the app after the result data has been handed
        // on.
        BroadcastActions.notifyExerciseSubmit(this);
    }

    @Override
    public void onFail(int taskId, int requestId, DataResponse response, Object... params) {
        super.onFail(taskId, requestId, response, params);
        // No dialog or toast is shown once the activity is gone or finishing.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        showContent();
        if (response != null) {
            String errorCode = response.getRawResult();
            // The listed server codes get a toast with their mapped hint, and voice is released
            // with no retry offered; any other code, or no response at all, gets the retry dialog.
            if ("20013".equals(errorCode)
                    || "20025".equals(errorCode)
                    || "20094".equals(errorCode)
                    || "20098".equals(errorCode)
                    || "20000".equals(errorCode)) {
                errorCode = ErrorCodeMapper.getInstance().getErrorHint(errorCode, response.getErrorDescription());
                ToastUtil.showToast(getActivity(), errorCode);
                releaseVoice();
            } else {
                showSubmitFailure();
            }
        } else {
            showSubmitFailure();
        }

    }

    /**
     * Writes one answerList entry per question in list order, including unanswered ones. For
     * example, a question with no saved answer or time is sent with answer "" and spendTime 0.
     */
    protected String buildSubmitJson(boolean isTimeout) {
        String submitContent = "";
        try {
            JSONObject jsonObject = ApiUrls.buildCommonParams();
            JSONArray jsonArray = new JSONArray();
            if (questionInfo != null && questionInfo.questions != null) {
                for (int i = 0; i < questionInfo.questions.size(); i++) {
                    Question item = questionInfo.questions.get(i);

                    String questionId = item.questionId;
                    // Both values are looked up by questionId, so two questions sharing an id
                    // would send the same recorded answer and time.
                    Long time = answerDurations.get(questionId);
                    String answerResult = answers.get(questionId);
                    if (TextUtils.isEmpty(answerResult)) {
                        answerResult = "";
                    }

                    if (time == null) {
                        time = 0L;
                    }

                    JSONObject answerItem = new JSONObject();
                    answerItem.put("questionId", questionId);
                    answerItem.put("answer", answerResult);
                    answerItem.put("redoAnswerID", null == item.redoAnswerId ? "" : item.redoAnswerId);
                    answerItem.put("spendTime", time);
                    jsonArray.put(answerItem);
                }
            }
            jsonObject.put("courseSectionId", courseSectionId);
            jsonObject.put("version", AccountManager.getVersionName(App.getAppContext()));
            jsonObject.put("answerList", jsonArray);
            // The string is only set after every put succeeds, so any exception leaves it empty
            // and onProcess skips the request.
            submitContent = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return submitContent;
    }

    /**
     * Shows a retry dialog that stays up until a button is chosen. Button 0 runs the submit again,
     * and any other button releases voice; both then close the dialog.
     */
    public void showSubmitFailure() {
        if (messageDialog != null && messageDialog.isShown()) {
            messageDialog.dismiss();
        }
        messageDialog = DialogHelper.showMessageDialog(getActivity(), "", "重新提交",
                "退出", "答题结果提交失败，请重试！", new DialogHelper.OnDialogItemSelectListener() {
                    @Override
                    public void onItemSelected(com.cyvorio.rc.modules.base.dialog.BaseDialog baseDialog, int buttonIndex) {
                        if (buttonIndex == 0) {
                            loadDefaultData(2);
                        } else {
                            releaseVoice();
                        }
                        messageDialog.dismiss();
                    }
                });
        if (messageDialog.getRootView() != null) {
            // Touches on the dialog's root view are consumed, and outside taps do not cancel it,
            // so only its buttons can close it.
            messageDialog.getRootView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }
        messageDialog.setCanceledOnTouchOutside(false);
        messageDialog.show(this);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case com.cyvorio.rc.student.pk.R.id.ib_play_homework_back:
                    sendStatistic(2);
                    // finish is overridden to show the exit dialog, so the back button asks first
                    // instead of closing at once.
                    finish();
                    break;
                case com.cyvorio.rc.student.pk.R.id.tv_play_next:
                    // The event sent depends on whether a later question exists: next (3) if one
                    // does, complete (4) after the last.
                    if (currentIndex + 1 < questionList.size()) {
                        sendStatistic(3);
                    } else {
                        sendStatistic(4);
                    }
                    goToNextQuestion();
                    break;
                case com.cyvorio.rc.student.pk.R.id.btn_single_question_submit:
                    onSubmitClick();
                    break;
                case com.cyvorio.rc.student.pk.R.id.tv_view_answer:
                    sendStatistic(5);
                    Bundle bundle = new Bundle();
                    // Hands the current question and the last saved answer to
                    // ExerciseAnswerFragment; the question object must be Serializable for the
                    // cast to work.
                    bundle.putSerializable("bundle_args_current_homework", (Serializable) questionList.get(currentIndex));
                    bundle.putString("bundle_args_answer", lastAnswer);

                    ExerciseAnswerFragment fragment = BaseFragment.newFragment(getActivity(), ExerciseAnswerFragment.class);
                    fragment.setArguments(bundle);
                    showFragment(fragment);
                    break;
            }
        }
    };

    /**
     * The drop dialog has two buttons and its close icon hidden. btn_cancel sends event 6 and
     * releases voice; btn_ok only sends event 7, so the session keeps going.
     */
    private void showExitDialog() {
        final ExerciseBaseDialog dialog = (ExerciseBaseDialog) BaseDialog.showDropDialog(getActivity(), ExerciseBaseDialog.class, 0);
        dialog.setupDualButtons(com.cyvorio.rc.student.pk.R.drawable.exercise_dialog_exit,
                getString(com.cyvorio.exercise.R.string.exercise_exit_play_title),
                getString(com.cyvorio.exercise.R.string.exercise_exit_play_sub_title),
                getString(com.cyvorio.exercise.R.string.exercise_confirm_exit),
                getString(com.cyvorio.exercise.R.string.exercise_continue_play),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        switch (v.getId()) {
                            case com.cyvorio.dotread.R.id.btn_cancel:
                                sendStatistic(6);
                                releaseVoice();
                                break;
                            case com.cyvorio.rc.student.pk.R.id.btn_ok:
                                sendStatistic(7);
                                break;
                        }
                    }
                });
        dialog.setCloseVisibility(View.GONE);
        dialog.show(this);
    }

    /**
     * Does not call super, so this fragment never closes here; it only logs the popup and shows
     * the exit dialog.
     */
    @Override
    public void finish() {
        sendStatistic(8);
        showExitDialog();
    }

    private AnswerableQuestion.OnIndexChangeListener indexChangeListener = new AnswerableQuestion.OnIndexChangeListener() {
        @Override
        public void onIndexChanged(int currentIndex, int fillblankNum, boolean showSubmitBtn) {
            // showSubmitBtn picks the submit label, white text and submit background; otherwise
            // the next-blank label and fill-in style are used.
            submitButton.setText(showSubmitBtn ? "提交答案" : "下一空");
            submitButton.setTextColor(showSubmitBtn ? Color.WHITE : getResources().getColor(com.cyvorio.rc.student.pk.R.color.color_main));
            submitButton.setBackgroundResource(showSubmitBtn ? com.cyvorio.rc.student.pk.R.drawable.bg_play_common_next_question : com.cyvorio.rc.student.pk.R.drawable.bg_play_common_next_fillin);
        }
    };

    /**
     * Type 0 is right, 1 is wrong and 2 is overtime; any other value skips the sound and image but
     * still animates. The result card slides in from 500 px in 200 ms, waits 400 ms, then slides
     * out to -1000 px in 200 ms before the callback runs, about 800 ms in all.
     */
    protected void showResultFeedback(int type, final AnimationEndCallback callback) {
        switch (type) {
            case 0:
                getUIFragmentHelper().playMusic("music/exercise/exercise_vo_sys_win.mp3", false);
                sendStatistic(9);
                resultImage.setImageResource(com.cyvorio.exercise.R.drawable.icon_exercise_result_right);
                break;
            case 1:
                getUIFragmentHelper().playMusic("music/exercise/exercise_vo_sys_error.mp3", false);
                sendStatistic(10);
                leftBg.setVisibility(View.VISIBLE);
                rightBg.setVisibility(View.VISIBLE);
                resultImage.setImageResource(com.cyvorio.exercise.R.drawable.icon_exercise_result_wrong);
                break;
            case 2:
                getUIFragmentHelper().playMusic("music/exercise/exercise_vo_sys_overtime.mp3", false);
                sendStatistic(11);
                resultImage.setImageResource(com.cyvorio.exercise.R.drawable.icon_exercise_result_out_time);
                break;
        }

        ObjectAnimator animator1 = ObjectAnimator.ofFloat(resultLayout, "translationX", 500, 0);
        animator1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The card is made visible when the slide starts, not before, so it never appears
                // at its resting place before moving in.
                resultLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                ThreadUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ObjectAnimator out = ObjectAnimator.ofFloat(resultLayout, "translationX", 0, -1000);
                        out.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                leftBg.setVisibility(View.GONE);
                                rightBg.setVisibility(View.GONE);
                                resultLayout.setVisibility(View.GONE);
                                // The callback runs only after the views are hidden, so moving to
                                // the next question starts with the result card and side
                                // backgrounds cleared.
                                callback.onEnd();
                            }
                        });
                        out.setDuration(200);
                        out.setInterpolator(new AccelerateDecelerateInterpolator());
                        out.start();
                    }
                }, 400);
            }
        });
        animator1.setDuration(200);
        animator1.setInterpolator(new AccelerateDecelerateInterpolator());
        animator1.start();
    }

    protected void submitAnswer(boolean isTimeout) {
        String answer;
        boolean isRight;
        int correctScore;
        long costTime;

        if (isTimeout) {
            answer = null;
            isRight = false;
            correctScore = 0;
            // A timeout is recorded as allowTime in milliseconds, the same unit as the elapsed
            // time a manual submit records.
            costTime = questionInfo.allowTime * 1000L;
            saveAnswer(currentIndex, answer, isRight, costTime, correctScore);
        } else {
            // The answer view supplies the answer, grade and score, while the spend time is the
            // elapsed real time since prepareQuestion set answerStartTime.
            answer = answerView.getAnswer();
            isRight = answerView.isCorrect();
            correctScore = answerView.getCorrectScore();
            costTime = SystemClock.elapsedRealtime() - answerStartTime;
            saveAnswer(currentIndex, answer, isRight, costTime, correctScore);
        }

    }

    protected void onSubmitClick() {
        if (answerView == null) {
            return;
        }

        // The answer is only submitted when validate() returns false; a true result leaves the
        // question open.
        if (!answerView.validate()) {
            submitAnswer(false);
        }
    }

    protected void animateKeyboardOut(boolean isRight) {
        // Disabled until animateKeyboardIn finishes, so a second tap cannot save the same question
        // twice while the keyboard is moving.
        submitButton.setEnabled(false);
        // Moves the keyboard down by its own height plus 100 dp, which takes it fully below its
        // place, and fill-after holds it there.
        TranslateAnimation upAnim = new TranslateAnimation(0, 0, 0, keyboardLayout.getHeight() + DensityUtils.dip2px(100));
        upAnim.setDuration(200);
        upAnim.setFillAfter(true);
        upAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                keyboardLayout.setVisibility(View.INVISIBLE);
                // Only wrong answers show the bottom bar, labelled for the next question or for
                // finishing after the last one; right answers advance through the feedback
                // callback.
                if (!isRight) {
                    bottomLayout.setVisibility(View.VISIBLE);
                    if (currentIndex + 1 < questionList.size()) {
                        nextButton.setText("下一题");
                    } else {
                        nextButton.setText("完成");
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        keyboardLayout.startAnimation(upAnim);
    }

    protected void animateKeyboardIn() {
        // Starts from the same offset that animateKeyboardOut leaves, so the keyboard rises back
        // into place.
        TranslateAnimation upAnim = new TranslateAnimation(0, 0, keyboardLayout.getHeight() + DensityUtils.dip2px(100), 0);
        upAnim.setDuration(200);
        upAnim.setFillAfter(true);
        upAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Made visible when the slide starts, because animateKeyboardOut left it
                // INVISIBLE.
                keyboardLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                submitButton.setEnabled(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        keyboardLayout.startAnimation(upAnim);
    }

    /**
     * Returns fixed string ids to the framework's friend lookup; no arguments are read.
     */
    @Override
    public String[] getFriendIds(Bundle args) {
        return new String[]{
                "exerciseMap", "exerciseUnitList", "exerciseSecondaryHomePage",
                "correctNoteBookDateList", "correctNotebookHomeFragment"
        };
    }

    @Override
    public Class<? extends BaseFragment<?>>[] getFriendsTags(Bundle args) {
        return new Class[]{CorrectNotebookTotalFragment.class};
    }

    /**
     * Called once the result feedback has fully slid out.
     */
    interface AnimationEndCallback {
        void onEnd();
    }


    /**
     * 记录埋点
     */
    protected void sendStatistic(int procedure, Object... args) {
        switch (procedure) {
            case 1:
                AnalyticsUtils.trackEventName(isNormalExercise ? "b_sync_math_basic_answer_load"
                        : "b_sync_math_midreview_answer_load");
                break;
            case 2:
                AnalyticsUtils.trackEventName(isNormalExercise ? "b_sync_math_basic_answer_return_click"
                        : "b_sync_math_midreview_answer_return_click");
                break;
            case 3:
                AnalyticsUtils.trackEventName(isNormalExercise ? "b_sync_math_basic_answer_next_click"
                        : "b_sync_math_midreview_answer_next_click");
                break;
            case 4:
                AnalyticsUtils.trackEventName(isNormalExercise ? "b_sync_math_basic_answer_complete_click"
                        : "b_sync_math_midreview_answer_complete_click");
                break;
            case 5:
                AnalyticsUtils.trackEventName(isNormalExercise ? "b_sync_math_basic_answer_view_answer_click"
                        : "b_sync_math_midreview_answer_view_answer_click");
                break;
            case 6:
                AnalyticsUtils.trackEventName(isNormalExercise ? "b_sync_math_basic_answer_return_popup_confirm_click"
                        : "b_sync_math_midreview_answer_return_popup_confirm_click");
                break;
            case 7:
                AnalyticsUtils.trackEventName(isNormalExercise ? "b_sync_math_basic_answer_return_popup_cancel_click"
                        : "b_sync_math_midreview_answer_return_popup_cancel_click");
                break;
            case 8:
                AnalyticsUtils.trackEventName(isNormalExercise ? "b_sync_math_basic_answer_return_popup_load"
                        : "b_sync_math_midreview_answer_return_popup_load");
                break;
            case 9:
                AnalyticsUtils.trackEventName(isNormalExercise ? "b_sync_math_basic_answer_right_load"
                        : "b_sync_math_midreview_answer_right_load");
                break;
            case 10:
                AnalyticsUtils.trackEventName(isNormalExercise ? "b_sync_math_basic_answer_wrong_load"
                        : "b_sync_math_midreview_answer_wrong_load");
                break;
            case 11:
                AnalyticsUtils.trackEventName(isNormalExercise ? "b_sync_math_basic_answer_overtime_load"
                        : "b_sync_math_midreview_answer_overtime_load");
                break;
        }

    }
}
