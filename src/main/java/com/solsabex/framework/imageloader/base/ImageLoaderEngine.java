package com.solsabex.framework.imageloader.base;

import android.content.Context;
import android.graphics.Bitmap;

import com.solsabex.framework.imageloader.listener.ImageLoadListener;

/**
 * The engine that fetches, caches and decodes images.
 */
public interface ImageLoaderEngine {

    /** Decodes the image at url on the calling thread; targetSize may be null. */
    Bitmap decode(Context context, String url, ImageSize targetSize);

    /** Loads the image at uri into imageAware (may be null) off the calling thread. */
    void load(Context context, String uri, ImageAware imageAware, int targetWidth, int targetHeight,
              ImageLoadListener callback);
}
