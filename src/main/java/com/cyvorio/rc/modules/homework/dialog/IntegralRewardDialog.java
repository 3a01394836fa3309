/*
 * Shows integral points earned from homework. showIntegral writes "+n" into the count and into a
 * ghost copy, and onViewCreatedImpl adds a daily-limit note when the public integral field is
 * positive. When the superclass's in-animation ends, the ghost is placed over the count and moved
 * over 300 ms along a straight line toward the icon, its text growing from 13 to 23 dip. finish
 * then notifies the finish listener, whose type IntegralLimitDialog also uses.
 */
package com.cyvorio.rc.modules.homework.dialog;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.utils.AnimatorCallbacks;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.student.pk.R;

public class IntegralRewardDialog extends BaseDialog {

    @AttachViewId(R.id.limit_integral)
    private TextView limitText;
    private TextView integralText;
    private TextView integralGhostText;
    private ImageView integralIconView;

    /**
     * The daily amount shown in the limit note. It is read only in onViewCreatedImpl, so it must
     * be set before that runs. Zero or less leaves the note's text unchanged.
     */
    public int integral;

    private OnIntegralFinishListener finishListener;

    @Override
    public View onCreateView() {
        FrameLayout view = (FrameLayout) View.inflate(getActivityIn(),
                R.layout.dialog_layout_hw_integral, null);
        view.findViewById(R.id.close_dialog_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        integralText = (TextView) view.findViewById(R.id.integral_text);
        integralGhostText = (TextView) view.findViewById(R.id.integral_text_ghost);
        integralIconView = (ImageView) view.findViewById(R.id.iv_hw_integral_icon);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // For example, an integral of 30 gives (通过作业每日可获得30积分).
        if (integral > 0) {
            limitText.setText("(通过作业每日可获得" + integral + "积分)");
        }
    }


    @Override
    public Animator getInAnimator() {
        Animator animator = super.getInAnimator();
        // If the superclass returns null, no fly-out runs.
        if (animator != null) {
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    int[] viewLocation = new int[2];
                    mContentPanel.getLocationOnScreen(viewLocation);
                    // The fly-out is skipped when the count view was not found.
                    if (integralText != null) {
                        int[] fromLocation = new int[2];
                        integralText.getLocationOnScreen(fromLocation);

                        final FrameLayout.LayoutParams layoutParams =
                                (FrameLayout.LayoutParams) integralGhostText.getLayoutParams();

                        // The starting margins place the ghost on the count, relative to the
                        // content panel. For example, a count at (260, 480) with the panel at (60,
                        // 180) gives margins (200, 300).
                        int dx = fromLocation[0] - viewLocation[0];
                        int dy = fromLocation[1] - viewLocation[1];

                        layoutParams.leftMargin = dx;
                        layoutParams.topMargin = dy;
                        integralGhostText.requestLayout();

                        int[] toLocation = new int[2];
                        integralIconView.getLocationOnScreen(toLocation);
                        final int fromX = fromLocation[0];
                        final int fromY = fromLocation[1];
                        // The end point is 70 percent of the icon's width in from its left edge
                        // and 50 dp below its top.
                        final int toX = (int) (toLocation[0] + integralIconView.getWidth() * 3.5f / 5f);
                        final int toY = toLocation[1] + DensityUtils.dip2px(50);
                        // The animator gives linear progress from 0 to 1 over 300 ms, and that
                        // progress drives both the position and the text size.
                        ValueAnimator bezierAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
                        bezierAnimator.setDuration(300);
                        bezierAnimator.setInterpolator(new LinearInterpolator());
                        AnimatorCallbacks.Callback animatorUpdateListener =
                                new AnimatorCallbacks.Callback() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                Float percent = (Float) animation.getAnimatedValue();
                                // Each frame interpolates in screen coordinates and converts back
                                // to panel offsets; at a percent of 0.5 the ghost is midway.
                                float dx = fromX + (toX - fromX) * percent;
                                layoutParams.leftMargin = (int) dx - viewLocation[0];

                                float dy = fromY + (toY - fromY) * percent;
                                layoutParams.topMargin = (int) dy - viewLocation[1];

                                // The text size goes from 13 dip at the start to 23 dip at the
                                // end.
                                integralGhostText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13 + 10 * percent);
                                integralGhostText.requestLayout();
                            }

                            @Override
                            public void onAnimationStart(Animator animator) {
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {
                            }
                        };
                        // The same callback object serves as both the update listener and the
                        // life-cycle listener; its life-cycle methods are empty.
                        bezierAnimator.addUpdateListener((ValueAnimator.AnimatorUpdateListener) animatorUpdateListener);
                        bezierAnimator.addListener((Animator.AnimatorListener) animatorUpdateListener);
                        bezierAnimator.start();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        }
        return animator;
    }

    /**
     * Before onCreateView has found the views, this call has no effect, because both writes are
     * null-checked.
     */
    public void showIntegral(int integralCounter) {
        if (integralText != null) {
            integralText.setText("+" + integralCounter);
        }

        if (integralGhostText != null) {
            integralGhostText.setText("+" + integralCounter);
        }
    }

    @Override
    public void finish() {
        // The superclass finishes first; a non-null listener is told afterwards.
        super.finish();
        if (finishListener != null) {
            finishListener.onFinish();
        }
    }

    public void setFinishListener(OnIntegralFinishListener finishListener) {
        this.finishListener = finishListener;
    }

    public interface OnIntegralFinishListener {
        void onFinish();
    }
}
