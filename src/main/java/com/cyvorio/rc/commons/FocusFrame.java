/*
 * Draws the frame of an editable span, using a rounded rectangle or an inscribed circle. The
 * filled background changes color with the target span's focus, and a one-dp outline is drawn only
 * while the span is focused. Nothing is drawn when the text environment is not editable.
 */
package com.cyvorio.rc.commons;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.solsabex.coretext.TextBuilder;
import com.solsabex.coretext.blocks.EditableSpan;
import com.solsabex.coretext.model.Units;
import com.solsabex.coretext.blocks.EditFace;

public class FocusFrame extends EditFace {

    public enum FrameShape {
        RECT,
        CIRCLE
    }

    private EditableSpan target;

    /**
     * Scratch rectangle shared by both draw methods; each resets it from the passed rect before
     * drawing.
     */
    private RectF bounds;

    /**
     * Corner radius for the RECT shape, 5dp.
     */
    private int radius = 5 * Units.ONE_DP;

    /**
     * The constructor always overwrites this default; a null shape passed there takes the circle
     * branches.
     */
    private FrameShape shape = FrameShape.RECT;

    public FocusFrame(TextBuilder textBuilder, EditableSpan target, FrameShape shape) {
        super(textBuilder, target);
        bounds = new RectF();
        this.target = target;
        this.shape = shape;
    }

    @Override
    protected void drawBackground(Canvas c, Rect rect, Rect clipRect) {
        if (mTextEnv.isEditable()) {
            mBackgroundPaint.setStyle(Paint.Style.FILL);
            bounds.set(rect);
            if (target.hasFocus()) {
                mBackgroundPaint.setColor(0xffffffff);
            } else {
                mBackgroundPaint.setColor(0xffe1e9f2);
            }
            if (shape == FrameShape.RECT) {
                c.drawRoundRect(bounds, radius, radius, mBackgroundPaint);
            } else {
                // The radius is half the smaller side minus half a dp, so the circle fits inside
                // the bounds; for example, 40 by 30 with ONE_DP at 2 gives (30 - 2) / 2 = 14.
                c.drawCircle(bounds.centerX(), bounds.centerY(),
                        bounds.width() > bounds.height() ? (bounds.height() - Units.ONE_DP) / 2 : (bounds.width() - Units.ONE_DP) / 2, mBackgroundPaint);
            }
        }
    }

    @Override
    protected void drawBorder(Canvas c, Rect rect, Rect clipRect) {
        // The border needs both editability and focus, whereas the background is drawn in either
        // focus state.
        if (mTextEnv.isEditable() && target.hasFocus()) {
            bounds.set(rect);
            mBorderPaint.setStrokeWidth(Units.ONE_DP);
            mBorderPaint.setColor(0xff44cdfc);
            mBorderPaint.setStyle(Paint.Style.STROKE);
            if (shape == FrameShape.RECT) {
                c.drawRoundRect(bounds, radius, radius, mBorderPaint);
            } else {
                c.drawCircle(bounds.centerX(), bounds.centerY(),
                        bounds.width() > bounds.height() ? (bounds.height() - Units.ONE_DP) / 2 : (bounds.width() - Units.ONE_DP) / 2, mBorderPaint);
            }
        }
    }
}
