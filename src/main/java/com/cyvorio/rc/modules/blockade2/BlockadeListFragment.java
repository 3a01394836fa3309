/*
 * Shows a pull-to-refresh list of grade progress entries fetched from the grade-list URL, and
 * opens an EraFragment for the tapped entry. onViewCreatedImpl starts the first load through
 * loadDefaultData. onProcess performs the GET that yields a HomeData, and onGet or onFail then
 * updates the list and stops the swipe spinner. Pull-to-refresh only reloads once the first
 * successful response has installed the refresh listener. A mission-change broadcast also triggers
 * a reload.
 */
package com.cyvorio.rc.modules.blockade2;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.app.fragment.bean.UrlModelPair;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.cyvorio.rc.base.bean.HomeData;
import com.cyvorio.rc.base.config.OnlineConfigService;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.modules.blockade.EraFragment;
import com.cyvorio.rc.modules.blockade.list.GradeListAdapter;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.student.pk.R;

import java.util.HashMap;

public class BlockadeListFragment extends BaseFragment<MainNavigationFragment> {

    private ListView listView;

    private GradeListAdapter gradeAdapter;

    private SwipeRefreshLayout refreshLayout;

    private OnlineConfigService configService;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        getUIFragmentHelper().getTitleBar().setTitle("速算闯关");
        configService = (OnlineConfigService) getSystemService("service_config");
        return View.inflate(getActivity(), R.layout.layout_selfstudy_blockade,
                null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        listView = (ListView) view
                .findViewById(R.id.selfstudy_blockade_list);
        refreshLayout = (SwipeRefreshLayout) view
                .findViewById(R.id.selfstudy_blockade_swipelayout);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.color_main));
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Starts disabled, so an empty list (no child views) keeps pull-to-refresh off.
                boolean enable = false;
                if (listView != null && listView.getChildCount() > 0) {
                    // check if the first item of the list is visible
                    boolean firstItemVisible = listView.getFirstVisiblePosition() == 0;
                    // check if the top of the first item is visible
                    boolean topOfFirstItemVisible = listView.getChildAt(0).getTop() == 0;
                    // enabling or disabling the refresh layout
                    enable = firstItemVisible && topOfFirstItemVisible;
                }
                // The refresh gesture is enabled only when the first row is at position 0 and its
                // top edge sits exactly at 0. Otherwise a downward drag scrolls the list instead
                // of starting a refresh.
                refreshLayout.setEnabled(enable);
            }
        });
        loadDefaultData(UPDATE_TYPE_DEFAULT);
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
    }

    @Override
    public void onGet(int loadId, int pageNum, DataResponse response,
                      Object... params) {
        super.onGet(loadId, pageNum, response, params);
        // The cast relies on onProcess always building its request with a HomeData model.
        HomeData homeData = (HomeData) response;
        // Only a page-1 response replaces the list contents. Any other page number leaves the
        // current adapter untouched.
        if (pageNum == 1) {
            // The old adapter is detached and a new one is built, so a reload replaces the
            // previous items instead of adding to them.
            listView.setAdapter(null);

            gradeAdapter = new GradeListAdapter(getActivity());
            gradeAdapter.setItems(homeData.gradeProgressList);
            listView.setAdapter(gradeAdapter);
            listView.setOnItemClickListener(gradeClickListener);
        }
        // The refresh listener is set only here, after a successful load. Until then a pull starts
        // no load.
        refreshLayout.setOnRefreshListener(refreshListener);
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onFail(int loadId, int pageNum, DataResponse response,
                       Object... params) {
        super.onFail(loadId, pageNum, response, params);
        // The spinner is also stopped on failure, so a failed pull-to-refresh does not keep
        // spinning.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onPreAction(int loadId, int pageNum) {
        // While the swipe spinner is already showing, the base pre-load step is skipped. That step
        // runs only for loads that were not started by a pull.
        if (!refreshLayout.isRefreshing()) {
            super.onPreAction(loadId, pageNum);
        }
    }

    @Override
    public UrlModelPair getRequestUrlModelPair(int loadId, int pageNum,
                                                      Object... params) {
        // Uses the same URL as onProcess, paired with an empty HomeData model.
        String url = ApiUrls.getRecreationGradeListUrl();
        return new UrlModelPair(url, new HomeData());
    }

    @Override
    public DataResponse onProcess(int loadId, int pageNum, Object... params) {
        String url = ApiUrls.getRecreationGradeListUrl();
        return new RequestBuilder<>().get(url,
                new HomeData(), -1L);
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        // Only the mission-change action triggers a reload; any other extra action is ignored.
        String action = intent.getStringExtra(BroadcastActions.extraAction);
        if (BroadcastActions.missionChangeAction.equals(action)) {
            loadDefaultData(UPDATE_TYPE_DEFAULT);
        }
    }

    private AdapterView.OnItemClickListener gradeClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // ListView positions count header views, so the header count is subtracted to get the
            // adapter index. With one header, a tap at position 3 reads item 2.
            HomeData.GradeProgress gradeProgress = gradeAdapter.getItem(position - listView.getHeaderViewsCount());
            HashMap<String, String> map = new HashMap<>();
            map.put("click", gradeProgress.gradeName);
            AnalyticsUtils.trackEvent("b_pk_grade", map);
            Bundle args = new Bundle();
            // The whole GradeProgress entry goes to EraFragment under the key "grade".
            args.putSerializable("grade", gradeProgress);
            EraFragment fragment = (EraFragment) Fragment.instantiate(
                    getActivity(), EraFragment.class.getName(), args);

            showFragment(fragment);
        }
    };

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            // Runs the same load as the initial one, so onGet later stops the spinner again.
            loadDefaultData(UPDATE_TYPE_DEFAULT);
        }
    };

}
