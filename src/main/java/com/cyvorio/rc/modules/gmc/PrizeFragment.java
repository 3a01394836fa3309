/*
 * Shows a single prize. The icon is picked from the prize type, the name text is built from the
 * prize name and count, and an entrance animation grows and lifts the icon before the texts
 * appear. setPrize has to be called before the view is created, because the prize is read only in
 * onViewCreatedImpl. Tapping the root layout closes the fragment.
 */
package com.cyvorio.rc.modules.gmc;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;
import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.base.bean.PrizeResult;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.student.pk.R;

/**
 * 领取关底奖励的Fragment
 */
public class PrizeFragment extends BaseFragment<MainNavigationFragment> {

    /** 奖励类型图片 */
    @AttachViewId(R.id.prize_icon_img)
    private ImageView prizeIcon;

    /** 提示信息 */
    @AttachViewId(R.id.prize_tips_text)
    private TextView prizeTips;

    /** 奖励信息 */
    @AttachViewId(R.id.prize_name_text)
    private TextView prizeName;

    /** 关卡奖励实体 */
    private PrizeResult prize;


    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
    }


    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_gmc_prize, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        view.findViewById(R.id.prize_content_root_layout).setOnClickListener(clickListener);
        // Both texts start hidden and appear only when the icon animation ends.
        prizeName.setVisibility(View.GONE);
        prizeTips.setVisibility(View.GONE);
        if (prize != null) {
            // Prize types other than 1, 2, 3 and 12 keep whatever icon the layout sets.
            switch (prize.prizeType) {
                case 1:// 能量卡
                    prizeIcon.setImageResource(R.drawable.treasure_type_power_card);
                    break;
                case 2:// 金币
                    prizeIcon.setImageResource(R.drawable.treasure_type_coins);
                    break;
                case 12:// 笔记本
                    prizeIcon.setImageResource(R.drawable.treasure_type_star_notebook);
                    break;
                case 3:// 钥匙
                    prizeIcon.setImageResource(R.drawable.treasure_type_map_keys);
                    break;
            }
            if (prize.prizeName != null) {
                // The text joins the name, an "X" and the count; a count of 5 gives the name
                // followed by "X5". With a null name the text stays as the layout sets it.
                prizeName.setText(prize.prizeName + "X" + prize.prizeCount);
            }
        }
        playEntranceAnimation();
    }

    /**
     * 简单的领取奖励动画实现
     */
    private void playEntranceAnimation() {
        // The icon scales from 20% to full size while rising by 60dp converted to pixels. All
        // three properties run in one 500 ms animator, so they move in step.
        PropertyValuesHolder translationYHolder = PropertyValuesHolder.ofFloat("translationY",
                0.0f, -DensityUtils.dip2px(60.0f));
        PropertyValuesHolder scaleYHolder = PropertyValuesHolder.ofFloat("scaleY", 0.2f, 1.0f);
        PropertyValuesHolder scaleXHolder = PropertyValuesHolder.ofFloat("scaleX", 0.2f, 1.0f);
        ObjectAnimator iconAnimator = ObjectAnimator.ofPropertyValuesHolder(prizeIcon, scaleXHolder, scaleYHolder, translationYHolder);
        iconAnimator.setDuration(500L);
        iconAnimator.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(com.nineoldandroids.animation.Animator animator) {

            }

            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {
                // The name alone then slides up by the same 60dp over 500 ms; the tips text stays
                // where it is.
                prizeName.setVisibility(View.VISIBLE);
                prizeTips.setVisibility(View.VISIBLE);
                ObjectAnimator nameAnimator = ObjectAnimator.ofFloat(prizeName, "translationY", 0.0f, -DensityUtils.dip2px(60f));
                nameAnimator.setDuration(500L);
                nameAnimator.start();
            }

            @Override
            public void onAnimationCancel(com.nineoldandroids.animation.Animator animator) {

            }

            @Override
            public void onAnimationRepeat(com.nineoldandroids.animation.Animator animator) {

            }
        });
        iconAnimator.start();
    }

    /**
     * 设置关卡奖励实体
     */
    public void setPrize(PrizeResult prize) {
        this.prize = prize;
    }


    /**
     * 设置点击监听
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the root layout id closes the fragment, and this listener is attached only to
            // that view.
            switch (v.getId()) {
                case R.id.prize_content_root_layout:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

}
