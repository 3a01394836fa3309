/*
 * Keeps the offsets the base decoration gives but forces every RecyclerView item's bottom offset
 * to zero.
 */
package com.cyvorio.rc.modules.reading;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 删除 RecyclerView 底部的margin
 */
public class ReadingItemDecoration extends RecyclerView.ItemDecoration {
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.bottom = 0;
    }
}
