/*
 * Declares nothing beyond ViewPager's page-change callbacks, so page indicator listeners share one
 * named type.
 */
package com.cyvorio.rc.widgets.indicator;

import android.support.v4.view.ViewPager;

public interface PageIndicatorListener extends ViewPager.OnPageChangeListener {

}
