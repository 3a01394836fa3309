/*
 * Draws a vertical energy column from the top down: a title image in the header band, an empty
 * bar, a full-state bar clipped to a height proportional to the animated value, a thunder icon at
 * the fill edge, and a "value/max" label beside the bar that moves with the fill. setPowerValue
 * animates animatedValue from zero to the new target over 1.5 s, and each frame invalidates the
 * view so that onDraw reads the updated value. Every position is derived from static pixel sizes.
 * loadBitmaps runs from the constructors, so subclasses can override it to swap the images, and
 * drawThunder can be overridden to move the icon.
 */
package com.cyvorio.rc.widgets.power;

import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.animation.Animator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.student.pk.R;

/***
 * 能量柱
 */
public class PowerIndicatorView extends View {

    /**
     * Layout sizes are static, computed once at class load, and shared with subclasses for every
     * position calculation.
     */
    protected static final int topMargin = DensityUtils.dip2px(15f);

    protected static final int headerHeight = DensityUtils.dip2px(40f);

    /**
     * 能量柱宽度
     */
    protected static final int barWidth = DensityUtils.dip2px(60f);
    /**
     * 能量柱高度
     */
    protected static final int barHeight = DensityUtils.dip2px(150f);
    protected static final int thunderPadding = DensityUtils.dip2px(5f);
    protected Bitmap textBitmap;
    /**
     * 非满能量bar
     */
    protected Bitmap lineBitmap;
    /**
     * 非满顶部
     */
    protected Bitmap topBitmap;
    /**
     * 满能量bar
     */
    protected Bitmap fullLineBitmap;
    /**
     * 满顶部
     */
    protected Bitmap fullTopBitmap;

    /**
     * 雷
     */
    protected Bitmap thunderBitmap;

    private Bitmap levelThunderBitmap;

    /**
     * A single rectangle is reused by every draw step to avoid allocating one per frame; each step
     * sets it before use.
     */
    private Rect drawRect = new Rect();
    // 顶部高度
    private int topHeight;
    /**
     * Zero until setPowerValue is called; while it is zero, the fill height stays zero.
     */
    private int maxValue;
    // 目标能量值
    private int targetValue = 0;
    // 当前能量值
    private int animatedValue = 0;

    private Paint textPaint;

    /**
     * Built from the image's nine-patch chunk, so the label background stretches to the label size
     * without distorting its edges.
     */
    private NinePatch levelBgPatch;

    public PowerIndicatorView(Context context) {
        super(context);
        loadBitmaps();
    }

