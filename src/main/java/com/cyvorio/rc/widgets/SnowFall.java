package com.cyvorio.rc.widgets;

public class SnowFall extends android.view.View {
}
