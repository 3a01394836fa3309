/*
 * Runs a timed ability quiz on top of WebQuestionFragment: questions come from the homework info
 * in the arguments, and each answer plays a sound and slides a right or wrong panel in and out.
 * shouldTick counts down from matchTime, or 300 seconds when that is not positive, blinking the
 * timer and starting a one-second tick sound in the last ten seconds. When time runs out or the
 * quiz is paused, onPausedChanged calls loadDefaultData(2), and onProcess posts the answers
 * gathered by buildAnswerPayload. onGet hands a parsed result to onAnswer; a null result or a
 * failure resets answersSubmitted and shows a retry dialog, so later calls can submit again.
 */
package com.cyvorio.rc.modules.play.ability;

import com.nineoldandroids.view.ViewHelper;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.DensityUtils;
import com.solsabex.framework.utils.ThreadUtils;
import com.cyvorio.rc.base.bean.AbilityResultInfo;
import com.cyvorio.rc.base.bean.HomeworkQuestionsInfo;
import com.cyvorio.rc.base.bean.question.Question;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.base.utils.KeyboardUtil;
import com.cyvorio.rc.base.utils.TimeFormatUtils;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.base.dialog.CommonDialog;
import com.cyvorio.rc.modules.play.answer.WebQuestionFragment;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.modules.util.DialogHelper;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.AbilityProgressBar;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

