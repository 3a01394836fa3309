/*
 * A side letter bar for a sectioned list. setData supplies the rows, the positions of the section
 * rows, and the list that receives index changes; it also builds the text paint, so it is needed
 * before touches are handled. onDraw splits the height between two margins into equal slots, one
 * per section, and writes each section row's name in its slot. A touch is mapped to a slot and
 * reported with the touch Y, the section's row position and its name. PinnedHeaderListView passes
 * its own touch events here.
 */
package com.cyvorio.rc.widgets.pinned;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cyvorio.rc.base.bean.PinyinIndexModel;
import com.cyvorio.rc.student.pk.R;

import java.util.ArrayList;
import java.util.List;

public class IndexBarView extends View {
    Context context;
    List<PinyinIndexModel> items;
    /**
     * Positions in items where each section row sits, in display order. Each entry gets one slot
     * in the bar.
     */
    public ArrayList<Integer> sectionPositions;
    IndexScrollListener listener;
    Paint textPaint;
    float margin;
    /**
     * Set by an ACTION_DOWN inside the bar and cleared by ACTION_UP. Move events count only while
     * it is set.
     */
    boolean touching = false;
    /**
     * The slot last hit by a touch, or -1 when the touch is outside the bar or has ended.
     */
    int selectedIndex = -1;
    float touchY;


    public IndexBarView(Context context) {
        super(context);
        this.context = context;
    }

    public IndexBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public IndexBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

    }

    /**
     * Set the array of items to draw in the index
     *
     * @param listener
     * @param items
     * @param sectionPositions
     */
    public void setData(PinnedHeaderListView listener,
                        List<PinyinIndexModel> items,
                        ArrayList<Integer> sectionPositions) {
        this.items = items;
        this.sectionPositions = sectionPositions;
        this.listener = listener;
        // The same margin is left above and below the bar. The slots divide only the height
        // between the two margins.
        margin=context.getResources().getDimension(R.dimen.index_bar_view_margin);


        textPaint = new Paint();
        textPaint.setColor(context.getResources().getColor(com.cyvorio.dotread.R.color.black));
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(context.getResources().getDimension(R.dimen.index_bar_view_text_size));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draw only when there is more than one section
        if (sectionPositions != null && sectionPositions.size() > 1) {
            // Example: a height of 560, a margin of 20 and 26 sections give slots of (560 - 40) /
            // 26 = 20 each.
            float itemHeight = (getMeasuredHeight() - 2*margin)/sectionPositions.size();
            //绘制文字居于区域的中央位置
            float textMargin=(itemHeight-(textPaint.descent() - textPaint.ascent()))/2;
            for (int i = 0; i < sectionPositions.size(); ++i) {
                // Centered horizontally: the measured text width is subtracted from the bar width
                // and the rest is halved.
                float posX = (getMeasuredWidth() - textPaint.measureText(getLetter(sectionPositions.get(i)))) / 2;
                canvas.drawText(getLetter(sectionPositions.get(i)),posX, margin+i * itemHeight+textMargin+textPaint.descent(), textPaint);
            }
        }

        super.onDraw(canvas);
    }

    /**
     * Return the letter rendered for a specific list row position
     *
     * @param position
     * @return
     */
    public String getLetter(int position) {
        // The name of the row at that list position. For a section row, this is the label drawn in
        // the bar.
        return items.get(position).getName();
    }

    boolean isInside(float x, float y) {
        // Compared with getLeft and getTop, so the coordinates are expected in the parent's space,
        // as in the events PinnedHeaderListView passes on. There is no right-edge test.
        return x >= getLeft() && y >= getTop() && y <= (getTop() + getMeasuredHeight());
    }

    void handleTouch(float touchY) {
        this.touchY = touchY;
        float stepSize = (getMeasuredHeight()-2*margin )/ sectionPositions.size();
        // Uses the same slots as onDraw. With top 100, margin 20 and slot height 20, a touch at Y
        // 185 gives (185 - 100 - 20) / 20 = 3.25, which is slot 3. The cast truncates toward zero,
        // so a touch less than one slot into the top margin still gives slot 0.
        selectedIndex = (int) ((this.touchY - getTop()-margin ) / stepSize);
        if(selectedIndex>=0&&selectedIndex<sectionPositions.size()){
            int position = sectionPositions.get(selectedIndex);
            String letter = items.get(position).getName();
            // Reports the raw touch Y together with the section row's list position and its name.
            listener.onIndexChanged(this.touchY, position, letter);
        }

    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Returns true only for down and move events inside the bar, which tells the caller the
        // bar consumed them. Up events always return false.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isInside(event.getX(), event.getY())) {
                    touching = true;

                    handleTouch(event.getY());

                    return true;
                } else {
                    selectedIndex = -1;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touching) {
                    if (isInside(event.getX(), event.getY())) {
                        handleTouch(event.getY());
                        return true;
                    } else {
                        selectedIndex = -1;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (touching) {
                    touching = false;
                    selectedIndex = -1;
                }

                break;
            default:
                break;
        }
        return false;
    }



}
