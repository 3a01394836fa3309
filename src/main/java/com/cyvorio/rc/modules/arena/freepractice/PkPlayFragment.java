/*
 * Runs a timed one-on-one question round: it shows both players' avatars, names, level icons and
 * VIP badges, counts down the remaining time, animates right or wrong feedback for each answer,
 * and posts the collected answers. onViewCreatedImpl sets up the screen, records startTime and
 * loads the questions, and the base class then calls onAnswerResult and shouldTick. When time runs
 * out, shouldTick pauses play, and onPausedChanged calls loadDefaultData(2). onProcess builds and
 * posts the result JSON, and onGet or onFail either hand the result to onAnswer or offer a retry
 * dialog. startTime, homeworkInfo and the two dialog fields are the state these methods share.
 */
package com.cyvorio.rc.modules.arena.freepractice;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.imageloader.display.target.ImageViewTarget;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.NumberUtils;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.ThreadUtils;
import com.cyvorio.rc.base.bean.HomeworkDetail2;
import com.cyvorio.rc.base.bean.PkResult;
import com.cyvorio.rc.base.bean.question.Question;
import com.cyvorio.rc.base.config.OnlineConfigService;
import com.cyvorio.rc.base.database.model.UserItem;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.base.utils.TimeFormatUtils;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.base.dialog.CommonDialog;
import com.cyvorio.rc.modules.play.answer.WebQuestionFragment;
import com.cyvorio.rc.modules.util.AccountManager;
import com.cyvorio.rc.modules.util.DialogHelper;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.DraftPaperView;
import com.cyvorio.rc.widgets.ScoreProgressBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Set;

public class PkPlayFragment extends WebQuestionFragment<PkResult> {

    /**
     * Stays -1 until onViewCreatedImpl sets it; shouldTick measures elapsed time from this value.
     */
    private long startTime = -1;

    /**
     * Read from the arguments in onCreateViewImpl; supplies the questions, grade ids, match time
     * and the ids sent in both the result and exit requests.
     */
    private HomeworkDetail2 homeworkInfo;
    /**
     * Kept as fields so a later pause, a retry or a repeated exit can dismiss or replace the
     * dialog that is already showing.
     */
    private CommonDialog exitDialog, submitFailDialog;

    @AttachViewId(R.id.iv_play_pk_my_photo)
    private ImageView myPhoto;
    @AttachViewId(R.id.iv_play_pk_my_hint)
    private ImageView myHint;
    @AttachViewId(R.id.tv_play_pk_my_name)
    private TextView myName;
    @AttachViewId(R.id.iv_play_pk_my_level_icon)
    private ImageView myLevelIcon;
    @AttachViewId(R.id.iv_play_pk_my_vip)
    private ImageView myVip;

    @AttachViewId(R.id.iv_play_pk_other_photo)
    private ImageView otherPhoto;
    @AttachViewId(R.id.iv_play_pk_other_hint)
    private ImageView otherHint;
    @AttachViewId(R.id.tv_play_pk_other_name)
    private TextView otherName;
    @AttachViewId(R.id.iv_play_pk_other_level_icon)
    private ImageView otherLevelIcon;
    @AttachViewId(R.id.iv_play_pk_other_vip)
    private ImageView otherVip;

    @AttachViewId(R.id.tv_play_pk_timer)
    private TextView timerText;

    @AttachViewId(R.id.spb_play_arena_progress)
    private ScoreProgressBar myProgressBar;
    @AttachViewId(R.id.spb_play_pk_other_progress)
    private ScoreProgressBar otherProgressBar;

    @AttachViewId(R.id.tv_play_pk_draft)
    private View draftButton;

    @AttachViewId(R.id.dpv_play_pk)
    private DraftPaperView draftPaper;
    @AttachViewId(R.id.iv_play_pk_draft_close)
    private View draftClose;
    @AttachViewId(R.id.tv_play_pk_draft_clear)
    private TextView draftClear;

