/*
 * Runs a timed quiz duel against one opponent, on top of the inherited web question view. Setup
 * fills both player headers from the user record, the online config and the fragment arguments,
 * starts the countdown and background music, and loads the homework questions. Each answer pops
 * right or wrong icons for both sides and shrinks the score bar of whoever missed. A change in the
 * paused state (for example when time runs out) requests load type 2, and onProcess posts the
 * recorded answers to a class or regular result endpoint, with a retry dialog if that fails.
 * Tapping the timer panel offers to concede, which broadcasts and reports the give-up; isClassPk,
 * read from the arguments, switches endpoints, payload fields and dialog wording.
 */
package com.cyvorio.rc.modules.play;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.log.Logger;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.imageloader.display.target.ImageViewTarget;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.NumberUtils;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.ThreadUtils;
import com.solsabex.framework.utils.DensityUtils;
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
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.modules.util.DialogHelper;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.DraftPaperView;
import com.cyvorio.rc.widgets.ScoreProgressBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unchecked")
public class PlayPkFragment extends WebQuestionFragment<PkResult> {

    /**
     * Header views come from layout_play_pk: the my* views describe the signed-in user from
     * AppUtils.getUserInfo, and the other* views describe the opponent from fragment arguments.
     */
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


    /**
     * Starts as "03:00" and is rewritten by shouldTick on each tick with the remaining time.
     */
    @AttachViewId(R.id.tv_play_pk_timer)
    private TextView timerText;


    /**
     * The user's bar fills left to right and starts full at the question count; each wrong answer
     * shrinks it by animateDecrease.
     */
    @AttachViewId(R.id.spb_play_arena_progress)
    private ScoreProgressBar arenaProgress;

    /**
     * The opponent's bar fills right to left and shrinks when the opponent's recorded result for a
     * question is not "Y".
     */
    @AttachViewId(R.id.spb_play_pk_other_progress)
    private ScoreProgressBar otherProgress;

    /**
     * Draft views open and close as one group in clickListener; the draft button is hidden while
     * the paper is shown.
     */
    @AttachViewId(R.id.tv_play_pk_draft)
    private View draftButton;
    @AttachViewId(R.id.dpv_play_pk)
    private DraftPaperView draftPaper;
    @AttachViewId(R.id.iv_play_pk_draft_close)
    private View draftClose;
    @AttachViewId(R.id.tv_play_pk_draft_clear)
    private TextView draftClear;

    /**
     * Tapping this panel starts the concede flow, and it gets a highlighted background while the
     * exit hint popup is up.
     */
    @AttachViewId(R.id.rl_play_pk_timer_panel)
    private View timerPanel;
    @AttachViewId(R.id.rl_play_pk_top)
    private View topPanel;

    /**
     * Read from the arguments in onCreateViewImpl; shouldTick checks it for null, but
     * onViewCreatedImpl uses it directly.
     */
    private HomeworkDetail2 homeworkInfo = null;
    private OnlineConfigService serviceConfig;

    /**
     * Stays -1 until onViewCreatedImpl sets it, and shouldTick measures elapsed time from it.
     */
    private long startTime = -1;
    /**
     * Built on the first failure and then reused; it is dismissed whenever the paused state
     * changes.
     */
    private CommonDialog retryDialog;
    private PopupWindow exitHintPopup;
    /**
     * Replaced by a new dialog on each finish call, after any visible earlier one is dismissed.
     */
    private CommonDialog exitConfirmDialog;


    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // The config service and homework are fetched before inflating, because onViewCreatedImpl
        // needs both.
        serviceConfig = (OnlineConfigService) getSystemService("service_config");
        homeworkInfo = (HomeworkDetail2) getArguments().getSerializable("bundle_args_homework_info");

