/*
 * Runs a timed exercise from a HomeworkDetail2 passed in the fragment arguments, without fetching
 * the questions first. Each question gets allowTime seconds: prepareQuestion resets the clock and
 * slides the answer keyboard in, and isTimerRunning updates the countdown on each tick and forces
 * a timeout submission at zero. saveAnswer records correctness, plays a sound and a sliding result
 * banner, and then either advances by itself (correct) or leaves a next/finish bar (wrong or timed
 * out). Sending all answers as one JSON body is built in onProcess for action 0, with the reply
 * handled by onGet and failures by onFail, which can offer a retry dialog.
 */
package com.cyvorio.rc.modules.playnative.play;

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
import com.solsabex.framework.utils.DensityUtils;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.ThreadUtils;
import com.solsabex.framework.utils.ToastUtil;
import com.solsabex.framework.utils.AccountManager;
import com.cyvorio.exercise.ExerciseHomePageFragment;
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
import com.cyvorio.rc.commons.dialog.StatsReporter;
import com.cyvorio.rc.commons.player.question.AnswerableQuestion;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.modules.exercise.answer.VerticalCalculationAnswerFragment;
import com.cyvorio.rc.modules.playnative.base.PlayFragment;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.PlayIndicatorBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 直接从路由开始作答界面，不用请求接口
 */
public class PlayExerciseFragment2 extends PlayFragment {
    @AttachViewId(R.id.ib_play_homework_back)
    public View backButton;

    @AttachViewId(R.id.tv_view_answer)
    public TextView viewAnswerButton;
    @AttachViewId(R.id.tv_play_next)
    public TextView nextButton2;

    @AttachViewId(R.id.bottom_btn_layout)
    public View bottomLayout;

    @AttachViewId(R.id.sib_play_homework_progress)
    public ExerciseTimeProcessBar timeProcessBar;

    @AttachViewId(R.id.tv_play_homework_cost_time)
    public TextView costTimeView;

    @AttachViewId(R.id.rl_play_homework_result)
    public View resultView;

    @AttachViewId(R.id.iv_play_homework_result)
    public ImageView resultImage;

    @AttachViewId(R.id.btn_single_question_submit)
    public TextView submitButton;

    @AttachViewId(R.id.left_bg)
    public ImageView leftBg;
    @AttachViewId(R.id.righ_bg)
    public ImageView rightBg;

    @AttachViewId(R.id.iv_left_time)
    public ImageView leftTimeImage;

    @AttachViewId(R.id.keyboard_layout)
    public ViewGroup keyboardLayout;

    @AttachViewId(R.id.play_indicator_bar)
    public PlayIndicatorBar indicatorBar;

    protected RestoreService restoreService;

    //已作答的题是否答对
    private List<Boolean> answerResults = new ArrayList<>();
    private int lastTimeStage = 0;
    /**
     * Countdown images indexed directly by seconds left. isTimerRunning only indexes this array
     * when timeLeft is 0 to 5, which matches its six entries, and index 0 is what is set once
     * timeLeft reaches 0.
     */
    private int[] countdownIcons = new int[]{0, R.drawable.icon_left_time_1, R.drawable.icon_left_time_2,
            R.drawable.icon_left_time_3, R.drawable.icon_left_time_4, R.drawable.icon_left_time_5};
    private int sceneType;

    private String answerText;
    protected boolean isNormalExercise = true;

