/*
 * Shows each group of an expandable list as a header plus one child row, and that row is a grid
 * holding all of the group's items. Subclasses supply the group count, the per-group item count,
 * the header views, the item views and the column count. The grid's inner GridRowAdapter reads
 * counts and item views back from this adapter by group position. It also wires each item view to
 * forward its group and item positions to itemClickListener. When the list recycles a child row,
 * the existing grid is kept and its inner adapter is pointed at the new group.
 */
package com.cyvorio.rc.widgets.ExpandableGridView;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;

import com.cyvorio.framework.app.widget.AccuracGridView;
import com.cyvorio.rc.student.pk.R;

public abstract class ExpandableGridAdapter  extends BaseExpandableListAdapter {


    /**计算Group分组*/
    public abstract int countGroups();

    /**计算Group下的item 数量*/
    public abstract int countChildren(int groupPosition);

    /**构建GroupView*/
    public abstract View getGroupItemView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent);

    /**
     * 构建ItemView
     * */
    public abstract View getChildItemView(int groupPosition,int childPosition, View convertView, ViewGroup parent);


    @Override
    public int getGroupCount() {
        return countGroups();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each group has exactly one child, the grid itself, so countChildren is not used here; it
        // is read by the grid's own adapter to size the grid.
        return 1;
    }

    @Override
    @Deprecated
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    @Deprecated
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    /**
     * Every group and child id is 0, so ids cannot tell rows apart.
     */
    @Override
    @Deprecated
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    @Deprecated
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        // Reports unstable ids because every id is the same 0, so ids cannot identify any row.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return getGroupItemView(groupPosition, isExpanded, convertView, parent);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        AccuracGridView gridView;

        // A grid is built only when there is nothing to recycle; any convertView passed in is cast
        // to the grid type, so it must be a grid made by this method.
        if (convertView == null) {
            gridView = new AccuracGridView(parent.getContext(), null);
            // The row adapter is created once per grid and later retargeted with setGroupPosition
            // instead of being replaced.
            GridRowAdapter rowAdapter = new GridRowAdapter(this, groupPosition);
            gridView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            gridView.setVerticalScrollBarEnabled(false);
            gridView.setBackgroundResource(R.drawable.bg_bottom_corner_5_edf6ff);
            // Spacing is read from the fields only when a grid is created, so later changes affect
            // only grids built afterwards, not recycled ones.
            gridView.setHorizontalSpacing(horizontalSpacing);
            gridView.setVerticalSpacing(verticalSpacing);
            gridView.setAdapter(rowAdapter);
            // A color drawable of 0 is fully transparent, so the grid draws no selection
            // highlight.
            gridView.setSelector(new ColorDrawable(0));
        } else {
            gridView = (AccuracGridView) convertView;
            GridRowAdapter adapter = (GridRowAdapter) gridView.getAdapter();
            // The position is retargeted before notifying so the grid re-reads count and item
            // views for the new group; without the notify it would keep showing the previous
            // group's items.
            adapter.setGroupPosition(groupPosition);
            adapter.notifyDataSetChanged();
        }

        // Set on both paths because each group may ask for a different column count, including
        // when a grid is reused for another group.
        gridView.setNumColumns(getColumnCount(groupPosition));
        return gridView;
    }

    /**计算Group下的ItemView Column 数量*/
    public abstract int getColumnCount(int groupPosition);

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Adapts one group's items to the grid; count and views come from the outer adapter, keyed by
     * the current groupPosition.
     */
    private class GridRowAdapter extends BaseAdapter {

        private ExpandableGridAdapter parent;

        private int groupPosition;

        GridRowAdapter(ExpandableGridAdapter adapter,int groupPosition) {
            parent = adapter;
            this.groupPosition = groupPosition;
        }

        void setGroupPosition(int groupPosition){
            this.groupPosition = groupPosition;
        }

        @Override
        public int getCount() {
            return parent.countChildren(groupPosition);
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parentView) {
            // A new click listener is attached on every bind, so a recycled item view always
            // reports its current position.
            convertView = ExpandableGridAdapter.this.getChildItemView(groupPosition, position,convertView, parentView);
            convertView.setOnClickListener(new ItemClickListener(position));
            return convertView;
        }

        class ItemClickListener implements View.OnClickListener {
            private int childPosition;
            ItemClickListener(int cp){
                this.childPosition = cp;
            }
            @Override
            public void onClick(View v) {
                // The outer listener is looked up at click time, so it can be set after the views
                // exist; while it is null, clicks do nothing.
                if(itemClickListener != null){
                    itemClickListener.onChildClick(v,groupPosition,childPosition);
                }
            }
        }
    }



    /**
     * Grid spacing in pixels, as GridView takes it; package-private so code in this package can
     * set it before views are built.
     */
    int horizontalSpacing;
    int verticalSpacing;

    /**
     * Receives item clicks with group and item positions; it may stay null.
     */
    OnChildClickListener itemClickListener;
}
