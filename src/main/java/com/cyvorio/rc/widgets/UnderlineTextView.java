/*
 * Multi-line text view that draws a horizontal line under each text line and keeps drawing lines
 * to fill the whole height when the text is shorter. Line colour, stroke width and offset come
 * from the UnderlineTextView styleable when the view is built from XML. onDraw recomputes the line
 * count, line height and spacing each frame, draws the lines, then lets the text draw on top.
 */
package com.cyvorio.rc.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import com.solsabex.framework.log.Logger;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.student.pk.R;

/**
 * 有下划线的多行textview
 */
public class UnderlineTextView extends TextView {

    private Paint linePaint = new Paint();

    private int lineColor;

    private int lineCount;

    private int height;

    private int lineHeight;

    private int visibleLines;

    private int textTop;

    private int lineWidth = 0;

    private int lineOffset = 0;

    /**
     * Default lift for each line; on Jelly Bean and later it is replaced by the view's line
     * spacing extra.
     */
    private float lineSpacing = DensityUtils.dip2px(18);

    private static final String TAG = UnderlineTextView.class.getName();

    public UnderlineTextView(Context context) {
        this(context, null);
        linePaint = new Paint();
    }

    public UnderlineTextView(Context context, AttributeSet attrs) {
        // Only this constructor reads attributes: index 0 is the line colour, defaulting to the
        // text colour; 1 is the stroke width and 2 the offset, both in pixels.
        this(context, attrs, 0);
        linePaint = new Paint();
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.UnderlineTextView);
        lineColor = typedArray.getColor(0, getTextColors().getDefaultColor());
        lineWidth = (int) typedArray.getDimension(1, 0);
        lineOffset = (int) typedArray.getDimension(2, 0);
    }

    public UnderlineTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        linePaint = new Paint();
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        lineCount = getLineCount();
        height = getHeight();
        lineHeight = getLineHeight();
        // Enough lines to cover the height, plus one. Example: height 200 px and line height 48 →
        // 4 + 1 = 5 lines, used when the text has fewer.
        visibleLines = height / lineHeight + 1;
        if (lineCount < visibleLines) {
            lineCount = visibleLines;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            lineSpacing = getLineSpacingExtra();
        }
        textTop = getCompoundPaddingTop();
        Logger.d(TAG, " mLineCount:" + lineCount + " mHeight:" + height + "     mLineHeight:" + lineHeight + " m:" + visibleLines);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        lineCount = getLineCount();
        height = getHeight();
        lineHeight = getLineHeight();
        visibleLines = height / lineHeight + 1;
        Logger.d("xiaoming onDraw", " mLineCount:" + lineCount + " mHeight:" + height + "     mLineHeight:" + lineHeight + " m:" + visibleLines);
        if (lineCount < visibleLines) {
            lineCount = visibleLines;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            lineSpacing = getLineSpacingExtra();
        }
        textTop = getCompoundPaddingTop();//获取显示的字所在的高度 默认的是字像是在线之下，我们需要线在字的下面所以需要减掉lineSpacing/2
        linePaint.setColor(lineColor);
        linePaint.setStrokeWidth(lineWidth);
        for (int i = 0; i < lineCount; i++) {
            // Example: top padding 10, line height 48 and spacing 18 → lines at y 49, 97, 145 and
            // so on.
            textTop = textTop + lineHeight;
            canvas.drawLine(0, textTop - lineSpacing / 2, getRight(), textTop - lineSpacing / 2, linePaint);
            canvas.save();
        }
        // Text is drawn after the lines, so glyphs cover them where they overlap.
        super.onDraw(canvas);
        canvas.restore();
    }

}