    private HomeworkDetail2 questionInfo5;
    private String courseSectionId;

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // All three arguments are read here, before the view exists. questionInfo5 must be
        // present, because onViewCreatedImpl reads allowTime and questions from it without a null
        // check.
        sceneType = getArguments().getInt("bundle_args_scene");
        courseSectionId = getArguments().getString("bundle_args_course_section_id");
        questionInfo5 = (HomeworkDetail2) getArguments().getSerializable("bundle_args_question_info");
        String userId = AppUtils.getUserId();
        // The setting is kept per user: the key is the fixed prefix joined with the user id, and
        // the value is true when nothing is stored.
        isNormalExercise = PrefsUtils.getBoolean("exercise_type_is_normal_exercise" +
                userId, true);
        return View.inflate(getContext(), R.layout.layout_play_exercise, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        //统计参数
        if (ExerciseHomePageFragment.mPayStatus == 1) {
            // mPayStatus 1 maps to status "0" and 3 maps to "1". Any other value leaves status out
            // of statsParams, so later logEvent calls report without it.
            statsParams.put("status", "0");
        } else if (ExerciseHomePageFragment.mPayStatus == 3) {
            statsParams.put("status", "1");
        }
        //开始练习
        logEvent(1);
        // The bar's maximum is allowTime in seconds, and isTimerRunning sets its progress to the
        // seconds left, so it drains as time runs out.
        timeProcessBar.setProgressColor(getResources().getColor(com.cyvorio.dotread.R.color.color_33b4ff));
        timeProcessBar.setBackgroundColor(getResources().getColor(com.cyvorio.dotread.R.color.color_f1f5f9));
        timeProcessBar.setIsLeft2Right(true);
        timeProcessBar.setMaxValue(questionInfo5.allowTime);
        restoreService = (RestoreService) getUIFragmentHelper().getService("com.cyvorio.rc.service_questionRestore");
        backButton.setOnClickListener(clickListener);
        viewAnswerButton.setOnClickListener(clickListener);
        nextButton2.setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);
        indicatorBar.setQuestionCount(questionInfo5.questions.size());
        // Starts at question 0 with the whole list from the arguments; the indicator bar was sized
        // to the same list just above.
        loadQuestionList(0, questionInfo5.questions);
        getUIFragmentHelper().resetWhiteboard();
        getUIFragmentHelper().pauseAudio();
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
    }

    @Override
    protected boolean isTimerRunning() {
        if (questionInfo5 == null)
            return false;

        // startTime is reset for every question in prepareQuestion, so the time limit applies per
        // question; the question's pauses (the handwriting guide) are not counted. Example:
        // allowTime 30 with 26.4 s used gives 30 - 26 = 4, which is inside the warning range.
        long timeUsed = SystemClock.elapsedRealtime() - startTime - pauseDurationTotal;
        // Integer division drops the fraction, so timeLeft only falls once a full second has
        // passed: with allowTime 30 and 5.9 s used, it still reads 25.
        int timeLeft = questionInfo5.allowTime - (int) (timeUsed / 1000);

        costTimeView.setText(timeLeft + "s");

        // The warning range is 0 to 5 seconds. In it the text and bar turn red, the matching
        // countdown icon is shown, and the countdown sound is requested on each tick.
        if (timeLeft <= 5 && timeLeft >= 0) {

            getUIFragmentHelper().playAudio("music/exercise/exercise_sfx_countdown.mp3", false);

            costTimeView.setTextColor(getResources().getColor(com.cyvorio.dotread.R.color.color_f2643d));
            timeProcessBar.setProgressColor(getResources().getColor(com.cyvorio.dotread.R.color.color_f2643d));
            timeProcessBar.setBackgroundColor(getResources().getColor(com.cyvorio.dotread.R.color.color_f1cccb));
            timeProcessBar.setProgress(timeLeft);

            leftTimeImage.setVisibility(View.VISIBLE);
            leftTimeImage.setImageResource(countdownIcons[timeLeft]);

            // timeUsed / 500 changes every half second, so the side backgrounds alternate between
            // visible and gone: 4200 ms gives 8, which is even, so they are shown; 4700 ms gives
            // 9, which is odd, so they are hidden.
            boolean showLeftAndRight = timeUsed / 500 % 2 == 0;
            if (showLeftAndRight) {
                leftBg.setVisibility(View.VISIBLE);
                rightBg.setVisibility(View.VISIBLE);
            } else {
                leftBg.setVisibility(View.GONE);
                rightBg.setVisibility(View.GONE);
            }
        } else {
            // Outside the warning range the normal bar colours are set again on each tick. This
            // matters after a question that ended in red, because prepareQuestion resets only the
            // text colour.
            timeProcessBar.setBackgroundColor(getResources().getColor(com.cyvorio.dotread.R.color.color_f1f5f9));
            timeProcessBar.setProgressColor(getResources().getColor(com.cyvorio.dotread.R.color.color_44cdfc));
            timeProcessBar.setProgress(timeLeft);
        }

        // At zero or below, the question is submitted as a timeout and false is returned.
        // submitAnswer(true) reaches saveAnswer, which calls cancelTick.
        if (timeLeft <= 0) {
            submitAnswer(true);
            return false;
        }
        return true;
    }

    @Override
    protected void onAllQuestionsDone(boolean answerResult) {
        super.onAllQuestionsDone(answerResult);
        // Any open retry dialog is closed before the final load starts. Nothing is loaded if the
        // activity is gone or finishing.
        if (errorDialog != null && errorDialog.isShown()) {
            errorDialog.dismiss();
        }
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        loadDefaultData(2, answerResult);
    }

    @Override
    protected boolean prepareQuestion(int questionIndex) {
        super.prepareQuestion(questionIndex);

        // The indicator is refreshed before the question loads, using the results of the questions
        // already answered.
        indicatorBar.update(questionIndex, answerResults);

        Question questionInfo = getQuestion(questionIndex);
        if (questionInfo != null) {
            // The listener relabels the submit button as the answer moves between blanks: the last
            // blank reads as submit and the others as next blank, each with its own colour and
            // background.
            setExternalIndexListener(answerStateListener);
            bottomLayout.setVisibility(View.GONE);
            timeProcessBar.setVisibility(View.VISIBLE);
            costTimeView.setVisibility(View.VISIBLE);
            costTimeView.setTextColor(getResources().getColor(R.color.color_899fb3));
            showQuestionPanel();

            // answerStartTime feeds spendTime in submitAnswer and startTime feeds the countdown in
            // isTimerRunning. Both are set to the same instant, so the two measures start together
            // for each question before the bar is refilled and ticking starts.
            answerStartTime = SystemClock.elapsedRealtime();
            startTime = answerStartTime;
            timeProcessBar.setProgress(questionInfo5.allowTime);
            scheduleTick();
        }
        return false;
    }

    @Override
    protected boolean saveAnswer(int questionIndex, String answer, boolean correct, long spendTime, int score) {
        super.saveAnswer(questionIndex, answer, correct, spendTime, score);

        getUIFragmentHelper().playAudio(correct ? "music/coins_collect_01.mp3" :
                "music/golden_haus_drop_02.mp3", false);

        // answerResults grows by one for each saved answer, so its size equals the number of
        // questions answered so far, kept in answer order.
        answerResults.add(correct);
        indicatorBar.update(questionIndex, answerResults);

        // Kept for openAnalysis, which shows only this most recent answer.
        this.answerText = answer;

        timeProcessBar.setVisibility(View.INVISIBLE);
        costTimeView.setVisibility(View.INVISIBLE);
        // Ticking is cancelled and the warning icon hidden before the result banner plays, so the
        // countdown display stops at the moment of answering.
        cancelTick();

        if (leftTimeImage.isShown()) {
            leftTimeImage.setVisibility(View.GONE);
        }

        answerView.reset();
        hideQuestionPanel(correct);

        // Only a correct answer moves on by itself once the banner has left. After a wrong or
        // timed-out answer, the next button that hideQuestionPanel shows is the way forward.
        AnswerCallback callback = new AnswerCallback() {
            @Override
            public void onComplete() {
                if (correct) {
                    goToNextQuestion();
                }
            }
        };
        // A timeout arrives with a null answer and correct set to false, so isEmpty picks state 2;
        // an empty answer marked wrong is treated the same way. Otherwise state 0 means right and
        // 1 means wrong.
        if (TextUtils.isEmpty(answer) && !correct) {
            playResultAnimation(2, callback);
        } else {
            playResultAnimation(correct ? 0 : 1, callback);
        }
        return true;
    }

    /**
     * onProcess posts the answer JSON to the URL returned here.
     */
    protected String recordAnswerAndAdvance() {
        return ApiUrls.getVerticalSubmitUrl();
    }

    @Override
    public DataResponse onProcess(int action, int updateType, Object... args) {
        if (action == 0) {
            // args[0], when present and non-null, is cast to Boolean as the force-submit flag;
            // otherwise false is passed. An empty body, which buildAnswerJson returns after an
            // exception, makes onProcess return null without sending a request.
            String params = buildAnswerJson(args != null && args.length > 0 && args[0] != null ?
                    (Boolean) args[0] : false);
            if (TextUtils.isEmpty(params))
                return null;
            String url = recordAnswerAndAdvance();
            return new RequestBuilder<ExerciseInfo>().post(url, null, params, new ExerciseInfo());
        }
        // Actions other than 0 are left to PlayFragment.
        return super.onProcess(action, updateType, args);
    }

    @Override
    public void onGet(int action, int updateType, DataResponse result, Object... args) {
        super.onGet(action, updateType, result, args);
        // The result is cast to ExerciseInfo, the type that onProcess parses action 0 into, before
        // the submit broadcast goes out.
        loadData2((ExerciseInfo) result);
        BroadcastActions.notifyExerciseSubmit(this);
    }

    @Override
    public void onFail(int action, int updateType, DataResponse error, Object... args) {
        super.onFail(action, updateType, error, args);
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        showContent();
        if (error != null) {
            String errorResultCode = error.getRawResult();
            // These five raw result codes get a toast with the mapped hint, and the voice is
            // released. Any other code, or a null error, opens the retry dialog instead.
            if (!"20013".equals(errorResultCode) && !"20025".equals(errorResultCode) &&
                    !"20094".equals(errorResultCode) && !"20098".equals(errorResultCode) &&
                    !"20000".equals(errorResultCode)) {
                showSubmitFailDialog();
            } else {
                errorResultCode = ErrorCodeMapper.getInstance().getErrorHint(errorResultCode,
                        error.getErrorDescription());
                ToastUtil.showToast(getActivity(), errorResultCode);
                releaseVoice();
            }
        } else {
            showSubmitFailDialog();
        }
    }

    protected String buildAnswerJson(boolean forceSubmit) {
        String output = "";
        try {
            // Builds one body for the whole exercise: the common params plus courseSectionId, the
            // app version and answerList, with one entry per question in questionInfo5 order,
            // whether answered or not.
            JSONObject jSon = ApiUrls.buildCommonParams();

            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObj;
            if (questionInfo5 != null && questionInfo5.questions != null) {
                for (int i = 0; i < questionInfo5.questions.size(); i++) {
                    Question qInfo = questionInfo5.questions.get(i);
                    String qId = qInfo.questionId;
                    Long spendTime = answerDurations.get(qId);
                    String answer = answers.get(qId);
                    // Missing values are filled in so every entry has all four keys: no answer
                    // gives "", no recorded time gives 0 and a null redoAnswerId gives "". For
                    // example, an unanswered question is sent with answer "" and spendTime 0.
                    answer = TextUtils.isEmpty(answer) ? "" : answer;
                    spendTime = spendTime == null ? 0 : spendTime;
                    jsonObj = new JSONObject();
                    jsonObj.put("questionId", qId);
                    jsonObj.put("answer", answer);
                    String redoAnswerId = qInfo.redoAnswerId == null ? "" : qInfo.redoAnswerId;
                    jsonObj.put("redoAnswerID", redoAnswerId);
                    jsonObj.put("spendTime", spendTime);
                    jsonArray.put(jsonObj);
                }
            }
            jSon.put("courseSectionId", courseSectionId);
            jSon.put("version", AccountManager.getVersionName(App.getAppContext()));
            jSon.put("answerList", jsonArray);
            output = jSon.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return output;
    }

    private CommonDialog errorDialog;

    public void showSubmitFailDialog() {
        // An earlier dialog is closed first, so only one retry dialog is on screen at a time.
        if (errorDialog != null && errorDialog.isShown()) {
            errorDialog.dismiss();
        }

        errorDialog = DialogHelper.showMessageDialog(getActivity(), "", "重新提交", "退出", "答题结果提交失败，请重试！",
                new DialogHelper.OnDialogItemSelectListener() {

                    @Override
                    public void onItemSelected(com.cyvorio.rc.modules.base.dialog.BaseDialog baseDialog, int which) {
                        // Choice 0 repeats the load with action 2, and any other choice releases
                        // the voice. The dialog is dismissed in both cases.
                        if (which == 0) {
                            loadDefaultData(2);
                        } else {
                            releaseVoice();
                        }
                        errorDialog.dismiss();
                    }
                });
        // The root view consumes every touch and outside taps do not cancel the dialog, so touches
        // on the backdrop do not close it.
        if (errorDialog.getRootView() != null) {
            errorDialog.getRootView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }
        errorDialog.setCanceledOnTouchOutside(false);
        errorDialog.show(this);
    }


    private HashMap<String, String> statsParams = new HashMap<>();

    @Override
    public String[] getFriendIds(Bundle bundle) {
        return new String[]{"exerciseVerticalHome", "exerciseVerticalMap", "exerciseVerticalUnitList"};
    }

    /**
     * Maps event numbers to stats keys, each sent with the shared statsParams. A number without a
     * case sends nothing.
     */
    protected void logEvent(int event, Object... args) {
        switch (event) {
            case 1:
                //开始练习
                StatsReporter.sendStats("sm9r", statsParams, false);
                break;
            case 2:
                //退出练习
                StatsReporter.sendStats("sm9s", statsParams, false);
                break;
            case 3:
                //下一题按钮
                StatsReporter.sendStats("sm9z", statsParams, false);
                break;
            case 4:
                //完成点击
                StatsReporter.sendStats("sma0", statsParams, false);
                break;
            case 5:
                //查看解析
                StatsReporter.sendStats("sm9x", statsParams, false);
                break;
            case 7:
                StatsReporter.sendStats("sm9t", statsParams, false);
                break;
            case 8:
                //解析查看
                StatsReporter.sendStats("sm9y", statsParams, false);
                break;
            case 9:
                //正确
                StatsReporter.sendStats("sm9u", statsParams, false);
                break;
            case 10:
                //错误
                StatsReporter.sendStats("sm9v", statsParams, false);
                break;
            case 11:
                //超时
                StatsReporter.sendStats("sm9w", statsParams, false);
                break;
            default:
                break;
        }
    }


    @Override
    public void finish() {
        // Every finish request, including the back button in clickListener, opens the exit
        // confirmation instead of closing directly.
        showExitDialog();
    }

    private AnswerableQuestion.OnIndexChangeListener answerStateListener = new AnswerableQuestion.OnIndexChangeListener() {
        @Override
        public void onIndexChanged(int index, int total, boolean last) {
            submitButton.setText(last ? "提交答案" : "下一空");
            submitButton.setTextColor(last ? 0xffffffff : getResources().getColor(R.color.color_main));
            submitButton.setBackgroundResource(last ? R.drawable.bg_play_common_next_question :
                    R.drawable.bg_play_common_next_fillin);
        }
    };

    private void showExitDialog() {
        final ExerciseBaseDialog dialog =
                (ExerciseBaseDialog) BaseDialog.showDropDialog(getActivity(),
                        ExerciseBaseDialog.class, 0);
        dialog.setupDualButtons(R.drawable.exercise_dialog_exit,
                getString(com.cyvorio.exercise.R.string.exercise_exit_play_title),
                getString(com.cyvorio.exercise.R.string.exercise_exit_play_sub_title),
                getString(com.cyvorio.exercise.R.string.exercise_confirm_exit),
                getString(com.cyvorio.exercise.R.string.exercise_continue_play),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is dismissed before the button is handled: btn_cancel also
                        // releases the voice, while btn_ok only logs.
                        dialog.dismiss();
                        switch (v.getId()) {
                            case com.cyvorio.dotread.R.id.btn_cancel:
                                logEvent(6);
                                releaseVoice();
                                break;
                            case R.id.btn_ok:
                                logEvent(7);
                                break;
                        }
                    }
                });
        dialog.setCloseVisibility(View.GONE);
        dialog.show(this);
    }


    interface AnswerCallback {
        void onComplete();
    }

    /**
     * States 0, 1 and 2 pick the right, wrong and timeout sound, stats event and image. Only state
     * 1 also shows the side backgrounds.
     */
    protected void playResultAnimation(int state, final AnswerCallback callback) {
        switch (state) {
            case 0:
                getUIFragmentHelper().playAudio("music/exercise/exercise_vo_sys_win.mp3", false);
                logEvent(9);
                resultImage.setImageResource(com.cyvorio.exercise.R.drawable.icon_exercise_result_right);
                break;
            case 1:
                getUIFragmentHelper().playAudio("music/exercise/exercise_vo_sys_error.mp3", false);
                logEvent(10);

                leftBg.setVisibility(View.VISIBLE);
                rightBg.setVisibility(View.VISIBLE);
                resultImage.setImageResource(com.cyvorio.exercise.R.drawable.icon_exercise_result_wrong);
                break;
            case 2:
                getUIFragmentHelper().playAudio("music/exercise/exercise_vo_sys_overtime.mp3", false);
                logEvent(11);
                resultImage.setImageResource(com.cyvorio.exercise.R.drawable.icon_exercise_result_out_time);
                break;
        }

        // The banner slides in from 500 px to the right over 200 ms, waits 400 ms, then slides out
        // to 1000 px to the left over 200 ms, about 800 ms in all before the callback runs.
        final ObjectAnimator animator2 = ObjectAnimator.ofFloat(resultView, "translationX", new float[]{500, 0});
        animator2.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                resultView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                ThreadUtils.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        final ObjectAnimator animator2 = ObjectAnimator.ofFloat(resultView, "translationX", new float[]{0, -1000});
                        animator2.addListener(new AnimatorListenerAdapter() {

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                // The backgrounds and the banner are hidden before the callback,
                                // so the next question starts with them gone, even if they were
                                // last shown by the warning-range blinking.
                                leftBg.setVisibility(View.GONE);
                                rightBg.setVisibility(View.GONE);
                                resultView.setVisibility(View.GONE);
                                callback.onComplete();
                            }
                        });
                        animator2.setDuration(200);
                        animator2.setInterpolator(new AccelerateDecelerateInterpolator());
                        animator2.start();
                    }
                }, 400);
            }
        });
        animator2.setDuration(200);
        animator2.setInterpolator(new AccelerateDecelerateInterpolator());
        animator2.start();
    }

    /**
     * A timeout is saved with a null answer, a score of 0 and allowTime as the spend time. The
     * allowTime value is in seconds and is converted to milliseconds to match the normal path.
     */
    protected void submitAnswer(boolean isTimeOut) {
        if (isTimeOut) {
            String tempAnswer = null;
            boolean tempIsCorrect = false;
            int score = 0;
            saveAnswer(currentIndex, tempAnswer, tempIsCorrect, questionInfo5.allowTime * 1000L, score);
        } else {
            // Unlike the countdown, spendTime here is the elapsed time since answerStartTime with
            // no pause time subtracted.
            String tempAnswer = answerView.getAnswer();
            boolean tempIsCorrect = answerView.isCorrect();
            int score = answerView.getCorrectScore();
            long answerEndTime = SystemClock.elapsedRealtime();
            long spendTime = answerEndTime - answerStartTime;
            saveAnswer(currentIndex, tempAnswer, tempIsCorrect, spendTime, score);
        }
    }

    protected void onSubmitClick() {
        // Nothing is submitted when there is no answer view or when validate() returns true.
        if (answerView == null || answerView.validate())
            return;
        submitAnswer(false);
    }

    protected void hideQuestionPanel(final boolean isRight) {
        submitButton.setEnabled(false);

        // The keyboard slides down by its own height plus 100 dp, and fillAfter keeps it there.
        // Submit stays disabled until showQuestionPanel's animation ends, so taps during the
        // change do nothing.
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, keyboardLayout.getHeight() + DensityUtils.dip2px(100));
        animation.setDuration(200);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                keyboardLayout.setVisibility(View.INVISIBLE);
                if (!isRight) {
                    bottomLayout.setVisibility(View.VISIBLE);
                    // After a wrong or timed-out answer the bottom bar appears with next or
                    // finish. With 5 questions, index 3 gives 4 < 5, so next; index 4 gives 5 < 5,
                    // which is false, so finish.
                    if (currentIndex + 1 < questionList.size()) {
                        nextButton2.setText("下一题");
                    } else {
                        nextButton2.setText("完成");
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        keyboardLayout.startAnimation(animation);
    }

    protected void showQuestionPanel() {
        TranslateAnimation animation = new TranslateAnimation(0, 0, keyboardLayout.getHeight() + DensityUtils.dip2px(100), 0);
        animation.setDuration(200);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The keyboard is made visible at the start, so it is seen sliding up from the
                // offset that hideQuestionPanel left it at.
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
        keyboardLayout.startAnimation(animation);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ib_play_homework_back:
                    //退出练习
                    logEvent(2);
                    finish();
                    break;
                case R.id.btn_single_question_submit:
                    onSubmitClick();
                    break;
                case R.id.tv_play_next:
                    //下一题按钮
                    if (currentIndex + 1 < questionList.size()) {
                        logEvent(3);
                    } else {
                        logEvent(4);
                    }
                    goToNextQuestion();
                    break;
                case R.id.tv_view_answer:
                    logEvent(5);    //查看解析
                    openAnalysis();
                    break;
            }
        }
    };

    private void openAnalysis() {
        // Nothing opens when the list is missing or currentIndex is past its end.
        if (questionList == null || questionList.size() <= currentIndex) {
            return;
        }
        logEvent(8);
        Question info = questionList.get(currentIndex);
        String answerText = this.answerText;
        // The saved answer is copied into the question so the analysis screen can show
        // it.
        info.answers = Question.parseAnswers(answerText);
        Bundle bundle = new Bundle();
        bundle.putSerializable("bundle_args_current_homework", info);
        VerticalCalculationAnswerFragment fragment = BaseFragment.newFragment(getActivity(), VerticalCalculationAnswerFragment.class);
        fragment.setArguments(bundle);
        showFragment(fragment);
    }
}
