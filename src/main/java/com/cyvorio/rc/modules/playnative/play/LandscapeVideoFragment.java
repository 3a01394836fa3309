/*
 * Runs a branching video exercise in landscape. Each package item pairs a question with videos,
 * and the option the learner picks selects the next item through that option's packageId. An item
 * without a question plays its first video as the ending, and after that the answers are
 * submitted. onViewCreatedImpl feeds the package's questions to the base class, prepareQuestion
 * starts the current item's videos, and saveAnswer records the answer, animates the right or wrong
 * feedback, then branches through goToNextQuestion. Videos either stream after a mobile-network
 * confirmation or go through the shared DownloadManager, whose callbacks are matched to the
 * current videoUrl by task id. Answers collect in answerList, which onProcess posts as one JSON
 * body; onGet handles success, and onFail opens a retry dialog for most errors.
 */
package com.cyvorio.rc.modules.playnative.play;

import android.annotation.TargetApi;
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

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.download.DownloadManager;
import com.solsabex.framework.download.DownloadTask;
import com.solsabex.framework.error.ErrorCodeMapper;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.NetworkUtil;
import com.solsabex.framework.utils.ThreadUtils;
import com.solsabex.framework.utils.ToastUtil;
import com.solsabex.framework.utils.AccountManager;
import com.cyvorio.exercise.ExerciseHomePageFragment;
import com.cyvorio.exercise.VideoPlayerFragment;
import com.cyvorio.exercise.dialog.ExerciseBaseDialog;
import com.cyvorio.exercise.video.VideoPlayFragment;
import com.cyvorio.rc.App;
import com.cyvorio.rc.base.bean.ExerciseInfo;
import com.cyvorio.rc.base.bean.PackageListResult;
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
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.modules.util.VideoCacheUtils;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.DraftPaperView;
import com.cyvorio.rc.widgets.VideoDowloadView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclass of PlayFragment that replaces linear question order with branching by package item;
 * currentIndex, answerView, answerStartTime, keyDownListener, questionList and the answer timer
 * are inherited state that this class reads and drives.
 */
public class LandscapeVideoFragment extends PlayFragment {
    @AttachViewId(R.id.video_play)
    private View videoPlayView;
    @AttachViewId(R.id.video_download)
    private VideoDowloadView downloadView;

    // 视频下载相关字段
    private String videoUrl;// 存放视频链接
    /**
     * Overwritten on each getDownloadFileName call.
     */
    private String fileName; // 文件名
    /**
     * Overwritten on each getLocalPath call.
     */
    private String localPath; // 文件本地地址
    // 页面的title顶部布局
    @AttachViewId(R.id.rl_play_homework_top)
    private View mExTopLayout;
    @AttachViewId(R.id.ib_play_homework_back)
    View backButton;


    @AttachViewId(com.cyvorio.exercise.R.id.video_download_progress_tips)//下载进度提示
            private TextView downloadProgressTips;
    @AttachViewId(com.cyvorio.exercise.R.id.fl_landscape)
    private View videoContainer;
    @AttachViewId(com.cyvorio.exercise.R.id.video_control_landscape)
    private VideoControl videoControl;

    /**
     * Shared singleton taken in onCreateImpl. The listener is added in onViewCreatedImpl and
     * removed in onDestroyViewImpl, so callbacks stop once the view is gone.
     */
    private DownloadManager downloadManager;

    /**
     * Retry dialog from recordAnswerAndAdvance, kept so that a later failure or onAllQuestionsDone
     * can dismiss the previous one before acting.
     */
    private CommonDialog dialog;
    /**
     * Latest player created by playVideo; the exit dialog resumes it with play() or closes it with
     * finish().
     */
    private VideoPlayFragment videoFragment;

    //埋点所需要的字段
    private HashMap<String, String> statsParams = new HashMap<String, String>();
    /**
     * Raw answer string of the most recent saveAnswer. The branching callback reads it, and the
     * tv_view_answer click passes it to the answer screen.
     */
    private String lastAnswer;
    /**
     * Index last passed to prepareQuestion, copied into statsParams under "video"; playVideo later
     * overwrites that entry with currentIndex.
     */
    private int videoIndex;

    // 答题布局
    @AttachViewId(R.id.rl_play_homework_result)
    View mAnswerResultView;
    @AttachViewId(R.id.iv_play_homework_result)
    ImageView mIvPlayEhResult;
    @AttachViewId(R.id.left_bg)
    ImageView mLeftBg;
    @AttachViewId(R.id.righ_bg)
    ImageView mRighBg;

    @AttachViewId(R.id.dpv_play_homework)
    DraftPaperView draftPaperView;
    @AttachViewId(R.id.tv_play_homework_draft_clear)
    TextView clearButton;
    @AttachViewId(R.id.iv_play_homework_draft_close)
    View closeButton;

    @AttachViewId(R.id.tv_play_homework_draft)
    View draftButton;

    @AttachViewId(R.id.ll_play_common_next)
    private View nextButtonLayout;
    @AttachViewId(R.id.play_common_lanscape)
    View rootView;

    /**
     * Package from the fragment arguments. Its packageList seeds the base question list, and its
     * packageMap resolves a chosen option's packageId to the next item.
     */
    private PackageListResult questionPackageInfo;
    /**
     * Item now on screen. showQuestion(0) sets it to the first item, and the branching in
     * saveAnswer's callback replaces it. goToNextQuestion, getQuestion and recordAnswer read this
     * field rather than an index.
     */
    private PackageListResult.PackageItem currentPackageItem;
    private String courseSectionId;

