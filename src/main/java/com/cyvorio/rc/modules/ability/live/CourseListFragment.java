/*
 * Shows a paged list of live courses for the course type given in the "type" argument, loading
 * through the base list fragment's onProcess, onGet, onGetCache and onFail callbacks. onProcess
 * builds each request from the stored grade, the course type and the last loaded course id.
 * Refreshes requested while the fragment is hidden are held in bypassLoadCourse and run when it
 * becomes visible. An empty result shows a "no courses" panel and, once, lets the parent jump for
 * types 1 and 2. Tapping a course opens LiveDetailFragment.
 */
package com.cyvorio.rc.modules.ability.live;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.solsabex.framework.app.adapter.BaseListAdapter;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.app.fragment.BaseListFragment;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.DensityUtils;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.ToastUtil;
import com.cyvorio.rc.base.bean.LiveCourseList;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.student.pk.R;

import java.util.List;

public class CourseListFragment extends BaseListFragment<MainNavigationFragment, LiveCourseList.LiveCourseInfo> {

    /**
     * Read once from the "type" argument in onCreateImpl, and stays 0 when no arguments are set.
     * It goes into every request and decides whether an empty result triggers the parent's jump.
     */
    private int courseType;
    private String lastCourseId;
    /**
     * Makes the empty-result jump happen at most once per fragment instance.
     */
    private boolean firstLoad = true;

