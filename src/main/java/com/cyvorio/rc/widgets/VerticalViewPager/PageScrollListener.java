/*
 * Receives an InnerScrollAdapter page's scroll-state changes and raw scroll offsets, tagged with
 * its page index.
 */
package com.cyvorio.rc.widgets.VerticalViewPager;

public interface PageScrollListener {
    void onPageScrolled(InnerScrollView scrollView,int position,int state);
    void onInnerScrolled(InnerScrollView scrollView,int position, boolean scrolling, int x, int y, int oldX, int oldY);
}
