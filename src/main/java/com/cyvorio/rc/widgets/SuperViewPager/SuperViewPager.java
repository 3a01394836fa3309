/*
 * Shows a horizontal gallery: a ViewPager narrower than this frame is centred in it, and clipping
 * is off so neighbouring pages stay visible at the sides. On each layout the pager width is set so
 * that visibleCount pages and their margins fill the frame. When that width changes, the pager
 * jumps to fixedSelection or else to the middle item. Every touch event is forwarded straight to
 * the pager. A release within the touch slop counts as a tap on the page under the finger: it goes
 * to the click listener if one is set, and otherwise scrolls to that page.
 */
package com.cyvorio.rc.widgets.SuperViewPager;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.support.v4.view.ViewPager;
import android.widget.FrameLayout;

/**
 * 这是一个画廊视图，通过对于ViewPager的二次封装实现
 */
public class SuperViewPager<T extends View> extends FrameLayout {
    private ViewPager viewPager;
    private int pageWidth;
    //可视item数量，默认3
    private int visibleCount = 3;

    private OnItemClickListener itemClickListener;
    int[] location = new int[2];
    private float downRawX;
    private float downRawY;

    /**
     * Horizontal shift applied to the pager in onLayout: a positive value becomes the left margin,
     * and zero or a negative value becomes the right margin.
     */
    private int offsetX = 0;
    /**
     * Item to select after layout; a negative or out-of-range value selects the middle item
     * instead.
     */
    private int fixedSelection = -1;

    public SuperViewPager(@NonNull Context context) {
        super(context);
        initViews();
    }

    public SuperViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SuperViewPager(@NonNull Context context, @Nullable AttributeSet attrs,
                          @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    private void initViews() {
        //设置显示视图范围外
        setClipChildren(false);

        //VIewPager
        viewPager = new ViewPager(getContext());
        viewPager.setClipChildren(false);
        viewPager.setOverScrollMode(OVER_SCROLL_NEVER);
        // Provisional limit; setAdapter replaces it with visibleCount + 2.
        viewPager.setOffscreenPageLimit(5);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        addView(viewPager, params);
    }

    public void setAdapter(SuperPagerAdapter adapter) {
        viewPager.setAdapter(adapter);
        // The limit is computed from visibleCount as it stands now, so setVisibleCount must be
        // called before setAdapter to affect it; with the default of 3, five pages are kept on
        // each side.
        viewPager.setOffscreenPageLimit(visibleCount + 2);
    }

    public void setVisibleCount(int count) {
        visibleCount = count;
    }

    public void setPageTransformer(ViewPager.PageTransformer transformer) {
        viewPager.setPageTransformer(false, transformer);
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

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        viewPager.setOnPageChangeListener(listener);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (getParent() != null) {
            // Asks the parent chain not to intercept, so drags stay with the pager even inside a
            // scrolling container.
            requestDisallowInterceptTouchEvent(true);
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (getParent() != null) {
            requestDisallowInterceptTouchEvent(true);
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Raw screen coordinates are kept so that the slop test on release measures finger
            // travel on screen.
            downRawX = ev.getRawX();
            downRawY = ev.getRawY();
        }
        // Tap handling runs on a release over a page that stayed within the touch slop. It is
        // skipped while a fake drag is active.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            if (!viewPager.isFakeDragging()
                    && Math.abs(ev.getRawX() - downRawX) <= touchSlop
                    && Math.abs(ev.getRawY() - downRawY) <= touchSlop) {
                View view = findChildUnder(ev);
                if (view != null) {
                    // This is the child's order inside the pager, not the adapter position worked
                    // out in the else branch.
                    int index = viewPager.indexOfChild(view);
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(view, index);
                    } else {
                        // The page position comes from where the pager laid the child out: pages
                        // sit one page width plus margin apart, counted from the current page at
                        // the scroll offset.
                        int position = viewPager.getCurrentItem() + Math.round((float) (view.getLeft()
                                - viewPager.getScrollX()) / (viewPager.getWidth() + viewPager.getPageMargin()));
                        // Example: page width 340, margin 30 and current item 5. A child whose
                        // left edge is 370 px past the scroll offset gives 5 + round(370 / 370) =
                        // 6, so item 6 is selected.
                        if (viewPager.getCurrentItem() != position) {
                            setCurrentItem(position);
                        }
                    }
                }
            }
        }
        // Every event, including one outside the pager's own bounds, goes to the pager, so drags
        // on the visible side pages also move it; the tap handling above does not consume the
        // event.
        return viewPager.dispatchTouchEvent(ev);
    }

    private View findChildUnder(MotionEvent ev) {
        // Scans the pager's children in child order and returns the first whose on-screen
        // rectangle strictly contains the raw touch point; a point on an edge does not count, and
        // null is returned when nothing matches.
        int count = viewPager.getChildCount();
        int childTop, childBottom, childLeft, childRight;
        int screenXY[] = new int[2];
        boolean hit = false;
        float x = ev.getRawX();
        float y = ev.getRawY();
        View view = null;
        for (int i = 0; i < count; i++) {
            view = viewPager.getChildAt(i);
            view.getLocationOnScreen(screenXY);
            childLeft = screenXY[0];
            childTop = screenXY[1];
            childRight = screenXY[0] + view.getWidth();
            childBottom = screenXY[1] + view.getHeight();

            hit = (x > childLeft && x < childRight
                    && y > childTop && y < childBottom);
            if (hit) {
                break;
            }
        }
        // The flag is needed because view still holds the last child when the loop ends without a
        // match.
        if (hit) {
            return view;
        } else {
            return null;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Splits the frame width among visibleCount pages with a margin between each pair: width
        // 1080, margin 30 and 3 pages give (1080 - 2 * 30) / 3 = 340.
        pageWidth = (getWidth() - (visibleCount - 1) * viewPager.getPageMargin()) / visibleCount;
        LayoutParams rlp = (LayoutParams) viewPager.getLayoutParams();
        // Runs only when the computed width differs from the current one, so a new visibleCount or
        // margin takes effect at the next layout that changes the width, and each such change
        // selects the start item again.
        if (rlp.width != pageWidth) {
            rlp.width = pageWidth;
            if (offsetX > 0) {
                rlp.leftMargin = offsetX;
            } else {
                rlp.rightMargin = offsetX;
            }
            viewPager.requestLayout();
            //设置初始位置为数据中间
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    if (viewPager.getAdapter() != null) {
                        // With 7 items and no valid fixedSelection, this selects item 7 / 2 = 3.
                        if (fixedSelection >= 0 && fixedSelection < viewPager.getAdapter().getCount()) {
                            viewPager.setCurrentItem(fixedSelection);
                        } else {
                            viewPager.setCurrentItem(viewPager.getAdapter().getCount() / 2);
                        }
                    }
                }
            });
        }
    }

    public void setOffSetX(int offset) {
        offsetX = offset;
    }

    public void setFixedSelection(int fixedSelection) {
        this.fixedSelection = fixedSelection;
    }

    /**
     * 获取当前滑到那一项
     */
    public int getCurrentItem() {
        return viewPager.getCurrentItem();
    }

    public void setCurrentItem(int item) {
        viewPager.setCurrentItem(item);
    }

    public interface OnItemClickListener<T extends View> {
        void onItemClick(@NonNull T view, int index);
    }
}
