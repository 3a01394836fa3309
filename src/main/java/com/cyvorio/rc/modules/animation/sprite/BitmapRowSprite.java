/*
 * Draws a row of 3 or 5 small icons, each shown as an active or an inactive bitmap, placed
 * relative to an anchor's box. setup scales both bitmaps to the item size and stores the layout
 * values, setBounds gives the anchor, and setState changes how many items are filled and how many
 * there are. onDraw then lays the items out either in a straight row or fanned around a pivot.
 * setup and setBounds must both run before the first draw, because the default mode already draws
 * and reads both.
 */
package com.cyvorio.rc.modules.animation.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.solsabex.framework.animation.AnimationDirector;
import com.solsabex.framework.utils.DensityUtils;
import com.solsabex.framework.animation.sprite.BaseSprite;
import com.cyvorio.rc.App;
import com.cyvorio.rc.modules.paper.question.Element2;

public class BitmapRowSprite extends BaseSprite {

    private Bitmap activeBitmap;
    private Bitmap inactiveBitmap;
    private int filledCount = 0;
    /**
     * Doubles as the item count: onDraw draws only when it is 3 or 5 and passes it as the total.
     */
    private int layoutMode = 3;
    private int yOffset;
    /**
     * Zero selects the straight row; any other value fans the items out by this many degrees each.
     */
    private int angleStep;
    private int itemWidth;
    private int itemHeight;
    private int itemSpacing;
    private Element2 anchorBounds;
    private Paint paint;

    public BitmapRowSprite(AnimationDirector director) {
        super(director);
    }

    public static BitmapRowSprite create(AnimationDirector director) {
        return new BitmapRowSprite(director);
    }

    public void setup(Bitmap activeBmp, Bitmap inactiveBmp, int filledCount,
                      int layoutMode, int yOffset, int angleStep,
                      int itemWidth, int itemHeight, int itemSpacing) {
        this.activeBitmap = scaleBitmap(activeBmp, itemWidth, itemHeight);
        this.inactiveBitmap = scaleBitmap(inactiveBmp, itemWidth, itemHeight);
        this.filledCount = filledCount;
        this.layoutMode = layoutMode;
        this.yOffset = yOffset;
        this.angleStep = angleStep;
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        this.itemSpacing = itemSpacing;
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public void setState(int filledCount, int layoutMode) {
        this.filledCount = filledCount;
        this.layoutMode = layoutMode;
    }

    /**
     * In the straight row the first filledCount items use the active bitmap; in the fan the count
     * runs from the last item back, so the last filledCount positions are active.
     */
    private void drawItems(Canvas canvas, int filledCount, int total) {
        if (angleStep == 0) {
            int itemW = activeBitmap.getWidth();
            int totalW = itemW * total;
            // Centres the row on the anchor's horizontal middle, then shifts it 2dp left; e.g.
            // three 20px items give totalW 60, so baseX is the middle minus 30 minus 2dp.
            int baseX = anchorBounds.getStartIndex() + anchorBounds.getCode() / 2 - totalW / 2 - DensityUtils.dip2px(2.0f);
            int baseY = anchorBounds.getEndIndex() + anchorBounds.getWeight() / 2 + DensityUtils.dip2px(8.0f);

            for (int i = 0; i < total; i++) {
                if (i < filledCount) {
                    canvas.drawBitmap(activeBitmap, baseX + (activeBitmap.getWidth() + itemSpacing) * i, baseY, null);
                } else {
                    canvas.drawBitmap(inactiveBitmap, baseX + (inactiveBitmap.getWidth() + itemSpacing) * i, baseY, null);
                }
            }
        } else {
            // Spreads the angles evenly around 360; e.g. total 5 and step 10 give 340, 350, 360,
            // 370 and 380.
            int startAngle = 360 - total / 2 * angleStep;
            int centerX = anchorBounds.getStartIndex() + anchorBounds.getCode() / 2;
            int centerY = anchorBounds.getEndIndex() + anchorBounds.getWeight() / 2 - itemSpacing;

            for (int i = 0; i < total; i++) {
                // save and restore keep each rotation from adding onto the next one.
                canvas.save();
                canvas.rotate(startAngle + angleStep * i, centerX, centerY);
                // Example: total 5 and filledCount 2 make only i 3 and 4 (relativeIndex 2 and 1)
                // active.
                int relativeIndex = total - i;
                if (relativeIndex <= filledCount) {
                    // Each bitmap is centred on the pivot horizontally and drawn yOffset below it,
                    // so the rotation swings it around the pivot.
                    canvas.drawBitmap(activeBitmap, centerX - itemWidth / 2, centerY + yOffset, null);
                } else {
                    canvas.drawBitmap(inactiveBitmap, centerX - itemWidth / 2, centerY + yOffset, null);
                }
                canvas.restore();
            }
        }
    }

    public void setBounds(Element2 anchor) {
        this.anchorBounds = anchor;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        switch (layoutMode) {
            case 3:
                drawItems(canvas, filledCount, layoutMode);
                break;
            case 5:
                drawItems(canvas, filledCount, layoutMode);
                break;
        }
    }

    /**
     * Returns a bitmap stretched separately in each direction with filtering; e.g. 100x50 scaled
     * to 40x40 uses factors 0.4 and 0.8.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, double targetWidth, double targetHeight) {
        float originalWidth = bitmap.getWidth();
        float originalHeight = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale((float) targetWidth / originalWidth, (float) targetHeight / originalHeight);
        return Bitmap.createBitmap(bitmap, 0, 0, (int) originalWidth, (int) originalHeight, matrix, true);
    }
}
