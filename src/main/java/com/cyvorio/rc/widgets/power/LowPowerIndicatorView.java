/*
 * Draws the energy column with an alternate set of images and keeps the thunder icon at a fixed
 * height near the top of the column rather than at the fill level.
 */
package com.cyvorio.rc.widgets.power;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.cyvorio.rc.student.pk.R;

public class LowPowerIndicatorView extends PowerIndicatorView {

    public LowPowerIndicatorView(Context context) {
        super(context);
    }

    public LowPowerIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LowPowerIndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void loadBitmaps() {
        // The base call stays first because it also builds the level background, level thunder
        // icon, cap height and text paint, which this override does not touch; the six column
        // images are then replaced.
        super.loadBitmaps();
        textBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dialog_manual_indicator_low_text);
        lineBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dialog_manual_indicator_low_line);
        topBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dialog_manual_indicator_low_top);
        fullLineBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dialog_manual_indicator_low_full_line);
        fullTopBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dialog_manual_indicator_low_full_top);
        thunderBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dialog_manual_indicator_low_thunder);
    }

    /**
     * Passes x through unchanged but replaces y with a position thunderPadding below the top of
     * the bar, whatever the fill.
     */
    @Override
    protected void drawThunder(Canvas canvas, int x, int y) {
        // 雷固定显示在能量柱顶部
        super.drawThunder(canvas, x, headerHeight + topMargin + thunderPadding);
    }
}
