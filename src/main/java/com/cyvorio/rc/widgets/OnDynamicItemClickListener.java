package com.cyvorio.rc.widgets;

/**
 * Told when an item of a {@link DynamicListView} is clicked.
 */
public interface OnDynamicItemClickListener extends DynamicListView.ItemClickListener {
}
