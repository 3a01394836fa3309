package com.solsabex.framework.app.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import com.google.gson.Gson;
import com.solsabex.framework.app.adapter.BaseListAdapter;
import com.solsabex.framework.app.widget.ListLoadingMoreFooter;
import com.solsabex.framework.app.widget.LoadMoreListView;
import com.solsabex.framework.data.DataResponse;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A page that is a list which pulls to refresh and loads its next page at its end. Its loads use
 * the action LOAD_ACTION with the update type saying which: the first page (UPDATE_TYPE_DEFAULT),
 * a refresh (UPDATE_TYPE_REFRESH) or the next page (UPDATE_TYPE_MORE); onGet shows the items
 * parseResult takes from the answer.
 *
 * @param <E> the type of the list's items
 */
public abstract class BaseListFragment<T extends FragmentHost, E> extends BaseFragment<T> {

    public static final int LOAD_ACTION = 0;
    /** The next page is 2, as the lists' own onProcess read it (the cursor goes with page 2). */
    public static final int UPDATE_TYPE_MORE = 2;
    public static final int UPDATE_TYPE_REFRESH = 3;
    private static final Gson GSON = new Gson();

    protected LoadMoreListView listView;
    protected SwipeRefreshLayout refreshLayout;
    protected BaseListAdapter<E> adapter;
    private boolean hasMore = true;
    private ListLoadingMoreFooter loadingFooter;
    private boolean loadMoreEnabled = true;

    /** The adapter that shows the items. */
    protected abstract BaseListAdapter<E> createAdapter();

    /** The items of one answer. */
    public abstract List<E> parseResult(DataResponse result);

    protected SwipeRefreshLayout createRefreshLayout() {
        return new SwipeRefreshLayout(getActivity());
    }

    protected LoadMoreListView createListView() {
        return new LoadMoreListView(getActivity());
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        refreshLayout = createRefreshLayout();
        listView = createListView();
        if (listView.getParent() == null) {
            refreshLayout.addView(listView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        adapter = createAdapter();
        listView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
        listView.setOnLastItemVisibleListener(new LoadMoreListView.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if (hasMore && loadMoreEnabled && !isLoading()) {
                    listView.setLoadStatus(true);
                    loadData(LOAD_ACTION, UPDATE_TYPE_MORE);
                }
            }
        });
        return refreshLayout;
    }

    /** Ends the refresh and next-page indicators; hasMore says whether a next page is there. */
    public void finishLoading(boolean hasMore) {
        stopLoading();
        this.hasMore = hasMore;
    }

    /** Loads the first page again, as a pull does. */
    public void refreshData() {
        loadData(LOAD_ACTION, UPDATE_TYPE_REFRESH);
    }

    /** Whether a next page is there to load at the list's end. */
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        this.loadMoreEnabled = enabled;
    }

    /** The image of the row that shows at the list's end while the next page loads. */
    public void setLoadingDrawable(int resId) {
        getLoadingFooter().setImageResourceId(resId);
    }

    /** The animation (an anim resource) that the loading row's image runs. */
    public void setLoadingAnimation(int animId) {
        getLoadingFooter().getImageView().startAnimation(AnimationUtils.loadAnimation(getActivity(), animId));
    }

    private ListLoadingMoreFooter getLoadingFooter() {
        if (loadingFooter == null) {
            loadingFooter = new ListLoadingMoreFooter(getActivity());
            listView.setLoadingFooter(loadingFooter);
        }
        return loadingFooter;
    }

    @Override
    public void onGet(int action, int updateType, DataResponse result, Object... params) {
        super.onGet(action, updateType, result, params);
        stopLoading();
        if (updateType != UPDATE_TYPE_MORE) {
            hasMore = true;
        }
        List<E> items = parseResult(result);
        if (updateType == UPDATE_TYPE_MORE) {
            // A next page that adds nothing new is past the list's end: no further page is asked.
            if (items == null || values(adapter.getItems()).containsAll(values(items))) {
                hasMore = false;
            } else {
                adapter.addItems(items);
            }
        } else {
            adapter.setItems(items);
        }
        if (adapter.getCount() == 0) {
            showEmptyView();
        }
    }

    /** The entries' values as JSON texts, to tell a repeated entry: the lists' entries have no equals. */
    private static Set<String> values(List<?> items) {
        Set<String> values = new HashSet<String>();
        for (Object item : items) {
            values.add(GSON.toJson(item));
        }
        return values;
    }

    @Override
    public void onFail(int action, int updateType, DataResponse result, Object... params) {
        super.onFail(action, updateType, result, params);
        stopLoading();
        // The next page is asked for again only after the user's retry or pull brings a good answer.
        hasMore = false;
    }

    private void stopLoading() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        if (listView != null) {
            listView.setLoadStatus(false);
        }
    }

    /** The list has no items: the empty view says so. */
    protected void showEmptyView() {
        if (getEmptyView() != null) {
            getEmptyView().showDefaultEmpty();
        }
    }
}