        return View.inflate(getActivity(), R.layout.layout_play_pk, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        draftButton.setOnClickListener(clickListener);
        draftClose.setOnClickListener(clickListener);
        draftClear.setOnClickListener(clickListener);
        timerPanel.setOnClickListener(clickListener);

        // A placeholder until the first shouldTick call replaces it with a value derived from
        // allowTime.
        timerText.setText("03:00");


        UserItem userInfo = AppUtils.getUserInfo();

        ImageLoader.getInstance().loadImage(userInfo.headPhoto, new ImageViewTarget(myPhoto), R.drawable.default_student, null);
        myName.setText(userInfo.userName);
        // The grade id is turned into a string by concatenation before the level drawable is
        // looked up.
        myLevelIcon.setImageResource(AppUtils.getLevelDrawableId("" + homeworkInfo.gradeId));
        serviceConfig.getConfig();
        // VIP shows only when config is loaded and vipStatus parses to a positive number: "1"
        // shows it, while "0" or a missing value hides it.
        boolean isShowVip = serviceConfig.hasConfig() && !TextUtils.isEmpty(serviceConfig.getString("vipStatus")) && NumberUtils.parseInt(serviceConfig.getString("vipStatus")) > 0;
        myVip.setVisibility(isShowVip ? View.VISIBLE : View.GONE);

        String otherUserName = getArguments().getString("bundle_args_pk_other_userName");
        String otherHeadImage = getArguments().getString("bundle_args_pk_other_headPhoto");
        ImageLoader.getInstance().loadImage(otherHeadImage, new ImageViewTarget(otherPhoto), R.drawable.default_student, null);
        otherName.setText(otherUserName);
        otherLevelIcon.setImageResource(AppUtils.getLevelDrawableId("" + homeworkInfo.pkGradeId));

        // If the argument is absent, this falls back to false and the opponent's VIP badge stays
        // hidden.
        boolean otherVipStatus = getArguments().getBoolean("bundle_args_pk_other_vip", false);
        otherVip.setVisibility(otherVipStatus ? View.VISIBLE : View.GONE);

        arenaProgress.setProgressColor(getResources().getColor(R.color.color_main));
        arenaProgress.setBackgroundColor(0xffffffff);
        arenaProgress.setIsLeft2Right(true);

        otherProgress.setProgressColor(0xffffd744);
        otherProgress.setBackgroundColor(0xffffffff);
        otherProgress.setIsLeft2Right(false);

        // Both bars get max and progress equal to the question count, so they start full; with 10
        // questions, a first wrong answer takes a bar from 10 down toward 9.
        arenaProgress.setMaxValue(homeworkInfo.questions.size());
        arenaProgress.setProgress(homeworkInfo.questions.size());

        otherProgress.setMaxValue(homeworkInfo.questions.size());
        otherProgress.setProgress(homeworkInfo.questions.size());

        // This is stamped before the questions load, so any load time counts against the
        // countdown.
        startTime = System.currentTimeMillis();
        loadQuestions(0, homeworkInfo.questions);

        // The looping flag is true for this background track, and the short result sounds pass
        // false.
        getUIFragmentHelper().playMusic("music/combat_music.mp3", true);

        draftPaper.setDraftPaperListener(new DraftPaperView.DraftPaperListener() {
            @Override
            public void onPathsChanged(boolean pathAdded) {
                // The clear label is bright while the paper has strokes and dimmed when it has
                // none.
                draftClear.setTextColor(pathAdded ? getResources().getColor(com.cyvorio.dotread.R.color.color_white_100)
                        : getResources().getColor(com.cyvorio.dotread.R.color.color_white_50));
            }
        });

        showExitHintOnce();
    }

