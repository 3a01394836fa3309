package com.solsabex.framework.imageloader.base.view;

public class ImageViewWrapper {
}
