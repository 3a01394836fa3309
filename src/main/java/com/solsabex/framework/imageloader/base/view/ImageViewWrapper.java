package com.solsabex.framework.imageloader.base.view;

import android.content.Context;
import android.widget.ImageView;

import com.solsabex.framework.imageloader.base.display.ImageViewDisplayer;

/**
 * An ImageView target under an older name: the same as ImageViewDisplayer.
 */
public class ImageViewWrapper extends ImageViewDisplayer {

    public ImageViewWrapper(Context context, ImageView imageView) {
        super(context, imageView);
    }
}
