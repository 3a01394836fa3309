/*
 * Draws a rounded ability card over an ImageView: a base fill, the image itself, an optional
 * progress bar with a label along the bottom, a border ring, and an optional index badge in the
 * top-left corner. Sizes are dp values multiplied by scale and are recomputed by setScale.
 * animateProgress stores the target index and progress at once, while onDraw paints
 * displayProgress and displayMax, which value animators drive or which are copied straight from
 * the targets. cardType picks the colour set, and at -1 it greys the image and swaps the badge
 * number for a lock icon. The shared paint, path and cardRect are reset or given new bounds by
 * each drawing step before use.
 */
package com.cyvorio.rc.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.os.Build;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ValueAnimator;
import com.solsabex.framework.utils.AnimatorCallbacks;
import com.solsabex.framework.utils.DensityUtils;
import com.solsabex.framework.utils.ImageLoader;
import com.cyvorio.rc.student.pk.R;

public class AbilityCardView extends ImageView {

    /**
     * Scratch rectangle reused by every drawing step, and each step sets its bounds before
     * drawing. It is protected so subclasses can paint over the card in onDraw.
     */
    protected RectF cardRect = new RectF();
    protected Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Pixel values derived from scale in updateDimentions. inset is also the width of the border
     * ring and the margin of the badge's inner shape.
     */
    protected int cornerRadius, inset;