    //不可见时收到的刷新请求，等到可见时再加载
    private boolean bypassLoadCourse = false;
    /**
     * Mirrors the last value passed to setVisibleToUser, so reloadIfVisible can decide whether to
     * load now or defer.
     */
    private boolean visibleToUser = false;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        if (getArguments() != null) {
            courseType = getArguments().getInt("type");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return super.onCreateViewImpl(savedInstanceState);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        setLoadingDrawable(R.drawable.loading);
        setLoadingAnimation(R.anim.anim_rotate_loading);

        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.color_main));
        refreshLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        listView.setPadding(DensityUtils.dip2px(9), DensityUtils.dip2px(9),
                DensityUtils.dip2px(9), DensityUtils.dip2px(9));
        listView.setClipToPadding(false);
        listView.setDivider(getResources().getDrawable(R.drawable.bg_live_course_divide));
        listView.setDividerHeight(DensityUtils.dip2px(16));
        listView.setOnItemClickListener(itemClickListener);

        // Loads as soon as the view is set up, so the first list does not wait for lazy loading.
        refreshData();
    }

    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();
        // isInited keeps a lazy load from refreshing before the view and adapter exist.
        if (isInited()) {
            refreshData();
        }
    }

    /**
     * External reload request. When the fragment is hidden or not yet inited, it only sets the
     * flag, and setVisibleToUser runs the deferred refresh later.
     */
    public void reloadIfVisible() {
        if (visibleToUser && isInited()) {
            bypassLoadCourse = false;
            refreshData();
        } else {
            bypassLoadCourse = true;
        }
    }

    @Override
    public void setVisibleToUser(boolean visibleToUser) {
        super.setVisibleToUser(visibleToUser);
        this.visibleToUser = visibleToUser;
        if (visibleToUser) {
            // The flag is cleared even when isInited is false, so in that case this visibility
            // change does not refresh.
            if (bypassLoadCourse) {
                bypassLoadCourse = false;
                if (isInited()) {
                    refreshData();
                }
            }
        }
    }

    @Override
    public void onPreAction(int actionId, int type) {

    }

    @Override
    public void onGet(int actionId, int type, DataResponse result, Object... objArgs) {
        super.onGet(actionId, type, result, objArgs);
        // Results can arrive after the view is gone, and isContentValid stops the UI from being
        // touched then.
        if (!isContentValid()) {
            return;
        }
        refreshLayout.setRefreshing(false);
        listView.setLoadStatus(false);
        List<LiveCourseList.LiveCourseInfo> list = parseResult(result);
        // Only type 1 results are put into the adapter here. For other types this method just
        // stops the indicators, and parseResult still updates the has-more state.
        if (type == 1) {
            if (list == null || list.isEmpty()) {
                // An empty or null list is still handed to the adapter, so old rows are cleared
                // before the empty panel appears.
                adapter.setItems(list);
                setHasMore(false);
                showEmptyView();
            } else {
                adapter.setItems(list);
            }
        }
    }

    @Override
    public void onGetCache(int actionId, int type, DataResponse result) {
        super.onGetCache(actionId, type, result);
        if (!isContentValid()) {
            return;
        }
        if (type == 1) {
            List<LiveCourseList.LiveCourseInfo> list = parseResult(result);
            if (list == null || list.isEmpty()) {
                adapter.setItems(list);
            } else {
                adapter.setItems(list);
            }
            super.onGetCache(actionId, type, result);
        }
    }

    @Override
    public void onFail(int actionId, int type, DataResponse result, Object... objArgs) {
        super.onFail(actionId, type, result, objArgs);
        if (!isContentValid()) {
            return;
        }
        refreshLayout.setRefreshing(false);
        listView.setLoadStatus(false);
        // The empty panel appears on failure only when nothing is listed, so a failed refresh
        // keeps the courses already shown.
        if (adapter == null || adapter.isEmpty()) {
            showEmptyView();
        }
    }

    @Override
    protected void showEmptyView() {
        // Pull-to-refresh is switched off while the empty panel is showing.
        refreshLayout.setEnabled(false);
        getUIFragmentHelper().getEmptyViewWidget().setMainPanelBgColor(getResources().getColor(android.R.color.transparent));
        getUIFragmentHelper().getEmptyViewWidget().showEmpty(R.drawable.empty_live_img, "暂无课程", null, null, null);
        getUIFragmentHelper().getEmptyViewWidget().setHintTxtColor(getResources().getColor(com.cyvorio.dotread.R.color.color_da9103));
        getUIFragmentHelper().getEmptyViewWidget().setHintTxtSize(18);
        // After one second, and only for the first empty result once the fragment is inited, types
        // 1 and 2 call doJump on the parent. The cast requires the parent to be a
        // MainLiveCourseFragment.
        refreshLayout.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (firstLoad & isInited()) {
                    firstLoad = false;
                    switch (courseType) {
                        case 1:
                        case 2:
                            ((MainLiveCourseFragment) getParent()).doJump();
                            break;
                    }
                }
            }
        }, 1000);

    }

    @Override
    public DataResponse onProcess(int actionId, int type, Object... objArgs) {
        super.onProcess(actionId, type, objArgs);
        // Reset on every request, and "0" asks for the first page. For type 2 with at least 10
        // rows loaded, the last row's id is used instead: with 20 rows it is the courseId at index
        // 19. With fewer than 10 rows the request stays at "0".
        lastCourseId = "0";
        if (type == 2) {
            if (adapter != null && adapter.getCount() >= 10) {
                lastCourseId = adapter.getItem(adapter.getCount() - 1).courseId;
            }
        }
        // The grade is stored per user under a key ending in the user name, and defaults to 0 when
        // nothing was saved.
        int grade = PrefsUtils.getInt("live_grade_current_sp" + AppUtils.getUserName(), 0);
        RequestBuilder<LiveCourseList> builder = new RequestBuilder<>();
        return builder.get(ApiUrls.getLiveCourseListUrl(grade, courseType, lastCourseId), new LiveCourseList(), -1L);
    }

    @Override
    protected BaseListAdapter<LiveCourseList.LiveCourseInfo> createAdapter() {
        return new LiveListAdapter(getActivity());
    }

    @Override
    public List<LiveCourseList.LiveCourseInfo> parseResult(DataResponse result) {
        // A page of 7 items is under 10 and ends paging. Exactly 10 leaves paging on, and a null
        // list leaves the has-more state unchanged.
        List<LiveCourseList.LiveCourseInfo> list = ((LiveCourseList) result).liveCourses;
        if (list != null && list.size() < 10) {
            setHasMore(false);
        }
        return list;
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
    }


    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A null item from the adapter is ignored.
            LiveCourseList.LiveCourseInfo info = adapter.getItem(position);
            if (info != null) {
                // Status "7" shows a "course has expired" toast instead of opening the detail
                // page.
                if (TextUtils.equals(info.status, "7")) {
                    ToastUtil.showToast(getActivity(), "课程过期啦，看看其他的吧");
                } else {
                    AnalyticsUtils.trackEventName("b_cours_info");
                    String courseId = info.courseId;
                    // The detail fragment receives the course id under the "course_id" key.
                    Bundle bundle = new Bundle();
                    bundle.putString("course_id", courseId);
                    LiveDetailFragment fragment = BaseFragment.newFragment(getActivity(), LiveDetailFragment.class);
                    fragment.setArguments(bundle);
                    showFragment(fragment);
                }
            }
        }
    };

}
