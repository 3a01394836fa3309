/*
 * Draws a pill-shaped badge: a rounded rectangle whose corner radius is half the view's height,
 * filled with bgPaint, with the text centered in opaque white on top. The setters change a paint
 * or the text and post a redraw. onMeasure sizes the width from the text and takes the height from
 * the minimum or an exact spec.
 */
package com.cyvorio.rc.modules.history;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.solsabex.framework.utils.DensityUtils;

public class HisCircleHintView extends View {

    private String text;

    private RectF bounds = new RectF();

    private Paint bgPaint;
    private Paint txtPaint;

    public HisCircleHintView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    public HisCircleHintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public HisCircleHintView(Context context) {
        super(context);
        initPaints();
    }

    private void initPaints() {
        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The fill starts fully transparent (alpha 0), so nothing shows behind the text until
        // setColor or getBgPaint sets a color.
        bgPaint.setColor(0x00ffffff);
        bgPaint.setStyle(Paint.Style.FILL);

        txtPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        txtPaint.setColor(0xFFffffff);
        txtPaint.setTextAlign(Paint.Align.CENTER);
        txtPaint.setTextSize(DensityUtils.dip2px(12f));
    }


    public void setColor(int color){
        bgPaint.setColor(color);
        postInvalidate();
    }

    public void setTextSize(int dpSize){
        txtPaint.setTextSize(DensityUtils.dip2px(dpSize));
        postInvalidate();
    }

    public Paint getTxtPaint(){
        return txtPaint;
    }

    /**
     * Changing the returned paint does not request a redraw by itself, unlike setColor.
     */
    public Paint getBgPaint(){
        return bgPaint;
    }

    public void setText(String txt){
        text = txt;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        bounds.set(0,0,getWidth(),getHeight());
        canvas.drawRoundRect(bounds,bounds.height()/2,bounds.height()/2,bgPaint);
        if(!TextUtils.isEmpty(text)){
            //文字是中心对齐的，计算X坐标
            int textX = getWidth() / 2;

            Paint.FontMetrics fontMetrics = txtPaint.getFontMetrics();
            float height = fontMetrics.bottom - fontMetrics.top;
            // Centers the font's top-to-bottom box vertically. Example: height 40, top -11 and
            // bottom 3 give a 14px box and a baseline of 40 - 13 - 3 = 24, so the glyphs span 13
            // to 27 around the middle at 20.
            float textY = getHeight () - (getHeight() - height) / 2 - fontMetrics.bottom;
            canvas.drawText(text,textX,textY,txtPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float width = 0;
        if(!TextUtils.isEmpty(text)){
            // Adds half of the view's current height, taken from its last layout, as room for the
            // rounded ends; before the first layout this adds 0.
            width = txtPaint.measureText(text) + getHeight() / 2;
        }
        width = Math.max(width, getSuggestedMinimumWidth());
        width = resolveMeasuredSize((int) width, widthMeasureSpec);

        float height = getSuggestedMinimumHeight();
        height = resolveMeasuredSize((int) height, heightMeasureSpec);

        setMeasuredDimension((int) width, (int) height);
    }

    private int resolveMeasuredSize(int size, int measureSpec) {
        int resultSize = size;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        // Only EXACTLY overrides the wanted size; AT_MOST keeps it, just as UNSPECIFIED does.
        switch (specMode) {
            case MeasureSpec.UNSPECIFIED:
                resultSize = size;
                break;
            case MeasureSpec.EXACTLY:
                resultSize = specSize;
                break;
            case MeasureSpec.AT_MOST:
                resultSize = size;
                break;
        }
        return resultSize;
    }

}
