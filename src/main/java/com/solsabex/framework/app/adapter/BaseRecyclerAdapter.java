package com.solsabex.framework.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over a list of items; subclasses make and bind the holders.
 */
public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Context context;
    private List<?> data = new ArrayList<Object>();

    public BaseRecyclerAdapter(Context context) {
        this.context = context;
    }

    /** Shows data (null: none). */
    public void setData(List<?> data) {
        this.data = data == null ? new ArrayList<Object>() : data;
        notifyDataSetChanged();
    }

    public Object getItem(int position) {
        return position >= 0 && position < data.size() ? data.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
