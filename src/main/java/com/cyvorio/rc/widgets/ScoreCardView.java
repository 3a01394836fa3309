/*
 * Draws an integer score as a row of cards. The background bitmap is repeated once for each
 * character of the score's decimal text, and one character is centred in each card. The view
 * measures itself as bitmap width times character count, by bitmap height. That is why setScore
 * requests a new layout as well as a redraw. Paints and bitmap are prepared once in the
 * constructor.
 */
package com.cyvorio.rc.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.student.pk.R;

public class ScoreCardView extends View {

    private Paint bitmapPaint;

    private Paint textPaint;

    private Bitmap bitmap;

    private int score;

    private int bgDrawableId = R.drawable.exercise_pk_record_score_bg;

    private int scoreTextColor = com.cyvorio.dotread.R.color.color_19a7ee;

    /**
     * Converted from dp to pixels once, when the view is created.
     */
    private int scoreTextSize = DensityUtils.dip2px(50.2f);

    public ScoreCardView(Context context, @Nullable AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    public ScoreCardView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    private void initPaints() {
        this.bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Assumes the resource is a BitmapDrawable. The bitmap's pixel size decides both each
        // card's size and the view's measured size.
        this.bitmap = ((BitmapDrawable)getResources().getDrawable(bgDrawableId)).getBitmap();

        this.textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.textPaint.setTextSize(scoreTextSize);
        this.textPaint.setColor(getResources().getColor(scoreTextColor));
        this.textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setScore(int score) {
        this.score = score;
        requestLayout();
        postInvalidate();
    }

    public void setBgDrawableId(int bgDrawableId) {
        this.bgDrawableId = bgDrawableId;
        postInvalidate();
    }

    public void setScoreTextColor(int scoreTextColor) {
        this.scoreTextColor = scoreTextColor;
        postInvalidate();
    }

    public void setScoreTextSize(int scoreTextSize) {
        this.scoreTextSize = scoreTextSize;
        this.textPaint.setTextSize(scoreTextSize);
        requestLayout();
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The whole bitmap is the source for every card, so each card is a scaled copy of the full
        // background.
        Rect srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        // String.valueOf keeps any minus sign. A score of -7 gives two cards, the first showing
        // "-".
        String scoreStr = String.valueOf(score);
        for (int i = 0; i < scoreStr.length(); i++) {
            // With a 40 px wide bitmap and score 85, card 0 spans 3–40 and card 1 spans 43–80.
            // Each card starts 3 px in from its slot, and "8" and "5" are centred at x=21 and
            // x=61.
            int left = bitmap.getWidth() * i;
            int right = bitmap.getWidth() * (i + 1);

            left += 3;

            Rect destRect = new Rect(left, 0, right, bitmap.getHeight());
            canvas.drawBitmap(bitmap, srcRect, destRect, bitmapPaint);

            Paint.FontMetricsInt fontMetricsInt = textPaint.getFontMetricsInt();
            // Font metrics top is negative and bottom positive relative to the baseline.
            // Subtracting their sum from the rect's top plus bottom, then halving, puts the glyph
            // box's middle at the card's vertical middle.
            float baseline =
                    (destRect.bottom + destRect.top - fontMetricsInt.bottom - fontMetricsInt.top) * 1.0f / 2;
            canvas.drawText(scoreStr.substring(i, i + 1), destRect.centerX(), baseline, textPaint);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Replaces whatever super measured and ignores the parent's specs. Score 100 measures
        // three bitmap widths wide.
        setMeasuredDimension(bitmap.getWidth() * String.valueOf(score).length(), bitmap.getHeight());
    }

}
