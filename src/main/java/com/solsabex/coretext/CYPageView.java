package com.solsabex.coretext;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.solsabex.coretext.blocks.Block;
import com.solsabex.coretext.blocks.EditableSpan;
import com.solsabex.coretext.blocks.PageBlock;
import com.solsabex.coretext.event.FocusEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A view that shows one page built by a TextBuilder, and lets the pupil focus its blanks by
 * tapping them.
 */
public class CYPageView extends View {

    /**
     * The tab id of the span that has focus, in whichever page it is; -1 before any has.
     */
    public static int FOCUS_TAB_ID = -1;

    private TextBuilder mTextBuilder;

    private FocusEventListener mFocusEventListener;

    public CYPageView(Context context) {
        super(context);
    }

    public CYPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the page that builder has built; called by TextBuilder.build().
     */
    void setTextBuilder(TextBuilder builder) {
        mTextBuilder = builder;
        requestLayout();
        invalidate();
    }

    /**
     * The builder whose page is shown, or null before any build.
     */
    protected TextBuilder getShownBuilder() {
        return mTextBuilder;
    }

    public PageBlock getPageBlock() {
        return mTextBuilder == null ? null : mTextBuilder.getPageBlock();
    }

    public void setFocusEventListener(FocusEventListener listener) {
        mFocusEventListener = listener;
    }

    /**
     * The page's editable spans in reading order; a new list on each call, empty before a build.
     */
    public List<EditableSpan> collectEditableList() {
        PageBlock page = getPageBlock();
        return page == null ? new ArrayList<EditableSpan>() : page.getEditableSpans();
    }

    public List<EditableSpan> getEditableList() {
        return collectEditableList();
    }

    public EditableSpan findEditableByTabId(int tabId) {
        for (EditableSpan span : collectEditableList()) {
            if (span.getTabId() == tabId) {
                return span;
            }
        }
        return null;
    }

    /**
     * Gives focus to the span with this tab id and takes it from the one that had it; the
     * listener hears of the loss first, then of the gain.
     */
    public void setFocus(int tabId) {
        FOCUS_TAB_ID = tabId;
        for (EditableSpan span : collectEditableList()) {
            boolean focus = span.getTabId() == tabId;
            if (span.hasFocus() && !focus && mFocusEventListener != null) {
                mFocusEventListener.onFocusChange(false, span.getTabId());
            }
            span.setFocus(focus);
        }
        if (mFocusEventListener != null) {
            mFocusEventListener.onFocusChange(true, tabId);
        }
        invalidate();
    }

    /**
     * Sets the text of the span with this tab id and lays the page out again.
     */
    public void setEditableText(int tabId, String text) {
        if (mTextBuilder == null) {
            return;
        }
        mTextBuilder.setEditableText(tabId, text);
        mTextBuilder.relayout();
        requestLayout();
        invalidate();
    }

    void onSpanClick(int tabId) {
        setFocus(tabId);
        if (mFocusEventListener != null) {
            mFocusEventListener.onClick(tabId);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        PageBlock page = getPageBlock();
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED && mTextBuilder != null) {
            width = mTextBuilder.getPageWidth() + getPaddingLeft() + getPaddingRight();
        }
        int height = (page == null ? 0 : (int) Math.ceil(page.getHeight() * mTextBuilder.getPageScale()))
                + getPaddingTop() + getPaddingBottom();
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                && (mTextBuilder == null || !mTextBuilder.isAutoHeight())) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        PageBlock page = getPageBlock();
        if (page == null) {
            return;
        }
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        canvas.scale(mTextBuilder.getPageScale(), mTextBuilder.getPageScale());
        page.draw(canvas);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        PageBlock page = getPageBlock();
        if (page == null) {
            return super.onTouchEvent(event);
        }
        float scale = mTextBuilder.getPageScale();
        Block block = page.findBlockAt((int) ((event.getX() - getPaddingLeft()) / scale),
                (int) ((event.getY() - getPaddingTop()) / scale));
        if (block == null) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            return block.onClick() || super.onTouchEvent(event);
        }
        return true;
    }
}
