/*
 * Lets the user change this layout's height by dragging a grip zone along its top edge. A
 * touch-down inside the top minHeight pixels and within handleWidth pixels around the screen's
 * horizontal centre starts a drag. Each move then changes the height by the opposite of the
 * vertical finger motion, and the height never goes below minHeight. The new height is applied
 * through RelativeLayout params that fill the parent and align to its bottom, so inside a
 * RelativeLayout the bottom edge stays put while the top edge follows the finger.
 */
package com.cyvorio.rc.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cyvorio.rc.student.pk.R;

public class DragScaleLinearLayout extends LinearLayout {
    private int handleWidth = 50;
    private int minHeight = 50;
    private RelativeLayout.LayoutParams layoutParams;
    private int startHeight;
    protected float lastRawY;
    private boolean dragging;
    private int leftBound, rightBound;

    public DragScaleLinearLayout(Context context) {
        super(context);
        initLayout();
    }

    public DragScaleLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs, 0);
        initLayout();
    }

    public DragScaleLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs, defStyleAttr);
        initLayout();
    }

    protected void initLayout() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // The bounds come from the screen width, not the view width. A 1080 px screen with
        // handleWidth 50 gives 515 to 565, which is the view's centre when the view spans the
        // screen.
        leftBound = screenWidth / 2 - handleWidth / 2;
        rightBound = screenWidth / 2 + handleWidth / 2;
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyle) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DragScaleLinearLayout, defStyle, 0);
        // Attribute index 1 is the minimum height and index 0 is the grip width, both in pixels
        // with 50 as the default; initLayout runs after this, so the bounds use the width read
        // here.
        minHeight = (int)typedArray.getDimension(1, 50f);
        handleWidth = (int)typedArray.getDimension(0, 50f);
        typedArray.recycle();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int rawYDelta = 0;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startHeight = getLayoutParams().height;
                lastRawY = event.getRawY();
                if (event.getY() < minHeight && event.getX() > leftBound && event.getX() < rightBound) {
                    dragging = true;
                } else {
                    dragging = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Raw screen Y is used because the view's own top moves while it resizes, which
                // would shift local coordinates under the finger.
                rawYDelta = (int)(event.getRawY() - lastRawY);
                if (dragging && rawYDelta != 0) {
                    // Shrinking is refused while the drawn height is already at or below
                    // minHeight; growing is always allowed.
                    if (rawYDelta > 0 && getBottom() - getTop() <= minHeight) {
                        /* Do nothing */
                    } else {
                        // An upward move gives a negative delta and a taller view: height 300 with
                        // delta -20 becomes 320. A delta of 400 would give -100, which the next
                        // line raises to minHeight.
                        startHeight -= rawYDelta;
                        startHeight = startHeight < minHeight ? minHeight : startHeight;
                        layoutParams.height = startHeight;
                        setLayoutParams(layoutParams);
                    }
                }
                // This is updated on every move, dragging or not, so each delta covers a single
                // event.
                lastRawY = event.getRawY();
                break;
            default:
                break;
        }
        // Returning true keeps the whole gesture here, so move and up events arrive after any
        // down.
        return true;
    }
}