    @AttachViewId(R.id.rl_play_pk_timer_panel)
    private View timerPanel;

    private OnlineConfigService systemConfig;

    @Override
    protected boolean isResultShown() {
        return false;
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        // Both are read here, before the layout is inflated, because onViewCreatedImpl
        // dereferences them right away.
        systemConfig = (OnlineConfigService) getSystemService("service_config");
        homeworkInfo = (HomeworkDetail2) getArguments().getSerializable("bundle_args_homework_info");
        return View.inflate(getActivity(), R.layout.layout_play_pk, null);
    }

    @Override
    public void onViewCreatedImpl(View contentView, Bundle bundle) {
        super.onViewCreatedImpl(contentView, bundle);

        draftButton.setOnClickListener(clickListener);
        draftClose.setOnClickListener(clickListener);
        draftClear.setOnClickListener(clickListener);
        timerPanel.setOnClickListener(clickListener);

        // Placeholder text until the first tick writes the real remaining time.
        timerText.setText("03:00");

        final UserItem userItem = AccountManager.getUserInfo();
        ImageLoader.getInstance().loadImage(userItem.headPhoto, new ImageViewTarget(myPhoto),
                R.drawable.default_student, null);
        myName.setText(userItem.userName);
        // The level icon comes from the grade of this match, not from the user record.
        myLevelIcon.setImageResource(AccountManager.getLevelDrawableId("" + homeworkInfo.gradeId));
        // The badge shows only when the config value is non-empty and parses above zero; for
        // example "0" or an empty value hides it.
        boolean isVip = !TextUtils.isEmpty(systemConfig.getValue("vipStatus"))
                && NumberUtils.parseInt(systemConfig.getValue("vipStatus")) > 0;
        myVip.setVisibility(isVip ? View.VISIBLE : View.GONE);

        String otherUserName = getArguments().getString("bundle_args_pk_other_userName");
        String otherHeadPhoto = getArguments().getString("bundle_args_pk_other_headPhoto");
        ImageLoader.getInstance().loadImage(otherHeadPhoto, new ImageViewTarget(otherPhoto),
                R.drawable.default_student, null);
        otherName.setText(otherUserName);
        otherLevelIcon.setImageResource(AccountManager.getLevelDrawableId("" + homeworkInfo.pkGradeId));

        // A missing flag defaults to false, so the opponent's badge stays hidden.
        boolean isOtherVip = getArguments().getBoolean("bundle_args_pk_other_vip", false);
        otherVip.setVisibility(isOtherVip ? View.VISIBLE : View.GONE);

        myProgressBar.setProgressColor(getResources().getColor(R.color.color_main));
        myProgressBar.setBackgroundColor(Color.WHITE);
        // The two bars fill from opposite directions, so each player's bar grows from their own
        // side.
        myProgressBar.setIsLeft2Right(true);

        otherProgressBar.setProgressColor(0xffffd744);
        otherProgressBar.setBackgroundColor(Color.WHITE);
        otherProgressBar.setIsLeft2Right(false);

        // Both bars start full at the question count, and each wrong answer removes one unit in
        // showAnswerResult; with 10 questions and 3 misses a bar ends at 7.
        myProgressBar.setMaxValue(homeworkInfo.questions.size());
        myProgressBar.setProgress(homeworkInfo.questions.size());
        otherProgressBar.setMaxValue(homeworkInfo.questions.size());
        otherProgressBar.setProgress(homeworkInfo.questions.size());

        // Set before the questions load so that the first tick counts from now and not from -1.
        startTime = System.currentTimeMillis();
        loadQuestions(0, homeworkInfo.questions);

        // 播放背景音乐
        getUIFragmentHelper().playAudio("music/combat_music.mp3", true);
        draftPaper.setDraftPaperListener(new DraftPaperView.DraftPaperListener() {
            @Override
            public void onPathsChanged(boolean hasPaths) {
                // The clear button is drawn at full white while strokes exist and dimmed when the
                // paper is empty.
                draftClear.setTextColor(hasPaths ? getResources().getColor(com.cyvorio.dotread.R.color.color_white_100) : getResources().getColor(com.cyvorio.dotread.R.color.color_white_50));
            }
        });
    }

