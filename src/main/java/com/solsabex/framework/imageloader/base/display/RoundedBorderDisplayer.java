package com.solsabex.framework.imageloader.base.display;

public class RoundedBorderDisplayer {
}
