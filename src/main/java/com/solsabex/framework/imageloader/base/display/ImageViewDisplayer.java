package com.solsabex.framework.imageloader.base.display;

import android.content.Context;
import android.widget.ImageView;

import com.solsabex.framework.imageloader.display.target.ImageViewTarget;

/**
 * An ImageView target that subclasses extend to draw the bitmap their own way (rounded, grey...).
 */
public class ImageViewDisplayer extends ImageViewTarget {

    protected final Context context;

    public ImageViewDisplayer(Context context, ImageView imageView) {
        super(imageView);
        this.context = context;
    }
}
