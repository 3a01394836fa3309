package com.solsabex.framework.utils;

/**
 * Image loading under an older name: the same as ImageLoader.
 */
public class ImageFetcher extends ImageLoader {
}
