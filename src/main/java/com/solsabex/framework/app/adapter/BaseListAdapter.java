package com.solsabex.framework.app.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over a list of items; subclasses make the item views in getView.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    /** The adapter's context, under both names the subclasses use. */
    protected Context mContext;
    protected Context context;
    private List<T> items = new ArrayList<T>();

    public BaseListAdapter(Context context) {
        this.mContext = context;
        this.context = context;
    }

    /** Shows items (null: none). */
    public void setItems(List<T> items) {
        this.items = items == null ? new ArrayList<T>() : items;
        notifyDataSetChanged();
    }

    /** Shows more items (null: none) after those already shown. */
    public void addItems(List<T> more) {
        if (more != null) {
            items = new ArrayList<T>(items);
            items.addAll(more);
            notifyDataSetChanged();
        }
    }

    public List<T> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
