/*
 * The RelativeLayout counterpart of the percent frame: children's LayoutParams hold percentage
 * info read from XML. Each measure pass first lets PercentLayoutHelper resize children from the
 * parent's specs, then measures, and measures again if needed. After layout the original sizes are
 * restored. The three steps must stay in this order, because restoreOriginalParams puts back the
 * values that adjustChildren saved.
 */
package com.cyvorio.dotread.widgets.percent;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.support.percent.PercentLayoutHelper;
import android.widget.RelativeLayout;

public class PercentRelativeLayout extends RelativeLayout {
    private final PercentLayoutHelper layoutHelper = new PercentLayoutHelper(this);

    public PercentRelativeLayout(Context context) {
        super(context);
    }

    public PercentRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PercentRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public PercentRelativeLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new PercentRelativeLayout.LayoutParams(getContext(), attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Percent sizes come from the incoming specs; for example, a 50% width under an exact 400
        // px width spec gives the child 200 px.
        layoutHelper.adjustChildren(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A second measure happens only when the helper reports a wrap_content child that was
        // measured too small.
        if (layoutHelper.handleMeasuredStateTooSmall()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        layoutHelper.restoreOriginalParams();
    }

    public static class LayoutParams extends RelativeLayout.LayoutParams
            implements PercentLayoutHelper.PercentLayoutParams {

        /**
         * Stays null for params built with the width/height constructor, which the helper treats
         * as a child without percentages.
         */
        public PercentLayoutHelper.PercentLayoutInfo percentInfo;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            percentInfo = PercentLayoutHelper.getPercentLayoutInfo(c, attrs);
        }

        /**
         * Params created in code carry no percent info.
         */
        public LayoutParams(int w, int h) {
            super(w, h);
        }

        @Override
        public PercentLayoutHelper.PercentLayoutInfo getPercentLayoutInfo() {
            return percentInfo;
        }

        @Override
        protected void setBaseAttributes(TypedArray a,
                                         int widthAttr, int heightAttr) {
            // Lets XML leave out layout_width and layout_height when percentages replace them.
            PercentLayoutHelper.fetchWidthAndHeight(this, a, widthAttr, heightAttr);
        }
    }
}
