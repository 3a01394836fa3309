/*
 * Runs a timed one-on-one quiz round in which each of the player's answers is compared with the
 * opponent's recorded result for the same question from the PkInfo passed in the arguments. After
 * each answer, updateScore adjusts both scores, moves the crown icon and animates the shared
 * progress bar toward the player's share of the combined score. shouldTick counts down from the
 * challenge's total time and pauses the fragment at zero. Every pause change starts
 * loadDefaultData(2), which runs onProcess to post the answers as JSON. onGet or onFail then
 * passes the result on or opens a retry dialog, and back or finish always goes through a quit
 * confirmation.
 */
package com.cyvorio.rc.modules.arena;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.widget.HybirdWebView;
import com.solsabex.framework.imageloader.display.target.ImageViewTarget;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.ThreadUtils;
import com.cyvorio.rc.base.bean.ArenaPkResultInfo;
import com.cyvorio.rc.base.bean.PkInfo;
import com.cyvorio.rc.base.bean.question.Question;
import com.cyvorio.rc.base.database.model.UserItem;
import com.cyvorio.rc.base.config.OnlineConfigService;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.base.utils.KeyboardUtil;
import com.cyvorio.rc.base.utils.TimeFormatUtils;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.base.dialog.CommonDialog;
import com.cyvorio.rc.modules.play.answer.WebQuestionFragment;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.modules.util.DialogHelper;
import com.cyvorio.rc.student.pk.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArenaPkFragment extends WebQuestionFragment<ArenaPkResultInfo> {

    @AttachViewId(R.id.iv_play_pk_my_photo)
    private ImageView myPhoto; // 我的头像
    @AttachViewId(R.id.iv_play_pk_my_hint)
    private ImageView myHint; // 我答题的图标提示
    @AttachViewId(R.id.iv_play_pk_my_hint_anim)
    private ImageView myHintAnim; // 我答题的动画提示
    @AttachViewId(R.id.iv_play_pk_my_vip)
    private ImageView myVip; // 我的VIP
    @AttachViewId(R.id.iv_play_pk_my_crow)
    private ImageView myCrow; // 我的领先图标

    @AttachViewId(R.id.iv_play_pk_other_photo)
    private ImageView otherPhoto; // 他人的头像
    @AttachViewId(R.id.iv_play_pk_other_hint)
    private ImageView otherHint; // 他人答题的图标提示
    @AttachViewId(R.id.iv_play_pk_other_hint_anim)
    private ImageView otherHintAnim; // 他人答题的动画提示
    @AttachViewId(R.id.iv_play_pk_other_vip)
    private ImageView otherVip; // 他人的VIP
    @AttachViewId(R.id.iv_play_pk_other_crow)
    private ImageView otherCrow; // 他人在领先图标

    @AttachViewId(R.id.arena_pk_back)
    private ImageView backButton;
    @AttachViewId(R.id.tv_play_pk_timer)
    private TextView timerText;
    @AttachViewId(R.id.spb_play_arena_progress)
    private ArenaScoreProgressBar progressBar;

    /**
     * Challenge data taken from the arguments: both players' profiles, the question list with the
     * opponent's correctness and time per question, the round length and the homework ids sent
     * back on submission.
     */
    private PkInfo challengeInfo;
    /**
     * Both scores reset to 10 on the first answer, then gain 10 for a correct answer plus 1 when
     * that side's running time is lower.
     */
    private float myScore;
    private float otherScore;
    /**
     * Running sums of time per question, in whatever unit the time map and Question.spendTime use;
     * they are only compared with each other to award the speed bonus.
     */
    private long myTotalTime;
    private long otherTotalTime;

    /**
     * Stays -1 until onViewCreatedImpl stamps the start; shouldTick measures elapsed time from
     * this value.
     */
    private long startTime = -1;
    private OnlineConfigService configService;
    private boolean submitted = false;

    private CommonDialog quitDialog;

    private CommonDialog retryDialog;

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        configService = (OnlineConfigService) getSystemService("service_config");
        // Must be present under this key, because onViewCreatedImpl and updateScore dereference
        // challengeInfo without null checks.
        challengeInfo = (PkInfo) getArguments().getSerializable("bundle_args_challenge_info");
        return View.inflate(getActivity(), R.layout.layout_arena_pk, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        UserItem student = AppUtils.getLoginUser();
        ImageLoader.getInstance().loadImage(student.headPhoto, new ImageViewTarget(myPhoto), R.drawable.default_student, null);
        backButton.setOnClickListener(backClickListener);

        myVip.setVisibility(challengeInfo.user.vip ? View.VISIBLE : View.GONE);
        otherVip.setVisibility(challengeInfo.opponent.vip ? View.VISIBLE : View.GONE);

        String otherHeadPhoto = challengeInfo.opponent.headPhoto;
        ImageLoader.getInstance().loadImage(otherHeadPhoto, new ImageViewTarget(otherPhoto), R.drawable.default_student, null);
        progressBar.setProgressColor(getResources().getColor(com.cyvorio.dotread.R.color.color_33b4ff));
        progressBar.setBackgroundColor(getResources().getColor(com.cyvorio.dotread.R.color.color_ff623b));
        progressBar.setIsLeft2Right(true);
        // Each question is worth at most 11 points (10 plus the speed bonus) for each of the two
        // players, so 5 questions give a maximum of 110 and the bar starts at 55, the even
        // midpoint.
        int maxValue = challengeInfo.questions.size() * 2 * 11;
        progressBar.setMaxValue(maxValue);
        progressBar.setProgress(maxValue / 2);

        // The clock starts here, just before the questions load, so the countdown covers the whole
        // round.
        startTime = System.currentTimeMillis();
        loadQuestions(0, challengeInfo.questions);
        getUIFragmentHelper().playAudio("music/arena/bg_pk_do_question.mp3", true);
    }

    @Override
    protected void onAnswerResult(int index, Question question, String answer, boolean isRight) {
        // Scores and feedback are updated before the inherited answer handling runs.
        updateScore(index, question, isRight);
        super.onAnswerResult(index, question, answer, isRight);
    }

    @Override
    protected void onPausedChanged(boolean pause) {
        super.onPausedChanged(pause);
        if (quitDialog != null) {
            quitDialog.dismiss();
        }
        if (retryDialog != null) {
            retryDialog.dismiss();
        }
        // Load id 2 runs onProcess in the background, which submits the answers; the outcome
        // arrives in onGet or onFail.
        loadDefaultData(2);
    }

    private void updateScore(int index, Question question, boolean isRight) {
        if (question != null) {
            showAnswerResult(myHint, myHintAnim, isRight);
            // The opponent counts as correct when isRight is "Y", matched here ignoring case.
            showAnswerResult(otherHint, otherHintAnim, "Y".equalsIgnoreCase(question.isRight));
            // Unboxing requires the time map to hold an entry for this question id; a missing
            // entry throws NullPointerException.
            myTotalTime += getTimeMap().get(question.questionId);
            otherTotalTime += question.spendTime;
            // The base of 10 each keeps the ratio below defined on the first answer, since two
            // zero scores would divide 0 by 0.
            if (index == 0) {
                myScore = 10;
                otherScore = 10;
            }

            if (isRight) {
                myScore += 10;
                // Compares cumulative times after this question's time is added; equal totals give
                // neither side the bonus.
                myScore += myTotalTime < otherTotalTime ? 1 : 0;
            }

            // This exact-case check decides the opponent's points, separately from the
            // case-insensitive check used for the hint icon.
            if (TextUtils.equals("Y", question.isRight)) {
                otherScore += 10;
                otherScore += otherTotalTime < myTotalTime ? 1 : 0;
            }

            // Equal scores leave both crowns as they were.
            if (myScore > otherScore) {
                myCrow.setVisibility(View.VISIBLE);
                otherCrow.setVisibility(View.GONE);
            } else if (myScore < otherScore) {
                myCrow.setVisibility(View.GONE);
                otherCrow.setVisibility(View.VISIBLE);
            }
            int totalScore = challengeInfo.questions.size() * 2 * 11;
            // Target progress is my fraction of the combined score scaled to the bar maximum; only
            // the difference from the current progress is animated, with a negative difference
            // converted to a positive int for animateDecrease.
            float animation = (myScore / (otherScore + myScore)) * totalScore - progressBar.getProgress();
            if (animation < 0) {
                progressBar.animateDecrease(0xff00aaef, 500, (int) -animation);
            } else if (animation > 0) {
                progressBar.animateIncrease(0xff00aaef, 500, animation);
            }

            if (isRight) {
                getUIFragmentHelper().playAudio("music/arena/sound_pk_do_right.mp3", false);
            } else {
                getUIFragmentHelper().playAudio("music/ability/ability_wrong.mp3", false);
                KeyboardUtil.notifyWrongAnswer();
            }
        }
    }

    /**
     * Pops the tick or cross icon from scale 0 to full size over 200 ms and hides it 400 ms after
     * the animation ends or is cancelled. The frame animation is started and shown only for a
     * correct answer.
     */
    private void showAnswerResult(final ImageView hint, final ImageView hintAnim, final boolean isRight) {
        // The cast assumes the animation view holds an AnimationDrawable or nothing; a null
        // drawable skips start and stop.
        final AnimationDrawable animation = (AnimationDrawable) hintAnim.getDrawable();
        if (isRight) {
            hint.setImageResource(R.drawable.icon_play_arena_right);
            if (animation != null) {
                animation.start();
            }
            hintAnim.setVisibility(View.VISIBLE);
        } else {
            hint.setImageResource(R.drawable.icon_play_arena_wrong);
            hintAnim.setVisibility(View.GONE);
        }
        hint.setVisibility(View.VISIBLE);

        ViewHelper.setScaleX(hint, 0);
        ViewHelper.setScaleY(hint, 0);
        ViewPropertyAnimator.animate(hint).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(200L).scaleX(1).scaleY(1).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The same cleanup runs after end or cancel, so a cancelled pop still hides the
                // icon and stops the frame animation.
                ThreadUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hint.setVisibility(View.GONE);
                        if (isRight && animation != null) {
                            animation.stop();
                        }
                        hintAnim.setVisibility(View.GONE);
                    }
                }, 400);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                ThreadUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hint.setVisibility(View.GONE);
                        if (isRight && animation != null) {
                            animation.stop();
                        }
                        hintAnim.setVisibility(View.GONE);
                    }
                }, 400);
            }
        }).start();
    }

    /**
     * Reacts only to the back button id and calls the overridden finish, so back opens the quit
     * confirmation instead of leaving directly.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.arena_pk_back:
                    getUIFragmentHelper().playAudio("music/arena/sound_pk_click.wav", false);
                    finish();
                    break;
            }
        }
    };


    @Override
    public void onButtonClick() {
        getUIFragmentHelper().playAudio("music/arena/sound_pk_click.wav", false);
    }

    /**
     * Remaining seconds equal totalTime (300 when the challenge gives none) minus whole elapsed
     * seconds. In the last 10 seconds, diff/500 alternates every half second: odd halves play a
     * tick sound and turn the text orange, and even halves restore the light colour. Example:
     * total 300 and diff 291200 give 9 seconds left; 291200/500 is 582, which is even, so the text
     * is light.
     */
    @Override
    protected boolean shouldTick() {
        int totalTime = 300;
        if (challengeInfo != null) {
            long diff = System.currentTimeMillis() - startTime;
            int totalTime1 = challengeInfo.totalTime > 0 ? challengeInfo.totalTime : totalTime;
            totalTime = (int) (totalTime1 - diff / 1000);
            if (totalTime <= 10) {
                if ((diff / 500 % 2) == 1) {
                    getUIFragmentHelper().playAudio("music/arena/sound_pk_remove_time.mp3", false);
                    timerText.setTextColor(0xffffa200);
                } else {
                    timerText.setTextColor(0xfff9f7ea);
                }
            }
            // At zero the timer shows 00:00 and pauses, which through onPausedChanged starts the
            // submission; returning false stops further ticks.
            if (totalTime <= 0) {
                timerText.setText("00:00");
                setPaused(true);
                return false;
            } else {
                String timeStr = TimeFormatUtils.formatTime(totalTime);
                timerText.setText(timeStr);
            }
        } else {
            String timeStr = TimeFormatUtils.formatTime(totalTime);
            timerText.setText(timeStr);
        }
        return true;
    }

    @Override
    public DataResponse onProcess(int loadId, int execType, Object... params) {
        String answerArray = buildSubmitJson();
        if (TextUtils.isEmpty(answerArray))
            return null;
        String url = ApiUrls.getArenaPkSubmitUrl();
        // Posts the JSON string to the arena submit URL and parses the reply into an
        // ArenaPkResultInfo.
        return new RequestBuilder<>().post(url, null, answerArray, new ArenaPkResultInfo());
    }

    @Override
    public void onGet(int loadId, int execType, DataResponse result, Object... params) {
        super.onGet(loadId, execType, result, params);
        if (result != null) {
            ArenaPkResultInfo chlResultInfo = (ArenaPkResultInfo) result;
            // Hands the parsed result to the inherited answer flow.
            onAnswer(chlResultInfo);
        } else {
            showSubmitFailedDialog();
        }
    }

    @Override
    public void onFail(int loadId, int execType, DataResponse result, Object... params) {
        // Skips the dialog when the activity is gone or closing, since there is nothing to show it
        // on.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        showContent();
        showSubmitFailedDialog();
    }

    @Override
    public void finish() {
        showQuitDialog();
    }

    @Override
    public Class<? extends BaseUIFragment<?>>[] getFriendsTags(Bundle bundle) {
        // Lists ArenaPkModeFragment as the receiver of notifyFriendsDataChange from the quit
        // dialog.
        return new Class[]{ArenaPkModeFragment.class};
    }

    @Override
    protected boolean isResultShown() {
        return false;
    }

    /**
     * Replaces any earlier retry dialog. The first button repeats the submission through load id
     * 2, and the other button moves on through notifyNext without a result.
     */
    public void showSubmitFailedDialog() {
        if (retryDialog != null && retryDialog.isInited()) {
            retryDialog.dismiss();
        }
        retryDialog = DialogHelper.showMessageDialog(
                getActivity(), "", "重新提交", "退出", "答题结果提交失败，请重试！", new DialogHelper.OnDialogItemSelectListener() {
                    @Override
                    public void onItemSelected(BaseDialog dialog, int index) {
                        if (index == 0) {
                            loadDefaultData(2);
                        } else {
                            notifyNext();
                        }
                        retryDialog.dismiss();
                    }
                });
        // Outside touches cannot cancel the dialog; the root touch listener returns false, so it
        // consumes nothing.
        if (retryDialog != null && !retryDialog.isShown()) {
            retryDialog.setCanceledOnTouchOutside(false);
            if (retryDialog.getRootView() != null) {
                retryDialog.getRootView().setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return false;
                    }
                });
            }
            retryDialog.show(this);
        }
    }

    private void showQuitDialog() {
        if (quitDialog != null && quitDialog.isShown()) {
            quitDialog.dismiss();
        }
        // The class-PK variant asks only to confirm the exit; the arena variant warns that
        // quitting forfeits and loses shield.
        String message = isFromClassPk() ? "确定退出吗？" : "要主动认输吗？\n退出会损失护盾哦";
        quitDialog = DialogHelper.showMessageDialog(getActivity(), "", "确定", "取消", message, new DialogHelper.OnDialogItemSelectListener() {
            @Override
            public void onItemSelected(BaseDialog dialog, int index) {
                getUIFragmentHelper().playAudio("music/arena/sound_pk_click.wav", false);
                // Confirming the quit tells ArenaPkModeFragment that the shield may have changed,
                // then moves on without submitting answers.
                if (index == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("friend_action", BroadcastActions.friendActionShieldChange);
                    notifyFriendsDataChange(bundle);
                    notifyNext();
                }
                dialog.dismiss();
            }
        });
        if (quitDialog != null && !quitDialog.isShown()) {
            quitDialog.show(this);
        }
    }

    @Override
    protected String getThemeName() {
        return "'basic arena'";
    }

    private boolean isFromClassPk() {
        return "params_from_classPk".equals(getArguments().getString("bundle_args_from"));
    }

    /**
     * Combines the common request params with the answer list, both homework ids and a per-user
     * grade stored in preferences (default 1). On JSONException the empty string is returned,
     * which makes onProcess skip the request.
     */
    private String buildSubmitJson() {
        String result = "";
        try {
            JSONObject jsonObject = ApiUrls.buildCommonParams();
            JSONArray answerArray = buildAnswerArray();
            jsonObject.put("list", answerArray);

            jsonObject.put("homework-id", challengeInfo.homeworkId);
            jsonObject.put("pk-homework-id", challengeInfo.pkHomeworkId);
            int grade = PrefsUtils.getInt("pk_arena_grade_name" + AppUtils.getUserName(), 1);
            jsonObject.put("grade", grade);
            result = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Each answer that has a matching time entry becomes an object with questionID, answer and
     * spendTime; answers without a time are left out, and the order follows the answer map's key
     * iteration.
     */
    private JSONArray buildAnswerArray() throws JSONException {
        JSONArray answerArray = new JSONArray();
        for (String key : getAnswerMap().keySet()) {
            String answer = getAnswerMap().get(key);
            if (getTimeMap() == null || getTimeMap().get(key) == null) {
                continue;
            }
            long spendTime = getTimeMap().get(key);
            JSONObject subObject = new JSONObject();
            subObject.put("questionID", key);
            subObject.put("answer", answer);
            subObject.put("spendTime", spendTime);
            answerArray.put(subObject);
        }
        return answerArray;
    }


    @Override
    public void setWebView(HybirdWebView webView) {
        super.setWebView(webView);
        hideKeyboard();
    }
}
