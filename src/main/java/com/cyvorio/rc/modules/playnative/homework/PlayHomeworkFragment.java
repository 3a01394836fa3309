/*
 * Runs one answering session (homework, exam, wrong-question, revise, match or holiday, chosen by
 * the "bundle_args_from" argument) on top of PlayFragment. onCreateViewImpl reads the question
 * list from the arguments and prunes unchosen similar questions; onViewCreatedImpl wires the
 * views, starts a worker thread, restores cached answers and their elapsed time, and loads the
 * list from the restored index. Each answer goes into the inherited answers and answerDurations
 * maps and into a cached HomeworkRecord, which the worker thread writes out. isTimerRunning drives
 * the clock on every tick, and running out of time, like finishing the last question, leads to
 * onAllQuestionsDone. onProcess builds the submit JSON for type 0 or asks for the exam time for
 * type 1, and onGet and onFail handle the replies.
 */
package com.cyvorio.rc.modules.playnative.homework;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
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
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.AnimationType;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.codec.UrlUtils;
import com.solsabex.framework.error.ErrorCodeMapper;
import com.solsabex.framework.log.Logger;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.ThreadUtils;
import com.solsabex.framework.utils.ToastUtil;
import com.solsabex.framework.utils.AccountManager;
import com.cyvorio.rc.App;
import com.cyvorio.rc.base.bean.GroupedQuestionList;
import com.cyvorio.rc.base.bean.ExamAnswerInfo;
import com.cyvorio.rc.base.bean.ExamTimeInfo;
import com.cyvorio.rc.base.bean.SectionTree;
import com.cyvorio.rc.base.bean.WipedWrongResult;
import com.cyvorio.rc.base.bean.question.Question;
import com.cyvorio.rc.base.restore.AnswerInfo;
import com.cyvorio.rc.base.restore.HomeworkRecord;
import com.cyvorio.rc.base.restore.RestoreService;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.base.utils.ColorUtils;
import com.cyvorio.rc.base.utils.TimeFormatUtils;
import com.cyvorio.rc.commons.dialog.StatsReporter;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.base.dialog.CommonDialog;
import com.cyvorio.rc.modules.blockade.cards.CardObservable;
import com.cyvorio.rc.modules.homework.HolidayHomeworkFragment;
import com.cyvorio.rc.modules.homework.HomeworkListFragment;
import com.cyvorio.rc.modules.homework.HomeworkRankFragment;
import com.cyvorio.rc.modules.homework.MatchGuideFragment;
import com.cyvorio.rc.modules.homework.PersonalizedHomeworkFragment;
import com.cyvorio.rc.modules.homework.QuestionSelectFragment;
import com.cyvorio.rc.modules.homework.dialog.CommonConfirmDialog;
import com.cyvorio.rc.modules.homework.dialog.ProblemSolveTipDialog;
import com.cyvorio.rc.modules.homework.overview.HomeworkDetailFragment;
import com.cyvorio.rc.modules.homework.overview.HomeworkNewOverviewFragment;
import com.cyvorio.rc.modules.main.HomeworkFragment;
import com.cyvorio.rc.modules.parentreward.RewardFragment;
import com.cyvorio.rc.modules.parentreward.beans.RewardCardModel;
import com.cyvorio.rc.modules.play.hint.HolidayHintDialog;
import com.cyvorio.rc.modules.playnative.base.PlayFragment;
import com.cyvorio.rc.modules.playnative.base.question.EnglishVoiceListView;
import com.cyvorio.rc.modules.playnative.base.question.dotread.ChoiceNativePlayer;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.modules.util.DialogHelper;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.DraftPaperView;
import com.cyvorio.rc.widgets.ScoreInfoBar;
import com.cyvorio.rc.widgets.ScoreProgressBar;
import com.cyvorio.rc.widgets.TimerCountDownView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Works on state it inherits from PlayFragment: questionList, answers, answerDurations,
 * answerView, answerStartTime, currentIndex and the timer methods. The overrides here add per-mode
 * scoring, answer caching and submission.
 */
public class PlayHomeworkFragment extends PlayFragment {

    /**
     * Shows "index+1/total" and is visible only in wrong-question mode; prepareQuestion updates it
     * for each question.
     */
    @AttachViewId(R.id.tv_play_homework_progress)
    TextView progressText;

    /**
     * Holds listenCountDown and is visible only while that countdown runs.
     */
    @AttachViewId(R.id.ll_last_time)
    LinearLayout lastTimeLayout;

    @AttachViewId(R.id.ib_play_homework_back)
    View backButton;
    /**
     * Three-image countdown that runs before a type 21 question starts playing.
     */
    @AttachViewId(R.id.tcdv)
    TimerCountDownView listenCountDown;
    /**
     * Holds voiceCountDown and is hidden again when that countdown ends.
     */
    @AttachViewId(R.id.layout_voice_time_count)
    RelativeLayout voiceTimeLayout;
    @AttachViewId(R.id.tcdv_voice)
    TimerCountDownView voiceCountDown;

    /**
     * Visible only when subjectType is 0; it opens the draft paper.
     */
    @AttachViewId(R.id.tv_play_homework_draft)
    View draftButton;

    /**
     * Rewritten on every tick by isTimerRunning, either as time left or as time spent, depending
     * on the mode.
     */
    @AttachViewId(R.id.tv_play_homework_cost_time)
    TextView costTimeText;

    /**
     * One slot per answer, with each child of a type 18, 19 or 20 group taking its own slot;
     * hidden in wrong-question mode.
     */
    @AttachViewId(R.id.sib_play_homework_progress)
    ScoreInfoBar scoreInfoBar;

    /**
     * Used only in wrong-question mode, where it replaces scoreInfoBar.
     */
    @AttachViewId(R.id.spb_play_homework_progress)
    ScoreProgressBar progressBar;

    @AttachViewId(R.id.dpv_play_homework)
    DraftPaperView draftPaper;

    @AttachViewId(R.id.tv_play_homework_draft_clear)
    TextView draftClearButton;

    @AttachViewId(R.id.iv_play_homework_draft_close)
    View draftCloseButton;

    /**
     * Shows "+n" integral from getIntegralCount and is hidden when n is 0.
     */
    @AttachViewId(R.id.tv_play_homework_integral)
    TextView integralText;

    @AttachViewId(R.id.tv_play_homework_integral_text)
    TextView integralLabel;

    @AttachViewId(R.id.iv_play_homework_wrong)
    View wrongIcon;
    @AttachViewId(R.id.rl_play_homework_right)
    View rightLayout;

    /**
     * This and levelText are shown only for question types 4, 6 and 22.
     */
    @AttachViewId(R.id.tv_play_homework_wrong_level)
    TextView wrongLevelText;
    @AttachViewId(R.id.tv_play_homework_level)
    TextView levelText;

    /**
     * Scaled up from zero by showResult, then hidden 400 ms later.
     */
    @AttachViewId(R.id.rl_play_homework_result)
    View resultLayout;


    /**
     * Service that keeps answer caches under the key "submitExam" or "submitHomework" together
     * with homework id plus user name.
     */
    protected RestoreService restoreHelper;
    /**
     * Cost time read from the cache in milliseconds, which is time spent in earlier sessions; it
     * stays 0 in wrong-question mode, where no cache is read.
     */
    private long baseCostTime;
    /**
     * Milliseconds that subtractRestoredTime moves answerStartTime back by. restoreAnswers sets
     * it.
     */
    private long restoredTime;

    /**
     * Also sent as examId in exam mode.
     */
    private String homeworkId;
    /**
     * 0 selects the draft button, the flat submit format and the getEnglish... submit URLs; any
     * other value selects the grouped format.
     */
    private int subjectType;

    /**
     * Stays null in wrong-question mode, so both caching methods skip their work there.
     */
    private HomeworkRecord answerCache;
    /**
     * Shared with the cache entry's questionList after restoreAnswers. Choosing similar questions
     * replaces its questions list.
     */
    private GroupedQuestionList questionInfo;
    private CommonConfirmDialog exitDialog;
    private CommonDialog feedbackDialog;
    /**
     * Question count from the server. It sets the maximum of both bars and is passed to
     * refreshScoreBar after a choice.
     */
    private int totalCount;

    /**
     * Preference keys whose value stays below 0 until the matching guide has been shown once; they
     * hold no homework id, so each guide appears once for all homework.
     */
    private final String guideMatchKey = "type_match_gduide";
    private final String guideReadingKey = "type_math_reading_guide";

    /**
     * Set when the holiday hint has been shown, so this fragment shows it only once.
     */
    private boolean holidayHandled = false;

    /**
     * Set in onViewCreatedImpl; every cache write and cache removal is posted to it.
     */
    private Handler workHandler = null;

