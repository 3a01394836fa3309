/*
 * Adds a 3dp gap below each grid cell, except for the cells in the final row. It reads the span
 * count from the RecyclerView's layout manager, which must be a GridLayoutManager for the cast.
 */
package com.cyvorio.rc.modules.attendance2;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solsabex.framework.utils.DensityUtils;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    public int rowSpacing = 25;
    public int columnSpacing = 18;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildPosition(view); // item position
        int itemCount = parent.getAdapter().getItemCount(); // number of items
        int spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();

        if (isLastRow(position, spanCount, itemCount)) {
            outRect.bottom = 0;
        } else {
            outRect.bottom = DensityUtils.dip2px(3);
        }
    }

    /**
     * With 8 items and 3 spans, (8 - 1) / 3 * 3 = 6, so positions 6 and 7 form the last row.
     */
    public boolean isLastRow(int position, int spanCount, int itemCount) {
        if (position >= (itemCount - 1) / spanCount * spanCount) {
            return true;
        } else {
            return false;
        }
    }
}
