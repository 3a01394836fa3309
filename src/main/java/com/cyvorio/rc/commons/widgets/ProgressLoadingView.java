package com.cyvorio.rc.commons.widgets;

public class ProgressLoadingView extends android.widget.RelativeLayout {
}