    /**
     * Shared by the back and draft controls. Back goes through finish(), which here only opens the
     * exit dialog.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.ib_play_homework_back:
                    finish();
                    break;
                case R.id.tv_play_homework_draft_clear:
                    // Clearing erases the drawn paths; closing the paper only hides it.
                    draftPaper.clear();
                    break;
                case R.id.iv_play_homework_draft_close:
                    // Closing hides the paper and its two controls and brings the draft button
                    // back; opening at 261 does the reverse.
                    draftButton.setVisibility(View.VISIBLE);
                    draftPaper.setVisibility(View.GONE);
                    draftClearButton.setVisibility(View.GONE);
                    draftCloseButton.setVisibility(View.GONE);
                    break;
                case R.id.tv_play_homework_draft:
                    draftButton.setVisibility(View.GONE);
                    draftPaper.setVisibility(View.VISIBLE);
                    draftClearButton.setVisibility(View.VISIBLE);
                    draftCloseButton.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // The same argument keys as the loading fragment; the question list itself arrives as a
        // serialized GroupedQuestionList.
        homeworkId = getArguments().getString("bundle_args_homeworkId");
        subjectType = getArguments().getInt("bundle_args_subject_type");
        questionInfo = (GroupedQuestionList) getArguments().getSerializable("bundle_args_question_info");
        if (questionInfo != null) {
            // Pruning here, before any view exists, means every later step (bar sizes, restore,
            // load) sees only the questions the user kept.
            removeUnselectedQuestions(questionInfo.questions);
        }
        return View.inflate(getContext(), R.layout.layout_play_en_homework_native, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Analytics events are sent once, each time the view is created.
        AnalyticsUtils.trackEventName("English_dohomework_active");
        StatsReporter.sendStats("1278", null, false);
        // questionInfo must be non-null from here on; only onCreateViewImpl checks it.
        totalCount = questionInfo.count;
        // Exactly one of the two bars is shown: the score bar normally, the shrinking progress bar
        // in wrong-question mode.
        scoreInfoBar.setVisibility(isFromWrong() ? View.GONE : View.VISIBLE);
        scoreInfoBar.setMaxValue(totalCount);

        progressBar.setVisibility(isFromWrong() ? View.VISIBLE : View.GONE);
        progressBar.setProgressColor(getResources().getColor(R.color.color_main));
        progressBar.setBackgroundColor(Color.WHITE);
        progressBar.setIsLeft2Right(true);
        progressBar.setMaxValue(totalCount);
        // In wrong-question mode the bar starts full and shrinks by one on each wrong answer.
        progressBar.setProgress(totalCount);

        // The "n/total" text also follows the wrong-question mode.
        progressText.setVisibility(isFromWrong() ? View.VISIBLE : View.GONE);

        // Must be looked up before restoreAnswers, which calls findEntry and createEntry on it.
        restoreHelper = (RestoreService) getUIFragmentHelper().getService("com.cyvorio.rc.service_questionRestore");
        backButton.setOnClickListener(clickListener);
        if (subjectType == 0) {
            draftButton.setVisibility(View.VISIBLE);
        } else {
            draftButton.setVisibility(View.GONE);
        }
        draftButton.setOnClickListener(clickListener);
        draftClearButton.setOnClickListener(clickListener);
        draftCloseButton.setOnClickListener(clickListener);

        // The worker thread does the cache writes. Its looper is quit in onDestroyViewImpl.
        HandlerThread ht = new HandlerThread("handler_homework");
        ht.start();
        // handleMessage runs on the HandlerThread's looper, so answerCache.save() stays off the UI
        // thread.
        workHandler = new Handler(ht.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                handleWorkMessage(msg);
            }
        };

        draftPaper.setDraftPaperListener(new DraftPaperView.DraftPaperListener() {
            @Override
            public void onPathsChanged(boolean hasDraft) {
                // The clear button text is full white while there is a draft and 50% white when
                // the paper is empty.
                draftClearButton.setTextColor(hasDraft ? getResources().getColor(com.cyvorio.dotread.R.color.color_white_100) :
                        getResources().getColor(com.cyvorio.dotread.R.color.color_white_50));
            }
        });

        // Answers are restored before the list is loaded, so the restored answers and index are
        // used. The restored time is subtracted afterwards, as it is only known once the cache is
        // read.
        int initIndex = restoreAnswers();
        currentIndex = initIndex;
        loadQuestionList(initIndex, questionInfo.questions);
        // Uses the restored index, so a resumed type 21 question also gets the countdown.
        showListenCountDown(initIndex);
        subtractRestoredTime();
        // The whiteboard is reset and other audio is paused for the session; onDestroyViewImpl
        // resumes the audio.
        getUIFragmentHelper().resetWhiteboard();
        getUIFragmentHelper().pauseAudio();
    }

    /**
     * 展示答题时间的倒计时
     */
    private void showListenCountDown(int initIndex) {
        // A type 21 question first runs a three-image countdown. Playback of the current question
        // starts only when it finishes.
        if (questionInfo.needListenCountDown && questionInfo.questions.get(initIndex).questionType == 21){
            // 听题
            listenCountDown.setBitmaps(R.drawable.listen_text_last_time_one,R.drawable.listen_text_last_time_two,
                    R.drawable.listen_text_last_time_three);
            // The listener casts answerView to ChoiceNativePlayer, so a type 21 question needs
            // that view, and it shows currentIndex as it is when the countdown ends.
            listenCountDown.setOnCountDownListener(new TimerCountDownView.CountDownListener() {
                @Override
                public void onCountDownEnd() {
                    lastTimeLayout.setVisibility(View.GONE);
                    listenCountDown.cancel();
                    ((ChoiceNativePlayer)answerView).showQuestion(currentIndex);
                }
            });
            lastTimeLayout.setVisibility(View.VISIBLE);
            listenCountDown.start();
        }
    }

    /**
     * 展示语音时间的倒计时
     * @param initIndex
     */
    private void showVoiceCountDown(int initIndex){
        // getQuestion can return null, for example for an index past the list, and then no
        // countdown starts.
        Question q = getQuestion(initIndex);
        // The voice countdown runs only for voice groups whose first child has no appraise yet. A
        // group that was already scored skips it.
        if (q != null && q.children != null && q.children.size() > 0 &&
                (q.questionType == 18
                        || q.questionType == 19
                        || q.questionType == 20) &&
                TextUtils.isEmpty(q.children.get(0).appraise)){
            voiceTimeLayout.setVisibility(View.VISIBLE);
            // When the countdown ends the view is hidden and the EnglishVoiceListView guide
            // starts.
            voiceCountDown.setOnCountDownListener(new TimerCountDownView.CountDownListener() {
                @Override
                public void onCountDownEnd() {
                    voiceTimeLayout.setVisibility(View.GONE);
                    voiceCountDown.cancel();
                    ((EnglishVoiceListView)answerView).startGuide();
                }
            });
            voiceCountDown.start();
        }
    }
    /**
     * 未被选中的近似题删除掉
     *
     * @param questionList
     */
    private void removeUnselectedQuestions(List<Question> questionList) {
        // The key is homework id plus user name. With no saved choice, every question is kept.
        List<String> selectList = getStringList("selected_question" + questionInfo.homeworkId + AppUtils.getUserName());
        if (selectList == null || selectList.isEmpty()) {
            return;
        }

        // Matches are collected first and removed afterwards, because removing inside the for-each
        // loop would throw ConcurrentModificationException.
        List<Question> needRemoveList = new ArrayList<Question>();

        for (Question que : questionList) {
            // Only adapted type 6 questions missing from the saved choice are removed. Removal
            // happens after the loop so the list is not changed while it is iterated.
            if (que.questionType == 6 && que.isAdapt && !selectList.contains(que.questionId)) {
                needRemoveList.add(que);
            }
        }

        for (Question que : needRemoveList) {
            // remove(Object) drops the first element equal to que, which is the matched element
            // itself.
            questionList.remove(que);
        }
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        if (workHandler != null) {
            // Ends the worker thread started in onViewCreatedImpl; the handler is not used for new
            // work after this.
            workHandler.getLooper().quit();
        }
        // Balances the pauseAudio call made in onViewCreatedImpl.
        getUIFragmentHelper().resumeAudio();
        listenCountDown.cancel();
    }

