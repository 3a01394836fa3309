/*
 * Shows the list of grades fetched from the server and lets the user pick one. loadData(1,
 * UPDATE_TYPE_DEFAULT) drives the request: onPreAction, then onProcess builds the GET, then onGet
 * or onFail. onGet keeps the returned HomeData in gradeInfo and, for update type 1, rebuilds the
 * list adapter from its gradeProgressList. A tap stores the chosen row in gradeInfo.selectedGrade
 * and passes the whole HomeData to SasSelectGradeFragment. Pull-to-refresh issues the same load,
 * but it is enabled only while the list sits at its very top.
 */
package com.cyvorio.rc.modules.sas;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.cyvorio.rc.base.bean.HomeData;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.sas.a.SimpleGradeListAdapter;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.student.pk.R;

public class SasGradeListFragment extends BaseFragment<MainNavigationFragment> {

    private ListView listView;

    private SimpleGradeListAdapter adapter;

    private SwipeRefreshLayout refreshLayout;

    @AttachViewId(R.id.sas_select_grade_title_bar_back)
    private ImageView backButton;
    @AttachViewId(R.id.sas_select_grade_title_bar_title)
    private TextView titleView;

    /**
     * Holds the latest server response. The click listener writes the chosen grade into it before
     * passing it on as an argument.
     */
    private HomeData gradeInfo;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_sas_select_grade , null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView.setText(R.string.sas_select_grade_title);
        listView = (ListView) view.findViewById(R.id.sas_grade_list);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.sas_select_grade_swipelayout);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.color_main));
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Starts as false, so an empty list (no child rows) keeps pull-to-refresh
                // disabled.
                boolean top = false;
                if (listView != null && listView.getChildCount() > 0) {
                    boolean firstItemVisible = listView.getFirstVisiblePosition() == 0;
                    // The first row's top edge must sit exactly at 0. For example, if the first
                    // row has scrolled up by 12 px, its top is -12, so refresh stays disabled even
                    // though position 0 is still partly visible.
                    boolean refreshViewShow = listView.getChildAt(0).getTop() == 0;
                    boolean topView = firstItemVisible && refreshViewShow;
                    top = topView;
                }
                refreshLayout.setEnabled(top);
            }
        });

        loadData(1 , UPDATE_TYPE_DEFAULT);
    }

    @Override
    public void onPreAction(int action, int type) {
        // A pull gesture has already put the layout into refreshing state before loadData runs. In
        // that case the base pre-action step is skipped, so it runs only for loads not started by
        // a pull.
        if(refreshLayout.isRefreshing()){
            return;
        }
        super.onPreAction(action, type);
    }

    @Override
    public DataResponse onProcess(int action, int type, Object... objects) {
        // Only action 1 is handled. Any other action returns null.
        if (action == 1) {
            String urlStr = ApiUrls.getRecreationGradeListUrl();
            RequestBuilder<HomeData> requestBuilder = new RequestBuilder<HomeData>();
            return requestBuilder.get(urlStr, new HomeData(), -1L);
        }
        return null;
    }

    @Override
    public void onGet(final int action, int type, DataResponse result,
                      Object... objects) {
        super.onGet(action, type, result, objects);
        switch (action) {
            case 1:
                gradeInfo = (HomeData) result;
                // The adapter is recreated and the click listener attached only when the update
                // type passed to the load is 1. Other types just store the new data in gradeInfo.
                if(type == 1) {
                    listView.setAdapter(null);
                    adapter = new SimpleGradeListAdapter(getActivity());
                    adapter.setItems(gradeInfo.gradeProgressList);
                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener(itemClickListener);
                }
                // The refresh listener is attached only after the first successful load, so
                // pull-to-refresh does nothing until data has arrived once.
                refreshLayout.setOnRefreshListener(refreshListener);
                refreshLayout.setRefreshing(false);
                break;

            default:
                break;
        }
    }

    @Override
    public void onFail(int action, int type, DataResponse result,
                       Object... objects) {
        super.onFail(action, type, result, objects);

        // Stops the spinner on failure too; otherwise a failed pull would leave it spinning.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
    }

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            loadData(1, UPDATE_TYPE_DEFAULT);
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            AnalyticsUtils.trackEventName("b_ai_grade");
            // ListView positions count header views, so the header count is subtracted to get the
            // adapter index. With one header, tapping position 3 reads adapter item 2.
            HomeData.GradeProgress gradeProgress = adapter.getItem(position - listView.getHeaderViewsCount());
            gradeInfo.selectedGrade = gradeProgress;
            Bundle args = new Bundle();
            SasSelectGradeFragment fragment = newFragment(getActivity() ,SasSelectGradeFragment.class);
            // The grade screen receives the full HomeData, with selectedGrade already set, under
            // the shared "bundle_args_online_grade" key.
            args.putSerializable("bundle_args_online_grade" ,gradeInfo);
            fragment.setArguments(args);
            showFragment(fragment);
        }
    };

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        String action = intent.getStringExtra(BroadcastActions.extraAction);
        // A mission-change broadcast reloads the grade list. Every other action closes this
        // screen.
        if (BroadcastActions.missionChangeAction.equals(action)) {
            loadData(1, UPDATE_TYPE_DEFAULT);
        } else {
            finish();
        }
    }
}
