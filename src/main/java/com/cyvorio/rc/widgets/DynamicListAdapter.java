package com.cyvorio.rc.widgets;

import android.view.View;
import android.view.ViewGroup;

/**
 * The items of a {@link DynamicListView} and the views that show them.
 */
public abstract class DynamicListAdapter {

    public abstract int getCount();

    public abstract Object getItem(int position);

    public abstract View getView(int position, Object item, ViewGroup parent);

    /** The data of the item at the position. */
    public Object getDataItem(int position) {
        return getItem(position);
    }
}
