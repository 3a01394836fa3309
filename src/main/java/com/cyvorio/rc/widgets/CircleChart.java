package com.cyvorio.rc.widgets;

public class CircleChart extends android.view.View {
}