    private Path path = new Path();
    private int smallMargin, bottomRadius, cardSize;
    /**
     * DST_OUT removes the layer's existing pixels wherever the second rounded rect is drawn, so
     * only the border ring remains.
     */
    private Xfermode clearMode  = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);

    private int index = 1;

    /**
     * Target values set by animateProgress. onDraw uses them only to decide the full state and
     * paints the bar from displayProgress and displayMax.
     */
    private int progressValue = 10;
    private int progressMax = 100;
    private int indexMax = 100;
    private int displayMax, displayProgress;
    private int indexTextSize, progressTextSize, bottomBarHeight;
    /**
     * Values 1 to 4 select colour sets and -1 means locked. Any other value falls back to the type
     * 2 colours.
     */
    private int cardType = 1;
    private Bitmap lockBitmap = null;
    private float scale = 1.0f;
    private boolean showIndex = true;
    private boolean showProgress = true;
    /**
     * Zero means the card uses its type's own border colour.
     */
    private int roundRectColor;

    public AbilityCardView(Context context) {
        super(context);
        initLockBitmap();
        updateDimentions();
    }

    public AbilityCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLockBitmap();
        updateDimentions();
    }

    public AbilityCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLockBitmap();
        updateDimentions();
    }

    /**
     * Decodes the lock icon once per view so onDraw can draw it without loading. On API 11 and
     * above the view is also put on a hardware layer.
     */
    private void initLockBitmap() {
        if (Build.VERSION.SDK_INT >= 11) {
            setLayerType(LAYER_TYPE_HARDWARE, null);
        }
        lockBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.icon_ability_card_lock);
    }

    /**
     * Converts each dp size times scale to pixels. For example, scale 2 gives a 10dp corner radius
     * and a 38dp badge.
     */
    private void updateDimentions() {
        cornerRadius = DensityUtils.dip2px(5 * scale);
        inset = DensityUtils.dip2px(2 * scale);
        smallMargin = DensityUtils.dip2px(7 * scale);
        bottomRadius = DensityUtils.dip2px(4 * scale);
        cardSize = DensityUtils.dip2px(19 * scale);
        indexTextSize = DensityUtils.dip2px(11 * scale);
        bottomBarHeight = DensityUtils.dip2px(11 * scale);
        progressTextSize = DensityUtils.dip2px(7 * scale);
    }

    /**
     * 设置缩放比例
     */
    public void setScale(float scale) {
        this.scale = scale;
        updateDimentions();
        postInvalidate();
    }

    /**
     * Restores the target fields to their starting values without redrawing. displayProgress and
     * displayMax keep their values until the next animateProgress.
     */
    public void resetProgress() {
        index = 1;
        progressValue = 10;
        progressMax = 100;
        indexMax = 100;
    }

    /**
     * 是否显示index
     */
    public void setIsShowIndex(boolean showIndex) {
        this.showIndex = showIndex;
    }

    /**
     * 是否显示progress
     */
    public void setIsShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    /**
     * 卡片边框颜色，为0时使用默认颜色
     */
    public void setRoundRectColor(int color) {
        roundRectColor = color;
    }

    /**
     * 设置index
     */
    public void setIndex(int index) {
        this.index = index;
        postInvalidate();
    }

    /**
     * 设置图片的url
     */
    public void setImageUrl(String imageUrl) {
        // The corner radius is read at call time, so setScale has to come first for the image
        // rounding to match the card.
        ImageLoader.getInstance().loadImage(imageUrl, new RoundedImageDisplayer(this, cornerRadius), R.drawable.ability_card_default, null);

    }

    /**
     * 设置进度
     *
     * @param pro      增加后的进度
     * @param max      增加后的进度条最大值
     * @param isAnimate true，有动画，调用end方法。false:无动画，直接显示pro-max的值
     */
    public void animateProgress(int index, int pro, int max,  int indexMax, boolean isAnimate, Animator.AnimatorListener end) {
        // The old values are captured before the fields are overwritten, because the animation
        // starts from them while isFull and the badge already use the new targets.
        final int oldIndex = this.index;
        final int oldProgress = this.progressValue;
        final int oldMax = this.progressMax;
        this.index = index;
        this.progressValue = pro;
        this.progressMax = max;
        this.indexMax = indexMax;
        if (isAnimate) {
            // A level change plays in two stages: the old bar fills to its old max, then the new
            // level runs from 0 to pro. For old 80/100 and new 30/120, stage one runs 80 to 100 in
            // 200 ms and stage two runs 0 to 30 in 250 ms.
            if (oldIndex != this.index) {
                //两段式动画
                AnimatorSet set = new AnimatorSet();
                ValueAnimator animator1 = createProgressAnimator(oldProgress, oldMax, oldMax);
                ValueAnimator animator2 = createProgressAnimator(0, pro, max);
                set.playSequentially(animator1, animator2);
                // end is attached to the whole set, so it fires after both stages.
                if (end != null) {
                    set.addListener(end);
                }
                set.start();
            } else {
                Animator animator = createProgressAnimator(oldProgress, pro, max);
                if (end != null)
                    animator.addListener(end);
                animator.start();
            }
        } else {
            // Without animation the display fields are copied from the targets at once.
            displayProgress = progressValue;
            displayMax = progressMax;
            postInvalidate();
        }
    }

    /**
     * Builds a linear int animator whose duration scales with the share of max it covers, so a
     * full run from 0 to max takes one second. max must be nonzero. Each update writes
     * displayProgress and displayMax and redraws.
     */
    private ValueAnimator createProgressAnimator(final int from, final int to, final int max) {
        ValueAnimator progressAnimator = ValueAnimator.ofInt(new int[]{from, to});
        progressAnimator.setInterpolator(new LinearInterpolator());
        progressAnimator.setDuration((to - from) * 1000 / max);
        progressAnimator.addUpdateListener((ValueAnimator.AnimatorUpdateListener) new AnimatorCallbacks.Callback() {
            @Override
            public void onAnimationStart(Animator animation) {
                displayProgress = from;
                displayMax = max;
                postInvalidate();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                displayProgress = to;
                displayMax = max;
                postInvalidate();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                displayProgress = to;
                displayMax = max;
                postInvalidate();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                displayProgress = value;
                displayMax = max;
                postInvalidate();
            }
        });
        return progressAnimator;
    }

    /**
     * -1 表示未解锁，卡片显示为灰色
     */
    public void setCardType(int type) {
        // For -1, a colour matrix with zero saturation turns the image grey. Any other type clears
        // the filter.
        cardType = type;
        if (this.cardType == -1) {
            ColorMatrix colorMatrix = new ColorMatrix();
            colorMatrix.setSaturation(0);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
            setColorFilter(filter);
        } else {
            setColorFilter(null);
        }
        postInvalidate();
    }

    /**
     * Returns the base fill, border and badge colours, in that order.
     */
    private int[] getColor() {
        switch (cardType) {
            case 1:
                return new int[]{0xFFFFF8E3, 0xFF356018, 0xFF6CC431};
            case 2:
                return new int[]{0xFFFFF8E3, 0xFF214878, 0xFF3B91FB};
            case 3:
                return new int[]{0xFFFFF8E3, 0xFF5F167A, 0xFFB012EA};
            case 4:
                return new int[]{0xFFFFF8E3, 0xFF783F2B, 0xFFF37029};
            case -1:
                return new int[]{0xFFFFF8E3, 0xFF919191, 0xFFBCBCBC};
        }
        return new int[]{0xFFFFF8E3, 0xFF214878, 0xFF3B91FB};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The paint is shared with the helper draws, so it is reset at the start of every pass.
        paint.reset();
        int[] color = getColor();

        /*--- fill base color ---*/
        cardRect.set(0, 0, getWidth(), getHeight());
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color[0]);
        paint.setAntiAlias(true);
        // The base colour goes under the image so that transparent or rounded areas of the image
        // show the card colour.
        canvas.drawRoundRect(cardRect, cornerRadius, cornerRadius, paint);

        /*
         * image
         */
        super.onDraw(canvas);

        /*
         * draw progress and label.
         */
        if (showProgress) {
            // Full means the target index has reached indexMax and the target progress has reached
            // its max. A full bar is orange, has no blue fill and shows the max-level text.
            boolean isFull = indexMax <=  index && progressValue >= progressMax;
            drawProgressBackground(canvas, isFull);
            drawProgressFill(canvas, displayProgress, displayMax, isFull);
            drawLabel(canvas, displayProgress + "/" + displayMax, isFull);
        }

        /*
         * mask
         */
        int cnt = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);

        // Inside the offscreen layer, the whole card is filled with the border colour and then the
        // inner rect, inset on every side, is cut out with DST_OUT. This leaves a ring inset
        // pixels wide, and restoring the layer composites only that ring over the card.
        cardRect.set(0, 0, getWidth(), getHeight());
        // Locked cards always use the grey border from their colour set and ignore roundRectColor.
        if (cardType == -1 || roundRectColor == 0) {
            paint.setColor(color[1]);
        } else {
            paint.setColor(roundRectColor);
        }
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(cardRect, cornerRadius, cornerRadius, paint);

        paint.setXfermode(clearMode);
        cardRect.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawRoundRect(cardRect, cornerRadius, cornerRadius, paint);

        canvas.restoreToCount(cnt);

        paint.reset();
        // The badge is a filled outer shape in the type's colour with a 30 percent white shape
        // inset inside it, so the coloured edge shows as a frame.
        if (showIndex) {
            paint.setAntiAlias(true);
            paint.setColor(color[2]);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawPath(buildPath(true), paint);
            paint.setColor(getResources().getColor(com.cyvorio.dotread.R.color.color_white_30));
            canvas.drawPath(buildPath(false), paint);
        }

        /*
         * draw index
         */
        if (showIndex) {
            if (cardType == -1) {
                // The lock icon is inset by a fifth of the badge size on each side, so it fills
                // the middle three fifths.
                int lockSize = (int) (cardSize / 5.0f);
                cardRect.set(lockSize, lockSize, cardSize - lockSize, cardSize - lockSize);
                canvas.drawBitmap(lockBitmap, null, cardRect, null);
            } else {
                // The number is centred horizontally by its measured width. Vertically, it is
                // centred by textHeight, with the font's bottom metric subtracted to place the
                // baseline.
                paint.reset();
                paint.setColor(Color.WHITE);
                paint.setTextSize(indexTextSize);
                canvas.drawText("" + index, (cardSize - paint.measureText("" + index))/ 2,
                        (cardSize +textHeight(paint)) / 2 - paint.getFontMetrics().bottom, paint);
            }
        }
    }

    /**
     * Returns the shared path field and overwrites cardRect, so each result must be drawn before
     * the next call. Only the top-left and bottom-right corners are rounded.
     */
    private Path buildPath(boolean outer) {
        path.reset();
        if (outer) {
            cardRect.set(0, 0, cardSize, cardSize);
        } else {
            cardRect.set(inset, inset, cardSize - inset, cardSize - inset);
        }
        float[] radius = {
                cornerRadius, cornerRadius, //topLeft
                0, 0, //topRight
                bottomRadius, bottomRadius, //bottomRight
                0, 0 //bottomLeft
        };
        path.addRoundRect(cardRect, radius, Path.Direction.CW);

        return path;
    }

    /**
     * The locked text is checked last, so it wins over the full text. The baseline centres the
     * text in the bottom bar, raised by inset to match the bar.
     */
    private void drawLabel(Canvas canvas, String text, boolean isFull) {
        paint.reset();
        paint.setColor(Color.WHITE);
        if (isFull) {
            text = "满级啦";
        }
        if (cardType == -1) {
            text = "未解锁";
        }
        paint.setTextSize(progressTextSize);
        canvas.drawText(text, (getWidth() - paint.measureText(text)) / 2,
                getHeight() - bottomBarHeight + (bottomBarHeight + textHeight(paint)) / 2 - paint.getFontMetrics().bottom - inset, paint);
    }

    /**
     * The bar is bottomBarHeight tall, sits inset above the bottom edge and is rounded only at its
     * lower corners.
     */
    private void drawProgressBackground(Canvas canvas, boolean isFull) {
        path.reset();
        if (isFull) {
            paint.setColor(0xFFFFA423);
        } else {
            paint.setColor(getResources().getColor(com.cyvorio.dotread.R.color.color_black_70));
        }
        cardRect.set(0, getHeight() - bottomBarHeight - inset, getWidth(), getHeight() - inset);
        float[] radius = {
                0, 0, //topLeft
                0, 0, //topRight
                cornerRadius, cornerRadius, //bottomRight
                cornerRadius, cornerRadius//bottomLeft
        };
        path.addRoundRect(cardRect, radius, Path.Direction.CW);

        canvas.drawPath(path, paint);
    }

    /**
     * The full-width rounded path is clipped to value/max of the width, so the bottom corners keep
     * their curve while the fill grows. For a width of 100 and 30/120, the fill ends at 25.
     * Nothing is drawn when the bar is full, which leaves the orange background showing.
     */
    private void drawProgressFill(Canvas canvas, int value, int max, boolean isFull) {
        if (!isFull) {
            path.reset();
            paint.setColor(0xFF1FADFF);
            cardRect.set(0, getHeight() - bottomBarHeight - inset, getWidth(),
                    getHeight() - inset);
            float[] radius = {
                    0, 0, //topLeft
                    0, 0, //topRight
                    cornerRadius, cornerRadius, //bottomRight
                    cornerRadius, cornerRadius//bottomLeft
            };
            path.addRoundRect(cardRect, radius, Path.Direction.CW);


            canvas.save();
            canvas.clipRect(0, getHeight() - bottomBarHeight - inset,
                    getWidth() * value * 1.0f / max, getHeight() - inset);
            canvas.drawPath(path, paint);
            canvas.restore();
        }
    }

    /**
     * Font height from ascent to descent, rounded up to whole pixels, used to centre text
     * vertically.
     */
    public int textHeight(Paint paint) {
        return (int) (Math.ceil(paint.descent() - paint.ascent()) + 0.5);
    }
}
