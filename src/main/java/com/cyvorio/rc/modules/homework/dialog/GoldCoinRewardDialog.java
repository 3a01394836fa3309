/*
 * Shows a homework gold-coin reward. showReward switches between the with-coins and no-coins views
 * and writes "+n" into the visible count and into a ghost copy. When the superclass's in-animation
 * ends, the ghost is placed over the count and moved over 300 ms along a straight line to a point
 * on the icon, growing from 13 to 23 dip on the way. finish notifies finishListener when it is
 * non-null.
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

public class GoldCoinRewardDialog extends BaseDialog {

    @AttachViewId(R.id.limit_integral)
    private TextView integralView;
    /**
     * The copy of the count that flies to the icon. Its layout params must be FrameLayout params,
     * because the in-animation casts them.
     */
    private TextView integralGhostView;
    private ImageView integralIconView;
    private View noGoldcoinView, goldcoinView;

    private GoldCoinRewardDialog.OnGoldCoinFinishListener finishListener;

    @Override
    public View onCreateView() {
        FrameLayout view = (FrameLayout) View.inflate(getActivityIn(),
                R.layout.dialog_layout_hw_glodcoin, null);
        view.findViewById(R.id.close_dialog_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        integralView = (TextView) view.findViewById(R.id.integral_text);
        integralGhostView = (TextView) view.findViewById(R.id.integral_text_ghost);
        integralIconView = (ImageView) view.findViewById(R.id.iv_hw_integral_icon);
        noGoldcoinView = view.findViewById(R.id.iv_hw_no_goldcoin);
        goldcoinView = view.findViewById(R.id.iv_hw_goldcoin);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
    }


    /**
     * Adds the fly-out to the superclass's in-animation. If the superclass returns null, no
     * fly-out runs.
     */
    @Override
    public Animator getInAnimator() {
        Animator animator = super.getInAnimator();
        if (animator != null) {
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Screen positions are read once the in-animation has ended, so they reflect
                    // the dialog's final placement.
                    int[] viewLocation = new int[2];
                    mContentPanel.getLocationOnScreen(viewLocation);

                    int[] fromLocation = new int[2];
                    integralView.getLocationOnScreen(fromLocation);

                    final FrameLayout.LayoutParams layoutParams =
                            (FrameLayout.LayoutParams) integralGhostView.getLayoutParams();

                    // Margins are offsets from the content panel's top-left corner. For example, a
                    // count at (300, 500) with the panel at (100, 200) gives margins (200, 300),
                    // which puts the ghost exactly over the count.
                    int dx = fromLocation[0] - viewLocation[0];
                    int dy = fromLocation[1] - viewLocation[1];

                    layoutParams.leftMargin = dx;
                    layoutParams.topMargin = dy;
                    integralGhostView.requestLayout();

                    int[] toLocation = new int[2];
                    integralIconView.getLocationOnScreen(toLocation);
                    final int fromX = fromLocation[0];
                    final int fromY = fromLocation[1];
                    // The target is 3.5/5 of the icon's width in from its left edge and 50 dp
                    // below its top. For example, an icon at x 400 that is 100 px wide gives toX
                    // 470.
                    final int toX = (int) (toLocation[0] + integralIconView.getWidth() * 3.5f / 5f);
                    final int toY = toLocation[1] + DensityUtils.dip2px(50);
                    // One linear 0-to-1 value drives both the position and the size for 300 ms.
                    ValueAnimator moveAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
                    moveAnimator.setDuration(300);
                    moveAnimator.setInterpolator(new LinearInterpolator());
                    AnimatorCallbacks.Callback animatorUpdateListener =
                            new AnimatorCallbacks.Callback() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            Float percent = (Float) animation.getAnimatedValue();
                            // Straight-line interpolation: at 0.5 the ghost is
                            // halfway between start and end.
                            float dx = fromX + (toX - fromX) * percent;
                            // Each frame is worked out in screen coordinates and converted back to
                            // panel offsets, using the same origin as the starting margins.
                            layoutParams.leftMargin = (int) dx - viewLocation[0];

                            float dy = fromY + (toY - fromY) * percent;
                            layoutParams.topMargin = (int) dy - viewLocation[1];

                            // The text grows linearly from 13 dip at 0 to 23 dip at 1; at 0.5 it
                            // is 18 dip.
                            integralGhostView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13 + 10 * percent);
                            integralGhostView.requestLayout();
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
                    // The same callback object is registered as both the update listener and the
                    // life-cycle listener; its life-cycle methods do nothing.
                    moveAnimator.addUpdateListener((ValueAnimator.AnimatorUpdateListener) animatorUpdateListener);
                    moveAnimator.addListener((Animator.AnimatorListener) animatorUpdateListener);
                    moveAnimator.start();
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
     * Zero shows the no-coin views and a grey ghost and hides the count. Any other value shows the
     * coin views, the count and a red ghost. The ghost always gets the "+n" text, so for zero it
     * reads "+0".
     */
    public void showReward(int integralCounter) {
        if (integralCounter == 0) {
            integralIconView.setImageResource(R.drawable.dialog_hw_no_goldcoin);

            noGoldcoinView.setVisibility(View.VISIBLE);
            goldcoinView.setVisibility(View.GONE);
            integralView.setVisibility(View.GONE);

            integralGhostView.setTextColor(getActivityIn().getResources()
                    .getColor(com.cyvorio.dotread.R.color.color_black_c1c1c1));
        } else {
            integralGhostView.setTextColor(getActivityIn().getResources()
                    .getColor(com.cyvorio.dotread.R.color.color_ff6666));
            integralIconView.setImageResource(R.drawable.dialog_hw_goldcoin);

            noGoldcoinView.setVisibility(View.GONE);
            goldcoinView.setVisibility(View.VISIBLE);
            integralView.setVisibility(View.VISIBLE);

            if (integralView != null) {
                integralView.setText("+" + integralCounter);
            }
        }

        if (integralGhostView != null) {
            integralGhostView.setText("+" + integralCounter);
        }
    }

    @Override
    public void finish() {
        // The superclass finishes first; the listener is told afterwards.
        super.finish();
        if (finishListener != null) {
            finishListener.onFinish();
        }
    }

    public interface OnGoldCoinFinishListener {
        void onFinish();
    }
}
