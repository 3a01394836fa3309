/*
 * Draws outlined text by painting the TextView twice per frame: first thickened with a stroke in
 * the stroke colour, then normally in the fill colour on top of it. The two colours come either
 * from constructor arguments or from two styleable attributes.
 */
package com.cyvorio.rc.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.cyvorio.rc.student.pk.R;

import java.lang.reflect.Field;

public class StrokeTextView extends TextView {
    private boolean strokeEnabled = true;
    /**
     * The TextView's own paint, assigned after the TextView constructor returns, so style changes
     * made here apply to what super.onDraw draws.
     */
    TextPaint textPaint = getPaint();

    int strokeColor;
    int fillColor;

    public StrokeTextView(Context context, int strokeColor, int fillColor) {
        super(context);
        this.fillColor = fillColor;
        this.strokeColor = strokeColor;
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attribute index 0 is read as the fill colour and index 1 as the stroke colour, following
        // the styleable's attribute order.
        TypedArray a=context.obtainStyledAttributes(attrs, R.styleable.StrokeTextView);
        fillColor = a.getColor(0, 0x33000000);
        strokeColor = a.getColor(1, 0x00FFFFFF);
    }

    public StrokeTextView(Context context, AttributeSet attrs,
                          int defStyle, int strokeColor, int fillColor) {
        super(context, attrs, defStyle);
        this.fillColor = fillColor;
        this.strokeColor = strokeColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(strokeEnabled){
            //描边
            setTextColorUseReflection(strokeColor);
            textPaint.setStrokeWidth(5);
            textPaint.setStyle(Paint.Style.FILL_AND_STROKE);//描边+填充
            textPaint.setFakeBoldText(true);//加粗
            textPaint.setShadowLayer(1, 0, 0, 0x00);//没有阴影

            // Draws the thickened outline; the final super.onDraw paints the thinner fill over it.
            super.onDraw(canvas);

            //填充
            setTextColorUseReflection(fillColor);
            // Stroke width, style, bold and shadow are put back before the fill pass so the fill
            // glyphs sit inside the outline.
            textPaint.setStrokeWidth(0);
            textPaint.setStyle(Paint.Style.FILL_AND_STROKE);//填充
            textPaint.setFakeBoldText(false);
            textPaint.setShadowLayer(0, 0, 0, 0x00);
        }
        super.onDraw(canvas);
    }

    //通过反射得到mCurTextColor成员变量并将画笔颜色设置为想要的颜色
    private void setTextColorUseReflection(int color) {
        // TextView's drawing takes the paint colour from its private current text colour, so that
        // field is written as well as the paint; if reflection fails the error is printed and only
        // the paint colour is set.
        try {
            Field field = TextView.class.getDeclaredField("mCurTextColor");//mCurTextColor是TextView中字体颜色的成员变量
            field.setAccessible(true);
            field.set(this, color);
            field.setAccessible(false);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        textPaint.setColor(color);
    }

}
