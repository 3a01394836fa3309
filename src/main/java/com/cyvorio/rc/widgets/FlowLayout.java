/*
 * Arranges children in a grid with rowCount items per row, each row itemHeight plus spacing tall.
 * onLayout splits the inner width into rowCount equal cells and places child i in column i %
 * rowCount and row i / rowCount. Each child is shifted right to centre an itemWidth-wide item in
 * its cell. onMeasure measures every child and, unless the height is exact, sizes itself to its
 * number of rows plus vertical padding.
 */
package com.cyvorio.rc.widgets;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.cyvorio.rc.modules.idiom.anim.ExplosionField;

/**
 * 流布局
 */
public class FlowLayout extends LinearLayout {

    /**
     * Items per row; it must be above zero because the layout divides by it.
     */
    private int rowCount = 5;
    private int itemWidth = ExplosionField.DimenUtil.dpToPx(45);
    private int itemHeight = ExplosionField.DimenUtil.dpToPx(64);
    private int spacing = ExplosionField.DimenUtil.dpToPx(15);

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Takes effect on the next measure and layout pass; this setter does not request one.
     */
    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        //每个格子占的宽度
        float cellWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) * 1.0f / rowCount;
        // With an inner width of 1000 px, rowCount 5 and itemWidth 140 px, each cell is 200 px and
        // the offset is 30 px, so child 7 starts at x 430 in the second row.
        int offset = (int) ((cellWidth - itemWidth) / 2.0f);
        int lTemp = 0, tTemp;
        int rows = itemHeight + spacing;

        for (int i = 0; i < count; i++) {
            //一行开始
            if (i % rowCount == 0) {
                lTemp = 0;
            }
            View view = getChildAt(i);
            // Row tops start at 0 and step down by itemHeight plus spacing.
            tTemp = i / rowCount * rows;
            // When the item is as wide as its cell or wider, the offset is zero or negative and
            // the child starts at the cell's left edge.
            if (offset > 0) {
                view.layout(lTemp + offset, tTemp, (int) (lTemp + offset + cellWidth), tTemp + rows);
            } else {
                view.layout(lTemp, tTemp, (int) (lTemp + cellWidth), tTemp + rows);
            }
            lTemp = (int) (lTemp + cellWidth);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int height = 0;
        int childCount = getChildCount();
        int rowHeight = itemHeight + spacing;
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            measureChild(childView, widthMeasureSpec, heightMeasureSpec);
            if (i == 0) {
                height = rowHeight;
            } else if ((i + 1) % rowCount == 0 && i < childCount - 1) {
                height += rowHeight;
            }
        }
        setMeasuredDimension(widthMode == MeasureSpec.EXACTLY ? widthSize : getMeasuredWidth(),
                heightMode == MeasureSpec.EXACTLY ? heightSize : (height + getPaddingTop() + getPaddingBottom()));
    }
}
