/*
 * Caches one dp converted to pixels, computed once at class load.
 */
package com.solsabex.coretext.model;

import com.solsabex.framework.utils.DensityUtils;

public class Units {

    public static final int ONE_DP = DensityUtils.dip2px(1f);

}
