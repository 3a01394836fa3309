/*
 * A ListView that draws three extra views over its rows: a pinned section header at the top, an
 * index bar inset along the right edge, and a preview just left of the bar. The host supplies the
 * views through the setters and a PinyinIndexAdapter through setAdapter. onMeasure and onLayout
 * size and place the views, and dispatchDraw paints them after the rows. updatePinnedHeader runs
 * from onLayout and from the adapter's onScroll and asks the adapter for the header state. Touches
 * go to the index bar first; when it consumes one, onIndexChanged scrolls to the section and
 * stores the touch Y that places the preview.
 */
package com.cyvorio.rc.widgets.pinned;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvorio.rc.student.pk.R;

public class PinnedHeaderListView extends ListView implements IndexScrollListener {
    Context context;
    PinnedHeaderAdapter headerAdapter;
    /**
     * The setters only store these three views. This class measures, lays out and draws each of
     * them itself.
     */
    View indexBarView;
    View pinnedHeaderView;
    View previewView;
    int pinnedHeaderWidth;
    int pinnedHeaderHeight;
    int indexBarWidth;
    int indexBarHeight;
    int indexBarMargin;
    int previewWidth;
    int previewHeight;
    /**
     * Y of the last index touch, set by onIndexChanged. onLayout uses it to center the preview
     * vertically.
     */
    float touchY;
    /**
     * Set by updatePinnedHeader. dispatchDraw draws the header only while it is true.
     */
    boolean pinnedHeaderVisible = false;
    boolean previewVisible = false;
    /**
     * On by default. It gates measuring, layout and drawing of the bar, but onTouchEvent still
     * routes events to the bar.
     */
    boolean indexBarVisible = true;

    public PinnedHeaderListView(Context context) {
        super(context);
        this.context = context;
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

    }


    @Override
    public void setAdapter(ListAdapter adapter) {
        // The cast means any adapter other than a PinyinIndexAdapter throws ClassCastException.
        // updatePinnedHeader relies on the stored adapter.
        headerAdapter = (PinyinIndexAdapter) adapter;
        super.setAdapter(adapter);

    }

    public void setPinnedHeaderView(View view) {
        this.pinnedHeaderView = view;


        // Disable vertical fading when the pinned header is present
        if (pinnedHeaderView != null) {
            setFadingEdgeLength(0);
        }
    }

    /**
     * Setting the index bar to this ListView
     *
     * @param view the index bar
     */
    public void setIndexBarView(View view) {
        // Reads the same dimension IndexBarView uses for its inner margins. Here it is applied
        // around the bar, from the list's edges.
        indexBarMargin =(int) context.getResources().getDimension(R.dimen.index_bar_view_margin);
        this.indexBarView = view;

    }

    public void setPreviewView(View view) {
        this.previewView = view;

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (pinnedHeaderView != null) {
            // Each extra view is measured against the list's own specs, and its size is kept for
            // onLayout.
            measureChild(pinnedHeaderView, widthMeasureSpec, heightMeasureSpec);
            pinnedHeaderWidth = this.pinnedHeaderView.getMeasuredWidth();
            pinnedHeaderHeight = pinnedHeaderView.getMeasuredHeight();

        }
        if (indexBarView != null && indexBarVisible) {
            measureChild(indexBarView, widthMeasureSpec, heightMeasureSpec);
            indexBarWidth = indexBarView.getMeasuredWidth();
            indexBarHeight = indexBarView.getMeasuredHeight();

        }
        if (previewView != null && previewVisible) {
            measureChild(previewView, widthMeasureSpec, heightMeasureSpec);
            previewWidth = previewView.getMeasuredWidth();
            previewHeight = previewView.getMeasuredHeight();

        }

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (pinnedHeaderView != null) {
            // The header is first placed at the top-left. updatePinnedHeader then moves it or
            // hides it for the current first row.
            pinnedHeaderView.layout(0, 0, pinnedHeaderWidth , pinnedHeaderHeight);
            updatePinnedHeader(getFirstVisiblePosition());


        }
        if (indexBarView != null && indexBarVisible) {
            // Inset by indexBarMargin from the right, top and bottom. Its height therefore follows
            // the list rather than indexBarHeight. Example: a list 1080 wide, a bar 60 wide and a
            // margin of 10 give left 1010 and right 1070.
            indexBarView.layout(getMeasuredWidth()-indexBarMargin-indexBarWidth, indexBarMargin, getMeasuredWidth()-indexBarMargin,
                    getMeasuredHeight()-indexBarMargin);
        }
        // Sits just left of the bar, centered on touchY. With touchY 400 and a height of 100, it
        // spans 350 to 450. Its edges come from the bar, so indexBarView must be set.
        if (previewView != null && previewVisible)
            previewView.layout(
                    indexBarView.getLeft()-previewWidth,
                    (int) touchY - previewHeight / 2,
                    indexBarView.getLeft(),
                    (int) (touchY - previewHeight / 2) + previewHeight);

    }