    @Override
    protected boolean isTimerRunning() {
        // Returning false before questionInfo exists keeps the ticking from starting.
        if (questionInfo == null) {
            return false;
        }

        // Total time in milliseconds, counting earlier sessions through baseCostTime.
        long costTime = getSpentTime() + baseCostTime;
        if (questionInfo.isMatch || isFromWrong()) {
            if (questionInfo.matchTime <= 0) {
                // 没有匹配时间时默认3分钟
                questionInfo.matchTime = 3 * 60;
            }

            // costTime minus baseCostTime is just getSpentTime(), so this counts down from
            // matchTime using this session's time only. For example, matchTime 180 and 45000 ms
            // spent give 135 seconds left.
            int remainTime = questionInfo.matchTime - (int) ((costTime - baseCostTime) / 1000);
            // The label follows remainTime even when it has gone negative on the tick that ends
            // the session.
            String timeFormat = TimeFormatUtils.formatSeconds(remainTime);
            costTimeText.setText(timeFormat);
            if (remainTime <= 10) {
                // The colour flips every 500 ms of cost time, which makes the last 10 seconds
                // blink.
                boolean odd = (costTime / 500) % 2 == 1;
                costTimeText.setTextColor(odd ? 0xFFFFA200 : 0xFFF9F7EA);
            }
            // Time is up: submitting is forced, and returning false stops the ticking.
            if (remainTime <= 0) {
                onAllQuestionsDone(true);
                return false;
            }
            return true;
        } else {
            // Exam mode reads three values from questionInfo: matchTime and examRemainTime in
            // seconds, and the session's spent time in milliseconds.
            if (questionInfo.isExamMode) {
                // Remote exam remaining time. For example, 20000 ms spent, matchTime 600 and
                // examRemainTime 300 give 20600, then 20300, then 300 - 20 = 280 seconds left.
                long costContainRestoreTime = costTime - baseCostTime + questionInfo.matchTime;
                long remainTimeMillis = costContainRestoreTime - questionInfo.examRemainTime;
                long temp = questionInfo.examRemainTime - (remainTimeMillis / 1000);
                int remainTime = (int) temp;
                String timeFormat = TimeFormatUtils.formatSeconds(remainTime);
                costTimeText.setText(timeFormat);
                // Here the blink follows the system clock rather than cost time, and above 10
                // seconds the default colour is put back.
                if (temp <= 10) {
                    boolean odd = (SystemClock.elapsedRealtime() / 500) % 2 == 1;
                    costTimeText.setTextColor(odd ? 0xFFFFA200 : 0xFFF9F7EA);
                } else {
                    costTimeText.setTextColor(getResources().getColor(com.cyvorio.dotread.R.color.color_5e5e5e));
                }
                if (temp <= 0) {
                    // When the local clock runs out, the server is asked for the exam time (type
                    // 1) rather than submitting. onGet decides between extending the exam and
                    // finishing it.
                    loadData(1, 2);
                    // The tick stops until onGet or onFail for type 1 either schedules it again or
                    // submits.
                    return false;
                }
            } else { // 正常作答
                // Normal mode counts up across sessions. For example, baseCostTime 60000 ms and
                // 15000 ms spent now show 75 seconds.
                int time = (int) (costTime / 1000);
                String timeFormat = TimeFormatUtils.formatSeconds(time);
                costTimeText.setText(timeFormat);
            }
            return true;
        }
    }

    @Override
    protected void onAllQuestionsDone(boolean isForce) {
        super.onAllQuestionsDone(isForce);
        AnalyticsUtils.trackEventName("English_richang_tijiao_click");
        StatsReporter.sendStats("1193",null,false);
        getUIFragmentHelper().resetWhiteboard();
        // Both dialogs are closed so neither stays open over the submission.
        if (exitDialog != null) {
            exitDialog.dismiss();
        }

        if (feedbackDialog != null) {
            feedbackDialog.dismiss();
        }

        // The question views are removed before submitting, so nothing can be answered while the
        // request runs.
        if (questionContainer != null) {
            questionContainer.removeAllViews();
        }
        // Starts the submission and passes isForce along as an extra argument.
        loadDefaultData(2, isForce);
    }

