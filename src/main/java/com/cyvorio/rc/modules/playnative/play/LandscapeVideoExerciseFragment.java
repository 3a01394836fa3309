/*
 * Runs a landscape exercise session in which each question can carry a video that plays full
 * screen in a VideoPlayerFragment. The fragment arguments supply a course section id and a
 * HomeworkDetail2, whose questions list is handed to the base PlayFragment through
 * loadQuestionList. For each question, prepareQuestion starts that question's video and installs a
 * keyboard listener. saveAnswer then records the first answer, slides in a result banner, and
 * advances when the answer is correct. A DownloadManager listener, filtered by a task id derived
 * from the current videoUrl, switches the video area between play button, download prompt and
 * progress text. onProcess, onGet and onFail post the answer list as JSON and handle the reply.
 */
package com.cyvorio.rc.modules.playnative.play;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.download.DownloadManager;
import com.solsabex.framework.download.DownloadTask;
import com.solsabex.framework.error.ErrorCodeMapper;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.NetworkUtil;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.ThreadUtils;
import com.solsabex.framework.utils.ToastUtil;
import com.solsabex.framework.utils.AccountManager;
import com.cyvorio.exercise.ExerciseHomePageFragment;
import com.cyvorio.exercise.dialog.ExerciseBaseDialog;
import com.cyvorio.rc.App;
import com.cyvorio.rc.base.bean.ExerciseInfo;
import com.cyvorio.rc.base.bean.HomeworkDetail2;
import com.cyvorio.rc.base.bean.question.Question;
import com.cyvorio.rc.base.bean.question.QuestionOption;
import com.cyvorio.rc.base.restore.RestoreService;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.base.utils.StorageUtils;
import com.cyvorio.rc.base.video.VideoControl;
import com.cyvorio.rc.commons.dialog.BaseDialog;
import com.cyvorio.rc.modules.base.dialog.CommonDialog;
import com.cyvorio.rc.modules.util.DialogHelper;
import com.cyvorio.rc.commons.dialog.StatsReporter;
import com.cyvorio.rc.commons.player.keyboard.ChoiceKeyBoard;
import com.cyvorio.rc.commons.player.keyboard.KeyBoard;
import com.cyvorio.rc.commons.player.question.AnswerableQuestion;
import com.cyvorio.rc.modules.exercise.answer.ExerciseAnswerFragment;
import com.cyvorio.rc.modules.playnative.base.PlayFragment;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.modules.util.VideoCacheUtils;
import com.cyvorio.rc.modules.m.VideoPlayerFragment;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.DraftPaperView;
import com.cyvorio.rc.widgets.VideoDowloadView;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 播单题视频横屏播放页面
 */
public class LandscapeVideoExerciseFragment extends PlayFragment {

    /**
     * Preference key prefix; the user name is appended so each account keeps its own flag, read
     * with a default of true.
     */
    private static final String EXERCISE_TYPE_IS_NORMAL_EXERCISE_SUFFIX = "exercise_type_is_normal_exercise";

    @AttachViewId(R.id.rl_play_homework_top)
    private View topBar;
    @AttachViewId(R.id.ib_play_homework_back)
    View backButton;
    @AttachViewId(R.id.rl_play_homework_result)
    View resultLayout;
    @AttachViewId(R.id.iv_play_homework_result)
    ImageView resultImage;
    @AttachViewId(R.id.left_bg)
    ImageView leftBg;
    @AttachViewId(R.id.righ_bg)
    ImageView rightBg;
    @AttachViewId(R.id.dpv_play_homework)
    DraftPaperView draftView;
    @AttachViewId(R.id.tv_play_homework_draft_clear)
    TextView draftClear;
    @AttachViewId(R.id.iv_play_homework_draft_close)
    View draftClose;
    @AttachViewId(R.id.tv_play_homework_draft)
    View draftButton;
    @AttachViewId(R.id.play_common_lanscape)
    View commonLandscape;

    @AttachViewId(com.cyvorio.exercise.R.id.video_control_landscape)
    private VideoControl videoControl;
    @AttachViewId(R.id.video_play)
    private View videoPlay;
    @AttachViewId(R.id.video_download)
    private VideoDowloadView videoDownload;
    @AttachViewId(com.cyvorio.exercise.R.id.video_download_progress_tips)
    private TextView downloadProgressTips;
    @AttachViewId(com.cyvorio.exercise.R.id.fl_landscape)
    private View landscapeFrame;

    /**
     * Homework being played, taken from the arguments in onCreateViewImpl; fixImageUrls and
     * loadQuestionList dereference it and its questions in onViewCreatedImpl, so the argument must
     * be present.
     */
    private HomeworkDetail2 questionInfo6;

    private DownloadManager downloadManager;
    /**
     * Sent as courseSectionId in the submit JSON.
     */
    private String courseSectionId;
    /**
     * URL of the video now shown; getDownloadKey derives the task id from it, so changing it
     * changes which download events the listener accepts.
     */
    private String videoUrl;
    /**
     * Last path computed by getLocalVideoPath, recomputed on every call.
     */
    private String localVideoPath;
    /**
     * Last task id computed by getDownloadKey, recomputed on every call.
     */
    private String downloadKey;
    /**
     * Index of the question being answered, set in prepareQuestion and used by saveAnswer, the
     * last-question check and the view-answer button.
     */
    private int currentIndex;

