/*
 * Scrollable container that stacks map views vertically inside a ScrollView. It also keeps a list
 * of frame-animated image nodes so their animations can be started and stopped together. initViews
 * runs in the constructor, so the scroll view and container exist before addMapView or
 * scrollToPosition use them.
 */
package com.cyvorio.exercise.map;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.cyvorio.exercise.R;

import java.util.ArrayList;
import java.util.List;

public class JsonMapView extends FrameLayout {

    private ScrollView scrollView;
    private LinearLayout container;

    /**
     * 该外壳视图中心放置地图数量，兼顾多地图场景
     */
    private int mapCount = 0;

    private List<ImageView> recordedPicNodeViews = new ArrayList<>();

    public JsonMapView(Context context) {
        this(context, null);
    }

    public JsonMapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JsonMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Inflates the layout into this FrameLayout. Both looked-up ids must exist in that layout,
        // or later calls on scrollView or container throw a NullPointerException.
        inflate(getContext(), R.layout.layout_json_map, this);
        scrollView = (ScrollView) findViewById(R.id.sv_json_map);
        container = (LinearLayout) findViewById(R.id.ll_json_map);
    }

    public int getMapCount() {
        return mapCount;
    }

    public void addMapView(View mapView) {
        // Index 0 puts each new map above the ones added before it, so the most recently added map
        // sits at the top.
        container.addView(mapView, 0);
        mapCount++;
    }

    public void scrollToPosition(int x, int y) {
        scrollView.smoothScrollTo(x, y);
    }

    public void recordPicNodeView(ImageView imageView) {
        recordedPicNodeViews.add(imageView);
    }

    /**
     * Returns the live list itself, so a caller's changes affect which views later start and stop.
     */
    public List<ImageView> getRecordedPicNodeViews() {
        return recordedPicNodeViews;
    }

    /**
     * Every recorded ImageView must hold an AnimationDrawable, otherwise the cast throws
     * ClassCastException.
     */
    public void startPicNodeAnimations() {
        for (ImageView imageView : recordedPicNodeViews) {
            AnimationDrawable frameAnimation = (AnimationDrawable) imageView.getDrawable();
            frameAnimation.start();
        }
    }

    public void stopPicNodeAnimations() {
        for (ImageView imageView : recordedPicNodeViews) {
            AnimationDrawable frameAnimation = (AnimationDrawable) imageView.getDrawable();
            frameAnimation.stop();
        }
    }
}
