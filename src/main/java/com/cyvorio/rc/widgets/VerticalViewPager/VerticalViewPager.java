/*
 * Shows a row of adapter pages that the user turns with vertical finger movement. Every page from
 * the adapter is instantiated at once and laid out left to right, with page i at x = i × width,
 * and the pager scrolls horizontally so that scrollX / width is the current page. A vertical drag
 * is scaled into horizontal scroll, a release picks a page from the offset and fling speed, and
 * the Scroller animates there through computeScroll. Each scroll change and layout passes every
 * page's distance from the view to the transformer, and reports the offset and state changes to
 * the single listener.
 */
package com.cyvorio.rc.widgets.VerticalViewPager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * A pager that turns its pages up and down. Pages sit side by side as in a plain pager and a
 * vertical drag moves them; the page transformer (a {@link VerticalPageTransformer}) turns that
 * movement into an upward or downward one.
 */
public class VerticalViewPager extends ViewGroup {

    public interface PageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    public interface OnPageChangeListener extends PageChangeListener {
    }

    public interface PageTransformer {
        /** @param position the page's place from the current one: 0 current, -1 before, 1 after */
        void transformPage(View page, float position);
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {
        public LayoutParams() {
            super(MATCH_PARENT, MATCH_PARENT);
        }
    }

    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    protected VerticalPagerAdapter adapter;
    private final Object[] noItems = new Object[0];
    private Object[] items = noItems;
    private int currentItem;
    private PageChangeListener listener;
    private PageTransformer transformer;
    private float minPageOffset;
    private final Scroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private VelocityTracker velocityTracker;
    private float downY;
    private float lastY;
    private boolean dragging;
    private int scrollState = SCROLL_STATE_IDLE;

    public VerticalViewPager(Context context) {
        this(context, null);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();
        // Four times the platform's minimum fling speed, so only a clearly fast release skips to
        // the neighbouring page instead of snapping to the nearest.
        minFlingVelocity = config.getScaledMinimumFlingVelocity() * 4;
        setChildrenDrawingOrderEnabled(true);
    }

    public void setAdapter(VerticalPagerAdapter adapter) {
        // The old adapter destroys every item it made, inside its own startUpdate/finishUpdate
        // pair, before the new adapter is taken.
        if (this.adapter != null) {
            this.adapter.startUpdate(this);
            for (int i = 0; i < items.length; i++) {
                this.adapter.destroyItem(this, i, items[i]);
            }
            this.adapter.finishUpdate(this);
        }
        this.adapter = adapter;
        // Reset before the new adapter is read, so a null adapter leaves an empty pager on page 0.
        items = noItems;
        currentItem = 0;
        scrollTo(0, 0);
        if (adapter != null) {
            adapter.startUpdate(this);
            items = new Object[adapter.getCount()];
            // All pages are instantiated up front and kept; a pager with n pages holds n items
            // until the adapter changes.
            for (int i = 0; i < items.length; i++) {
                items[i] = adapter.instantiateItem(this, i);
            }
            if (items.length > 0) {
                adapter.setPrimaryItem(this, 0, items[0]);
            }
            adapter.finishUpdate(this);
        }
        requestLayout();
    }

    public VerticalPagerAdapter getAdapter() {
        return adapter;
    }

    public void setOnPageChangeListener(PageChangeListener listener) {
        this.listener = listener;
    }

    public void setPageTransformer(boolean reverseDrawingOrder, PageTransformer transformer) {
        this.transformer = transformer;
        invalidate();
    }

    /** All pages are kept; the limit is taken for the callers' sake. */
    public void setOffscreenPageLimit(int limit) {
    }

    /** How far a page must be turned before it counts as the next, as a share of a page. */
    public void setMinPageOffset(float offset) {
        minPageOffset = offset;
    }

    public float getMinPageOffset() {
        return minPageOffset;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        if (items.length == 0) {
            return;
        }
        // Clamps to the page range, e.g. 7 with 5 pages gives 4. Items is non-empty only when an
        // adapter is set, so adapter is not null below.
        item = Math.max(0, Math.min(item, items.length - 1));
        int target = item * getWidth();
        boolean changed = item != currentItem;
        currentItem = item;
        // Before the first layout the width is 0, so the pager jumps instead of animating;
        // onLayout then scrolls to currentItem × width once the size is known.
        if (smoothScroll && getWidth() > 0) {
            setScrollState(SCROLL_STATE_SETTLING);
            scroller.startScroll(getScrollX(), 0, target - getScrollX(), 0, 300);
            invalidate();
        } else {
            scrollTo(target, 0);
        }
        // Selecting the page that is already current scrolls back to it but calls neither
        // setPrimaryItem nor onPageSelected.
        if (changed) {
            adapter.setPrimaryItem(this, item, items[item]);
            if (listener != null) {
                listener.onPageSelected(item);
            }
        }
    }

