package com.solsabex.framework.imageloader.listener;

import android.graphics.Bitmap;
import android.view.View;

/**
 * An ImageLoadListener that only wants the end of the load.
 */
public abstract class ImageFetchListener implements ImageLoadListener {

    @Override
    public void onProgressUpdate(String imageUri, View view, int current, int total) {
    }

    @Override
    public abstract void onLoadComplete(String imageUri, Bitmap loadedImage, Object tag);
}
