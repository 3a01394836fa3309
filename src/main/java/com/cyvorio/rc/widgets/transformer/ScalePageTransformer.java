package com.cyvorio.rc.widgets.transformer;

public class ScalePageTransformer implements android.support.v4.view.ViewPager.PageTransformer {
}
