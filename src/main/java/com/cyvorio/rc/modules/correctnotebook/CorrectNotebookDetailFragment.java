/*
 * Shows a student's saved wrong questions one at a time, together with a bottom panel comparing
 * the correct answer with their last wrong answer. Two question types get their own players; all
 * others use the base PlayFragment view. On view creation, answers and timings cached under
 * "submitExam" for the exam id plus user name are loaded into the inherited
 * answers/answerDurations maps, and the timer start is shifted by the unattributed time.
 * Navigation labels are recomputed after each question change or evaluation. Action 1 fetches the
 * exam duration, which either extends the timer or ends the session. Action 0 posts a JSON body
 * built from the stored answers; on success or on a listed error code, the cached record is
 * removed on a private worker thread.
 */
package com.cyvorio.rc.modules.correctnotebook;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.error.ErrorCodeMapper;
import com.solsabex.framework.log.Logger;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.AccountManager;
import com.solsabex.framework.utils.DensityUtils;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.ThreadUtils;
import com.solsabex.framework.utils.ToastUtil;
import com.cyvorio.exercise.ExerciseHomePageFragment;
import com.cyvorio.rc.App;
import com.cyvorio.rc.base.bean.ExamAnswerInfo;
import com.cyvorio.rc.base.bean.ExamTimeInfo;
import com.cyvorio.rc.base.bean.HomeworkDetail2;
import com.cyvorio.rc.base.bean.WipedWrongResult;
import com.cyvorio.rc.base.bean.question.BlankAnswer;
import com.cyvorio.rc.base.bean.question.Question;
import com.cyvorio.rc.base.bean.question.Question2;
import com.cyvorio.rc.base.restore.AnswerInfo;
import com.cyvorio.rc.base.restore.HomeworkRecord;
import com.cyvorio.rc.base.restore.RestoreService;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.commons.dialog.StatsReporter;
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
import com.cyvorio.rc.modules.homework.dialog.ProblemSolveTipDialog;
import com.cyvorio.rc.modules.homework.exam.ExamGuideThird;
import com.cyvorio.rc.modules.homework.exam.ExamOverviewFragment;
import com.cyvorio.rc.modules.homework.overview.HWMatchQuestionView;
import com.cyvorio.rc.modules.homework.overview.HWVerticalCalculationQuestionView;
import com.cyvorio.rc.modules.homework.overview.HomeworkDetailFragment;
import com.cyvorio.rc.modules.homework.overview.HomeworkNewOverviewFragment;
import com.cyvorio.rc.modules.main.HomeworkFragment;
import com.cyvorio.rc.modules.parentreward.RewardFragment;
import com.cyvorio.rc.modules.parentreward.beans.RewardCardModel;
import com.cyvorio.rc.modules.playnative.base.PlayFragment;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.modules.util.DialogHelper;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.DraftPaperView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CorrectNotebookDetailFragment extends PlayFragment {

    /**
     * Exam id read from the arguments. Together with the user name it forms the key of the cached
     * "submitExam" record.
     */
    private String homeworkId2;

    /**
     * Set to true when the overview callback jumps to a question.
     */
    private boolean submitted;

    /**
     * Current "resubmit / exit" dialog. It is held so onAllQuestionsDone and
     * recordAnswerAndAdvance can dismiss a previous one before anything else is shown.
     */
    private CommonDialog retryDialog;

    @AttachViewId(R.id.ib_play_homework_back)
    View backButton;

    @AttachViewId(R.id.dpv_play_homework)
    DraftPaperView draftPaperView;

    @AttachViewId(R.id.tv_play_progress)
    public TextView progressText;

    @AttachViewId(R.id.tv_play_homework_draft_clear)
    TextView draftClearView;

    @AttachViewId(R.id.iv_play_homework_draft_close)
    View draftCloseView;

    /**
     * Builder for the one-time guide over the back button. It is kept in a field only after
     * showPreviewGuide creates it.
     */
    private GuideBuilder guideView;

    /**
     * Restore service fetched by name in onViewCreatedImpl. It is null before that, so
     * worker-thread callbacks check it before removing entries.
     */
    protected RestoreService questionRestoreHelper;

    /**
     * Cached record for this exam and user. restoreAnswers creates it if none exists,
     * submitFinished updates its costTime, and the worker thread saves it on message 1.
     */
    private HomeworkRecord submitState;

    /**
     * Time already recorded in the cached record before this session. It is added to the session's
     * spent time when the record is saved.
     */
    private long totalTime;

    /**
     * Part of totalTime not covered by the per-question costs. adjustTotalTime subtracts it from
     * answerStartTime so the timer resumes from the full recorded total.
     */
    private long spareTime;

    @AttachViewId(R.id.ll_answer_container)
    public LinearLayout answerContainer;

    @AttachViewId(R.id.rl_play_homework_bottom)
    public RelativeLayout bottomLayout;

    /**
     * Preference keys for the match-question guide and the math-reading guide. A missing value
     * reads as -1, meaning not shown yet; 1 is stored once shown.
     */
    private final String matchGuideType = "type_match_guide";
    private final String mathReadingGuideType = "type_math_reading_guide";

    // 预览引导是否已显示过的存储键
    private final String previewGuideKey = "from_preview_guide_show";

    /**
     * Exam data passed in the arguments. Its questions list is the source for the question order,
     * the progress total and the submit body.
     */
    private HomeworkDetail2 questionInfo2;

    /**
     * Subject code from the arguments. trackPageEvent reads it to pick the stats event name.
     */
    private int subjectType;

    /**
     * Index of the question currently shown. It is updated after super.showQuestion and read by
     * navigation, createAnswerView and updateNavButtons.
     */
    private int currentIndex;

    /**
     * Reads the exam id, subject and HomeworkDetail2 from the arguments and inflates the layout.
     * getArguments() must be non-null, and the question-info entry must be present:
     * onViewCreatedImpl dereferences questionInfo2 without checking.
     */
    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        trackPageEvent(9);
        homeworkId2 = getArguments().getString("bundle_args_homeworkId");
        subjectType = getArguments().getInt("bundle_args_subject_type");
        questionInfo2 = (HomeworkDetail2) getArguments().getSerializable("bundle_args_question_info");
        return View.inflate(getContext(), R.layout.layout_correct_notebook_detail, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Must be fetched before restoreAnswers runs further down, which reads and creates entries
        // through it.
        questionRestoreHelper = (RestoreService) getUIFragmentHelper().getService("com.cyvorio.rc.service_questionRestore");
        backButton.setOnClickListener(clickListener);
        draftClearView.setOnClickListener(clickListener);
        draftCloseView.setOnClickListener(clickListener);

        // A dedicated HandlerThread keeps record saves and cache removal off the main thread. Its
        // looper is quit in onDestroyViewImpl; runnables posted after that are not run.
        HandlerThread handlerThread = new HandlerThread("handler_homework");
        handlerThread.start();
        workerHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                onHandlerMessage(msg);
            }
        };

        // Sets the draft "clear" label's colour depending on whether the redo stack is empty. It
        // uses color_white_100 when the flag is true and color_white_50 otherwise.
        draftPaperView.setDraftPaperListener(new DraftPaperView.DraftPaperListener() {
            @Override
            public void onPathsChanged(boolean redoIsEmpty) {
                draftClearView.setTextColor(redoIsEmpty ? getResources().getColor(com.cyvorio.dotread.R.color.color_white_100) : getResources().getColor(com.cyvorio.dotread.R.color.color_white_50));
            }
        });

        // Order matters. restoreAnswers fills the answer maps and returns the resume index before
        // loadQuestionList uses them. adjustTotalTime then moves the timer start using the
        // spareTime it computed.
        int index = restoreAnswers();
        loadQuestionList(index, questionInfo2.questions);
        adjustTotalTime();
        getUIFragmentHelper().pauseAudio();
    }

    /**
     * Moves the start timestamp back by spareTime so elapsed time counts time already spent.
     * Example: answerStartTime 10000 and spareTime 40 give 9960. If nothing was restored,
     * spareTime stays 0 and nothing changes.
     */
    private void adjustTotalTime() {
        answerStartTime -= spareTime;
    }

    /**
     * Loads or creates the cached record, copies each saved answer and its cost into the answer
     * maps, and returns the index to resume at.
     */
    private int restoreAnswers() {
        // The record is looked up by exam id plus user name, so each user on the device has a
        // separate cache for the same exam.
        String ownerKey = homeworkId2 + AppUtils.getUserName();
        submitState = questionRestoreHelper.findEntry("submitExam", ownerKey);
        if (submitState == null) {
            submitState = questionRestoreHelper.createEntry("submitExam", questionInfo2, true);
            submitState.homeworkIdWithToken = submitState.homeworkId + AppUtils.getUserName();
        }
        // Read before the question list is replaced, so the saved cost survives even though the
        // questions come from the arguments.
        totalTime = submitState.costTime;
        submitState.questionList = questionInfo2.questions;
        List<AnswerInfo> answerList = submitState.answerList;
        // Resumes at the first unanswered position. With no answer list this stays 0.
        int index = 0;
        if (answerList != null) {
            long costTime = 0;
            for (int i = 0; i < answerList.size(); i++) {
                AnswerInfo info = answerList.get(i);
                String answer = info.answer;
                long cost = info.cost;
                answers.put(info.questionId, answer);
                answerDurations.put(info.questionId, cost);
                costTime += cost;
            }
            // Example: a costTime of 100 and saved costs of 10, 20 and 30 give a spareTime of 40.
            spareTime = totalTime - costTime;
            // Assumes answers were saved in question order, so the count is the next question's
            // index. Example: 3 saved answers out of 5 questions resume at index 3.
            index = answerList.size();
            // When every question has an answer, the count would be one past the end. Example: 5
            // of 5 resumes at index 4, the last question.
            if (answerList.size() > 0 && index == submitState.questionList.size()) {
                --index;
            }
        }
        return index;
    }

    private void onDataRefresh() {
    }

    /**
     * For showExitDialogAction it calls onDataRefresh, which has an empty body. Every other action
     * is handled only by the superclass.
     */
    @Override
    public void onFriendsDataChange(Intent dataIntent) {
        super.onFriendsDataChange(dataIntent);
        String action = dataIntent.getStringExtra(BroadcastActions.ACTION_KEY);
        if (BroadcastActions.showExitDialogAction.equals(action)) {
            onDataRefresh();
        }
    }

    /**
     * Returns the seven fragment classes treated as friends of this fragment for the framework's
     * data-change broadcasts.
     */
    @Override
    public Class<? extends BaseFragment<?>>[] getFriendsTags(Bundle args) {
        return new Class[]{HomeworkFragment.class, HomeworkListFragment.class, HolidayHomeworkFragment.class, HomeworkRankFragment.class, HomeworkNewOverviewFragment.class, HomeworkDetailFragment.class, RewardFragment.class};
    }

    /**
     * The timer runs whenever exam data was supplied. It does not depend on which question is
     * shown.
     */
    @Override
    protected boolean isTimerRunning() {
        return questionInfo2 != null;
    }

    /**
     * Ends the session. It pauses audio, closes any pending retry dialog, clears the question
     * views, then makes the load-type-2 call with the expired flag.
     */
    @Override
    protected void onAllQuestionsDone(boolean expired) {
        getUIFragmentHelper().pauseAudio();
        if (retryDialog != null) {
            retryDialog.dismiss();
        }
        // questionContainer is inherited and may not be set yet, hence the null check.
        if (questionContainer != null) {
            questionContainer.removeAllViews();
        }
        // The same load type 2 is used by the retry dialog's "resubmit" button, but that call
        // passes no expired flag.
        loadDefaultData(2, expired);
    }

    /**
     * Chooses the player by question type. Any type other than 10, 17 and 30 falls back to the
     * base class.
     */
    @Override
    protected AnswerableQuestion createQuestionView(Question question) {
        AnswerableQuestion player;
        // currentIndex and questionList.size() are passed at construction, so this player gets the
        // index held when it is built.
        if (question.questionType == 10) {
            player = new CorrectNotebookQuizPlayer(getContext(), questionInfo, currentIndex, questionList.size(), null);
        } else if (question.questionType == 17 || question.questionType == 30) {
            // Types 17 and 30 use ReadQuestionController. Its page refresher calls
            // onEvaluated(false), whose only effect here is to relabel the nav buttons after an
            // internal page change.
            player = new ReadQuestionController(getContext(), questionInfo);
            ((ReadQuestionController) player).setPageRefresher(new ReadQuestionController.PageRefresher() {
                @Override
                public void refresh() {
                    onEvaluated(false);
                }
            });
        } else {
            player = super.createQuestionView(question);
        }
        return player;
    }

    /**
     * After the base class shows the question, this records the index, refreshes the nav buttons
     * and installs an index listener. For ordinary questions it also rebuilds the bottom answer
     * panel.
     */
    @Override
    protected void showQuestion(int questionIndex) {
        super.showQuestion(questionIndex);
        currentIndex = questionIndex;
        // Called both now and from the index listener. Labels therefore follow blank focus inside
        // fill-in views as well as question changes.
        updateNavButtons(isAtFinalStep());
        setExternalIndexListener(new AnswerableQuestion.OnIndexChangeListener() {

            @Override
            public void onIndexChanged(int index, int total, boolean valid) {
                boolean isFinal = isAtFinalStep();
                updateNavButtons(isFinal);
            }
        });

        // The two custom players carry their own answer display, so only other question types get
        // the right/wrong comparison panel.
        if (!(answerView instanceof CorrectNotebookQuizPlayer) && !(answerView instanceof ReadQuestionController)) {
            answerContainer.removeAllViews();
            answerContainer.addView(createAnswerView(), LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Deferred so the heights compare the freshly added panel. If it fills the space
            // between bottomLayout and nextContainer, its height is cut by 200dp. Example: bottom
            // 1000px, next 200px and panel 800px give 800 - dip2px(200).
            ThreadUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 答案区高度占满时缩小200dp
                    if (answerContainer.getHeight() == (bottomLayout.getHeight() - nextContainer.getHeight())) {
                        ViewGroup.LayoutParams mLayoutParams = answerContainer.getLayoutParams();
                        mLayoutParams.height = answerContainer.getHeight() - DensityUtils.dip2px(200);
                        mLayoutParams.width = answerContainer.getWidth();
                        answerContainer.setLayoutParams(mLayoutParams);
                    }

                }
            }, 0);
        }
    }

    /**
     * Decides whether the learner is on the last input of the current view. Only
     * FillBlankQuestionView and WordBlankView report counts; for any other view total stays 0 and
     * the result is true.
     */
    private boolean isAtFinalStep() {
        int total = 0;
        boolean lastFocused = false;
        if (answerView instanceof FillBlankQuestionView) {
            total = ((FillBlankQuestionView) answerView).getEditableCount();
            lastFocused = ((FillBlankQuestionView) answerView).isLastFocused();
        }
        if (answerView instanceof WordBlankView) {
            total = ((WordBlankView) answerView).getBlankCount();
            lastFocused = ((WordBlankView) answerView).isLastBlank();
        }
        // With zero or one blank the view counts as final. Example: 3 editable blanks with focus
        // on the second gives false; a single blank gives true.
        boolean isFinal = true;
        if (total > 1) {
            isFinal = lastFocused;
        }
        return isFinal;
    }

    /**
     * Runs the base preparation, then hides the inherited keyboard. For a non-null question it
     * also updates the progress text and may show the first-time guide or tip dialog. It always
     * returns false.
     */
    @Override
    protected boolean prepareQuestion(int index) {
        super.prepareQuestion(index);
        // The keyboard is hidden on every question change. Any view that needs it must show it
        // again itself.
        keyboardContainer.setVisibility(View.GONE);
        Question question = getQuestion(index);
        if (question != null) {
            // Shows a 1-based position against the total. Example: index 2 of 7 questions formats
            // 3 and 7 into the title string.
            progressText.setText(String.format(getString(R.string.correct_notebook_detail_title), index + 1, questionInfo2.questions.size()));
            showGuide(question);
            showSolveProblemDialog(question);
        }
        // Returns false regardless of the base call's result.
        return false;
    }

    /**
     * Shows the tip dialog on type-10 questions until the preference "math_problem_sovle" is 1.
     * That value is written only inside the close listener.
     */
    private void showSolveProblemDialog(final Question question) {
        int mSolveProblemStorage = PrefsUtils.getInt("math_problem_sovle", 0);
        boolean notShownYet = mSolveProblemStorage == 0;
        if (question.questionType == 10 && notShownYet) {
            final ProblemSolveTipDialog tipDialog = (ProblemSolveTipDialog) BaseDialog.createCenterDialog(getActivity(), ProblemSolveTipDialog.class, 0);
            tipDialog.setCloseListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PrefsUtils.putInt("math_problem_sovle", 1);
                    tipDialog.dismiss();
                }
            });
            // Touches outside do not close the dialog. Closing through the close listener is
            // therefore the path that records it as seen.
            tipDialog.setCanceledOnTouchOutside(false);
            tipDialog.show(this);
        }
    }

    /**
     * Shows at most one guide per call. The match guide for type 11 takes priority. The
     * math-reading guide is considered only when the match guide is not shown in this call.
     */
    private void showGuide(Question question) {
        // 连线题引导
        int matchGuideState = PrefsUtils.getInt(matchGuideType, -1);
        if (matchGuideState < 0 && question.questionType == 11) {

            // The flag is stored before the fragment is shown, so the guide is shown at most once
            // even if showing it fails.
            PrefsUtils.putInt(matchGuideType, 1);

            MatchGuideFragment fragment = newFragment(getActivity(), MatchGuideFragment.class);
            fragment.setImageResIds(new int[]{R.drawable.guide_match_1, R.drawable.guide_match_2,
                    R.drawable.guide_match_3, R.drawable.guide_match_4, R.drawable.guide_match_5});
            showFragment(fragment);

            // 数学阅读的引导
        } else if (PrefsUtils.getInt(mathReadingGuideType, -1) < 0 && question.readingType == Question.mathReadingType) {

            // Same pattern as above: mark the guide as shown, then show a single-image guide.
            PrefsUtils.putInt(mathReadingGuideType, 1);

            MatchGuideFragment fragment = newFragment(getActivity(), MatchGuideFragment.class);
            fragment.setImageResIds(new int[]{R.drawable.guide_math_reading});
            showFragment(fragment);
        }
    }

    /**
     * Submitting an answer here only advances. Nothing is sent to the server from this path.
     */
    @Override
    protected void submitCurrentAnswer() {
        if (answerView != null) {
            goToNextQuestion();
        }
    }

    /**
     * Moves to the next question when one exists. For the two custom players it moves only when
     * validate() returns false; when it returns true the current question stays on screen.
     */
    @Override
    protected void goToNextQuestion() {
        if (answerView != null) {
            if (answerView instanceof CorrectNotebookQuizPlayer) {
                // On the last question nothing happens, because the index check blocks the move.
                if (!answerView.validate()) {
                    if (currentIndex + 1 < questionList.size()) {
                        showQuestion(currentIndex + 1);
                    }
                }
            } else if (answerView instanceof ReadQuestionController) {
                if (!answerView.validate()) {
                    if (currentIndex + 1 < questionList.size()) {
                        showQuestion(currentIndex + 1);
                    }
                }
            } else {
                if (currentIndex + 1 < questionList.size()) {
                    showQuestion(currentIndex + 1);
                }
            }
        }
    }

    /**
     * A reading question first tries to page back inside itself. Only when moveToPrevious returns
     * false does navigation fall back to the previous question.
     */
    @Override
    protected void goToPreviousQuestion() {
        if (answerView instanceof ReadQuestionController) {
            if (!((ReadQuestionController) answerView).moveToPrevious()) {
                super.goToPreviousQuestion();
            }
        } else {
            super.goToPreviousQuestion();
        }
    }

    /**
     * Index 0 has no previous question, so the call does nothing there.
     */
    @Override
    protected void showPreviousQuestion() {
        if (currentIndex >= 1) {
            showQuestion(currentIndex - 1);
        }
    }

    /**
     * The correctness flag is ignored. Any evaluation only recomputes the nav button labels and
     * visibility.
     */
    @Override
    protected void onEvaluated(boolean correct) {
        updateNavButtons(isAtFinalStep());
    }

    /**
     * Quitting the worker looper stops its thread. Saves or removals still queued at that point
     * are not run.
     */
    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        if (workerHandler != null) {
            workerHandler.getLooper().quit();
        }
        getUIFragmentHelper().resumeAudio();
    }

    /**
     * Action 1 builds a GET for the exam time. Action 0 builds the submit POST, where values[0] is
     * an optional Boolean auto-submit flag. Other actions go to the base class.
     */
    @Override
    public DataResponse onProcess(int actionType, int dataType, Object... values) {
        if (actionType == 1) {
            String examTimeUrl = ApiUrls.getExamTimeUrl(homeworkId2);
            return new RequestBuilder<>().get(examTimeUrl, new ExamTimeInfo(), -1);
        } else if (actionType == 0) {
            // Without a non-null first value, the submission is treated as manual and sent as
            // isAutoSubmit 0.
            boolean autoSubmit = false;
            if (values != null && values.length > 0 && values[0] != null) {
                autoSubmit = (boolean) values[0];
            }
            String body = buildSubmitJson(autoSubmit);
            // buildSubmitJson returns "" when JSON building throws. No request is built then, and
            // null is returned.
            if (TextUtils.isEmpty(body)) {
                return null;
            }
            String url = ApiUrls.getExamSubmitUrl();
            return new RequestBuilder<>().post(url, null, body, new ExamAnswerInfo());
        }
        return super.onProcess(actionType, dataType, values);
    }

    /**
     * Handles the results of the exam-time fetch and the answer submission.
     */
    @Override
    public void onGet(int actionType, int dataType, DataResponse result, Object... values) {
        super.onGet(actionType, dataType, result, values);
        if (actionType == 1) {
            ExamTimeInfo info = (ExamTimeInfo) result;
            // If the server's duration equals the local match time, no extension was granted. The
            // timer is stopped and the session ends as expired.
            if (info != null && info.examDuration == this.questionInfo2.matchTime) {
                cancelTick();
                onAllQuestionsDone(true);
            } else {
                // A positive difference extends both the match time and the remaining time by the
                // same amount before the tick restarts. Example: matchTime 30 and examDuration 40
                // give a delta of 10, so examRemainTime grows by 10. A smaller duration ends the
                // session as expired.
                int delta = info.examDuration - this.questionInfo2.matchTime;
                if (delta > 0) {
                    this.questionInfo2.matchTime = info.examDuration;
                    this.questionInfo2.examRemainTime += delta;
                    ToastUtil.showToast(getActivity(), "已延长评测时间，不要着急~");
                    scheduleTick();
                } else {
                    cancelTick();
                    onAllQuestionsDone(true);
                }
            }
        } else if (actionType == 0) {
            // After a successful submit, the cached record for this exam and user is removed on
            // the worker thread.
            workerHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (questionRestoreHelper != null) {
                        questionRestoreHelper.removeEntry("submitExam", homeworkId2 + AppUtils.getUserName());
                    }
                }
            });
            WipedWrongResult wipedWrongResult = (WipedWrongResult) result;
            // The reward card JSON is stored in preferences under "bundle.key.new.card" before it
            // is broadcast.
            PrefsUtils.putString("bundle.key.new.card", wipedWrongResult.cardJson);
            showNewCardReward(wipedWrongResult.cardJson);
            loadData2(result);

            // The service fetched as "com.cyvorio.wb_integral" is cast to CardObservable. It is
            // notified with the integral, grade and level from the submit response.
            CardObservable cardObservable = (CardObservable) getUIFragmentHelper().getService("com.cyvorio.wb_integral");
            cardObservable.getListenerManager().notifyCardDataChanged(wipedWrongResult.userIntegral, 0, wipedWrongResult.gradeId, wipedWrongResult.gradeName, wipedWrongResult.integralLevel);

            // Tells other screens this exam is "done", passing the right rate and added integral
            // from the response.
            BroadcastActions.notifyHomeworkChange(this, homeworkId2, "done", wipedWrongResult.rightRate, wipedWrongResult.addIntegral);
        }
    }

    /**
     * An empty or null card JSON sends nothing. Otherwise the JSON is parsed into a
     * RewardCardModel and broadcast through RewardFragment.
     */
    private void showNewCardReward(String json) {
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new GsonBuilder().create();
            RewardCardModel rewardCardModel = gson.fromJson(json, RewardCardModel.class);

            RewardFragment.sendNewCardBroadcast(this, rewardCardModel);
        }
    }

    /**
     * Failure handling is skipped once the activity is null or finishing, since it would show
     * dialogs or toasts.
     */
    @Override
    public void onFail(int actionType, int dataType, DataResponse errMsg, Object... values) {
        super.onFail(actionType, dataType, errMsg, values);
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // A failed time fetch ends the session as expired rather than retrying.
        if (actionType == 1) {
            onAllQuestionsDone(true);
        } else {
            // For a failed submit, a null error or any code outside the listed set leads to the
            // retry dialog. For listed codes, the mapped hint is shown, the cache is cleared and
            // the voice is released.
            showContent();
            if (errMsg != null) {
                String code = errMsg.getRawResult();
                if (!"20013".equals(code) && !"20025".equals(code) && !"20094".equals(code)
                        && !"20098".equals(code) && !"20000".equals(code)
                        && !"20096".equals(code)) {
                    recordAnswerAndAdvance();
                } else {
                    // Only this one listed code also notifies friends with homeworkChangeAction.
                    if ("20096".equals(code)) {
                        getUIFragmentHelper().notifyFriends(BroadcastActions.homeworkChangeAction, null);
                    }
                    String errorCode = ErrorCodeMapper.getInstance().getErrorHint(code, errMsg.getErrorDescription());
                    ToastUtil.showToast(getActivity(), errorCode);
                    // 本地保存的缓存答案还是要清空
                    workerHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the worker thread, like the removal after a successful
                            // submit.
                            if (questionRestoreHelper != null) {
                                questionRestoreHelper.removeEntry("submitExam", homeworkId2 + AppUtils.getUserName());
                            }
                        }
                    });
                    releaseVoice();
                }
            } else {
                recordAnswerAndAdvance();
            }
        }
    }

    /**
     * Replaces any visible retry dialog with a new modal one. Button index 0 reruns the
     * load-type-2 call; the other button releases the voice. Either way the dialog is dismissed.
     */
    public void recordAnswerAndAdvance() {
        // The old dialog is dismissed only if it is showing. The field is then overwritten by the
        // new dialog.
        if (retryDialog != null && retryDialog.isShown()) {
            retryDialog.dismiss();
        }
        retryDialog = DialogHelper.showMessageDialog(getActivity(), "", "重新提交", "退出",
                "答题结果提交失败，请重试！", new DialogHelper.OnDialogItemSelectListener() {
                    @Override
                    public void onItemSelected(BaseDialog alertDialog, int index) {
                        if (index == 0) {
                            loadDefaultData(2);
                        } else {
                            releaseVoice();
                        }
                        retryDialog.dismiss();
                    }
                });
        // The root view's touch listener returns true for every event, so touches on the dialog's
        // root are consumed and do not reach anything else.
        if (retryDialog.getRootView() != null) {
            retryDialog.getRootView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true;
                }
            });
        }
        retryDialog.setCanceledOnTouchOutside(false);
        retryDialog.show(this);
    }

    /**
     * Sets nav button labels, visibility and backgrounds for the current view type and position.
     * The parameter is not read. With no questions loaded it returns early.
     */
    private void updateNavButtons(boolean enabled) {
        if (questionList == null || questionList.isEmpty()) {
            return;
        }

        // Every button is first made visible and white. The branches below then hide or relabel
        // them.
        nextButton.setVisibility(View.VISIBLE);
        divider.setVisibility(View.VISIBLE);
        previewButton.setVisibility(View.VISIBLE);
        nextButton.setTextColor(Color.WHITE);
        previewButton.setTextColor(Color.WHITE);
        // For the step-by-step player, the inherited currentSubIndex selects the step in
        // problemSolvingInfo.stepQuestions, and that step's end and formerQuestion flags choose
        // the labels.
        if (answerView instanceof CorrectNotebookQuizPlayer) {
            Question question = getQuestion(currentIndex);
            Question2 problemSolve = question.problemSolvingInfo.stepQuestions.get(currentSubIndex);
            // On the final step, previous reads "上一问". Next is hidden only on the last question
            // and otherwise reads "下一题".
            if (problemSolve.end) {
                previewButton.setText("上一问");
                previewButton.setVisibility(View.VISIBLE);
                if (currentIndex == questionList.size() - 1) {
                    nextButton.setVisibility(View.GONE);
                    divider.setVisibility(View.GONE);
                } else {
                    nextButton.setVisibility(View.VISIBLE);
                    divider.setVisibility(View.VISIBLE);
                    nextButton.setText("下一题");
                }
            } else {
                // formerQuestion 0 is handled as the first step. Next reads "下一问", and previous is
                // hidden on question 0 or reads "上一题" elsewhere.
                if (problemSolve.formerQuestion == 0) {
                    nextButton.setVisibility(View.VISIBLE);
                    nextButton.setText("下一问");
                    if (currentIndex == 0) {
                        previewButton.setVisibility(View.GONE);
                        divider.setVisibility(View.GONE);
                    } else {
                        previewButton.setVisibility(View.VISIBLE);
                        divider.setVisibility(View.VISIBLE);
                        previewButton.setText("上一题");
                    }
                } else {
                    previewButton.setVisibility(View.VISIBLE);
                    nextButton.setVisibility(View.VISIBLE);
                    divider.setVisibility(View.VISIBLE);
                    nextButton.setText("下一问");
                    previewButton.setText("上一问");
                }
            }
        } else if (answerView instanceof ReadQuestionController) {
            // For reading questions, the controller's hasNext/hasPrevious pick a "问" label for
            // moving within the question and a "题" label for crossing to another question. The
            // gray background marks a side that cannot move.
            boolean hasNext = ((ReadQuestionController) answerView).hasNext();
            boolean hasPrevious = ((ReadQuestionController) answerView).hasPrevious();

            // On question 0 the result also depends on whether it is the only question. When the
            // only question cannot page either way, all three buttons are hidden.
            if (currentIndex == 0) {
                if (questionList.size() == 1) {
                    if (!hasNext && !hasPrevious) {
                        // 只有一个富文本题，且不能上一页，不能下一页，隐藏按钮
                        previewButton.setVisibility(View.GONE);
                        nextButton.setVisibility(View.GONE);
                        divider.setVisibility(View.GONE);
                    } else if (!hasNext) {
                        // 只有一个富文本题，不能下一页，可以上一页
                        nextButton.setText("下一问");
                        previewButton.setText("上一问");
                        nextButton.setBackgroundResource(R.drawable.correct_notebook_gray_btn_bg);
                        previewButton.setBackgroundResource(R.drawable.ic_play_common_next_bg);
                    } else if (!hasPrevious) {
                        // 只有一个富文本题，不能上一页，可以下一页
                        previewButton.setText("上一问");
                        nextButton.setText("下一问");
                        previewButton.setBackgroundResource(R.drawable.correct_notebook_gray_btn_bg);
                        nextButton.setBackgroundResource(R.drawable.ic_play_common_next_bg);
                    } else {
                        previewButton.setBackgroundResource(R.drawable.ic_play_common_next_bg);
                        nextButton.setBackgroundResource(R.drawable.ic_play_common_next_bg);
                        nextButton.setText("下一问");
                        previewButton.setText("上一问");
                    }
                } else {
                    if (!hasNext && !hasPrevious) {
                        // 第一道富文本题，且不能上一页，不能下一页
                        previewButton.setText("上一题");
                        nextButton.setText("下一题");
                        nextButton.setBackgroundResource(R.drawable.ic_play_common_next_bg);
                        previewButton.setBackgroundResource(R.drawable.correct_notebook_gray_btn_bg);
                    } else if (!hasNext) {
                        // 第一道富文本题，不能下一页，可以上一页，
                        previewButton.setText("上一问");
                        nextButton.setText("下一题");
                        nextButton.setBackgroundResource(R.drawable.ic_play_common_next_bg);
                        previewButton.setBackgroundResource(R.drawable.ic_play_common_next_bg);
                    } else if (!hasPrevious) {
                        // 第一道富文本题，不能上一页，可以下一页，
                        previewButton.setText("上一问");
                        nextButton.setText("下一问");
                        previewButton.setBackgroundResource(R.drawable.correct_notebook_gray_btn_bg);
                        nextButton.setBackgroundResource(R.drawable.ic_play_common_next_bg);
                    } else {
                        nextButton.setText("下一问");
                        previewButton.setText("上一问");
                        previewButton.setBackgroundResource(R.drawable.ic_play_common_next_bg);
                        nextButton.setBackgroundResource(R.drawable.ic_play_common_next_bg);
                    }
                }
            } else if (currentIndex == questionList.size() - 1) {
                if (!hasNext && !hasPrevious) {
                    // 最后一道富文本题，且不能上一页，不能下一页
                    nextButton.setText("下一题");
                    previewButton.setText("上一题");
                    nextButton.setBackgroundResource(R.drawable.correct_notebook_gray_btn_bg);
                    previewButton.setBackgroundResource(R.drawable.ic_play_common_next_bg);
                } else if (!hasNext) {
                    // 最后一道富文本题，不能下一页，可以上一页，
                    nextButton.setText("下一题");
                    previewButton.setText("上一问");
                    nextButton.setBackgroundResource(R.drawable.correct_notebook_gray_btn_bg);
                    previewButton.setBackgroundResource(R.drawable.ic_play_common_next_bg);
                } else if (!hasPrevious) {
                    // 最后一道富文本题，不能上一页，可以下一页，
                    nextButton.setText("下一问");
                    previewButton.setText("上一题");
                    previewButton.setBackgroundResource(R.drawable.ic_play_common_next_bg);
                    nextButton.setBackgroundResource(R.drawable.ic_play_common_next_bg);
                } else {
                    nextButton.setText("下一问");
                    previewButton.setText("上一问");
                    previewButton.setBackgroundResource(R.drawable.ic_play_common_next_bg);
                    nextButton.setBackgroundResource(R.drawable.ic_play_common_next_bg);
                }
            } else {
                // For a middle question both sides can always move, so both backgrounds use the
                // normal drawable and only the labels change.
                previewButton.setBackgroundResource(R.drawable.ic_play_common_next_bg);
                nextButton.setBackgroundResource(R.drawable.ic_play_common_next_bg);
                if (!hasNext && !hasPrevious) {
                    nextButton.setText("下一题");
                    previewButton.setText("上一题");
                } else if (!hasNext) {
                    previewButton.setText("上一问");
                    nextButton.setText("下一题");
                } else if (!hasPrevious) {
                    nextButton.setText("下一问");
                    previewButton.setText("上一题");
                } else {
                    nextButton.setText("下一问");
                    previewButton.setText("上一问");
                }
            }
        } else {
            // Other question types: a single question hides all buttons. Otherwise the first or
            // last position greys out the side with nothing to move to.
            if (questionList.size() == 1) {
                previewButton.setVisibility(View.GONE);
                nextButton.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
            } else {
                previewButton.setText("上一题");
                nextButton.setText("下一题");
                if (currentIndex == questionList.size() - 1) {
                    nextButton.setBackgroundResource(R.drawable.correct_notebook_gray_btn_bg);
                    previewButton.setBackgroundResource(R.drawable.ic_play_common_next_bg);
                } else if (currentIndex == 0) {
                    nextButton.setBackgroundResource(R.drawable.ic_play_common_next_bg);
                    previewButton.setBackgroundResource(R.drawable.correct_notebook_gray_btn_bg);
                } else {
                    previewButton.setBackgroundResource(R.drawable.ic_play_common_next_bg);
                    nextButton.setBackgroundResource(R.drawable.ic_play_common_next_bg);
                }
            }
        }
    }

    /**
     * Builds the submit body from the common params, adding examId, isAutoSubmit, the app version
     * and a list of per-question entries. Any exception is printed and yields "".
     */
    private String buildSubmitJson(boolean isAutoSubmit) {
        try {
            JSONObject body = ApiUrls.buildCommonParams();
            JSONArray listArray = new JSONArray();
            // Questions lacking either a stored answer or a stored duration are left out of the
            // list entirely.
            if (questionInfo2 != null && questionInfo2.questions != null) {
                for (int i = 0; i < questionInfo2.questions.size(); ++i) {
                    Question question = questionInfo2.questions.get(i);
                    String id = question.questionId;
                    Long costTime = this.answerDurations.get(id);
                    String answer = this.answers.get(id);
                    if (answer != null && costTime != null) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("questionId", id);
                        jsonObject.put("questionID", id);
                        // For type 10, the stored answer is a JSON object. The "answer" field is
                        // sent empty, and answerStage and stepQuestionList are copied from that
                        // object below.
                        if (question.questionType == 10) {
                            jsonObject.put("answer", "");
                        } else {
                            jsonObject.put("answer", answer);
                        }
                        jsonObject.put("isAdapt", question.isAdapt ? 1 : 0);
                        // A null or empty redo answer id is sent as an empty string.
                        jsonObject.put("redoAnswerID", TextUtils.isEmpty(question.redoAnswerId) ? "" : question.redoAnswerId);
                        jsonObject.put("spendTime", costTime);
                        if (question.questionType == 10) {
                            JSONObject answerObject = new JSONObject(answer);
                            jsonObject.put("answerStage", answerObject.optInt("answerStage"));
                            jsonObject.put("stepQuestionList", answerObject.optJSONArray("stepQuestionList"));
                        }
                        listArray.put(jsonObject);
                    }
                }
                Logger.d("qifa", "Solve Problem answerObject: " + listArray.toString());
            }
            body.put("examId", homeworkId2);
            body.put("isAutoSubmit", isAutoSubmit ? 1 : 0);
            body.put("version", AccountManager.getVersionName(App.getAppContext()));
            body.put("list", listArray);
            return body.toString();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Runs on the worker thread. Message 1 persists submitState; other message codes are ignored.
     */
    private void onHandlerMessage(Message msg) {
        switch (msg.what) {
            case 1:
                if (submitState != null) {
                    submitState.save();
                }
                break;
        }
    }

    /**
     * Sends page statistics. Only stat 9 is handled, and its event name depends on subjectType: 0
     * gives "smb9", 1 gives "scb9", and any other value gives "seb9".
     */
    protected void trackPageEvent(int stat, Object... fmtParams) {
        HashMap<String, String> params = new HashMap<>();
        // A pay status of -1 leaves "status" out of the params. Otherwise the value sent is one
        // less than the status, e.g. 2 is sent as "1".
        if (ExerciseHomePageFragment.mPayStatus != -1) {
            params.put("status", (ExerciseHomePageFragment.mPayStatus - 1) + "");
        }
        switch (stat) {
            case 9:
                if (subjectType == 0) {
                    StatsReporter.sendStats("smb9", params, false);
                } else if (subjectType == 1) {
                    StatsReporter.sendStats("scb9", params, false);
                } else {
                    StatsReporter.sendStats("seb9", params, false);
                }
                break;
        }
    }

    /**
     * Dispatches the draft-paper buttons by view id. Back calls the overridden finish, which only
     * releases the voice.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ib_play_homework_back:
                    finish();
                    break;
                case R.id.tv_play_homework_draft_clear:
                    draftPaperView.clear();
                    break;
                // Close hides the draft paper and both of its controls together. The draft-button
                // case below makes the same three visible.
                case R.id.iv_play_homework_draft_close:
                    draftPaperView.setVisibility(View.GONE);
                    draftClearView.setVisibility(View.GONE);
                    draftCloseView.setVisibility(View.GONE);
                    break;
                case R.id.tv_play_homework_draft:
                    draftPaperView.setVisibility(View.VISIBLE);
                    draftClearView.setVisibility(View.VISIBLE);
                    draftCloseView.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    /**
     * Overridden to release the voice only. The base finish behaviour is not invoked from here.
     */
    @Override
    public void finish() {
        releaseVoice();
    }

    /**
     * Overview callbacks. Selecting a question reloads the list at that index, sets submitted and
     * shows the one-time back-button guide. A submit request saves the record and releases the
     * voice.
     */
    private ExamOverviewFragment.OverviewListener homeworkCallback = new ExamOverviewFragment.OverviewListener() {

        @Override
        public void onQuestionSelected(int index, List<Question> questions) {
            resetQuestionList(index, questions);
            submitted = true;
            showPreviewGuide();
        }

        @Override
        public void onSubmitRequested() {
            submitFinished();
        }
    };

    /**
     * Persists the session's time into the cached record, notifies friends of a data change and
     * releases the voice.
     */
    private void submitFinished() {
        if (submitState != null) {
            // Adds this session's spent time to the previously recorded total, truncating both to
            // int. Example: 120 spent plus 300 recorded gives 420.
            submitState.costTime = (int) getSpentTime() + (int) totalTime;
        }
        // Drops any queued save first, so repeated calls collapse into a single save of the latest
        // state.
        workerHandler.removeMessages(1);
        workerHandler.obtainMessage(1).sendToTarget();
        notifyFriendsDataChange(null);

        releaseVoice();
    }

    /**
     * Shows a highlight guide over the back button once per install. The flag under
     * previewGuideKey is set right after showing.
     */
    private void showPreviewGuide() {

        // 第一次进入时弹出一次引导
        if (!PrefsUtils.getBoolean(previewGuideKey, false)) {

            guideView = new GuideBuilder(getActivity());
            // An alpha of 204 dims the background partially. The highlight around the back button
            // is padded by 30 and dismisses automatically.
            guideView.setAlpha(204).setAutoDismiss(true).setHighlightPadding(30)
                    .setTargetView(backButton)
                    .addComponent(new ExamGuideThird())
                    .show(getActivity());
            PrefsUtils.putBoolean(previewGuideKey, true);
        }
    }

    /**
     * Assigned in onViewCreatedImpl. Every post and message send assumes the view has been
     * created.
     */
    private Handler workerHandler = null;

    // 拼底部答案区的view
    private View createAnswerView() {
        // Fills the right-answer and my-answer areas for the current question. Match and
        // vertical-calculation types render question views. Other types build text, with
        // mismatched parts of my answer coloured.
        View view = View.inflate(getContext(), R.layout.correct_notebook_basic_answer_layout, null);
        ViewGroup ll_right_answer = (ViewGroup) view.findViewById(com.cyvorio.exercise.R.id.ll_right_answer);
        ViewGroup ll_my_answer = (ViewGroup) view.findViewById(com.cyvorio.exercise.R.id.ll_my_answer);
        LinearLayout ll_right_answer_view_container = (LinearLayout) view.findViewById(com.cyvorio.exercise.R.id.ll_right_answer_view_container);
        LinearLayout ll_my_answer_view_container = (LinearLayout) view.findViewById(com.cyvorio.exercise.R.id.ll_my_answer_view_container);

        TextView tvRightAnswer = (TextView) view.findViewById(R.id.tv_correct_notebook_right_answer);//正确答案
        TextView tvMyAnswer = (TextView) view.findViewById(R.id.tv_correct_notebook_my_answer);//我的答案

        Question tempQuestion = getQuestion(currentIndex);

        // The answers field of the shared Question is set before each view is built. Each view
        // reads it at that moment, so the right view gets rightAnswers and the mine view gets
        // lastWrongAnswers. The field keeps the last value afterwards.
        if (tempQuestion.questionType == 11 || tempQuestion.questionType == 26) {//连线题
            tempQuestion.answers = tempQuestion.rightAnswers;
            HWMatchQuestionView matchQuestionView = new HWMatchQuestionView(getContext());//连线题的正确答案
            matchQuestionView.onQuestionIconClick(ll_right_answer_view_container, tempQuestion, "0");
            ll_right_answer_view_container.addView(matchQuestionView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            tempQuestion.answers = tempQuestion.lastWrongAnswers;
            HWMatchQuestionView mineMatchQuestionView = new HWMatchQuestionView(getContext());//连线题的我的答案
            mineMatchQuestionView.onQuestionIconClick(ll_my_answer_view_container, tempQuestion, "1");
            ll_my_answer_view_container.addView(mineMatchQuestionView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        } else if (tempQuestion.questionType == 15) {//竖式计算题
            // Same pattern for type 15. Here my answer comes from parsing the lastWrongAnswer
            // string.
            tempQuestion.answers = tempQuestion.rightAnswers;
            HWVerticalCalculationQuestionView verticalCalculationQuestionView = new HWVerticalCalculationQuestionView(getContext());
            verticalCalculationQuestionView.onQuestionIconClick(ll_right_answer_view_container, tempQuestion, "0");
            ll_right_answer_view_container.addView(verticalCalculationQuestionView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            tempQuestion.answers = tempQuestion.parseAnswers(tempQuestion.lastWrongAnswer);
            HWVerticalCalculationQuestionView mineVerticalCalculationQuestionView = new HWVerticalCalculationQuestionView(getContext());
            mineVerticalCalculationQuestionView.onQuestionIconClick(ll_my_answer_view_container, tempQuestion, "1");
            ll_my_answer_view_container.addView(mineVerticalCalculationQuestionView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        } else {
            // The two lists hold per-blank items used for highlighting. The strings hold the same
            // items joined by two spaces for display.
            List<String> rightAnswerList = new ArrayList<>();//正确答案
            String rightAnswerString = "";

            List<String> myAnswerList = new ArrayList<>();
            String myAnswerString = "";

            String answerString = tempQuestion.lastWrongAnswer;

            if (tempQuestion != null) {
                // For true/false types only the text is set. rightAnswerList stays empty, so the
                // highlighting loop below colours nothing for these types.
                if (tempQuestion.questionType == 5 || tempQuestion.questionType == 27) {
                    //判断题的情况
                    if ("1".equals(tempQuestion.writtenRightAnswer)) {
                        // "1" and "0" map to two different mark strings. Any other value leaves
                        // the right answer blank.
                        rightAnswerString = rightAnswerString + "\u221a\ufe0f";
                    } else if ("0".equals(tempQuestion.writtenRightAnswer)) {
                        rightAnswerString = rightAnswerString + "\u00d7\ufe0f";
                    }
                    tvRightAnswer.setText(rightAnswerString);
                } else {
                    // Builds one display item per blank from rightAnswers, chosen by question
                    // type.
                    List<BlankAnswer> blankAnswers = tempQuestion.rightAnswers;//正确答案列表
                    String currentRight = "";

                    for (int i = 0; i < blankAnswers.size(); i++) {
                        BlankAnswer blankAnswer = blankAnswers.get(i);
                        switch (tempQuestion.questionType) {
                            case 0:
                            case 8:
                            case 23:
                                // Keeps only the text before the first "|" and writes it back into
                                // the BlankAnswer. Example: "12|twelve" becomes "12".
                                if (blankAnswer.content.contains("|")) {
                                    blankAnswer.content = blankAnswer.content.split("\\|")[0];
                                }
                                currentRight = blankAnswer.content;
                                break;
                            case 1:
                            case 16:
                            case 24:
                            case 25:
                                // For these types each "|" becomes a space, e.g. "A|C" shows as "A
                                // C".
                                currentRight = blankAnswer.choice.replace("|", " ");
                                break;
                            case 2:
                            case 28:
                                currentRight = blankAnswer.combine;
                                break;
                            case 3:
                                // Type 3 replaces "|" in combine in place, guarding against null.
                                // Types 2 and 28 use combine as it is.
                                if (blankAnswer.combine != null) {
                                    blankAnswer.combine = blankAnswer.combine.replace("|", " ");
                                }
                                currentRight = blankAnswer.combine;
                                break;
                        }
                        // Items are joined with two spaces and no trailing separator. Example:
                        // "12" and "5" give "12  5".
                        rightAnswerList.add(currentRight);
                        rightAnswerString = rightAnswerString + currentRight;
                        if (i < (tempQuestion.rightAnswers.size() - 1)) {
                            rightAnswerString = rightAnswerString + "  ";
                        }
                    }

                    tvRightAnswer.setText(rightAnswerString);
                }
            }

            // Reused across loop iterations. A type not matched by the switch repeats the previous
            // item.
            String currentWrong = "";

            // A non-empty last wrong answer is parsed according to the question type. An empty one
            // shows placeholders instead.
            if (!TextUtils.isEmpty(answerString)) {
                // For types 17 and 30, the answer is a JSON object whose stepQuestionList runs in
                // parallel with subQuestions by index. True/false sub-questions show a mark;
                // others show the first answer's "choices".
                if (tempQuestion.questionType == 17 || tempQuestion.questionType == 30) {
                    try {
                        JSONObject jsonObject = new JSONObject(answerString);
                        JSONArray stepQuestionList = jsonObject.optJSONArray("stepQuestionList");
                        for (int i = 0; i < stepQuestionList.length(); i++) {
                            JSONObject correctObject = stepQuestionList.optJSONObject(i);
                            Question subQuestion = tempQuestion.subQuestions.get(i);
                            // An unrecognised true/false value resets the accumulated string to
                            // empty rather than skipping the item.
                            if (subQuestion.questionType == 5 || subQuestion.questionType == 27) {
                                if ("1".equals(correctObject.optString("answer"))) {
                                    myAnswerString = myAnswerString + "√ ";
                                    myAnswerList.add("√");
                                } else if ("0".equals(correctObject.optString("answer"))) {
                                    myAnswerString = myAnswerString + "× ";
                                    myAnswerList.add("×");
                                } else {
                                    myAnswerString = "";
                                }
                            } else {
                                JSONArray answerArray = correctObject.optJSONArray("answer");
                                //取第一个答案
                                myAnswerString = myAnswerString + answerArray.optJSONObject(0).optString("choices");
                                myAnswerList.add(answerArray.optJSONObject(0).optString("choices"));
                                if (i < (stepQuestionList.length() - 1)) {
                                    myAnswerString = myAnswerString + "  ";
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (tempQuestion.questionType == 5 || tempQuestion.questionType == 27) {
                    // Plain true/false: "1" and "0" give mark strings with a trailing space, and
                    // anything else gives an empty string. myAnswerList is not filled here.
                    if ("1".equals(answerString)) {
                        myAnswerString = myAnswerString + "√ ";
                    } else if ("0".equals(answerString)) {
                        myAnswerString = myAnswerString + "× ";
                    } else {
                        myAnswerString = "";
                    }
                } else {
                    try {
                        // Other types store a JSON array with one object per blank. Its fields are
                        // mapped like the right answers: the first alternative of content, choice
                        // with "|" as spaces, or combine.
                        JSONArray jsonArray = new JSONArray(answerString);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.optJSONObject(i);
                            switch (tempQuestion.questionType) {
                                case 0:
                                case 8:
                                case 23:
                                    if (jsonObject.optString("content").contains("|")) {
                                        currentWrong = jsonObject.optString("content").split("\\|")[0];
                                    } else {
                                        currentWrong = jsonObject.optString("content");
                                    }
                                    break;
                                case 1:
                                case 16:
                                case 24:
                                case 25:
                                    currentWrong = jsonObject.optString("choice").replace("|", " ");
                                    break;
                                case 2:
                                case 28:
                                    currentWrong = jsonObject.optString("combine");
                                    break;
                                case 3:
                                    currentWrong = jsonObject.optString("combine").replace("|", " ");
                                    break;
                            }
                            myAnswerList.add(currentWrong);
                            myAnswerString = myAnswerString + currentWrong;
                            if (i < (jsonArray.length() - 1)) {
                                myAnswerString = myAnswerString + "  ";
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Colours each of my items that differs from the right item at the same index,
                // stopping at the shorter list.
                SpannableString spannableString = new SpannableString(myAnswerString);
                String lastString = "";
                for (int i = 0; i < rightAnswerList.size(); i++) {
                    if (i >= myAnswerList.size()) {
                        break;
                    }
                    if (!rightAnswerList.get(i).equals(myAnswerList.get(i))) {
                        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(com.cyvorio.dotread.R.color.color_ff683f));
                        // The span offset is the length of the preceding items plus two spaces
                        // each. Example: right ["3","7"] and mine ["3","8"] make "3  8", so offset
                        // 3 with length 1 colours the "8".
                        spannableString.setSpan(colorSpan, lastString.length(), lastString.length() + myAnswerList.get(i).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                    lastString = lastString + myAnswerList.get(i) + "  ";
                }
                tvMyAnswer.setText(spannableString);
            } else {
                // With no wrong answer recorded, fill-in types show one "( )" per right answer
                // joined by two spaces. Example: three blanks give "( )  ( )  ( )". Other types
                // show an empty string.
                if (tempQuestion.questionType == 8 || tempQuestion.questionType == 0 || tempQuestion.questionType == 23 || tempQuestion.questionType == 15) {
                    List<BlankAnswer> blankAnswers = tempQuestion.rightAnswers;
                    for (int i = 0; i < blankAnswers.size(); i++) {
                        myAnswerString = myAnswerString + "( )";
                        if (i < (blankAnswers.size() - 1)) {
                            myAnswerString = myAnswerString + "  ";
                        }
                    }
                }
                tvMyAnswer.setText(myAnswerString);
            }
        }

        return view;
    }
}
