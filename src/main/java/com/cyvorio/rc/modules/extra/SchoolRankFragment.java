/*
 * Shows the school leaderboard on top of RankFragment. onProcess fetches a RankList3 for the
 * current rankType, and onGet picks one of three screens from the reply. If the user's own-rank
 * entry carries the fixed school string tested there, the user is asked to choose a school. If the
 * list has fewer than 20 entries, an invite page is shown; otherwise the parent renders the
 * ranking. Along the way onGet copies a changed school name from the server into the stored user
 * row and broadcasts the change, and onFriendsDataChange reloads the data when a user-info change
 * arrives.
 */
package com.cyvorio.rc.modules.extra;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.PrefsUtils;
import com.cyvorio.rc.base.bean.PushResult;
import com.cyvorio.rc.base.bean.RankList3;
import com.cyvorio.rc.base.database.dao.UserDao;
import com.cyvorio.rc.base.database.model.UserItem;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.commons.widgets.EmptyPageView;
import com.cyvorio.rc.modules.arena.freepractice.FreePracticeFragment;
import com.cyvorio.rc.modules.blockade.EraPageFragment;
import com.cyvorio.rc.modules.blockade.rank.RankListFragment;
import com.cyvorio.rc.modules.h.adapter.RankAdapter;
import com.cyvorio.rc.modules.homework.HomeworkRankFragment;
import com.cyvorio.rc.modules.main.BlockadeFragment;
import com.cyvorio.rc.modules.main.ProfileFragment;
import com.cyvorio.rc.modules.profile.ModifyUserInfoFragment;
import com.cyvorio.rc.modules.reading.ReadingRankFragment2;
import com.cyvorio.rc.modules.util.AccountManager;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.student.pk.R;

public class SchoolRankFragment extends RankFragment {

    protected TextView schoolCountView;
    protected TextView schoolNameView;
    protected View headerView2;