    /**
     * Player created by the latest playVideo call; the exit dialog finishes or resumes it.
     */
    private VideoPlayerFragment videoFragment;
    private boolean normalExercise = true;
    /**
     * Shared by every StatsReporter call here: "status" comes from the pay status in onCreateImpl
     * and "video" holds the current question index.
     */
    private HashMap<String, String> statParams = new HashMap<String, String>();

    /**
     * 每道题只提交第一次作答
     */
    private boolean pendingReport = true;
    /**
     * Looked up by service name from the UI helper in onViewCreatedImpl.
     */
    protected RestoreService restoreService;
    /**
     * Kept so a new failure dialog replaces one still shown, and so onAllQuestionsDone can dismiss
     * it.
     */
    private CommonDialog submitFailDialog;

    /**
     * 是否正在播放最后一道题之后的讲解视频
     */
    private boolean lastQuestionVideo = false;

    /**
     * Chooses how a question video starts: true goes through playWithNetworkCheck, false through
     * the cache and download path in autoPlayOrDownload.
     */
    private boolean autoPlayEnabled = true;

    /**
     * Pay status 1 maps to stat status "0" and 3 to "1"; any other value leaves "status" out of
     * statParams.
     */
    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setTitleStyle(TITLE_STYLE_NONE);
        downloadManager = DownloadManager.getInstance();
        normalExercise = PrefsUtils.getBoolean(EXERCISE_TYPE_IS_NORMAL_EXERCISE_SUFFIX + AppUtils.getUserName(), true);

        if (ExerciseHomePageFragment.mPayStatus == 1) {
            statParams.put("status", "0");
        } else if (ExerciseHomePageFragment.mPayStatus == 3) {
            statParams.put("status", "1");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {

        // Orientation is forced before the layout is inflated so the page is built in landscape.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // getArguments must be non-null here; both keys are read without a check.
        courseSectionId = getArguments().getString("bundle_args_course_section_id");
        questionInfo6 = (HomeworkDetail2) getArguments().getSerializable("bundle_args_question_info");

        return View.inflate(getContext(), R.layout.layout_play_exercise_lanscape, null);
    }

    /**
     * Registers the click and download listeners; downloadListener must be removed again in
     * onDestroyViewImpl. fixImageUrls runs before loadQuestionList so options already carry the
     * rewritten image names when questions are loaded at index 0.
     */
    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        setImmersive(true, view);
        AnalyticsUtils.trackEventName("b_sync_math_midreview_video_load");
        restoreService = (RestoreService) getUIFragmentHelper().getService("com.cyvorio.rc.service_questionRestore");
        backButton.setOnClickListener(clickListener);
        draftButton.setOnClickListener(clickListener);
        draftClear.setOnClickListener(clickListener);
        draftClose.setOnClickListener(clickListener);
        videoDownload.setOnClickListener(clickListener);
        videoPlay.setOnClickListener(clickListener);
        downloadManager.addListener(downloadListener);

        backButton.setOnClickListener(clickListener);
        fixImageUrls();
        loadQuestionList(0, questionInfo6.questions);
        getUIFragmentHelper().pauseAudio();
    }

    /**
     * Detaches the download listener before the base class tears the view down, so later download
     * events no longer reach this view's widgets.
     */
    @Override
    public void onDestroyViewImpl() {
        downloadManager.removeListener(downloadListener);
        super.onDestroyViewImpl();
    }

    /**
     * Returns false for every question type.
     */
    @Override
    protected boolean shouldRecreateView(int questionType) {
        return false;
    }

    /**
     * Choice keyboards from the base class are switched to multi-select; any other keyboard is
     * returned as built.
     */
    @Override
    protected KeyBoard createKeyboard(int questionType, Question question) {
        KeyBoard keyBoard = super.createKeyboard(questionType, question);
        if (keyBoard instanceof ChoiceKeyBoard) {
            keyBoard = (ChoiceKeyBoard) keyBoard;
            ((ChoiceKeyBoard) keyBoard).setMultiSelect(true);
        }
        return keyBoard;
    }

    /**
     * The timer counts as running whenever homework data has been set.
     */
    @Override
    protected boolean isTimerRunning() {
        return questionInfo6 != null;
    }

    /**
     * Any submit-failure dialog still on screen is closed first so it does not cover the new load;
     * loading 2 is requested only while the activity is alive.
     */
    @Override
    protected void onAllQuestionsDone(boolean isEvaluate) {
        super.onAllQuestionsDone(isEvaluate);
        if (submitFailDialog != null && submitFailDialog.isShown()) {
            submitFailDialog.dismiss();
        }
        if (getActivity() != null && !getActivity().isFinishing()) {
            loadDefaultData(2, isEvaluate);
        }
    }

