package com.cyvorio.rc.widgets.ExpandableGridView;

public class ExpandableGridView extends android.widget.ListView {
}
