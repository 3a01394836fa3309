package com.cyvorio.rc.widgets.VerticalViewPager;

/**
 * A {@link PageScrollListener} told of the scrolling inside the pages of an inner-scroll pager.
 */
public abstract class OnScrollListener implements PageScrollListener {

    /** @param isCurrentScroll whether the page scrolls under the pupil's finger */
    public abstract void onScroll(InnerScrollView view, int pagerIndex, boolean isCurrentScroll, int x, int y, int oldx,
                                  int oldy);

    public abstract void onScrollStateChanged(InnerScrollView view, int pagerIndex, int scrollState);

    @Override
    public void onInnerScrolled(InnerScrollView scrollView, int position, boolean scrolling, int x, int y, int oldX,
                                int oldY) {
        onScroll(scrollView, position, scrolling, x, y, oldX, oldY);
    }

    @Override
    public void onPageScrolled(InnerScrollView scrollView, int position, int state) {
        onScrollStateChanged(scrollView, position, state);
    }
}
