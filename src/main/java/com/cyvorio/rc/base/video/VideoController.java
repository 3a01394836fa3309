package com.cyvorio.rc.base.video;

public class VideoController extends android.widget.FrameLayout {
}
