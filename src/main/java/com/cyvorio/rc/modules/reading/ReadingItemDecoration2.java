/*
 * Gives every item in a RecyclerView a 10dp top gap and 12.5dp side gaps, converted to pixels on
 * each call.
 */
package com.cyvorio.rc.modules.reading;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solsabex.framework.utils.DensityUtils;

public class ReadingItemDecoration2 extends RecyclerView.ItemDecoration {
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // The bottom offset is left as the base class set it.
        outRect.top = DensityUtils.dip2px(10f);
        outRect.right = DensityUtils.dip2px(12.5f);
        outRect.left = DensityUtils.dip2px(12.5f);
    }
}
