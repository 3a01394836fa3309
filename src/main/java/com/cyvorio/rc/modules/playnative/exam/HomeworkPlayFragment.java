/*
 * Runs a timed exam natively, one question at a time, and then sends the answers to the server. At
 * setup it restores saved answers from a restore service, picks the question to resume at, and
 * starts the countdown. Each confirmed answer goes into the shared answer and duration maps and is
 * copied into a progress record. The record is written to storage on a private background
 * HandlerThread. From the last question, or when the saved answers already reach it, the flow
 * hands off to an overview fragment. That overview either sends the user back to review a question
 * or ends the session through saveAndExit. Submission and exam-time requests run through
 * onProcess, and their results come back in onGet or onFail.
 */
package com.cyvorio.rc.modules.playnative.exam;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.error.ErrorCodeMapper;
import com.solsabex.framework.log.Logger;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.ToastUtil;
import com.solsabex.framework.utils.AccountManager;
import com.cyvorio.rc.App;
import com.cyvorio.rc.base.bean.HomeworkDetail2;
import com.cyvorio.rc.base.bean.ExamAnswerInfo;
import com.cyvorio.rc.base.bean.ExamTimeInfo;
import com.cyvorio.rc.base.bean.WipedWrongResult;
import com.cyvorio.rc.base.bean.question.Question;
import com.cyvorio.rc.base.restore.AnswerInfo;
import com.cyvorio.rc.base.restore.HomeworkRecord;
import com.cyvorio.rc.base.restore.RestoreService;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.base.utils.TimeFormatUtils;
import com.cyvorio.rc.commons.player.question.AnswerableQuestion;
import com.cyvorio.rc.commons.player.question.FillBlankQuestionView;
import com.cyvorio.rc.commons.player.question.WordBlankView;
import com.cyvorio.rc.commons.widgets.guide.GuideBuilder;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.base.dialog.CommonDialog;
import com.cyvorio.rc.modules.blockade.cards.CardObservable;
import com.cyvorio.rc.modules.homework.HolidayHomeworkFragment;
import com.cyvorio.rc.modules.homework.HomeworkListFragment;
import com.cyvorio.rc.modules.homework.HomeworkRankFragment;
import com.cyvorio.rc.modules.homework.MatchGuideFragment;
import com.cyvorio.rc.modules.homework.dialog.CommonConfirmDialog;
import com.cyvorio.rc.modules.homework.dialog.ProblemSolveTipDialog;
import com.cyvorio.rc.modules.homework.exam.ExamGuideThird;
import com.cyvorio.rc.modules.homework.exam.ExamOverviewFragment;
import com.cyvorio.rc.modules.homework.overview.HomeworkDetailFragment;
import com.cyvorio.rc.modules.homework.overview.HomeworkNewOverviewFragment;
import com.cyvorio.rc.modules.main.HomeworkFragment;
import com.cyvorio.rc.modules.parentreward.RewardFragment;
import com.cyvorio.rc.modules.parentreward.beans.RewardCardModel;
import com.cyvorio.rc.modules.playnative.base.PlayFragment;
import com.cyvorio.rc.modules.playnative.MainPlayFragment;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.modules.util.DialogHelper;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.DraftPaperView;
import com.cyvorio.rc.widgets.ScoreInfoBar;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 本地作业
 */
public class HomeworkPlayFragment extends PlayFragment {

    /**
     * Each preference key marks a one-time guide as already shown, so that guide never appears
     * again on this device.
     */
    private final String matchGuideKey = "type_match_guide";
    private final String readingGuideKey = "type_math_reading_guide";
    private final String previewGuideKey = "from_preview_guide_show";

    /**
     * The homework id is used in the request URLs and, together with the user name, forms the key
     * of the cached progress record.
     */
    private String homeworkId3;
    private int subjectType;

    /**
     * Read from the fragment arguments. Its question list sets the size of the progress bar, and
     * its time fields drive computeRemainingTime. onGet can raise matchTime and examRemainTime
     * when the server grants more time.
     */
    private HomeworkDetail2 questionInfo3;

    /**
     * Looked up in onViewCreatedImpl before restoreProgress runs, which needs it. Records are
     * stored under "submitExam", keyed by homework id plus user name.
     */
    protected RestoreService examCache;

    /**
     * Holds every answer saved so far. It is changed on the UI thread and written by the worker
     * thread through message 1.
     */
    private HomeworkRecord progressRecord;

    @AttachViewId(R.id.sib_play_homework_progress)
    ScoreInfoBar progressBar;

    @AttachViewId(R.id.tv_play_homework_index)
    TextView indexText;

