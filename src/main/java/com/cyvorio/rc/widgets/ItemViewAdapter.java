package com.cyvorio.rc.widgets;

public abstract class ItemViewAdapter<T> extends android.widget.BaseAdapter {
}