    /**
     * Resets the answer clock and pendingReport so the first answer to this question is recorded.
     * A non-empty extraValue is treated as the question's video URL and is played at once.
     * Question types 1 and 24 get a keyboard listener that saves on every key press. Always
     * returns false.
     */
    @Override
    protected boolean prepareQuestion(int questionId) {
        super.prepareQuestion(questionId);
        answerStartTime = SystemClock.elapsedRealtime();
        pendingReport = true;
        currentIndex = questionId;
        statParams.put("video", "" + currentIndex);
        Question question = getQuestion(questionId);
        if (question != null) {
            // Questions with an empty extraValue keep the video frame as it was and start no
            // video.
            if (!TextUtils.isEmpty(question.extraValue)) {
                landscapeFrame.setVisibility(View.VISIBLE);
                videoUrl = question.extraValue;
                if (autoPlayEnabled) {
                    playWithNetworkCheck();
                } else {
                    autoPlayOrDownload();
                }
            }
            setExternalIndexListener(playerListener);
            if (question.questionType == 1 || question.questionType == 24) {
                keyDownListener = new KeyBoard.KeyDownListener() {
                    @Override
                    public void onKeyDown(String key) {
                        answerView.setResult(key, true);
                        String userAnswer = answerView.getAnswer();
                        boolean correct = answerView.isCorrect();
                        int scoreCorrect = answerView.getCorrectScore();
                        long now = SystemClock.elapsedRealtime();
                        // Spent time leaves out paused time: started at 10,000 ms, key at 25,000
                        // ms, 3,000 ms paused gives 12,000 ms.
                        long spendTime = now - answerStartTime - pauseDurationTotal;
                        saveAnswer(currentIndex, userAnswer, correct, spendTime, scoreCorrect);
                        StatsReporter.sendStats("sm6u", statParams, false);
                    }
                };
            }
        }

        return false;
    }


    /**
     * Only the first call per question reaches the base saveAnswer, because pendingReport is
     * cleared here and reset only in prepareQuestion. Later calls still play a sound, store the
     * answer and show feedback. Returns true.
     */
    @Override
    protected boolean saveAnswer(int questionId, String userAnswer, boolean correct, long spendTime, int correctScore) {
        if (pendingReport) {
            super.saveAnswer(questionId, userAnswer, correct, spendTime, correctScore);
            pendingReport = false;
        }
        getUIFragmentHelper().playAudio(correct ? "music/coins_collect_01.mp3" : "music/golden_haus_drop_02.mp3", false);
        // Stored so the view-answer button can pass the latest answer to ExerciseAnswerFragment.
        answer = userAnswer;
        // The input is cleared after it has been read, so the next attempt starts empty.
        answerView.reset();

        // Runs when the result banner has left the screen; a wrong answer leaves the student on
        // the same question.
        PlayCallback callback = new PlayCallback() {
            @Override
            public void onComplete() {
                if (correct) {
                    // When the last question is correct and lastVideo is empty, the player moves
                    // past the last question at once.
                    if (currentIndex == questionInfo6.questions.size() - 1) {
                        if (!TextUtils.isEmpty(questionInfo6.lastVideo)) {
                            commonLandscape.setVisibility(View.INVISIBLE);
                            landscapeFrame.setVisibility(View.VISIBLE);
                            videoUrl = questionInfo6.lastVideo;
                            lastQuestionVideo = true;
                            if (autoPlayEnabled) {
                                playWithNetworkCheck();
                            } else {
                                autoPlayOrDownload();
                            }
                        } else {
                            goToNextQuestion();
                        }
                    } else {
                        goToNextQuestion();
                    }
                }
            }
        };
        // An empty, wrong answer uses feedback 2, the time-out image. For example,
        // submitAnswer(true) passes a null answer and false, so it reaches this branch.
        if (TextUtils.isEmpty(userAnswer) && !correct) {
            showResultFeedback(2, callback);
        } else {
            showResultFeedback(correct ? 0 : 1, callback);
        }
        return true;
    }

    /**
     * Type 0 builds the submit JSON and posts it; an empty JSON string returns null and sends no
     * request. Other types go to the base class.
     */
    @Override
    public DataResponse onProcess(int type, int taskId, Object... params) {
        DataResponse result = null;
        switch (type) {
            case 0:
                boolean saveAnswer = false;
                // The save flag is optional; a missing or null first parameter keeps it false.
                if (params != null && params.length > 0 && params[0] != null) {
                    saveAnswer = (Boolean) params[0];
                }
                String jsonStr = buildSubmitJson(saveAnswer);
                if (!TextUtils.isEmpty(jsonStr)) {
                    String url = ApiUrls.getShortVideoSubmitUrl();
                    RequestBuilder<ExerciseInfo> builder = new RequestBuilder<ExerciseInfo>();
                    result = builder.post(url, null, jsonStr, new ExerciseInfo());
                } else {
                    result = null;
                }
                break;
            default:
                result = super.onProcess(type, taskId, params);
                break;
        }
        return result;

    }

