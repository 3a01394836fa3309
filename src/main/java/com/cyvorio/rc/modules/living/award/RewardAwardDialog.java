package com.cyvorio.rc.modules.living.award;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.b.a.a_2;
import com.b.a.c_2;
import com.b.a.j;
import com.b.a.l;
import com.b.a.n;
import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.student.pk.R;

/**
 * 金币、积分奖励弹出对话框
 */
public class RewardAwardDialog extends BaseDialog implements View.OnClickListener {

    @AttachViewId(R.id.view_parent)
    private View parentView;

    @AttachViewId(R.id.iv_reward_stars)
    private View starsView;

    @AttachViewId(R.id.iv_reward_shining)
    private View shiningView;

    /**
     * Its top margin is forced to 164dp in code, overriding the layout value.
     */
    @AttachViewId(R.id.iv_reward_type)
    private ImageView typeIcon;

    @AttachViewId(R.id.tv_award_count)
    private TextView countText;

    @AttachViewId(R.id.tv_award_desc)
    private TextView descText;

    @AttachViewId(R.id.btn_ensure)
    private View ensureButton;

    // 奖励的类型，金币还是积分
    private RewardType rewardType = RewardType.GOLD;
    // 确认按钮是否显示
    private boolean showEnsureButton = true;

    private j starsAnimator;
    private j rotateAnimator;
    private j scaleXAnimator;
    private j scaleYAnimator;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
    }

    @Override
    public View onCreateView() {
        return View.inflate(getActivityIn(), R.layout.dialog_popover_result_award, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        mRootView.setBackgroundColor(getResources().getColor(com.cyvorio.dotread.R.color.color_black_60));
        ensureButton.setOnClickListener(this);
        parentView.setOnClickListener(this);
        // The texts and button start invisible and are revealed by their fade animations once the
        // shine has expanded.
        countText.setVisibility(View.INVISIBLE);
        descText.setVisibility(View.INVISIBLE);
        ensureButton.setVisibility(View.INVISIBLE);
        ((RelativeLayout.LayoutParams) typeIcon.getLayoutParams()).topMargin = DensityUtils.dip2px(164.0f);
        startAnimations();
        updateTexts();
    }

    public void setRewardType(RewardType rewardType) {
        this.rewardType = rewardType;
    }

    /**
     * Both types use the same description and the same amount, 10; only the count label differs.
     */
    private void updateTexts() {
        switch (rewardType) {
            case GOLD:
                countText.setText("金币+10");
                descText.setText("知识点三星奖励");
                break;
            case INTEGRAL:
                countText.setText("积分+10");
                descText.setText("知识点三星奖励");
                break;
        }
    }

    /**
     * Any previous set is cancelled first, so calling this again never leaves duplicate looping
     * animations running.
     */
    private void startAnimations() {
        cancelAnimations();
        l alphaValue = l.a("alpha", new float[]{0.0f, 1.0f, 0.0f});
        l rotationValue = l.a("rotation", new float[]{0.0f, 360.0f});
        l scaleXValue = l.a("scaleX", new float[]{0.0f, 1.0f});
        l scaleYValue = l.a("ScaleY", new float[]{0.0f, 1.0f});
        // 星星闪烁
        starsAnimator = j.a(starsView, new l[]{alphaValue});
        starsAnimator.b(2000L);
        starsAnimator.a(-1);
        starsAnimator.b(1);
        starsAnimator.a(new LinearInterpolator());
        // 光芒旋转
        rotateAnimator = j.a(shiningView, new l[]{rotationValue});
        rotateAnimator.b(5000L);
        rotateAnimator.a(-1);
        rotateAnimator.b(1);
        rotateAnimator.a(new LinearInterpolator());
        // 光芒缩放展开，结束后显示奖励文字
        scaleXAnimator = j.a(shiningView, new l[]{scaleXValue});
        scaleXAnimator.b(250L);
        scaleXAnimator.a(new AccelerateInterpolator());
        scaleXAnimator.a(new SimpleAnimatorListener() {
            @Override
            public void b(a_2 animation) {
                RewardAwardDialog.this.showCountAnimation();
                RewardAwardDialog.this.showDescAnimation();
            }
        });
        scaleYAnimator = j.a(shiningView, new l[]{scaleYValue});
        scaleYAnimator.b(250L);
        scaleYAnimator.a(new AccelerateInterpolator());

        starsAnimator.a();
        rotateAnimator.a();
        scaleXAnimator.a();
        scaleYAnimator.a();
    }

    /**
     * Each reference is nulled after cancelling, so repeat calls, from the click, the dismiss
     * chain and onDestroyViewImpl, are harmless.
     */
    private void cancelAnimations() {
        if (starsAnimator != null) {
            starsAnimator.c();
            starsAnimator = null;
        }
        if (rotateAnimator != null) {
            rotateAnimator.c();
            rotateAnimator = null;
        }
        if (scaleXAnimator != null) {
            scaleXAnimator.c();
            scaleXAnimator = null;
        }
        if (scaleYAnimator != null) {
            scaleYAnimator.c();
            scaleYAnimator = null;
        }
    }

    private void showCountAnimation() {
        l alphaValue = l.a("alpha", new float[]{0.0f, 1.0f});
        j countAnimator = j.a(countText, new l[]{alphaValue});
        countAnimator.b(250L);
        countAnimator.a(new AccelerateInterpolator());
        countAnimator.a(new SimpleAnimatorListener() {
            @Override
            public void a(a_2 animation) {
                RewardAwardDialog.this.countText.setVisibility(View.VISIBLE);
            }

            @Override
            public void b(a_2 animation) {
                // The ensure button is chained after the count fade, so it appears 250 ms after
                // the shine has expanded, unless ensure was already clicked.
                if (showEnsureButton) {
                    RewardAwardDialog.this.showEnsureAnimation();
                }
            }
        });
        countAnimator.a();
    }

    private void showDescAnimation() {
        l alphaValue = l.a("alpha", new float[]{0.0f, 1.0f});
        j descAnimator = j.a(descText, new l[]{alphaValue});
        descAnimator.b(250L);
        descAnimator.a(new AccelerateInterpolator());
        descAnimator.a(new SimpleAnimatorListener() {
            @Override
            public void a(a_2 animation) {
                RewardAwardDialog.this.descText.setVisibility(View.VISIBLE);
            }

            @Override
            public void b(a_2 animation) {

            }
        });
        descAnimator.a();
    }

    private void showEnsureAnimation() {
        l alphaValue = l.a("alpha", new float[]{0.0f, 1.0f});
        j ensureAnimator = j.a(ensureButton, new l[]{alphaValue});
        ensureAnimator.b(250L);
        ensureAnimator.a(new AccelerateInterpolator());
        ensureAnimator.a(new SimpleAnimatorListener() {
            @Override
            public void a(a_2 animation) {
                RewardAwardDialog.this.ensureButton.setVisibility(View.VISIBLE);
            }
        });
        ensureAnimator.a();
    }

    /**
     * Five 200 ms steps are chained, each hiding one layer after the one before: icon, then
     * animations stopped, then texts, then button. That is about 1 s in total.
     */
    private void dismissWithAnimation() {
        c_2 animatorSet = new c_2();
        n ensureFirst = n.b(0.0f, 1.0f);
        ensureFirst.c(200L);
        ensureFirst.a(new SimpleAnimatorListener() {
            @Override
            public void b(a_2 animation) {
                ensureButton.setVisibility(View.INVISIBLE);
            }
        });
        n countSecond = n.b(0.0f, 1.0f);
        countSecond.c(200L);
        countSecond.a(new SimpleAnimatorListener() {
            @Override
            public void b(a_2 animation) {
                countText.setVisibility(View.INVISIBLE);
                descText.setVisibility(View.INVISIBLE);
            }
        });
        n stopThird = n.b(0.0f, 1.0f);
        stopThird.c(200L);
        stopThird.a(new SimpleAnimatorListener() {
            @Override
            public void b(a_2 animation) {
                cancelAnimations();
            }
        });
        n hideFourth = n.b(0.0f, 1.0f);
        hideFourth.c(200L);
        hideFourth.a(new SimpleAnimatorListener() {
            @Override
            public void b(a_2 animation) {
                typeIcon.setVisibility(View.INVISIBLE);
            }
        });
        n beginFifth = n.b(0.0f, 1.0f);
        beginFifth.c(200L);
        animatorSet.a(beginFifth).c(hideFourth);
        animatorSet.a(hideFourth).c(stopThird);
        animatorSet.a(stopThird).c(countSecond);
        animatorSet.a(countSecond).c(ensureFirst);
        animatorSet.a();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ensure:
                // Set before dismissing so a pending count-fade callback skips the button.
                showEnsureButton = false;
                dismissWithAnimation();
                finish();
                break;
            case R.id.view_parent:
                // Tapping outside stops the animations at once, with no staged hide.
                cancelAnimations();
                finish();
                break;
        }
    }

    @Override
    public void onDestroyViewImpl() {
        // Animations are cancelled before the view goes, so the looping ones stop holding the
        // views.
        cancelAnimations();
        super.onDestroyViewImpl();
    }

    // 动画监听接口类，为了避免某些动画监听只需要实现其中的一个或者两个而不得不实现全部
    public static class SimpleAnimatorListener implements a_2.a_3 {
        @Override
        public void a(a_2 animation) {

        }

        @Override
        public void b(a_2 animation) {

        }

        @Override
        public void c(a_2 animation) {

        }

        @Override
        public void d(a_2 animation) {

        }
    }

    // 奖励的类型
    public enum RewardType {
        GOLD, INTEGRAL
    }
}
