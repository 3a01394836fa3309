/*
 * Shows the result screen after a round of clearing wrong answers, built from a WipedWrongResult
 * taken from the fragment arguments. The layout depends on rightRate in three cases: 100, 0, and
 * any other value; together they choose the icons, whether the count text shows, and which effect
 * plays once the score panel has slid in. Tapping the clear panel starts another round when energy
 * allows, or offers to spend a power card, whose use is posted through onProcess action 10 and
 * pushed into the card and progress services. The OK button and the back key both finish through
 * Callback2.onConfirm when a callback is set, or through notifyCancel otherwise.
 */
package com.cyvorio.rc.modules.wrongresult;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.session.SessionManager;
import com.solsabex.framework.utils.ToastUtil;
import com.cyvorio.rc.base.bean.PowerCardInfo;
import com.cyvorio.rc.base.bean.WipedWrongResult;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.commons.service.StudyCardView;
import com.cyvorio.rc.commons.core.events.ProgressView;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.base.dialog.CommonDialog;
import com.cyvorio.rc.modules.playnative.base.NativeResultFragment;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.DialogHelper;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.RotatingStar;
import com.cyvorio.rc.widgets.SnowFall;

public class WrongResultFragment extends NativeResultFragment {

    @AttachViewId(R.id.wrong_result_ok_btn)
    private View okButton;
    @AttachViewId(R.id.wrong_result_clear_panel)
    private View clearPanel;
    @AttachViewId(R.id.wrong_result_score_panel)
    private View scorePanel;
    @AttachViewId(R.id.wrong_result_ic)
    private ImageView resultIcon;
    @AttachViewId(R.id.wrong_result_score_txt)
    private TextView scoreText;
    @AttachViewId(R.id.wrong_result_clear_tips_ic)
    private ImageView clearTipsIcon;
    @AttachViewId(R.id.wrong_result_clear_cnt_panel)
    private View clearCountPanel;
    @AttachViewId(R.id.wrong_result_clear_cnt_txt)
    private TextView clearCountText;
    @AttachViewId(R.id.wrong_result_clear_done_txt)
    private TextView clearDoneText;

    @AttachViewId(R.id.wrong_result_snowfall)
    private SnowFall snowFall;
    @AttachViewId(R.id.wrong_result_star_panel)
    private View starPanel;
    @AttachViewId(R.id.wrong_result_star1)
    private RotatingStar star1;
    @AttachViewId(R.id.wrong_result_star2)
    private RotatingStar star2;
    @AttachViewId(R.id.wrong_result_star3)
    private RotatingStar star3;
    @AttachViewId(R.id.wrong_result_star4)
    private RotatingStar star4;
    @AttachViewId(R.id.wrong_result_cry)
    private ImageView cryIcon;
    @AttachViewId(R.id.wrong_result_breakheart)
    private ImageView breakHeartIcon;
    /**
     * Read once in onCreateViewImpl and relied on by every later step; the click handler reads
     * leftWrongs from it.
     */
    private WipedWrongResult resultInfo;
    /**
     * Looked up by a custom service name, so it may be null; each use checks for that, and a null
     * service counts as zero cards.
     */
    private StudyCardView systemService;
    private ProgressView manualService;
    private CommonDialog tipDialog;

    /**
     * Filled with the score panel's measured height when the entrance animation starts, and used
     * as the slide distance.
     */
    private int panelHeight;
    /**
     * Decoded once in onViewCreatedImpl and shared by the rotating stars: the big one by stars 1
     * and 4, the small one by stars 2 and 3.
     */
    private Bitmap starBigBitmap = null;
    private Bitmap starSmallBitmap = null;

