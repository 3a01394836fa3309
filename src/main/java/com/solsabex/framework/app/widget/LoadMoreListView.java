package com.solsabex.framework.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A list that tells its listener when its last item comes into view, so that the next page can
 * load, and shows a loading footer meanwhile.
 */
public class LoadMoreListView extends ListView {

    /** Told that the last item is visible. */
    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    private OnLastItemVisibleListener lastItemVisibleListener;
    private View footer;
    private boolean loading;

    public LoadMoreListView(Context context) {
        super(context);
        init();
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && !loading
                        && lastItemVisibleListener != null) {
                    lastItemVisibleListener.onLastItemVisible();
                }
            }
        });
    }

    public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        this.lastItemVisibleListener = listener;
    }

    /** The footer shown while the next page loads; set before the adapter. */
    public void setLoadingFooter(ListLoadingMoreFooter footer) {
        if (this.footer != null) {
            removeFooterView(this.footer);
        }
        this.footer = footer;
        addFooterView(footer, null, false);
        footer.setVisibility(View.GONE);
    }

    /** Whether the next page is loading: the footer shows meanwhile, and no second load starts. */
    public void setLoadStatus(boolean loading) {
        this.loading = loading;
        setLoadingFootVisible(loading);
    }

    public void setLoadingFootVisible(boolean visible) {
        if (footer != null) {
            footer.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
