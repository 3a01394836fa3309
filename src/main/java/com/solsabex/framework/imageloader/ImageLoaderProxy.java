/*
 * Routes image requests to the engine that AppConfig supplies and passes load events on to extra
 * listeners. A single lazily created instance holds that engine, read once in the constructor, and
 * a listener list that addListener and removeListener manage. decode passes straight through. load
 * wraps the caller's callback in a ForwardingListener, so each progress and completion event
 * reaches that callback first and then every registered listener. All loads share the one listener
 * list, so a listener added while a load runs also hears that load's later events.
 */
package com.solsabex.framework.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.solsabex.framework.config.AppConfig;
import com.solsabex.framework.imageloader.base.ImageAware;
import com.solsabex.framework.imageloader.listener.ImageLoadListener;
import com.solsabex.framework.imageloader.base.ImageLoaderEngine;
import com.solsabex.framework.imageloader.base.ImageSize;

import java.util.ArrayList;
import java.util.List;

public class ImageLoaderProxy implements ImageLoaderEngine {

    private static ImageLoaderProxy instance;

    private ImageLoaderEngine loader;

    private List<ImageLoadListener> listeners;

    /**
     * The instance is created on the first call and returned on later calls, so the engine is read
     * from AppConfig only once.
     */
    public static ImageLoaderProxy getInstance() {
        if (instance == null) {
            instance = new ImageLoaderProxy();
        }
        return instance;
    }

    private ImageLoaderProxy() {
        loader = AppConfig.getInstance().getImageLoader();
    }

    @Override
    public Bitmap decode(Context context, String url, ImageSize targetSize) {
        return loader.decode(context, url, targetSize);
    }

    @Override
    public void load(Context context, String uri, ImageAware imageAware, int targetWidth, int targetHeight,
            ImageLoadListener callback) {
        // The wrapper is created even when callback is null, so registered listeners still hear
        // this load.
        loader.load(context, uri, imageAware, targetWidth, targetHeight, new ForwardingListener(callback));
    }

    private class ForwardingListener implements ImageLoadListener {

        private ImageLoadListener delegate;

        public ForwardingListener(ImageLoadListener callback) {
            delegate = callback;
        }


        @Override
        public void onProgressUpdate(String imageUri, View view, int current,
                                     int total) {
            if (delegate != null) {
                delegate.onProgressUpdate(imageUri, view, current, total);
            }

            if (listeners != null) {
                // Listeners are called in the order they were added, and null entries are skipped.
                for (int i = 0; i < listeners.size(); i++) {
                    ImageLoadListener l = listeners.get(i);
                    if (l != null) {
                        l.onProgressUpdate(imageUri, view, current, total);
                    }
                }
            }
        }

        @Override
        public void onLoadComplete(String imageUri, Bitmap loadedImage, Object arg) {
            if (delegate != null) {
                delegate.onLoadComplete(imageUri, loadedImage, arg);
            }
            if (listeners != null) {
                for (int i = 0; i < listeners.size(); i++) {
                    ImageLoadListener l = listeners.get(i);
                    if (l != null) {
                        l.onLoadComplete(imageUri, loadedImage, arg);
                    }
                }
            }
        }
    }

    /**
     * The list is created on the first add. Duplicates, judged by equals, are ignored, so each
     * listener is called at most once per event.
     */
    public void addListener(ImageLoadListener l) {
        if (listeners == null) {
            listeners = new ArrayList<ImageLoadListener>();
        }
        if (listeners.contains(l)) {
            return;
        }
        listeners.add(l);
    }

    /**
     * Does nothing if no listener was ever added; otherwise it removes the first entry equal to l.
     */
    public void removeListener(ImageLoadListener l) {
        if (listeners != null) {
            listeners.remove(l);
        }
    }
}
