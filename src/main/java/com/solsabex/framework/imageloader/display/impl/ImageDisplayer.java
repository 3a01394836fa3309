package com.solsabex.framework.imageloader.display.impl;

public class ImageDisplayer {
}
