/*
 * Draws the look of an editable span around its text. drawBackground paints nothing here.
 * drawBorder draws a one-dp line along the bottom edge of the span's rect. EditableSpan draws the
 * background before its text and the border after it, so a subclass can override either step.
 */
package com.solsabex.coretext.blocks;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.solsabex.coretext.TextBuilder;
import com.solsabex.coretext.model.Units;

/**
 * How an editable span looks around its text: by default an underline, in the highlight colour
 * while the span has focus.
 */
public class EditFace {

    protected TextBuilder mTextEnv;

    protected EditableSpan mSpan;

    protected Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    protected Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public EditFace(TextBuilder textBuilder, EditableSpan span) {
        this.mTextEnv = textBuilder;
        this.mSpan = span;
    }

    protected void drawBackground(Canvas c, Rect rect, Rect clipRect) {
    }

    protected void drawBorder(Canvas c, Rect rect, Rect clipRect) {
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(Units.ONE_DP);
        // The highlight colour is used only when the span has focus and the page is editable;
        // otherwise the line takes the page's text colour.
        mBorderPaint.setColor(mSpan.hasFocus() && mTextEnv.isEditable() ? mTextEnv.getHighlightColor() : mTextEnv.getTextColor());
        c.drawLine(rect.left, rect.bottom - Units.ONE_DP, rect.right, rect.bottom - Units.ONE_DP, mBorderPaint);
    }
}
