package com.cyvorio.rc.widgets;

public class CleanableEditText extends android.widget.RelativeLayout {
}
