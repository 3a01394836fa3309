package com.solsabex.framework.app.adapter;

import android.content.Context;

/**
 * A list adapter whose items all have one view type.
 */
public abstract class SingleTypeAdapter<T> extends BaseListAdapter<T> {

    public SingleTypeAdapter(Context context) {
        super(context);
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }
}
