/*
 * Shows an opened gold box and the number of coins it added, read from an AddCoinResult passed
 * under "gold_box_info". When the view is created, the box image squashes to half size and bounces
 * back over one second. When that finishes, the reward container is made visible and rises from
 * the box's bottom edge while it fades and grows in. A tap anywhere on the root view calls the
 * OnOpenListener supplied through setOpenListener.
 */
package com.cyvorio.rc.modules.arena;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;
import com.nineoldandroids.animation.ValueAnimator;
import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.utils.AnimatorCallbacks;
import com.cyvorio.rc.base.bean.AddCoinResult;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.student.pk.R;

/**
 * 宝箱详情
 */

public class GoldBoxDetailFragment extends BaseFragment<MainNavigationFragment> {

    /**
     * Found by id in onCreateViewImpl; made visible and animated only after the box animation
     * ends.
     */
    private LinearLayout rewardContainer;
    private ImageView goldBoxOpen;
    @AttachViewId(R.id.coin_count_txt)
    private TextView coinCountText;

    /**
     * Must be set before the first tap, because the root click handler calls it without a null
     * check.
     */
    private OnOpenListener openListener;
    /**
     * Stays null when no arguments were given, but onViewCreatedImpl reads addCoin from it
     * unchecked, so the arguments must carry it.
     */
    private AddCoinResult boxInfo;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        Bundle extra = getArguments();
        if (extra != null) {
            boxInfo = (AddCoinResult) extra.getSerializable("gold_box_info");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View rootView = View.inflate(getActivity(), R.layout.layout_gold_box_detail, null);
        rewardContainer = (LinearLayout) rootView.findViewById(R.id.reward_container);
        goldBoxOpen = (ImageView) rootView.findViewById(R.id.gold_box_open);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openListener.onOpen();
            }
        });
        return rootView;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Shows the gain with a plus sign, e.g. addCoin 50 gives "+50".
        coinCountText.setText("+" + boxInfo.addCoin);
        // Both axes go 1 to 0.5 and back to 1, and the bounce interpolator makes the return
        // spring.
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", new float[]{1.0F, 0.5F, 1.0F});
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", new float[]{1.0F, 0.5F, 1.0F});
        ObjectAnimator jumpAnim = ObjectAnimator.ofPropertyValuesHolder(goldBoxOpen, new PropertyValuesHolder[]{pvhX, pvhY});
        jumpAnim.setInterpolator(new BounceInterpolator());
        jumpAnim.setDuration(1000L);
        jumpAnim.start();
        // The listener is attached after start(); only onAnimationEnd has a body, and it runs when
        // the 1000 ms run finishes.
        jumpAnim.addListener((Animator.AnimatorListener) new AnimatorCallbacks.Callback() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The reward starts with its bottom on the box's bottom edge and slides up to its
                // layout position. For example, with box bottom 400 and container bottom 900, it
                // starts at -500 and ends at 0.
                int boxBottom = goldBoxOpen.getBottom();
                // The container is made visible first so it draws during its entrance; the bottoms
                // used below come from the last layout pass.
                rewardContainer.setVisibility(View.VISIBLE);
                PropertyValuesHolder transY = PropertyValuesHolder.
                        ofFloat("translationY", new float[]{boxBottom - rewardContainer.getBottom(), 0.0F});
                PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", new float[]{0.0F, 1.0F});
                PropertyValuesHolder sX = PropertyValuesHolder.ofFloat("scaleX", new float[]{0.2F, 1.0F});
                PropertyValuesHolder sY = PropertyValuesHolder.ofFloat("scaleY", new float[]{0.2F, 1.0F});
                ObjectAnimator rewardAnim = ObjectAnimator.ofPropertyValuesHolder(rewardContainer,
                        new PropertyValuesHolder[]{transY, alpha, sX, sY});
                // All four properties run together for 200 ms, starting slowly and speeding up.
                rewardAnim.setInterpolator(new AccelerateInterpolator());
                rewardAnim.setDuration(200L);
                rewardAnim.start();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {

            }
        });
    }

    public void setOpenListener(OnOpenListener openListener) {
        this.openListener = openListener;
    }

    public interface OnOpenListener {
        public void onOpen();
    }
}
