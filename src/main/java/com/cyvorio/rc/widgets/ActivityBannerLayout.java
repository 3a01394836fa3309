/*
 * Hosts an inflated layout that holds a ViewPager and a row of hint indicators, and pages the
 * banner forward with an endlessly repeating animator. onFinishInflate looks up both views, sizes
 * the pager from the window width and builds the animator, so the listener relies on that method
 * having run first. Pager item i is marked by indicator child i-1 in the hint panel.
 */
package com.cyvorio.rc.widgets;

import com.nineoldandroids.animation.Animator;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.nineoldandroids.animation.ValueAnimator;
import com.cyvorio.rc.student.pk.R;

/**
 * 首页活动平铺列表
 */
public class ActivityBannerLayout extends FrameLayout {
    /**
     * 间隔
     */
    private int interval = 3000;

    /**
     * 展示页面viewPager
     */
    private ViewPager viewPager;
    /**
     * 图片指示器
     */
    private LinearLayout hintPanel;
    /**
     * 页数
     */
    private int pageCount;

    /**
     * 动画
     */
    private ValueAnimator animator;

    /**
     * 动画监听器
     */
    private Animator.AnimatorListener pageListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {

        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            // Runs once per interval (3000 ms), because the animator restarts indefinitely. The
            // current item must be at least 1, since indicator child index-1 is deselected here.
            int index = viewPager.getCurrentItem();
            hintPanel.getChildAt(index - 1).setSelected(false);
            viewPager.setCurrentItem(index + 1, true);
            if(index + 1 == pageCount -1){
            }
            // Maps the new position back into the indicator range, so pageCount must exceed 2 or
            // the modulo divides by zero. Example with pageCount 5: from item 3 the pager moves to
            // 4, index becomes 3 % 3 + 1 = 1, and indicator 0 is selected.
            index = index % (pageCount - 2) + 1;
            hintPanel.getChildAt(index - 1).setSelected(true);
        }
    };


    public ActivityBannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.layout_activity_banner, this);
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        // Keeps a 20:7 aspect ratio; a 1080 px wide window gives a pager 378 px tall.
        viewPager.getLayoutParams().height = getWindowWidth() * 7 / 20;
        viewPager.setOffscreenPageLimit(1);
        hintPanel = (LinearLayout) findViewById(R.id.hint_panel);
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(interval);
        // Each repeat fires onAnimationRepeat, which is what turns the page; no update listener
        // reads the animated float values.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setInterpolator(new LinearInterpolator());
        animator.addListener(pageListener);
    }

    private int getWindowWidth() {
        return ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getWidth();
    }
}
