package com.cyvorio.dotread.setting;

import android.view.View;
import android.widget.PopupWindow;

/**
 * The popup window that PopupHelper builds for the dot-read pages.
 */
public class CommonPopupWindow extends PopupWindow {

    public CommonPopupWindow(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
    }
}
