/*
 * A timed head-to-head quiz screen. The local player answers a question list while a recorded
 * opponent's per-question results (correct or not, and time spent) are replayed against the same
 * clock. prepareQuestion loads the opponent's item for each question and starts the tick.
 * isTimerRunning runs the countdown, reveals the opponent's score at the matching second, and
 * auto-submits on timeout. saveAnswer scores both sides through ScoreState and calcScore and moves
 * the progress bar, then showResultFeedback animates and calls goToNextQuestion. After the last
 * question, the "what 0" request posts every answer as JSON, and onGet broadcasts the result to
 * the friend pages named in getFriendIds.
 */
package com.cyvorio.rc.modules.playnative.play;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.error.ErrorCodeMapper;
import com.solsabex.framework.imageloader.display.round.RoundDisplayTarget;
import com.solsabex.framework.utils.AccountManager;
import com.solsabex.framework.utils.DensityUtils;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.ThreadUtils;
import com.solsabex.framework.utils.ToastUtil;
import com.cyvorio.exercise.model.PkInfo;
import com.cyvorio.rc.App;
import com.cyvorio.rc.base.bean.CourseSectionData;
import com.cyvorio.rc.base.bean.PkScoreResult;
import com.cyvorio.rc.base.bean.question.Question;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.commons.dialog.BaseDialog;
import com.cyvorio.rc.modules.base.dialog.CommonDialog;
import com.cyvorio.rc.modules.util.DialogHelper;
import com.cyvorio.rc.commons.player.question.AnswerableQuestion;
import com.cyvorio.rc.modules.playnative.base.PlayFragment;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.PlayIndicatorBar;
import com.cyvorio.rc.widgets.ScoreProgressBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PkExerciseFragment extends PlayFragment implements View.OnClickListener {

    /**
     * Retry dialog from showRetryDialog. It is kept so a second failure can dismiss the old one,
     * and so onAllQuestionsDone can close it.
     */
    private CommonDialog dialog;
    @AttachViewId(R.id.exercise_play_pk_progressbar)
    public ScoreProgressBar progressBar;

    @AttachViewId(R.id.tv_opponent_increase_integral)
    public TextView opponentIntegralGain;

    @AttachViewId(R.id.tv_my_integral)
    public TextView myIntegral;

    @AttachViewId(R.id.tv_opponent_integral)
    public TextView opponentIntegral;

    @AttachViewId(com.cyvorio.exercise.R.id.iv_my_portrait)
    public ImageView myPortrait;

    @AttachViewId(com.cyvorio.exercise.R.id.iv_opponent_portrait)
    public ImageView opponentPortrait;

    @AttachViewId(com.cyvorio.exercise.R.id.iv_my_head_photo_frame)
    public ImageView myHeadFrame;              // 自己头像框

    @AttachViewId(com.cyvorio.exercise.R.id.iv_opponent_head_photo_frame)
    public ImageView opponentHeadFrame;           // 对手头像框


    @AttachViewId(R.id.tv_play_homework_cost_time)
    public TextView costTimeView;

    @AttachViewId(R.id.keyboard_layout)
    public LinearLayout keyboardLayout;

    @AttachViewId(R.id.btn_single_question_submit)
    public TextView submitButton;

    @AttachViewId(R.id.rl_play_homework_result)
    public RelativeLayout resultLayout;

    @AttachViewId(R.id.iv_play_homework_result)
    public ImageView resultImage;

    @AttachViewId(R.id.rl_series_right)
    public View seriesRightView;    //连对

    @AttachViewId(R.id.left_bg)
    public ImageView leftBg;

    @AttachViewId(R.id.right_bg)
    public ImageView rightBg;

    @AttachViewId(R.id.iv_left_time)
    public ImageView leftTimeIcon;

    @AttachViewId(R.id.iv_play_homework_back)
    public ImageView backButton;

    @AttachViewId(R.id.play_indicator_bar)
    public PlayIndicatorBar playIndicatorBar;

    @AttachViewId(R.id.tv_my_increase_integral)
    public TextView myIncreaseIntegral;

    /**
     * Holds the question list, the time allowance, the opponent's profile and the opponent's
     * recorded answers, all read from the fragment arguments.
     */
    private CourseSectionData pkInfo;
    /**
     * The local player's profile; only its avatar and frame URLs are used here.
     */
    private PkInfo.OwnerInfo ownerInfo;

    /**
     * One entry per answered question in answer order, passed to the indicator bar so it can mark
     * past questions right or wrong.
     */
    private List<Boolean> answerResults = new ArrayList<>();

    /**
     * Countdown digits indexed by remaining seconds; isTimerRunning reads them only while 0 <=
     * remaining <= 5, which keeps the index inside the six entries.
     */
    private int[] timeIconIds = {
            R.drawable.icon_left_time_0,
            R.drawable.icon_left_time_1,
            R.drawable.icon_left_time_2,
            R.drawable.icon_left_time_3,
            R.drawable.icon_left_time_4,
            R.drawable.icon_left_time_5};

    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        // Both arguments are read here, before any view code runs, because onViewCreatedImpl
        // dereferences them without a null check.
        pkInfo = (CourseSectionData) getArguments().getSerializable("bundle_args_exercise_pk_info");
        ownerInfo = (PkInfo.OwnerInfo) getArguments().getSerializable("owner_info");

        return View.inflate(getActivity(), R.layout.layout_play_exercise_pk, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().resetWhiteboard();
        // The bar shows the local player's share out of 100; it starts at 50 so that both sides
        // begin even.
        progressBar.setMaxValue(100);
        progressBar.setBackgroundColor(getResources().getColor(com.cyvorio.dotread.R.color.color_ff6464));
        progressBar.setProgressColor(getResources().getColor(com.cyvorio.dotread.R.color.color_55c9ff));
        progressBar.setProgress(50);
        progressBar.setIsLeft2Right(true);

        submitButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        playIndicatorBar.setQuestionCount(pkInfo.questionList.questions.size());

        myIntegral.setText("0");
        opponentIntegral.setText("0");

        ImageLoader.getInstance().loadImage(pkInfo.playerInfo.headPhoto, new RoundDisplayTarget(opponentPortrait, getResources().getColor(com.rjsz.booksdk.R.color.white),
                DensityUtils.dip2px(2.0f)), R.drawable.exercise_default_avatar, null);

        ImageLoader.getInstance().loadImage(ownerInfo.headPhoto, new RoundDisplayTarget(myPortrait, getResources().getColor(com.rjsz.booksdk.R.color.white),
                DensityUtils.dip2px(2.0f)), R.drawable.exercise_default_avatar, null);

        ImageLoader.getInstance().loadImage(pkInfo.playerInfo.headFrameUrl, opponentHeadFrame, 0);
        ImageLoader.getInstance().loadImage(ownerInfo.headFrameUrl, myHeadFrame, 0);


        // Both score states must exist before loadQuestionList, because prepareQuestion and the
        // tick read opponentScoreState straight away.
        myScoreState = new ScoreState(myIncreaseIntegral, myIntegral);
        opponentScoreState = new ScoreState(opponentIntegralGain, opponentIntegral);

        List<Question> questions = pkInfo.questionList.questions;
        // Starts at question 0; each later question is reached through goToNextQuestion at the end
        // of the feedback animation.
        loadQuestionList(0, questions);
        getUIFragmentHelper().pauseAudio();
        logEvent(1);
    }

    /**
     * Supplies the endpoint for the final submit post in onProcess.
     */
    protected String recordAnswerAndAdvance() {
        return ApiUrls.getSubmitPkAnswerUrl();
    }

    @Override
    public DataResponse onProcess(int what, int updateType, Object... objects) {

        DataResponse response = null;
        // Request 0 is the final submit. Any other code falls through to the base class.
        if (what == 0) {
            // The first extra argument, when present, says whether the session finished; it
            // defaults to false.
            boolean finished = objects != null && objects.length > 0 && objects[0] != null ? (boolean) objects[0] : false;
            String jsonBody = buildSubmitJson(finished);
            // buildSubmitJson returns an empty string when building fails, so no request is sent
            // and the response stays null.
            if (!TextUtils.isEmpty(jsonBody)) {
                RequestBuilder requestBuilder = new RequestBuilder();
                response = requestBuilder.post(recordAnswerAndAdvance(), null, jsonBody, new PkScoreResult());
            }
        } else {
            response = super.onProcess(what, updateType, objects);
        }
        return response;
    }

    @Override
    public void onGet(int what, int updateType, DataResponse responseEntity, Object... objects) {
        super.onGet(what, updateType, responseEntity, objects);

        // The server result is stamped with the opponent's locally replayed score before it is
        // shown by loadData2.
        PkScoreResult result = (PkScoreResult) responseEntity;
        result.extraValue = opponentScoreState.score;
        loadData2(result);

        Bundle bundle = new Bundle();
        // Tells the two friend pages from getFriendIds that a match was submitted, so they can
        // refresh.
        bundle.putString(BroadcastActions.extraAction, BroadcastActions.exercisePkSubmitAction);
        notifyFriendsDataChange(bundle);
    }

    @Override
    public void onFail(int what, int updateType, DataResponse responseEntity, Object... objects) {
        super.onFail(what, updateType, responseEntity, objects);
        // When the activity is gone or finishing there is nothing to show, so the failure is
        // ignored.
        if (getActivity() == null || getActivity().isFinishing()) {
        } else {
            showContent();
            if (responseEntity == null) {
                showRetryDialog();
            } else {
                String errCode = responseEntity.getRawResult();
                // Only these server codes are shown as a mapped hint followed by releaseVoice;
                // every other failure, and a missing response, offers the retry dialog instead.
                if ("20013".equals(errCode) || "20025".equals(errCode) || "20094".equals(errCode) || "20098".equals(errCode) || "20000".equals(errCode)) {
                    errCode = ErrorCodeMapper.getInstance().getErrorHint(errCode, responseEntity.getErrorDescription());
                    ToastUtil.showToast(getActivity(), errCode);
                    releaseVoice();
                } else {
                    showRetryDialog();
                }
            }
        }
    }

    @Override
    protected boolean isTimerRunning() {
        if (isFinishing() || pkInfo == null) {
            return false;
        }

        // Time on this question, with paused time removed. startTime is reset in prepareQuestion
        // for each question.
        long playTime = SystemClock.elapsedRealtime() - startTime - pauseDurationTotal;
        // Rounded to the nearest second, so 2499 ms gives 2 and 2500 ms gives 3. The opponent's
        // time is rounded the same way, so both land on the same whole-second tick.
        long seconds = Math.round(playTime * 1.0 / 1000.0);
        long opponentSeconds = Math.round(opponentScoreState.elapsedTime * 1.0 / 1000.0);

        // Reveals the opponent's result once, on the tick whose second matches their recorded
        // spend time. If that tick is missed, saveAnswer applies it instead, because settled is
        // still false.
        if (!opponentScoreState.settled && seconds == opponentSeconds) {
            updateScoreDisplay(opponentScoreState);
            if (opponentScoreState.correct) {
                animateHide(opponentScoreState.labelView, null);
            }
        }
        // With an allowTime of 60000 ms and 56 elapsed seconds, surplusTime is 4. That value picks
        // timeIconIds[4] and falls inside the warning window below.
        int surplusTime = (int) (pkInfo.questionList.allowTime / 1000 - seconds);
        costTimeView.setText(surplusTime + "");




        // During the last five seconds, the countdown sound plays and the digit icon shows on
        // every tick.
        if (surplusTime <= 5 && surplusTime >= 0) {
            getUIFragmentHelper().playMusic("music/exercise/exercise_sfx_countdown.mp3", false);
            costTimeView.setTextColor(getResources().getColor(com.cyvorio.dotread.R.color.color_f2643d));
            leftTimeIcon.setVisibility(View.VISIBLE);
            leftTimeIcon.setImageResource(timeIconIds[surplusTime]);
            // (playTime / 500) % 2 flips every 500 ms, so the side backgrounds blink twice a
            // second.
            if ((playTime / 500) % 2 == 0) {
                leftBg.setVisibility(View.VISIBLE);
                rightBg.setVisibility(View.VISIBLE);
            } else {
                leftBg.setVisibility(View.GONE);
                rightBg.setVisibility(View.GONE);
            }
        }

        // 倒计时结束后自动提交本题，进入下一题
        if (surplusTime <= 0) {
            // Returning false after submitting stops further ticks for this question.
            submitAnswer(true);
            return false;
        }
        return true;
    }

    @Override
    protected boolean saveAnswer(int curCount, String answer, boolean isRight, long spendTime, int score) {
        super.saveAnswer(curCount, answer, isRight, spendTime, score);
        getUIFragmentHelper().playMusic(isRight ? "music/coins_collect_01.mp3" : "music/golden_haus_drop_02.mp3", false);

        // The tick is stopped first so that a timeout cannot submit the same question a second
        // time.
        cancelTick();
        hideKeyboard();
        submitButton.setBackgroundResource(R.drawable.bg_corner_25_b6c6d4);
        leftTimeIcon.setVisibility(View.GONE);
        // Appended before the next prepareQuestion, which passes the list to
        // playIndicatorBar.update.
        answerResults.add(isRight);

        myScoreState.correct = isRight;
        myScoreState.elapsedTime = spendTime;
        updateScoreDisplay(myScoreState);

        // 更新对手答题结果
        if (pkInfo.playerAnswer != null && pkInfo.playerAnswer.answerList != null &&
                curCount < pkInfo.playerAnswer.answerList.size()) {

            CourseSectionData.PlayerAnswer.AnswerItem answerItem = pkInfo.playerAnswer.answerList.get(curCount);

            if (!opponentScoreState.settled) {
                opponentScoreState.correct = answerItem.isRight;
                opponentScoreState.elapsedTime = answerItem.spendTime;
                updateScoreDisplay(opponentScoreState);
                if (opponentScoreState.correct) {
                    animateHide(opponentScoreState.labelView, null);
                }
            }
        }

        // 答题反馈动画
        if (TextUtils.isEmpty(answer) && !isRight) {
            showResultFeedback(2);
        } else {
            // combo has already been raised by updateScoreDisplay. The second and later correct
            // answers in a row give the streak feedback. On the sixth, combo is reset to 0, so
            // that answer shows plain correct feedback.
            if (myScoreState.combo > 1) {
                showResultFeedback(3);
            } else {
                showResultFeedback(isRight ? 0 : 1);
            }
        }

        return true;
    }

    @Override
    protected boolean prepareQuestion(int nQuestionCount) {
        super.prepareQuestion(nQuestionCount);
        // Returns false with no timer and no keyboard when there is no question at this index.
        if (getQuestion(nQuestionCount) == null) {
            return false;
        }
        showKeyboard();
        // Lets the submit button relabel itself as the cursor moves between blanks of a
        // multi-blank question.
        setExternalIndexListener(answerStateListener);
        submitButton.setBackgroundResource(R.drawable.bg_play_common_next_question);


        costTimeView.setText("60");

        // Both clocks restart here. submitAnswer measures spend time from answerStartTime, and
        // isTimerRunning counts down from startTime.
        answerStartTime = SystemClock.elapsedRealtime();
        startTime = answerStartTime;

        playIndicatorBar.update(nQuestionCount, answerResults);

        // Loads the opponent's recorded result for this question. Clearing settled lets it be
        // applied exactly once, either by the tick or by saveAnswer.
        CourseSectionData.PlayerAnswer.AnswerItem answerItem = pkInfo.playerAnswer.answerList.get(nQuestionCount);
        opponentScoreState.elapsedTime = answerItem.spendTime;
        opponentScoreState.correct = answerItem.isRight;
        opponentScoreState.settled = false;
        scheduleTick();

        return false;
    }

    /**
     * Offers a resubmit after a failed final submit. Any earlier copy is dismissed first so that
     * only one is on screen.
     */
    public void showRetryDialog() {
        if (dialog != null && dialog.isShown()) {
            dialog.dismiss();
        }

        dialog = DialogHelper.showMessageDialog(getActivity(), "", "重新提交", "退出",
                "答题结果提交失败，请重试！", new DialogHelper.OnDialogItemSelectListener() {
                    @Override
                    public void onItemSelected(com.cyvorio.rc.modules.base.dialog.BaseDialog baseDialog, int clickType) {
                        // Button 0 reruns load 2, the same load started by onAllQuestionsDone. Any
                        // other button releases voice instead.
                        if (clickType == 0) {
                            loadDefaultData(2);
                        } else {
                            releaseVoice();
                        }
                        dialog.dismiss();
                    }
                });
        if (dialog.getRootView() != null) {
            // The root view consumes every touch, and outside touches do not cancel the dialog, so
            // the player must pick one of the two buttons.
            dialog.getRootView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true;
                }
            });
        }
        dialog.setCanceledOnTouchOutside(false);
        dialog.show(this);
    }

    private void showExitDialog() {
        // The countdown is paused while the dialog is open. The dismiss listener resumes it,
        // whichever button was pressed.
        pauseTimer();
        final com.cyvorio.exercise.dialog.ExerciseBaseDialog exitDialog = (com.cyvorio.exercise.dialog.ExerciseBaseDialog)
                BaseDialog.showDropDialog(getActivity(), com.cyvorio.exercise.dialog.ExerciseBaseDialog.class, 0);
        exitDialog.setupDualButtons(R.drawable.exercise_dialog_exit,
                getString(com.cyvorio.exercise.R.string.exercise_pk_exit_play_title),
                getString(com.cyvorio.exercise.R.string.exercise_pk_exit_play_sub_title),
                getString(com.cyvorio.exercise.R.string.exercise_confirm_exit),
                getString(com.cyvorio.exercise.R.string.exercise_continue_play),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        exitDialog.dismiss();
                        switch (view.getId()) {
                            // The cancel-id button is the quit path. It logs event 2, broadcasts
                            // the quit action to the friend pages and releases voice.
                            case com.cyvorio.dotread.R.id.btn_cancel:
                                logEvent(2);
                                Bundle bundle = new Bundle();
                                bundle.putString(BroadcastActions.extraAction,
                                        BroadcastActions.exercisePkQuitAction);
                                notifyFriendsDataChange(bundle);
                                releaseVoice();
                                break;
                            // The ok-id button means keep playing. Only event 3 is logged, and the
                            // timer resumes through the dismiss listener.
                            case R.id.btn_ok:
                                logEvent(3);
                                break;
                        }
                    }
                });
        exitDialog.setDismissListener(new com.cyvorio.exercise.dialog.ExerciseBaseDialog.DismissListener() {
            @Override
            public void onDismiss() {
                resumeTimer();
            }
        });
        exitDialog.setCloseVisibility(View.GONE);
        exitDialog.show(this);
    }

    @Override
    public void finish() {
        logEvent(4);
        showExitDialog();
    }

    /**
     * One state per side. Each keeps its own streak, total and per-question result.
     */
    private ScoreState myScoreState;
    private ScoreState opponentScoreState;

    /**
     * Points for one correct answer: a base of 10 down to 5, falling one point per 15 s band of
     * elapsed time, plus 8 when combo is between 2 and 6. For example, combo 3 at 20000 ms gives 9
     * + 8 = 17, and a first correct answer at 80000 ms gives 5.
     */
    private int calcScore(int combo, long elapsedTime) {
        int base;

        if (elapsedTime <= 15 * 1000) {
            base = 10;

        } else if (elapsedTime <= 30 * 1000) {
            base = 9;

        } else if (elapsedTime <= 45 * 1000) {
            base = 8;

        } else if (elapsedTime <= 60 * 1000) {
            base = 7;

        } else if (elapsedTime <= 75 * 1000) {
            base = 6;

        } else {
            base = 5;
        }

        // 连对第2到第6题额外加分
        int total = base;
        if (combo > 1 && combo <= 6) {
            total += 8;
        }

        return total;
    }

    private void updateScoreDisplay(ScoreState scoreState) {
        // Marked settled even when the answer is wrong, so the tick and saveAnswer do not apply
        // the same result twice.
        scoreState.settled = true;

        if (scoreState.correct) {
            scoreState.combo++;
            int increaseScore = calcScore(scoreState.combo, scoreState.elapsedTime);
            scoreState.score += increaseScore;
            scoreState.labelView.setText("+" + increaseScore);
            scoreState.totalView.setText(scoreState.score + "");
            updateProgressBar();
        } else {
            scoreState.combo = 0;
        }

        // A streak is capped at six. The seventh correct answer in a row counts as combo 1 again
        // and gets no bonus.
        if (scoreState.combo == 6) {
            scoreState.combo = 0;
        }
    }

    private void updateProgressBar() {
        // The local share as a whole percentage, truncated. For example, 27 against 10 gives
        // 27/37*100 = 72.97, which becomes 72. This is only reached after a correct answer, which
        // adds at least 5 points, so the sum is never zero.
        int myProgress = (int) (myScoreState.score * 1.0f / (myScoreState.score + opponentScoreState.score) * 100);
        // Animates only the gap from the bar's current value over 500 ms, downward when the share
        // fell.
        int diff = myProgress - progressBar.getProgress();
        if (diff < 0) {
            progressBar.animateDecrease(getResources().getColor(com.cyvorio.dotread.R.color.color_55c9ff), 500, -diff);
        } else {
            progressBar.animateIncrease(getResources().getColor(com.cyvorio.dotread.R.color.color_55c9ff), 500, (float) diff);
        }
    }

    protected void submitAnswer(boolean byTimeout) {
        if (byTimeout) {
            // A timeout counts as a wrong, empty answer that used the full allowance, with score
            // 0.
            saveAnswer(currentIndex, null, false, pkInfo.questionList.allowTime, 0);
        } else {
            String answer = answerView.getAnswer();
            boolean isRight = answerView.isCorrect();
            int score = answerView.getCorrectScore();
            // Spend time runs from the answerStartTime set in prepareQuestion up to this click.
            long spendTime2 = SystemClock.elapsedRealtime();
            saveAnswer(currentIndex, answer, isRight, spendTime2 - answerStartTime, score);
        }
    }

    protected void submitIfAnswered() {
        // Submits only when an answer view exists and validate() returns false; otherwise the
        // click does nothing.
        if (answerView != null && !answerView.validate()) {
            submitAnswer(false);
        }
    }

    /**
     * Builds the final submit body: the common parameters, the opponent's id and recorded results,
     * and one item per question in list order. A missing answer becomes "", a missing duration
     * becomes 0 and a missing redo id becomes "".
     */
    private String buildSubmitJson(boolean finished) {
        String jsonBody = "";
        try {
            JSONObject jsonObject = ApiUrls.buildCommonParams();
            JSONArray jsonArray = new JSONArray();
            if (pkInfo != null && pkInfo.questionList.questions != null) {
                for (int i = 0; i < pkInfo.questionList.questions.size(); i++) {
                    Question question = pkInfo.questionList.questions.get(i);
                    String questionId = question.questionId;
                    // Spend times and answers are looked up by questionId, so a question that was
                    // never answered still yields an item.
                    Long spendTime = answerDurations.get(questionId);
                    String answer = answers.get(questionId);

                    if (TextUtils.isEmpty(answer)) {
                        answer = "";
                    }
                    if (spendTime == null) {
                        spendTime = 0L;
                    }

                    JSONObject aItem = new JSONObject();
                    aItem.put("questionId", questionId);
                    aItem.put("answer", answer);
                    aItem.put("redoAnswerID", question.redoAnswerId == null ? "" : question.redoAnswerId);
                    aItem.put("spendTime", spendTime);
                    jsonArray.put(aItem);
                }
            }

            jsonObject.put("courseSectionId", pkInfo.courseSectionId);
            jsonObject.put("answerRecordId", pkInfo.playerAnswer.answerRecordId);
            jsonObject.put("pkStudentId", pkInfo.playerInfo.studentId);
            jsonObject.put("pkStudentResult", pkInfo.playerAnswer.toJsonArray());
            jsonObject.put("version", AccountManager.getVersionName(App.getInstance()));
            jsonObject.put("answerList", jsonArray);
            jsonBody = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonBody;
    }

    @Override
    protected void onAllQuestionsDone(boolean canSubmit) {
        super.onAllQuestionsDone(canSubmit);

        // The retry dialog is closed before the submit starts again, so a stale one cannot show
        // over the result.
        if (dialog != null) {
            dialog.dismiss();
        }

        // The submit load starts only while the activity is alive, and canSubmit is passed through
        // with it.
        if (getActivity() != null && !getActivity().isFinishing()) {
            loadDefaultData(2, canSubmit);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_single_question_submit:
                logEvent(5);
                // Every submit click is logged, even when submitIfAnswered does nothing.
                submitIfAnswered();
                break;
            case R.id.iv_play_homework_back:
                logEvent(6);
                // Goes through the overridden finish(), so back shows the exit dialog rather than
                // leaving.
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public String[] getFriendIds(Bundle bundle) {
        // The pages that receive the submit and quit broadcasts through notifyFriendsDataChange.
        return new String[]{"exercisePkHome", "exerciseSecondaryHomePage"};
    }

    private AnswerableQuestion.OnIndexChangeListener answerStateListener = new AnswerableQuestion.OnIndexChangeListener() {

        @Override
        public void onIndexChanged(int curIndex, int totalSize, boolean isLast) {
            // On the last blank the button becomes a white "submit" button; before that it reads
            // "next blank" in the main colour.
            submitButton.setText(isLast ? "提交答案" : "下一空");
            submitButton.setTextColor(isLast ? Color.WHITE : getResources().getColor(R.color.color_main));
            submitButton.setBackgroundResource(isLast ?
                    R.drawable.bg_play_common_next_question : R.drawable.bg_play_common_next_fillin);
        }
    };


    // 连对显示，取消显示
    private void animateHide(final View target, final DismissCallback callback) {
        // The explicit start of 0 resets the view's position on each run. Because onAnimationStart
        // makes the view visible, the label floats up 100 px over 800 ms and then hides.
        ObjectAnimator hideAnim = ObjectAnimator.ofFloat(target, "translationY", new float[]{0f, -100f});
        hideAnim.setDuration(800L);
        hideAnim.setInterpolator(new AccelerateInterpolator());
        hideAnim.addListener(new AnimatorListenerAdapter() {
            // 动画结束
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                target.setVisibility(View.GONE);
                if (callback != null) {
                    // The callback runs only after the view is hidden; showResultFeedback uses it
                    // to move on after correct feedback.
                    callback.onFinished();
                }
            }

            // 动画开始
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                target.setVisibility(View.VISIBLE);
            }
        });
        hideAnim.start();
    }

    /**
     * 答题反馈动画
     *
     * @param type 0为正确，1为答错，2为未作答（超时），3为连对
     */
    private void showResultFeedback(int type) {
        switch (type) {
            case 0:
                getUIFragmentHelper().playMusic("music/exercise/exercise_sfx_jiafen2.mp3", false);
                logEvent(7);
                break;
            case 1:// 答错
                getUIFragmentHelper().playMusic("music/exercise/exercise_vo_sys_error.mp3", false);
                logEvent(8);
                leftBg.setVisibility(View.VISIBLE);
                rightBg.setVisibility(View.VISIBLE);
                resultImage.setVisibility(View.VISIBLE);
                resultImage.setImageResource(com.cyvorio.exercise.R.drawable.icon_exercise_result_wrong);
                seriesRightView.setVisibility(View.GONE);
                break;
            case 2:// 做答超时
                getUIFragmentHelper().playMusic("music/exercise/exercise_vo_sys_overtime.mp3", false);
                resultImage.setVisibility(View.VISIBLE);
                resultImage.setImageResource(com.cyvorio.exercise.R.drawable.icon_exercise_result_out_time);
                seriesRightView.setVisibility(View.GONE);
                break;
            case 3:// 连对
                logEvent(9);
                getUIFragmentHelper().playMusic("music/exercise/exercise_sfx_jiafen1.mp3", false);
                resultImage.setVisibility(View.GONE);
                seriesRightView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        // Every type except 0 slides the result panel in from -500 px over 200 ms. It holds for
        // 400 ms, then slides back out over 200 ms, hides the panel and backgrounds, and moves to
        // the next question.
        if (type != 0) {
            ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(resultLayout,
                    "translationX", new float[]{-500f, 0f});
            objectAnimator2.addListener(new AnimatorListenerAdapter() {
                // 动画开始
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    resultLayout.setVisibility(View.VISIBLE);
                }

                // 动画结束
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    ThreadUtils.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // This second animator slides the panel back out. Only its end
                            // listener calls goToNextQuestion, so each feedback advances exactly
                            // once.
                            ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(resultLayout,
                                    "translationX", new float[]{0f, -500f});
                            objectAnimator2.addListener(new AnimatorListenerAdapter() {
                                // 动画结束
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    leftBg.setVisibility(View.GONE);
                                    rightBg.setVisibility(View.GONE);
                                    resultLayout.setVisibility(View.GONE);
                                    goToNextQuestion();
                                }
                            });
                            objectAnimator2.setDuration(200L);
                            objectAnimator2.setInterpolator(new AccelerateDecelerateInterpolator());
                            objectAnimator2.start();
                        }
                    }, 400);
                }
            });
            objectAnimator2.setDuration(200L);
            objectAnimator2.setInterpolator(new AccelerateDecelerateInterpolator());
            objectAnimator2.start();

            if (type == 3) {
                // The streak case also floats the local "+n" label. The advance still comes from
                // the panel's slide-out, not from this animation.
                animateHide(myIncreaseIntegral, null);
            }
        } else {
            // Plain correct feedback shows no panel; the next question loads once the "+n" label
            // finishes floating away.
            animateHide(myIncreaseIntegral, new DismissCallback() {
                @Override
                public void onFinished() {
                    goToNextQuestion();
                }
            });
        }
    }

    /**
     * Callback that animateHide runs after its view is hidden.
     */
    interface DismissCallback {
        void onFinished();
    }

    /**
     * Per-side score state. labelView shows the latest gain, totalView the running total. settled
     * records whether the current question's result has been applied, and elapsedTime is the spend
     * time fed to calcScore.
     */
    private class ScoreState {
        public ScoreState(TextView labelView, TextView totalView) {
            this.labelView = labelView;
            this.totalView = totalView;
        }

        public boolean correct;
        public TextView labelView;
        public TextView totalView;
        public int combo;
        public boolean settled;
        public int score;
        public long elapsedTime;
    }


    /**
     * 隐藏键盘
     */
    protected void hideKeyboard() {
        // The button is disabled first so the player cannot submit again while the keyboard slides
        // away; showKeyboard enables it again.
        submitButton.setEnabled(false);

        // Slides down by the keyboard's height plus 100 dp so it clears the screen. Fill-after
        // keeps it there until it is made invisible at the end.
        TranslateAnimation anim = new TranslateAnimation(0, 0, 0, keyboardLayout.getHeight() + DensityUtils.dip2px(100.0f));
        anim.setDuration(200);
        anim.setFillAfter(true);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                keyboardLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        keyboardLayout.startAnimation(anim);
    }

    /**
     * 显示键盘
     */
    protected void showKeyboard() {
        // Mirror of hideKeyboard. The keyboard becomes visible as the slide-in starts, and submit
        // is enabled only once it has fully arrived.
        TranslateAnimation anim = new TranslateAnimation(0, 0, keyboardLayout.getHeight() + DensityUtils.dip2px(100.0f), 0);
        anim.setDuration(200);
        anim.setFillAfter(true);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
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
        keyboardLayout.startAnimation(anim);

    }

    /**
     * Maps event codes 1 to 9 to analytics event names; any other code logs nothing.
     */
    protected void logEvent(int type, Object... params) {
        switch (type) {
            case 1:
                // pk 进入答题页面
                AnalyticsUtils.trackEventName("b_sync_math_pk_answer_load");
                break;
            case 2:
                // pk 返回弹框_确认退出
                AnalyticsUtils.trackEventName("b_sync_math_pk_answer_return_popup_cancel_load");
                break;
            case 3:
                // pk 返回弹框_继续挑战
                AnalyticsUtils.trackEventName("b_sync_math_pk_answer_return_popup_confirm_load");
                break;
            case 4:
                // pk 返回弹框
                AnalyticsUtils.trackEventName("b_sync_math_pk_answer_return_popup_load");
                break;
            case 5:
                // pk 答题页_提交答案
                AnalyticsUtils.trackEventName("b_sync_math_pk_answer_commit_click");
                break;
            case 6:
                // pk 答题页返回
                AnalyticsUtils.trackEventName("b_sync_math_pk_answer_return_click");
                break;
            case 7:
                AnalyticsUtils.trackEventName("b_sync_math_pk_answer_right_load");
                break;
            case 8:
                AnalyticsUtils.trackEventName("b_sync_math_pk_answer_wrong_load");
                break;
            case 9:
                AnalyticsUtils.trackEventName("b_sync_math_pk_answer_bonus_load");
                break;


        }
    }
}