    @Override
    protected boolean prepareQuestion(final int index) {
        Question que = getQuestion(index);
        if (que == null) {
            return false;
        }
        // Read on each call, so once a choice has been saved the picker does not open again for
        // this homework and user.
        List<String> selectList = getStringList("selected_question" + questionInfo.homeworkId + AppUtils.getUserName());
        // 尚未保存近似题选择时才打开近似题选择
        boolean noSavedChoice = selectList == null || selectList.isEmpty();
        if (que != null) {
            // The first adapted type 6 question in a section opens the similar-question picker.
            // The timer stays paused until a choice is made, and returning true skips the normal
            // question setup.
            if (noSavedChoice && que.sectionFlag == 1 && que.questionType == 6 && que.isAdapt) {
                Bundle bundle = new Bundle();
                // The picker gets the section name and the whole current list to choose from.
                bundle.putString("hw_question_section", que.sectionName);
                bundle.putSerializable("hw_question_info", questionInfo);

                PersonalizedHomeworkFragment fragment = BaseFragment.
                        newFragment(getActivity(), PersonalizedHomeworkFragment.class);
                fragment.setArguments(bundle);
                // Slides in from the right over this fragment.
                fragment.setAnimationType(AnimationType.RIGHT_TO_LEFT);
                fragment.setQuestionsChosenListener(new QuestionSelectFragment.OnQuestionsChosenListener() {
                    @Override
                    public void onQuestionsChosen(List<Question> questionList) {
                        // A null or empty choice leaves the list as it is and the timer paused.
                        if (questionList != null && !questionList.isEmpty()) {
                            List<Question> temp = new ArrayList<Question>();
                            // Chosen questions keep their order from the homework list, not the
                            // order they were picked in.
                            for (Question que : questionInfo.questions) {
                                if (questionList.contains(que)) {
                                    temp.add(que);
                                }
                            }

                            List<String> questionIds = new ArrayList<String>();
                            for (Question que : temp) {
                                questionIds.add(que.questionId);
                            }
                            // The choice is stored per homework and user. Later prepareQuestion
                            // calls and removeUnselectedQuestions read it from here.
                            putStringList("selected_question" + questionInfo.homeworkId + AppUtils.getUserName(), questionIds);
                            // The list becomes the questions before index followed by the chosen
                            // ones. For example, with [a,b,c,d,e], index 2 and d,c chosen, temp is
                            // [c,d] and the list becomes [a,b,c,d].
                            questionInfo.questions = questionInfo.questions.subList(0, index);
                            questionInfo.questions.addAll(temp);
                            // The player is reloaded from index, and the score bar is rebuilt from
                            // the cached answers with totalCount slots before the clock runs
                            // again.
                            resetQuestionList(index, questionInfo.questions);
                            refreshScoreBar(totalCount);
                            resumeTimer();
                        }
                    }
                });
                showFragment(fragment);
                // Paused after showing the picker; only a non-empty choice resumes the timer.
                pauseTimer();
                // The question at index is not set up now; resetQuestionList rebuilds it after the
                // choice.
                return true;
            } else if (PrefsUtils.getInt(guideMatchKey, -1) < 0 && (que.questionType == 11 || que.questionType == 26)) {
                PrefsUtils.putInt(guideMatchKey, 1);
                MatchGuideFragment fragment = BaseFragment.newFragment(getActivity(), MatchGuideFragment.class);
                fragment.setImageResIds(new int[]{R.drawable.guide_match_1, R.drawable.guide_match_2, R.drawable.guide_match_3,
                        R.drawable.guide_match_4, R.drawable.guide_match_5});
                showFragment(fragment);
            } else if (PrefsUtils.getInt(guideReadingKey, -1) < 0 && que.readingType == Question.mathReadingType) {
                PrefsUtils.putInt(guideReadingKey, 1);
                MatchGuideFragment fragment = BaseFragment.newFragment(getActivity(), MatchGuideFragment.class);
                fragment.setImageResIds(new int[]{R.drawable.guide_math_reading});
                showFragment(fragment);
            }
            // The total is the current list size, so it follows any pruning or choice.
            progressText.setText((index + 1) + "/" + questionInfo.questions.size());

            // The holiday hint appears once per fragment. The tick is cancelled, and
            // isTimerRunning() is called once so the time text is up to date behind the dialog.
            if (isFromHoliday() && !holidayHandled && que.isAdapt) {
                holidayHandled = true;
                // Cancels only the scheduled tick. The dialog is shown with cancelling and outside
                // touches turned off, so it must be closed from inside.
                cancelTick();
                isTimerRunning();
                HolidayHintDialog dialog = (HolidayHintDialog) BaseDialog.createCenterDialog(getActivity(), HolidayHintDialog.class, 30);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show(this);
            }
            // The problem-solving tip keeps showing until its close button stores 1.
            boolean isShow = PrefsUtils.getInt("math_problem_sovle", 0) == 0;
            if (que.questionType == 10 && isShow) {
                // Created for each type 10 question until the close button stores the flag.
                final ProblemSolveTipDialog tipDialog = (ProblemSolveTipDialog) BaseDialog.createCenterDialog(getActivity(),
                        ProblemSolveTipDialog.class, 0);
                tipDialog.setCloseListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PrefsUtils.putInt("math_problem_sovle", 1);
                        tipDialog.dismiss();
                    }
                });
                tipDialog.setCanceledOnTouchOutside(false);
                tipDialog.show(this);
            }
            // The parent class does the normal setup of the question.
            return super.prepareQuestion(index);
        }
        return false;
    }

    @Override
    protected boolean saveAnswer(int index, String answer, boolean isRight, long time, int score) {
        // The parent class runs first; the lines after it handle the score bar, sound, result
        // popup and cache for this mode.
        super.saveAnswer(index, answer, isRight, time, score);
        Question que = getQuestion(index);

        //计算 index
        int count = index;
        // Turns the question index into a score-bar slot. Every earlier voice group with n
        // children takes n slots. For example, index 3 after one 4-child type 19 group gives 3 + 3
        // = 6.
        for (int i = 0; i < index; i++) {
            Question question = questionList.get(i);
            if (question != null) {
                if (question.children != null && question.children.size() > 0 &&
                        (question.questionType == 18
                                || question.questionType == 19
                                || question.questionType == 20)) {
                    count = count + question.children.size() - 1;
                }
            }
        }

        // In exam mode every answer fills its slot as right and plays the right sound, whatever
        // isRight is, so the result is not revealed.
        if (isFromExam()) {
            scoreInfoBar.setAnswer(count, true);
            // 如果是考试，应该是对的声音
            getUIFragmentHelper().playAudio("music/coins_collect_01.mp3", false);
        } else if (isFromWrong()) {
            showResult(isRight, que);
            if (!isRight) {
                progressBar.animateDecrease(getResources().getColor(com.cyvorio.dotread.R.color.color_main_50), 500, 1);
            }
        } else {
            scoreInfoBar.setAnswer(count, isRight);
            if (que.questionType == 13) {
                // 闯关没有正确声音
            } else if (que.questionType == 21) {
                // A type 21 run shows its result and sound only on the last type 21 question.
                // Earlier ones record silently.
                if (index == getQuestionsByType(21).size() - 1) {
                    getUIFragmentHelper().playAudio(isRight ? "music/coins_collect_01.mp3" : "music/golden_haus_drop_02.mp3", false);
                    showResult(isRight, que);
                }
            } else {
                getUIFragmentHelper().playAudio(isRight ? "music/coins_collect_01.mp3" : "music/golden_haus_drop_02.mp3", false);
                showResult(isRight, que);
            }
        }
        if (que != null) {
            // The cache write uses the time passed in; a null question skips it.
            saveAnswer(que, time, isRight);
        }
        // Returns false in every case.
        return false;
    }

    /**
     * Integral for one question. A type 21 question earns the number of type 21 questions in the
     * list, and a type 18, 19 or 20 group earns its count of right children; for example, 3 of 4
     * children right gives 3. Any other question earns 1, and an adapted question earns 0.
     */
    public int getIntegralCount(Question que) {
        int count = 0;
        // Adapted questions never earn integral, so showResult hides the +count for them.
        if (!que.isAdapt) {
            if (que.questionType == 21) {
                count = getQuestionsByType(21).size();
            } else if ((que.questionType == 18
                    || que.questionType == 19
                    || que.questionType == 20) && que.children != null) {
                for (Question question : que.children) {
                    if (question.isRightFlag) {
                        count++;
                    }
                }
            } else {
                count = 1;
            }
        }
        return count;
    }

    /**
     * The sound-keyboard blanks (31) judge themselves: once none is left empty, the answer is kept
     * and the next question comes, as for the other blanks.
     */
    @Override
    protected void onLoopQuestionDone(int emptyCount) {
        // While any blank is still empty nothing happens, and the question stays on screen.
        if (emptyCount == 0) {
            // Afterwards currentIndex is checked against the list size to choose between the next
            // question and finishing.
            submitAndAdvance();
            if (currentIndex < questionList.size()) {
                showQuestion(currentIndex);
            } else {
                onAllQuestionsDone(false);
            }
        }
    }

    @Override
    protected void onEvaluated(boolean result) {
        // A blank non-adapted question, so the integral count comes from the default branch.
        Question que = new Question();
        que.isAdapt = false;
        // Only the result popup is shown; no answer is saved here.
        showResult(result, que);
    }

    @Override
    public void onGet(int type, int actionType, DataResponse result, Object... objects) {
        super.onGet(type, actionType, result, objects);
        // Type 1 is the exam-time check that isTimerRunning starts when the local exam clock
        // reaches zero.
        if (type == 1) {
            ExamTimeInfo examInfo = (ExamTimeInfo) result;
            // 远程考试延时或者时间到，结束作答
            if (examInfo != null && examInfo.examDuration == questionInfo.matchTime) {
                cancelTick();
                onAllQuestionsDone(true);
            } else {
                // 服务端返回了一个新的作答时间，计时器停止，开启新的计时器
                int delayDuration = examInfo.examDuration - questionInfo.matchTime;
                if (delayDuration > 0) {
                    questionInfo.matchTime = examInfo.examDuration;
                    questionInfo.examRemainTime = questionInfo.examRemainTime + delayDuration;
                    ToastUtil.showToast(getActivity(), "已延长评测时间，不要着急~");
                    scheduleTick();
                } else {
                    cancelTick();
                    onAllQuestionsDone(true);
                }
            }
        } else if (type == 0) {
            // After a successful submit, the cached answers are removed on the worker thread so
            // they are not restored again.
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (restoreHelper != null) {
                        restoreHelper.removeEntry(isFromExam() ? "submitExam" : "submitHomework", homeworkId + AppUtils.getUserName());
                    }
                }
            });

            // The reply is read as WipedWrongResult for its card, coins, integral and grade
            // fields.
            WipedWrongResult info5 = (WipedWrongResult) result;
            // The card JSON is stored first and then broadcast; an empty card skips the broadcast.
            PrefsUtils.putString("bundle.key.new.card", info5.cardJson);
            sendNewCard(info5.cardJson);
            // The full reply is passed to loadData2 before the coin and integral updates.
            loadData2(result);
            // The coin count is saved only outside exam mode.
            if (!isFromExam()) {
                PrefsUtils.putInt("hw_gold_coins", info5.homeworkCoin);
            }

            // Tells the integral card service about the new integral, grade and level.
            CardObservable co = (CardObservable) getUIFragmentHelper().getService("com.cyvorio.wb_integral");
            co.getListenerManager().notifyCardDataChanged(info5.userIntegral, 0, info5.gradeId, info5.gradeName, info5.integralLevel);

            // Wrong-question mode refreshes the tab badge and the wrong count; other modes report
            // the homework as done with its right rate and integral.
            if(isFromWrong()){
                //错题中更新数量
                getUIFragmentHelper().refreshTabBadge();
                getUIFragmentHelper().notifyFriends(BroadcastActions.wrongCountChangeAction, null);
            }else {
                BroadcastActions.notifyHomeworkChange(this, homeworkId, "done", info5.rightRate, info5.addIntegral);
            }
        }

    }

    @Override
    public void onFail(int type, int actionType, DataResponse result, Object... objects) {
        super.onFail(type, actionType, result, objects);
        // Nothing is shown once the activity is gone or finishing.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        // If the exam-time check fails, the answers are submitted straight away.
        if (type == 1) {
            onAllQuestionsDone(true);
        } else {
            // The content view is shown again before any toast or dialog appears.
            showContent();
            if (result != null) {
                // For these result codes, the cached answers are dropped and the attempt ends
                // without a retry. Any other failure offers a resubmit.
                if ("20013".equals(result.getRawResult())
                        || "20025".equals(result.getRawResult())
                        || "20094".equals(result.getRawResult())
                        || "20098".equals(result.getRawResult())
                        || "20000".equals(result.getRawResult())
                        || "20096".equals(result.getRawResult())) {
                    if ("20096".equals(result.getRawResult())) {
                        // 刷新作业列表
                        getUIFragmentHelper().notifyFriends(BroadcastActions.homeworkChangeAction, null);
                    }
                    // The toast text comes from ErrorCodeMapper, using the raw code and the
                    // server's description.
                    String errorString = ErrorCodeMapper.getInstance().getErrorHint(result.getRawResult(), result.getErrorDescription());

                    ToastUtil.showToast(getActivity(), errorString);
                    workHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (restoreHelper != null) {
                                restoreHelper.removeEntry(isFromExam() ? "submitExam" : "submitHomework", homeworkId + AppUtils.getUserName());
                            }
                        }
                    });
                    // releaseVoice is the same call the exit dialog makes after confirming.
                    releaseVoice();
                } else {
                    // Despite its name, this shows the dialog that offers a resubmit or an exit.
                    recordAnswerAndAdvance();
                }
            } else {
                recordAnswerAndAdvance();
            }

        }
    }

    @Override
    public Class<? extends BaseFragment<?>>[] getFriendsTags(Bundle arguments) {
        return new Class[]{
                PersonalizedHomeworkFragment.class,
                QuestionSelectFragment.class,
                HomeworkFragment.class,
                HomeworkListFragment.class,
                HolidayHomeworkFragment.class,
                HomeworkRankFragment.class,
                HomeworkNewOverviewFragment.class,
                HomeworkDetailFragment.class,
                RewardFragment.class
        };
    }

    @Override
    public DataResponse onProcess(int type, int action, Object... objects) {
        // Type 1 is a GET of the exam time for this homework id, parsed into ExamTimeInfo.
        if (type == 1) {
            String url = ApiUrls.getExamTimeUrl(homeworkId);
            return new RequestBuilder<ExamTimeInfo>().get(url, new ExamTimeInfo(), -1);
        }

        if (type == 0) {
            // Missing, empty or null extra arguments leave isAutoSubmit false.
            boolean isAutoSubmit = false;
            if (objects != null && objects.length > 0 && objects[0] != null) {
                isAutoSubmit = (boolean) objects[0];
            }
            String data = buildSubmitJson(isAutoSubmit);
            Logger.d("SummerRC", "data： " + data);
            // buildSubmitJson returns an empty string when it throws, and returning null then
            // sends no request.
            if (TextUtils.isEmpty(data)) {
                return null;
            }
            // Mode checks run in this order: revise, exam, wrong, then subject. Revise and plain
            // homework split by subjectType 0, while the exam and wrong-question URLs do not
            // depend on the subject.
            if (isFromRevise()) {
                if (subjectType == 0){
                    String url = ApiUrls.getEnglishReviseSubmitUrl();
                    return new RequestBuilder<WipedWrongResult>().post(url, null, data, new WipedWrongResult());
                }else {
                    String url = ApiUrls.getReviseSubmitUrl();
                    return new RequestBuilder<WipedWrongResult>().post(url, null, data, new WipedWrongResult());
                }
            } else if (isFromExam()) {
                String url = ApiUrls.getExamSubmitUrl();
                // Only exam submits are parsed as ExamAnswerInfo; every other mode uses
                // WipedWrongResult.
                return new RequestBuilder<ExamAnswerInfo>().post(url, null, data, new ExamAnswerInfo());
            } else if (isFromWrong()) {
                String url = ApiUrls.getWrongSubmitUrl();
                return new RequestBuilder<WipedWrongResult>().post(url, null, data, new WipedWrongResult());
            } else if (subjectType == 0){
                String url = ApiUrls.getEnglishHomeworkSubmitUrl();
                return new RequestBuilder<WipedWrongResult>().post(url, null, data, new WipedWrongResult());
            } else {
                String url = ApiUrls.getHomeworkSubmitUrl();
                return new RequestBuilder<WipedWrongResult>().post(url, null, data, new WipedWrongResult());
            }
        }
        // Any other type goes to PlayFragment.
        return super.onProcess(type, action, objects);
    }

    private boolean isFromRevise() {
        // Like isFromExam and isFromWrong, this reads getArguments() without a null check.
        return "params_from_revise".equals(getArguments().getString("bundle_args_from"));
    }

    private boolean isFromExam() {
        return "params_from_exam".equals(getArguments().getString("bundle_args_from"));
    }


    private boolean isFromWrong() {
        return "params_from_wrong".equals(getArguments().getString("bundle_args_from"));
    }

    @Override
    protected String getReviseParam() {
        // Returns the raw "from" value, whichever mode it names.
        return getArguments().getString("bundle_args_from");
    }

    private boolean isFromMatch() {
        // This and isFromHoliday return false when there are no arguments.
        return getArguments() != null && "params_from_match".equals(getArguments().getString("bundle_args_from"));
    }


    private boolean isFromHoliday() {
        return getArguments() != null && "params_from_holiday".equals(getArguments().getString("bundle_args_from"));
    }

    //每答一道题就存下来
    private void saveAnswer(Question que, long time, boolean isRight) {
        // Nothing is cached without a cache entry or an answers map, which includes wrong-question
        // mode.
        if (answerCache != null && answers != null) {
            // The answer text is read from the answers map by question id, not passed in.
            String answer = answers.get(que.questionId);
            AnswerInfo info = new AnswerInfo();
            info.questionId = que.questionId;
            info.redoAnswerId = que.redoAnswerId;
            info.answer = answer;
            info.cost = time;
            info.isRight = isRight;
            // The record is added to the in-memory cache here; the write to storage happens later
            // on the worker thread.
            answerCache.addAnswer(info);
            // Only this session's spent time is stored here, while the exit dialog stores it with
            // baseCostTime added.
            answerCache.costTime = (int) getSpentTime();
            // Pending saves are merged into one. The cache is written on the worker thread, not
            // the UI thread.
            workHandler.removeMessages(1);
            workHandler.obtainMessage(1).sendToTarget();
        }
    }
    /**
     * Caches one child of a type 18, 19 or 20 group inside one entry for the whole group; the
     * index argument is not read.
     */
    private void saveAnswerGroup(int index, Question que, long time, boolean isRight) {
        if (answerCache != null && answers != null) {
            // Other question types keep an empty prefix, and only section fields, if any, make up
            // the id.
            String groupId = "";
            // The negative prefixes keep group ids apart from real question ids. Section questions
            // add their section fields so each section group is distinct. buildSubmitJson and
            // restoreAnswers must build the same id.
            if (que.questionType == 18) {
                groupId = "-1";
            } else if (que.questionType == 19) {
                groupId = "-2";
            } else if (que.questionType == 20) {
                groupId = "-3";
            }
            if (que instanceof SectionTree.SectionQuestion) {
                SectionTree.SectionQuestion secQue = (SectionTree.SectionQuestion) que;
                groupId = groupId + secQue.fourthLevelSectionId + secQue.sectionName + secQue.sectionIndex;
            }

            // The group entry from an earlier child is reused, so its sub-answers build up as
            // children are answered.
            AnswerInfo infoGroup = answerCache.findAnswer(groupId);
            if (infoGroup == null) {
                infoGroup = new AnswerInfo();
                infoGroup.questionId = groupId;
                infoGroup.subAnswers = new ArrayList<>();
            }

            String answer = answers.get(que.questionId);

            AnswerInfo info = new AnswerInfo();
            info.questionId = que.questionId;
            info.redoAnswerId = que.redoAnswerId;
            info.answer = answer;
            info.cost = time;
            info.isRight = isRight;
            // mergeSubAnswer adds this child's answer to the group entry's sub-answers.
            infoGroup.mergeSubAnswer(info);

            // The whole group is handed to addAnswer again on every child answer, then saved
            // through the same single pending message as a plain answer.
            answerCache.addAnswer(infoGroup);
            answerCache.costTime = (int) getSpentTime();
            workHandler.removeMessages(1);
            workHandler.obtainMessage(1).sendToTarget();
        }
    }


    /**
     * Runs on the worker thread. Message 1 is the only message used, and it saves answerCache as
     * it is at that moment.
     */
    private void handleWorkMessage(Message msg) {
        switch (msg.what) {
            case 1:
                if (answerCache != null) {
                    answerCache.save();
                }
                break;
            default:
                break;
        }
    }



    /**
     * 组装提交答案的参数，出错时返回空串
     */
    private String buildSubmitJson(boolean isAutoSubmit) {
        try {
            if (subjectType == 0) {
                JSONObject commonParam = ApiUrls.buildCommonParams();
                JSONArray answerListJSONArray = new JSONArray();
                // With no question list the flat format sends an empty list but keeps the mode
                // fields.
                if (questionInfo != null && questionInfo.questions != null) {
                    for (int i = 0; i < questionInfo.questions.size(); i++) {
                        Question question = questionInfo.questions.get(i);
                        String questionId = question.questionId;
                        Long costTime = answerDurations.get(questionId);
                        String answer = answers.get(questionId);
                        // Questions that have no answer or no time in memory are left out; this
                        // format does not read the cache.
                        if (answer == null || costTime == null) {
                            continue;
                        }
                        // 存储到Json里
                        JSONObject item = new JSONObject();
                        item.put("questionId", questionId);
                        item.put("questionID", questionId);
                        // For type 10 the raw answer is JSON. Its stage and step list go in
                        // separate fields and the answer field stays empty.
                        item.put("answer", question.questionType == 10 ? "" : answer);
                        item.put("isAdapt", question.isAdapt ? 1 : 0);
                        // A null or empty redo id is sent as an empty string.
                        item.put("redoAnswerID", TextUtils.isEmpty(question.redoAnswerId)?"":question.redoAnswerId);
                        item.put("spendTime", costTime);

                        if (question.questionType == 10) {
                            // A type 10 answer that is not valid JSON throws here, and the outer
                            // catch then turns the whole submit into an empty string.
                            JSONObject solveObj = new JSONObject(answer);
                            item.put("answerStage", solveObj.optInt("answerStage"));
                            item.put("stepQuestionList", solveObj.optJSONArray("stepQuestionList"));
                        }
                        answerListJSONArray.put(item);
                    }
                    Logger.d("qifa", "Solve Problem answerObject: " + answerListJSONArray.toString());
                }

                // Each mode adds its own fields: revise and wrong-question set a transaction name,
                // exam sends examId and the auto-submit flag, and wrong-question sends the list's
                // own homework id rather than the argument.
                if (isFromRevise()) {
                    commonParam.put("transaction", "submitForRevise");
                    commonParam.put("homeworkID", homeworkId);
                } else if (isFromExam()) {
                    commonParam.put("examId", homeworkId);
                    commonParam.put("isAutoSubmit", isAutoSubmit ? 1 : 0);
                } else if (isFromWrong()) {
                    commonParam.put("transaction", "submitCtbHomework");
                    commonParam.put("homeworkID", questionInfo.homeworkId);
                } else {
                    commonParam.put("homeworkID", homeworkId);
                }
                // The app version name goes with every submit.
                commonParam.put("version", AccountManager.getVersionName(App.getAppContext()));
                commonParam.put("list", answerListJSONArray);
                return commonParam.toString();
            } else {
                JSONObject commonParams = ApiUrls.buildCommonParams();
                JSONArray answerListJSONArray = new JSONArray();
                JSONObject item;
                // With no question list only the mode fields and an empty answer list are sent.
                if (questionInfo == null || questionInfo.questions == null) {
                    if (isFromRevise()) {
                        commonParams.put("transaction", "submitForRevise");
                        commonParams.put("homeworkID", homeworkId);
                        commonParams.put("answerList", answerListJSONArray);
                    } else if (isFromExam()) {
                        commonParams.put("examId", homeworkId);
                        commonParams.put("isAutoSubmit", isAutoSubmit ? 1 : 0);
                        commonParams.put("list", answerListJSONArray);
                    } else if (isFromWrong()) {
                        commonParams.put("transaction", "submitCtbHomework");
                        commonParams.put("homeworkID", questionInfo.homeworkId);
                        commonParams.put("answerList", answerListJSONArray);
                    } else {
                        commonParams.put("homeworkID", homeworkId);
                        commonParams.put("answerList", answerListJSONArray);
                    }
                    // The lower-case homeworkId field is sent alongside homeworkID in every
                    // branch.
                    commonParams.put("homeworkId", questionInfo.homeworkId);
                    commonParams.put("version", AccountManager.getVersionName(App.getAppContext()));
                    return commonParams.toString();
                }
                // Questions are sent in list order. A group adds one item for each answered child.
                for (int i = 0; i < questionInfo.questions.size(); i++) {
                    Question question = questionInfo.questions.get(i);
                    if (question.questionType == 18
                            || question.questionType == 19
                            || question.questionType == 20) {
                        String questionId = "";
                        String answer;
                        Long costTime;
                        String groupId = "";
                        // The group id is built the same way as in saveAnswerGroup, so the cache
                        // lookup below finds the same entry.
                        if (question.questionType == 18) {
                            groupId = "-1";
                        } else if (question.questionType == 19) {
                            groupId = "-2";
                        } else if (question.questionType == 20) {
                            groupId = "-3";
                        }
                        if (question instanceof SectionTree.SectionQuestion) {
                            SectionTree.SectionQuestion secQue = (SectionTree.SectionQuestion) question;
                            groupId = groupId + secQue.fourthLevelSectionId + secQue.sectionName + secQue.sectionIndex;
                        }
                        for (int childIndex = 0; childIndex < question.children.size(); childIndex++) {
                            questionId = question.children.get(childIndex).questionId;
                            costTime = answerDurations.get(questionId);
                            answer = answers.get(questionId);
                            // After a resume, answers may be missing from memory. The cached group
                            // entry supplies them by child position.
                            if (TextUtils.isEmpty(answer) && answerCache != null) {
                                AnswerInfo info = answerCache.findAnswer(groupId);
                                if (info != null && info.subAnswers != null && childIndex < info.subAnswers.size()) {
                                    answer = info.subAnswers.get(childIndex).answer;
                                    costTime = info.subAnswers.get(childIndex).cost;
                                }
                            }
                            // A child still without an answer or time after the cache lookup is
                            // skipped.
                            if (answer != null && costTime != null) {
                                answerListJSONArray.put(buildAnswerJson(question, questionId, answer, costTime));
                            }
                        }

                    } else {
                        String questionId = question.questionId;
                        Long costTime = answerDurations.get(questionId);
                        String answer = answers.get(questionId);
                        // A single question falls back to its own cached entry, found by question
                        // id, when memory has no answer.
                        if (TextUtils.isEmpty(answer) && answerCache != null) {
                            AnswerInfo info = answerCache.findAnswer(questionId);
                            if (info != null) {
                                answer = info.answer;
                                costTime = info.cost;
                            }
                        }
                        // Type 21 questions are always sent, even without an answer or time.
                        if (question.questionType == 21 || (answer != null && costTime != null)) {
                            item = buildAnswerJson(question, questionId, answer, costTime);
                            answerListJSONArray.put(item);
                        }
                    }
                }

                // Mode fields as in the flat format, except that revise, wrong-question and
                // homework use the key "answerList" and exam uses "list".
                if (isFromRevise()) {
                    commonParams.put("transaction", "submitForRevise");
                    commonParams.put("homeworkID", homeworkId);
                    commonParams.put("answerList", answerListJSONArray);
                } else if (isFromExam()) {
                    commonParams.put("examId", homeworkId);
                    commonParams.put("isAutoSubmit", isAutoSubmit ? 1 : 0);
                    commonParams.put("list", answerListJSONArray);
                } else if (isFromWrong()) {
                    commonParams.put("transaction", "submitCtbHomework");
                    commonParams.put("homeworkID", questionInfo.homeworkId);
                    commonParams.put("answerList", answerListJSONArray);
                } else {
                    commonParams.put("homeworkID", homeworkId);
                    commonParams.put("answerList", answerListJSONArray);
                }
                // Both "homeworkID" and "homeworkId" are sent; the second always comes from the
                // question list.
                commonParams.put("homeworkId", questionInfo.homeworkId);
                commonParams.put("version", AccountManager.getVersionName(App.getAppContext()));
                return commonParams.toString();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Builds one answer item. Types 4, 6, 18, 19, 20 and 22 expect a JSON answer and send its
     * parts, while the others send the raw answer. A JSON error is caught, and the item is
     * returned with whatever fields were set before it.
     */
    private JSONObject buildAnswerJson(Question que, String questionId, String answer, long costTime) {
        JSONObject item = new JSONObject();
        try {
            item.put("questionId", questionId);
            item.put("questionID", questionId);
            item.put("isAdapt", que.isAdapt ? 1 : 0);
            // This "type" is overwritten below with 1 or 0, so the question type itself is not
            // what gets sent.
            item.put("type", que.questionType);
            if (que.questionType == 4 || que.questionType == 6
                    || que.questionType == 18
                    || que.questionType == 19
                    || que.questionType == 20
                    || que.questionType == 22) {
                item.put("analysis", "");
                // A null or non-JSON answer throws here, and the item is returned with only its
                // id, isAdapt and type fields.
                JSONObject voiceObject = new JSONObject(answer);
                item.put("answer", voiceObject.optString("audioUrl"));
                // The URL-encoded short question, with line breaks removed, is sent in front of
                // the recorded colour note.
                item.put("colorNote", UrlUtils.encode(Question.removeLineBreaks(que.shortQuestion)) + voiceObject.optString("colorNote"));
                item.put("appraise", voiceObject.optString("appraise"));
                item.put("answerStage", voiceObject.optInt("answerStage"));
                // A preset score of zero falls back to the recorded audioScore.
                if (que.score == 0) {
                    item.put("score", voiceObject.optInt("audioScore"));
                } else {
                    item.put("score", que.score);
                }
                item.put("stepQuestionList", voiceObject.optJSONArray("stepQuestionList"));
                // 1 marks the JSON-based answer types and 0, below, every other type.
                item.put("type", 1);

                // spellScore is sent as a JSON string, not as an array.
                if (voiceObject.has("spellScore")) {
                    // Sent as a string; this line assumes spellScore holds an array.
                    item.put("spellScore", voiceObject.optJSONArray("spellScore").toString());
                }
            } else {
                item.put("answer", answer);
                item.put("type", 0);
            }
            // A null redo id becomes an empty string, as in the flat format.
            item.put("redoAnswerID", que.redoAnswerId == null ? "" : que.redoAnswerId);
            item.put("spendTime", costTime);
            // Children of a type 13 parent carry the parent's id.
            if (que.parentQuestion != null && que.parentQuestion.questionType == 13) {
                // Here the id is read from the child's parentId field, not from the parent object.
                item.put("parentId", que.parentId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return item;
    }

    public void recordAnswerAndAdvance() {
        // Any open copy is closed first, so only one retry dialog is on screen.
        if (feedbackDialog != null && feedbackDialog.isShown()) {
            feedbackDialog.dismiss();
        }

        String retryString = "重新提交";
        String exitString = "退出";

        feedbackDialog = DialogHelper.showMessageDialog(getActivity(), "", retryString, exitString,
                "答题结果提交失败，请重试！", new DialogHelper.OnDialogItemSelectListener() {
                    @Override
                    public void onItemSelected(BaseDialog dialog, int index) {
                        // Button 0 resubmits with loadDefaultData(2) and no force flag; button 1
                        // leaves through releaseVoice. In both cases the dialog is closed
                        // afterwards.
                        if (index == 0) {
                            //重新提交
                            loadDefaultData(2);
                        } else {
                            //退出
                            releaseVoice();
                        }
                        feedbackDialog.dismiss();
                    }
                });

        // The root view takes every touch, so only the dialog buttons can close it.
        if(feedbackDialog.getRootView() != null){
            feedbackDialog.getRootView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }

        // In exam mode, tapping outside does not dismiss the retry dialog.
        feedbackDialog.setCanceledOnTouchOutside(!isFromExam());
        feedbackDialog.show(this);
    }

    private void showExitDialog() {
        // Any open exit dialog is replaced by a fresh one.
        if (exitDialog != null && exitDialog.isShown()) {
            exitDialog.dismiss();
        }
        String msg1 = "确定要放弃本次答题吗?\n下次进入可以继续作答";
        String type = "";
        String stringOk = "确定";
        String stringCancel = "取消";
        // Exam mode and match mode change the text, and match mode is checked last, so its text
        // wins when both are set.
        if (questionInfo.isExamMode) {
            msg1 = "别担心，答题进度将会保存";
            type = "退出考试吗？";
        }
        if (questionInfo.isMatch) {
            msg1 = "退出答题后需要重新进行答题\n确定要退出吗？";
            type = "确定退出答题吗？";
        }
        exitDialog = DialogHelper.showHomeworkDialog(getActivity(), msg1,
                type, stringOk, stringCancel,
                new DialogHelper.OnDialogItemSelectListener() {
                    @Override
                    public void onItemSelected(BaseDialog dialog, int index) {
                        if (index == 0) {
                            // 确定
                            AnalyticsUtils.trackEventName("b_homework_back");

                            // On exit the cache stores the total including earlier sessions, which
                            // baseCostTime reads back next time.
                            if(answerCache != null){
                                //添加退出时间
                                answerCache.costTime = (int)getSpentTime() + (int)baseCostTime;
                            }
                            // The save is queued before releaseVoice, so the latest cost time and
                            // answers are written out.
                            workHandler.removeMessages(1);
                            workHandler.obtainMessage(1).sendToTarget();
                            // Friend fragments are told that the data changed before this one goes
                            // away.
                            notifyFriendsDataChange(null);
                            releaseVoice();
                        }
                        dialog.dismiss();
                    }
                });
        // The exit dialog never closes on an outside tap, in any mode.
        exitDialog.setCanceledOnTouchOutside(false);
        if(exitDialog.getRootView() != null){
            exitDialog.getRootView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }
        exitDialog.show(this);
    }

    /**
     * Leaving always asks for confirmation first. releaseVoice() runs only after confirming.
     */
    @Override
    public void finish() {
        showExitDialog();
    }

    private void subtractRestoredTime() {
        // Moving the start earlier makes the next measured cost include the time that no restored
        // answer accounts for.
        answerStartTime = answerStartTime - restoredTime;
    }

    /**
     * 还原答案
     */
    private int restoreAnswers() {
        int index = 0;
        // Wrong-question mode neither reads nor creates a cache, so answerCache stays null.
        if (isFromWrong()) {
            return index;
        }
        // 查找缓存的答案，没有则新创建
        answerCache = restoreHelper.findEntry(isFromExam() ? "submitExam" : "submitHomework", homeworkId + AppUtils.getUserName());
        if (answerCache == null) {
            // A new entry is built from the question list for the current mode's key.
            answerCache = restoreHelper.createEntry(
                    isFromExam() ? "submitExam" : "submitHomework", questionInfo, true);
            // Same key as the findEntry lookup above, so this entry is found again on the next
            // launch.
            answerCache.homeworkIdWithToken = answerCache.homeworkId + AppUtils.getUserName();
        }

        // Set before the match-mode check, so match mode also counts earlier sessions on its
        // clock.
        baseCostTime = answerCache.costTime;
        int nowQuestionIndex = 0;
        // Match mode restores no answers. The whole cached costTime is treated as restored time
        // and added to the first question's clock.
        if (isFromMatch()) {
            restoredTime = baseCostTime;
            return index;
        }

        // The cache then shares the live list, so the resume index below is checked against the
        // questions as they are now.
        answerCache.questionList = questionInfo.questions;

        List<AnswerInfo> list = answerCache.answerList;
        if (list == null) {
            return 0;
        }
        // 遍历答案，加载到视图中
        long totalCost = 0;
        int answerIndex = 0;
        AnswerInfo info;
        for (int i = 0; i < list.size(); i++) {
            info = list.get(i);
            if (info.subAnswers != null) {
                int length = info.subAnswers.size();
                // Relies on cache entry i lining up with question i. A group entry at a position
                // whose question has no children fails here.
                int questionLength = questionInfo.questions.get(i).children.size();

                // For the last cached group, even a full set of sub-answers (length equal to the
                // child count) rewinds the index. Earlier groups rewind only when they are short.
                if (i == list.size() - 1) { //得到当前最后一份题列表的答案
                    if (length <= questionLength) {
                        nowQuestionIndex--; //如果作答的question小于当前问题的子question, 将题号往回拨.
                    }
                } else {
                    if (length < questionLength) {
                        nowQuestionIndex--;
                    }
                }

                // Each cached child answer is loaded into the maps and given its own flattened
                // score-bar slot through answerIndex.
                for (int j = 0; j < info.subAnswers.size(); j++) { //把题集合里的答案加到历史答案集中
                    AnswerInfo childInfo = info.subAnswers.get(j);
                    String grammarAnswer = childInfo.answer;
                    // Empty child answers are put into the maps without setting any fields on the
                    // child.
                    if (!TextUtils.isEmpty(grammarAnswer)) {
                        try {
                            JSONObject answerObject = new JSONObject(grammarAnswer);
                            Question question = questionInfo.questions.get(i).children.get(j);
                            // Score, audio URL, colour note and appraise are copied back onto the
                            // child, which also lets showVoiceCountDown skip groups that already
                            // have an appraise.
                            question.score = answerObject.optInt("audioScore");
                            question.answer = answerObject.optString("audioUrl");
                            question.colorNote = answerObject.optString("colorNote");
                            question.appraise = answerObject.optString("appraise");
                            question.isRightFlag = childInfo.isRight;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    long answerDuration = childInfo.cost;

                    answers.put(childInfo.questionId, grammarAnswer);
                    answerDurations.put(childInfo.questionId, answerDuration);
                    // In exam mode restored slots are filled as right, as they are during
                    // answering.
                    scoreInfoBar.setAnswer(answerIndex, isFromExam() ? true : childInfo.isRight);
                    totalCost = totalCost + answerDuration;
                    answerIndex++;
                }
            } else {
                String answer = info.answer;
                long answerDuration = info.cost;

                // A plain answer is put into the maps and takes one slot.
                answers.put(info.questionId, answer);
                answerDurations.put(info.questionId, answerDuration);
                scoreInfoBar.setAnswer(answerIndex, isFromExam() ? true : info.isRight);
                answerIndex++;
                totalCost = totalCost + answerDuration;
            }
        }

        // Time in the cached total that no restored answer accounts for. For example, a cached
        // costTime of 90000 with restored answer costs of 60000 gives 30000.
        // subtractRestoredTime() moves answerStartTime back by this amount, so the resumed
        // question is charged for it.
        restoredTime = baseCostTime - totalCost;

        // Each group that is not fully answered lowers nowQuestionIndex by one. The resume index
        // then points back at that group instead of past it. For example, 4 cached entries with
        // one partial group give index 3.
        index = list.size() + nowQuestionIndex;
        //题已做完时直接提交，语音类和听答题回退到最后一题
        if (list.size() > 0 && (index == answerCache.questionList.size())) {
            // When every question has an answer, a session that ends on any other type is
            // submitted at once during setup, and the full count is still returned.
            Question question = answerCache.questionList.get(index - 1);
            if (question.questionType != 21
                    && question.questionType != 18
                    && question.questionType != 19
                    && question.questionType != 20) {
                onAllQuestionsDone(true);
            } else {
                // A last question of type 18, 19, 20 or 21 is reopened instead of submitting.
                return index - 1;
            }
        }
        return index;
    }

    /**
     * 按缓存的答案刷新进度条
     */
    private void refreshScoreBar(int realIndex) {

        // Reads answerCache.answerList and does nothing when it is null.
        List<AnswerInfo> list = answerCache.answerList;
        if (list == null) {
            return;
        }
        // The bar is resized to the count passed in before the cached answers are replayed onto
        // it.
        scoreInfoBar.setMaxValue(realIndex);
        AnswerInfo info;
        for (int i = 0; i < list.size(); i++) {
            info = list.get(i);
            if (info.subAnswers != null && info.subAnswers.size() > 0) {
                for (int j = 0; j < info.subAnswers.size(); j++) {
                    // Each sub-answer takes slot i + j, and all of them use the group entry's
                    // isRight.
                    scoreInfoBar.setAnswer(i + j, isFromExam() ? true : info.isRight);
                }
            } else {
                scoreInfoBar.setAnswer(i, isFromExam() ? true : info.isRight);
            }
        }
    }

    /**
     * 展示积分与分数
     *
     * @param isRight 回答是否正确
     * @param que     问题
     */
    private void showResult(boolean isRight, final Question que) {

        // An integral of zero or less hides both integral views.
        int integral = getIntegralCount(que);
        if (integral <= 0) {
            integralText.setVisibility(View.GONE);
            integralLabel.setVisibility(View.GONE);
        } else {
            integralText.setVisibility(View.VISIBLE);
            integralText.setText("+" + integral);
            integralLabel.setVisibility(View.VISIBLE);
        }

        // For types 4, 6 and 22 the level comes from the audioScore in the current answer, falling
        // back to the question's own score when there is no answer view, no answer or invalid
        // JSON.
        if (que.questionType == 4
                || que.questionType == 6
                || que.questionType == 22) {
            if (answerView != null) {
                String answer = answerView.getAnswer();
                if (!TextUtils.isEmpty(answer)) {
                    try {
                        JSONObject jsonObject = new JSONObject(answer);
                        int result = jsonObject.optInt("audioScore");
                        levelText.setText(ColorUtils.getScoreText(result));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        levelText.setText(ColorUtils.getScoreText(que.score));
                    }
                } else {
                    levelText.setText(ColorUtils.getScoreText(que.score));
                }
            } else {
                levelText.setText(ColorUtils.getScoreText(que.score));
            }
            levelText.setVisibility(View.VISIBLE);
            wrongLevelText.setVisibility(View.VISIBLE);
        } else {
            levelText.setVisibility(View.INVISIBLE);
            wrongLevelText.setVisibility(View.INVISIBLE);
        }

        // Only one of the two marks is visible, chosen by isRight.
        rightLayout.setVisibility(isRight ? View.VISIBLE : View.GONE);
        wrongIcon.setVisibility(isRight ? View.GONE : View.VISIBLE);

        // Both scales start at zero, so every popup grows from nothing over 200 ms.
        ViewHelper.setScaleX(resultLayout, 0.0F);
        ViewHelper.setScaleY(resultLayout, 0.0F);
        ViewPropertyAnimator
                .animate(resultLayout)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setDuration(200L)
                .scaleX(1.0F)
                .scaleY(1.0F)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // The listener may be called off the UI thread, so the visibility change
                        // is posted to it.
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                resultLayout.setVisibility(View.VISIBLE);
                            }
                        });
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The result layout hides 400 ms after the animation ends or is cancelled.
                        ThreadUtils.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                resultLayout.setVisibility(View.GONE);
                            }
                        }, 400L);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        ThreadUtils.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                resultLayout.setVisibility(View.GONE);
                            }
                        }, 400L);
                    }
                })
                .start();
    }

    @Override
    protected void showQuestion(final int index) {
        super.showQuestion(index);
        // Past the end there is nothing more to set up.
        if (index >= questionList.size()) {
            return;
        }

        //显示语音答题等待时间
        showVoiceCountDown(index);

        final Question que = getQuestion(index);
        // 带有子问题的题目，子问题回答后播放声音并展示结果
        if (que.questionType == 18
                || que.questionType == 19
                || que.questionType == 20) {
            ((EnglishVoiceListView) answerView).setSubIndexChangeListener(new EnglishVoiceListView.SubIndexChangeListener() {
                @Override
                public void onSubAnswered(int triggerIndex, int subIndex, boolean mIsComplete, boolean isRight) {
                    // The question is looked up again when the callback fires, and nothing is done
                    // if it is gone.
                    if (getQuestion(index) != null) {
                        int realIndex = index;
                        if (index > 0) {
                            // Same flattening as in saveAnswer, but here every earlier question
                            // that has children counts, whatever its type.
                            for (int i = 0; i < index; i++) {
                                Question question = getQuestion(i);

                                if (question.children != null) {
                                    realIndex = realIndex + question.children.size() - 1;
                                }
                            }
                        }

                        // The child is taken from the group by the sub-index the view reports.
                        Question subQue = getQuestion(index).children.get(subIndex);
                        long answerTime = SystemClock.elapsedRealtime();
                        // Time since the last answer, minus paused time. answerStartTime is reset
                        // so the next sub-answer measures from here.
                        long costTime = answerTime - answerStartTime - pauseDurationTotal;
                        answerStartTime = answerTime;

                        // A sub-question answered again adds the new time to its earlier duration
                        // instead of replacing it.
                        if (answerDurations.get(subQue.questionId) != null) {
                            costTime += answerDurations.get(subQue.questionId);
                        }

                        answerDurations.put(subQue.questionId, costTime);
                        // The stored answer is the view's JSON for this child, which
                        // buildAnswerJson and restoreAnswers later parse.
                        answers.put(subQue.questionId, ((EnglishVoiceListView) answerView).getAnswerJson(subIndex));
                        //把是否做对的标记传进child
                        subQue.isRightFlag = isRight;
                        if (subQue != null) {
                            // The whole group is re-cached under its synthetic group id, so a
                            // later resume can rebuild each child's answer.
                            saveAnswerGroup(index, subQue, answerDurations.get(subQue.questionId), isRight);
                        }

                        if (isFromExam()) {
                            // In exam mode a slot is filled, as right, only when the callback
                            // reports the group complete.
                            if (mIsComplete) {
                                scoreInfoBar.setAnswer(realIndex + subIndex, true);
                                // 考试需要对的声音
                                getUIFragmentHelper().playAudio("music/coins_collect_01.mp3", false);
                            }
                        } else if (isFromWrong()) {
                            // Wrong-question mode only shrinks the bar on a wrong child, with no
                            // popup and no sound.
                            if (!isRight) {
                                progressBar.animateDecrease(getResources().getColor(com.cyvorio.dotread.R.color.color_main_50), 500, 1);
                            }
                        } else {
                            // Other modes fill the child's slot with its real result straight
                            // away.
                            scoreInfoBar.setAnswer(realIndex + subIndex, isRight);
                            // The group result appears only once the group is complete. Right or
                            // wrong then follows whether any child earned integral, not the last
                            // child's own result.
                            if (subQue.questionType != 13 && mIsComplete) {
                                int integral = getIntegralCount(getQuestion(index));
                                if (subQue.questionType == 18
                                        || subQue.questionType == 19
                                        || subQue.questionType == 20) {
                                    if (integral > 0) {
                                        isRight = true;
                                    } else {
                                        isRight = false;
                                    }
                                }

                                getUIFragmentHelper().playAudio(isRight ? "music/coins_collect_01.mp3" : "music/golden_haus_drop_02.mp3", false);
                                showResult(isRight, getQuestion(index));
                            }
                        }
                    }
                }


                @Override
                public void onSubIndexChanged(int questionIndex, int subIndex) {

                }
            });
        }
    }

    @Override
    public void onFriendsDataChange(Intent data) {
        super.onFriendsDataChange(data);

        // Reads the action name from the intent's extra.
        String action = data.getStringExtra(BroadcastActions.extraAction);

        if (BroadcastActions.showExitDialogAction.equals(action)) {
            showExitDialog();
        }
    }

    private void sendNewCard(String card) {
        // An empty or null card is skipped; otherwise Gson parses it into a RewardCardModel, which
        // is then broadcast.
        if (!TextUtils.isEmpty(card)) {
            GsonBuilder gsonb = new GsonBuilder();
            Gson gson = gsonb.create();
            RewardCardModel mCardInfo = gson.fromJson(card,
                    RewardCardModel.class);
            RewardFragment.sendNewCardBroadcast(this, mCardInfo);
        }
    }

    @Override
    public void onPauseImpl() {
        super.onPauseImpl();
        // Sub-views of a voice list are reset when the fragment pauses.
        if(answerView != null){
            if(answerView instanceof EnglishVoiceListView){
                ((EnglishVoiceListView)answerView).resetSubViews();
            }
        }
    }

    /** A list of strings kept under key as a JSON array; none stored gives an empty list. */
    private static List<String> getStringList(String key) {
        // A fresh list is returned each time, so callers can change it.
        List<String> list = new java.util.ArrayList<String>();
        String json = PrefsUtils.getString(key, null);
        // Both a missing key and an empty string give an empty list, the same as no saved choice.
        if (json == null || json.length() == 0) {
            return list;
        }
        try {
            org.json.JSONArray array = new org.json.JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                // optString turns non-string array entries into text.
                list.add(array.optString(i));
            }
        } catch (org.json.JSONException e) {
            // On invalid JSON the entries read before the error are kept, and the list is
            // returned.
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Stores the list as a JSON array string under the key.
     */
    private static void putStringList(String key, List<String> list) {
        org.json.JSONArray array = new org.json.JSONArray();
        // A null list is stored as an empty array, which getStringList reads back as an empty
        // list.
        if (list != null) {
            for (String value : list) {
                array.put(value);
            }
        }
        PrefsUtils.putString(key, array.toString());
    }
}
