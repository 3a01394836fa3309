/*
 * Wraps a ViewPager, centred inside a FrameLayout, so that several pages show side by side.
 * Neither view clips its children, which lets the pages beside the current one draw outside the
 * narrow pager. On each layout the pager is sized to one page width, chosen so that visibleCount
 * pages and their margins fill the wrapper. After the width changes, the pager jumps to the
 * adapter's middle item. Every touch is forwarded to the pager; on a finger lift, the page under
 * the finger is first made current, so tapping a side page brings it to the centre.
 */
package com.cyvorio.rc.widgets;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.cyvorio.rc.modules.reading.RoleIconView;
import com.cyvorio.rc.widgets.transformer.ScalePageTransformer;

public class SuperViewPager extends FrameLayout {
    private ViewPager viewPager;
    private int visibleCount = 3;

    public SuperViewPager(@NonNull Context context) {
        super(context);
        initViews();
    }

    public SuperViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SuperViewPager(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
                // Both the wrapper and the pager must leave clipping off, or side pages drawn
                // beyond the pager's bounds would be cut away.
                setClipChildren(false);

        viewPager = new ViewPager(getContext());
        viewPager.setClipChildren(false);
        viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);

        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        addView(viewPager, params);
    }

    public void setAdapter(PagerAdapter adapter) {
        viewPager.setAdapter(adapter);
        // The offscreen limit is read from visibleCount here, so setVisibleCount must be called
        // before setAdapter for this limit to change.
        viewPager.setOffscreenPageLimit(visibleCount);
        // The true argument makes the pager draw its pages in reverse order while the transformer
        // is applied.
        viewPager.setPageTransformer(true, new ScalePageTransformer());
    }

    public void setVisibleCount(int visibleCount) {
        this.visibleCount = visibleCount;
    }

    public void setPageTransformer(ViewPager.PageTransformer transformer) {
        viewPager.setPageTransformer(true, transformer);
    }

    public void setPageMargin(int margin) {
        viewPager.setPageMargin(margin);
    }

    public boolean canScrollLeft() {
        return viewPager.arrowScroll(View.FOCUS_LEFT);
    }

    public boolean canScrollRight() {
        return viewPager.arrowScroll(View.FOCUS_RIGHT);
    }

    public void setCurrentItem(int item) {
        viewPager.setCurrentItem(item);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        viewPager.setOnPageChangeListener(listener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the finger lift selects a page, and the event still goes on to the pager below, so
        // swipes and drags behave as usual.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            View view = findChildAt(ev);
            if (view != null) {
                // Derives the page position from where the pager laid the child out: pages sit one
                // page width plus margin apart, counted from the current page at the scroll offset.
                int targetIndex = viewPager.getCurrentItem() + Math.round((float) (view.getLeft()
                        - viewPager.getScrollX()) / (viewPager.getWidth() + viewPager.getPageMargin()));
                // Example: current item 5, pager width 300, margin 20, scrollX 1600 and child left
                // 1920 give round(320 / 320) = 1, so the target is 6.
                if (viewPager.getCurrentItem() != targetIndex) {
                    setCurrentItem(targetIndex);
                }
            }

        }
        return viewPager.dispatchTouchEvent(ev);
    }
    int[] location = new int[2];

    // Returns the page view lying under the touch point, or null if none does.
    private View findChildAt(MotionEvent ev) {
        RoleIconView testedView = null;
        int i = 0;
        int count = viewPager.getChildCount();
        int[] location = new int[2];
        float x = ev.getRawX();
        float y = ev.getRawY();
        for (; i < count; i++) {
            // The cast requires every pager child to be a RoleIconView; any other child type
            // throws ClassCastException.
            testedView = (RoleIconView) viewPager.getChildAt(i);
            // Screen coordinates are compared with getRawX/getRawY, so the check holds even for
            // children laid out beyond the pager's own bounds.
            testedView.getLocationOnScreen(location);
            String id = testedView.role.roleId;
            int left = location[0];
            int top = location[1];
            int right = location[0] + testedView.getWidth();
            int bottom = location[1] + testedView.getHeight();
            // Strict comparisons mean a touch exactly on a child's edge matches no page.
            if (x > left && x < right && y > top && y < bottom) {
                return testedView;
            }
        }
        return null;
    }

    private int pageWidth;

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Example: width 1000, visibleCount 3, margin 20 gives (1000 - 40) / 3 = 320 with integer
        // division; a visibleCount of 0 would divide by zero.
        pageWidth = (getWidth() - (visibleCount - 1) * viewPager.getPageMargin()) / visibleCount;
        LayoutParams layoutParams = (LayoutParams) viewPager.getLayoutParams();
        // The width is only reassigned when it differs, so the layout pass settles instead of
        // requesting layout again on every onLayout.
        if (layoutParams.width != pageWidth) {
            layoutParams.width = pageWidth;
            viewPager.requestLayout();
            // Posting runs the centring after the pager has been laid out at its new width; an
            // adapter with 7 items centres on item 3.
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    if (viewPager.getAdapter() != null) {
                        viewPager.setCurrentItem(viewPager.getAdapter().getCount() / 2);
                    }
                }
            });
        }
    }

    public int getCurrentItem() {
        return viewPager.getCurrentItem();
    }
}