public class AbilityPlayFragment extends WebQuestionFragment<AbilityResultInfo> {
    private HomeworkQuestionsInfo homeworkInfo;
    @AttachViewId(R.id.iv_play_ability_back)
    private View backView;
    @AttachViewId(R.id.tv_play_ability_timer)
    private TextView timerText;
    @AttachViewId(R.id.tv_play_ability_progress)
    private TextView progressText;
    @AttachViewId(R.id.pb_play_ability_progress)
    private AbilityProgressBar progressBar;
    @AttachViewId(R.id.iv_play_ability_result)
    private ImageView resultImage;
    @AttachViewId(R.id.iv_play_ability_result_icon)
    private ImageView resultIconImage;
    @AttachViewId(R.id.rl_play_ability_result_panel)
    private View resultPanel;
    private CommonDialog retryDialog;
    private CommonDialog exitDialog;
    private Animator feedbackAnimator;
    private boolean timerStarted = false;
    private boolean timerRunning = true;
    private boolean answersSubmitted = false;

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        Bundle args = getArguments();
        // The homework info is read here, before the view exists, because onViewCreatedImpl sizes
        // the progress bar and loads questions from it and needs it non-null.
        homeworkInfo = (HomeworkQuestionsInfo) args.getSerializable(
                "bundle_args_homework_info");
        return View.inflate(getActivity(), R.layout.layout_play_ability,
                null);
    }

    @Override
    protected String getThemeName() {
        return "'basic capacity'";
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        getUIFragmentHelper().playMusic(
                "music/ability/ability_play_looper.mp3", true);
        backView.setOnClickListener(clickListener);
        View titlePanel = view.findViewById(R.id.rl_ability_play_title);
        titlePanel.bringToFront();
        // Places the result panel by content height; for example with a height of 1000 px and
        // dip2px giving 115, 32 and 229 px, value is 0.4 × 885 = 354, resultPanelRight is 1000 −
        // 354 − 32 = 614 and the panel's Y is 614 − 229 = 385.
        float value = 0.4f * (getUIFragmentHelper().getContentHeight()
                - DensityUtils.dip2px(57.5f));
        float resultPanelRight = getUIFragmentHelper().getContentHeight() - value - DensityUtils
                .dip2px(16);
        // start with the result panel hidden off screen to the left
        ViewHelper.setX(resultPanel, -DensityUtils
                .dip2px(271));
        ViewHelper.setY(resultPanel, resultPanelRight -
                DensityUtils
                        .dip2px(114.5f));

        // Max and value both equal the question count, so the bar starts full; it is animated
        // again on each wrong answer in onAnswerResult.
        progressBar.setMax(homeworkInfo.questions.size());
        progressBar.setValue(homeworkInfo.questions.size());
        progressText.setText("1/" + homeworkInfo.questions.size());
        loadQuestions(0, homeworkInfo.questions);
    }

    @Override
    protected boolean isProgressShown() {
        return false;
    }

    @Override
    protected boolean isResultShown() {
        return false;
    }

    @Override
    protected void onQuestionChanged(int position, Question question) {
        super.onQuestionChanged(position, question);
        // Positions are zero-based, so the first question shows as "1/N", matching the initial
        // text set in onViewCreatedImpl.
        progressText.setText((position + 1) + "/" + homeworkInfo
                .questions.size());
    }

    @Override
    protected void onAnswerResult(int position, Question question, String answer,
                                  boolean result) {
        super.onAnswerResult(position, question, answer, result);
        // Wrong answers also animate the progress bar and call KeyboardUtil.notifyWrongAnswer,
        // while both outcomes run the same sliding feedback panel.
        if (!result) {
            progressBar.startAnimation();
        }
        playFeedbackAnimation(result);
        if (result) {
            getUIFragmentHelper().playMusic(
                    "music/ability/ability_right.mp3", false);
        } else {
            getUIFragmentHelper().playMusic(
                    "music/ability/ability_wrong.mp3", false);
            KeyboardUtil.notifyWrongAnswer();
        }

    }

    @Override
    protected void onPausedChanged(boolean isPaused) {
        super.onPausedChanged(isPaused);
        // Any open exit or retry dialog is closed whenever the paused state changes in either
        // direction.
        if (exitDialog != null) {
            exitDialog.dismiss();
        }
        if (retryDialog != null) {
            retryDialog.dismiss();
        }
        if (isPaused) {
            // Reaching the paused state submits the answers, through onProcess, as request type 2.
            // On resume the same submit is delayed 800 ms and sent only if no submit is pending or
            // done.
            answersSubmitted = true;
            loadDefaultData(2);
        } else {
            ThreadUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!answersSubmitted) {
                        answersSubmitted = true;
                        loadDefaultData(2);
                    }
                }
            }, 800);
        }
    }

    @Override
    protected void handleTimerMessage(Message msg) {
        // Integer.MAX_VALUE is the message code reserved for the tick sound, so this branch runs
        // only for messages queued by startTimer or by itself.
        super.handleTimerMessage(msg);
        // countdown tick sound, repeated every second while the timer runs
        if (msg.what == Integer.MAX_VALUE) {
            getUIFragmentHelper().playMusic(
                    "music/ability/ability_timing.mp3", false);
            // The chain re-queues itself only while timerRunning is true; stopTimer clears that
            // flag and also removes any queued message, ending the chain.
            if (timerRunning) {
                getHandler().sendEmptyMessageDelayed(Integer.MAX_VALUE, 1000);
            }
        }
    }

    private void startTimer() {
        // shouldTick calls this on every tick once ten or fewer seconds remain, so timerStarted
        // keeps it to a single message chain; the flag is never cleared, so the chain starts at
        // most once per fragment.
        if (!timerStarted) {
            timerRunning = true;
            getHandler().sendEmptyMessageDelayed(Integer.MAX_VALUE, 1000);
            timerStarted = true;
        }
    }

    private void stopTimer() {
        getHandler().removeMessages(Integer.MAX_VALUE);
        timerRunning = false;
    }

    @Override
    protected boolean shouldTick() {
        if (homeworkInfo != null) {
            long elaspe = getElapsed();
            // Remaining seconds are the limit minus whole elapsed seconds; for example matchTime
            // 120 and 115,400 ms elapsed give 120 − 115 = 5, which enters the blinking branch.
            int value = (int) ((homeworkInfo.matchTime > 0 ? homeworkInfo.matchTime
                    : 300) - elaspe / 1000);
            if (value <= 10) {
                // blink the timer during the last seconds
                timerText.setTextColor(elaspe / 500 % 2 == 1 ? 0xffffa200 : 0xfff9f7ea);
                startTimer();
            }
            // At zero or below the display is pinned to 00:00, the quiz is paused and the tick
            // sound stopped; this is the only place shouldTick returns false.
            if (value <= 0) {
                timerText.setText("00:00");
                setPaused(true);
                stopTimer();
                return false;
            } else {
                String content = TimeFormatUtils.formatSeconds(value);
                timerText.setText(content);
            }
        } else {
            // Without homework info the timer only ever shows the default 300 seconds and never
            // counts down.
            String content = TimeFormatUtils.formatSeconds(300);
            timerText.setText(content);
        }
        return true;

    }

    @Override
    public DataResponse onProcess(int commitId, int reqType, Object... params) {
        String itemValue = buildAnswerPayload();
        // buildAnswerPayload returns an empty string only when building the JSON threw, and in
        // that case no request is made.
        if (TextUtils.isEmpty(itemValue)) {
            return null;
        } else {
            String url = ApiUrls.getAbilitySubmitUrl();
            return new RequestBuilder().post(url, null, itemValue, new AbilityResultInfo
            ());
        }
    }

    @Override
    public void onGet(int commitId, int reqType, DataResponse data, Object... params) {
        super.onGet(commitId, reqType, data, params);
        // The tick sound stops once any response arrives, whether or not it parsed into a result.
        stopTimer();

        if (data != null) {
            onAnswer((AbilityResultInfo) data);
        } else {
            // A null result counts as a failed submit: the flag is cleared so a later pause or
            // retry can post again.
            answersSubmitted = false;
            showRetryDialog();
        }
    }

    @Override
    public void onFail(int commitId, int reqType, DataResponse error, Object... params) {
        // When the activity is gone or finishing, the failure is dropped without showing a dialog.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        answersSubmitted = false;
        stopTimer();
        showContent();
        showRetryDialog();
    }

    public void showRetryDialog() {
        // A previous retry dialog is closed first so at most one is ever on screen.
        if (retryDialog != null && retryDialog.isInited()) {
            retryDialog.dismiss();
        }

        retryDialog = DialogHelper.showMessageDialog(getActivity(), "", "重新提交", "退出",
                "答题结果提交失败，请重试！", new DialogHelper
                        .OnDialogItemSelectListener() {
                    @Override
                    public void onItemSelected(BaseDialog dialog, int index) {
                        // Index 0 resubmits with the same request type used by onPausedChanged,
                        // and any other index leaves the quiz through notifyNext.
                        if (index == 0) {
                            loadDefaultData(2);
                        } else {
                            notifyNext();
                        }
                        retryDialog.dismiss();
                    }
                });
        // The dialog can't be closed by back, by touching outside or by touches on its root view,
        // so the player must pick a button.
        retryDialog.setBackCancelable(false);
        retryDialog.setCanceledOnTouchOutside(false);
        if (retryDialog.getRootView() != null) {
            retryDialog.getRootView().setOnTouchListener(null);
        }

        if (retryDialog != null && !retryDialog.isShown()) {
            retryDialog.show(this);
        }
    }

    @Override
    public void finish() {
        // Closing is not immediate: a confirmation dialog appears, and only index 0 calls
        // notifyNext; any other choice leaves the quiz running.
        if (exitDialog != null && exitDialog.isShown()) {
            exitDialog.dismiss();
        }
        exitDialog = DialogHelper.showMessageDialog(getActivity(), "", "确定", "取消",
                "确定要放弃本次能力强化吗?", new DialogHelper
                        .OnDialogItemSelectListener() {
                    @Override
                    public void onItemSelected(BaseDialog dialog, int index) {
                        AppUtils.playClickSound();
                        if (index == 0) {
                            notifyNext();
                        }
                        dialog.dismiss();
                    }
                });
        exitDialog.show(this);
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // Dialogs still showing are dismissed with the view.
        if (retryDialog != null && retryDialog.isShown()) {
            retryDialog.dismiss();
        }
        if (exitDialog != null && exitDialog.isShown()) {
            exitDialog.dismiss();
        }
    }

    /**
     * Builds the submit body on top of ApiUrls.buildCommonParams, adding a "list" array and the
     * "homeworkID" value.
     */
    private String buildAnswerPayload() {
        try {
            JSONObject obj = ApiUrls.buildCommonParams();
            JSONArray colls = new JSONArray();
            if (getAnswerMap() != null) {
                Iterator<String> ids = getAnswerMap().keySet().iterator();
                while (ids.hasNext()) {
                    String ii = ids.next();
                    String lastAnswer = getAnswerMap().get(ii);
                    // An answer is sent only if it is non-empty, has a spend time recorded and
                    // matches a known question; for example three answers where one is empty give
                    // a list of two items.
                    if (!TextUtils.isEmpty(lastAnswer)) {
                        Long spendTime = getTimeMap().get(ii);
                        if (spendTime != null) {
                            Question quest = findQuestionById(ii);
                            if (quest != null) {
                                JSONObject item = new JSONObject();
                                item.put("questionId", ii);
                                item.put("answer", lastAnswer);
                                // A missing redo answer id is sent as an empty string rather than
                                // left out.
                                item.put("redoAnswerID", quest.redoAnswerId == null ? "" : quest
                                        .redoAnswerId);
                                item.put("spendTime", spendTime);
                                colls.put(item);
                            }
                        }
                    }
                }
            }
            // The list is added even when empty, so a quiz with no usable answers still posts a
            // body carrying only the common params and homework id.
            obj.put("list", colls);
            obj.put("homeworkID", homeworkInfo.homeworkId);

            return obj.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private void playFeedbackAnimation(boolean result) {
        // Cancelling the previous set keeps answers given in quick succession from running two
        // slides on the same panel at once.
        if (feedbackAnimator != null) {
            feedbackAnimator.cancel();
        }
        resultImage.setImageResource(result ? R.drawable.icon_ability_play_right : R.drawable.icon_ability_play_wrong);
        resultIconImage.setImageResource(result ? R.drawable.icon_play_ability_result_right : R.drawable.icon_play_ability_result_wrong);
        // slide the result panel in, then back out after a short pause
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(resultPanel,
                "translationX", new float[]{-DensityUtils.dip2px(271),
                        0});
        anim1.setDuration(300);
        anim1.setInterpolator(new DecelerateInterpolator());

        ObjectAnimator anim2 = ObjectAnimator.ofFloat(resultPanel,
                "translationX", new float[]{0, -DensityUtils
                        .dip2px(271)});
        anim2.setDuration(300);
        anim2.setInterpolator(new AccelerateInterpolator());
        anim2.setStartDelay(200);

        AnimatorSet set = new AnimatorSet();
        set.playSequentially(anim1, anim2);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });

        set.start();
        feedbackAnimator = set;
    }

    @Override
    public void onButtonClick() {
        // Each button press plays the click sound.
        getUIFragmentHelper().playMusic(
                "music/ability/ability_click.wav", false);
    }

    private View.OnClickListener clickListener = new View
            .OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // The back button plays the click sound and then calls finish, which asks for
                // confirmation before leaving.
                case R.id.iv_play_ability_back:
                    onButtonClick();
                    finish();
                    break;
            }
        }
    };

}
