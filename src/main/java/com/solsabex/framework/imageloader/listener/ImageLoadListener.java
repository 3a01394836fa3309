package com.solsabex.framework.imageloader.listener;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Told of a load's progress and its end; loadedImage is null when it failed or was cancelled.
 */
public interface ImageLoadListener {

    void onProgressUpdate(String imageUri, View view, int current, int total);

    void onLoadComplete(String imageUri, Bitmap loadedImage, Object tag);
}