    /**
     * Finds the child that the adapter matches to the item at this position, searching all
     * children on each call; null when that page's view is not a child.
     */
    private View pageView(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (adapter.isViewFromObject(child, items[position])) {
                return child;
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        for (int i = 0; i < getChildCount(); i++) {
            // Every page is measured exactly to the pager's own size.
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int position = 0; position < items.length; position++) {
            View page = pageView(position);
            if (page != null) {
                // Page i sits one full width right of page i−1, e.g. with width 1080 page 2 spans
                // x 2160 to 3240.
                page.layout(position * width, 0, position * width + width, b - t);
            }
        }
        // Restores the current page after a size change, since the old scrollX was in units of the
        // old width.
        scrollTo(currentItem * width, 0);
        transformPages();
    }

    private void transformPages() {
        int width = getWidth();
        if (width == 0 || adapter == null) {
            return;
        }
        for (int position = 0; position < items.length; position++) {
            View page = pageView(position);
            if (page != null && transformer != null) {
                // The page's distance from the view in pages, e.g. left 3240, scrollX 2700 and
                // width 1080 give 0.5, half a page after.
                transformer.transformPage(page, (page.getLeft() - getScrollX()) / (float) width);
            }
        }
        if (listener != null) {
            // Integer division gives the page at the left edge and the remainder its pixel offset,
            // e.g. scrollX 2700 over width 1080 gives page 2, 540 pixels, offset 0.5.
            int position = getScrollX() / width;
            int pixels = getScrollX() - position * width;
            listener.onPageScrolled(position, pixels / (float) width, pixels);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        transformPages();
    }

    @Override
    public void computeScroll() {
        // While the animation runs, each frame moves to the next position and asks for another
        // frame; the first frame after it ends turns a settling state to idle.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidate();
        } else if (scrollState == SCROLL_STATE_SETTLING) {
            setScrollState(SCROLL_STATE_IDLE);
        }
    }

    private void setScrollState(int state) {
        // Repeated states are dropped, so the listener hears each change once.
        if (scrollState != state) {
            scrollState = state;
            if (listener != null) {
                listener.onPageScrollStateChanged(state);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                // A touch that lands while a page is still settling is taken at once, so the user
                // can catch the moving page.
                dragging = !scroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                // Only vertical travel beyond the touch slop starts a drag. lastY moves to the
                // current point so the drag starts here rather than jumping by the slop.
                if (Math.abs(ev.getY() - downY) > touchSlop) {
                    dragging = true;
                    lastY = ev.getY();
                }
                break;
            default:
                // Up, cancel and any other action end the drag and leave the touch to the
                // children.
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With no pages the event is not consumed, so the touch can go elsewhere.
        if (adapter == null || items.length == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a settling animation where it is, so the finger takes the page from its
                // current position.
                scroller.abortAnimation();
                downY = lastY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                setScrollState(SCROLL_STATE_DRAGGING);
                // The largest scrollX, at the left edge of the last page. The move below is
                // clamped to 0..max and scaled by width over height, e.g. at 1080 × 1920 a
                // 192-pixel upward move adds 108, a tenth of a page. The height is taken as at
                // least 1 so the division cannot be by zero.
                int max = (items.length - 1) * getWidth();
                // Dragging up turns to the next page, so the finger's upward way moves the row left.
                int x = (int) Math.max(0, Math.min(max, getScrollX() + (lastY - ev.getY()) * getWidth() / Math.max(1, getHeight())));
                scrollTo(x, 0);
                // lastY advances on each move, so each event adds only its own travel.
                lastY = ev.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Velocity is in pixels per second. The tracker is recycled here and a new one is
                // obtained on the next touch.
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                // The page offset at release, e.g. 2.3 when scrollX is 2484 with width 1080.
                float offset = getScrollX() / (float) Math.max(1, getWidth());
                int target;
                // A negative Y velocity is an upward fling and goes to the next page (2.3 → 3),
                // and a downward one goes back (2.3 → 2). A slow release rounds to the nearest
                // page (2.3 → 2, 2.6 → 3).
                if (velocity < -minFlingVelocity) {
                    target = (int) Math.ceil(offset);
                } else if (velocity > minFlingVelocity) {
                    target = (int) Math.floor(offset);
                } else {
                    target = Math.round(offset);
                }
                setCurrentItem(target, true);
                // When setCurrentItem jumped instead of animating because the width was 0, no
                // computeScroll ends the gesture, so idle is set here.
                if (scroller.isFinished()) {
                    setScrollState(SCROLL_STATE_IDLE);
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }
}
