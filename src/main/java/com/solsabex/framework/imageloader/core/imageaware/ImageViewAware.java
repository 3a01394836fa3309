package com.solsabex.framework.imageloader.core.imageaware;

public class ImageViewAware {
}
