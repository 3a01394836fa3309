package com.cyvorio.rc.widgets;

import android.view.View;
import android.widget.PopupWindow;

/**
 * The popup windows of the app's lists.
 */
public class CustomPopupWindow extends PopupWindow {

    public CustomPopupWindow(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
    }
}
