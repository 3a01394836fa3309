/*
 * Wraps each supplied content view in its own InnerScrollView; the wrappers are built once in the
 * constructor and kept by page index, and the pager adds and removes them. Scroll events from each
 * wrapper are passed on, with the page index, to an optional PageScrollListener. Position changes
 * of the page currently shown go to the pager, which uses them to tell whether the inner view sits
 * at an edge. A page-change listener installed on the pager sets that position when a page is
 * newly selected.
 */
package com.cyvorio.rc.widgets.VerticalViewPager;

import android.content.Context;
import android.view.View;

import java.util.HashMap;
import java.util.List;

public class InnerScrollAdapter extends VerticalPagerAdapter {

    /**
     * Keys run from 0 to contentViews.size() - 1, so getCount equals the number of content views.
     */
    private HashMap<Integer,InnerScrollView> scrollViews = new HashMap<>();
    private Context context;
    private InnerScrollViewPager viewPager;
    private PageScrollListener scrollListener;

    public InnerScrollAdapter(Context context, InnerScrollViewPager mViewPager, List<View> contentViews){
        this.context = context;
        viewPager = mViewPager;

        for (int i = 0; i < contentViews.size(); i++){
            InnerScrollView scrollView = new InnerScrollView(this.context);
            scrollView.setScrollPositionChangeListener(new ScrollPositionListener(scrollView,i,i+""));
            // Each content view gets a new parent here, so a view that already has a parent makes
            // addView throw.
            scrollView.addView(contentViews.get(i));
            scrollView.setFillViewport(true);

            // Copied into a final local so that each anonymous listener reports the page index it
            // was created for.
            final int position = i;
            scrollView.setScrollChangedListener(new InnerScrollView.ScrollChangedListener() {
                @Override
                public void onScrollStateChanged(InnerScrollView scrollView, int scrollState) {
                    if (scrollListener != null){
                        scrollListener.onPageScrolled(scrollView,position,scrollState);
                    }
                }

                @Override
                public void onScrolled(boolean scrolling, int x, int y, int oldX, int oldY) {
                    if (scrollListener != null){
                        scrollListener.onInnerScrolled(scrollView,position,scrolling,x,y,oldX,oldY);
                    }
                }
            });

            scrollViews.put(i,scrollView);
        }

        viewPager.setOnPageChangeListener(new VerticalViewPager.PageChangeListener() {
            private int lastPosition = 0;
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A page whose content cannot scroll is IDLE in either direction. Otherwise,
                // arriving from an earlier page records TOP and arriving from a later page records
                // BOTTOM; the scroll view's own offset is not checked. Selecting the same page
                // again changes nothing.
                if (scrollViews.get(position).getPosition() == ScrollPosition.POSITION_IDLE){
                    viewPager.setScrollViewPosition(ScrollPosition.POSITION_IDLE);
                } else if (position > lastPosition){
                    viewPager.setScrollViewPosition(ScrollPosition.POSITION_TOP);
                } else if (position < lastPosition){
                    viewPager.setScrollViewPosition(ScrollPosition.POSITION_BOTTOM);
                }
                lastPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    public void setScrollListener(PageScrollListener scrollListener){
        this.scrollListener = scrollListener;
    }

    @Override
    public int getCount() {
        return scrollViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(View container, int position) {
        VerticalViewPager.LayoutParams layoutParams = new VerticalViewPager.LayoutParams();
        layoutParams.height = 40000;
        ((VerticalViewPager)container).addView(scrollViews.get(position),layoutParams);
        return scrollViews.get(position);
    }

    @Override
    public void destroyItem(View container, int position, Object o) {
        ((VerticalViewPager)container).removeView(scrollViews.get(position));
    }

    public InnerScrollView getScrollView(int position){
        return scrollViews !=null ? scrollViews.get(position) : null;
    }

    private class ScrollPositionListener implements InnerScrollView.PositionChangeListener{
        private InnerScrollView scrollView;
        private int index;
        private String tag;

        public ScrollPositionListener(InnerScrollView view, int i, String s){
            scrollView = view;
            index = i;
            tag = s;
        }

        @Override
        public void onPositionChanged(ScrollPosition position) {
            // Only the shown page's wrapper updates the pager, so pages that are laid out or
            // scrolled off-screen cannot overwrite its position.
            if (viewPager.getCurrentItem() == index){
                viewPager.setScrollViewPosition(position);
            }
        }
    }
}
