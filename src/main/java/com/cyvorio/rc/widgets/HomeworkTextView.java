package com.cyvorio.rc.widgets;

public class HomeworkTextView extends android.widget.TextView {
}
