package cn.cyvorio.scanthing.widget.photoView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import uk.co.senab.photoview.PhotoView;

/**
 * Zoomable image view; pinch, double tap and drag come from PhotoView.
 */
public class ImageViewTouchBase extends PhotoView {

    public enum DisplayType {
        /**
         * The whole image fits the view, centred.
         */
        FIT_TO_SCREEN
    }

    public ImageViewTouchBase(Context context) {
        super(context);
    }

    public ImageViewTouchBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDisplayType(DisplayType type) {
        if (type == DisplayType.FIT_TO_SCREEN) {
            setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
    }
}
