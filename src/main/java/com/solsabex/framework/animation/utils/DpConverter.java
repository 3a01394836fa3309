package com.solsabex.framework.animation.utils;

import com.solsabex.framework.utils.DensityUtils;

/**
 * dp conversion under an older name: the same as DensityUtils.
 */
public class DpConverter extends DensityUtils {
}
