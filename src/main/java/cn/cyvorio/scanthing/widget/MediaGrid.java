/*
 * An album cell inflated from a layout that supplies a thumbnail ImageView and a CheckView. The
 * adapter configures each cell with setParams (pixel size, countable mode, holder) and setMedia,
 * and passes the check state to the mark through setChecked, setCheckedNum and setCheckEnabled.
 * Clicks on either child go through onClick to the single MediaGridListener, together with the
 * current item and the holder taken from params. Until both a listener and params are set, clicks
 * are ignored.
 */
package cn.cyvorio.scanthing.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.cyvorio.scanthing.R;
import cn.cyvorio.scanthing.model.MediaItem;
import cn.cyvorio.scanthing.util.ScanImageUtils;

/**
 * Square album cell: the image's thumbnail with a check mark in its corner. A tap on the
 * thumbnail asks for a preview, a tap on the mark for a check.
 */
public class MediaGrid extends FrameLayout implements View.OnClickListener {

    public interface MediaGridListener {
        /**
         * The holder is passed back so the receiver can find the cell's adapter position without
         * searching for it.
         */
        void onPreviewClick(ImageView mediaThumbnail, MediaItem item, RecyclerView.ViewHolder holder);

        void onCheckClick(MediaGrid checkView, MediaItem item, RecyclerView.ViewHolder holder);
    }

    public static class MediaGridParams {
        /**
         * A width and height in pixels, because setParams writes it straight into the layout
         * params.
         */
        int size;
        boolean countable;
        RecyclerView.ViewHolder holder;

        public MediaGridParams(int size, boolean countable, RecyclerView.ViewHolder holder) {
            this.size = size;
            this.countable = countable;
            this.holder = holder;
        }
    }

    private ImageView thumbnail;
    private CheckView checkView;
    private MediaItem media;
    private MediaGridParams params;
    private MediaGridListener listener;

    public MediaGrid(Context context) {
        super(context);
        init(context);
    }

    public MediaGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Attaching to this frame makes the inflated views its children, so the findViewById calls
        // below can find the two ids in that layout.
        LayoutInflater.from(context).inflate(R.layout.media_grid_content_new, this, true);
        thumbnail = (ImageView) findViewById(R.id.media_thumbnail);
        checkView = (CheckView) findViewById(R.id.check_view);
        thumbnail.setOnClickListener(this);
        checkView.setOnClickListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec as the height spec makes the height follow the width, so the cell
        // stays square whatever height the parent offers.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    /**
     * The cell is params.size wide and as high.
     */
    public void setParams(MediaGridParams params) {
        this.params = params;
        // When no layout params exist yet, the size is not applied here, and only onMeasure's
        // square rule shapes the cell.
        if (getLayoutParams() != null) {
            getLayoutParams().width = params.size;
            getLayoutParams().height = params.size;
        }
        checkView.setCountable(params.countable);
    }

    public void setMedia(MediaItem item) {
        // The item is stored before its thumbnail loads so that later clicks report the item this
        // cell now shows.
        this.media = item;
        ScanImageUtils.loadThumbnail(item.path, 4, thumbnail);
    }

    public void setOnMediaGridClickListener(MediaGridListener listener) {
        this.listener = listener;
    }

    public void setCheckEnabled(boolean enabled) {
        checkView.setEnabled(enabled);
    }

    public void setCheckedNum(int checkedNum) {
        checkView.setCheckedNum(checkedNum);
    }

    public void setChecked(boolean checked) {
        checkView.setChecked(checked);
    }

    @Override
    public void onClick(View v) {
        // A cell that has not been bound, or has no listener, swallows the click instead of
        // reporting a null holder.
        if (listener == null || params == null) {
            return;
        }
        // The clicked child is identified by reference, since both children share this one
        // listener.
        if (v == thumbnail) {
            listener.onPreviewClick(thumbnail, media, params.holder);
        } else if (v == checkView) {
            listener.onCheckClick(this, media, params.holder);
        }
    }
}
