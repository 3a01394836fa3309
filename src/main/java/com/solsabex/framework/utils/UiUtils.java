package com.solsabex.framework.utils;

/**
 * Density and screen sizes under an older name: the same as DensityUtils.
 */
public class UiUtils extends DensityUtils {
}