    @Override
    protected void onAnswerResult(final int index, Question question, String answer, boolean isWinCurrent) {
        showAnswerResult(question, isWinCurrent);

        super.onAnswerResult(index, question, answer, isWinCurrent);
    }

    @Override
    protected void onPausedChanged(boolean isPaused) {
        super.onPausedChanged(isPaused);
        // Any pause change dismisses open dialogs and requests submission with action 2, the same
        // action the retry button uses.
        if (exitDialog != null) {
            exitDialog.dismiss();
        }
        if (submitFailDialog != null) {
            submitFailDialog.dismiss();
        }
        loadDefaultData(2);
    }

    /**
     * The player's outcome comes from isWinCurrent, while the opponent's comes from
     * question.isRight, where "Y" in any case means correct. A null question shows nothing.
     */
    private void showAnswerResult(Question question, boolean isWinCurrent) {
        if (question == null) {
            return;
        }
        showFeedbackIcon(myHint, isWinCurrent ? R.drawable.pk_right : R.drawable.pk_wrong);
        showFeedbackIcon(otherHint, "Y".equalsIgnoreCase(question.isRight) ? R.drawable.pk_right : R.drawable.pk_wrong);
        if (!isWinCurrent) {
            // Takes one unit off the player's bar over 500 ms and plays the losing sound; a
            // correct answer only plays the winning sound.
            myProgressBar.animateDecrease(0xff00aaef, 500, 1);
            getUIFragmentHelper().playAudio("music/pk_lose_1.mp3", false);
        } else {
            getUIFragmentHelper().playAudio("music/pk_win_1.mp3", false);
        }
        // The opponent's bar shrinks independently of the player's result, so both bars can drop
        // on the same question.
        if (!"Y".equalsIgnoreCase(question.isRight)) {
            otherProgressBar.animateDecrease(0xffffea00, 500, 1);
        }
    }

