/*
 * Draws the lyric line matching the playback time at the vertical center, with one neighbour line
 * above and below, or four in full-screen mode. onLyricLoaded supplies the lines and onTimeChanged
 * picks the current one. Both redraw with postInvalidate, which can be called from any thread. The
 * current line is highlighted only while playing is set. Pinyin, built from the words'
 * annotations, is drawn above each line when turned on.
 */
package com.cyvorio.rc.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.cyvorio.rc.base.lyric.LyricListener;
import com.cyvorio.rc.base.lyric.LyricTimeListener;
import com.cyvorio.rc.base.lyric.model.Lyric;
import com.cyvorio.rc.base.lyric.model.LyricLine;
import com.cyvorio.rc.base.lyric.model.LyricWord;

import java.util.List;

/**
 * The lines of a story's lyric, the line being read in the middle and highlighted while it
 * plays; the pinyin of the words shows above them when turned on.
 */
public class LyricView extends View implements LyricListener, LyricTimeListener {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pinyinPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<LyricLine> lines;
    private int current;
    private boolean pinyinVisible;
    private boolean fullScreen;
    private boolean playing;

    public LyricView(Context context) {
        this(context, null);
    }

    public LyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // scaledDensity makes the sizes 18 sp and 11 sp, so they follow the user's font scale.
        float density = getResources().getDisplayMetrics().scaledDensity;
        textPaint.setTextSize(18 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        pinyinPaint.setTextSize(11 * density);
        pinyinPaint.setTextAlign(Paint.Align.CENTER);
        pinyinPaint.setColor(Color.GRAY);
    }

    @Override
    public void onLyricLoaded(Lyric lyric) {
        // A null lyric clears the lines, and onDraw then draws nothing.
        lines = lyric == null ? null : lyric.getLines();
        current = 0;
        postInvalidate();
    }

    @Override
    public void onTimeChanged(long millis, boolean seek) {
        if (lines == null) {
            return;
        }
        // The index is the last line whose start is at or before millis. With starts 0, 2000 and
        // 5000, a time of 3000 gives 1, and a time before every start gives 0. The seek flag is
        // not used.
        int index = 0;
        for (int i = 0; i < lines.size(); i++) {
            if (lines.get(i).getStartTime() <= millis) {
                index = i;
            }
        }
        // The view is redrawn only when the current line changes.
        if (index != current) {
            current = index;
            postInvalidate();
        }
    }

    public void setPinyinVisible(boolean visible) {
        pinyinVisible = visible;
        invalidate();
    }

    /** In full screen more lines show around the current one. */
    public void setFullScreenMode(boolean fullScreen) {
        this.fullScreen = fullScreen;
        invalidate();
    }

    public void setIsPlaying(boolean playing) {
        this.playing = playing;
        invalidate();
    }

    private String textOf(LyricLine line) {
        StringBuilder sb = new StringBuilder();
        for (LyricWord w : line.getWords()) {
            sb.append(w.getText());
        }
        return sb.toString();
    }

    private String pinyinOf(LyricLine line) {
        StringBuilder sb = new StringBuilder();
        for (LyricWord w : line.getWords()) {
            if (w.getAnnotation() != null) {
                // Annotations are joined with single spaces, and words without one are skipped.
                sb.append(sb.length() > 0 ? " " : "").append(w.getAnnotation());
            }
        }
        return sb.toString();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (lines == null || lines.isEmpty()) {
            return;
        }
        // The taller spacing when pinyin shows leaves room for the pinyin row above each line.
        float lineHeight = textPaint.getTextSize() * (pinyinVisible ? 2.6f : 1.8f);
        int around = fullScreen ? 4 : 1;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        for (int i = Math.max(0, current - around); i <= Math.min(lines.size() - 1, current + around); i++) {
            LyricLine line = lines.get(i);
            // y is the text baseline, so the current line sits on the center and the others are
            // one lineHeight apart per step.
            float y = cy + (i - current) * lineHeight;
            // When not playing, the current line is drawn in the same grey as the rest.
            textPaint.setColor(i == current && playing ? Color.parseColor("#ff9d1e") : Color.DKGRAY);
            canvas.drawText(textOf(line), cx, y, textPaint);
            if (pinyinVisible) {
                // The pinyin baseline is one text size above the line's baseline, centered on the
                // same x.
                canvas.drawText(pinyinOf(line), cx, y - textPaint.getTextSize(), pinyinPaint);
            }
        }
    }
}
