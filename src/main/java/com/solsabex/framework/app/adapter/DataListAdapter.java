/*
 * Holds a replaceable list for a ListView adapter; setData swaps the list and notifies the view,
 * and subclasses supply getView.
 */
package com.solsabex.framework.app.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over a list of data; subclasses make the item views.
 */
public abstract class DataListAdapter<T> extends BaseAdapter {

    protected Context context;
    private List<T> data = new ArrayList<T>();

    public DataListAdapter(Context context) {
        this.context = context;
    }

    /** Shows data (null: none). */
    public void setData(List<T> data) {
        // Null becomes an empty list, so getCount never fails; a given list is kept rather than
        // copied, so later changes to it show only after another notify.
        this.data = data == null ? new ArrayList<T>() : data;
        notifyDataSetChanged();
    }

    public List<T> getData() {
        return data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return position >= 0 && position < data.size() ? data.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