    /**
     * Pops the icon from scale 0 to full size over 200 ms, then hides it 2 seconds after the
     * animation ends or is cancelled.
     */
    private void showFeedbackIcon(final ImageView iconView, int resId) {
        iconView.setImageResource(resId);
        iconView.setVisibility(View.VISIBLE);
        com.nineoldandroids.view.ViewHelper.setScaleX(iconView, 0.0f);
        com.nineoldandroids.view.ViewHelper.setScaleY(iconView, 0.0f);
        com.nineoldandroids.view.ViewPropertyAnimator.animate(iconView).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(200).scaleX(1f).scaleY(1.0f).setListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(com.nineoldandroids.animation.Animator animator) {

            }

            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {
                ThreadUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        iconView.setVisibility(View.GONE);
                    }
                }, 2000);
            }

            @Override
            public void onAnimationCancel(com.nineoldandroids.animation.Animator animator) {
                ThreadUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        iconView.setVisibility(View.GONE);
                    }
                }, 2000);
            }

            @Override
            public void onAnimationRepeat(com.nineoldandroids.animation.Animator animator) {

            }
        }).start();
    }

    @Override
    protected boolean shouldTick() {
        if (homeworkInfo != null) {
            long currtTime = System.currentTimeMillis();
            int duration = (int) ((currtTime - startTime) / 1000);
            // 默认5分钟
            int leftTime = (homeworkInfo.matchTime > 0 ? homeworkInfo.matchTime : 300) - duration;
            if (leftTime <= 10) {
                // In the last 10 seconds the colour alternates every 500 ms: elapsed ms divided by
                // 500, if odd, gives orange, otherwise off-white; 1700 ms gives 3, so orange.
                timerText.setTextColor((currtTime - startTime) / 500 % 2 == 1 ? 0xffffa200 : 0xfff9f7ea);
            }
            // At zero the label is pinned to 00:00 and play is paused, which routes into
            // onPausedChanged and the submission.
            if (leftTime <= 0) {
                timerText.setText("00:00");
                setPaused(true);
                return false;
            } else {
                String leftTimeText = TimeFormatUtils.formatTime(leftTime);
                timerText.setText(leftTimeText);
            }
        } else {
            // Without homework info the label shows a fixed 300 seconds and ticking continues.
            String leftTimeText = TimeFormatUtils.formatTime(300);
            timerText.setText(leftTimeText);
        }
        return true;
    }

    @Override
    public DataResponse onProcess(int action, int resourceType, Object... objects) {
        DataResponse dataResponse = null;
        String jsonData = buildResultJson();
        if (TextUtils.isEmpty(jsonData)) {
            return null;
        }

        if (isClassPk()) {
            String uri = ApiUrls.getClassPkResultUrl();
            dataResponse = new RequestBuilder<PkResult>().post(uri, null, jsonData, new PkResult());
        } else {
            String uri = ApiUrls.getPkResultUrl();
            dataResponse = new RequestBuilder<PkResult>().post(uri, null, jsonData, new PkResult());
        }
        return dataResponse;
    }

    @Override
    public void onGet(int action, int resourceType, DataResponse result, Object... objects) {
        super.onGet(action, resourceType, result, objects);
        // A null response opens the retry dialog; otherwise the parsed result goes to onAnswer.
        if (result != null) {
            onAnswer((PkResult) result);
        } else {
            showSubmitFailDialog();
        }
    }

    @Override
    public void onFail(int action, int resourceType, DataResponse result, Object... objects) {
        // Skips the dialog when the fragment has no activity or the activity is closing, since the
        // dialog needs a live activity.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        showContent();
        showSubmitFailDialog();
    }

    public void showSubmitFailDialog() {
        // Any earlier failure dialog is dismissed before a new one replaces the field.
        if (submitFailDialog != null && submitFailDialog.isInited()) {
            submitFailDialog.dismiss();
        }
        submitFailDialog = DialogHelper.showMessageDialog(getActivity(),
                "", "重新提交", "退出", "答题结果提交失败，请重试！", new DialogHelper.OnDialogItemSelectListener() {
                    @Override
                    public void onItemSelected(BaseDialog dialog, int index) {
                        // Button 0 resubmits with the same action code; any other button moves on
                        // through notifyNext without a result.
                        if (index == 0) {
                            loadDefaultData(2);
                        } else {
                            notifyNext();
                        }
                        submitFailDialog.dismiss();
                    }
                });
        // The dialog cannot be dismissed by tapping outside, and the root touch listener returns
        // false so touches pass through to the dialog's own views.
        if (submitFailDialog != null && !submitFailDialog.isShown()) {
            submitFailDialog.setCanceledOnTouchOutside(false);
            if (submitFailDialog.getRootView() != null) {
                submitFailDialog.getRootView().setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return false;
                    }
                });
            }
            submitFailDialog.show(this);
        }

    }

    @Override
    public void finish() {
        if (exitDialog != null && exitDialog.isShown()) {
            exitDialog.dismiss();
        }
        String message = isClassPk() ? "确定退出吗？" : "要主动认输吗？";
        exitDialog = DialogHelper.showMessageDialog(getActivity(),
                "", "确定", "取消", message, new DialogHelper.OnDialogItemSelectListener() {
                    @Override
                    public void onItemSelected(BaseDialog dialog, int index) {
                        if (index == 0) {
                            uploadResult();
                            notifyNext();
                        }
                        dialog.dismiss();
                    }
                });
        exitDialog.show(this);
    }

    /**
     * 放弃Pk调用
     */
    private void uploadResult() {
        // The exit request runs on its own thread so the network call stays off the UI thread; its
        // response is not read.
        new Thread() {
            @Override
            public void run() {
                super.run();
                String requestUrl = ApiUrls
                        .getArenaPkExitUrl(homeworkInfo.homeworkId, homeworkInfo.pkStudentId, homeworkInfo.sectionId, isClassPk() ? "1" : "0");
                new RequestBuilder<HomeworkDetail2>().get(requestUrl,
                        new HomeworkDetail2(), -1);
            }
        }.start();
    }

    /**
     * 是否是班级Pk
     */
    private boolean isClassPk() {
        // A match counts as a class match only when the bundle_args_from argument equals this
        // exact value.
        return "params_from_classPk".equals(getArguments().getString("bundle_args_from"));
    }

    private String buildResultJson() {
        // Stays empty if a JSONException occurs, which onProcess takes as nothing to submit.
        String resultJson = "";
        try {
            JSONObject params = ApiUrls.buildCommonParams();
            // isWin is always sent as "N" from this screen.
            params.put("isWin", "N");
            JSONArray answerList = buildAnswerList();
            params.put("list", answerList);
            if (isClassPk()) {
                params.put("transaction", "classPkResult");
                // Class matches take the homework id from the arguments, while ordinary matches
                // use homeworkInfo and add the opponent, section, points and rank fields.
                params.put("homeworkID", "" + getArguments().getString("bundle_args_homeworkId"));
            } else {
                params.put("transaction", "pkResult");
                params.put("homeworkID", homeworkInfo.homeworkId);
                params.put("pkStudentID", homeworkInfo.pkStudentId);
                params.put("pkHomeworkID", homeworkInfo.pkHomeworkId);
                params.put("sectionID", homeworkInfo.sectionId);
                params.put("addIntegral", homeworkInfo.addIntegral);
                params.put("pkRank", homeworkInfo.pkRank);
            }
            resultJson = params.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultJson;
    }

    /**
     * Builds one entry per answered question, with its id, answer and time taken. An answer with
     * no recorded time is left out, so a question answered without a timing entry is not reported.
     */
    private JSONArray buildAnswerList() throws JSONException {
        JSONArray questionArray = new JSONArray();
        Set<String> answerKeys = getAnswerMap().keySet();
        for (String key : answerKeys) {
            String value = getAnswerMap().get(key);
            if (getTimeMap() != null && getTimeMap().get(key) != null) {
                long time = getTimeMap().get(key);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("questionID", key);
                jsonObject.put("answer", value);
                jsonObject.put("spendTime", time);
                questionArray.put(jsonObject);
            }
        }
        return questionArray;

    }

    /**
     * A single listener serves all four clickable views and dispatches on the view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Opening the draft hides the draft button and shows the paper with its close and
                // clear controls; the close case reverses this exactly.
                case R.id.tv_play_pk_draft: {
                    draftButton.setVisibility(View.GONE);
                    draftPaper.setVisibility(View.VISIBLE);
                    draftClose.setVisibility(View.VISIBLE);
                    draftClear.setVisibility(View.VISIBLE);
                }
                break;
                case R.id.tv_play_pk_draft_clear: {
                    draftPaper.clear();
                }
                break;
                case R.id.iv_play_pk_draft_close: {
                    draftButton.setVisibility(View.VISIBLE);
                    draftPaper.setVisibility(View.GONE);
                    draftClose.setVisibility(View.GONE);
                    draftClear.setVisibility(View.GONE);
                }
                break;
                case R.id.rl_play_pk_timer_panel: {
                    // Tapping the timer panel stores 3 under showExitHintCnt and then opens the
                    // same exit confirmation as finish.
                    PrefsUtils.putInt("showExitHintCnt", 3);
                    finish();
                }
                break;
            }
        }
    };
}
