/*
 * Holds a list of items and a layout inflater for subclasses that build one view per item in
 * getView. setData stores the given list reference in place of the old one.
 */
package com.cyvorio.rc.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class BaseListAdapter<T> {

    protected LayoutInflater inflater;

    protected List<T> items;

    public BaseListAdapter(Context context, List<T> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    public int getCount() {
        // A null list counts as empty here.
        return items == null ? 0 : items.size();
    }

    public T getItem(int i) {
        // Unlike getCount, there is no null check, so this throws on a null list or an index
        // outside 0 to getCount() - 1.
        return items.get(i);
    }

    public abstract View getView(int position, T item, ViewGroup parent);

    public void setData(List<T> items) {
        this.items = items;
    }
}
