/*
 * Lists a class group's homework with pull-to-refresh and load-more paging, titled from the
 * "homeworkInfo" argument. onProcess turns the page number into a cursor, which is the id of a row
 * already in the list. Tapping a row opens the overview or the undone detail, depending on
 * rightRate, and the adapter's action button starts answering. selectedIndex remembers the last
 * touched row, so a homework or class change broadcast can refetch and swap in just that item
 * through request type 11 on page 2.
 */
package com.cyvorio.rc.modules.homework;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.solsabex.framework.app.adapter.BaseListAdapter;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.app.fragment.BaseListFragment;
import com.solsabex.framework.app.fragment.bean.UrlModelPair;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.network.NetworkProvider;
import com.cyvorio.rc.base.bean.HomeworkList;
import com.cyvorio.rc.base.bean.HomeworkList.HomeworkInfo;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.commons.dialog.StatsReporter;
import com.cyvorio.rc.modules.classpk.JoinClassFragment;
import com.cyvorio.rc.modules.homework.adapter.HomeworkListAdapter;
import com.cyvorio.rc.modules.homework.overview.HomeworkNewOverviewFragment;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.student.pk.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class HomeworkListFragment extends BaseListFragment<MainNavigationFragment, HomeworkInfo> {

    private HomeworkInfo homework;

    /**
     * Index of the last tapped or started row, with headers excluded. updateHomeworkItems and the
     * type 11 cursor both rely on it, so it must stay within the adapter's items.
     */
    private int selectedIndex = 0;

    @Override
    protected BaseListAdapter<HomeworkInfo> createAdapter() {
        HomeworkListAdapter homeworkListAdapter = new HomeworkListAdapter(getActivity());
        homeworkListAdapter.setHeaderHidden(true);
        homeworkListAdapter.setListener(this.homeworkActionListener);
        return homeworkListAdapter;
    }

    /**
     * Starting a homework needs the network. Without it an error is shown and nothing else
     * happens.
     */
    private HomeworkListAdapter.OnItemActionListener homeworkActionListener = new HomeworkListAdapter.OnItemActionListener() {
        @Override
        public void onItemAction(final HomeworkInfo info, int position) {
            if (!NetworkProvider.getInstance().getNetworkSensor().isNetworkAvailable()) {
                getUIFragmentHelper().showNetworkError();
            } else {
                // Recorded before opening so that a later change broadcast refreshes this row.
                selectedIndex = position;
                HashMap<String, String> excitationConfigMap = new HashMap<>();
                // The analytics event and stats code "1188" carry the subject, overtime flag and
                // homework type as strings.
                excitationConfigMap.put("subjectType", info.subject + "");
                excitationConfigMap.put("mIsOvertime", info.overTimeFlag + "");
                excitationConfigMap.put("homeworkType", info.homeworkType + "");
                AnalyticsUtils.trackEvent("b_homework_start", excitationConfigMap);
                StatsReporter.sendStats("1188", excitationConfigMap, false);
                // Any non-null result opens the overview with firstResult 1, whatever the result's
                // type.
                getUIFragmentHelper().openHomeworkPlay(info.homeworkId, info.subject, "params_from_homework", info.questionType, new MainNavigationFragment.ResultCallback() {
                    @Override
                    public void onResult(DataResponse dataResponse) {
                        if (dataResponse != null) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("homeworkInfo", info);
                            bundle.putInt("firstResult", 1);
                            HomeworkNewOverviewFragment result = (HomeworkNewOverviewFragment) Fragment.instantiate(
                                    getActivity(), HomeworkNewOverviewFragment.class.getName(), bundle);
                            showFragment(result);
                        }
                    }
                });
            }
        }
    };


    @Override
    public List<HomeworkInfo> parseResult(DataResponse response) {
        // The rows of each page are the response's homeworkList.
        return ((HomeworkList) response).homeworkList;
    }

    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);

        this.setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        // The argument is read without a check, so it must be supplied. Its groupName and
        // className become the title and subtitle, and its groupClassId is used for every request.
        homework = (HomeworkInfo) getArguments().getSerializable("homeworkInfo");
        getTitleBar().setTitle(homework.groupName);
        getUIFragmentHelper().getTitleBar().setSubTitle(homework.className);
        return super.onCreateViewImpl(bundle);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);

        setLoadingDrawable(R.drawable.loading);
        setLoadingAnimation(R.anim.anim_rotate_loading);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.color_main));
        listView.setOnItemClickListener(itemClickListener);
        loadDefaultData(UPDATE_TYPE_DEFAULT);
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
    }

    @Override
    public DataResponse onProcess(int what, int pageNo, Object... params) {
        super.onProcess(what, pageNo, params);

        // 加载更多
        String lastHomeworId = "0";
        // The cursor is "0" for page 1 and for an empty list. On page 2, a normal load-more passes
        // the last row's id. A type 11 update passes the id of the row before selectedIndex, so
        // under the same cursor rule the fetched page starts at the selected row. For example,
        // selectedIndex 5 uses row 4's id, while selectedIndex 0 keeps "0" and refetches the first
        // page.
        if (pageNo == 2) {
            if (adapter != null && adapter.getCount() > 0) {
                if (what == 11) {
                    // 更新
                    if (selectedIndex > 0) {
                        lastHomeworId = adapter.getItem(selectedIndex - 1).homeworkId;
                    }
                } else {
                    lastHomeworId = adapter.getItem(adapter.getCount() - 1).homeworkId;
                }
            }
        }

        String url = ApiUrls.getCollectionFolderListUrl(homework.groupClassId, lastHomeworId, "0");
        RequestBuilder<HomeworkList> httpRequest = new RequestBuilder<HomeworkList>();
        return httpRequest.get(url, new HomeworkList(), -1L);
    }

    @Override
    public UrlModelPair getRequestUrlModelPair(int requestType, int pageNo, Object... params) {
        UrlModelPair urlModelPair = null;
        // 加载最新数据
        if (pageNo == 1) {
            String url = ApiUrls.getCollectionFolderListUrl(homework.groupClassId, "0", "0");
            urlModelPair = new UrlModelPair(url, new HomeworkList());
        }
        return urlModelPair;
    }

    @Override
    public void onGet(int requestType, int pageNo, DataResponse response, Object... params) {
        // Type 11 results skip the base handling, so the list is neither replaced nor extended and
        // only the selected row is swapped.
        if (requestType == 11) {
            HomeworkList result = (HomeworkList) response;
            updateHomeworkItems(result.homeworkList);
        } else {
            super.onGet(requestType, pageNo, response, params);
        }
    }

    @Override
    public void onFail(int requestType, int pageNo, DataResponse response, Object... params) {
        // The refresh spinner and load-more state are reset before branching, so neither stays
        // active after a failure.
        refreshLayout.setRefreshing(false);
        listView.setLoadStatus(false);
        // Only the raw result decides the view. "20007" switches to the join-class view, and any
        // other or empty raw result falls back to the base failure handling.
        if (response != null && !TextUtils.isEmpty(response.getRawResult())) {
            String rawResult = response.getRawResult();
            // 未加入班群时提示加入
            if ("20007".equalsIgnoreCase(rawResult)) {
                showNoClassView();
            } else {
                super.onFail(requestType, pageNo, response, params);
            }
        } else {
            super.onFail(requestType, pageNo, response, params);
        }
    }

    @Override
    protected void showEmptyView() {
        getUIFragmentHelper().getEmptyView().showEmpty(R.drawable.empty_homework, "没有作业哦", "休息~休息~",
                null, null);
    }

    private void showNoClassView() {
        // The button opens JoinClassFragment. The underlined link added below opens the
        // ApiUrls.getGuideUrl page through openWebPage, titled "我的邀请".
        getUIFragmentHelper().getEmptyView().showEmpty(R.drawable.empty_noclass, "找老师要班群号", "加入班群就能收到老师留的作业",
                "加入新班群", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openClassGroupFragment();
            }
        });
        Spanned tips = Html.fromHtml("<u>什么是班群号?</u>");
        getUIFragmentHelper().getEmptyView().setBottomLink(tips, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putString("title", "我的邀请");
                args.putString("weburl", ApiUrls.getGuideUrl());
                getUIFragmentHelper().openWebPage(args);
            }
        });
    }

    private void openClassGroupFragment() {
        showFragment((JoinClassFragment) Fragment.instantiate(getActivity(),
                JoinClassFragment.class.getName()));
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
            // Positions below the header count are header rows and are ignored. The rest are
            // shifted so they index the adapter.
            int headerCount = listView.getHeaderViewsCount();
            if (pos >= headerCount) {
                selectedIndex = pos - headerCount;
                HomeworkInfo info = adapter.getItem(selectedIndex);
                AnalyticsUtils.trackEventName("b_homework_list");
                BaseFragment uiFragment = null;
                Bundle bundle = new Bundle();
                // The overview gets the whole item, while the undone detail gets only its id under
                // "bundle.key.homework.id".
                if (info.rightRate != -1.0F) {
                    // 作业已完成
                    bundle.putSerializable("homeworkInfo", info);
                    uiFragment = (HomeworkNewOverviewFragment) Fragment.instantiate(getActivity(), HomeworkNewOverviewFragment.class.getName(), bundle);
                } else {
                    // 作业未完成
                    bundle.putSerializable("bundle.key.homework.id", info.homeworkId);
                    uiFragment = (HomeworkDetailUndoneFragment) Fragment.instantiate(getActivity(), HomeworkDetailUndoneFragment.class.getName(), bundle);
                }
                showFragment(uiFragment);
            }
        }
    };

    /**
     * 局部更新列表数据
     * @param newHomework 最新列表
     */
    private void updateHomeworkItems(List<HomeworkInfo> newHomework) {
        // Finds the entry in the new page whose homeworkId matches the row at selectedIndex,
        // replaces that row with it and redraws. Nothing changes when either list is empty or no
        // id matches.
        if (adapter != null && adapter.getItems() != null && !adapter.getItems().isEmpty()) {
            if (newHomework != null && newHomework.size() > 0) {
                HomeworkInfo oldInfo = adapter.getItems().get(selectedIndex);
                if (oldInfo != null) {
                    int indexOfNewHomework = -1;
                    for (int i = 0; i < newHomework.size(); i++) {
                        HomeworkInfo info = newHomework.get(i);
                        if (info != null) {
                            if (info.homeworkId.equals(oldInfo.homeworkId)) {
                                indexOfNewHomework = i;
                                break;
                            }
                        }
                    }
                    if (indexOfNewHomework != -1) {
                        // replaceAll swaps every element that equals oldInfo by equals, not only
                        // the one at selectedIndex.
                        Collections.replaceAll(adapter.getItems(), oldInfo, newHomework.get(indexOfNewHomework));
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        String action = intent.getStringExtra(BroadcastActions.extraAction);
        // Both actions take the same path. The pull indicator is cleared, and a type 11 load on
        // page 2 refreshes only the selected row instead of reloading the list.
        if (BroadcastActions.classInfoChangeAction.equals(action)) {
            refreshLayout.setRefreshing(false);
            loadData(11, 2);
        } else if (BroadcastActions.homeworkChangeAction.equals(action)) {
            // 作业有变化刷新
            refreshLayout.setRefreshing(false);
            loadData(11, 2);
        }
    }
}
