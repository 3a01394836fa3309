/*
 * Shows every adapter item as a child laid out left to right, scrolled sideways by finger drags.
 * The private rebuild makes one child per item and runs on setAdapter and on every change the
 * adapter reports. onMeasure gives each child its natural width, and onLayout places the children
 * in a row shifted left by scrollX. Scrolling is done by moving the children in a new layout, not
 * by View scrolling. The gesture callbacks, scrollTo, setSelection and onLayout all share scrollX.
 */
package com.cyvorio.rc.widgets;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A list that lays its items out in a row and scrolls sideways. Every item of the adapter gets a
 * view; items are apart by the divider width.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    /**
     * The listener gets TOUCH_SCROLL on each onScroll callback of a drag, so it can arrive many
     * times in a row. It gets IDLE on every up or cancel, even after a plain tap.
     */
    public interface OnScrollStateChangedListener {
        enum ScrollState {
            SCROLL_STATE_IDLE, SCROLL_STATE_TOUCH_SCROLL
        }

        void onScrollStateChanged(ScrollState state);
    }

    private ListAdapter adapter;
    private int dividerWidth;
    /**
     * This is the pixel offset of the content. scrollTo keeps it within 0 to max(0, contentWidth -
     * width).
     */
    private int scrollX;
    /**
     * This is the last position given to setSelection, with no range check here. getSelectedView
     * guards the upper end.
     */
    private int selection;
    private OnScrollStateChangedListener scrollStateListener;
    private final GestureDetector gestures;

    /**
     * Any change or invalidation rebuilds all children. scrollX is kept as it was and is not
     * clamped again until the next scroll.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }

        @Override
        public void onInvalidated() {
            rebuild();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true marks the down as handled, so onTouchEvent returns true and the
                // view keeps getting the move and up events.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // dx is positive when the finger moves left. For example, scrollX 100 and a 30 px
                // drag to the left gives 130 before clamping.
                scrollTo(scrollX + (int) dx);
                notifyScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_TOUCH_SCROLL);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Hit rects and the event are both in this view's coordinates. The child index is
                // used as the position because rebuild adds one child per item in order.
                Rect r = new Rect();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    child.getHitRect(r);
                    if (r.contains((int) e.getX(), (int) e.getY())) {
                        performItemClick(child, i, adapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old adapter is unregistered first so that its changes no longer rebuild this view.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        scrollX = 0;
        rebuild();
    }

    private void rebuild() {
        // Every child is dropped and a fresh view is asked for with a null convertView, so nothing
        // is recycled.
        removeAllViewsInLayout();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                View child = adapter.getView(i, null, this);
                LayoutParams lp = child.getLayoutParams();
                if (lp == null) {
                    lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                }
                // Passing true skips a layout request per child; requestLayout below asks for a
                // layout once.
                addViewInLayout(child, i, lp, true);
            }
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Children get an UNSPECIFIED width so they take their natural width, and a height of at
        // most this view's height.
        int childHeightSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Each child starts after the previous one plus the divider. With widths 100 and 80,
        // divider 10 and scrollX 50, the children span -50..50 and 60..140.
        int x = -scrollX;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
            x += child.getMeasuredWidth() + dividerWidth;
        }
    }

    private int contentWidth() {
        int w = 0;
        for (int i = 0; i < getChildCount(); i++) {
            // There is a divider only between items, none at the end. Widths 100 and 80 with
            // divider 10 give 190.
            w += getChildAt(i).getMeasuredWidth() + (i > 0 ? dividerWidth : 0);
        }
        return w;
    }

    private void scrollTo(int x) {
        // For a content width of 190 and a view width of 150 the maximum is 40, so 130 becomes 40
        // and -5 becomes 0. Content narrower than the view cannot scroll.
        scrollX = Math.max(0, Math.min(x, Math.max(0, contentWidth() - getWidth())));
        // A layout, not just a redraw, is needed because onLayout is what applies scrollX.
        requestLayout();
    }

    private void notifyScrollState(OnScrollStateChangedListener.ScrollState state) {
        if (scrollStateListener != null) {
            scrollStateListener.onScrollStateChanged(state);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = gestures.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            notifyScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE);
        }
        return handled || super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only moves the detector handles are intercepted. Downs still reach the children, so
        // their own clicks keep working.
        return gestures.onTouchEvent(ev) && ev.getAction() == MotionEvent.ACTION_MOVE;
    }

    public void setDividerWidth(int width) {
        dividerWidth = width;
        requestLayout();
    }

    public int getDividerWidth() {
        return dividerWidth;
    }

    public void setOnScrollStateChangedListener(OnScrollStateChangedListener listener) {
        scrollStateListener = listener;
    }

    @Override
    public View getSelectedView() {
        return selection < getChildCount() ? getChildAt(selection) : null;
    }

    /** Scrolls the item at the position to the left edge. */
    @Override
    public void setSelection(int position) {
        selection = position;
        // The offset is the sum of the widths and dividers before the position. Position 2 with
        // widths 100 and 80 and divider 10 gives 200, before clamping.
        int x = 0;
        for (int i = 0; i < position && i < getChildCount(); i++) {
            x += getChildAt(i).getMeasuredWidth() + dividerWidth;
        }
        scrollTo(x);
    }

    @Override
    public int getFirstVisiblePosition() {
        for (int i = 0; i < getChildCount(); i++) {
            // This finds the first child whose right edge is past the left edge, and returns 0
            // when there are no children.
            if (getChildAt(i).getRight() > 0) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public int getLastVisiblePosition() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            // This finds the last child whose left edge is before the right edge, and returns -1
            // when none is.
            if (getChildAt(i).getLeft() < getWidth()) {
                return i;
            }
        }
        return -1;
    }
}
