/*
 * Backs a grid of MediaItem cells in a RecyclerView and keeps each cell's check mark in step with
 * a shared SelectionManager. Every cell is a MediaGrid sized to a column width that is computed
 * once from the GridLayoutManager span count and the screen width. The adapter registers itself as
 * each cell's click listener. Thumbnail taps go out through itemClickListener. Check taps change
 * the SelectionManager, tell selectionListener, and then re-apply check state to every visible
 * cell through refreshVisibleItems instead of rebinding. The RecyclerView passed in must use a
 * GridLayoutManager, because both the width calculation and the refresh cast to it.
 */
package cn.cyvorio.scanthing.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.cyvorio.scanthing.R;
import cn.cyvorio.scanthing.album.AlbumConfig;
import cn.cyvorio.scanthing.album.SelectionManager;
import cn.cyvorio.scanthing.model.MediaItem;
import cn.cyvorio.scanthing.widget.MediaGrid;

import com.solsabex.framework.utils.ToastUtil;

import java.util.ArrayList;

public class AlbumAdapter extends RecyclerView.Adapter implements MediaGrid.MediaGridListener {
    private final Context context;
    private final ArrayList<MediaItem> items;
    private AlbumConfig selectionConfig;
    private final SelectionManager selectionManager;
    private AlbumAdapter.AlbumAdapterItemListener selectionListener;
    private RecyclerView recyclerView;
    /**
     * Zero means the width has not been computed yet. After the first nonzero result it is reused
     * for every bind and never recomputed.
     */
    private int cachedItemWidth;
    private AlbumAdapter.AlbumAdapterCheckListener itemClickListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindView((MediaViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMediaViewHolder(parent, viewType);
    }

    public interface AlbumAdapterCheckListener {
        /**
         * Receives the tapped item and the holder's current adapter position.
         */
        void onItemClick(MediaItem mediaItem, int postion);
    }

    public interface AlbumAdapterItemListener {
        /**
         * Fires after every select or deselect made through a check tap, but not when a tap is
         * refused with a toast.
         */
        void onSelectionChanged();
    }

    public AlbumAdapter(Context context, ArrayList<MediaItem> items, SelectionManager selectionManager, RecyclerView recyclerView) {
        this.context = context;
        this.items = items;
        this.selectionConfig = AlbumConfig.getInstance();
        this.selectionManager = selectionManager;
        this.recyclerView = recyclerView;
    }

    public MediaViewHolder createMediaViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.media_grid_item_new, parent, false);
        return new MediaViewHolder(view);
    }


    public void bindView(MediaViewHolder holder, int position) {
        MediaItem item = items.get(position);
        // Params are rebuilt on every bind, so the countable flag chooses between numbered checks
        // and plain on/off checks for each cell.
        MediaGrid.MediaGridParams params = new MediaGrid.MediaGridParams(computeItemWidth(context), selectionConfig.countable, holder);
        holder.grid.setParams(params);
        holder.grid.setMedia(item);
        // Set again on every bind because cells are recycled. The holder is carried in the params,
        // so callbacks can report the position.
        holder.grid.setOnMediaGridClickListener(this);
        // A recycled cell still shows the previous item's check state, so the state is re-applied
        // from the SelectionManager on every bind.
        updateGridState(item, holder.grid);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class MediaViewHolder extends RecyclerView.ViewHolder {
        MediaGrid grid;

        MediaViewHolder(View view) {
            super(view);
            grid = (MediaGrid) view;
        }
    }


    /**
     * In both modes a selected item stays enabled and shows its state. An unselected item is
     * disabled once the selection is full, and enabled otherwise. Countable mode shows the item's
     * number; plain mode shows a boolean check.
     */
    private void updateGridState(MediaItem item, MediaGrid holder) {
        if (selectionConfig.countable) {
            int checkNumber = selectionManager.getCheckedNumber(item);
            if (checkNumber > 0) {
                holder.setCheckEnabled(true);
                holder.setCheckedNum(checkNumber);
            } else if (selectionManager.isFull()) {
                holder.setCheckEnabled(false);
                // Integer.MIN_VALUE is the same value onCheckClick treats as "not selected", so
                // the cell shows no number.
                holder.setCheckedNum(Integer.MIN_VALUE);
            } else {
                holder.setCheckEnabled(true);
                // A non-positive number here belongs to an unselected item, and it is passed
                // through unchanged.
                holder.setCheckedNum(checkNumber);
            }
        } else {
            if (selectionManager.isSelected(item)) {
                holder.setCheckEnabled(true);
                holder.setChecked(true);
            } else if (selectionManager.isFull()) {
                holder.setCheckEnabled(false);
                holder.setChecked(false);
            } else {
                holder.setCheckEnabled(true);
                holder.setChecked(false);
            }
        }
    }

    private void notifySelectionChanged() {
        if (selectionListener != null) {
            selectionListener.onSelectionChanged();
        }
    }

    public void setSelectionListener(AlbumAdapterItemListener listener) {
        this.selectionListener = listener;
    }

    public void setItemClickListener(AlbumAdapterCheckListener listener) {
        this.itemClickListener = listener;
    }

    public void refreshVisibleItems() {
        GridLayoutManager grid = (GridLayoutManager) recyclerView.getLayoutManager();
        // Both positions are -1 when no item is laid out, so the method returns without touching
        // any cell.
        int first = grid.findFirstVisibleItemPosition();
        int last = grid.findLastVisibleItemPosition();
        if (first == -1 || last == -1) {
            return;
        }
        // The range is inclusive at both ends. Only the check state is updated, so images are not
        // reloaded.
        for (int i = first; i <= last; i++) {
            MediaViewHolder viewHolder = (MediaViewHolder) recyclerView.findViewHolderForAdapterPosition(i);
            MediaItem item = items.get(i);
            updateGridState(item, viewHolder.grid);
        }
    }

    // Width of one cell: screen width minus the spacing between columns, split over the span count.
    private int computeItemWidth(Context context) {
        // Example: a 1080 px screen, 3 spans and 4 px spacing give (1080 - 8) / 3 = 357 px after
        // integer division.
        if (cachedItemWidth == 0) {
            int spanCount = ((GridLayoutManager) recyclerView.getLayoutManager()).getSpanCount();
            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            int spacing = context.getResources().getDimensionPixelSize(R.dimen.media_grid_spacing);
            cachedItemWidth = (screenWidth - spacing * (spanCount - 1)) / spanCount;
        }
        return cachedItemWidth;
    }

    @Override
    public void onPreviewClick(ImageView mediaThumbnail, MediaItem item, RecyclerView.ViewHolder holder) {
        if (itemClickListener != null) {
            // The position is read from the holder at tap time rather than from the value captured
            // at bind time.
            itemClickListener.onItemClick(item, holder.getAdapterPosition());
        }
    }

    @Override
    public void onCheckClick(MediaGrid checkView, MediaItem item, RecyclerView.ViewHolder holder) {
        // A maxCount above 1 selects multi mode, where taps toggle items. Otherwise only one item
        // may be selected at a time.
        if (selectionConfig.maxCount > 1) {
            // A new item is refused once the selection holds maxCount items, with a toast naming
            // the limit. The early return also skips the refresh.
            if (!selectionManager.isSelected(item) && selectionManager.size() == selectionConfig.maxCount) {
                ToastUtil.showToast(context, "多张模式最多选择" + selectionConfig.maxCount + "张");
                return;
            }
            // Integer.MIN_VALUE as the checked number means the item is not selected, so the tap
            // selects it; any other value means the tap deselects it.
            if (selectionManager.getCheckedNumber(item) == Integer.MIN_VALUE) {
                selectionManager.select(item);
                notifySelectionChanged();
            } else {
                selectionManager.deselect(item);
                notifySelectionChanged();
            }
        } else {
            // In single mode the first tap on an empty selection selects the item. Tapping the
            // selected item clears it, and tapping any other item only shows a toast.
            if (selectionManager.isEmpty()) {
                selectionManager.select(item);
                notifySelectionChanged();
            } else {
                if (selectionManager.getCheckedNumber(item) == Integer.MIN_VALUE) {
                    ToastUtil.showToast(context, "当前仅支持上传一张图片");
                } else {
                    selectionManager.deselect(item);
                    notifySelectionChanged();
                }
            }
        }
        // A single change can flip the full state and renumber other selected items, so every
        // visible cell is updated, not just the tapped one.
        refreshVisibleItems();
    }
}
