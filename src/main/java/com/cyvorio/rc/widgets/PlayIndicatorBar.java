package com.cyvorio.rc.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * One dot a question of a play: answered ones green when right and red when wrong, the current
 * one larger, the rest grey.
 */
public class PlayIndicatorBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int count;
    private int current;
    private List<Boolean> results = new ArrayList<Boolean>();

    public PlayIndicatorBar(Context context) {
        this(context, null);
    }

    public PlayIndicatorBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setQuestionCount(int count) {
        this.count = count;
        invalidate();
    }

    /** Marks the question at the index as the current one, with the results so far. */
    public void update(int index, List<Boolean> results) {
        this.current = index;
        this.results = results == null ? new ArrayList<Boolean>() : results;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (count <= 0) {
            return;
        }
        float step = getWidth() / (float) count;
        float r = Math.min(step, getHeight()) / 4f;
        for (int i = 0; i < count; i++) {
            if (i < results.size() && results.get(i) != null) {
                paint.setColor(results.get(i) ? Color.parseColor("#3cbf3c") : Color.parseColor("#f93a52"));
            } else {
                paint.setColor(i == current ? Color.parseColor("#149dfd") : Color.LTGRAY);
            }
            canvas.drawCircle(step * i + step / 2, getHeight() / 2f, i == current ? r * 1.5f : r, paint);
        }
    }
}
