/*
 * Runs a handwriting tutorial in which the user writes the digits 0 to 9 on a recognizing
 * keyboard, one digit per step, with the step held in guideIndex. Each step plays a Lottie demo of
 * the digit and then shows the keyboard. Every recognized write updates the right and wrong
 * counters and practiceState, then slides in a tip. The tip's end callback waits 1.5 seconds and
 * then advances, retries or leaves the choice to the answer buttons. A step advances after two
 * correct writes in a row, or when the user accepts a doubtful write; at step 10 a finished flag
 * is stored and a server check picks the pass or fail dialog.
 */
package com.cyvorio.rc.modules.homework;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.log.Logger;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.ThreadUtils;
import com.cyvorio.rc.base.bean.SuccessResponse;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.commons.dialog.StatsReporter;
import com.cyvorio.rc.commons.player.keyboard.KeyBoard;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.base.dialog.FinishedGuideDialog;
import com.cyvorio.rc.modules.base.dialog.HandWriteGuideDialog;
import com.cyvorio.rc.modules.base.dialog.HandWritingGuideDialog;
import com.cyvorio.rc.modules.homework.dialog.CommonConfirmDialog;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.playnative.base.keyboard.HwrKeyBoard;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.modules.util.DialogHelper;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.ScoreInfoBar;

public class HandwriteGuideFragment extends BaseFragment<MainNavigationFragment> {

    /**
     * Digit being practised, 0 to 9; 10 means every digit is done and starts the server check.
     * setGuideIndex can set it before the view is created, and onDestroyImpl stores it under
     * "guide_position" plus the user id.
     */
    private int guideIndex = 0;
    private HandWritingGuideDialog guideDialog;
    private FinishedGuideDialog failDialog;
    private HandWriteGuideDialog passDialog;
    @AttachViewId(R.id.id_keyboard_container)
    RelativeLayout keyboardContainer;
    @AttachViewId(R.id.id_guide_content)
    TextView guideContent;
    @AttachViewId(R.id.id_recognized_result)
    TextView recognizedResult;
    @AttachViewId(R.id.id_recognized_tip)
    View recognizedTip;
    @AttachViewId(R.id.id_tip_content)
    TextView tipContent;
    @AttachViewId(R.id.id_btns_ll)
    View answerButtons;
    @AttachViewId(R.id.id_btn_right)
    View rightButton;
    @AttachViewId(R.id.id_btn_wrong)
    View wrongButton;
    @AttachViewId(R.id.sib_play_homework_progress)
    ScoreInfoBar scoreBar;
    @AttachViewId(R.id.id_ani_container)
    RelativeLayout animationContainer;

