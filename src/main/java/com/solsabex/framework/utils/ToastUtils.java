package com.solsabex.framework.utils;

/**
 * Toasts under an older name: the same as ToastUtil.
 */
public class ToastUtils extends ToastUtil {
}
