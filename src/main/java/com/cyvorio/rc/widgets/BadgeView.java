/*
 * Draws a small red pill with white count text and attaches itself over another view's top right
 * corner. setTargetView wraps the target in a tagged FrameLayout the first time and reuses that
 * frame later, while setBadgeCount drives the text and visibility. The badge starts hidden until a
 * positive count arrives.
 */
package com.cyvorio.rc.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A red count at the top right corner of another view; a count of 0 hides it.
 */
public class BadgeView extends TextView {

    public BadgeView(Context context) {
        this(context, null);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        setGravity(Gravity.CENTER);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#f93a52"));
        // The large corner radius rounds the short ends fully, so the background reads as a pill.
        background.setCornerRadius(100);
        setBackgroundDrawable(background);
        // This is 4 dp of side padding converted to pixels, e.g. 12 px at density 3; top and
        // bottom get none.
        int pad = (int) (4 * getResources().getDisplayMetrics().density);
        setPadding(pad, 0, pad, 0);
        setVisibility(GONE);
    }

    /** Puts the badge on the target: the target moves into a frame that holds both. */
    public void setTargetView(View target) {
        // The badge detaches from any earlier target first, so calling again moves it instead of
        // failing, because a view can have only one parent.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        ViewGroup parent = (ViewGroup) target.getParent();
        // A target that is not yet in a layout can't be wrapped; the badge is then left with no
        // parent and shows nowhere.
        if (parent == null) {
            return;
        }
        // The class tag marks a frame this method made earlier, so a second call for the same
        // target reuses it instead of nesting another frame.
        if (parent instanceof FrameLayout && parent.getTag() == BadgeView.class) {
            parent.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
            return;
        }
        // The frame takes the target's place, at the same index and with the target's own layout
        // params, so the parent lays it out as before, and the target then fills the frame.
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams lp = target.getLayoutParams();
        parent.removeView(target);
        FrameLayout frame = new FrameLayout(getContext());
        frame.setTag(BadgeView.class);
        parent.addView(frame, index, lp);
        frame.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        frame.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
    }

    public void setBadgeCount(int count) {
        setText(String.valueOf(count));
        // Zero or negative counts hide the badge. The text is still updated, so it is current when
        // a later count shows it.
        setVisibility(count > 0 ? VISIBLE : GONE);
    }
}
