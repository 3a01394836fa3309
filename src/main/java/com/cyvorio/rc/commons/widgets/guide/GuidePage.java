package com.cyvorio.rc.commons.widgets.guide;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

/**
 * A piece of a guide: a view laid beside the highlighted target. The anchor says on which side
 * of the target it sits, the fit position how it lines up with the target along that side, and
 * the offsets move it further. Pages override the getters they need.
 */
public abstract class GuidePage implements View.OnClickListener {

    public static final int ANCHOR_LEFT = 1;
    public static final int ANCHOR_TOP = 2;
    public static final int ANCHOR_RIGHT = 3;
    public static final int ANCHOR_BOTTOM = 4;
    public static final int ANCHOR_OVER = 5;

    public static final int FIT_CENTER = 16;
    public static final int FIT_START = 32;
    public static final int FIT_END = 48;

    public abstract View createView(LayoutInflater inflater);

    public int getAnchor() {
        return ANCHOR_BOTTOM;
    }

    public int getFitPosition() {
        int horizontal = getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK;
        if (horizontal == Gravity.LEFT) {
            return FIT_START;
        } else if (horizontal == Gravity.RIGHT) {
            return FIT_END;
        }
        return FIT_CENTER;
    }

    /** An Android gravity; its horizontal part gives the fit position. */
    public int getGravity() {
        return Gravity.CENTER;
    }

    /** The view the page sits by; null for the guide's first target. */
    public View getAnchorView() {
        return null;
    }

    public int getOffsetX() {
        return 0;
    }

    public int getOffsetY() {
        return 0;
    }

    /** The dimming of the guide, 0 to 255; below 0 the builder's. */
    public int getAlpha() {
        return -1;
    }

    /** The corner of the highlight; below 0 the builder's. */
    public int getRadius() {
        return -1;
    }

    /** A fixed height for the page's view; 0 or less keeps its own. */
    public int getHeight() {
        return 0;
    }

    /** Pages show in this order, lowest first. */
    public int getOrder() {
        return 0;
    }

    public int getSpanCount() {
        return 1;
    }

    public int getGuideMode() {
        return 0;
    }

    public int getGuideType() {
        return 0;
    }

    /** A click on the page's view. */
    @Override
    public void onClick(View v) {
    }
}
