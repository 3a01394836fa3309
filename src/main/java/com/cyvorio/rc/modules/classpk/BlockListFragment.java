/*
 * Loads a class's PK history from the server and shows it in a pull-to-refresh list, handing each
 * response to an optional OnDataLoadedListener before filling the adapter. The ClassInfo comes
 * from the "class_info" argument. loadDefaultData drives onPreAction and onProcess, then onGet or
 * onFail. An empty result or a failure shows the empty view; tapping it, pulling down or a
 * friends-data change reloads. Tapping a row opens either a partner selection or a PK detail
 * screen, depending on the item's type.
 */
package com.cyvorio.rc.modules.classpk;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.error.ErrorCodeMapper;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.base.anim.ListLayoutAnimation;
import com.cyvorio.rc.base.bean.PkClassInfo;
import com.cyvorio.rc.base.bean.PkHistory;
import com.cyvorio.rc.base.database.model.ClassInfo;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.modules.classpk2.ClassPkListAdapter;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.student.pk.R;

public class BlockListFragment extends BaseFragment<MainNavigationFragment> {
    private SwipeRefreshLayout refreshLayout;
    private ListView historyList;
    private ClassPkListAdapter historyAdapter;
    /**
     * Read from the arguments in onCreateImpl; onProcess dereferences its classId, so the fragment
     * must be given "class_info" before it loads.
     */
    private ClassInfo classInfo;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setTitleStyle(TITLE_STYLE_NONE);
        if (getArguments() != null && getArguments().containsKey("class_info")) {
            this.classInfo = (ClassInfo) getArguments().getSerializable("class_info");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(),R.layout.layout_classpk_list1, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // The empty view doubles as a retry button for both the no-fights state and the error
        // state.
        getEmptyView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDefaultData(UPDATE_TYPE_DEFAULT);
            }
        });
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(refreshListener);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.color_main));
        historyList = (ListView) view.findViewById(R.id.block_history_list);
        FrameLayout listHeader = new FrameLayout(getActivity());
        // A 20dp blank header spaces the list from the top; because it takes a list position, item
        // clicks subtract getHeaderViewsCount.
        listHeader.addView(new View(getActivity()), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(20)));
        historyList.addHeaderView(listHeader);
        ListLayoutAnimation listAnimation = new ListLayoutAnimation();
        listAnimation.getAnimation().setDuration(200L);
        historyList.setLayoutAnimation(listAnimation);
        historyAdapter = new ClassPkListAdapter(getActivity());
        historyList.setAdapter(historyAdapter);
        historyList.setOnItemClickListener(itemClickListener);

        loadDefaultData(UPDATE_TYPE_DEFAULT);
    }

    @Override
    public void onPreAction(int type, int page) {
        // The framework's loading UI is used only while the list is empty; once rows exist, the
        // swipe spinner shows instead so the rows stay visible.
        if (historyAdapter == null || historyAdapter.getCount() == 0) {
            super.onPreAction(type, page);
        } else {
            refreshLayout.setRefreshing(true);
        }
    }

    @Override
    public DataResponse onProcess(int type, int page, Object... objects) {
        // The URL is built from classId, 0 and 10 alone; the type and page arguments are not used,
        // so every load requests the same thing.
        String blockHistoryUrl = ApiUrls.getClassPkListUrl(classInfo.classId, 0, 10);
        return new RequestBuilder<>().get(blockHistoryUrl, new PkHistory(), -1);
    }

    @Override
    public void onGet(int type, int page, DataResponse result, Object... params) {
        super.onGet(type, page, result);
        handleResult(type, page, result);
    }

    private void handleResult(int type, int page, DataResponse result) {
        PkHistory data = (PkHistory) result;
        // The listener runs before the adapter changes, so the parent header updates even when the
        // list ends up empty.
        if (dataListener != null) {
            dataListener.onDataLoaded(data);
        }
        // Page 1 replaces the rows and replays the layout animation; any other page appends.
        if (page == 1) {
            historyAdapter.setItems(data.pkList);
            historyList.startLayoutAnimation();
        } else {
            historyAdapter.addItems(data.pkList);
        }
        refreshLayout.setRefreshing(false);
        // With no rows the empty view is shown; otherwise the list is made visible again, undoing
        // the GONE set by an earlier onFail.
        if (historyAdapter.getCount() == 0) {
            getUIFragmentHelper().getEmptyView().showEmpty(R.drawable.no_block_icon, "暂时没有战斗发生", null, null, null);
        } else {
            refreshLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFail(int type, int page, DataResponse result, Object... params) {
        super.onFail(type, page, result);
        // The list is hidden and the mapped error is shown in the empty view; rows already in the
        // adapter stay and reappear on the next successful load.
        refreshLayout.setVisibility(View.GONE);
        String errorMsg = ErrorCodeMapper.getInstance().getErrorHint(result.getRawResult(), result.getErrorDescription());
        getUIFragmentHelper().getEmptyView().showEmpty(R.drawable.no_block_icon, errorMsg, null, null, null);
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        loadDefaultData(UPDATE_TYPE_DEFAULT);
    }

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            loadDefaultData(UPDATE_TYPE_DEFAULT);
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Example: with the one header, tapping the first row gives position 1 and index 0,
            // while tapping the spacer gives -1 and is rejected by the bounds check.
            int pos = position - historyList.getHeaderViewsCount();
            if (pos >= 0 && pos < historyAdapter.getCount()) {
                AnalyticsUtils.trackEventName("b_class_fight_list");
                PkHistory.PkHistoryItem item = historyAdapter.getItem(pos);
                // Type -1 items open SelectPartnerFragment, with both classes rebuilt from the
                // item's fields, numeric ids turned into strings by appending "", and
                // "positive_or_negative" set to 11. All other types pass the item itself to
                // ClassPkDetailFragment.
                if (item.type == -1) {
                    ClassInfo selectClassInfo = new ClassInfo();
                    selectClassInfo.classId = item.classId + "";
                    selectClassInfo.className = item.className;
                    selectClassInfo.schoolName = item.schoolName;
                    selectClassInfo.teacherName = item.teacherName;
                    PkClassInfo oppositeClassInfo = new PkClassInfo();
                    oppositeClassInfo.classId = item.pkClassId + "";
                    oppositeClassInfo.className = item.pkClassName;
                    oppositeClassInfo.schoolName = item.pkSchoolName;
                    oppositeClassInfo.headPhoto = item.pkHeadPhoto;
                    oppositeClassInfo.totalTimes = item.totalTimes;

                    Bundle bundle = new Bundle();
                    bundle.putInt("positive_or_negative", 11);
                    bundle.putSerializable("class_info", selectClassInfo);
                    bundle.putSerializable("opposite_class_info", oppositeClassInfo);
                    SelectPartnerFragment fragment = BaseFragment.newFragment(getActivity(),
                            SelectPartnerFragment.class);
                    fragment.setArguments(bundle);
                    showFragment(fragment);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("bundle_pkiteminfo", item);
                    ClassPkDetailFragment fragment = BaseFragment.newFragment(getActivity(), ClassPkDetailFragment.class);
                    fragment.setArguments(bundle);
                    showFragment(fragment);
                }
            }
        }
    };

    /**
     * Holds at most one listener; a later call replaces it, and null turns the callback off, since
     * handleResult checks for it.
     */
    private OnDataLoadedListener dataListener;
    public void setDataListener(OnDataLoadedListener dataListener) {
        this.dataListener = dataListener;
    }

    public interface OnDataLoadedListener {
        public void onDataLoaded(PkHistory history);
    }
}
