/*
 * Adds nothing to ImageViewTouchBase except its two constructors, so it can be built in code or
 * inflated from layout XML.
 */
package cn.cyvorio.scanthing.widget.photoView;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The preview's zoomable page.
 */
public class ImageViewTouch extends ImageViewTouchBase {

    public ImageViewTouch(Context context) {
        super(context);
    }

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
