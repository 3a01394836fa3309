package com.cyvorio.rc.widgets;

public class RotatingStar extends android.widget.ImageView {
}