    /**
     * Treats the reply as ExerciseInfo and returns to portrait before loadData2 shows the result,
     * then broadcasts that the exercise was submitted.
     */
    @Override
    public void onGet(int type, int taskId, DataResponse response, Object... params) {
        super.onGet(type, taskId, response, params);
        ExerciseInfo exerciseInfo = (ExerciseInfo) response;
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        loadData2(exerciseInfo);
        BroadcastActions.notifyExerciseSubmit(LandscapeVideoExerciseFragment.this);
    }

    /**
     * Runs only while the activity is alive. The listed error codes show a mapped hint and release
     * audio without retry. Any other code, or a null response, offers a retry dialog.
     */
    @Override
    public void onFail(int type, int taskId, DataResponse response, Object... params) {
        super.onFail(type, taskId, response, params);
        if (getActivity() != null && !getActivity().isFinishing()) {
            showContent();
            if (response != null) {
                String errorCode = response.getRawResult();
                if ("20013".equals(errorCode) || "20025".equals(errorCode)
                        || "20094".equals(errorCode) || "20098".equals(errorCode)
                        || "20000".equals(errorCode)) {
                    String msg = ErrorCodeMapper.getInstance().getErrorHint(errorCode, response.getErrorDescription());
                    ToastUtil.showToast(getActivity(), msg);
                    releaseVoice();
                } else {
                    showSubmitFailDialog();
                }
            } else {
                showSubmitFailDialog();
            }
        }
    }