    private ObjectAnimator toRightAnimator;
    private ObjectAnimator toLeftAnimator;
    private HwrKeyBoard keyboard;
    private View keyboardView;
    /**
     * Per-digit counts of recognized writes. A wrong write zeroes rightCount, so rightCount > 1
     * means two correct writes with no wrong one between them. wrongCount is zeroed only when a
     * correct write's tip ends or the counters are reset.
     */
    private int wrongCount = 0;
    private int rightCount = 0;
    private OnGuideResultListener resultListener;
    private CommonConfirmDialog exitDialog;
    /**
     * Outcome of the latest write, using the values named in showResult: 1 pass, 2 first right, 3
     * fail, 4 first wrong, and 0 before any write. States 3 and 4 hide the keyboard when the tip
     * slides in, and in state 2 starting a new stroke pulls the tip back.
     */
    private int practiceState;
    /**
     * Whether the latest recognized write matched the digit. It starts true, so the hint slide-in
     * after the first step 0 demo, which comes before any write, ends by showing the keyboard.
     */
    private boolean lastCorrect = true;
    /**
     * Set from the demo's onAnimationStart and cleared at its end; playWriteAnimation does nothing
     * while it is set.
     */
    private boolean animating;
    /**
     * Only the runnable posted by the latest tip slide-in may run; older ones see a newer value.
     */
    private int tipRunToken = 0;
    /**
     * Makes the write-once hint after the step 0 demo appear only once per fragment instance.
     */
    private boolean hintShown = false;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        getUIFragmentHelper().getTitleBar().setTitle("书写练习");
        getUIFragmentHelper().getTitleBar().setTitleColor(getResources().getColor(com.cyvorio.dotread.R.color.color_4f6171));
        getUIFragmentHelper().getTitleBar().setTitleBgColor(getResources().getColor(com.rjsz.booksdk.R.color.white));
        getUIFragmentHelper().getTitleBar().setBackButton(R.drawable.arrow_back_empty, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog();
            }
        });
        return View.inflate(getActivity(), R.layout.layout_hand_write_new_guide, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        initGuideDialog();
        initKeyboard();
        initAnimators();
        rightButton.setOnClickListener(clickListener);
        wrongButton.setOnClickListener(clickListener);
        resetCounters();
        resetResultView();
        initFailDialog();
        initPassDialog();
        showCurrentStep();
        refreshScoreBar();
    }

    /**
     * Sets ten slots and marks every slot from 0 through guideIndex as answered, so resuming at
     * step 3 marks slots 0, 1, 2 and 3.
     */
    private void refreshScoreBar() {
        scoreBar.setVisibility(View.VISIBLE);
        scoreBar.setMaxValue(10);
        for (int i = 0; i <= guideIndex; i++) {
            scoreBar.setAnswer(i, true);
        }
    }

    /**
     * Type 1 is the type showCurrentStep passes to loadData at step 10; it becomes a GET to the
     * handwriting check URL, parsed into a SuccessResponse. Other types go to the base class.
     */
    @Override
    public DataResponse onProcess(int type, int what, Object... arg) {
        DataResponse response;
        if (type == 1) {
            String url = ApiUrls.getHandwriteCheckUrl();
            response = new RequestBuilder<>().get(url, new SuccessResponse(), -1);
        } else {
            response = super.onProcess(type, what, arg);
        }
        return response;
    }

    /**
     * For the type 1 check, a successful response opens the pass dialog and any other non-null
     * response opens the fail dialog. A null response opens neither dialog.
     */
    @Override
    public void onGet(int type, int what, DataResponse response, Object... arg) {
        super.onGet(type, what, response, arg);
        if (type == 1) {
            SuccessResponse successResponse = (SuccessResponse) response;
            if (successResponse != null) {
                if (successResponse.isSuccessful) {
                    passDialog.show(this);
                } else {
                    failDialog.show(this);
                }
            }
        }
    }

    /**
     * Must be called before onViewCreatedImpl, which reads guideIndex to pick the first step and
     * fill the score bar.
     */
    public void setGuideIndex(int lastGuildIndex) {
        guideIndex = lastGuildIndex;
    }

    /**
     * Step 0 opens the intro dialog, whose start button plays the demo. Steps 1 to 9 set the
     * prompt and play the demo directly. Step 10 stores the finished flag for this user and starts
     * the type 1 check, and any other value does nothing. Callers that replay step 0 call
     * playWriteAnimation instead, so the intro dialog is not opened again.
     */
    private void showCurrentStep() {
        switch (guideIndex) {
            case 0:
                guideDialog.show(this);
                guideContent.setText("小朋友，请写下0");
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                guideContent.setText("小朋友，请写下" + guideIndex);
                playWriteAnimation();
                break;
            case 10:
                PrefsUtils.putBoolean("finish_guide" + AppUtils.getUserId(), true);
                loadData(1, UPDATE_TYPE_DEFAULT);
                break;
            default:
                break;
        }
    }

    /**
     * Creates the handwriting keyboard, wires its recognition and stroke-start callbacks, and adds
     * its view to keyboardContainer at full width.
     */
    private void initKeyboard() {
        keyboard = new HwrKeyBoard(getContext());
        keyboardView = keyboard.getView();
        keyboard.setKeyDownListener(new KeyBoard.KeyDownListener() {
            @Override
            public void onKeyDown(String result) {
                Logger.i("miraHwr", "before" + result);
                // The raw result goes through handlingSpecialCharacter before it is compared. If
                // that leaves an empty string, the write is ignored and no counter or view
                // changes.
                String text = keyboard.handlingSpecialCharacter(result, 5);
                Logger.i("miraHwr", "after" + text);
                if ("".equals(text)) {
                    return;
                }
                // A match is the digit's decimal text, so at guideIndex 7 only "7" counts as
                // correct.
                if (text.equals("" + guideIndex)) {
                    lastCorrect = true;
                    getUIFragmentHelper().playAudio("music/coins_collect_01.mp3", false);
                    rightCount++;
                    showResult(true, text);
                } else {
                    lastCorrect = false;
                    getUIFragmentHelper().playAudio("music/golden_haus_drop_02.mp3", false);
                    wrongCount++;
                    // Zeroing rightCount here means a pass needs two correct writes with no wrong
                    // write between them.
                    rightCount = 0;
                    showResult(false, text);
                }
            }
        });
        keyboard.setOnGestureStartListener(new HwrKeyBoard.OnGestureStartListener() {
            @Override
            public void OnGestureStart() {
                // While the first-right tip is up, starting a new stroke stops the slide-in and
                // sends the tip back to the left, unless it is already sliding out. Cancelling a
                // running animator still calls its onAnimationEnd, so the delayed decision is
                // still posted.
                if (practiceState == 2) {//PRACTICE_FIRST_RIGHT
                    Logger.d("tobin", "OnGestureStart PRACTICE_FIRST_RIGHT");
                    toRightAnimator.cancel();
                    Logger.d("tobin", "mToLeftAnimator.isRunning : " + toLeftAnimator.isRunning());
                    if (!toLeftAnimator.isRunning()) {
                        toLeftAnimator.start();
                    }
                }
            }
        });
        ViewGroup.LayoutParams keyboardParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        keyboardContainer.addView(keyboardView, keyboardParams);
    }

    /**
     * Handles the two buttons shown after a second wrong write, when the tip asks whether the
     * write really was the digit. The right button saves and uploads the gesture under the current
     * digit, then advances and marks the new slot. For example, at digit 4 it saves under "4",
     * moves to 5 and marks slot 5. Both buttons then clear the counters and the result view and
     * replay the step.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.id_btn_right:
                    keyboard.uploadUserGesture("" + guideIndex);
                    keyboard.saveUserGesture("" + guideIndex);
                    guideIndex++;
                    scoreBar.setAnswer(guideIndex, true);
                    // falls through: both buttons move on to the next attempt
                case R.id.id_btn_wrong:
                    resetCounters();
                    resetResultView();
                    // guideIndex is 0 here only after the wrong button at step 0, because the
                    // right button always leaves it at 1 or more. That case replays the demo
                    // without reopening the intro dialog.
                    if (guideIndex == 0) {
                        playWriteAnimation();
                    } else {
                        showCurrentStep();
                    }
                    break;
            }
        }
    };

    private void resetCounters() {
        rightCount = 0;
        wrongCount = 0;
    }

    /**
     * Replaces the demo with the keyboard and passes the current digit to the keyboard's
     * setBackground.
     */
    private void showKeyboard() {
        animationContainer.setVisibility(View.GONE);
        keyboardContainer.setVisibility(View.VISIBLE);
        keyboard.setBackground(guideIndex);
    }

    /**
     * Loads the demo for the current digit from assets: at guideIndex 3 it loads
     * "handwrite/3/3.json" with images from "handwrite/3/images". The keyboard stays hidden while
     * the demo plays. The container is emptied first, so it holds only the newest animation view.
     */
    private void playWriteAnimation() {
        if (!animating) {
            keyboardContainer.setVisibility(View.GONE);
            LottieAnimationView animationView = new LottieAnimationView(getContext());
            animationView.setAnimation("handwrite/" + guideIndex + "/" + guideIndex + ".json");
            animationView.setImageAssetsFolder("handwrite/" + guideIndex + "/images");
            animationView.loop(false);
            animationView.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    animating = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    animating = false;
                    // After the first step 0 demo, the hint tip slides in instead of the keyboard.
                    // No write has happened yet, so lastCorrect is still true and the tip's end
                    // callback shows the keyboard after the delay.
                    if (guideIndex == 0 && !hintShown) {
                        hintShown = true;
                        recognizedTip.setBackgroundResource(R.drawable.bg_write_follow);
                        tipContent.setText("请写一遍");
                        tipContent.setTextColor(getResources().getColor(com.cyvorio.dotread.R.color.color_4f6171));
                        toRightAnimator.start();
                    } else {
                        showKeyboard();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            animationContainer.removeAllViews();
            animationContainer.addView(animationView);
            animationContainer.setVisibility(View.VISIBLE);
            animationView.playAnimation();
        }
    }

    /**
     * The intro dialog ignores outside taps; its start button closes it and plays the step 0 demo.
     */
    private void initGuideDialog() {
        guideDialog = (HandWritingGuideDialog) BaseDialog.createCenterDialog(getActivity(), HandWritingGuideDialog.class, 0);
        guideDialog.setCanceledOnTouchOutside(false);
        guideDialog.setListener(new HandWritingGuideDialog.GuideListener() {
            @Override
            public void onStartClick() {
                guideDialog.dismiss();
                playWriteAnimation();
            }
        });
    }

    /**
     * Shown when the server check does not succeed. Like the pass dialog, its button closes the
     * page, sends stat "973" and reports true to the listener.
     */
    private void initFailDialog() {
        failDialog = (FinishedGuideDialog) BaseDialog.createCenterDialog(getActivity(), FinishedGuideDialog.class, 0);
        failDialog.setCanceledOnTouchOutside(false);
        failDialog.setListener(new FinishedGuideDialog.FinishListener() {
            @Override
            public void onFinishClick() {
                failDialog.dismiss();
                finish();
                StatsReporter.sendStats("973", null, true);
                if (resultListener != null) {
                    resultListener.onGuideResult(true);
                }
            }
        });
    }

    private void initPassDialog() {
        passDialog = (HandWriteGuideDialog) BaseDialog.createCenterDialog(getActivity(), HandWriteGuideDialog.class, 0);
        passDialog.setCanceledOnTouchOutside(false);
        passDialog.setOnStartListener(new HandWriteGuideDialog.StartStudyListener() {
            @Override
            public void onStart() {
                passDialog.dismiss();
                finish();
                StatsReporter.sendStats("973", null, true);
                if (resultListener != null) {
                    resultListener.onGuideResult(true);
                }
            }
        });
    }

    /**
     * toRightAnimator slides the tip in from 200 px to the left over 500 ms; toLeftAnimator slides
     * it back out over 100 ms.
     */
    private void initAnimators() {
        toRightAnimator = ObjectAnimator.ofFloat(recognizedTip, "translationX", -200, 0);
        toRightAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                recognizedTip.setVisibility(View.VISIBLE);
                // For wrong writes the keyboard is hidden while the tip shows, so no new write can
                // be made until the step is replayed or a button is pressed.
                if (practiceState == 4 || practiceState == 3) {
                    keyboardContainer.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Logger.d("tobin", "toRightAnimator onAnimationEnd");
                // Each end takes a new token. A runnable whose token is no longer current, because
                // a later slide-in has ended or the page was destroyed, does nothing.
                final int token = ++tipRunToken;
                ThreadUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (token != tipRunToken) {
                            return;
                        }
                        // Two correct writes in a row (guideIndex was already advanced in
                        // showResult) move to the next step. A single correct write returns to the
                        // keyboard for a second write, and a first wrong write replays the demo.
                        // After a second wrong write (wrongCount 2 or more) nothing happens here
                        // and the answer buttons decide.
                        if (rightCount > 1) {
                            if (guideIndex == 0) {
                                playWriteAnimation();
                            } else {
                                showCurrentStep();
                            }

                            resetCounters();
                            resetResultView();
                        } else if (lastCorrect) {
                            showKeyboard();
                            wrongCount = 0;
                            resetResultView();
                        } else if (wrongCount < 2) {
                            if (guideIndex == 0) {
                                playWriteAnimation();
                            } else {
                                showCurrentStep();
                            }

                            rightCount = 0;
                            resetResultView();
                        }
                    }
                }, 1500);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        toRightAnimator.setDuration(500);
        toLeftAnimator = ObjectAnimator.ofFloat(recognizedTip, "translationX", 0, -200);
        toLeftAnimator.setDuration(100);
    }

    /**
     * Clears the result text, restores the correct-style background, and hides the tip and answer
     * buttons; the counters are left for the caller to reset.
     */
    private void resetResultView() {
        recognizedResult.setText("");
        recognizedResult.setBackgroundResource(R.drawable.bg_hand_write_right);
        recognizedTip.setVisibility(View.GONE);
        answerButtons.setVisibility(View.GONE);
    }

    /**
     * The second correct write in a row advances the step here, before the tip plays. It uploads
     * the gesture under the finished digit and marks the new score slot. A second wrong write
     * shows the answer buttons. Every branch then starts the tip slide-in, whose end callback acts
     * on the counters.
     */
    private void showResult(boolean right, String text) {
        recognizedResult.setText(text);
        tipContent.setTextColor(getResources().getColor(com.rjsz.booksdk.R.color.white));

        if (right) {
            answerButtons.setVisibility(View.GONE);
            recognizedResult.setTextColor(getResources().getColor(com.cyvorio.dotread.R.color.color_5ebaff));
            recognizedResult.setBackgroundResource(R.drawable.bg_hand_write_right);

            if (rightCount > 1) {
                practiceState = 1;//PRACTICE_PASS
                keyboard.uploadUserGesture("" + guideIndex);
                guideIndex++;
                scoreBar.setAnswer(guideIndex, true);
                tipContent.setText("你真棒");
                recognizedTip.setBackgroundResource(R.drawable.bg_write_again);
            } else {
                practiceState = 2;//PRACTICE_FIRST_RIGHT
                tipContent.setText("请再写一遍");
                recognizedTip.setBackgroundResource(R.drawable.bg_write_again);
            }
            toRightAnimator.start();
        } else {
            recognizedResult.setTextColor(getResources().getColor(R.color.color_ff706e));
            recognizedResult.setBackgroundResource(R.drawable.bg_hand_write_wrong);

            if (wrongCount > 1) {
                practiceState = 3;//PRACTICE_FAIL
                tipContent.setText("真的是" + guideIndex + "吗?");
                answerButtons.setVisibility(View.VISIBLE);
                recognizedTip.setBackgroundResource(R.drawable.bg_write_wrong);
            } else {
                practiceState = 4;//PRACTICE_FIRST_WRONG
                tipContent.setText("按照规范书写");
                answerButtons.setVisibility(View.GONE);
                recognizedTip.setBackgroundResource(R.drawable.bg_write_wrong);
            }
            toRightAnimator.start();
        }
    }

    /**
     * The back key opens the exit confirmation and is reported as handled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isExecuted = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
            isExecuted = true;
        } else
            isExecuted = super.onKeyDown(keyCode, event);
        return isExecuted;
    }

    /**
     * Saves guideIndex under "guide_position" plus the user id, then finishes any dialog still
     * shown before dropping the references.
     */
    @Override
    public void onDestroyImpl() {
        PrefsUtils.putInt("guide_position" + AppUtils.getUserId(), guideIndex);
        if (guideDialog != null && guideDialog.isShown()) {
            guideDialog.finish();
        }

        if (failDialog != null && failDialog.isShown()) {
            failDialog.finish();
        }

        if (passDialog != null && passDialog.isShown()) {
            passDialog.finish();
        }

        guideDialog = null;
        failDialog = null;
        passDialog = null;
        // The animator is cancelled only while running, and the token bump below drops any work
        // its end callback has posted, since that work touches the views.
        if (toRightAnimator != null && toRightAnimator.isRunning()) {
            toRightAnimator.cancel();
            toRightAnimator = null;
        }
        tipRunToken++;
        super.onDestroyImpl();
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Replaces any open exit dialog with a new one. Choice 0 closes the page, sends stat "974" and
     * reports false; any other choice only dismisses the dialog. The dialog ignores outside taps,
     * and its root view consumes every touch it receives.
     */
    private void showExitDialog() {
        if (exitDialog != null && exitDialog.isShown()) {
            exitDialog.dismiss();
        }
        exitDialog = DialogHelper.showHomeworkDialog(getActivity(), "下次进入可继续练习", "需要放弃本次练习吗？", "确定", "取消", new DialogHelper.OnDialogItemSelectListener() {
            @Override
            public void onItemSelected(BaseDialog dialog, int which) {
                dialog.dismiss();
                if (which == 0) {
                    finish();
                    StatsReporter.sendStats("974", null, true);
                    if (resultListener != null) {
                        resultListener.onGuideResult(false);
                    }
                }
            }
        });
        exitDialog.setCanceledOnTouchOutside(false);
        if (exitDialog.getRootView() != null) {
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
     * The listener receives true after the pass or fail dialog, and false after leaving through
     * the exit dialog. With no listener set, those results are dropped.
     */
    public void setResultListener(OnGuideResultListener resultListener) {
        this.resultListener = resultListener;
    }

    public interface OnGuideResultListener {
        void onGuideResult(boolean finished);
    }
}
