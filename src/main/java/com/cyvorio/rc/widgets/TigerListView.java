/*
 * Shows a list that seems endless and spins like a slot-machine reel. The adapter reports
 * Integer.MAX_VALUE rows and maps each position onto the data list with a modulo, so scrolling
 * never reaches an end. scheduleScroll posts a runnable that moves the target one full lap further
 * and smooth-scrolls there. The scroll listener marks the fling, and on idle it snaps the
 * selection to targetIndex and notifies the ScrollStatusListener. While the reel moves, touch
 * input is swallowed.
 */
package com.cyvorio.rc.widgets;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * 类似老虎机的ListView，支持无限循环滚动
 */
public abstract class TigerListView<T> extends ListView {
    //每滚动一行的时长
    private final int scrollSpeed = 280;
    //每次自动滚动的圈数
    private final int step = 1;
    //是否正在滚动
    private boolean scrolling;

    /**
     * Adapter position the reel should come to rest on; each spin adds one lap of the data size to
     * it.
     */
    private int targetIndex;

    /**
     * Created by the first setDatas call and reused after that.
     */
    private TigerAdapter tigerAdapter;

    /**
     * Must be non-null before a spin runs, because the runnable reads its size.
     */
    private List<T> datas;

    private ScrollStatusListener statusListener;

    public TigerListView(Context context) {
        super(context);
        init();
    }

    public TigerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TigerListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setOnScrollStatusChangeListener(ScrollStatusListener statusListener) {
        this.statusListener = statusListener;
    }

    private void init() {
        // A transparent cache hint, an empty selector drawable and no fading edges keep rows from
        // being highlighted or faded as they pass.
        setCacheColorHint(0);
        setSelector(new BitmapDrawable());
        setFadingEdgeLength(0);
        setVerticalFadingEdgeEnabled(false);
        setOnScrollListener(scrollListener);
    }

    public void scheduleScroll() {
        // The spin starts 200 ms later; if a spin is already running, the runnable returns without
        // moving.
        postDelayed(scrollRunnable, 200);
    }

    public void setTargetIndex(int targetIndex) {
        this.targetIndex = targetIndex;
    }

    public int getTargetIndex() {
        return targetIndex;
    }

    public List<T> getDatas() {
        return datas;
    }

    public void setDatas(List<T> datas) {
        this.datas = datas;
        // The first call creates and attaches the adapter; later calls swap the list into it and
        // refresh.
        if (tigerAdapter == null) {
            tigerAdapter = new TigerAdapter(getContext(), datas);
            setAdapter(tigerAdapter);
        } else {
            tigerAdapter.setDatas(datas);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Non-move events pass through only while idle; every ACTION_MOVE, and every event during
        // a spin, is reported as handled, so the list cannot be dragged by hand.
        if (ev.getAction() != MotionEvent.ACTION_MOVE && !scrolling) {
            return super.dispatchTouchEvent(ev);
        }
        return true;
    }

    private Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (scrolling) {
                return;
            }
            // Example: 5 items, targetIndex 2, first visible row 2 → targetIndex becomes 7, and
            // the list scrolls 5 row heights down over 5 × 280 = 1400 ms.
            targetIndex += datas.size() * step;
            // The distance uses the first child's height, so it only lands right when rows share
            // that height; with no children laid out, the target still advances but nothing moves.
            if (getChildCount() > 0) {
                int singleHeight = getChildAt(0).getHeight();
                int firstVisiblePosition = getFirstVisiblePosition();
                int duration = Math.abs(firstVisiblePosition - targetIndex) * scrollSpeed;
                smoothScrollBy(-singleHeight * (firstVisiblePosition - targetIndex), duration);
            }
        }
    };

    private OnScrollListener scrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case OnScrollListener.SCROLL_STATE_FLING:
                    // Set once the list reports the fling state; this blocks touch input and
                    // further spins until idle.
                    scrolling = true;
                    break;

                case OnScrollListener.SCROLL_STATE_IDLE:
                    // Snaps exactly onto the target row, removing any pixel drift left by the
                    // smooth scroll, before the listener is told.
                    setSelection(targetIndex);
                    if (statusListener != null) {
                        statusListener.onScrollIdle();
                    }
                    scrolling = false;
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };

    /**
     * Receives the raw reel position, which can be far beyond the data size; the adapter's getItem
     * maps it to a data item.
     */
    public abstract View getItemView(int position, View convertView, ViewGroup parent);

    public TigerAdapter getTigerAdapter() {
        return tigerAdapter;
    }

    /**
     * Reports Integer.MAX_VALUE rows and passes positions to getItemView unchanged, while getItem
     * maps them back onto the data with a modulo.
     */
    public class TigerAdapter extends BaseAdapter {
        private List<T> datas;
        private Context context;

        public TigerAdapter(Context context, List<T> datas) {
            this.context = context;
            this.datas = datas;
        }

        public void setDatas(List<T> datas) {
            this.datas = datas;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return Integer.MAX_VALUE;
        }

        @Override
        public T getItem(int position) {
            if (datas == null || datas.size() == 0) {
                return null;
            }
            // Example: 5 items, position 12 → item 2.
            return datas.get(position % datas.size());
        }

        @Override
        public long getItemId(int position) {
            // Ids are raw reel positions, so a data item that repeats gets a distinct id each
            // time.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getItemView(position, convertView, parent);
        }
    }

    public interface ScrollStatusListener {
        void onScrollIdle();
    }
}
