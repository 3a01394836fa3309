package com.cyvorio.rc.widgets;

public class CircleProgressBar extends android.view.View {
}
