package com.solsabex.framework.imageloader.display;

public class CircleImageDisplayer {
}
