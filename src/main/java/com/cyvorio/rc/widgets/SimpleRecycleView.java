/*
 * A RecyclerView with adapter helpers. ItemListAdapter holds a list of ListItem whose viewType
 * field picks each item's view type; SingleViewAdapter shows exactly one fixed view; MergeAdapter
 * stacks several ItemListAdapters into one list. MergeAdapter maps a global position to a child by
 * subtracting each earlier child's count in order. It observes every child, so any change in a
 * child becomes a full refresh of the merged list. View types should be unique across children,
 * because holder creation picks a child by type alone.
 */
package com.cyvorio.rc.widgets;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Simple recycleview , 方便构建单一数据类型列表;
 *
 */

public class SimpleRecycleView extends RecyclerView {

    public SimpleRecycleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SimpleRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleRecycleView(Context context) {
        super(context);
    }

    /**
     * Both overrides only delegate to RecyclerView.
     */
    @Override
    public void setLayoutManager(android.support.v7.widget.RecyclerView.LayoutManager layout) {
        super.setLayoutManager(layout);
    }

    @Override
    public void setItemAnimator(ItemAnimator animator) {
        super.setItemAnimator(animator);
    }

    /**
     * The base returns null from onCreateViewHolder and binds nothing; subclasses such as
     * SingleViewAdapter provide both.
     */
    public static abstract class ItemListAdapter<T extends ListItem> extends RecyclerView.Adapter {

        protected Context context;

        private List<T> items;

        public ItemListAdapter(Context context) {
            this.context = context;
        }

        /**
         * 无需处理这些view的事务;
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return null;
        }

        /**
         * 无需处理这些view的事务;
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        }

        @Override
        public int getItemCount() {
            // Zero until setItems has supplied a list.
            return items == null ? 0 : items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Uses the item's own viewType; a missing list or a position at or past the end falls
            // back to the RecyclerView default type.
            T item = getItem(position);
            if (item != null) {
                return item.viewType;
            }

            return super.getItemViewType(position);
        }

        public T getItem(int position) {
            if (items == null) {
                return null;
            }

            if (position < items.size()) {
                return items.get(position);
            }

            return null;
        }

        /**
         * The id equals the position, so an id follows the slot, not the item, when items move.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Keeps the caller's list by reference, so addItems later appends to that same list
         * object.
         */
        public void setItems(List<T> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        /**
         * Before setItems has given a list, the new items are dropped and no refresh happens.
         */
        public void addItems(List<T> items) {
            if (this.items != null) {
                this.items.addAll(items);

                notifyDataSetChanged();
            }
        }
    }

    public static class ListItem implements Serializable {
        public int viewType = 0;
    }

    /**
     * 在recycle中只显示一个view
     *
     */
    public static class SingleViewAdapter extends ItemListAdapter {

        /**
         * Every created holder wraps this same view instance.
         */
        private View view;
        private int viewType = 0;

        public SingleViewAdapter(Context context, View view, int viewType) {
            super(context);
            this.view = view;
            this.viewType = viewType;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SingleViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        }

        @Override
        public int getItemCount() {
            // Always one item; the inherited item list plays no part in the count.
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            // The fixed type from the constructor; inside a MergeAdapter it decides which child
            // creates holders.
            return this.viewType;
        }

        public class SingleViewHolder extends RecyclerView.ViewHolder {
            public SingleViewHolder(View itemView) {
                super(itemView);
            }
        }
    }

    /**
     * 合并多个adapter到统一的recycleview上;
     * 在代码中需要根据viewType来确定;否则很难区别;
     *
     */
    public static class MergeAdapter extends RecyclerView.Adapter {

        Context context;

        /**
         * Child adapters in display order; earlier children take the lower global positions.
         */
        private List<ItemListAdapter> items = new ArrayList<>();

        /**
         * Child changes are forwarded as full refreshes, since the child's own positions are not
         * offset by earlier adapters.
         */
        private RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                super.onItemRangeChanged(positionStart, itemCount);
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                super.onItemRangeMoved(fromPosition, toPosition, itemCount);
                notifyDataSetChanged();
            }
        };

        public MergeAdapter(Context context) {
            this.context = context;
        }

        /**
         * Appends the child at the end of the merged order and observes it; no refresh is issued
         * here.
         */
        public void addAdapter(ItemListAdapter adapter) {
            items.add(adapter);

            adapter.registerAdapterDataObserver(dataObserver);
        }

