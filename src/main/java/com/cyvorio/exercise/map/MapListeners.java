/*
 * Callback interfaces for map clicks: a node click, and an item click or long click. Each callback
 * receives the position, a data object and the view.
 */
package com.cyvorio.exercise.map;

import android.view.View;

public interface MapListeners {
    public static abstract interface MapNodeListener {
        public abstract void onNodeClick(int position, Object data, View v);
    }

    public static abstract interface MapItemListener {

        public abstract void onItemClick(int position, Object data, View v);

        public abstract void onItemLongClick(int position, Object data, View v);
    }
}