    private EmptyPageView emptyView;

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // The second header and its two text views are built before super runs, so these fields
        // are already set when the parent's view setup executes.
        headerView2 = View.inflate(getActivity(), R.layout.layout_star_rank_item_header2, null);
        schoolNameView = (TextView) headerView2.findViewById(R.id.rank_header_school_name_text);
        schoolCountView = (TextView) headerView2.findViewById(R.id.rank_header_school_count_text);
        return super.onCreateViewImpl(savedInstanceState);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        if (headerView != null) {
            // titleText is looked up only when the parent has created headerView; otherwise it
            // keeps the value it had.
            titleText = (TextView) headerView.findViewById(R.id.rank_dealine_txt);
        }

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Row 0 is the list's header. Once it scrolls off and row 1 is first, the pinned
                // header appears, and scrolling back to row 0 hides it; any other first-row value
                // leaves the visibility as last set.
                if (firstVisibleItem == 1) {
                    stickyHeaderView.setVisibility(View.VISIBLE);
                } else if (firstVisibleItem == 0) {
                    stickyHeaderView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public RankAdapter createAdapter() {
        return new SchoolRankAdapter(getActivity());
    }

    public class SchoolRankAdapter extends RankAdapter {
        public SchoolRankAdapter(Context context) {
            super(context);
        }

        @Override
        public void bindSchool(TextView schoolNameView, RankList3.RankUser user) {
            // Only a non-null school is written; with null the text view is not changed.
            if (user.school != null) {
                schoolNameView.setText(user.school);
            }
        }

    }

    /**
     * 发送请求参数
     */
    @Override
    public DataResponse onProcess(int url, int type, Object... objects) {
        // The url, type and extra arguments are ignored: the request depends only on rankType, and
        // the reply is parsed into a fresh RankList3.
        String uri = ApiUrls.getRankUrl(rankType);
        return new RequestBuilder<RankList3>().get(uri, new RankList3(), -1);
    }

    /**
     * 返回接口数据
     */
    @Override
    public void onGet(int url, int type, DataResponse result, Object... params) {

        // The "no school" check guards myRank2 against null before reading its school, as the
        // next branch does too.
        RankList3 rankList = (RankList3) result;
        if (rankList.myRank2 != null && "神秘学校".equals(rankList.myRank2.school)) {
            showNoSchoolView();
        } else {
            // The local user's school is replaced only when both names are non-empty and differ.
            // The row is then updated by USERID and a user-info change is broadcast so listeners
            // can refresh.
            UserItem userInfo = AccountManager.getUserInfo();
            if (rankList != null && rankList.myRank2 != null && !TextUtils.isEmpty(userInfo.school) && !TextUtils.isEmpty(rankList.myRank2.school) &&
                    !userInfo.school.equals(rankList.myRank2.school)) {
                userInfo.school = rankList.myRank2.school;
                DataBaseManager.getInstance().getDao(UserDao.class).update(userInfo, "USERID = ?", new String[]{userInfo.userId});
                BroadcastActions.notifyUserInfoChange(this);
            }//修改学校名称

            // Example: a list of 12 users shows the invite page instead of the ranking; with 20 or
            // more, the parent's onGet renders it.
            if (rankList.rankList2.size() < 20) {//剩余人数小于20
                emptyView = getUIFragmentHelper().getEmptyViewWidget();
                emptyView.setDescTxtSize(14);
                emptyView.showState(R.drawable.star_rank_invite, null, getResources().getString(R.string.star_rank_invite_txt), getResources().getString(R.string.invite_btn_txt),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                //发送推送
                                emptyView.setEmptyBtnEnable(false);
                                emptyView.setEmptyBtnColor(getResources().getColor(com.cyvorio.dotread.R.color.gray));
                                emptyView.setEmptyBtnTxt(getResources().getString(R.string.has_invited_txt));
                                UserItem userInfo = AccountManager.getUserInfo();
                                if (userInfo != null && userInfo.userId != null) {
                                    // The flag key joins a fixed prefix with the user id, so id 42
                                    // gives has_invited_id42 and each account on the device is
                                    // tracked separately.
                                    PrefsUtils.putInt("has_invited_id" + userInfo.userId, 1);
                                    requestInviteRecord();
                                }
                            }
                        });

                UserItem userInfo2 = AccountManager.getUserInfo();
                // After showState, the invited look is re-applied when the stored flag is 1, so a
                // user who already invited sees the disabled button on every later load.
                if (userInfo2 != null && userInfo2.userId != null && PrefsUtils.getInt("has_invited_id" + userInfo2.userId, 0) == 1) {
                    emptyView.setEmptyBtnTxt(getResources().getString(R.string.has_invited_txt));
                    emptyView.setEmptyBtnColor(getResources().getColor(com.cyvorio.dotread.R.color.gray));
                    emptyView.setEmptyBtnEnable(false);
                }

            } else {
                // Only url, type and result are forwarded; the extra params are dropped.
                super.onGet(url, type, result);
            }
        }
    }

    private void showNoSchoolView() {
        // The empty page offers one button, which opens ModifyUserInfoFragment to pick a school
        // and logs the b_me_set event.
        EmptyPageView emptyPageView = getUIFragmentHelper().getEmptyViewWidget();
        emptyPageView.showState(
                com.cyvorio.dotread.R.drawable.empty_school,
                "还没有选择学校",
                "找到你的学校就可以看到排行喽",
                "选择学校",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ModifyUserInfoFragment fragment = (ModifyUserInfoFragment) Fragment.instantiate(getActivity(),
                                ModifyUserInfoFragment.class.getName());
                        showFragment(fragment);
                        AnalyticsUtils.trackEventName("b_me_set");
                    }
                });
    }


    /**
     * 发送推送请求
     */
    private void requestInviteRecord() {
        // The GET runs on a new thread because the request call returns its parsed result
        // synchronously and must stay off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                PushResult pushResult = new RequestBuilder<PushResult>()
                        .get(ApiUrls.getInviteUrl(), new PushResult(), -1);
            }
        }).start();
    }

    @Override
    public Class<? extends BaseFragment<?>>[] getFriendsTags(Bundle bundle) {
        // Names the fragment classes returned to the base framework as this fragment's friends:
        // ten classes, with this class and RankFragment among them.
        return new Class[]{EraPageFragment.class,
                FreePracticeFragment.class,
                HomeworkRankFragment.class,
                BlockadeFragment.class,
                ProfileFragment.class, ModifyUserInfoFragment.class, RankListFragment.class, ReadingRankFragment2.class, RankFragment.class, SchoolRankFragment.class};
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        // super runs first; then only a userInfoChangeAction triggers a default reload, so the
        // board picks up a newly chosen school.
        super.onFriendsDataChange(intent);
        String type = intent.getStringExtra(BroadcastActions.extraAction);
        if (BroadcastActions.userInfoChangeAction.equals(type)) {
            loadDefaultData(UPDATE_TYPE_DEFAULT);
        }
    }

}
