package com.solsabex.framework.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.solsabex.framework.imageloader.ImageLoaderProxy;
import com.solsabex.framework.imageloader.base.ImageAware;
import com.solsabex.framework.imageloader.display.target.ImageViewTarget;
import com.solsabex.framework.imageloader.listener.ImageLoadListener;

/**
 * The app's way to show images: loads a URL (or a local path) into a view or a target through the
 * configured engine, showing the default picture until the image is there and when it fails.
 */
public class ImageLoader {

    private static ImageLoader instance;

    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    public void loadImage(String url, ImageView view, int defaultResId) {
        loadImage(url, view == null ? null : new ImageViewTarget(view), defaultResId, null);
    }

    /**
     * Loads url into target (null: only the listener gets the bitmap). defaultResId (0 or -1: none)
     * is shown at once and stays when the load fails.
     */
    public void loadImage(String url, ImageAware target, int defaultResId, ImageLoadListener listener) {
        if (target != null && defaultResId > 0 && target.getWrappedView() != null) {
            target.setImageDrawable(target.getWrappedView().getResources().getDrawable(defaultResId));
        }
        ImageLoaderProxy.getInstance().load(BaseApp.getAppContext(), toUri(url), target,
                target == null ? 0 : target.getWidth(), target == null ? 0 : target.getHeight(), listener);
    }

    /** Fetches and decodes the image on the calling thread, so never on the main one. */
    public Bitmap loadBitmap(String url) {
        return ImageLoaderProxy.getInstance().decode(BaseApp.getAppContext(), toUri(url), null);
    }

    public void addListener(ImageLoadListener listener) {
        ImageLoaderProxy.getInstance().addListener(listener);
    }

    public void removeListener(ImageLoadListener listener) {
        ImageLoaderProxy.getInstance().removeListener(listener);
    }

    /** A plain file path becomes a file:// URI, which the engine needs. */
    private static String toUri(String url) {
        if (url != null && url.startsWith("/")) {
            return "file://" + url;
        }
        return url;
    }
}