    /**
     * Dispatches by view id. Open and close swap the draft button with the paper, close and clear
     * views. The timer panel sets the hint counter to 3, so showExitHintOnce never shows it again,
     * and then calls the overridden finish, which asks for confirmation instead of closing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_play_pk_draft:
                    draftButton.setVisibility(View.GONE);
                    draftPaper.setVisibility(View.VISIBLE);
                    draftClose.setVisibility(View.VISIBLE);
                    draftClear.setVisibility(View.VISIBLE);
                    break;
                case R.id.tv_play_pk_draft_clear:
                    draftPaper.clear();
                    break;
                case R.id.iv_play_pk_draft_close:
                    draftButton.setVisibility(View.VISIBLE);
                    draftPaper.setVisibility(View.GONE);
                    draftClose.setVisibility(View.GONE);
                    draftClear.setVisibility(View.GONE);
                    break;
                case R.id.rl_play_pk_timer_panel:
                    PrefsUtils.putInt("showExitHintCnt", 3);
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onAnswerResult(int type, Question question, String answerUri, boolean isRightAnswer) {
        // Feedback runs before the base class handles the answer.
        showResultFeedback(question, isRightAnswer);
        super.onAnswerResult(type, question, answerUri, isRightAnswer);
    }

    @Override
    protected void onPausedChanged(boolean paused) {
        // This runs for both true and false. It closes any open confirm or retry dialog and
        // requests load type 2, which onProcess serves by posting the results.
        super.onPausedChanged(paused);
        if (exitConfirmDialog != null) {
            exitConfirmDialog.dismiss();
        }

        if (retryDialog != null) {
            retryDialog.dismiss();
        }

        loadDefaultData(2);
    }

    private void showResultFeedback(Question question, boolean isRightAnswer) {
        // A null question shows nothing. The user's icon follows isRightAnswer, while the
        // opponent's icon follows question.isRight compared case-insensitively with "Y".
        if (question != null) {
            showResultIcon(myHint, isRightAnswer ? R.drawable.pk_right : R.drawable.pk_wrong);
            showResultIcon(otherHint, "Y".equalsIgnoreCase(question.isRight) ? R.drawable.pk_right : R.drawable.pk_wrong);
            if (!isRightAnswer) {
                arenaProgress.animateDecrease(0xff00aaef, 500, 1);
                // Sounds are played only for the user's own result, never for the opponent's.
                getUIFragmentHelper().playMusic("music/pk_lose_1.mp3", false);
            } else {
                getUIFragmentHelper().playMusic("music/pk_win_1.mp3", false);
            }
            if (!"Y".equalsIgnoreCase(question.isRight)) {
                otherProgress.animateDecrease(0xffffea00, 500, 1);
            }
        }
    }

    private void showResultIcon(final ImageView icon, int iconResId) {
        icon.setImageResource(iconResId);
        icon.setVisibility(View.VISIBLE);

        // The icon pops from scale 0 to 1 over 200 ms.
        ViewHelper.setScaleX(icon, 0);
        ViewHelper.setScaleY(icon, 0);
        ViewPropertyAnimator.animate(icon).setInterpolator(new AccelerateDecelerateInterpolator())
                .setDuration(200).scaleX(1).scaleY(1).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The icon hides 2 s after the pop ends.
                ThreadUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        icon.setVisibility(View.GONE);
                    }
                }, 2000);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                // Cancel also hides the icon after 2 s, so it does not stay visible when the
                // animation is interrupted.
                ThreadUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        icon.setVisibility(View.GONE);
                    }
                }, 2000);
            }
        }).start();
    }


    /* 显示倒计时, 时间到时停止答题 */
    @Override
    protected boolean shouldTick() {
        if (homeworkInfo != null) {
            long spendTime = System.currentTimeMillis() - startTime;
            // Remaining seconds equal allowTime (300 when it is not positive) minus whole elapsed
            // seconds; with allowTime 180 and 175,400 ms elapsed, 180 − 175 gives 5.
            int showTime = (int) ((homeworkInfo.allowTime > 0 ? homeworkInfo.allowTime : 300) - spendTime / 1000);
            if (showTime <= 10) {
                // In the last 10 seconds the color flips every half second: at 175,400 ms,
                // 175400/500 is 350, which is even, so the second color is used.
                timerText.setTextColor(spendTime / 500 % 2 == 1 ? 0xffffa200 : 0xfff9f7ea);
            }
            // At zero or below, the timer shows 00:00 and pausing triggers onPausedChanged, which
            // submits the results; returning false then ends ticking.
            if (showTime <= 0) {
                timerText.setText("00:00");
                setPaused(true);
                return false;
            } else {
                String timeStr = TimeFormatUtils.formatSeconds(showTime);
                timerText.setText(timeStr);
            }
        } else {
            // Without homework data, a fixed 300 seconds is shown and ticking continues.
            String timeStr = TimeFormatUtils.formatSeconds(300);
            timerText.setText(timeStr);
        }
        return true;
    }

    @Override
    protected boolean isResultShown() {
        // Always false, so the base class is never told a result is on screen.
        return false;
    }

