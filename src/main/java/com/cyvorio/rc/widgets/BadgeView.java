package com.cyvorio.rc.widgets;

public class BadgeView extends android.widget.TextView {
}
