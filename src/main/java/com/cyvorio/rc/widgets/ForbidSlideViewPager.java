/*
 * A ViewPager whose touch paging can be switched off: while scrollable is false, both touch hooks
 * return false instead of running the ViewPager behaviour.
 */
package com.cyvorio.rc.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ForbidSlideViewPager extends ViewPager {

	private boolean scrollable = true;
	
	public ForbidSlideViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!scrollable) {
			return false;
		}
		return super.onTouchEvent(ev);
	}
	
	/**
	 * Not intercepting leaves touches to the child views, so controls inside pages still respond
	 * while swiping is blocked.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!scrollable) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

}