    @Override
    public DataResponse onProcess(int type, int id, Object... items) {
        DataResponse response = null;
        // If JSON building fails, the result is an empty string, no request is made and a null
        // response is returned.
        String jsonStr = buildResultJson();

        if (!TextUtils.isEmpty(jsonStr)) {
            // Both branches post the same body and parse a PkResult; only the URL differs between
            // class and regular PK.
            if (isClassPk()) {
                String url = ApiUrls.getClassPkResultUrl();
                RequestBuilder<PkResult> builder = new RequestBuilder<>();
                response = builder.post(url, null, jsonStr, new PkResult());
            } else {
                String url = ApiUrls.getPkResultUrl();
                RequestBuilder<PkResult> builder = new RequestBuilder<>();
                response = builder.post(url, null, jsonStr, new PkResult());
            }
        }
        return response;
    }

    @Override
    public void onGet(int type, int id, DataResponse result, Object... items) {
        // The base class handles the reply first; a null result opens the retry dialog instead of
        // reaching onAnswer.
        super.onGet(type, id, result, items);
        if (result != null) {
            onAnswer((PkResult) result);
        } else {
            showRetryDialog();
        }
    }

    @Override
    public void onFail(int type, int id, DataResponse result, Object... items) {
        // Skipped once the activity is gone or finishing, so no dialog is attached to a dead
        // window; showContent runs first to clear the loading state.
        if (getActivity() != null && !getActivity().isFinishing()) {
            showContent();
            showRetryDialog();
        }
    }

    public void showRetryDialog() {
        // Created only once, and the same instance is reused on later failures.
        if (retryDialog == null) {
            retryDialog = DialogHelper.showMessageDialog(getActivity(),
                    "", "重新提交", "退出", "答题结果提交失败，请重试！",
                    new DialogHelper.OnDialogItemSelectListener() {
                        @Override
                        public void onItemSelected(BaseDialog dlg, int index) {
                            // The first button (index 0) resubmits through load type 2, and the
                            // other moves on with notifyNext; the dialog closes either way.
                            if (index == 0) {
                                loadDefaultData(2);
                            } else {
                                notifyNext();
                            }
                            retryDialog.dismiss();
                        }
                    });
        }
        // The isShown check stops repeated failures from stacking the same dialog.
        if (retryDialog != null && !retryDialog.isShown()) {
            retryDialog.show(PlayPkFragment.this);
        }
    }


