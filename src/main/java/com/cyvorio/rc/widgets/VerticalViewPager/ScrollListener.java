package com.cyvorio.rc.widgets.VerticalViewPager;

public interface ScrollListener {
}