    public PowerIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadBitmaps();
    }

    public PowerIndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadBitmaps();
    }

    /**
     * Runs from each constructor, before any subclass field initialisers; overrides must call
     * super because onDraw also needs the patch, the level icon, topHeight and textPaint set here.
     */
    protected void loadBitmaps() {
        textBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dialog_manual_indicator_text);
        lineBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dialog_manual_indicator_line);
        topBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dialog_manual_indicator_top);
        fullLineBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dialog_manual_indicator_full_line);
        fullTopBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dialog_manual_indicator_full_top);
        thunderBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dialog_manual_indicator_thunder);

        Bitmap bg = BitmapFactory.decodeResource(getResources(), R.drawable.dialog_manual_indicator_level_bg);
        levelBgPatch = new NinePatch(bg, bg.getNinePatchChunk(), null);

        levelThunderBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dialog_manual_indicator_level_thunder);

        // Scales the cap image to the bar width while keeping its aspect ratio: a 120x40 image and
        // a 180 px bar give 60 px.
        topHeight = barWidth * topBitmap.getHeight() / topBitmap.getWidth();

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(DensityUtils.dip2px(9f));
    }

    /**
     * maxValue is stored even when the value is unchanged, but only a new value starts an
     * animation; each call builds its own animator, which runs from zero up to the target.
     */
    public void setPowerValue(int value, int maxValue) {
        this.maxValue = maxValue;
        if (targetValue == value) {
            return;
        }
        targetValue = value;
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (Float) animation.getAnimatedValue();
                // Example: target 80 at fraction 0.25 gives 20; because of this truncation, end
                // and cancel set the exact target.
                animatedValue = (int) (fraction * targetValue);
                postInvalidate();
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Starts the fill from empty every time.
                animatedValue = 0;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                animatedValue = targetValue;
                postInvalidate();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                animatedValue = targetValue;
                postInvalidate();
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(1500L);
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Order matters: the empty bar goes down first, the clipped full bar and thunder go over
        // it, and the label goes on top.
        drawTitle(canvas);
        drawBarLayer(canvas, false);
        drawBar(canvas);
        drawLevelIndicator(canvas);
    }

    private void drawLevelIndicator(Canvas canvas) {
        int bgWidth = DensityUtils.dip2px(64f);
        int bgHeight = DensityUtils.dip2px(16f);
        // Sets the label's position. Until maxValue is positive, the label stays at the bottom.
        int value = targetValue > 0 ? animatedValue : 0;
        // Clamping to max stops the label at the bar top when the value exceeds max.
        value = value > maxValue ? maxValue : value;
        // Puts the label centre on the fill edge: with barHeight 300 px and a value of 25 out of
        // 100, it sits 75 px above the bar bottom.
        int top = headerHeight + topMargin + barHeight - (maxValue > 0 ? value * barHeight / maxValue : 0);
        // Keeps the label from hanging below the bar: its centre stays at least half its height
        // above the bar bottom.
        if (top > headerHeight + topMargin + barHeight - bgHeight / 2) {
            top = headerHeight + topMargin + barHeight - bgHeight / 2;
        }
        int left = (getWidth() + barWidth) / 2 + DensityUtils.dip2px(10f);
        drawRect.set(left, top - bgHeight / 2, left + bgWidth, top + bgHeight / 2);
        levelBgPatch.draw(canvas, drawRect);
        // The measured width of "H" is used as the text height for vertical centring.
        float height = textPaint.measureText("H");
        textPaint.setColor(Color.WHITE);
        canvas.drawText(animatedValue + "/" + maxValue, left + DensityUtils.dip2px(12f), top + height / 2, textPaint);
        // Over max, the same string is redrawn in bold red but clipped to the width of the value,
        // so only the number turns red and "/max" stays white.
        if (animatedValue > maxValue) {
            canvas.save();
            textPaint.setColor(0xFFFC645C);
            textPaint.setTypeface(Typeface.DEFAULT_BOLD);
            float valueWidth = textPaint.measureText(animatedValue + "");
            canvas.clipRect(left + DensityUtils.dip2px(12f), top - height / 2 - DensityUtils.dip2px(2f), left + DensityUtils.dip2px(12f) + valueWidth,
                    top + height / 2 + DensityUtils.dip2px(2f));
            canvas.drawText(animatedValue + "/" + maxValue, left + DensityUtils.dip2px(12f), top + height / 2, textPaint);
            canvas.restore();
        }
        int bottomPadding = DensityUtils.dip2px(2f);
        // The small thunder icon sits inside the right end of the label background, 2 dp from its
        // edge, and is centred on the same line.
        drawRect.set(left + bgWidth - levelThunderBitmap.getWidth() - bottomPadding, top - levelThunderBitmap.getHeight() / 2,
                left + bgWidth - bottomPadding, top + levelThunderBitmap.getHeight() / 2);
        canvas.drawBitmap(levelThunderBitmap, null, drawRect, null);
    }

    /**
     * 绘制动画bar
     */
    private void drawBar(Canvas canvas) {
        // A non-positive target shows an empty bar, and values above max fill it completely.
        int value = targetValue > 0 ? animatedValue : 0;
        value = value > maxValue ? maxValue : value;
        int left = (getWidth() - barWidth) / 2;
        int top = headerHeight + topMargin;
        // Example: value 30, max 60 and barHeight 300 give fillHeight 150; multiplying before
        // dividing keeps integer precision.
        int fillHeight = maxValue > 0 ? value * barHeight / maxValue : 0;
        int thunderTop = top + barHeight - fillHeight;
        drawRect.set(left, top + barHeight - fillHeight, left + barWidth, top + barHeight);
        // Clipping to the bottom fillHeight strip and redrawing the full-state layer shows the
        // full images only up to the fill level; restore removes the clip before the thunder is
        // drawn.
        canvas.save();
        canvas.clipRect(drawRect);
        drawBarLayer(canvas, true);
        canvas.restore();
        //绘制雷
        int centerTop = thunderTop - thunderBitmap.getHeight() / 2;
        //此处处理雷不能超过能量柱顶部
        if (centerTop < top + thunderPadding) {
            centerTop = top + thunderPadding;
        } else if (centerTop > top + barHeight - thunderBitmap.getHeight()) {
            // This lower clamp keeps the whole icon inside the bar when the fill is near zero.
            centerTop = top + barHeight - thunderBitmap.getHeight();
        }
        int thunderLeft = (getWidth() - thunderBitmap.getWidth()) / 2;
        drawThunder(canvas, thunderLeft, centerTop);
    }

    /**
     * Override point for subclasses; the base class draws the icon with its top-left corner at the
     * given point.
     */
    protected void drawThunder(Canvas canvas, int x, int y) {
        canvas.drawBitmap(thunderBitmap, x, y, null);
    }

    /**
     * 绘制能量bar
     */
    private void drawBarLayer(Canvas canvas, boolean isFull) {
        // Both states use the same geometry, so the clipped full layer lines up exactly with the
        // empty one: the cap at the top, and the line image stretched over the rest of the bar.
        int left = (getWidth() - barWidth) / 2;
        int top = headerHeight + topMargin;
        drawRect.set(left, top, left + barWidth, top + topHeight);
        canvas.drawBitmap(isFull ? fullTopBitmap : topBitmap, null, drawRect, null);
        drawRect.set(left, top + topHeight, left + barWidth, top + barHeight);
        canvas.drawBitmap(isFull ? fullLineBitmap : lineBitmap, null, drawRect, null);
    }

    /**
     * 绘制标题
     */
    private void drawTitle(Canvas canvas) {
        // Draws the title image at its natural size, centred horizontally and also vertically
        // within the header band below topMargin.
        int width = textBitmap.getWidth();
        int height = textBitmap.getHeight();
        int top = topMargin + (headerHeight - height) / 2;
        int left = (getWidth() - width) / 2;
        drawRect.set(left, top, left + width, top + height);
        canvas.drawBitmap(textBitmap, null, drawRect, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width follows the parent's spec, while height is always the fixed column height and
        // ignores the height spec.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), getSuggestedMinimumHeight());
    }

    @Override
    protected int getSuggestedMinimumHeight() {
        // Header, margin and bar together; the label clamping keeps the label inside this height.
        return topMargin + headerHeight + barHeight;
    }
}
