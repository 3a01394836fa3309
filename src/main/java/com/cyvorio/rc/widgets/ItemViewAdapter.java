/*
 * Serves a List<T> as the adapter's data: the count and items are read straight from the list, and
 * each view comes from the subclass's getItemView with the item cast to T. The list passed in is
 * kept as given, so later changes to it show in getCount.
 */
package com.cyvorio.rc.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link DynamicListAdapter} over a list of items of one kind.
 */
public abstract class ItemViewAdapter<T> extends DynamicListAdapter {

    protected final LayoutInflater inflater;
    protected final List<T> list;

    public ItemViewAdapter(Context context, List<T> list) {
        this.inflater = LayoutInflater.from(context);
        // A null list becomes an empty one, so getCount returns 0 instead of failing.
        this.list = list == null ? new ArrayList<T>() : list;
    }

    public abstract View getItemView(int position, T item, ViewGroup parent);

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    public T getItemAt(int position) {
        return list.get(position);
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, Object item, ViewGroup parent) {
        return getItemView(position, (T) item, parent);
    }
}