    /**
     * Builds one answerList entry per question, in list order. A missing answer becomes "", a
     * missing duration 0 and a null redoAnswerId "". With three questions and only the first
     * answered, the list still has three entries, two with "" and 0. If any step throws, "" is
     * returned, and onProcess then skips the request.
     */
    private String buildSubmitJson(boolean saveAnswer) {
        String jsonStr = "";
        try {
            JSONObject postData = ApiUrls.buildCommonParams();

            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject;
            if (questionInfo6 != null && questionInfo6.questions != null) {
                for (int i = 0; i < questionInfo6.questions.size(); i++) {
                    Question question = questionInfo6.questions.get(i);
                    String questionId = question.questionId;
                    Long time = answerDurations.get(questionId);
                    String answer = answers.get(questionId);
                    if (TextUtils.isEmpty(answer)) {
                        answer = "";
                    }

                    if (time == null) {
                        time = 0L;
                    }

                    jsonObject = new JSONObject();
                    jsonObject.put("questionId", questionId);
                    jsonObject.put("answer", answer);
                    jsonObject.put("redoAnswerID", question.redoAnswerId == null ? "" : question.redoAnswerId);
                    jsonObject.put("spendTime", time);
                    jsonArray.put(jsonObject);
                }
            }
            // Top-level fields are added to the common parameters even when there is no question
            // list, which gives an empty answerList.
            postData.put("courseSectionId", courseSectionId);
            postData.put("version", AccountManager.getVersionName(App.getAppContext()));
            postData.put("answerList", jsonArray);
            postData.put("totalDuration", getSpentTime());
            jsonStr = postData.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonStr;
    }


    /**
     * A shown dialog is dismissed first so only one remains. The first button reloads with type 2;
     * the other returns to portrait and releases audio. Touches on the dialog root are consumed,
     * and outside touches do not cancel it.
     */
    public void showSubmitFailDialog() {
        if (submitFailDialog != null && submitFailDialog.isShown()) {
            submitFailDialog.dismiss();
        }

        submitFailDialog = DialogHelper.showMessageDialog(getActivity(), "", "重新提交", "退出", "答题结果提交失败，请重试！", new DialogHelper.OnDialogItemSelectListener() {
            @Override
            public void onItemSelected(com.cyvorio.rc.modules.base.dialog.BaseDialog dialog, int buttonIndex) {
                if (buttonIndex == 0) {
                    loadDefaultData(2);
                } else {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    releaseVoice();
                }
                submitFailDialog.dismiss();
            }
        });
        if (submitFailDialog.getRootView() != null) {
            submitFailDialog.getRootView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }
        submitFailDialog.setCanceledOnTouchOutside(false);
        submitFailDialog.show(this);
    }


    /**
     * The drop dialog is dismissed before either branch runs. The btn_cancel branch releases
     * audio, finishes the current player and returns to portrait. The btn_ok branch reports a stat
     * and resumes the player. Nothing happens when the fragment has no activity.
     */
    private void showExitDialog() {
        if (getActivity() != null) {
            final ExerciseBaseDialog dialog = (ExerciseBaseDialog) BaseDialog.showDropDialog(getActivity(), ExerciseBaseDialog.class, 0);
            dialog.setupDualButtons(R.drawable.exercise_dialog_exit,
                    getString(com.cyvorio.exercise.R.string.exercise_exit_play_video_title),
                    getString(com.cyvorio.exercise.R.string.exercise_exit_play_video_sub_title),
                    getString(com.cyvorio.exercise.R.string.exercise_confirm_exit),
                    getString(com.cyvorio.exercise.R.string.exercise_continue_play_video), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            switch (v.getId()) {
                                case com.cyvorio.dotread.R.id.btn_cancel:
                                    AnalyticsUtils.trackEventName("b_sync_math_midreview_video_return_popup_confirm_click");
                                    releaseVoice();
                                    if (videoFragment != null) {
                                        videoFragment.finish();
                                    }
                                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                    break;
                                case R.id.btn_ok:
                                    StatsReporter.sendStats("sm6w", statParams, false);
                                    AnalyticsUtils.trackEventName("b_sync_math_midreview_video_return_popup_cancel_click");
                                    if (videoFragment != null) {
                                        videoFragment.play();
                                    }
                                    break;
                            }
                        }
                    });
            dialog.setCloseVisibility(View.GONE);
            dialog.show(this);
        }
    }

    /**
     * Closing goes through the exit confirmation instead of ending the page directly.
     */
    @Override
    public void finish() {
        AnalyticsUtils.trackEventName("b_sync_math_basic_answer_return_popup_load");
        showExitDialog();
    }


    /**
     * One listener serves every button here; branches are chosen by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.video_play:
                    playVideo();
                    break;
                case R.id.video_download:
                    onDownloadClick();
                    break;
                case R.id.back_btn:
                    StatsReporter.sendStats("sm6v", statParams, false);
                    finishWithOutAnim();
                    break;
                case R.id.ib_play_homework_back:
                    AnalyticsUtils.trackEventName("b_sync_math_midreview_video_return_click");
                    finish();
                    break;
                case R.id.tv_play_homework_draft_clear:
                    draftView.clear();
                    break;
                case R.id.iv_play_homework_draft_close:
                    topBar.setVisibility(View.VISIBLE);
                    draftView.setVisibility(View.GONE);
                    draftClear.setVisibility(View.GONE);
                    draftClose.setVisibility(View.GONE);
                    break;
                case R.id.tv_play_next:
                    // The next-click event is tracked only when another question follows, but
                    // goToNextQuestion runs in both cases.
                    if (currentIndex + 1 < questionList.size()) {
                        AnalyticsUtils.trackEventName("b_sync_math_midreview_video_next_click");
                    }
                    goToNextQuestion();
                    break;
                case R.id.tv_play_homework_draft:
                    StatsReporter.sendStats("sm6y", statParams, false);
                    AnalyticsUtils.trackEventName("b_sync_math_midreview_video_draft_click");
                    topBar.setVisibility(View.INVISIBLE);
                    draftView.setVisibility(View.VISIBLE);
                    draftClear.setVisibility(View.VISIBLE);
                    draftClose.setVisibility(View.VISIBLE);
                    break;
                case R.id.btn_single_question_submit:
                    onSubmitClick();
                    break;
                case R.id.tv_view_answer:
                    AnalyticsUtils.trackEventName("b_sync_math_midreview_video_answer_click");
                    Bundle bundle = new Bundle();
                    // The current question is passed as a Serializable together with the last
                    // stored answer.
                    bundle.putSerializable("bundle_args_current_homework", (Serializable) questionList.get(currentIndex));
                    bundle.putString("bundle_args_answer", answer);
                    ExerciseAnswerFragment answerFragment = BaseFragment.newFragment(getActivity(), ExerciseAnswerFragment.class);
                    answerFragment.setArguments(bundle);
                    showFragment(answerFragment);
                    break;
            }
        }
    };


    /**
     * Installed for each question in prepareQuestion; it ignores index changes.
     */
    private AnswerableQuestion.OnIndexChangeListener playerListener = new AnswerableQuestion.OnIndexChangeListener() {
        @Override
        public void onIndexChanged(int questionIndex, int totalIndex, boolean correct) {

        }
    };

    /**
     * On time-out, a null answer with allowTime as spent time is saved, which leads to feedback
     * type 2. Otherwise answer, correctness and score come from answerView, and spent time is the
     * time elapsed since answerStartTime.
     */
    protected void submitAnswer(boolean timeout) {
        String userAnswer;
        boolean correct;
        int scoreCorrect;
        long spendTime;

        if (timeout) {
            userAnswer = null;
            correct = false;
            spendTime = questionInfo6.allowTime;
            scoreCorrect = 0;
            saveAnswer(currentIndex, userAnswer, correct, spendTime, scoreCorrect);
            return;
        }

        userAnswer = answerView.getAnswer();
        correct = answerView.isCorrect();
        scoreCorrect = answerView.getCorrectScore();
        long now = SystemClock.elapsedRealtime();
        spendTime = now - answerStartTime;
        saveAnswer(currentIndex, userAnswer, correct, spendTime, scoreCorrect);
    }

    /**
     * Nothing is submitted when answerView is null or when validate() returns true.
     */
    protected void onSubmitClick() {
        if (answerView == null || answerView.validate()) {
            return;
        }
        submitAnswer(false);
    }

    /**
     * Invoked by showResultFeedback after the banner has slid out and hidden.
     */
    interface PlayCallback {
        void onComplete();
    }

    /**
     * Last answer passed to saveAnswer, shown by the view-answer button.
     */
    private String answer;

    /**
     * Picks sound, analytics and image by result type; type 1 also shows the side backgrounds. The
     * banner slides from translationX 550 to 0 in 200 ms, waits 400 ms, then slides back in 200
     * ms. It is hidden and the callback runs about 800 ms after the start. An unlisted type keeps
     * the previous image.
     */
    protected void showResultFeedback(final int resultType, final PlayCallback callback) {
        // correct = 0, wrong = 1, time out = 2
        switch (resultType) {
            case 0:
                StatsReporter.sendStats("sm6x", statParams, false);
                getUIFragmentHelper().playAudio("music/exercise/exercise_vo_sys_win.mp3", false);
                AnalyticsUtils.trackEventName("b_sync_math_midreview_video_right_load");
                resultImage.setImageResource(com.cyvorio.exercise.R.drawable.icon_exercise_result_right);
                break;
            case 2:
                getUIFragmentHelper().playAudio("music/exercise/exercise_vo_sys_overtime.mp3", false);
                AnalyticsUtils.trackEventName("b_sync_math_midreview_video_view_answer_click");
                resultImage.setImageResource(com.cyvorio.exercise.R.drawable.icon_exercise_result_out_time);
                break;
            case 1:
                StatsReporter.sendStats("sm7j", statParams, false);
                getUIFragmentHelper().playAudio("music/exercise/exercise_vo_sys_error.mp3", false);
                AnalyticsUtils.trackEventName("b_sync_math_midreview_video_wrong_load");
                leftBg.setVisibility(View.VISIBLE);
                rightBg.setVisibility(View.VISIBLE);
                resultImage.setImageResource(com.cyvorio.exercise.R.drawable.icon_exercise_video_result_wrong);
                break;
        }
        float topY = 0;
        ObjectAnimator resultInAnim = ObjectAnimator.ofFloat(resultLayout, "translationX", new float[]{550, topY});
        resultInAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                resultLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The delay keeps the banner on screen before it leaves; the callback runs only
                // after the exit animation, so the next question never appears under the banner.
                ThreadUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ObjectAnimator resultOutAnim = ObjectAnimator.ofFloat(resultLayout, "translationX",
                                new float[]{topY, 550});
                        resultOutAnim.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                leftBg.setVisibility(View.GONE);
                                rightBg.setVisibility(View.GONE);
                                resultLayout.setVisibility(View.GONE);
                                callback.onComplete();
                            }
                        });
                        resultOutAnim.setDuration(200);
                        resultOutAnim.setInterpolator(new AccelerateDecelerateInterpolator());
                        resultOutAnim.start();
                    }
                }, 400);
            }
        });
        resultInAnim.setDuration(200);
        resultInAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        resultInAnim.start();
    }

    /**
     * Each callback acts only on the task whose id equals getDownloadKey for the current videoUrl;
     * events from other downloads are ignored.
     */
    private DownloadTask.DownloadTaskListener downloadListener = new DownloadTask.DownloadTaskListener() {
        @Override
        public void onReady(DownloadTask task) {

        }

        @Override
        public void onStart(DownloadTask task, long downloadSize, long totalSize) {
            if (task != null && TextUtils.equals(task.getTaskId(), getDownloadKey())) {
            }
        }

        @Override
        public void onProgress(DownloadTask task, final long downloadSize, final long totalSize) {
            // Events from other downloads are ignored; a task matches when its id equals the key
            // built from the current videoUrl. A total size of 0 is dropped.
            if (task != null && TextUtils.equals(task.getTaskId(), getDownloadKey()) && totalSize != 0) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Percent is computed in long before the cast: 3,000,000 of 12,000,000
                        // bytes gives 300,000,000 / 12,000,000 = 25; integer division rounds down.
                        downloadProgressTips.setText(
                                Html.fromHtml(String.format(getString(R.string.exercise_video_download_progress_tips),
                                        (int) (downloadSize * 100 / totalSize))));
                    }
                });
            }
        }

        // Reason 0 plays the video and reason 2 shows the download prompt again. Any other reason
        // is logged with its value and toasted as a failure, then the prompt is shown.
        @Override
        public void onComplete(DownloadTask task, final int reason) {
            if (task != null && TextUtils.equals(task.getTaskId(), getDownloadKey())) {
                videoDownload.stop();
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (reason == 0) {
                            playVideo();
                        } else if (reason == 2) {
                            videoDownload.stop();
                            showDownloadPrompt();
                        } else {
                            HashMap<String, String> params = new HashMap<String, String>();
                            params.put("reason", String.valueOf(reason));
                            AnalyticsUtils.trackEvent("t_dl_v_e_r", params);
                            ToastUtil.showToast(getActivity(), "下载失败,请重新下载!");
                            showDownloadPrompt();
                        }
                    }
                });
            }
        }
    };


    /**
     * Asks the manager for the task id of the current videoUrl, turning a null or empty id into
     * "". The result is cached in downloadKey.
     */
    private String getDownloadKey() {
        downloadKey = downloadManager.getTaskId(videoUrl);
        return TextUtils.isEmpty(downloadKey) ? "" : downloadKey;
    }

    /**
     * The cached file is named by the task id inside the video cache directory.
     */
    private String getLocalVideoPath() {
        localVideoPath = new File(StorageUtils.getVideoCacheDir(), getDownloadKey()).getAbsolutePath();
        return TextUtils.isEmpty(localVideoPath) ? "" : localVideoPath;
    }

    /**
     * True only when the cached path is an existing regular file; any exception counts as not
     * cached.
     */
    private boolean isVideoCached() {
        boolean result = false;
        try {
            File file = new File(getLocalVideoPath());
            if (file.isFile() && file.exists()) {
                result = true;
            }
        } catch (Exception e) {
        }
        return result;
    }


    /**
     * Shows only the play button; used when the student declines playback on a mobile network.
     */
    private void showPlayButton() {
        downloadProgressTips.setVisibility(View.GONE);
        videoDownload.setVisibility(View.GONE);
        videoPlay.setVisibility(View.VISIBLE);
        videoControl.setVisibility(View.GONE);
    }

    /**
     * The hint text depends on whether the task has status 3. A finished task without its file is
     * also removed here.
     */
    private void showDownloadPrompt() {
        downloadProgressTips.setVisibility(View.VISIBLE);
        downloadProgressTips.setText(isDownloadPaused() ? "点击继续下载" : "点击下载才能观看哦");
        videoDownload.setVisibility(View.VISIBLE);
        videoPlay.setVisibility(View.GONE);
        videoControl.setVisibility(View.GONE);
        removeBrokenDownload();
    }

    /**
     * Shows 0% progress before a download starts, then removes a finished task that lost its file.
     */
    private void showDownloadProgress() {
        downloadProgressTips.setVisibility(View.VISIBLE);
        downloadProgressTips.setText(
                Html.fromHtml(String.format(getString(R.string.exercise_video_download_progress_tips), 0)));
        videoDownload.setVisibility(View.VISIBLE);
        videoPlay.setVisibility(View.GONE);
        videoControl.setVisibility(View.GONE);
        removeBrokenDownload();
    }

    /**
     * 下载按钮的点击事件
     */
    private void onDownloadClick() {
        if (isValidUrl(videoUrl)) {

            DownloadTask task;
            int downloadStatus;
            try {
                task = downloadManager.getTask(getDownloadKey());
                if (task != null) {
                    downloadStatus = task.getStatus();
                    if (downloadStatus == 4 || downloadStatus == 1 || downloadStatus == 2) {
                        // 需要暂停
                        task.pause();
                    } else if (task.getStatus() == 6) {
                        // 已下载完成的
                        videoDownload.stop();
                        playVideo();
                    } else {
                        // 暂停或未下载，开始下载
                        startDownload();
                    }
                } else {
                    // 下载
                    startDownload();
                }
            } catch (Exception e) {
                showDownloadPrompt();
                ToastUtil.showToast(getActivity(), "下载失败，请稍后重试");
            }
        } else {
            ToastUtil.showToast(getActivity(), "视频地址错误，请稍后重试");
        }
    }

    /**
     * On a mobile network a confirmation dialog comes first: confirming starts the button
     * animation and adds the task, and cancelling shows the prompt. Otherwise progress is set to
     * 0% and the task is added at once. Exceptions from addTask are only printed.
     */
    private void startDownload() {
        Activity activity = getActivity();
        if (NetworkUtil.isMobileNetwork(activity)) {
            DialogHelper.showMessageDialog(getActivity(), "提示", "确定", "取消", "当前是移动网络，确定要继续下载?",
                    new DialogHelper.OnDialogItemSelectListener() {
                        @Override
                        public void onItemSelected(com.cyvorio.rc.modules.base.dialog.BaseDialog dialog, int whichButton) {
                            if (whichButton == 0) {
                                videoDownload.start();
                                try {
                                    downloadManager.addTask(getDownloadKey(), "video_live", videoUrl,
                                            getLocalVideoPath());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                showDownloadPrompt();
                            }
                            dialog.dismiss();
                        }
                    }).show(this);
        } else {
            downloadProgressTips.setVisibility(View.VISIBLE);
            downloadProgressTips.setText(Html.fromHtml(
                    String.format(getString(R.string.exercise_video_download_progress_tips), 0)));
            videoDownload.start();
            try {
                downloadManager.addTask(getDownloadKey(), "video_live", videoUrl, getLocalVideoPath());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rejects empty URLs and the literal text "null".
     */
    private boolean isValidUrl(String url) {
        return !TextUtils.isEmpty(url) && !"null".equals(url);
    }

    /**
     * A task with status 6 whose file is gone is removed, so the next click downloads again
     * instead of trying to play a missing file.
     */
    private void removeBrokenDownload() {
        DownloadTask task = downloadManager.getTask(getDownloadKey());
        if (!isVideoCached() && task != null && task.getStatus() == 6) {
            downloadManager.removeTask(getDownloadKey());
        }
    }

    /**
     * True only for an existing task with status 3.
     */
    private boolean isDownloadPaused() {
        DownloadTask task = downloadManager.getTask(getDownloadKey());
        return task != null && task.getStatus() == 3;
    }

    /**
     * Plays only when the task has status 6 and its file exists; otherwise it shows 0% progress
     * and routes through onDownloadClick.
     */
    private void autoPlayOrDownload() {
        DownloadTask task = downloadManager.getTask(getDownloadKey());
        if (task != null && task.getStatus() == 6 && isVideoCached()) {
            playVideo();
        } else {
            showDownloadProgress();
            onDownloadClick();
        }
    }

    /**
     * Each call builds a new full-screen player for videoUrl, titled with unit and section names.
     * setRestoreOrientation(false) leaves the page in landscape when the player closes. Back in
     * the player opens the exit dialog instead of closing.
     */
    private void playVideo() {
        statParams.put("video", "" + currentIndex);
        StatsReporter.sendStats("sm6t", statParams, false);
        AnalyticsUtils.trackEventName("b_sync_math_midreview_video_play");
        landscapeFrame.setVisibility(View.GONE);
        Bundle args = new Bundle();
        args.putString(VideoPlayerFragment.pathUriKey, videoUrl);
        args.putString(VideoPlayerFragment.titleKey, questionInfo6.unitName + " " + questionInfo6.sectionName);
        videoFragment = BaseFragment.newFragment(getActivity(), VideoPlayerFragment.class);
        videoFragment.setArguments(args);
        videoFragment.setUseLocalPath(false);
        videoFragment.setFullScreen(true);
        videoFragment.setRestoreOrientation(false);
        videoFragment.setBackListener(new VideoPlayerFragment.OnBackListener() {
            @Override
            public void back() {
                showExitDialog();
            }
        });
        videoFragment.setActionListener(videoCallback);
        videoFragment.setCompleteListener(videoFinishCallback);
        showFragment(videoFragment);
    }

    /**
     * A video already in the cache plays straight away. On a mobile network the student confirms
     * first, and declining leaves the play button. Any other network plays at once.
     */
    private void playWithNetworkCheck() {
        if (VideoCacheUtils.isCached(videoUrl)) {
            playVideo();
        } else if (NetworkUtil.isMobileNetwork(getActivity())) {
            DialogHelper.showMessageDialog(getActivity(), "提示", "确定", "取消", "当前是移动网络，确定要继续播放吗?",
                    new DialogHelper.OnDialogItemSelectListener() {
                        @Override
                        public void onItemSelected(com.cyvorio.rc.modules.base.dialog.BaseDialog dialog, int whichButton) {
                            if (whichButton == 0) {
                                playVideo();
                            } else {
                                showPlayButton();
                            }
                            dialog.dismiss();
                        }
                    }).show(this);
        } else {
            playVideo();
        }
    }

    /**
     * Action 0 pauses the base timer and 1 resumes it; 2 and 3 only send stats.
     */
    private VideoPlayerFragment.OnActionListener videoCallback = new VideoPlayerFragment.OnActionListener() {
        @Override
        public void onAction(int actionType) {
            switch (actionType) {
                case 0:
                    pauseTimer();
                    break;
                case 1:
                    resumeTimer();
                    break;
                case 2:
                    StatsReporter.sendStats("sm70", statParams, false);
                    break;
                case 3:
                    StatsReporter.sendStats("sm6z", statParams, false);
                    break;
            }
        }
    };

    /**
     * Only the closing video after the last question advances; a question's own video ending
     * leaves the student on that question.
     */
    private VideoPlayerFragment.OnCompleteListener videoFinishCallback = new VideoPlayerFragment.OnCompleteListener() {
        @Override
        public void onComplete() {
            if (lastQuestionVideo) {
                goToNextQuestion();
            }
        }
    };

    /**
     * Below Honeycomb, window flags set or clear fullscreen and no-limits layout. From Honeycomb
     * on, the root view's system UI flag is switched between fullscreen and visible.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setImmersive(boolean immersive, @NonNull View rootView) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            if (immersive) {
                WindowManager.LayoutParams paramsCompat = getActivity().getWindow().getAttributes();
                paramsCompat.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                getActivity().getWindow().setAttributes(paramsCompat);
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            } else {
                WindowManager.LayoutParams paramsCompat = getActivity().getWindow().getAttributes();
                paramsCompat.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                getActivity().getWindow().setAttributes(paramsCompat);
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }
        } else {
            if (immersive) {
                rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            } else {
                rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
    }

    /**
     * Landscape is forced again each time the page becomes visible, because the submit reply and
     * the exit paths switch the activity to portrait.
     */
    @Override
    public void setVisibleToUser(boolean visible) {
        super.setVisibleToUser(visible);
        if (visible) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Replaces "mid_image" with "big_image" in every option's item text, in place. Null questions,
     * null option lists and null options are skipped; item itself is dereferenced without a check.
     */
    private void fixImageUrls() {
        for (int i = 0; i < questionInfo6.questions.size(); i++) {
            Question question = questionInfo6.questions.get(i);
            if (question != null && question.options != null) {
                for (int j = 0; j < question.options.size(); j++) {
                    QuestionOption option = question.options.get(j);
                    if (option != null) {
                        option.item = option.item.replace("mid_image", "big_image");
                    }
                }
            }
        }
    }

    /**
     * Returns two fixed names to the framework.
     */
    @Override
    public String[] getFriendIds(Bundle bundle) {
        return new String[]{"exerciseMap", "exerciseUnitList"};
    }

}
