package com.cyvorio.rc.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * A row of overlapping head photos (of the pupils who joined), one over the next.
 */
public class CoverRelativeLayout extends RelativeLayout {

    private int coverWidth = 60;
    private int coverHeight = 60;
    private int step = 50;
    private int start;

    public CoverRelativeLayout(Context context) {
        super(context);
    }

    public CoverRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Each photo's size, the distance from one photo to the next, and the room before the first. */
    public void setCoverSize(int width, int height, int step, int start) {
        this.coverWidth = width;
        this.coverHeight = height;
        this.step = step;
        this.start = start;
    }

    /** Shows at most max of the photos. */
    public void setCoverImages(List<String> urls, int max) {
        removeAllViews();
        if (urls == null) {
            return;
        }
        int count = Math.min(max, urls.size());
        for (int i = 0; i < count; i++) {
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LayoutParams lp = new LayoutParams(coverWidth, coverHeight);
            lp.leftMargin = start + i * step;
            addView(image, lp);
            ImageLoader.getInstance().displayImage(urls.get(i), image);
        }
    }
}