        /**
         * Each child's observer is removed before clearing, so removed children can no longer
         * refresh this adapter.
         */
        public void clearAdapters() {
            if (items == null) {
                return;
            }

            if (items != null && !items.isEmpty()) {
                for (int i = 0; i < items.size(); i++) {
                    items.get(i).unregisterAdapterDataObserver(dataObserver);
                }
            }

            items.clear();
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (items == null) {
                return null;
            }

            // Scans every position of each child, so the cost grows with the total item count;
            // returns null when no child has the type.
            for (int i = 0; i < items.size(); i++) {
                ItemListAdapter adapter = items.get(i);
                int typeCount = adapter.getItemCount();
                // Creates the holder with the first child that has an item of this view type.
                for (int p = 0; p < typeCount; p++) {
                    if (adapter.getItemViewType(p) == viewType) {
                        return adapter.onCreateViewHolder(parent, viewType);
                    }
                }
            }

            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (items == null) {
                return;
            }

            // Example: children with 3 and 5 items and position 4; 4 is not below 3, so it becomes
            // 1 and the second child binds its position 1.
            for (int i = 0; i < items.size(); i++) {
                ItemListAdapter adapter = items.get(i);
                int count = adapter.getItemCount();
                if (position < count) {
                    adapter.onBindViewHolder(holder, position);
                    return;
                }

                position -= count;
            }
        }

        @Override
        public int getItemCount() {
            if (items == null) {
                return 0;
            }

            int count = 0;
            // The merged count is the sum of the children's counts, re-read on every call.
            for (int i = 0; i < items.size(); i++) {
                count += items.get(i).getItemCount();
            }

            return count;
        }

        @Override
        public int getItemViewType(int position) {
            if (items == null) {
                return super.getItemViewType(position);
            }

            int viewType;
            // Same position mapping as binding; a position past the end falls back to the default
            // type.
            for (int i = 0; i < items.size(); i++) {
                ItemListAdapter adapter = items.get(i);
                int count = adapter.getItemCount();
                if (position < count) {
                    viewType = adapter.getItemViewType(position);
                    return viewType;
                }

                position -= count;
            }
            return super.getItemViewType(position);
        }

        @Override
        public void setHasStableIds(boolean hasStableIds) {
            super.setHasStableIds(hasStableIds);

            if (items == null) {
                return;
            }

            // The observer is taken off around each child's call because RecyclerView.Adapter
            // throws when stable ids change while observers are registered.
            for (int i = 0; i < items.size(); i++) {
                items.get(i).unregisterAdapterDataObserver(dataObserver);
                items.get(i).setHasStableIds(hasStableIds);
                items.get(i).registerAdapterDataObserver(dataObserver);
            }
        }

        @Override
        public long getItemId(int position) {
            if (items == null) {
                return 0;
            }

            // Returns the child's id for its local position, or 0 past the end.
            for (int i = 0; i < items.size(); i++) {
                ItemListAdapter adapter = items.get(i);
                int count = adapter.getItemCount();
                if (position < count) {
                    return adapter.getItemId(position);
                }

                position -= count;
            }

            return 0;
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            super.onViewRecycled(holder);
            if (items == null) {
                return;
            }

            // Recycle events go to every child, not only to the owner of the holder, so each child
            // receives holders of other types too.
            for (int i = 0; i < items.size(); i++) {
                ItemListAdapter adapter = items.get(i);
                adapter.onViewRecycled(holder);
            }
        }

        @Override
        public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
            super.onViewAttachedToWindow(holder);
            if (items == null) {
                return;
            }
            // Attach and detach events are also sent to every child regardless of which child owns
            // the holder.
            for (int i = 0; i < items.size(); i++) {
                ItemListAdapter adapter = items.get(i);
                adapter.onViewAttachedToWindow(holder);
            }
        }

        @Override
        public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
            super.onViewDetachedFromWindow(holder);

            if (items == null) {
                return;
            }
            for (int i = 0; i < items.size(); i++) {
                ItemListAdapter adapter = items.get(i);
                adapter.onViewDetachedFromWindow(holder);
            }
        }

        /**
         * Both observer overrides only delegate to RecyclerView.Adapter.
         */
        @Override
        public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
            super.registerAdapterDataObserver(observer);
        }

        @Override
        public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
            super.unregisterAdapterDataObserver(observer);
        }
    }
}
