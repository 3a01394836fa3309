/*
 * Vertical pager that lets the current page's inner scroll view keep a vertical drag until that
 * view reaches the edge the drag moves toward; at that point the pager takes the drag to change
 * page. The edge comes from setScrollViewPosition, which InnerScrollAdapter feeds, and for that
 * reason only that adapter is accepted.
 */
package com.cyvorio.rc.widgets.VerticalViewPager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 解决出现ScrollView的滚动冲突问题
 */
public class InnerScrollViewPager extends VerticalViewPager {

    private ViewConfiguration viewConfiguration;
    private int touchSlop;

    public InnerScrollViewPager(Context context) {
        super(context, null);
        initViewPager();
    }

    public InnerScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViewPager();
    }

    private void initViewPager(){
        setPageTransformer(false,new VerticalPageTransformer());
        viewConfiguration = ViewConfiguration.get(getContext());
        touchSlop = viewConfiguration.getScaledPagingTouchSlop();
    }

    @Override
    public void setAdapter(VerticalPagerAdapter adapter){
        if (!(adapter instanceof InnerScrollAdapter)){
            throw new RuntimeException("InnerScrollViewPager 只能接收InnerScrollViewPagerSdapter！！");
        }
        super.setAdapter(adapter);
    }

    private ScrollPosition scrollPosition = ScrollPosition.POSITION_TOP;
    private float lastTouchY = -1;
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // IDLE content has nothing to scroll inside, so the base pager decides alone.
        if (scrollPosition == ScrollPosition.POSITION_IDLE){
            return super.onInterceptTouchEvent(ev);
        }

        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                // The down only records Y here, and it still reaches the base class below.
                lastTouchY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                //上滑
                if (lastTouchY > ev.getY()){
                    lastTouchY = ev.getY();
                    if (scrollPosition == ScrollPosition.POSITION_BOTTOM && getCurrentItem() != adapter.getCount() -1){
                        // The base class also sees the move before true is returned.
                        super.onInterceptTouchEvent(ev);
                        return true;
                    }else {
                        return false;
                    }
                }else if (lastTouchY < ev.getY()){
                    //下滑
                    lastTouchY = ev.getY();
                    if (scrollPosition == ScrollPosition.POSITION_TOP && getCurrentItem() != 0){
                        super.onInterceptTouchEvent(ev);
                        return true;
                    }else {
                        return false;
                    }
                }

                // A move with no vertical change is left to the child.
                return false;
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    public void setScrollViewPosition(ScrollPosition position){
        scrollPosition = position;
    }
}
