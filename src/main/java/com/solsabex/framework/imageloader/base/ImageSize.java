/*
 * An immutable pixel width and height, the targetSize type that ImageLoaderEngine.decode takes;
 * nothing checks either value.
 */
package com.solsabex.framework.imageloader.base;

/**
 * A width and height in pixels.
 */
public class ImageSize {

    private final int width;
    private final int height;

    public ImageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