    /**
     * When null, the OK button and the back key fall back to notifyCancel, and a retry falls back
     * to notifyResult with the original arguments.
     */
    private Callback2 callback;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // Turns off the base fragment's slide behaviour for this screen.
        setSlideable(false);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        systemService = (StudyCardView) getActivity().getSystemService("com.cyvorio.card");
        manualService = (ProgressView) getActivity().getSystemService("com.cyvorio.wb_manual");
        // The result is looked up under "bundle_args_result_info" first and under
        // "bundle_args_exam_result" if that key holds nothing.
        resultInfo = (WipedWrongResult) getArguments().getSerializable("bundle_args_result_info");
        if (resultInfo == null) {
            resultInfo = (WipedWrongResult) getArguments().getSerializable("bundle_args_exam_result");
        }
        return View.inflate(getActivity(), R.layout.layout_wrong_result, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        clearPanel.setOnClickListener(clickListener);
        okButton.setOnClickListener(clickListener);

        // Exactly 100 and exactly 0 get their own icons and hide the count text; any other rate,
        // such as 60, uses the normal icons and shows the count.
        if (resultInfo.rightRate == 100) {
            resultIcon.setImageResource(R.drawable.wrong_result_allright);
            clearTipsIcon.setImageResource(R.drawable.wrong_result_allright_tips);
            clearCountText.setVisibility(View.GONE);
        } else if (resultInfo.rightRate == 0) {
            resultIcon.setImageResource(R.drawable.wrong_result_allwrong);
            clearTipsIcon.setImageResource(R.drawable.wrong_result_allwrong_tips);
            clearCountText.setVisibility(View.GONE);
        } else {
            resultIcon.setImageResource(R.drawable.wrong_result_normal);
            clearTipsIcon.setImageResource(R.drawable.wrong_result_clear_tips);
            clearCountText.setVisibility(View.VISIBLE);
        }

        // The texts are filled in even when the count view is hidden, so switching its visibility
        // alone would still show the right number.
        clearCountText.setText(resultInfo.wipedWrongs + "");
        scoreText.setText("积分：+" + resultInfo.addIntegral + "分");
        clearDoneText.setText("共扫除" + resultInfo.totalWipedWrongs + "道错题");
        starSmallBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wrong_result_star_small);
        starBigBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wrong_result_star_big);
        // Runs last, after the texts and star bitmaps are ready, because the end of the animation
        // uses both.
        playEntranceAnimation();
    }

    private void playEntranceAnimation() {
        // The panel stays hidden until the animation starts, so it never shows at rest before
        // sliding.
        scorePanel.setVisibility(View.INVISIBLE);
        // Runs from 1 to 0, so the panel begins one full height above its place and ends at rest:
        // with panelHeight 300, a value of 0.5 puts it at translationY -150.
        ValueAnimator va = ValueAnimator.ofFloat(1.0F, 0.0F);
        va.setDuration(800L);
        va.setStartDelay(100L);
        va.setInterpolator(new DecelerateInterpolator());
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewHelper.setTranslationY(scorePanel, -panelHeight * (Float) animation.getAnimatedValue());
            }
        });
        va.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Both panels that pop in later are hidden here so that their scale animations
                // reveal them.
                panelHeight = scorePanel.getMeasuredHeight();
                scorePanel.setVisibility(View.VISIBLE);
                clearCountPanel.setVisibility(View.INVISIBLE);
                clearDoneText.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The cleared-count panel always pops in, while the total-cleared text is skipped
                // when rightRate is 0.
                showClearCount();
                if (resultInfo.rightRate != 0) {
                    showClearDone();
                }
                // The end effect follows the same three cases as the icons: falling pieces for
                // 100, crying and broken-heart frame animations for 0, and rotating stars for
                // anything else.
                if (resultInfo.rightRate == 100) {
                    snowFall.setVisibility(View.VISIBLE);
                    starPanel.setVisibility(View.GONE);
                    cryIcon.setVisibility(View.GONE);
                    breakHeartIcon.setVisibility(View.GONE);
                    snowFall.setSnowRes(new int[]{
                            R.drawable.piece_1,
                            R.drawable.piece_2,
                            R.drawable.piece_3,
                            R.drawable.piece_4,
                            R.drawable.piece_5,
                            R.drawable.piece_6,
                            R.drawable.piece_7,
                            R.drawable.piece_8,
                    });
                    snowFall.start(2);
                } else if (resultInfo.rightRate == 0) {
                    snowFall.setVisibility(View.GONE);
                    starPanel.setVisibility(View.GONE);
                    cryIcon.setVisibility(View.VISIBLE);
                    breakHeartIcon.setVisibility(View.VISIBLE);
                    cryIcon.setImageResource(R.drawable.anim_cry);
                    // The drawable just set is read back as an AnimationDrawable and started; the
                    // null check skips starting when nothing was set.
                    AnimationDrawable frameAnim = (AnimationDrawable) cryIcon.getDrawable();
                    if (frameAnim != null) {
                        frameAnim.start();
                    }
                    breakHeartIcon.setImageResource(R.drawable.anim_breakheart);
                    AnimationDrawable frameAnim2 = (AnimationDrawable) breakHeartIcon.getDrawable();
                    if (frameAnim2 != null) {
                        frameAnim2
                                .start();
                    }
                } else {
                    snowFall.setVisibility(View.GONE);
                    starPanel.setVisibility(View.VISIBLE);
                    cryIcon.setVisibility(View.GONE);
                    breakHeartIcon.setVisibility(View.GONE);
                    star1.startRotate(starBigBitmap, 0);
                    star2.startRotate(starSmallBitmap, 0);
                    star3.startRotate(starSmallBitmap, 0);
                    star4.startRotate(starBigBitmap, 0);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // This second setInterpolator call replaces the decelerate interpolator set earlier, so
        // the slide runs with anticipate and overshoot at tension 1.2.
        va.setInterpolator(new AnticipateOvershootInterpolator(1.2f));
        va.start();
    }


    private void showClearCount() {
        createScaleAnimator(clearCountPanel).start();
    }

    private void showClearDone() {
        createScaleAnimator(clearDoneText).start();
    }

    /**
     * Scales a view from 0 to 1 on both axes together over 200 ms; the view is made visible when
     * the set starts, since the entrance animation hid it.
     */
    private Animator createScaleAnimator(final View view) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(view, "scaleX",
                        new float[]{0, 1}),
                ObjectAnimator.ofFloat(view, "scaleY",
                        new float[]{0, 1})
        );
        set.setDuration(200L);
        set.setInterpolator(new LinearInterpolator());
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        return set;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back acts like the OK button and is always consumed here.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (callback != null) {
                callback.onConfirm();
            } else {
                notifyCancel();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // The falling pieces are stopped when the view goes away; they are started only in the 100
        // percent case.
        snowFall.stop();
    }

    @Override
    public DataResponse onProcess(int actionType, int pageNum, Object... objects) {
        // action 10: use a power card, then refresh card count and power value
        if (actionType == 10) {
            DataResponse dr;
            String url = ApiUrls.getPowerCardUseUrl();
            RequestBuilder<PowerCardInfo> rb = new RequestBuilder<PowerCardInfo>();
            dr = rb.post(url, null, ApiUrls.getPowerCardUseParams(), new PowerCardInfo());
            // The card count and progress value are pushed into the services only after a usable
            // response, and the response is returned either way so the caller sees the outcome.
            if (dr.isAvailable()) {
                if (systemService != null) {
                    systemService.setStudyCards(((PowerCardInfo) dr).powerCard);
                }
                if (manualService != null) {
                    manualService.setProgress(((PowerCardInfo) dr).manualValue);
                }
            }
            return dr;
        } else {
            return super.onProcess(actionType, pageNum, objects);
        }
    }

    public void setCallback(Callback2 callback) {
        this.callback = callback;
    }

    public interface Callback2 {

        void onConfirm();

        /**
         * This fragment always passes an empty string here.
         */
        void onRetry(String powerCard);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // The checks run in order, and the first one that matches wins: no wrongs left,
                // not logged in, enough energy, then power cards available, with an energy alert
                // as the last resort.
                case R.id.wrong_result_clear_panel:
                    AnalyticsUtils.trackEventName("b_homework_mistakecleaning_continue");
                    if (resultInfo.leftWrongs <= 0) {
                        ToastUtil.showToast(getActivity(), "已经没有错题了");
                    } else if (!SessionManager.getInstance().getLoginService().isLogin()) {
                        getUIFragmentHelper().showNetworkError();
                    } else if (getUIFragmentHelper().hasEnoughEnergy()) {
                        if (callback != null) {
                            callback.onRetry("");
                        } else {
                            notifyResult(getArguments());
                        }
                    } else if ((systemService != null ? systemService.getStudyCards() : 0) > 0) {
                        // A dialog that is still showing is dismissed before a new one replaces it
                        // in tipDialog, so only one is open at a time.
                        if (tipDialog != null && tipDialog.isShown()) {
                            tipDialog.dismiss();
                        }
                        tipDialog = DialogHelper.showMessageDialog(getActivity(), "提示", "确定", "取消", "你的体力用完咯！ 你可以使用体力卡补充体力继续战斗", new DialogHelper.OnDialogItemSelectListener() {
                            @Override
                            public void onItemSelected(BaseDialog dialog, int index) {
                                // Index 0, the first of the two button labels passed in, spends a
                                // card through action 10; either choice then closes the dialog.
                                if (index == 0) {
                                    loadData(10, 2);
                                }
                                if (tipDialog != null && tipDialog.isShown()) {
                                    tipDialog.dismiss();
                                }
                            }
                        });
                        tipDialog.show(WrongResultFragment.this);
                    } else {
                        getUIFragmentHelper().showEnergyAlert();
                    }
                    break;
                case R.id.wrong_result_ok_btn:
                    if (callback != null) {
                        callback.onConfirm();
                    } else {
                        notifyCancel();
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
