package com.cyvorio.rc.widgets;

public class LyricView extends android.view.View {
}
