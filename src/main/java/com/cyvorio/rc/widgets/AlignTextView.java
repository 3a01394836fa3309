/*
 * TextView that repaints its own laid-out lines so that most of them are justified. onDraw walks
 * the Layout line by line, starting the baseline at the text size and stepping by the line height.
 * Lines that are not the last and do not end in a newline go through drawJustifiedLine, which
 * draws one character at a time with an extra gap after each. All other lines are drawn unchanged
 * from the left edge.
 */
package com.cyvorio.rc.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

public class AlignTextView extends TextView {

    private int viewWidth;
    private float lineY;

    public AlignTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public AlignTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    public AlignTextView(Context context) {
        super(context);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        TextPaint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        paint.drawableState = getDrawableState();
        viewWidth = getMeasuredWidth();
        CharSequence text = getText();// 获得字符串,作为内容

        lineY = 0;
        // The first baseline is placed one text size down from the top.
        lineY += getTextSize();

        Layout layout = getLayout();
        int count = layout.getLineCount();// 一个有多少行
        for (int i = 0; i < count; i++) {// 一行一行来画
            //获得第几行的开始字符的index、结束字符的index
            int lineStart = layout.getLineStart(i), lineEnd = layout
                    .getLineEnd(i);
            //获得刚才这行的内容
            String lineText = text.toString().substring(lineStart, lineEnd);
            //测量这行内容的 实际宽度 px
            float width = StaticLayout.getDesiredWidth(text, lineStart, lineEnd, getPaint());
            // Lines that end a paragraph and the final line stay ragged.
            if (needsJustify(lineText) && i != count - 1) {//如果是两端对齐，最后一行除外
                drawJustifiedLine(canvas, lineStart, lineText, width);
            } else {
                canvas.drawText(lineText, 0, lineY, paint);
            }
            lineY += getLineHeight();//下一行
        }
    }

    private void drawJustifiedLine(Canvas canvas, int lineStart, String lineText, float width) {
        float textOffset = 0;
        //行首有空格缩进
        if (startsWithIndent(lineStart, lineText)) {
            canvas.drawText("  ", textOffset, lineY, getPaint());
            textOffset += StaticLayout.getDesiredWidth("  ", getPaint());
            lineText = lineText.substring(3);
        }

        // The extra gap per character is the spare width divided by the character count, minus
        // one. For a 300px view, a 280px line and 10 characters, each character is followed by 1px
        // extra.
        float d = (viewWidth - width) / lineText.length() - 1;
        for (int j = 0; j < lineText.length(); j++) {//绘制此行里的每个字符，char by char
            char c = lineText.charAt(j);
            String cutStr = String.valueOf(c);
            float cw = StaticLayout.getDesiredWidth(cutStr, getPaint());
            canvas.drawText(cutStr, textOffset, lineY, getPaint());
            textOffset += cw + d;
        }
    }

    private boolean startsWithIndent(int lineStart, String lineText) {
        return lineText.length() > 3 && lineText.charAt(0) == ' ' && lineText.charAt(1) == ' ';
    }

    private boolean needsJustify(String text) {
        // Empty lines are never justified.
        return text.length() == 0 ? false : text.charAt(text.length() - 1) != '\n';
    }
}
