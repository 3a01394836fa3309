package com.solsabex.framework.imageloader.display.target;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.solsabex.framework.imageloader.base.CacheSource;
import com.solsabex.framework.imageloader.base.ImageAware;
import com.solsabex.framework.utils.ThreadUtils;

import java.lang.ref.WeakReference;

/**
 * Loads an image into an ImageView; subclasses change how the bitmap is shown by overriding
 * display.
 */
public class ImageViewTarget implements ImageAware {

    /** The view while display runs, for subclasses that draw into it; else only held weakly. */
    protected ImageView imageView;
    private final WeakReference<ImageView> viewRef;
    private Object tag;

    public ImageViewTarget(ImageView imageView) {
        this.viewRef = new WeakReference<ImageView>(imageView);
    }

    public ImageView getImageView() {
        return viewRef.get();
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    @Override
    public Object getTag() {
        return tag;
    }

    @Override
    public int getWidth() {
        ImageView view = viewRef.get();
        if (view == null) {
            return 0;
        }
        int w = view.getWidth();
        if (w <= 0 && view.getLayoutParams() != null) {
            w = view.getLayoutParams().width;
        }
        return Math.max(w, 0);
    }

    @Override
    public int getHeight() {
        ImageView view = viewRef.get();
        if (view == null) {
            return 0;
        }
        int h = view.getHeight();
        if (h <= 0 && view.getLayoutParams() != null) {
            h = view.getLayoutParams().height;
        }
        return Math.max(h, 0);
    }

    @Override
    public View getWrappedView() {
        return viewRef.get();
    }

    @Override
    public boolean isCollected() {
        return viewRef.get() == null;
    }

    @Override
    public int getId() {
        ImageView view = viewRef.get();
        return view == null ? super.hashCode() : view.hashCode();
    }

    /** The engine may call from its own threads; the view is set on the main thread. */
    @Override
    public void setImageDrawable(final Drawable drawable) {
        // none (an empty address, a load reset) keeps what is shown, the caller's default among it, as a null bitmap does
        if (drawable == null) {
            return;
        }
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ImageView view = viewRef.get();
                if (view != null) {
                    view.setImageDrawable(drawable);
                }
            }
        });
    }

    @Override
    public void setImageBitmap(final Bitmap bitmap, final CacheSource source) {
        if (bitmap == null) {
            return;
        }
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                imageView = viewRef.get();
                if (imageView != null) {
                    display(bitmap, source);
                }
                imageView = null;
            }
        });
    }

    /** Shows the loaded bitmap; plain by default. */
    public void display(Bitmap bitmap, CacheSource loadedFrom) {
        ImageView view = viewRef.get();
        if (view != null) {
            view.setImageBitmap(bitmap);
        }
    }
}
