/*
 * Paints a block's pinyin and text in one color of its own, which starts as the dark gray
 * 0xFF262626, and widens both side margins to 5 dp when its word carries pinyin. The color is read
 * at every draw, so a call to setColor or resetColor shows only after the page is redrawn.
 */
package com.cyvorio.rc.commons.player.color;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;

import com.solsabex.coretext.TextBuilder;
import com.solsabex.coretext.blocks.TextBlock;
import com.solsabex.coretext.model.Units;

public class ColoredTextBlock extends TextBlock {

    private int mColor = 0xFF262626;

    public ColoredTextBlock(TextBuilder builder, String raw) {
        super(builder, raw);
    }

    @Override
    public int getMarginLeft() {
        // Words without pinyin keep the superclass margin. Words with pinyin get 5 dp on each
        // side, for example 10 px when one dp is 2 px.
        if(word == null || TextUtils.isEmpty(word.pinyin)){
            return super.getMarginLeft();
        } else {
            return 5 * Units.ONE_DP;
        }
    }

    @Override
    public int getMarginRight() {
        if(word == null || TextUtils.isEmpty(word.pinyin)){
            return super.getMarginRight();
        } else {
            return 5 * Units.ONE_DP;
        }
    }

    public void setColor(int color) {
        mColor = color;
    }

    public void resetColor() {
        mColor = 0xFF262626;
    }

    @Override
    protected void drawPinyin(Canvas canvas, String pinyin, float startX, float centerY, Paint paint){
        // The paint is shared, so it is recolored just before each superclass draw, which paints
        // with whatever color the paint holds.
        paint.setColor(mColor);
        super.drawPinyin(canvas, pinyin, startX, centerY, paint);
    }

    @Override
    protected void drawText(Canvas canvas, String text, float startX, float centerY, Paint paint){
        paint.setColor(mColor);
        super.drawText(canvas, text, startX, centerY, paint);
    }

    @Override
    protected ColoredTextBlock buildChildBlock(TextBuilder builder, Paint paint, TextBlock.Word wordInfo) {
        // The cast throws ClassCastException unless the superclass returns a ColoredTextBlock.
        // Each child starts at the default color, whatever color its parent has.
        ColoredTextBlock child = (ColoredTextBlock) super.buildChildBlock(builder, paint, wordInfo);
        child.setColor(0xFF262626);
        return child;
    }
}