    @AttachViewId(R.id.tv_play_homework_cost_time)
    TextView costTimeText;

    @AttachViewId(R.id.tv_play_homework_draft)
    View draftButton;

    @AttachViewId(R.id.tv_play_homework_draft_clear)
    TextView draftClearButton;

    @AttachViewId(R.id.iv_play_homework_draft_close)
    View draftCloseButton;

    @AttachViewId(R.id.dpv_play_homework)
    DraftPaperView draftPaper;

    @AttachViewId(R.id.ib_play_homework_back)
    View backButton;
    private GuideBuilder previewGuide;

    /**
     * The costTime found in the cached record at restore. It is used to work out costOffset, and
     * saveAndExit adds it back to the new spent time.
     */
    private long savedElapsed;
    /**
     * The part of the saved cost time not assigned to any answer. adjustStartTime moves
     * answerStartTime back by this amount. For example, a record with costTime 90000 and answer
     * costs summing to 60000 moves the start back 30000, and that time goes to the first answer
     * saved after the resume.
     */
    private long costOffset;
    /**
     * Remaining exam time in seconds, because computeRemainingTime divides the elapsed
     * milliseconds by 1000. It is handed to the overview page.
     */
    private long leftExamTime;
    private CommonConfirmDialog leaveDialog;
    private CommonDialog submitErrorDialog;

    /**
     * Set once the user goes back from the overview to a question. After that, finish reopens the
     * overview instead of asking whether to leave.
     */
    private boolean submitted;

