package com.solsabex.framework.imageloader.base;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * What an image is loaded into: its size, the view it wraps (may be null), and how it shows the
 * bitmap.
 */
public interface ImageAware {

    int getWidth();

    int getHeight();

    View getWrappedView();

    /** Whether the wrapped view is gone, so the load can be dropped. */
    boolean isCollected();

    int getId();

    /** The caller's tag handed back in ImageLoadListener.onLoadComplete. */
    Object getTag();

    void setImageDrawable(Drawable drawable);

    void setImageBitmap(Bitmap bitmap, CacheSource source);
}
