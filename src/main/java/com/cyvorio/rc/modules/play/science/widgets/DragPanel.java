package com.cyvorio.rc.modules.play.science.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.galletec.dragdrop.DragAndDropLayout;

/**
 * Drag-and-drop area of the science question; while touch is switched off (during an answer's
 * animation) it swallows every touch, so nothing can be dragged.
 */
public class DragPanel extends DragAndDropLayout {

    private boolean enableTouchEvent = true;

    public DragPanel(Context context) {
        super(context);
    }

    public DragPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setEnableTouchEvent(boolean enable) {
        enableTouchEvent = enable;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return !enableTouchEvent || super.dispatchTouchEvent(ev);
    }
}
