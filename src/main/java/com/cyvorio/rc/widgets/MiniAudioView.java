package com.cyvorio.rc.widgets;

public class MiniAudioView extends android.widget.RelativeLayout {
}
