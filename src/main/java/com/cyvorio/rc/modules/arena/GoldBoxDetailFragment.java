package com.cyvorio.rc.modules.arena;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.b.a.a_2;
import com.b.a.j;
import com.b.a.l;
import com.b.a.n;
import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.utils.AnimationUtils;
import com.cyvorio.rc.base.bean.AddCoinResult;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.student.pk.R;

/**
 * 宝箱详情
 */

public class GoldBoxDetailFragment extends BaseFragment<MainNavigationFragment> {

    private LinearLayout rewardContainer;
    private ImageView goldBoxOpen;
    @AttachViewId(R.id.coin_count_txt)
    private TextView coinCountText;

    private OnOpenListener openListener;
    private AddCoinResult boxInfo;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        Bundle extra = getArguments();
        if (extra != null) {
            // boxInfo stays null when there are no arguments. onViewCreatedImpl reads
            // boxInfo.addCoin without a check, so callers must pass "gold_box_info".
            boxInfo = (AddCoinResult) extra.getSerializable("gold_box_info");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View rootView = View.inflate(getActivity(), R.layout.layout_gold_box_detail, null);
        rewardContainer = (LinearLayout) rootView.findViewById(R.id.reward_container);
        goldBoxOpen = (ImageView) rootView.findViewById(R.id.gold_box_open);
        // A tap anywhere calls openListener. setOpenListener must be called before the first tap,
        // or the call fails on null.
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
        coinCountText.setText("+" + boxInfo.addCoin);
        // The box shrinks to half size and bounces back to full size within 1000 ms.
        l pvhX = l
                .a("scaleX", new float[]{1.0F, 0.5F, 1.0F});
        l pvhY = l
                .a("scaleY", new float[]{1.0F, 0.5F, 1.0F});
        j jumpAnim = j.a(goldBoxOpen, new l[]{pvhX, pvhY});
        jumpAnim.a(new BounceInterpolator());
        jumpAnim.b(1000L);
        jumpAnim.a();
        jumpAnim.a((a_2.a_3) new AnimationUtils.AnimatorListenerAdapter() {
            @Override
            public void a(a_2 animator) {

            }

            @Override
            public void b(a_2 animator) {
                // Despite its name, this is the box's bottom edge. The reward starts with its
                // bottom on that edge and slides up to its layout position. For example, with box
                // bottom 400 and container bottom 900, it starts at -500 and ends at 0.
                int boxTop = goldBoxOpen.getBottom();
                // Made visible only after the bounce ends, so the reward is never seen before the
                // box animation finishes.
                rewardContainer.setVisibility(View.VISIBLE);
                l transY = l.
                        a("translationY", new float[]{boxTop - rewardContainer.getBottom(), 0.0F});
                l alpha = l.a("alpha", new float[]{0.0F, 1.0F});
                l sX = l.a("scaleX", new float[]{0.2F, 1.0F});
                l sY = l.a("scaleY", new float[]{0.2F, 1.0F});
                j rewardAnim = j.a(rewardContainer,
                        new l[]{transY, alpha, sX, sY});
                rewardAnim.a(new AccelerateInterpolator());
                rewardAnim.b(200L);
                rewardAnim.a();
            }

            @Override
            public void c(a_2 animator) {

            }

            @Override
            public void d(a_2 animator) {

            }

            @Override
            public void a(n valueAnimator) {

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
