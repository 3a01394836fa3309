package com.solsabex.framework.imageloader.display.round;

public class RoundDisplayTarget {
}
