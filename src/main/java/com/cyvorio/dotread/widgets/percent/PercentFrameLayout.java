/*
 * A FrameLayout whose children can be sized by percentages through the support library's
 * PercentLayoutHelper. Children get LayoutParams that carry percent info parsed from XML. On each
 * measure pass the helper rewrites their sizes from the parent's measure specs, and the frame then
 * measures them. After layout the helper puts the XML sizes back, so the next pass starts from
 * them again.
 */
package com.cyvorio.dotread.widgets.percent;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.support.percent.PercentLayoutHelper;
import android.widget.FrameLayout;

public class PercentFrameLayout extends FrameLayout {
    private final PercentLayoutHelper layoutHelper = new PercentLayoutHelper(this);

    public PercentFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PercentFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public PercentFrameLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new PercentFrameLayout.LayoutParams(getContext(), attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Must run before the frame's own measure so that children are measured with the sizes
        // derived from their percentages.
        layoutHelper.adjustChildren(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // True when a wrap_content child came out smaller than its content; the whole frame is
        // then measured a second time.
        if (layoutHelper.handleMeasuredStateTooSmall()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Undoes the adjustChildren rewrite; without it the next measure would apply percentages
        // to values that were already scaled.
        layoutHelper.restoreOriginalParams();
    }

    public static class LayoutParams extends FrameLayout.LayoutParams
            implements PercentLayoutHelper.PercentLayoutParams {

        private PercentLayoutHelper.PercentLayoutInfo percentInfo;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            percentInfo = PercentLayoutHelper.getPercentLayoutInfo(c, attrs);
        }

        @Override
        public PercentLayoutHelper.PercentLayoutInfo getPercentLayoutInfo() {
            return percentInfo;
        }

        @Override
        protected void setBaseAttributes(TypedArray a,
                                         int widthAttr, int heightAttr) {
            // Reading width and height through the helper lets a child leave out layout_width and
            // layout_height when percentages replace them, instead of failing during inflation.
            PercentLayoutHelper.fetchWidthAndHeight(this, a, widthAttr, heightAttr);
        }
    }
}
