package com.cyvorio.base.utils;

import com.solsabex.framework.utils.DensityUtils;

/**
 * Density and screen sizes under an older name: the same as DensityUtils.
 */
public class UIUtils extends DensityUtils {
}
