/*
 * Shows the student's parent-reward history as a pull-to-refresh, load-more list. onCreateViewImpl
 * inflates the layout and captures the two list widgets, which the base class then obtains through
 * createRefreshLayout and createListView. onViewCreatedImpl wires the buttons and starts the first
 * load. onProcess fetches the record list from the parent-award URL, parseResult hands its records
 * to the base list, and PrizeRecordAdapter draws each row. When a load fails and nothing is shown
 * yet, the list is swapped for an empty view.
 */
package com.cyvorio.rc.modules.parentreward;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.solsabex.framework.app.adapter.BaseListAdapter;
import com.solsabex.framework.app.fragment.BaseListFragment;
import com.solsabex.framework.app.widget.LoadMoreListView;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.cyvorio.rc.base.bean.IntegralRecordInfo;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.parentreward.adapter.PrizeRecordAdapter;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.student.pk.R;

import java.util.List;

public class PrizeRecordFragment extends BaseListFragment<MainNavigationFragment, IntegralRecordInfo.RecordItem> {

    private SwipeRefreshLayout refreshLayout;
    private LoadMoreListView listView;
    private View emptyView;
    private View doNowButton;

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View view = View.inflate(getContext(), R.layout.fragment_prize_recode_list, null);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.mSwipeRefreshLayout);
        listView = (LoadMoreListView) view.findViewById(R.id.mLoadMoreListView);
        // The two list views must be looked up before the base class is set up here, because it
        // reaches them through createRefreshLayout and createListView.
        super.onCreateViewImpl(savedInstanceState);
        // No framework title bar is drawn, because the inflated layout carries its own back
        // button, img_back.
        setTitleStyle(TITLE_STYLE_NONE);
        return view;
    }

    @Override
    protected SwipeRefreshLayout createRefreshLayout() {
        return refreshLayout;
    }

    @Override
    protected LoadMoreListView createListView() {
        LoadMoreListView loadMoreListView = listView;
        // A fully transparent selector means touched rows show no highlight. With zero divider
        // height and no scrollbars, the rows draw only their own artwork.
        loadMoreListView.setSelector(new ColorDrawable(0x00000000));
        loadMoreListView.setDividerHeight(0);
        loadMoreListView.setHorizontalScrollBarEnabled(false);
        loadMoreListView.setVerticalScrollBarEnabled(false);

        return listView;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        AnalyticsUtils.trackEventName("b_student_rewards_history_page_load");
        // Looked up before loadDefaultData starts, because onFail reaches showEmptyView, which
        // dereferences emptyView.
        emptyView = view.findViewById(R.id.layout_empty);
        doNowButton = view.findViewById(R.id.btn_do_now);

        view.findViewById(R.id.img_back).setOnClickListener(clickListener);
        loadDefaultData(UPDATE_TYPE_DEFAULT);
        doNowButton.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.img_back:
                    finish();
                    break;

                // Sends listeners the tab-change action with tabId 1 through
                // notifyFriendsDataChange, then removes every fragment through removeAllFragment.
                case R.id.btn_do_now:
                    Bundle arguments = new Bundle();
                    arguments.putString(BroadcastActions.ACTION_KEY, BroadcastActions.tabChangeAction);
                    arguments.putSerializable("tabId", 1);
                    notifyFriendsDataChange(arguments);
                    removeAllFragment();
                    break;
            }
        }
    };

    @Override
    protected BaseListAdapter createAdapter() {
        return new PrizeRecordAdapter(getActivity());
    }

    @Override
    public void onPreAction(int taskType, int actionType) {
        super.onPreAction(taskType, actionType);
    }

    @Override
    public DataResponse onProcess(int taskType, int actionType, Object... objects) {
        super.onProcess(taskType, actionType, objects);
        // The URL carries no page or action parameters, so refresh and load-more both issue the
        // same request; taskType and actionType only reach the base class.
        String url = ApiUrls.getParentAwardRecordListUrl();
        RequestBuilder requestBuilder = new RequestBuilder();
        return requestBuilder.get(url, new IntegralRecordInfo(), -1);
    }

    @Override
    public void onFail(int taskType, int actionType, DataResponse dataResponse, Object... objects) {
        super.onFail(taskType, actionType, dataResponse, objects);
        refreshLayout.setRefreshing(false);
        listView.setLoadStatus(false);
        // A failed refresh keeps rows that are already shown. The empty view appears only when
        // there is no adapter yet or the adapter holds nothing.
        if (adapter == null || adapter.isEmpty()) {
            showEmptyView();
        }
    }

    @Override
    public void onGet(int taskType, int actionType, DataResponse dataResponse, Object... objects) {
        super.onGet(taskType, actionType, dataResponse, objects);
    }


    @Override
    public List<IntegralRecordInfo.RecordItem> parseResult(DataResponse dataResponse) {
        // The cast relies on onProcess having passed an IntegralRecordInfo to RequestBuilder.get
        // as the response type.
        return ((IntegralRecordInfo)dataResponse).records;
    }

    @Override
    protected void showEmptyView() {
        // The refresh layout, which holds the list, is hidden so that only the placeholder remains
        // on screen.
        emptyView.setVisibility(View.VISIBLE);
        refreshLayout.setVisibility(View.GONE);
    }
}
