package com.cyvorio.rc.widgets;

public class CustomListView extends android.widget.ListView {
}
