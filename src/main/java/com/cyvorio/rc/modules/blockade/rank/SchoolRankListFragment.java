/*
 * Reuses RankListFragment for a school ranking: the same loading, header and listener flow, but
 * with school ranking URLs, an adapter that shows class names, and a simpler sticky-header rule.
 * Before passing a response to the base onGet, it checks the user's school. The placeholder school
 * name brings up a prompt to pick a school instead of the list. A school that differs from the
 * stored user record is written to the user table and announced with a user-info broadcast.
 */
package com.cyvorio.rc.modules.blockade.rank;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.log.Logger;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.cyvorio.rc.base.bean.HomeworkRankInfo;
import com.cyvorio.rc.base.database.dao.UserDao;
import com.cyvorio.rc.base.database.model.UserItem;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.modules.arena.freepractice.FreePracticeFragment;
import com.cyvorio.rc.modules.blockade.EraPageFragment;
import com.cyvorio.rc.modules.blockade.list.RankListAdapter;
import com.cyvorio.rc.modules.blockade.RankFragment;
import com.cyvorio.rc.modules.extra.SchoolRankFragment;
import com.cyvorio.rc.modules.homework.HomeworkRankFragment;
import com.cyvorio.rc.modules.main.BlockadeFragment;
import com.cyvorio.rc.modules.main.ProfileFragment;
import com.cyvorio.rc.modules.profile.ModifyUserInfoFragment;
import com.cyvorio.rc.modules.reading.ReadingRankFragment2;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.student.pk.R;

public class SchoolRankListFragment extends RankListFragment {

    protected View schoolHeader;

    protected TextView schoolNameText;

    protected TextView schoolCountText;

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {

        // The school header and its name and count views are created before the base class builds
        // the list and header rows.
        schoolHeader = View.inflate(getActivity(), R.layout.layout_rank_item_header2, null);
        schoolNameText = (TextView) schoolHeader.findViewById(R.id.rank_header_school_name_text);
        schoolCountText = (TextView) schoolHeader.findViewById(R.id.rank_header_school_count_text);
        return super.onCreateViewImpl(savedInstanceState);
    }


    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Points deadlineText at the same header view the base class already found.
        if(headerView !=null)
        deadlineText = (TextView) headerView.findViewById(R.id.rank_dealine_txt);
        // Replaces the base scroll listener. First visible item 1 shows the sticky header and 0
        // hides it; later positions leave it as it is.
        rankList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                Log.e("RankList", "scroll");
                if (firstVisibleItem == 1) {
                    stickyHeader.setVisibility(View.VISIBLE);
                    Logger.d("RankList", "firstVisibleItem");
                } else if (firstVisibleItem == 0) {
                    stickyHeader.setVisibility(View.GONE);
                }



            }
        });
    }

    @Override
    public RankListAdapter createAdapter() {
        return new SchoolRankListFragment.SchoolRankAdapter(getActivity());
    }

    @Override
    public DataResponse onProcess(int loadType, int taskType, Object... params) {
        // rankType 0 fetches the overall school ranking; any other value fetches the period school
        // ranking.
        String url = 0 == rankType ? ApiUrls.getSchoolRankUrl() : ApiUrls.getSchoolPeriodRankListUrl();
        return new RequestBuilder<>().get(url, new HomeworkRankInfo(), -1L);
    }

    @Override
    public void onGet(int loadType, int taskType, DataResponse result, Object... params) {

        HomeworkRankInfo info = (HomeworkRankInfo) result;
        // "神秘学校" is the placeholder school name. In that case the base onGet is not called, so the
        // list and header keep their earlier contents.
        if (info.myRank != null && "神秘学校".equals(info.myRank.school)) {
            showSelectSchoolPrompt();
        } else {
            UserItem userItem = AppUtils.getUserInfo();
            // Only a non-empty local school that differs from a non-empty server school is
            // changed. Example: local "A" and server "B" store "B" in the row matching USERID,
            // then broadcast a user-info change.
            if(info!=null && info.myRank!=null && !TextUtils.isEmpty(userItem.school) && !TextUtils.isEmpty(info.myRank.school) && !userItem.school.equals(info.myRank.school)){
                userItem.school=info.myRank.school;
                DataBaseManager.getInstance().getDao(UserDao.class).update(userItem, "USERID = ?", new String[]{userItem.userId});
                BroadcastActions.notifyUserInfoChange(this);
            }
            super.onGet(loadType, taskType, result);
        }
    }

    /**
     * Replaces the list area with a prompt whose button opens ModifyUserInfoFragment and records
     * the "b_me_set" analytics event.
     */
    private void showSelectSchoolPrompt() {
        getUIFragmentHelper().getEmptyView().showEmpty(com.cyvorio.dotread.R.drawable.empty_school, "还没有选择学校",
                "找到你的学校就可以看到排行喽", "选择学校", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ModifyUserInfoFragment profileFragment = (ModifyUserInfoFragment) Fragment.instantiate(getActivity(), ModifyUserInfoFragment.class.getName());
                showFragment(profileFragment);
                AnalyticsUtils.trackEventName("b_me_set");
            }
        });
    }

    /**
     * Returns ten fragment classes as this fragment's friend tags. Building them as a raw Class
     * array is what the unchecked suppression covers.
     */
    @SuppressWarnings("unchecked")
    @Override
    public Class<? extends BaseFragment<?>>[] getFriendsTags(Bundle fragmentArgs) {
        return new Class[]{EraPageFragment.class, FreePracticeFragment.class, HomeworkRankFragment.class, BlockadeFragment.class, ProfileFragment.class, ModifyUserInfoFragment.class,
                RankListFragment.class,ReadingRankFragment2.class, RankFragment.class, SchoolRankFragment.class};
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
    }

    public class SchoolRankAdapter extends RankListAdapter {
        public SchoolRankAdapter(Context context) {
            super(context);
        }

        /**
         * Shows the class name instead of city and school. A null class name leaves the row's
         * earlier text in place.
         */
        @Override
        public void bindSchool(TextView view, HomeworkRankInfo.RankItem info) {
            if (info.className != null)
                view.setText(info.className);
        }
    }

}
