package com.cyvorio.rc.widgets.ExpandableGridView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * An expandable list whose groups open as grids: the children of a group are laid out by an
 * {@link ExpandableGridAdapter}.
 */
public class ExpandableGridView extends ExpandableListView {

    private ExpandableGridAdapter gridAdapter;
    private com.cyvorio.rc.widgets.ExpandableGridView.OnChildClickListener gridItemClickListener;

    public ExpandableGridView(Context context) {
        super(context);
    }

    public ExpandableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setExpandableGridAdapter(ExpandableGridAdapter adapter) {
        gridAdapter = adapter;
        if (adapter != null) {
            adapter.itemClickListener = gridItemClickListener;
        }
        setAdapter(adapter);
    }

    /** Told when a cell of a group's grid is clicked. */
    public void setOnGridItemClickListener(com.cyvorio.rc.widgets.ExpandableGridView.OnChildClickListener listener) {
        gridItemClickListener = listener;
        if (gridAdapter != null) {
            gridAdapter.itemClickListener = listener;
        }
    }
}
