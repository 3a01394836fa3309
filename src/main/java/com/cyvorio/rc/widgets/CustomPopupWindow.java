package com.cyvorio.rc.widgets;

public class CustomPopupWindow extends android.widget.PopupWindow {
}
