package com.cyvorio.rc.widgets;

public class CoverRelativeLayout extends android.widget.RelativeLayout {
}
