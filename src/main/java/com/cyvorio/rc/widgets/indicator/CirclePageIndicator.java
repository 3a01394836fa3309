package com.cyvorio.rc.widgets.indicator;

public class CirclePageIndicator extends android.view.View {
}
