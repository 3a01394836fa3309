/*
 * Stacks map views in a vertical list inside a ScrollView, placing each new one at the top. It
 * also keeps a list of image views whose drawables are started and stopped together. initView
 * inflates the layout during construction, so scrollView and mapContainer are set before any other
 * method runs. Callers register image views with addRecordedPicNodeView and later call
 * startAnimations or stopAnimations. Each registered view must hold an AnimationDrawable, since
 * both loops cast to it.
 */
package com.cyvorio.rc.modules.exercise.map;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.cyvorio.rc.student.pk.R;

import java.util.ArrayList;
import java.util.List;

public class JsonMapView extends FrameLayout{
    private ScrollView scrollView;
    private LinearLayout mapContainer;
    /**
     * Counts calls to addMapView only; views removed from mapContainer by other means are not
     * subtracted.
     */
    private int mapCount = 0;
    private List<ImageView> recordedPicNodeViews = new ArrayList<ImageView>();

    public JsonMapView(Context context) {
        this(context, null);
    }

    public JsonMapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JsonMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.layout_json_map, this);
        scrollView = (ScrollView) findViewById(R.id.sv_json_map);
        mapContainer = (LinearLayout) findViewById(R.id.ll_json_map);
    }

    public int getMapCount() {
        return mapCount;
    }

    public void addMapView(View v) {
        // Index 0 puts the newest view first, so after adding A then B the container order is B,
        // A.
        mapContainer.addView(v, 0);
        mapCount++;
    }

    public void smoothScrollTo(int x, int y) {
        scrollView.smoothScrollTo(x, y);
    }

    public void addRecordedPicNodeView(ImageView iv) {
        recordedPicNodeViews.add(iv);
    }

    public List<ImageView> getRecordedPicNodeViews() {
        return recordedPicNodeViews;
    }

    /**
     * Walks the list in registration order; an empty list makes this and stopAnimations do
     * nothing.
     */
    public void startAnimations() {
        for (ImageView recordedPicNodeView : recordedPicNodeViews) {
            AnimationDrawable drawable = (AnimationDrawable) recordedPicNodeView.getDrawable();
            drawable.start();
        }
    }

    public void stopAnimations() {
        for (ImageView recordedPicNodeView : recordedPicNodeViews) {
            AnimationDrawable drawable = (AnimationDrawable) recordedPicNodeView.getDrawable();
            drawable.stop();
        }
    }
}
