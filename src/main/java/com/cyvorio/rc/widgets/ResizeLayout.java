package com.cyvorio.rc.widgets;

public class ResizeLayout extends android.widget.RelativeLayout {
}
