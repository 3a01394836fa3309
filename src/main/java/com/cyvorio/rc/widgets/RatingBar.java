package com.cyvorio.rc.widgets;

public class RatingBar extends android.widget.LinearLayout {
}
