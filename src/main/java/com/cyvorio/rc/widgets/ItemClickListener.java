package com.cyvorio.rc.widgets;

import android.widget.AdapterView;

/**
 * Told when a row of a list is clicked.
 */
public interface ItemClickListener extends AdapterView.OnItemClickListener {
}