    private void showExitHintOnce() {
        // A preference counter limits the hint to the first three opens, for example 1 becomes 2
        // and the hint shows; once it reaches 3, as set by tapping the timer panel, the hint is
        // skipped.
        int showTime = PrefsUtils.getInt("showExitHintCnt", 0);
        if (showTime < 3) {
            showTime++;
            PrefsUtils.putInt("showExitHintCnt", showTime);

            ThreadUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // This runs 500 ms after setup, and the null check guards the case where the
                    // view is gone by then.
                    if (topPanel != null) {
                        timerPanel.setBackgroundResource(R.drawable.pk_time_bg);
                        exitHintPopup = DialogHelper.showHintPopup(getActivity(),
                                "退出挑战", DensityUtils.dip2px(80));
                        // The 80dp popup is centered horizontally and nudged 4dp right; at 1080 px
                        // width and 80dp as 240 px, (1080 − 240) / 2 + 12 gives 432.
                        int xoffset = (getResources().getDisplayMetrics().widthPixels - DensityUtils.dip2px(80)) / 2 + DensityUtils.dip2px(4);
                        exitHintPopup.showAsDropDown(topPanel, xoffset, 0);

                        ThreadUtils.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // After 3 s the highlight is reset, and the popup is dismissed
                                // only if it is still showing.
                                timerPanel.setBackgroundResource(0);
                                if (exitHintPopup != null && exitHintPopup.isShowing()) {
                                    exitHintPopup.dismiss();
                                    timerPanel.setBackgroundResource(0);
                                }
                            }
                        }, 3000);
                    }
                }
            }, 500);
        }
    }


    @Override
    public void finish() {
        // This overrides finish to ask before leaving, and any earlier confirm dialog still
        // showing is closed first.
        if (exitConfirmDialog != null && exitConfirmDialog.isShown()) {
            exitConfirmDialog.dismiss();
        }

        // Class PK asks whether to exit, while a regular PK asks whether to concede.
        String tip = isClassPk() ? "确定退出吗？" : "要主动认输吗？";
        exitConfirmDialog = DialogHelper.showMessageDialog(getActivity(),
                "", "确定", "取消", tip,
                new DialogHelper.OnDialogItemSelectListener() {
                    @Override
                    public void onItemSelected(BaseDialog baseDialog, int index) {
                        if (index == 0) {
                            // Confirming broadcasts PK_GIVE_UP to friends data, reports the
                            // forfeit in the background and advances with notifyNext; cancelling
                            // only closes the dialog.
                            Logger.d("PkModeFragment", "------------主动退出------------");
                            Bundle data = new Bundle();
                            data.putString("friend_action", BroadcastActions.PK_GIVE_UP);
                            notifyFriendsDataChange(data);

                            reportForfeit();
                            notifyNext();
                        }
                        baseDialog.dismiss();
                    }
                });
        exitConfirmDialog.show(PlayPkFragment.this);
    }

    private void reportForfeit() {
        // The request runs on its own thread, off the UI thread, and its response is ignored.
        new Thread() {
            @Override
            public void run() {
                super.run();

                String url = ApiUrls.getPkGiveUpUrl();

                try {
                    JSONObject post = ApiUrls.buildCommonParams();
                    post.put("homeworkID", homeworkInfo.homeworkId);
                    post.put("pkStudentID", homeworkInfo.pkStudentId);
                    post.put("sectionID", homeworkInfo.sectionId);
                    // The flag is sent as the string "1" or "0", not as a boolean.
                    post.put("isClassPk", isClassPk() ? "1" : "0");

                    RequestBuilder<DataResponse> builder = new RequestBuilder<>();
                    builder.post(url, null, post.toString(), new DataResponse());

                } catch (JSONException e) {
                    // A JSON error is only printed and no request is sent.
                    e.printStackTrace();
                }

            }
        }.start();
    }

    private boolean isClassPk() {
        // The flag is re-read from the arguments on every call rather than cached.
        String fromAction = getArguments().getString("bundle_args_from");
        return "params_from_classPk".equals(fromAction);
    }

    private String buildResultJson() {
        String webAnswer = null;

        try {
            JSONObject json = ApiUrls.buildCommonParams();
            // isWin is always sent as "N" from here.
            json.put("isWin", "N");
            json.put("list", buildAnswerList());

            if (isClassPk()) {
                json.put("transaction", "classPkResult");
                // The empty-string concatenation turns a missing argument into the text "null"
                // instead of omitting the field.
                json.put("homeworkID", "" + getArguments().getString("bundle_args_homeworkId"));
            } else {
                json.put("transaction", "pkResult");
                // Regular PK sends the opponent and ranking fields from homeworkInfo, which class
                // PK leaves out.
                json.put("homeworkID", homeworkInfo.homeworkId);
                json.put("pkStudentID", homeworkInfo.pkStudentId);
                json.put("pkHomeworkID", homeworkInfo.pkHomeworkId);
                json.put("sectionID", homeworkInfo.sectionId);
                json.put("addIntegral", homeworkInfo.addIntegral);
                json.put("pkRank", homeworkInfo.pkRank);
            }

            webAnswer = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            // The empty string signals failure to onProcess, which then skips the request.
            webAnswer = "";
        }

        return webAnswer;
    }


    private JSONArray buildAnswerList() throws JSONException {
        JSONArray answerArray = new JSONArray();
        // Only answers that have a recorded time are sent: with answers for q1 and q2 but a time
        // only for q1, the list holds one entry, and a null time map yields an empty array.
        for (String key : getAnswerMap().keySet()) {
            String answerUri = getAnswerMap().get(key);
            if (getTimeMap() != null && getTimeMap().get(key) != null) {
                long spendTime = getTimeMap().get(key);

                JSONObject answer = new JSONObject();
                answer.put("questionID", key);
                answer.put("answer", answerUri);
                answer.put("spendTime", spendTime);
                answerArray.put(answer);
            }
        }

        return answerArray;
    }


}
