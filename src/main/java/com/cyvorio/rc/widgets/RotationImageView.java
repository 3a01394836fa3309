package com.cyvorio.rc.widgets;

public class RotationImageView extends android.widget.ImageView {
}
