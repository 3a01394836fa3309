package com.cyvorio.rc.commons.player.view;

public class ArrangeView extends android.widget.RelativeLayout {
}
