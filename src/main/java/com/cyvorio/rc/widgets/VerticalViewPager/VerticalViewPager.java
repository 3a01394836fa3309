package com.cyvorio.rc.widgets.VerticalViewPager;

public class VerticalViewPager extends android.view.ViewGroup {
}
