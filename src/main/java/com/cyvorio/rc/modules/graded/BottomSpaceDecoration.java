/*
 * Item decoration that keeps the offsets set by super and then sets every item's bottom offset to
 * bottomSpace pixels, starting at 0.
 */
package com.cyvorio.rc.modules.graded;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class BottomSpaceDecoration extends RecyclerView.ItemDecoration {

    private int bottomSpace = 0;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.bottom = bottomSpace;
    }
}
