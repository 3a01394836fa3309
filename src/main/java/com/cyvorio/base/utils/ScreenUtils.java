package com.cyvorio.base.utils;

import com.solsabex.framework.utils.DensityUtils;

/**
 * Screen sizes under an older name: the same as DensityUtils.
 */
public class ScreenUtils extends DensityUtils {
}
