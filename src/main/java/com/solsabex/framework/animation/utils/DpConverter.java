package com.solsabex.framework.animation.utils;

public class DpConverter {
}
