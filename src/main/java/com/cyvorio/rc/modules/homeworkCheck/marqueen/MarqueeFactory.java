/*
 * Turns each item of a list into a white, centred TextView and keeps them for a SimpleMarqueeView
 * to take through setMarqueeFactory.
 */
package com.cyvorio.rc.modules.homeworkCheck.marqueen;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes one centred line of text for each item that a SimpleMarqueeView flips through.
 */
public class MarqueeFactory<E extends CharSequence> {

    private final Context context;
    private final List<TextView> views = new ArrayList<>();

    public MarqueeFactory(Context context) {
        this.context = context;
    }

    public void setData(List<E> data) {
        // Each call replaces the earlier views rather than adding to them. A view already handed
        // to a marquee must be handed over again through setMarqueeFactory.
        views.clear();
        // A null list throws NullPointerException; an empty one leaves no views.
        for (E item : data) {
            TextView view = new TextView(context);
            view.setText(item);
            view.setTextColor(Color.WHITE);
            view.setGravity(Gravity.CENTER);
            views.add(view);
        }
    }

    public List<TextView> getMarqueeViews() {
        return views;
    }
}
