package com.cyvorio.rc.widgets;

public class PlayIndicatorBar extends android.widget.LinearLayout {
}