    /**
     * Only stores the flag. It takes effect on the next measure, layout and draw.
     */
    public void setIndexBarVisibility(Boolean visible) {
        if (visible) {
            indexBarVisible = true;
        } else {
            indexBarVisible = false;
        }
    }

    /**
     * Only stores the flag. onTouchEvent sets it on every event.
     */
    private void setPreviewTextVisibility(Boolean visible) {
        if (visible) {
            previewVisible = true;
        } else {
            previewVisible = false;
        }

    }

    /**
     * This method ensures that the pinned header view matches the first
     * visible item in the list. State 0 hides the header, 1 keeps it at the
     * top and 2 lets it be pushed up by the next section row.
     *
     * @param firstVisibleItem
     */
    public void updatePinnedHeader(int firstVisibleItem) {
        if (pinnedHeaderView == null) {
            return; // No pinned header to manage.
        }
        switch (headerAdapter.getPinnedHeaderState(firstVisibleItem)) {
            case 0: {
                // The hidden header keeps its last layout; dispatchDraw just skips it.
                pinnedHeaderVisible = false;
                break;
            }

            case 1: {
                // Keep the pinned header view at the very top of the list.
                if (pinnedHeaderView.getTop() != 0) {
                    // Layout runs only when the top has moved, which brings the header back after
                    // a push.
                    pinnedHeaderView.layout(0, 0,  pinnedHeaderWidth, pinnedHeaderHeight);

                }
                // The adapter rewrites the header text on every update, even when the section is
                // unchanged.
                headerAdapter.configurePinnedHeader(pinnedHeaderView, firstVisibleItem);
                pinnedHeaderVisible = true;
                break;
            }

            case 2: {
                // Shift the pinned header up together with the row pushing it.
                View firstView = getChildAt(0);
                // Example: a header height of 60 and a first-row bottom of 40 give a top of -20,
                // so the header slides up with the row. Once the bottom is at least the header
                // height, the top stays 0.
                int bottom = firstView.getBottom();
                int headerHeight = pinnedHeaderView.getHeight();
                int top;
                if (bottom < headerHeight) {
                    top = (bottom - headerHeight);
                } else {
                    top = 0;
                }
                if (pinnedHeaderView.getTop() != top) {
                    pinnedHeaderView.layout(0, top, pinnedHeaderWidth , pinnedHeaderHeight + top);
                }
                headerAdapter.configurePinnedHeader(pinnedHeaderView, firstVisibleItem);
                pinnedHeaderVisible = true;
                break;
            }

            default:
                break;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // Drawn after the rows, so the header, bar and preview appear on top of them, in that
        // order.
        if (pinnedHeaderView != null && pinnedHeaderVisible) {
            drawChild(canvas, pinnedHeaderView, getDrawingTime());
        }
        if (indexBarView != null && indexBarVisible) {
            drawChild(canvas, indexBarView, getDrawingTime());
        }
        if (previewView != null && previewVisible) {
            drawChild(canvas, previewView, getDrawingTime());
        }

    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handledHere = false;


        // The cast means the bar view must be an IndexBarView. The preview stays visible only
        // while the bar consumes events, and since the bar returns false on ACTION_UP, lifting the
        // finger hides it.
        if (indexBarView != null && ((IndexBarView) indexBarView).onTouchEvent(ev)) {
            handledHere = true;
            setPreviewTextVisibility(true);
        } else {
            setPreviewTextVisibility(false);
        }


        // Events the bar consumes are not passed to ListView, so dragging on the index does not
        // also scroll the list.
        boolean handled = handledHere || super.onTouchEvent(ev);
        return handled;
    }

    /**
     * Callback for the IndexScrollListener
     */
    @Override
    public void onIndexChanged(float touchY, int position, String letter) {
        // Stored for onLayout to place the preview. setSelection then jumps the list to the
        // section's row.
        this.touchY = touchY;
        // The text is set only when the preview is a TextView. Any other preview view keeps its
        // content.
        if (previewView instanceof TextView) {
            ((TextView) previewView).setText(letter);
        }
        setSelection(position);
    }
}