    protected RestoreService questionRestoreService;
    /**
     * Grows by one entry per saveAnswer call through recordAnswer, and buildSubmitJson sends it
     * whole; nothing in this class clears it, so a retried submit resends the same entries.
     */
    private JSONArray answerList = new JSONArray(); // 用于提交的作答记录
    private boolean isLastQuestionAnswered = true;

    /**
     * Set by goToNextQuestion when the reached item has no question; videoPlayListener then treats
     * the end of playback as the end of the exercise instead of returning to the question layout.
     */
    private boolean isPlayVideoNow = false;
    /**
     * Chooses playVideoWithNetworkCheck (true) over playOrDownload (false) in prepareQuestion and
     * goToNextQuestion; it starts true and this class never assigns it.
     */
    private boolean isPlayVideoForWifi = true;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);

        setTitleStyle(TITLE_STYLE_NONE);

        downloadManager = DownloadManager.getInstance();
        // Tags every stat with "status": pay status 1 maps to "0", 3 maps to "1", and any other
        // value leaves the key out of statsParams.
        if (ExerciseHomePageFragment.mPayStatus == 1) {
            statsParams.put("status", "0");
        } else if (ExerciseHomePageFragment.mPayStatus == 3) {
            statsParams.put("status", "1");
        }

    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // Landscape is locked before inflating. The package argument must be present, since
        // onViewCreatedImpl iterates its packageList right away.
        getActivity().setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        courseSectionId = getArguments().getString("bundle_args_course_section_id");
        questionPackageInfo = (PackageListResult) getArguments().getSerializable("bundle_args_question_info");

        return View.inflate(getContext(), R.layout.layout_play_exercise_lanscape, null);
    }


    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        setImmersiveMode(true, view);
        AnalyticsUtils.trackEventName("b_sync_math_midreview_video_load");
        // The base next-button bar stays hidden; moving on happens through the branch after
        // feedback, not through a next button.
        nextButtonLayout.setVisibility(View.GONE);

        questionRestoreService = (RestoreService) getUIFragmentHelper().getService("com.cyvorio.rc.service_questionRestore");

        backButton.setOnClickListener(clickListener);
        draftButton.setOnClickListener(clickListener);
        clearButton.setOnClickListener(clickListener);
        closeButton.setOnClickListener(clickListener);
        downloadView.setOnClickListener(clickListener);
        videoPlayView.setOnClickListener(clickListener);
        // Registered here and removed in onDestroyViewImpl, so the shared manager does not call
        // into a destroyed view.
        downloadManager.addListener(downloadListener);

        backButton.setOnClickListener(clickListener);
        useBigImages();

        // One entry per package item in packageList order; items whose questionInfo is null are
        // still added, so the list length equals packageList size.
        List<Question> questions = new ArrayList<Question>();
        for (PackageListResult.PackageItem item : questionPackageInfo.packageList) {
            questions.add(item.questionInfo);
        }
        loadQuestionList(0, questions);
        getUIFragmentHelper().pauseAudio();
    }

    @Override
    public void onDestroyViewImpl() {
        downloadManager.removeListener(downloadListener);
        super.onDestroyViewImpl();
    }

    /**
     * 将所有选项图片中的mid_image替换成为big_image
     */
    private void useBigImages() {
        // Walks questionPackageInfo.questions, not packageList, and rewrites each option's item
        // string in place. For example ".../mid_image/a.png" becomes ".../big_image/a.png". Null
        // questions, null option lists and null options are skipped.
        int packageSize = questionPackageInfo.questions.size();
        for (int i = 0; i < packageSize; ++i) {
            Question question = questionPackageInfo.questions.get(i);
            if (question == null || question.options == null) {
                continue;
            }
            for (int j = 0; j < question.options.size(); ++j) {
                QuestionOption qo = question.options.get(j);
                if (qo == null) {
                    continue;
                }
                String url = qo.item;
                qo.item = url.replace("mid_image", "big_image");
            }
        }
    }

    /**
     * The shared manager reports every task, so each handler first compares the task id with the
     * one derived from the current videoUrl and ignores all others.
     */
    private DownloadTask.DownloadTaskListener downloadListener = new DownloadTask.DownloadTaskListener() {
        @Override
        public void onReady(DownloadTask downloadTask) {

        }

        @Override
        public void onStart(DownloadTask downloadTask, long downloadedSize, long totalSize) {
            if (downloadTask == null || !TextUtils.equals(downloadTask.getTaskId(), getDownloadFileName()))
                return;
        }

        @Override
        public void onProgress(DownloadTask downloadTask, final long downloadedSize,
                      final long totalSize) {
            // 下载的进度
            if (downloadTask == null || !TextUtils.equals(downloadTask.getTaskId(), getDownloadFileName()))
                return;
            // Percent is downloadedSize * 100 / totalSize in long arithmetic, then cast to int;
            // for example 30 of 120 bytes gives 25. The totalSize check keeps a size of zero from
            // dividing by zero. The text update is posted to the UI thread.
            if (downloadTask.isRunning() && totalSize != 0) {
                ThreadUtils.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        downloadProgressTips.setText(Html
                                .fromHtml(String
                                        .format(getString(R.string.exercise_video_download_progress_tips), (int) (downloadedSize * 100 / totalSize))));
                    }
                });

            }

        }

        @Override
        public void onComplete(DownloadTask downloadTask, final int status) {
            if (downloadTask == null || !TextUtils.equals(downloadTask.getTaskId(), getDownloadFileName()))
                return;
            // Stopping the download animation and the outcome handling below are both posted to
            // the UI thread.
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    downloadView.stop();
                    // Status 0 plays the video and 2 returns to the download prompt. Any other
                    // status is tracked with the status as "reason", shown as a failure toast, and
                    // also returns to the prompt.
                    if (status == 0) {
                        playVideo();
                    } else if (status == 2) {
                        downloadView.stop();
                        showDownloadPrompt();
                    } else {
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("reason", String.valueOf(status));
                        AnalyticsUtils.trackEvent("t_dl_v_e_r", params);
                        ToastUtil.showToast(getActivity(), "下载失败,请重新下载!");
                        showDownloadPrompt();
                    }
                }
            });

        }

    };
    private VideoPlayFragment.ProgressListener videoControlListener = new VideoPlayFragment.ProgressListener() {
        @Override
        public void onProgressAction(int action) {
            // Player events: action 0 resumes and 1 pauses the inherited answer timer, so time
            // spent watching is not counted as answering; 2 and 3 only send stats.
            switch (action) {
                case 0:
                    resumeTimer();
                    break;
                case 1:
                    pauseTimer();
                    break;
                case 2:
                    StatsReporter.sendStats("sm7i", statsParams, false);
                    break;
                case 3:
                    StatsReporter.sendStats("sm7h", statsParams, false);
                    break;
            }
        }
    };
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.video_play:
                    playVideo();
                    break;
                case R.id.video_download:
                    startDownload();
                    break;
                // Leaves through finishWithOutAnim, which skips the exit dialog that the top back
                // button shows.
                case R.id.back_btn:
                    StatsReporter.sendStats("sm7c", statsParams, false);
                    finishWithOutAnim();
                    break;
                // 点击返回键，返回
                case R.id.ib_play_homework_back:
                    AnalyticsUtils.trackEventName("b_sync_math_midreview_video_return_click");
                    // finish is overridden to show the exit dialog, so this click asks for
                    // confirmation instead of closing.
                    finish();
                    break;
                case R.id.tv_play_homework_draft_clear:
                    draftPaperView.clear();
                    break;
                // Closing the draft paper restores the title bar that opening the draft made
                // invisible.
                case R.id.iv_play_homework_draft_close:
                    mExTopLayout.setVisibility(View.VISIBLE);
                    draftPaperView.setVisibility(View.GONE);
                    clearButton.setVisibility(View.GONE);
                    closeButton.setVisibility(View.GONE);
                    break;
                case R.id.tv_play_next:
                    // Tracks the click only when another question follows; goToNextQuestion runs
                    // either way.
                    if ((currentIndex + 1) < questionList.size()) {
                        AnalyticsUtils.trackEventName("b_sync_math_midreview_video_next_click");
                    }
                    goToNextQuestion();
                    break;
                case R.id.tv_play_homework_draft:
                    StatsReporter.sendStats("sm7g", statsParams, false);
                    AnalyticsUtils.trackEventName("b_sync_math_midreview_video_draft_click");
                    //点击草稿
                    mExTopLayout.setVisibility(View.INVISIBLE);
                    draftPaperView.setVisibility(View.VISIBLE);
                    clearButton.setVisibility(View.VISIBLE);
                    closeButton.setVisibility(View.VISIBLE);
                    break;
                case R.id.btn_single_question_submit:
                    onSubmitClicked();
                    break;
                case R.id.tv_view_answer:
                    AnalyticsUtils.trackEventName("b_sync_math_midreview_video_answer_click");
                    Bundle bundle = new Bundle();
                    // Passes the base class's current question and lastAnswer to the answer
                    // screen.
                    bundle.putSerializable("bundle_args_current_homework", (Serializable) questionList.get(currentIndex));
                    bundle.putString("bundle_args_answer", lastAnswer);
                    ExerciseAnswerFragment answerFragment = BaseFragment.newFragment(getActivity(), ExerciseAnswerFragment.class);
                    answerFragment.setArguments(bundle);
                    showFragment(answerFragment);
                    break;
                default:
                    break;
            }
        }
    };
    private VideoPlayFragment.FinishListener videoPlayListener = new VideoPlayFragment.FinishListener() {
        @Override
        public void onFinish() {
            // True only after goToNextQuestion played an ending video, so finishing that video
            // completes the exercise; otherwise the question layout comes back and the video
            // container is hidden.
            if (isPlayVideoNow) {
                onAllQuestionsDone(true);
            } else {
                rootView.setVisibility(View.VISIBLE);
                videoContainer.setVisibility(View.INVISIBLE);
            }
        }
    };

    @Override
    protected boolean shouldRecreateView(int type) {
        return false;
    }

    @Override
    protected KeyBoard createKeyboard(int type, Question q) {
        KeyBoard keyboard = super.createKeyboard(type, q);
        // Choice keyboards are switched to multi-select; other keyboard types are returned
        // unchanged.
        if (keyboard instanceof ChoiceKeyBoard) {
            ((ChoiceKeyBoard) keyboard).setMultiSelect(true);
        }
        return keyboard;
    }

    @Override
    protected boolean isTimerRunning() {
        // Reports the timer as running whenever a package is loaded, regardless of playback or
        // answering.
        return questionPackageInfo != null;
    }


    @Override
    protected void onAllQuestionsDone(boolean autoJump) {
        super.onAllQuestionsDone(autoJump);

        // A retry dialog still open from an earlier failure is dismissed before the new load.
        // Nothing more happens once the activity is gone or finishing.
        if (dialog != null && dialog.isShown()) {
            dialog.dismiss();
        }

        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        loadDefaultData(2, autoJump);
    }

    @Override
    protected void showQuestion(int index) {
        // The index is used only to reset to the first package item at 0. Any other index shows
        // whatever currentPackageItem the branching in saveAnswer selected.
        if (index == 0) {
            currentPackageItem = questionPackageInfo.packageList.get(0);
        }
        // An item without a question shows nothing here; goToNextQuestion handles such items by
        // playing their video instead.
        if (currentPackageItem == null || currentPackageItem.questionInfo == null) {
            return;
        }
        Question question = currentPackageItem.questionInfo;
        // prepareQuestion in this class always returns false, so the question view is always built
        // after it runs.
        boolean handled = prepareQuestion(index);
        if (handled) {
            return;
        }
        AnswerableQuestion questionView = createQuestionView(question);
        if (questionView == null) {
            return;
        }
        if (answerView != null) {
            answerView.reset();
        }
        answerView = questionView;

        answerView.setIndexChangeListener(questionIndexListener);
        answerView.setNextClickListener(nextClickListener);
        attachQuestionView(questionView, question);
    }

    @Override
    protected Question getQuestion(int index) {
        // The index is ignored: the base class always receives the current package item's
        // question.
        return currentPackageItem == null ? null : currentPackageItem.questionInfo;
    }

    @Override
    protected boolean prepareQuestion(int index) {
        // Besides setting up the question, this starts the item's videos. Each URL in videoList is
        // assigned to videoUrl in turn and played, so after the loop videoUrl holds the last
        // entry, which the download helpers then use.
        isLastQuestionAnswered = true;
        videoIndex = index;
        statsParams.put("video", "" + videoIndex);
        if (currentPackageItem != null && currentPackageItem.questionInfo != null) {
            Question q = currentPackageItem.questionInfo;
            // Items without videos go straight to the question setup with the video container left
            // as it was.
            if (currentPackageItem.videoList.size() > 0) {
                videoContainer.setVisibility(View.VISIBLE);
                Iterator<String> iterator = currentPackageItem.videoList.iterator();
                while (iterator.hasNext()) {
                    videoUrl = iterator.next();
                    if (isPlayVideoForWifi) {
                        playVideoWithNetworkCheck();
                    } else {
                        playOrDownload();
                    }
                }
            }

            // For question types 1 and 24 a key press submits at once. The key's action becomes
            // the view's result, and saveAnswer runs with the time since answerStartTime, without
            // a separate submit step.
            if (q.questionType == 1 || q.questionType == 24) {
                keyDownListener = new KeyBoard.KeyDownListener() {
                    @Override
                    public void onKeyDown(String action) {
                        answerView.setResult(action, true);

                        String answer = answerView.getAnswer();
                        boolean isCorrect = answerView.isCorrect();
                        int score = answerView.getCorrectScore();
                        long now = SystemClock.elapsedRealtime();
                        saveAnswer(currentIndex, answer, isCorrect, now - answerStartTime, score);
                        StatsReporter.sendStats("sm7b", statsParams, false);
                    }
                };

            }
        }
        return false;
    }

    @Override
    protected boolean saveAnswer(int questionIndex, String answer,
                                 boolean isRight, long spendTime, int score) {
        // The answer is recorded for submission before any feedback. Returning true tells the base
        // class it was saved; the move to the next item happens only in the callback, after the
        // result animation ends.
        getUIFragmentHelper().playAudio(isRight ? "music/coins_collect_01.mp3" : "music/golden_haus_drop_02.mp3", false);
        recordAnswer(answer, spendTime);
        lastAnswer = answer;
        answerView.reset();
        AnswerCallback callback = new AnswerCallback() {
            @Override
            public void onResultShown() {
                // The question layout is hidden and the video container shown while the next item
                // is resolved.
                rootView.setVisibility(View.INVISIBLE);
                videoContainer.setVisibility(View.VISIBLE);
                if (null != currentPackageItem) {
                    // The choice used for branching is the answer that saveAnswer stored in
                    // lastAnswer before reset() cleared the view.
                    String mQuestionAnswer = lastAnswer == null ? "" : lastAnswer;
                    try {
                        JSONArray answerArray = new JSONArray(mQuestionAnswer);
                        // Only the first element's "choice" decides the branch, even though choice
                        // keyboards are switched to multi-select in createKeyboard. An empty array
                        // gives a null object here, and then no branch is taken.
                        JSONObject answerObject = answerArray.optJSONObject(0);
                        if (answerObject == null) {
                            return;
                        }
                        String mAnswer = answerObject.optString("choice");
                        List<QuestionOption> questionOptions = currentPackageItem.questionInfo.options;
                        if (null != questionOptions) {
                            for (QuestionOption questionOption : questionOptions) {
                                if (null != questionOption.code && questionOption.code.equals(mAnswer)) {
                                    // The next item is looked up by the option's packageId. A
                                    // missing id leaves currentPackageItem null, and then no step
                                    // is taken.
                                    currentPackageItem = (PackageListResult.PackageItem) questionPackageInfo.packageMap.get(questionOption.packageId);
                                    if (null != currentPackageItem) {
                                        goToNextQuestion();

                                    }
                                    break;
                                }
                            }
                        } else if(null != currentPackageItem.questionInfo){
                            // Logged only when the question has no options, so no choice can be
                            // matched and the exercise stays where it is.
                            AnalyticsUtils.trackEventLabel("同步练短视频题目错误 packageId=" + currentPackageItem.packageId   + ",questionId=" + currentPackageItem.questionInfo.questionId);
                        }
                    } catch (JSONException e) {
                        // 作答内容无法解析时不做跳转
                    }
                }
            }
        };
        // A null or empty answer that is not right shows feedback type 2, the overtime image,
        // which is also where a timeout from submitCurrentAnswer lands. Otherwise 0 is right and 1
        // is wrong.
        if (TextUtils.isEmpty(answer) && !isRight) { // 未做答
            showResultFeedback(2, callback);
        } else {
            showResultFeedback(isRight ? 0 : 1, callback);
        }
        return true;
    }

    @Override
    public DataResponse onProcess(int type, int command, Object... params) {
        DataResponse dataResponse = null;
        // Type 0 is the answer submit; other types use the base class.
        if (type == 0) {
            boolean isDraft = false;
            if (params != null && params.length > 0) {
                // A missing or null first parameter counts as not a draft.
                isDraft = params[0] == null ? false : (boolean) params[0];
            }
            String postJson = buildSubmitJson(isDraft);
            // An empty body from buildSubmitJson returns null without sending any request.
            if (TextUtils.isEmpty(postJson)) {
                return null;
            }
            RequestBuilder<ExerciseInfo> request = new RequestBuilder<ExerciseInfo>();
            String url = ApiUrls.getSubmitVideoAnswerUrl();
            dataResponse = request.post(url, null, postJson, new ExerciseInfo());
        } else {
            dataResponse = super.onProcess(type, command, params);
        }
        return dataResponse;
    }

    @Override
    public void onGet(int type, int command, DataResponse returnObj, Object... inputObjs) {
        super.onGet(type, command, returnObj, inputObjs);
        ExerciseInfo result = (ExerciseInfo) returnObj;
        // A successful submit switches back to portrait before handing the result to
        // the host.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The parsed ExerciseInfo goes to the base loader, then a broadcast reports that the
        // exercise was submitted.
        loadData2(result);
        BroadcastActions.notifyExerciseSubmit(this);
    }

    @Override
    public void onFail(int type, int command, DataResponse returnObj, Object... inputObjs) {
        super.onFail(type, command, returnObj, inputObjs);
        if (getActivity() == null || getActivity().isFinishing()){
            return;
        }
        showContent();
        if (returnObj != null) {
            String error = returnObj.getRawResult();
            // These five server codes show the mapped hint and release voice without offering a
            // retry. Any other code, or a null response, opens the retry dialog.
            if ("20013".equals(error) || "20025".equals(error) || "20094".equals(error) || "20098".equals(error) || "20000".equals(error)) {
                ErrorCodeMapper errorCodeMapper = ErrorCodeMapper.getInstance();
                String msg = errorCodeMapper.getErrorHint(error, returnObj.getErrorDescription());
                ToastUtil.showToast(getActivity(), msg);
                releaseVoice();
            }else{
                recordAnswerAndAdvance();
            }
        }else {
            recordAnswerAndAdvance();
        }
    }

    @Override
    public void goToNextQuestion() {
        // A package item with no question, or with an empty questionId, ends the branch: its first
        // video plays with isPlayVideoNow set, and its videoList must not be empty. Otherwise the
        // next index is shown, though showQuestion reads currentPackageItem rather than the index.
        if (currentPackageItem.questionInfo == null
                || TextUtils.isEmpty(currentPackageItem.questionInfo.questionId)) {
            videoUrl = currentPackageItem.videoList.get(0);
            isPlayVideoNow = true;
            if (isPlayVideoForWifi) {
                playVideoWithNetworkCheck();
            } else {
                playOrDownload();
            }

            return;
        }
        showQuestion(currentIndex + 1);
    }

    /**
     * 构建提交的json串
     * <p/>
     * courseSectionId 课程ID
     * version         版本号
     * answerList      作答记录
     * totalDuration   总用时
     *
     * @return
     */
    private String buildSubmitJson(boolean isDraft) {
        // Stays "" if any put or the common parameters fail, which onProcess turns into a null
        // response instead of a request.
        String postString = "";
        try {
            JSONObject jsonObj = ApiUrls.buildCommonParams();
            jsonObj.put("courseSectionId", courseSectionId);
            jsonObj.put("version", AccountManager.getVersionName(App.getAppContext()));
            jsonObj.put("answerList", answerList);
            jsonObj.put("totalDuration", getSpentTime());
            postString = jsonObj.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return postString;
    }

    public void recordAnswerAndAdvance() {
        if (dialog != null && dialog.isShown()) {
            dialog.dismiss();
        }
        // Modal retry dialog after a failed submit. Button 0 reruns loadDefaultData(2), which
        // resends the same answerList; the other button switches to portrait and releases voice.
        dialog = DialogHelper.showMessageDialog(getActivity(), "", "重新提交", "退出", "答题结果提交失败，请重试！",
                new DialogHelper.OnDialogItemSelectListener() {
                    @Override
                    public void onItemSelected(com.cyvorio.rc.modules.base.dialog.BaseDialog clickedDialog, int which) {
                        if (which == 0) {
                            loadDefaultData(2);
                        } else {
                        if (getActivity() != null) {
                            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        }
                        releaseVoice();
                    }
                    dialog.dismiss();

                }
            });
        if (dialog.getRootView() != null) {
            // The root view consumes every touch, and outside touches do not cancel it, so only
            // the two buttons close it.
            dialog.getRootView().setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }
        dialog.setCanceledOnTouchOutside(false);
        dialog.show(this);

    }


    private void showExitDialog() {
        // Each button dismisses the dialog first. The btn_cancel button exits: it restores
        // portrait, releases voice and finishes the player. The btn_ok button sends stats and
        // resumes the player.
        final ExerciseBaseDialog exitDialog = (ExerciseBaseDialog) BaseDialog.showDropDialog(getActivity(),
                ExerciseBaseDialog.class, 0);
        exitDialog.setupDualButtons(R.drawable.exercise_dialog_exit,
                getString(com.cyvorio.exercise.R.string.exercise_exit_play_video_title),
                getString(com.cyvorio.exercise.R.string.exercise_exit_play_video_sub_title),
                getString(com.cyvorio.exercise.R.string.exercise_confirm_exit),
                getString(com.cyvorio.exercise.R.string.exercise_continue_play_video), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        exitDialog.dismiss();
                        switch (view.getId()) {
                            case com.cyvorio.dotread.R.id.btn_cancel:
                                AnalyticsUtils.trackEventName("b_sync_math_midreview_video_return_popup_confirm_click");
                                if (getActivity() != null) {
                                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                }
                                releaseVoice();
                                if (videoFragment != null) {
                                    videoFragment.finish();
                                }
                                break;
                            case R.id.btn_ok:
                                StatsReporter.sendStats("sm7d", statsParams, false);
                                AnalyticsUtils.trackEventName("b_sync_math_midreview_video_return_popup_cancel_click");
                                if (videoFragment != null) {
                                    videoFragment.play();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });
        // With the close icon hidden, one of the two buttons has to be chosen.
        exitDialog.setCloseVisibility(View.GONE);
        exitDialog.show(this);
    }

    @Override
    public void finish() {
        // Every finish request, including the top back button and the player's back button, goes
        // through the exit dialog instead of closing at once.
        AnalyticsUtils.trackEventName("b_sync_math_basic_answer_return_popup_load");
        showExitDialog();
    }

    @TargetApi(11)
    private void setImmersiveMode(boolean enabled, @NonNull View rootView) {
        // Below API 11 the fullscreen and no-limits window flags are set or cleared. From API 11
        // on, the root view's system UI visibility is set instead.
        if (Build.VERSION.SDK_INT < 11) {
            if (enabled) {
                WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                getActivity().getWindow().setAttributes(attrs);
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            } else {
                WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
                attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getActivity().getWindow().setAttributes(attrs);
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }
        } else {
            if (enabled) {
                rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            } else {
                rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
    }

    @Override
    public String[] getFriendIds(Bundle bundle) {
        return new String[]{"exerciseMap", "exerciseUnitList"};
    }

    @Override
    public void setVisibleToUser(boolean visible) {
        super.setVisibleToUser(visible);
        // Re-locks landscape each time the fragment becomes visible, since onGet, the retry dialog
        // and the exit dialog switch the activity to portrait.
        if (visible && getActivity() != null) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    protected void showResultFeedback(int type, final AnswerCallback callback) {
        // Type 0 is right, 1 is wrong (it also shows the side backgrounds), 2 is overtime; each
        // sets the image and plays a voice. The panel slides in from translationX 550 to 0 in 200
        // ms, stays 400 ms, then slides out in 200 ms. Only after that does it hide and call
        // callback, so the branch waits about 800 ms.
        switch (type) {
            case 0:
                StatsReporter.sendStats("sm7e", statsParams, false);
                getUIFragmentHelper().playAudio("music/exercise/exercise_vo_sys_win.mp3", false);
                AnalyticsUtils.trackEventName("b_sync_math_midreview_video_right_load");
                mIvPlayEhResult.setImageResource(com.cyvorio.exercise.R.drawable.icon_exercise_result_right);
                break;
            case 1:
                StatsReporter.sendStats("sm7f", statsParams, false);
                getUIFragmentHelper().playAudio("music/exercise/exercise_vo_sys_error.mp3", false);
                AnalyticsUtils.trackEventName("b_sync_math_midreview_video_wrong_load");
                mLeftBg.setVisibility(View.VISIBLE);
                mRighBg.setVisibility(View.VISIBLE);
                mIvPlayEhResult.setImageResource(com.cyvorio.exercise.R.drawable.icon_exercise_result_wrong);
                break;
            case 2:
                getUIFragmentHelper().playAudio("music/exercise/exercise_vo_sys_overtime.mp3", false);
                AnalyticsUtils.trackEventName("b_sync_math_midreview_video_view_answer_click");
                mIvPlayEhResult.setImageResource(com.cyvorio.exercise.R.drawable.icon_exercise_result_out_time);
                break;
        }
        ObjectAnimator anim = ObjectAnimator.ofFloat(mAnswerResultView, "translationX", new float[]{550.0F, 0.0F});
        //动画监听
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                mAnswerResultView.setVisibility(View.VISIBLE);
            }

            //动画结束
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                ThreadUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ObjectAnimator anim = ObjectAnimator.ofFloat(mAnswerResultView, "translationX", new float[]{0.0F, 550.0F});
                        //动画监听
                        anim.addListener(new AnimatorListenerAdapter() {
                            //动画结束
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                mLeftBg.setVisibility(View.GONE);
                                mRighBg.setVisibility(View.GONE);
                                mAnswerResultView.setVisibility(View.GONE);
                                callback.onResultShown();
                            }
                        });
                        anim.setDuration(200L);
                        anim.setInterpolator(new AccelerateDecelerateInterpolator());
                        anim.start();
                    }
                }, 400L);


            }
        });
        anim.setDuration(200L);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.start();
    }


    // 手动提交
    protected void submitCurrentAnswer(boolean isTimeout) {
        // A timeout saves a null, wrong answer with the package's allowTime as spent time, which
        // saveAnswer shows as feedback type 2. Otherwise the view's answer is saved with the time
        // measured from answerStartTime.
        if (isTimeout) {
            saveAnswer(currentIndex, null, false, questionPackageInfo.allowTime, 0);
        } else {
            String answer = answerView.getAnswer();
            boolean isCorrect = answerView.isCorrect();
            int score = answerView.getCorrectScore();
            long now = SystemClock.elapsedRealtime();
            saveAnswer(currentIndex, answer, isCorrect, now - answerStartTime, score);
        }
    }

    protected void onSubmitClicked() {
        // No view means nothing to submit.
        if (null == answerView) {
            return;
        }
        // 手动提交题目
        if (!answerView.validate()) {
            submitCurrentAnswer(false);
        }

    }

    //结果动画结束回调
    interface AnswerCallback {
        void onResultShown();
    }

    //根据链接，返回文件名
    private String getDownloadFileName() {
        // Asks the manager for the task id of videoUrl and caches it in fileName; a null or empty
        // id is returned as "".
        fileName = downloadManager.getTaskId(videoUrl);
        if (TextUtils.isEmpty(fileName)) {
            return "";
        } else {
            return fileName;
        }
    }

    //根据文件的名字，返回文件的本地地址
    private String getLocalPath() {
        // Target path is the video directory joined with the current task id, cached in localPath.
        localPath = new File(StorageUtils.getVideoDir(),
                getDownloadFileName()).getAbsolutePath();
        if (TextUtils.isEmpty(localPath)) {
            return "";
        } else {
            return localPath;
        }
    }

    //文件是否下载完成（或存在）
    private boolean isLocalFileReady() {
        // isFile already implies exists; any exception while building the path counts as not
        // ready.
        try {
            File file = new File(getLocalPath());
            return file.isFile() && file.exists();
        } catch (Exception e) {
            return false;
        }
    }

    private void showVideoView() {
        // Play-button state: the download views and the controller are hidden, so only the play
        // button shows.
        downloadProgressTips.setVisibility(View.GONE);
        downloadView.setVisibility(View.GONE);
        videoPlayView.setVisibility(View.VISIBLE);
        videoControl.setVisibility(View.GONE);
    }

    private void showDownloadPrompt() {
        downloadProgressTips.setVisibility(View.VISIBLE);
        // The tip text depends on whether the task is paused. The helper then drops a finished
        // task whose file is gone, so the next tap downloads again.
        downloadProgressTips.setText(isDownloadPaused() ? "点击继续下载"
                : "点击下载才能观看哦");
        downloadView.setVisibility(View.VISIBLE);
        videoPlayView.setVisibility(View.GONE);
        videoControl.setVisibility(View.GONE);
        removeIncompleteDownload();
    }


    private void showDownloadProgress() {
        downloadProgressTips.setVisibility(View.VISIBLE);
        // Same layout as the prompt but with the progress tip at 0%; playOrDownload shows it just
        // before calling startDownload.
        downloadProgressTips.setText(Html
                .fromHtml(String
                        .format(getString(R.string.exercise_video_download_progress_tips), 0)));
        downloadView.setVisibility(View.VISIBLE);
        videoPlayView.setVisibility(View.GONE);
        videoControl.setVisibility(View.GONE);
        removeIncompleteDownload();
    }

    private void startDownload() {
        // A missing URL or the literal "null" stops here with a toast, before any task lookup.
        if (!isValidUrl(videoUrl)) {
            ToastUtil.showToast(getActivity(), "视频地址错误，请稍后重试");
            return;
        }
        try {
            DownloadTask downloadTask = downloadManager
                    .getTask(getDownloadFileName());
            if (downloadTask != null) {
                int status = downloadTask.getStatus();
                // Statuses 4, 1 and 2 resume the existing task, and status 6 plays directly. Any
                // other status, or no task, starts a new download behind the network check. Any
                // exception falls back to the prompt with a toast.
                if (status == 4
                        || status == 1 || status == 2) {
                    downloadTask.resume();
                } else if (downloadTask.getStatus() == 6) { // 文件已经下载过了，开始播放
                    downloadView.stop();
                    playVideo();
                } else {
                    downloadWithNetworkCheck();
                }
            } else {
                downloadWithNetworkCheck();
            }
        } catch (Exception e) {
            showDownloadPrompt();
            ToastUtil.showToast(getActivity(), "下载失败，请稍后重试");
        }
    }

    private void downloadWithNetworkCheck() {
        // 网络判断
        if (NetworkUtil.isMobileNetwork(getActivity())) {
            DialogHelper.showMessageDialog(getActivity(), "提示", "确定", "取消", "当前是移动网络，确定要继续下载?",
                    new DialogHelper.OnDialogItemSelectListener() {
                        @Override
                        public void onItemSelected(com.cyvorio.rc.modules.base.dialog.BaseDialog dialog, int index) {
                            if (index == 0) {
                                downloadView.start();
                                try {
                                    downloadManager.addTask(getDownloadFileName(), "video_live",
                                            videoUrl, getLocalPath());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                showDownloadPrompt();
                            }
                            dialog.dismiss();
                        }
                    })
                    .show(this);
        } else {
            downloadProgressTips.setVisibility(View.VISIBLE);
            downloadProgressTips.setText(Html
                    .fromHtml(String
                            .format(getString(R.string.exercise_video_download_progress_tips), 0)));
            downloadView.start();
            try {
                downloadManager.addTask(getDownloadFileName(), "video_live",
                        videoUrl, getLocalPath());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private boolean isValidUrl(String url) {
        // Rejects null and empty strings, and also the literal text "null".
        return !TextUtils.isEmpty(url) && !"null".equals(url);
    }

    //本地文件缺失时移除已完成的下载任务
    private void removeIncompleteDownload() {
        // A status-6 task whose local file is missing is removed, so startDownload downloads again
        // instead of trying to play it.
        final DownloadTask downloadTask = downloadManager.getTask(getDownloadFileName());
        if (!isLocalFileReady() && downloadTask != null
                && downloadTask.getStatus() == 6) {
            downloadManager.removeTask(getDownloadFileName());
        }
    }

    //下载是否暂停
    private boolean isDownloadPaused() {
        final DownloadTask downloadTask = downloadManager.getTask(getDownloadFileName());
        return downloadTask != null && downloadTask.getStatus() == 3;
    }


    private void playOrDownload() {
        // Plays only when the task has status 6 and the file exists. Otherwise it shows progress
        // and hands off to startDownload, which may resume, play or start a download.
        DownloadTask downloadTask = downloadManager.getTask(getDownloadFileName());
        if (downloadTask != null
                && downloadTask.getStatus() == 6
                && isLocalFileReady()) {
            playVideo();
        } else {
            showDownloadProgress();
            startDownload();
        }
    }

    private void playVideo() {
        // The "video" stat is set to currentIndex here, replacing the index that prepareQuestion
        // stored.
        statsParams.put("video", "" + currentIndex);
        StatsReporter.sendStats("sm7a", statsParams, false);
        AnalyticsUtils.trackEventName("b_sync_math_midreview_video_play");
        videoContainer.setVisibility(View.GONE);
        Bundle b = new Bundle();
        b.putString(VideoPlayFragment.PATH_URI_KEY, videoUrl);
        b.putString(VideoPlayFragment.TITLE_KEY, questionPackageInfo.unitName + " " + questionPackageInfo.sectionName);
        // Each call creates a new full-screen player for videoUrl, titled "unitName sectionName".
        // Its back button shows the exit dialog, progress events drive the timer through
        // videoControlListener, and the end of playback goes to videoPlayListener.
        videoFragment = (VideoPlayFragment) BaseFragment.newFragment(getActivity(), VideoPlayerFragment.class);
        videoFragment.setArguments(b);
        videoFragment.setFullScreenMode(true);
        videoFragment.setBackListener(new VideoPlayFragment.BackListener() {
            @Override
            public void back() {
                showExitDialog();
            }
        });
        videoFragment.setProgressListener(videoControlListener);
        videoFragment.setFinishListener(videoPlayListener);
        showFragment(videoFragment);
    }


    private void playVideoWithNetworkCheck() { //播放视频
        //视频已缓存时直接播放
        if (VideoCacheUtils.isCached(videoUrl)) {
            playVideo();
            return;
        }

        // 网络判断
        if (NetworkUtil.isMobileNetwork(getActivity())) {
            DialogHelper.showMessageDialog(getActivity(), "提示", "确定", "取消", "当前是移动网络，确定要继续播放吗?",
                    new DialogHelper.OnDialogItemSelectListener() {
                        @Override
                        public void onItemSelected(com.cyvorio.rc.modules.base.dialog.BaseDialog dialog, int index) {
                            if (index == 0) {
                                playVideo();
                            } else {
                                showVideoView();
                            }
                            dialog.dismiss();
                        }
                    })
                    .show(this);
        } else {
            playVideo();
        }
    }


    private void recordAnswer(String answer, long answerTime) {
        try {
            // Adds one entry per saved answer: questionId, answer, redoAnswerID ("" when null) and
            // the spend time given to saveAnswer. For example, an answer saved 4500 ms after
            // answerStartTime adds spendTime 4500. A JSON error drops the entry.
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("questionId", currentPackageItem.questionInfo.questionId);
            jsonObj.put("answer", answer);
            jsonObj.put("redoAnswerID", currentPackageItem.questionInfo.redoAnswerId == null ? "" : currentPackageItem.questionInfo.redoAnswerId);
            jsonObj.put("spendTime", answerTime);
            answerList.put(jsonObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
