/*
 * Shows the signed-in user's purchased courses in a pull-to-refresh list backed by
 * MyCourseAdapter, with an empty-state panel when there is nothing to show. onProcess fetches the
 * list. onGet then either shows it or, when the per-user "pure" preference is set, hides the list
 * and shows only the empty panel; onFail clears the list. Reloads come from a pull or from two
 * broadcasts, and each needs a non-empty user name. A type-1 load that comes back empty, or whose
 * flag is not "1", sends the switch-to-course-tab action.
 */
package com.cyvorio.rc.modules.living;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.PrefsUtils;
import com.cyvorio.rc.base.bean.NewCourseListInfo;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.commons.dialog.StatsReporter;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.SimpleRecycleView;

public class MyCourseListFragment extends BaseFragment<MainNavigationFragment> {

    private MyCourseAdapter adapter;
    private SimpleRecycleView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private View emptyView;
    /**
     * Copied from preferences on each onGet and read by onFriendsDataChange. It is false until the
     * first reply.
     */
    private boolean isPure;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setTitleStyle(TITLE_STYLE_NONE);
        setSlideable(false);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_living_mycourse_list, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        emptyView = view.findViewById(R.id.ll_empty);
        ImageView ivEmpty = (ImageView) view.findViewById(R.id.iv_empty);
        TextView tvEmptyHint = (TextView) view.findViewById(R.id.tv_empty_hint);
        View emptyDesc = view.findViewById(R.id.ll_empty_desc);
        ivEmpty.setImageResource(R.drawable.icon_living_empty_my_course);
        // The empty panel gets its image and two-line hint here, and its description block stays
        // hidden.
        tvEmptyHint.setText("还没有选课哦\n快去报名合适的课程吧");
        emptyDesc.setVisibility(View.GONE);

        // The adapter gets this fragment so row taps open pages on it.
        adapter = new MyCourseAdapter(getActivity(), this);
        recyclerView = (SimpleRecycleView) view.findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.srl_refresh);
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.color_main));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull with no user name starts no load.
                if (!TextUtils.isEmpty(AppUtils.getUserName())) {
                    loadDefaultData(2);
                }
            }
        });

        // Sends the list-shown stats event each time the view is created.
        StatsReporter.sendStats("s09a", null, false);
    }

    @Override
    public void onPreAction(int action, int loadType) {
    }

    @Override
    public DataResponse onProcess(int action, int loadType, Object... params) {
        // The base result is discarded; only the request below is returned.
        super.onProcess(action, loadType, params);
        String url = ApiUrls.getMyNewCourseListUrl();
        return new RequestBuilder<NewCourseListInfo>().get(url, new NewCourseListInfo(), -1L);
    }

    @Override
    public void onGet(int action, int loadType, DataResponse result, Object... params) {
        super.onGet(action, loadType, result, params);
        // The user name is appended to the preference key, so each user keeps a separate setting.
        isPure = PrefsUtils.getBoolean("config_setting_is_pure" + AppUtils.getUserName(),false);
        if (isPure){
            refreshLayout.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }else {
            refreshLayout.setRefreshing(false);
            refreshLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            NewCourseListInfo newCourseListInfo = (NewCourseListInfo) result;
            // An empty list clears the adapter with null and shows the empty panel instead.
            if (newCourseListInfo.courses.size() > 0) {
                emptyView.setVisibility(View.GONE);
                adapter.setItems(newCourseListInfo.courses);
            } else {
                emptyView.setVisibility(View.VISIBLE);
                adapter.setItems(null);
            }
            // Both checks need load type 1, so type-2 reloads from a pull or a broadcast never
            // switch tabs. The two checks are independent of each other.
            if (loadType == 1 && newCourseListInfo.courses.size() == 0) {
                LivingActions.sendSwitchToCourseTab(this);
            }

            if (loadType == 1 && !newCourseListInfo.flag.equals("1")) {
                LivingActions.sendSwitchToCourseTab(this);
            }
        }
        
    }

    @Override
    public void onFail(int action, int loadType, DataResponse result, Object... params) {
        // On failure the list is cleared and the empty panel shown, while isPure keeps its
        // previous value.
        showContent();
        refreshLayout.setRefreshing(false);
        adapter.setItems(null);
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        String action = intent.getStringExtra(BroadcastActions.ACTION_KEY);
        // Play results reload only outside pure mode, while a class-selected broadcast reloads in
        // either mode. Both need a user name.
        if (TextUtils.equals(action, "action_play_result")) {
            if (isPure){
                //不刷新列表

            }else {
                if (!TextUtils.isEmpty(AppUtils.getUserName())) {
                    loadDefaultData(2);
                }
            }
        } else if (TextUtils.equals("com.cyvorio.rc.action_select_class_success", action)) {
            if (!TextUtils.isEmpty(AppUtils.getUserName())) {
                loadDefaultData(2);
            }
        }
    }

    @Override
    public Class<? extends BaseFragment<?>>[] getFriendsTags(Bundle bundle) {
        return new Class[]{LivingMainFragment.class};
    }


}
