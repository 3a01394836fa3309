/*
 * A vertical LinearLayout that builds one child per adapter item, all at once, with no scrolling
 * or view reuse. setAdapter clears the children and asks the DynamicListAdapter for each item's
 * view. Each child is tagged with its item index and shares one click listener that passes that
 * index to the ItemClickListener.
 */
package com.cyvorio.rc.widgets;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class DynamicListView extends LinearLayout {

    private DynamicListAdapter adapter;

    private ItemClickListener itemClickListener;

    public DynamicListView(Context context) {
        super(context);

        setup(null);
    }

    public DynamicListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        setup(attrs);
    }

    public DynamicListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setup(attrs);
    }

    private void setup(AttributeSet attrs) {
        setOrientation(VERTICAL);
    }

    public DynamicListAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(DynamicListAdapter adapter) {
        this.adapter = adapter;

        if (adapter != null) {
            // Children are rebuilt only here; passing a null adapter stores it but leaves the
            // current children in place.
            removeAllViews();

            int itemCount = adapter.getCount();
            if (itemCount != 0) {
                for (int index = 0; index < itemCount; index++) {
                    Object object = adapter.getItem(index);

                    View childView = adapter.getView(index, object, this);

                    // A null view is skipped, but the tags still hold the adapter index, so clicks
                    // map to the right item even when child and item positions differ.
                    if (childView != null) {
                        childView.setOnClickListener(itemClick);
                        // This index tag replaces any tag the adapter set on the view, and the
                        // click listener depends on it.
                        childView.setTag(index);
                        addView(childView);
                    }
                }
            }
        }
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    private OnClickListener itemClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int)v.getTag();

            if (itemClickListener != null) {
                // The position is passed as the id as well.
                itemClickListener.onItemClick(DynamicListView.this, v, position, position);
            }
        }
    };

    public interface ItemClickListener {
        void onItemClick(View parent, View child, int position, long id);
    }

}