    /**
     * Bound to its own HandlerThread so that saving the record and removing cache entries run off
     * the UI thread. The looper is quit in onDestroyViewImpl.
     */
    private Handler workerHandler = null;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ib_play_homework_back:
                    finish();
                    break;
                // Opening the draft paper hides the draft button and shows the paper with its
                // clear and close buttons. The close case reverses this, and the clear case only
                // wipes the strokes.
                case R.id.tv_play_homework_draft:
                    draftButton.setVisibility(View.GONE);
                    draftPaper.setVisibility(View.VISIBLE);
                    draftClearButton.setVisibility(View.VISIBLE);
                    draftCloseButton.setVisibility(View.VISIBLE);
                    break;
                case R.id.iv_play_homework_draft_close:
                    draftButton.setVisibility(View.VISIBLE);
                    draftPaper.setVisibility(View.GONE);
                    draftClearButton.setVisibility(View.GONE);
                    draftCloseButton.setVisibility(View.GONE);
                    break;
                case R.id.tv_play_homework_draft_clear:
                    draftPaper.clear();
                    break;
            }
        }
    };

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // The arguments must be present and must hold a question info that has a question list,
        // because onViewCreatedImpl reads its size without a null check.
        homeworkId3 = getArguments().getString("bundle_args_homeworkId");
        subjectType = getArguments().getInt("bundle_args_subject_type");
        questionInfo3 = (HomeworkDetail2) getArguments().getSerializable("bundle_args_question_info");
        return View.inflate(getContext(), R.layout.layout_play_exam_native, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        progressBar.setMaxValue(questionInfo3.questions.size());
        examCache = (RestoreService) getUIFragmentHelper().getService("com.cyvorio.rc.service_questionRestore");
        backButton.setOnClickListener(clickListener);
        draftButton.setOnClickListener(clickListener);
        draftClearButton.setOnClickListener(clickListener);
        draftCloseButton.setOnClickListener(clickListener);

        // A new thread is started each time the view is created and is stopped again in
        // onDestroyViewImpl.
        HandlerThread thread = new HandlerThread("handler_homework");
        thread.start();
        workerHandler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                handleWorkerMessage(msg);
            }
        };

        draftPaper.setDraftPaperListener(new DraftPaperView.DraftPaperListener() {
            @Override
            public void onPathsChanged(boolean hasPaths) {
                // The clear button is drawn in full white only while the draft holds strokes, and
                // in half-transparent white when it is empty.
                draftClearButton.setTextColor(hasPaths
                        ? getResources().getColor(com.cyvorio.dotread.R.color.color_white_100)
                        : getResources().getColor(com.cyvorio.dotread.R.color.color_white_50));
            }
        });

        // The order matters here. restoreProgress fills the answer maps and costOffset before the
        // question list loads, and adjustStartTime then shifts whatever answerStartTime holds
        // after loading.
        int answeredIndex = restoreProgress();
        loadQuestionList(answeredIndex, questionInfo3.questions);
        adjustStartTime();
        getUIFragmentHelper().pauseAudio();

        // A resume index on the last question of a multi-question exam skips straight to the
        // overview. For example, with 5 questions and 5 saved answers, restoreProgress returns 4,
        // and 4 + 1 == 5. A single-question exam never takes this path.
        if (answeredIndex + 1 == questionInfo3.questions.size() && questionInfo3.questions.size() != 1) {
            leftExamTime = computeRemainingTime();
            openResultPage();
        }
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        if (workerHandler != null) {
            // Stops the worker thread started in onViewCreatedImpl. Audio paused for the exam is
            // resumed afterwards.
            workerHandler.getLooper().quit();
        }
        getUIFragmentHelper().resumeAudio();
    }

    @Override
    protected boolean isTimerRunning() {
        // Returning false stops the tick. The timer stays off until the question info is set.
        if (questionInfo3 == null) {
            return false;
        }

        leftExamTime = computeRemainingTime();

        String timeInfo = TimeFormatUtils.formatSeconds((int) leftExamTime);
        costTimeText.setText(timeInfo);

        // During the last 10 seconds the text switches between two colors every 500 ms, because
        // (now / 500) % 2 alternates between 0 and 1.
        if (leftExamTime <= 10) {
            long nowTime = SystemClock.elapsedRealtime();
            boolean stateTime = (nowTime / 500) % 2 == 1;
            costTimeText.setTextColor(stateTime ? 0xffffa200 : 0xfff9f7ea);
        } else {
            costTimeText.setTextColor(getResources().getColor(com.cyvorio.dotread.R.color.color_5e5e5e));
        }

        // When time runs out, the tick is stopped and the answers are handed in with the check
        // flag set to true.
        if (leftExamTime <= 0) {
            cancelTick();
            onAllQuestionsDone(true);
            return false;
        }

        return true;
    }

    private long computeRemainingTime() {
        // The detail's timestamps are in seconds, while passedTime is in milliseconds since
        // startTime, so it is divided by 1000. If currentTime is already past examEndTime, the
        // result is the full matchTime minus the time used. Otherwise a window shorter than
        // matchTime ends the exam at examEndTime. For example, with start 1000, end 2200,
        // matchTime 1800, currentTime 1300 and 60 s passed, the result is 2200 - 1300 - 60 = 840.
        // With end 4600 instead, the result is 1800 - 300 - 60 = 1440.
        long passedTime = SystemClock.elapsedRealtime() - startTime;
        if (questionInfo3.currentTime > questionInfo3.examEndTime) {
            return (questionInfo3.matchTime - (questionInfo3.currentTime - questionInfo3.examStartTime))
                    - (passedTime / 1000);
        }

        return (questionInfo3.examEndTime - questionInfo3.examStartTime) < questionInfo3.matchTime ?
                (questionInfo3.examEndTime - questionInfo3.currentTime) - (passedTime / 1000)
                : (questionInfo3.matchTime - (questionInfo3.currentTime - questionInfo3.examStartTime))
                - (passedTime / 1000);
    }

    @Override
    protected void onAllQuestionsDone(boolean check) {
        // Any open leave or retry dialog and the current question view are cleared before the base
        // load with type 2 starts.
        getUIFragmentHelper().pauseAudio();
        if (leaveDialog != null)
            leaveDialog.dismiss();
        if (submitErrorDialog != null)
            submitErrorDialog.dismiss();

        if (questionContainer != null)
            questionContainer.removeAllViews();

        loadDefaultData(2, check);
    }

    @Override
    protected void showQuestion(int index) {
        super.showQuestion(index);
        // The button state depends on where the focus sits among the blanks. The listener is set
        // here so that moving between blanks recomputes the state.
        updateNavButtons(canProceed());
        setExternalIndexListener(playerListener);
        // Puts back any answer already given, for example when the user returns to an earlier
        // question.
        answerView.setAnswer(answers.get(getQuestion(index).questionId));
    }

    /**
     * Returns false only for a question with more than one blank whose focus is not on the last
     * blank. For example, with 3 blanks and the focus on the second, the button reads "下一空" (next
     * blank) instead of moving to the next question.
     */
    private boolean canProceed() {
        int blankCount = 0;
        boolean isLastEditor = false;

        if (answerView instanceof FillBlankQuestionView) {
            FillBlankQuestionView fillBlankQuestionView = (FillBlankQuestionView) answerView;
            blankCount = fillBlankQuestionView.getEditableCount();
            isLastEditor = fillBlankQuestionView.isLastFocused();
        }
        if (answerView instanceof WordBlankView) {
            WordBlankView wordBlankView = (WordBlankView) answerView;
            blankCount = wordBlankView.getBlankCount();
            isLastEditor = wordBlankView.isLastBlank();
        }
        if (blankCount > 1 && !isLastEditor) {
            return false;
        }
        return true;
    }

    @Override
    protected boolean prepareQuestion(int index) {
        super.prepareQuestion(index);
        Question question = getQuestion(index);
        if (question != null) {
            // The label uses the question's sequenceIndex, not its position in the list. The
            // method always returns false.
            indexText.setText("第" + questionList.get(index).sequenceIndex + "题");
            showGuideIfNeeded(question);
            showMathProblemTip(question);
        }
        return false;
    }

    private void showMathProblemTip(Question question) {
        // The flag becomes 1 only through the dialog's close listener, so the tip appears on every
        // type 10 question until the user closes it that way.
        boolean problemSolveGuide = PrefsUtils.getInt("math_problem_sovle", 0) == 0;
        if (question.questionType == 10 && problemSolveGuide) {
            final ProblemSolveTipDialog dlg = (ProblemSolveTipDialog) BaseDialog.
                    createCenterDialog(getActivity(), ProblemSolveTipDialog.class, 0);
            dlg.setCloseListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PrefsUtils.putInt("math_problem_sovle", 1);
                    dlg.dismiss();
                }
            });
            dlg.setCanceledOnTouchOutside(false);
            dlg.show(this);
        }
    }

    private void showGuideIfNeeded(Question question) {
        // The preference is written before the guide is shown. Because of the else-if, a question
        // that would qualify for both guides shows only the match guide, and the reading guide
        // waits for a later question.
        if (PrefsUtils.getInt(matchGuideKey, -1) < 0 && question.questionType == 11) {
            PrefsUtils.putInt(matchGuideKey, 1);
            MatchGuideFragment fragment = BaseFragment.newFragment(getActivity(), MatchGuideFragment.class);
            fragment.setImageResIds(new int[]{R.drawable.guide_match_1, R.drawable.guide_match_2,
                    R.drawable.guide_match_3, R.drawable.guide_match_4, R.drawable.guide_match_5});
            showFragment(fragment);
        } else if (PrefsUtils.getInt(readingGuideKey, -1) < 0 && question.readingType == Question.mathReadingType) {
            PrefsUtils.putInt(readingGuideKey, 1);
            MatchGuideFragment fragment = BaseFragment.newFragment(getActivity(), MatchGuideFragment.class);
            fragment.setImageResIds(new int[]{R.drawable.guide_math_reading});
            showFragment(fragment);
        }
    }

    @Override
    protected void submitCurrentAnswer() {
        if (answerView == null)
            return;

        // For multi-blank views, a true result means the focus moved on to another blank. The
        // question is then not finished, and nothing is saved yet.
        if (answerView instanceof FillBlankQuestionView && ((FillBlankQuestionView) answerView).moveToNext())
            return;

        if (answerView instanceof WordBlankView && ((WordBlankView) answerView).focusNextBlank())
            return;

        // Saves the answer, plays the coin sound, marks this slot on the progress bar, and moves
        // on.
        saveCurrentAnswer();
        getUIFragmentHelper().playAudio("music/coins_collect_01.mp3", false);
        progressBar.setAnswer(currentIndex, true);
        goToNextQuestion();
    }

    @Override
    protected void goToNextQuestion() {
        // Past the last question, the overview page opens instead.
        if (currentIndex + 1 < questionList.size()) {
            showQuestion(currentIndex + 1);
        } else {
            openResultPage();
        }
    }

    @Override
    protected void goToPreviousQuestion() {
        // Saves first, so that the time and any partial answer on the question being left are
        // kept.
        saveCurrentAnswer();
        super.goToPreviousQuestion();
    }

    private void saveCurrentAnswer() {
        String answer = answerView.getAnswer();
        long nowElapsed = SystemClock.elapsedRealtime();
        // The time since answerStartTime goes to the current question, and the start resets to now
        // for the next one. Costs add up across visits. For example, 20000 ms on the first visit
        // plus 5000 ms on a later one stores 25000.
        long cost = nowElapsed - answerStartTime;
        answerStartTime = nowElapsed;

        Question question = getQuestion(currentIndex);
        if (question != null) {
            if (answerDurations.containsKey(question.questionId)) {
                cost += answerDurations.get(question.questionId);
            }
            answerDurations.put(question.questionId, cost);
            Logger.d("exam_play", "cost=======" + cost);

            // An empty answer does not replace an answer stored earlier, although its time is
            // still added.
            if (!TextUtils.isEmpty(answer))
                answers.put(question.questionId, answer);

            saveQuestionProgress(question, cost, true);
        }
    }

    @Override
    protected void onEvaluated(boolean isAdapt) {
        new Question().isAdapt = false;
    }

    private void openResultPage() {
        // The overview receives the question info, the live answer and duration maps, the exam
        // scene and the remaining seconds. submitListener carries the user's choice back from it.
        ExamOverviewFragment fragment = BaseFragment.newFragment(getActivity(), ExamOverviewFragment.class);
        Bundle args = new Bundle();
        args.putSerializable("bundle_args_question_info", questionInfo3);
        args.putSerializable("question_answer_map", answers);
        args.putSerializable("question_cost_map", answerDurations);
        args.putInt("bundle_args_scene", MainPlayFragment.SCENE_EXAM);
        args.putLong("left_exam_time", leftExamTime);
        fragment.setArguments(args);
        fragment.setPlayListener(hostCallback);
        fragment.setListener(submitListener);
        showFragment(fragment);
    }

    private void initProgress(int current, int total) {
        // Marks the first current slots as answered, which matches the question index the overview
        // returned to.
        progressBar.setMaxValue(total);
        for (int i = 0; i < current; i++) {
            progressBar.setAnswer(i, true);
        }
    }

    @Override
    protected void showPreviousQuestion() {
        if (currentIndex >= 1) {
            showQuestion(currentIndex - 1);
            progressBar.setDecreaseProgress(currentIndex);
            progressBar.setDecreaseProgress(currentIndex + 1);
        }
    }

    // task 1 queries the exam time, task 0 submits the answers
    @Override
    public DataResponse onProcess(int taskType, int updateType, Object... objects) {
        // Task type 1 gets the exam time from the server with a GET request. Task type 0 sends the
        // answers with a POST request.
        if (taskType == 1) {
            RequestBuilder<ExamTimeInfo> requestBuilder = new RequestBuilder<ExamTimeInfo>();
            String url = ApiUrls.getExamTimeUrl(homeworkId3);
            return requestBuilder.get(url, new ExamTimeInfo(), -1);
        } else if (taskType == 0) {
            // The first extra argument, when present and not null, says whether the submission was
            // automatic. If it is missing, a manual submission is assumed.
            boolean isAutoSubmit = false;
            if (objects != null && objects.length > 0 && objects[0] != null) {
                isAutoSubmit = (boolean) objects[0];
            }

            String json = buildSubmitJson(isAutoSubmit);
            // buildSubmitJson returns an empty string when building fails, and then no request is
            // sent.
            if (TextUtils.isEmpty(json))
                return null;
            RequestBuilder<ExamAnswerInfo> requestBuilder = new RequestBuilder<ExamAnswerInfo>();
            String url = ApiUrls.getExamSubmitUrl();
            return requestBuilder.post(url, null, json, new ExamAnswerInfo());
        }

        // All other task types go to the base class.
        return super.onProcess(taskType, updateType, objects);
    }

    @Override
    public void onGet(int taskType, int updateType, DataResponse response, Object... objects) {
        super.onGet(taskType, updateType, response, objects);
        if (taskType == 1) {
            ExamTimeInfo timeInfo = (ExamTimeInfo) response;
            // A missing response, or a server duration equal to the local one, means no extension
            // was granted and the exam ends now.
            if (timeInfo == null || timeInfo.examDuration == questionInfo3.matchTime) {
                cancelTick();
                onAllQuestionsDone(true);
            } else {
                // The difference is the extra time granted. For example, a local matchTime of 1800
                // and a server duration of 2400 give 600: matchTime becomes 2400, examRemainTime
                // grows by 600, and the tick restarts. A shorter server duration ends the exam.
                int speedy = timeInfo.examDuration - questionInfo3.matchTime;
                if (speedy > 0) {
                    questionInfo3.matchTime = timeInfo.examDuration;
                    questionInfo3.examRemainTime = speedy + questionInfo3.examRemainTime;
                    ToastUtil.showToast(getActivity(), "已延长评测时间，不要着急~");
                    scheduleTick();
                } else {
                    cancelTick();
                    onAllQuestionsDone(true);
                }
            }
        } else if (taskType == 0) {
            // After a successful submission, the cached progress record is removed on the worker
            // thread.
            workerHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (examCache != null)
                        examCache.removeEntry("submitExam", homeworkId3 + AppUtils.getUserName());
                }
            });
            WipedWrongResult submitResult = (WipedWrongResult) response;
            // The reward card JSON is saved in preferences before it is shown. The points and
            // grade values then update the card observable, and listeners are told that the
            // homework is done.
            PrefsUtils.putString("bundle.key.new.card", submitResult.cardJson);
            showRewardCard(submitResult.cardJson);
            loadData2(response);
            ((CardObservable) getUIFragmentHelper().getService("com.cyvorio.wb_integral")).getListenerManager()
                    .notifyCardDataChanged(submitResult.userIntegral, 0, submitResult.gradeId, submitResult.gradeName, submitResult.integralLevel);
            BroadcastActions.notifyHomeworkChange(this, homeworkId3, "done", submitResult.rightRate, submitResult.addIntegral);
        }
    }

    @Override
    public void onFail(int taskType, int updateType, DataResponse response, Object... objects) {
        super.onFail(taskType, updateType, response, objects);
        // Nothing is shown once the activity is gone or finishing.
        if (getActivity() == null || getActivity().isFinishing())
            return;
        if (taskType == 1) {
            // If the exam-time query fails, the answers are handed in anyway.
            onAllQuestionsDone(true);
        } else {
            showContent();
            if (response != null) {
                String errorCode = response.getRawResult();
                // The error codes listed here end the attempt. A mapped hint is shown, the cached
                // record is dropped, and the voice is released. Code 20096 also sends a homework
                // change notice. Any other failure, including a null response, keeps the cache and
                // offers to retry.
                if ("20013".equals(errorCode) || "20025".equals(errorCode) || "20094".equals(errorCode)
                        || "20098".equals(errorCode) || "20000".equals(errorCode) || "20096".equals(errorCode)) {
                    if ("20096".equals(errorCode)) {
                        getUIFragmentHelper().notifyFriends(BroadcastActions.homeworkChangeAction, null);
                    }
                    String error = ErrorCodeMapper.getInstance().getErrorHint(errorCode, response.getErrorDescription());
                    ToastUtil.showToast(getActivity(), error);
                    workerHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (examCache != null)
                                examCache.removeEntry("submitExam", homeworkId3 + AppUtils.getUserName());
                        }
                    });
                    releaseVoice();
                    return;
                }
            }

            recordAnswerAndAdvance();
        }
    }

    private void updateNavButtons(boolean startPlay) {
        if (questionList == null || questionList.isEmpty()) {
            return;
        }
        // Label choices: "作答概览" (answer overview) on the only or the last question, "下一题" (next
        // question) elsewhere. Whenever a later blank remains, the label is "下一空" (next blank).
        // The previous button is hidden on the first question.
        if (questionList.size() == 1) {
            nextButton.setText(startPlay ? "作答概览" : "下一空");
        } else if (currentIndex == questionList.size() - 1) {
            nextButton.setText(startPlay ? "作答概览" : "下一空");
            divider.setVisibility(View.VISIBLE);
            previewButton.setVisibility(View.VISIBLE);
        } else if (currentIndex == 0) {
            previewButton.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            nextButton.setText(startPlay ? "下一题" : "下一空");
        } else {
            previewButton.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            previewButton.setText("上一题");
            nextButton.setText(startPlay ? "下一题" : "下一空");
        }

        // A finished question gets a white label on the normal background, and a pending blank
        // gets a blue label on the blank background.
        nextButton.setTextColor(startPlay ? Color.WHITE :
                getResources().getColor(com.cyvorio.dotread.R.color.color_5ebaff));
        nextButton.setBackgroundResource(startPlay ? R.drawable.ic_play_common_next :
                R.drawable.ic_play_common_next_blank_bg);
    }

    private AnswerableQuestion.OnIndexChangeListener playerListener = new AnswerableQuestion.OnIndexChangeListener() {
        @Override
        public void onIndexChanged(int nowIndex
                , int count, boolean isAnswered) {
            // Runs each time the focus moves between blanks inside a question.
            updateNavButtons(canProceed());
        }
    };

    private void saveQuestionProgress(Question question, long answerDuration, boolean isRight) {
        // Nothing is recorded until restoreProgress has set up the record.
        if (progressRecord == null || answers == null) {
            return;
        }
        String answer = answers.get(question.questionId);

        AnswerInfo answerInfo = new AnswerInfo();
        answerInfo.questionId = question.questionId;
        answerInfo.redoAnswerId = question.redoAnswerId;
        answerInfo.answer = answer;
        answerInfo.cost = answerDuration;
        answerInfo.isRight = isRight;

        // The record's costTime is overwritten with the current spent time, without savedElapsed.
        // saveAndExit is the method that adds savedElapsed.
        progressRecord.addAnswer(answerInfo);
        progressRecord.costTime = (int) getSpentTime();
        // Any save still waiting is removed before a new one is posted, so quick answers in a row
        // lead to a single write.
        workerHandler.removeMessages(1);
        workerHandler.obtainMessage(1).sendToTarget();
    }

    private void handleWorkerMessage(Message msg) {
        switch (msg.what) {
            // Runs on the worker thread. Message 1 writes the progress record.
            case 1:
                if (progressRecord != null)
                    progressRecord.save();
                break;
        }
    }

    private ExamOverviewFragment.OverviewListener submitListener = new ExamOverviewFragment.OverviewListener() {
        @Override
        public void onQuestionSelected(int index, List<Question> questions) {
            // The user picked a question on the overview. The list reloads at that index, and the
            // progress bar is filled up to it. Setting submitted makes back return to the
            // overview. The preview guide is shown once.
            resetQuestionList(index, questions);
            initProgress(index, questions.size());
            submitted = true;
            showPreviewGuide();
        }

        @Override
        public void onSubmitRequested() {
            // Requesting submission from the overview saves progress and leaves through
            // saveAndExit.
            saveAndExit();
        }
    };

    private String buildSubmitJson(boolean isAutoSubmit) {
        String answerArray = "";
        try {
            JSONObject jsonObject = ApiUrls.buildCommonParams();
            JSONArray jArray = new JSONArray();

            if (questionInfo3 != null && questionInfo3.questions != null) {
                for (int i = 0; i < questionInfo3.questions.size(); i++) {
                    Question question = questionInfo3.questions.get(i);
                    String questionId = question.questionId;
                    // Questions with no stored answer or no stored duration are left out of the
                    // list.
                    Long answerSpendTime = answerDurations.get(questionId);
                    String answer = answers.get(questionId);
                    if (answer == null || answerSpendTime == null)
                        continue;
                    JSONObject answerObject = new JSONObject();
                    answerObject.put("questionId", questionId);
                    answerObject.put("questionID", questionId);
                    // For type 10 questions the answer field is sent empty. The stored answer is
                    // instead parsed as JSON, and its answerStage and stepQuestionList go into the
                    // entry.
                    answerObject.put("answer", question.questionType == 10 ? "" : answer);
                    answerObject.put("isAdapt", question.isAdapt ? 1 : 0);
                    answerObject.put("redoAnswerID", TextUtils.isEmpty(question.redoAnswerId) ? ""
                            : question.redoAnswerId);
                    answerObject.put("spendTime", answerSpendTime);

                    if (question.questionType == 10) {
                        JSONObject solve = new JSONObject(answer);
                        answerObject.put("answerStage", solve.optInt("answerStage"));
                        answerObject.put("stepQuestionList", solve.optJSONArray("stepQuestionList"));
                    }
                    jArray.put(answerObject);
                }
                Logger.d("exam_play", "Solve Problem answerObject: " + jArray.toString());
            }
            jsonObject.put("examId", homeworkId3);
            jsonObject.put("isAutoSubmit", isAutoSubmit ? 1 : 0);
            jsonObject.put("version", AccountManager.getVersionName(App.getAppContext()));
            jsonObject.put("list", jArray);
            return jsonObject.toString();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return answerArray;
    }

    public void recordAnswerAndAdvance() {
        // Only one retry dialog is open at a time.
        if (submitErrorDialog != null && submitErrorDialog.isShown()) {
            submitErrorDialog.dismiss();
        }

        submitErrorDialog = DialogHelper.showMessageDialog(
                getActivity(), "", "重新提交", "退出", "答题结果提交失败，请重试！",
                new DialogHelper.OnDialogItemSelectListener() {
                    @Override
                    public void onItemSelected(BaseDialog dialog, int index) {
                        // Choice 0 starts the type 2 load again to resend the answers. The other
                        // choice releases the voice and keeps the cached record.
                        if (index == 0) {
                            loadDefaultData(2);
                        } else {
                            releaseVoice();
                        }
                        submitErrorDialog.dismiss();
                    }
                });
        if (submitErrorDialog.getRootView() != null) {
            // The root view consumes every touch, and outside taps do not cancel the dialog, so
            // the user has to pick one of the two buttons.
            submitErrorDialog.getRootView().setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return true;
                        }
                    }
            );
        }

        submitErrorDialog.setCanceledOnTouchOutside(false);
        submitErrorDialog.show(this);
    }

    private void confirmLeave() {
        // Only one leave dialog is open at a time.
        if (leaveDialog != null && leaveDialog.isShown()) {
            leaveDialog.dismiss();
        }

        leaveDialog = DialogHelper.showHomeworkDialog(getActivity(),
                "暂时离开吗", "将保留答题进度", "确定", "取消",
                new DialogHelper.OnDialogItemSelectListener() {
                    @Override
                    public void onItemSelected(BaseDialog dialog, int index) {
                        // Confirming records an analytics event and then saves and exits. The
                        // progress record is kept for a later resume.
                        if (index == 0) {
                            AnalyticsUtils.trackEventName("b_homework_back");
                            saveAndExit();
                        }
                        dialog.dismiss();
                    }
                });
        leaveDialog.setCanceledOnTouchOutside(false);
        if (leaveDialog.getRootView() != null) {
            leaveDialog.getRootView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }
        leaveDialog.show(this);
    }

    private void saveAndExit() {
        if (progressRecord != null) {
            // The record's costTime becomes the time spent in this session plus the time from
            // earlier sessions.
            progressRecord.costTime = (int) getSpentTime() + (int) savedElapsed;
        }
        // Posts a final save, notifies the related fragments, and releases the voice.
        workerHandler.removeMessages(1);
        workerHandler.obtainMessage(1).sendToTarget();
        notifyFriendsDataChange(null);
        releaseVoice();
    }

    @Override
    public void finish() {
        // After a review visit, back saves the current answer and reopens the overview. Otherwise
        // the user is asked to confirm leaving.
        if (submitted) {
            saveCurrentAnswer();
            openResultPage();
        } else {
            confirmLeave();
        }
    }

    private void adjustStartTime() {
        answerStartTime -= costOffset;
    }

    private int restoreProgress() {
        int answeredCount = 0;
        // The key is the homework id plus the user name. A new record gets the same key in
        // homeworkIdWithToken.
        progressRecord = examCache.findEntry("submitExam", homeworkId3 + AppUtils.getUserName());
        if (progressRecord == null) {
            progressRecord = examCache.createEntry("submitExam", questionInfo3, true);
            progressRecord.homeworkIdWithToken = progressRecord.homeworkId + AppUtils.getUserName();
        }
        savedElapsed = progressRecord.costTime;
        // The record's question list is replaced with the questions from the current arguments.
        progressRecord.questionList = questionInfo3.questions;

        List<AnswerInfo> answerList = progressRecord.answerList;
        if (answerList != null) {
            long answerCost = 0;
            for (int i = 0; i < answerList.size(); i++) {
                AnswerInfo answerInfo = answerList.get(i);
                String val = answerInfo.answer;
                long cost = answerInfo.cost;
                answers.put(answerInfo.questionId, val);
                answerDurations.put(answerInfo.questionId, cost);
                // Progress slots are marked by position in the saved answer list, not by question
                // position.
                progressBar.setAnswer(i, true);
                answerCost += cost;
            }

            costOffset = savedElapsed - answerCost;
            answeredCount = answerList.size();
            // When every question already has an answer, the result is lowered by one so that it
            // points at the last question. For example, 3 of 5 answered returns 3, which resumes
            // at the fourth question, and 5 of 5 answered returns 4.
            if (answerList.size() > 0 && answeredCount == progressRecord.questionList.size()) {
                answeredCount--;
            }
        }
        return answeredCount;
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        String action = intent.getStringExtra(BroadcastActions.extraAction);
        // A broadcast with the exit-dialog action opens the same leave confirmation that back
        // uses.
        if (BroadcastActions.showExitDialogAction.equals(action)) {
            confirmLeave();
        }
    }

    @Override
    public Class<? extends BaseFragment<?>>[] getFriendsTags(Bundle args) {
        // These fragments receive the notifications this fragment sends after a submission or an
        // exit.
        return new Class[]{HomeworkFragment.class, HomeworkListFragment.class, HolidayHomeworkFragment.class,
                HomeworkRankFragment.class, HomeworkNewOverviewFragment.class, HomeworkDetailFragment.class,
                RewardFragment.class};
    }

    private void showRewardCard(String cardJson) {
        // An empty card JSON means no reward. Otherwise the card is parsed with Gson and
        // broadcast.
        if (!TextUtils.isEmpty(cardJson)) {
            RewardCardModel rewardCardModel = new GsonBuilder().create().fromJson(cardJson, RewardCardModel.class);
            RewardFragment.sendNewCardBroadcast(this, rewardCardModel);
        }
    }

    private void showPreviewGuide() {
        // The guide highlights the back button, and the flag is written right after it is shown,
        // so it appears only once.
        if (!PrefsUtils.getBoolean(previewGuideKey, false)) {
            previewGuide = new GuideBuilder(getActivity());
            previewGuide.setAlpha(204).setOverlayTarget(true).setHighlightPadding(30).setTargetView(backButton)
                    .addComponent(new ExamGuideThird()).show(getActivity());
            PrefsUtils.putBoolean(previewGuideKey, true);
        }
    }
}
