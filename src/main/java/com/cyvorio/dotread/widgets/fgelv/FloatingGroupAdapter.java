/*
 * An ExpandableListAdapter that forwards every call to the adapter it wraps. This gives
 * FloatingGroupExpandableListView a type it can also ask for a group's header view, which it draws
 * pinned at the top. Positions, ids, views and counts all come unchanged from the wrapped adapter.
 */
package com.cyvorio.dotread.widgets.fgelv;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;

/**
 * Wraps an ExpandableListAdapter for {@link FloatingGroupExpandableListView}, which asks it for the
 * header of the group it pins at the top.
 */
public class FloatingGroupAdapter extends BaseExpandableListAdapter {
    private final ExpandableListAdapter wrapped;

    public FloatingGroupAdapter(ExpandableListAdapter wrapped) {
        this.wrapped = wrapped;
    }

    /**
     * The observer goes on both this adapter and the wrapped one, so a notifyDataSetChanged on
     * either reaches the list.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
        wrapped.registerDataSetObserver(observer);
    }

    /**
     * Removes the observer from both, mirroring registration, so the wrapped adapter does not keep
     * calling a list that has let go of this adapter.
     */
    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);
        wrapped.unregisterDataSetObserver(observer);
    }

    @Override
    public int getGroupCount() {
        return wrapped.getGroupCount();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return wrapped.getChildrenCount(groupPosition);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return wrapped.getGroup(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return wrapped.getChild(groupPosition, childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return wrapped.getGroupId(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return wrapped.getChildId(groupPosition, childPosition);
    }

    @Override
    public boolean hasStableIds() {
        return wrapped.hasStableIds();
    }

    /**
     * The floating list also calls this for the pinned header. When the group has not changed, it
     * passes its previous header view back as convertView.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return wrapped.getGroupView(groupPosition, isExpanded, convertView, parent);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        return wrapped.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return wrapped.isChildSelectable(groupPosition, childPosition);
    }
}
