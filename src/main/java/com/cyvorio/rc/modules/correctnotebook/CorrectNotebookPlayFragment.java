/*
 * Plays a homework's questions one at a time and posts the collected answers at the end. The
 * homework comes from the fragment arguments. For each question, prepareQuestion slides the
 * keyboard in, updates the progress text and starts the timer. The submit button leads to
 * saveAnswer, which records the result, slides the keyboard out and sends a right, wrong or
 * overtime banner across the screen. A correct answer moves on by itself once the banner leaves,
 * while a wrong one reveals the bottom bar with view-answer and next buttons. onAllQuestionsDone
 * calls loadDefaultData, onProcess action 0 builds the request body with buildSubmitJson and posts
 * it, and onFail chooses between a toast and a retry dialog.
 */
package com.cyvorio.rc.modules.correctnotebook;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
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
import com.cyvorio.exercise.common.ActionConstants;
import com.cyvorio.exercise.dialog.ExerciseBaseDialog;
import com.cyvorio.rc.App;
import com.cyvorio.rc.base.bean.AccountInfo;
import com.cyvorio.rc.base.bean.HomeworkDetail2;
import com.cyvorio.rc.base.bean.question.Question;
import com.cyvorio.rc.base.bean.question.Question2;
import com.cyvorio.rc.base.restore.RestoreService;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.commons.dialog.BaseDialog;
import com.cyvorio.rc.modules.base.dialog.CommonDialog;
import com.cyvorio.rc.commons.dialog.StatsReporter;
import com.cyvorio.rc.commons.player.question.AnswerableQuestion;
import com.cyvorio.rc.commons.player.question.QuestionSolveView;
import com.cyvorio.rc.modules.exercise.answer.ExerciseAnswerFragment;
import com.cyvorio.rc.modules.playnative.base.PlayFragment;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.modules.util.DialogHelper;
import com.cyvorio.rc.student.pk.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CorrectNotebookPlayFragment extends PlayFragment {
    private int sceneType;
    private String courseSectionId;
    @AttachViewId(R.id.ib_play_homework_back)
    public View backButton;

    @AttachViewId(R.id.rl_play_homework_result)
    public View resultLayout;

    @AttachViewId(R.id.iv_play_homework_result)
    public ImageView resultImage;
    @AttachViewId(R.id.btn_single_question_submit)
    public TextView submitButton;
    @AttachViewId(R.id.bottom_btn_layout)
    public View bottomLayout;
    @AttachViewId(R.id.tv_view_answer)
    public TextView viewAnswerButton;
    @AttachViewId(R.id.tv_play_next)
    public TextView playNextButton;
    @AttachViewId(R.id.left_bg)
    public ImageView leftBg;
    @AttachViewId(R.id.righ_bg)
    public ImageView rightBg;
    @AttachViewId(R.id.iv_left_time)
    public ImageView leftTimeIcon;
    @AttachViewId(R.id.keyboard_layout)
    public ViewGroup keyboardLayout;
    @AttachViewId(R.id.tv_play_progress)
    public TextView progressText;
    protected RestoreService restoreService;
    protected HomeworkDetail2 homeworkDetail;
    private CommonDialog retryDialog;

    /**
     * One entry per saveAnswer call, in call order.
     */
    private List<Boolean> answerResults = new ArrayList<Boolean>();
    private int wrongCount = 0;
    /**
     * Raw text of the most recent saved answer; it is handed to ExerciseAnswerFragment when
     * view-answer is tapped on a non-step question.
     */
    private String lastAnswer;

    /**
     * Index 0 holds 0 rather than a drawable, so the five icons sit at indexes 1 to 5.
     */
    private int[] leftTimeIcons = new int[]{0, R.drawable.icon_left_time_1, R.drawable.icon_left_time_2,
            R.drawable.icon_left_time_3,
            R.drawable.icon_left_time_4, R.drawable.icon_left_time_5};

    /**
     * Defaults to true and is overwritten from preferences in onCreateViewImpl.
     */
    protected boolean isNormalExercise = true;

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // The arguments must be present and "bundle_args_question_info" must hold a
        // HomeworkDetail2; a different Serializable fails the cast, and an absent one leaves
        // homeworkDetail null for onViewCreatedImpl.
        sceneType = getArguments().getInt("bundle_args_scene");
        courseSectionId = getArguments().getString("bundle_args_course_section_id");
        homeworkDetail = (HomeworkDetail2) getArguments().getSerializable("bundle_args_question_info");
        // The preference key is suffixed with the user name, so each account keeps its own flag; a
        // missing key reads as true.
        isNormalExercise = PrefsUtils.getBoolean("exercise_type_is_normal_exercise" + AppUtils.getUserName(), true);
        return View.inflate(getContext(), R.layout.layout_play_correct_notebook, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Reports the "smb3" event on entry; see sendStatistics.
        sendStatistics(3);
        restoreService = (RestoreService) getUIFragmentHelper().getService("com.cyvorio.rc.service_questionRestore");
        backButton.setOnClickListener(clickListener);
        viewAnswerButton.setOnClickListener(clickListener);
        playNextButton.setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);
        // Playback starts at index 0 of the homework's questions, which needs homeworkDetail to be
        // non-null at this point.
        loadQuestionList(0, homeworkDetail.questions);
        getUIFragmentHelper().resetWhiteboard();
        getUIFragmentHelper().pauseAudio();
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
    }

    @Override
    protected boolean isTimerRunning() {
        // The timer counts as running whenever a homework is loaded, whatever state the current
        // question is in.
        return homeworkDetail != null;
    }

    @Override
    protected AnswerableQuestion createQuestionView(Question question) {
        // Type 10 questions get a step-by-step QuestionSolveView. Its handler routes step results
        // to DialogHelper's error and right dialogs, each showing position currentIndex out of
        // questionList.size(). Every other type uses the base view.
        AnswerableQuestion problemSolveView;
        if (question.questionType == 10) {
            QuestionSolveView.AnswerHandler answerHandler = new QuestionSolveView.AnswerHandler() {
                @Override
                public void requestAnswer(QuestionSolveView.AnswerCallback callback) {
                    DialogHelper.showProblemErrorDialog(getActivity(), currentIndex, questionList.size(), callback);
                }

                @Override
                public void showAnswer(QuestionSolveView.AnswerCallback callback, QuestionSolveView.StepInfo stepInfo, int correctAnswerIndex) {
                    DialogHelper.showProblemRightDialog(stepInfo, getActivity(), currentIndex, questionList.size(), callback, correctAnswerIndex);
                }
            };
            problemSolveView = new QuestionSolveView(getContext(), questionInfo, currentIndex, questionList.size(), answerHandler);
            ((QuestionSolveView) problemSolveView).setNeedShowOverDialog(false);
        } else {
            problemSolveView = super.createQuestionView(question);
        }
        return problemSolveView;
    }

    @Override
    protected void onEvaluated(final boolean correct) {
        // Handles a single step result from onSubmitClicked: it slides the keyboard away and plays
        // the right (0) or wrong (1) banner.
        hideKeyboard(correct);
        showResultAnimation(correct ? 0 : 1, new OnAnimationFinishedCallback() {
            @Override
            public void onFinished() {
                if (correct) {
                }
            }
        });
    }

    @Override
    protected void onAllQuestionsDone(boolean showScore) {
        // Any retry dialog still on screen is dismissed first. loadDefaultData runs only while the
        // activity is alive and not finishing.
        super.onAllQuestionsDone(showScore);
        if (retryDialog != null && retryDialog.isShown()) {
            retryDialog.dismiss();
        }
        if (getActivity() != null && !getActivity().isFinishing()) {
            loadDefaultData(2, showScore);
        }
    }

    @Override
    protected boolean prepareQuestion(int index) {
        // Everything after the base call runs only when a question exists at index. Attaching
        // indexChangeListener makes the submit button label follow the blank position. The
        // progress text is one-based: index 0 of 5 questions shows "1/5".
        super.prepareQuestion(index);
        final Question question = getQuestion(index);
        if (question != null) {
            setExternalIndexListener(indexChangeListener);
            bottomLayout.setVisibility(View.GONE);

            showKeyboard();
            progressText.setText(String.format("%1$d/%2$d", index + 1, homeworkDetail.questions.size()));
            // answerStartTime and startTime are set from the same elapsedRealtime reading before
            // the tick is scheduled; submitAnswer measures the answer duration from
            // answerStartTime.
            answerStartTime = SystemClock.elapsedRealtime();
            startTime = answerStartTime;
            scheduleTick();
        }
        // Always returns false, whatever the base call returned.
        return false;
    }

    @Override
    protected boolean saveAnswer(int index, String answer, final boolean ret, long duration, int correctScore) {
        // The order is: record the result, stop the timer, hide the time icon, reset the answer
        // view, slide the keyboard out, then play the banner. hideKeyboard(false) reveals the
        // bottom bar for wrong answers, so only correct ones move on automatically, from the
        // banner callback.
        super.saveAnswer(index, answer, ret, duration, correctScore);
        getUIFragmentHelper().playAudio(ret ? "music/coins_collect_01.mp3" : "music/golden_haus_drop_02.mp3", false);
        answerResults.add(ret);
        this.lastAnswer = answer;
        cancelTick();
        if (leftTimeIcon.isShown()) {
            leftTimeIcon.setVisibility(View.GONE);
        }
        answerView.reset();
        hideKeyboard(ret);
        OnAnimationFinishedCallback callback = new OnAnimationFinishedCallback() {
            @Override
            public void onFinished() {
                if (ret) {
                    goToNextQuestion();
                }
            }
        };
        // An empty answer that is also wrong gets the overtime banner (type 2). submitAnswer(true)
        // passes a null answer, so timeouts land here.
        if (TextUtils.isEmpty(answer) && !ret) {
            showResultAnimation(2, callback);
        } else {
            showResultAnimation(ret ? 0 : 1, callback);
        }

        return true;
    }


    /**
     * Protected so a subclass can post to a different endpoint.
     */
    protected String getSubmitUrl() {
        return ApiUrls.getCorrectNotebookSubmitUrl();
    }

    @Override
    public DataResponse onProcess(int action, int updateType, Object... params) {
        // For action 0, params[0] is an optional Boolean cancel flag that defaults to false. An
        // empty JSON string from buildSubmitJson means it failed, and null is returned without any
        // request. Otherwise the JSON is posted as the body and parsed into an AccountInfo. Every
        // other action goes to the base class.
        if (action == 0) {
            boolean cancelUpload = false;
            if (params != null && params.length > 0 && params[0] != null) {
                cancelUpload = ((Boolean) params[0]).booleanValue();
            }
            String json = buildSubmitJson(cancelUpload);
            if (TextUtils.isEmpty(json)) {
                return null;
            }
            String url = getSubmitUrl();
            AccountInfo info = new AccountInfo();
            RequestBuilder<AccountInfo> requester = new RequestBuilder<AccountInfo>();
            return requester.post(url, null, json, info);
        } else {
            return super.onProcess(action, updateType, params);
        }
    }

    @Override
    public void onGet(int action, int updateType, DataResponse response, Object... params) {
        // Treats the response as the AccountInfo built in onProcess, passes it to loadData2, then
        // calls ActionConstants.notifyCorrectNotebookSubmit.
        super.onGet(action, updateType, response, params);
        loadData2((AccountInfo) response);
        ActionConstants.notifyCorrectNotebookSubmit(this);
    }

    /**
     * finish is true on the last blank of the question. There the button reads "提交答案" (submit
     * answer) in white on the next-question background. Otherwise it reads "下一空" (next blank) in
     * the main color on the fill-in background.
     */
    private AnswerableQuestion.OnIndexChangeListener indexChangeListener = new AnswerableQuestion.OnIndexChangeListener() {
        @Override
        public void onIndexChanged(int index, int total, boolean finish) {
            submitButton.setText(finish ? "提交答案" : "下一空");
            submitButton.setTextColor(finish ? 0xFFFFFFFF : getResources().getColor(R.color.color_main));
            submitButton.setBackgroundResource(finish ? R.drawable.bg_play_common_next_question
                    : R.drawable.bg_play_common_next_fillin);
        }
    };

    @Override
    public void onFail(int action, int updateType, DataResponse response, Object... params) {
        super.onFail(action, updateType, response, params);
        // Returns before touching any views once the activity is gone or finishing.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        showContent();
        if (response != null) {
            String errorCode = response.getRawResult();
            // The five listed codes show the mapped hint as a toast and release the voice without
            // offering a retry. Any other code, or a null response, opens the retry dialog.
            if ("20013".equals(errorCode) || "20025".equals(errorCode)
                    || "20094".equals(errorCode) || "20098".equals(errorCode) || "20000".equals(errorCode)) {
                String des = ErrorCodeMapper.getInstance().getErrorHint(errorCode, response.getErrorDescription());
                ToastUtil.showToast(getActivity(), des);
                releaseVoice();
            } else {
                showRetryDialog();
            }
        } else {
            showRetryDialog();
        }
    }


    /**
     * Walks the questions in order and looks up each answer and duration by questionId in the base
     * maps. A question with a null or empty answer is left out entirely, so timed-out questions
     * are not sent. For example, answers "A", "" and "B" produce a list of two entries. Any
     * exception makes the result "", which onProcess treats as no request.
     */
    protected String buildSubmitJson(boolean isCancelUpload) {
        String result;
        try {
            //公共参数
            JSONObject paramObject = ApiUrls.buildCommonParams();
            JSONArray dataArray = new JSONArray();
            if (homeworkDetail != null && homeworkDetail.questions != null) {
                int size = homeworkDetail.questions.size();
                for (int i = 0; i < size; i++) {
                    Question question = homeworkDetail.questions.get(i);
                    String questionID = question.questionId;
                    Long duration = answerDurations.get(questionID);
                    String answer = answers.get(questionID);
                    if (answer != null && answer.length() != 0) {
                        JSONObject object = new JSONObject();
                        object.put("questionId", questionID);
                        object.put("answer", answer);
                        // A null redoAnswerId is sent as an empty string.
                        object.put("redoAnswerID", question.redoAnswerId == null ? "" : question.redoAnswerId);
                        // A question with no recorded duration is sent with spendTime 0.
                        if (duration == null) {
                            duration = 0l;
                        }
                        object.put("spendTime", duration);

                        dataArray.put(object);
                    }
                }
            }

            // This line runs outside the null check above, so a null homeworkDetail throws here
            // and ends up in the catch block, giving "".
            paramObject.put("homeworkId", homeworkDetail.homeworkId);
            paramObject.put("transaction", "submitCtbHomework");
            paramObject.put("version", AccountManager.getVersionName(App.getAppContext()));
            paramObject.put("list", dataArray);
            result = paramObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
            result = "";
        }
        return result;
    }

    public void showRetryDialog() {
        // Any earlier dialog is dismissed before the new one replaces the field, so at most one is
        // shown at a time.
        if (retryDialog != null) {
            if (retryDialog.isShown()) {
                retryDialog.dismiss();
            }
        }

        // which 0 is "重新提交" (resubmit), which calls loadDefaultData(2) again. The other button,
        // "退出" (exit), releases the voice. The dialog is dismissed after either choice.
        retryDialog = DialogHelper.showMessageDialog(getActivity(), "", "重新提交", "退出",
                "答题结果提交失败，请重试！", new DialogHelper.OnDialogItemSelectListener() {
                    @Override
                    public void onItemSelected(com.cyvorio.rc.modules.base.dialog.BaseDialog baseDialog, int which) {
                        if (which == 0) {
                            loadDefaultData(2);
                        } else {
                            releaseVoice();
                        }
                        retryDialog.dismiss();
                    }
                });
        if (retryDialog.getRootView() != null) {
            // The root view consumes every touch. Together with setCanceledOnTouchOutside(false),
            // this keeps the dialog up until a button is chosen.
            retryDialog.getRootView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }

        retryDialog.setCanceledOnTouchOutside(false);
        retryDialog.show(this);

    }

    private void showExitDialog() {
        // Reports "smb4" whenever the dialog opens.
        sendStatistics(4);
        final ExerciseBaseDialog exitDialog = (ExerciseBaseDialog) BaseDialog.showDropDialog(getActivity(), ExerciseBaseDialog.class, 0);
        exitDialog.setupDualButtons(R.drawable.holiday_tips_icon,
                getString(com.cyvorio.exercise.R.string.exercise_exit_play_title),
                getString(R.string.correct_notebook_play_exit_tip), getString(com.cyvorio.exercise.R.string.exercise_confirm_exit),
                getString(com.cyvorio.exercise.R.string.exercise_continue_play), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Any button dismisses the dialog. Only btn_cancel reports "smb5" and runs
                        // onAllQuestionsDone(false), the same end-of-play path but with showScore
                        // false.
                        exitDialog.dismiss();
                        switch (v.getId()) {
                            case com.cyvorio.dotread.R.id.btn_cancel:
                                sendStatistics(5);
                                onAllQuestionsDone(false);
                                break;
                        }
                    }
                });
        // The close icon is hidden, so the two buttons are the only way out.
        exitDialog.setCloseVisibility(View.GONE);
        exitDialog.show(this);
    }

    @Override
    public void finish() {
        showExitDialog();
    }

    /**
     * type 0, 1 and 2 choose the audio and image for right, wrong and overtime; only "wrong" also
     * shows the side backgrounds. Any other type skips the switch but still animates the current
     * image. The timeline is a 200 ms slide from x=500 to 0, a 400 ms hold, then a 200 ms slide to
     * -1000, about 800 ms in all. After that everything is hidden and callback, if non-null, runs.
     */
    protected void showResultAnimation(final int type, final OnAnimationFinishedCallback callback) {
        switch (type) {
            case 0:
                getUIFragmentHelper().playAudio("music/exercise/exercise_vo_sys_win.mp3", false);
                resultImage.setImageResource(com.cyvorio.exercise.R.drawable.icon_exercise_result_right);
                break;
            case 1:
                getUIFragmentHelper().playAudio("music/exercise/exercise_vo_sys_error.mp3", false);
                leftBg.setVisibility(View.VISIBLE);
                rightBg.setVisibility(View.VISIBLE);
                resultImage.setImageResource(com.cyvorio.exercise.R.drawable.icon_exercise_result_wrong);
                break;
            case 2:
                getUIFragmentHelper().playAudio("music/exercise/exercise_vo_sys_overtime.mp3", false);
                resultImage.setImageResource(com.cyvorio.exercise.R.drawable.icon_exercise_result_out_time);
                break;
        }

        ObjectAnimator translateAnimatior = ObjectAnimator.ofFloat(resultLayout, "translationX", new float[]{500, 0});
        translateAnimatior.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                super.onAnimationStart(animator);
                // The banner becomes visible only when the slide-in starts, which avoids a flash
                // at its resting position.
                resultLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                ThreadUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ObjectAnimator toLeftAnim = ObjectAnimator.ofFloat(resultLayout, "translationX", new float[]{0, -1000});
                        toLeftAnim.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                leftBg.setVisibility(View.GONE);
                                rightBg.setVisibility(View.GONE);
                                resultLayout.setVisibility(View.GONE);
                                if (callback != null) {
                                    callback.onFinished();
                                }
                            }
                        });
                        toLeftAnim.setDuration(200);
                        toLeftAnim.setInterpolator(new AccelerateDecelerateInterpolator());
                        toLeftAnim.start();
                    }
                }, 400);
            }
        });
        translateAnimatior.setDuration(200);
        translateAnimatior.setInterpolator(new AccelerateDecelerateInterpolator());
        translateAnimatior.start();
    }

    /**
     * Invoked once the result banner has left the screen.
     */
    interface OnAnimationFinishedCallback {
        void onFinished();
    }

    protected void submitAnswer(boolean outOfTime) {
        // A timeout records a null, wrong answer using the homework's full allowTime as the
        // duration and a score of 0.
        if (outOfTime) {
            saveAnswer(currentIndex, null, false, homeworkDetail.allowTime, 0);
        } else if (answerView instanceof QuestionSolveView) {
            String answer = answerView.getAnswer();
            boolean result = answerView.isCorrect();
            int correctScore = answerView.getCorrectScore();
            // Duration is the time elapsed since answerStartTime: a start at 10000 ms and a submit
            // at 25500 ms record 15500.
            long durations = SystemClock.elapsedRealtime();
            saveAnswer(currentIndex, answer, result, durations - answerStartTime, correctScore);
        } else {
            String answer = answerView.getAnswer();
            boolean result = answerView.isCorrect();
            int correctScore = answerView.getCorrectScore();
            long durations = SystemClock.elapsedRealtime();
            saveAnswer(currentIndex, answer, result, durations - answerStartTime, correctScore);
        }
    }

    protected void onSubmitClicked() {
        // Taps are ignored until an answer view exists.
        if (answerView == null) {
            return;
        }
        // When validate() returns false the answer is saved. When it returns true, only a step
        // view with an advanced step does anything, and it evaluates just that step. Any other
        // case leaves the tap with no effect.
        if (!answerView.validate()) {
            submitAnswer(false);
        } else if (answerView instanceof QuestionSolveView) {
            QuestionSolveView solveView = (QuestionSolveView) answerView;
            if (solveView.hasAdvancedStep()) {
                onEvaluated(solveView.isCurrentCorrect());
            }
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ib_play_homework_back:
                    finish();
                    break;
                case R.id.tv_play_next:
                    goToNextQuestion();
                    break;
                case R.id.btn_single_question_submit:
                    onSubmitClicked();
                    break;
                case R.id.tv_view_answer:
                    Bundle bundle = new Bundle();
                    final Question currentQuestion = getQuestion(currentIndex);
                    // Step questions open CorrectNoteAnswerFragment for the current step,
                    // currentSubIndex. Other questions open ExerciseAnswerFragment with the
                    // question and lastAnswer.
                    if (currentQuestion.questionType == 10) {
                        Question2 question2 = currentQuestion.problemSolvingInfo.stepQuestions.get(currentSubIndex);
                        bundle.putSerializable("bundle_args_current_homework", question2);
                        CorrectNoteAnswerFragment answerFragment = newFragment(getActivity(), CorrectNoteAnswerFragment.class);
                        answerFragment.setArguments(bundle);
                        showFragment(answerFragment);
                    } else {
                        bundle.putSerializable("bundle_args_current_homework", (Serializable) questionList.get(currentIndex));
                        bundle.putString("bundle_args_answer", lastAnswer);
                        ExerciseAnswerFragment answerFragment = newFragment(getActivity(), ExerciseAnswerFragment.class);
                        answerFragment.setArguments(bundle);
                        showFragment(answerFragment);
                    }
                    break;
            }
        }
    };

    protected void hideKeyboard(final boolean result) {
        // Submit is disabled at once, so no second submit can start while the keyboard is leaving;
        // showKeyboard enables it again.
        submitButton.setEnabled(false);
        // Slides down by the keyboard height plus 100 dp. fillAfter keeps the keyboard off-screen
        // until it is made invisible at the end.
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, keyboardLayout.getHeight() + DensityUtils.dip2px(100.0F));
        animation.setDuration(200);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                keyboardLayout.setVisibility(View.INVISIBLE);
                // Only wrong results reveal the bottom bar.
                if (!result) {
                    bottomLayout.setVisibility(View.VISIBLE);
                    // When more questions follow, step questions set the base nextButton to "下一题"
                    // (next question) on their end step and "下一问" (next part) otherwise, and other
                    // questions set playNextButton to "下一题". On the last question, for example
                    // currentIndex 4 of 5, playNextButton reads "完成" (done).
                    if (currentIndex + 1 < questionList.size()) {
                        Question question = getQuestion(currentIndex);
                        if (question.questionType == 10) {
                            if (question.problemSolvingInfo.stepQuestions.get(currentSubIndex).end) {
                                nextButton.setText("下一题");
                            } else {
                                nextButton.setText("下一问");
                            }

                        } else {
                            playNextButton.setText("下一题");
                        }

                    } else {
                        playNextButton.setText("完成");
                    }
                }
            }
        });
        keyboardLayout.startAnimation(animation);
    }

    protected void showKeyboard() {
        // Mirrors hideKeyboard by starting at the same off-screen offset and sliding up to 0. The
        // keyboard becomes visible at the start, and submit is enabled only when the animation
        // ends.
        TranslateAnimation animation = new TranslateAnimation(0, 0, keyboardLayout.getHeight() + DensityUtils.dip2px(100.0F), 0);
        animation.setDuration(200);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
                keyboardLayout.setVisibility(View.VISIBLE);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                submitButton.setEnabled(true);
            }
        });
        keyboardLayout.startAnimation(animation);
    }

    @SuppressWarnings("unchecked")
    @Override
    public Class<? extends BaseFragment<?>>[] getFriendsTags(Bundle arguments) {
        // Declares CorrectNotebookTotalFragment as the single friend tag class.
        return new Class[]{CorrectNotebookTotalFragment.class};
    }

    @Override
    public String[] getFriendIds(Bundle arguments) {
        // Returns three fixed friend ids, whatever the arguments.
        return new String[]{"correctNoteBookDateList", "correctNotebookHomeFragment", "exerciseSecondaryHomePage"};
    }

    protected void sendStatistics(int what, Object... params) {
        // When mPayStatus is not -1, a "status" extra of mPayStatus minus 1 is attached; for
        // example 2 is sent as "1".
        HashMap<String, String> extras = new HashMap<String, String>();
        if (ExerciseHomePageFragment.mPayStatus != -1) {
            extras.put("status", (ExerciseHomePageFragment.mPayStatus - 1) + "");
        }
        // Codes 3, 4 and 5 send "smb3", "smb4" and "smb5". Any other code builds the extras but
        // sends nothing.
        switch (what) {
            case 3:
                StatsReporter.sendStats("smb3", extras,false);
                break;
            case 4:
                StatsReporter.sendStats("smb4", extras,false);
                break;
            case 5:
                StatsReporter.sendStats("smb5", extras,false);
                break;
        }
    }
}
