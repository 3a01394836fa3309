/*
 * Callback for grid item clicks, given group and in-group item positions.
 */
package com.cyvorio.rc.widgets.ExpandableGridView;

import android.view.View;

/**
 * ExpandableGridView 点击事件
 *
 * */
public interface OnChildClickListener {

    public void onChildClick(View view, int parentPosition, int childPosition);
}
