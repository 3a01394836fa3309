package com.solsabex.framework.app.adapter;

import android.content.Context;

/**
 * A RecyclerView adapter over a list under its older name: the same as BaseRecyclerAdapter.
 */
public abstract class RecyclerDataAdapter extends BaseRecyclerAdapter {

    public RecyclerDataAdapter(Context context) {
        super(context);
    }
}
