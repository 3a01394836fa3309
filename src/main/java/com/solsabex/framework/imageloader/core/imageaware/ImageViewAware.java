package com.solsabex.framework.imageloader.core.imageaware;

import android.widget.ImageView;

import com.solsabex.framework.imageloader.display.target.ImageViewTarget;

/**
 * An ImageView target under an older name: the same as ImageViewTarget.
 */
public class ImageViewAware extends ImageViewTarget {

    public ImageViewAware(ImageView imageView) {
        super(imageView);
    }
}
