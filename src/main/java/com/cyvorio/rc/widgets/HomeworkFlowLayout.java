package com.cyvorio.rc.widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The flow of a holiday's homeworks.
 */
public class HomeworkFlowLayout extends FlowLayout {

    public HomeworkFlowLayout(Context context) {
        super(context);
    }

    public HomeworkFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
