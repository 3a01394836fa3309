package com.cyvorio.rc.widgets;

public class HorizontalListView extends android.widget.AdapterView<android.widget.ListAdapter> {
}
