package com.solsabex.framework.utils;

/**
 * The main thread's runner under an older name: the same as ThreadUtils.
 */
public class UiThreadHandler extends ThreadUtils {
}
