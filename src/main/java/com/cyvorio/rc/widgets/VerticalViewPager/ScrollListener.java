package com.cyvorio.rc.widgets.VerticalViewPager;

/**
 * A {@link PageScrollListener} told of the scrolling inside the pages of an inner-scroll pager.
 */
public abstract class ScrollListener implements PageScrollListener {

    /** @param gesture whether the page scrolls under the pupil's finger */
    public abstract void onScrolled(InnerScrollView scrollView, int pagePos, boolean gesture, int scrollX, int scrollY,
                                    int oldScrollX, int oldScrollY);

    public abstract void onScrollStateChanged(InnerScrollView scrollView, int pagePos, int scrollState);

    @Override
    public void onInnerScrolled(InnerScrollView scrollView, int position, boolean scrolling, int x, int y, int oldX,
                                int oldY) {
        onScrolled(scrollView, position, scrolling, x, y, oldX, oldY);
    }

    @Override
    public void onPageScrolled(InnerScrollView scrollView, int position, int state) {
        onScrollStateChanged(scrollView, position, state);
    }
}
