/*
 * Shows the ranking for one grade, named in the arguments, with the current user's own entry in a
 * fixed header above the list and a prompt to join a class. Data comes through the base fragment's
 * callbacks. onProcess issues a GET to the grade's rank URL. onGet fills the list adapter and the
 * header from the ClassRank result and picks the title suffix by whether the user is in a class,
 * and onFail clears the refresh spinner and shows the content. Loads start from onViewCreatedImpl
 * with the default type, and with type 2 from pull-to-refresh and from a class-info change
 * broadcast.
 */
package com.cyvorio.rc.modules.arena;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.adapter.BaseListAdapter;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.imageloader.display.target.ImageViewTarget;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.ToastUtil;
import com.cyvorio.rc.base.bean.ClassRank;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.modules.classpk.JoinClassFragment;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.student.pk.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 竞技场-排行榜
 */

public class ArenaRankPagerFragment extends BaseFragment<MainNavigationFragment> {

    @AttachViewId(R.id.pk_arena_back)
    private View backView;
    @AttachViewId(R.id.pk_arena_grade_text)
    private TextView gradeText;
    @AttachViewId(R.id.pk_arena_rank_rule)
    private View rankRuleView;

    @AttachViewId(R.id.arena_rank_pager_item_swipe)
    private SwipeRefreshLayout swipeRefresh;
    @AttachViewId(R.id.arena_rank_pager_item_lv)
    private ListView listView;
    /**
     * Feeds the list rows; the user's own entry goes in the sticky header, not in this adapter.
     */
    private RankAdapter rankAdapter;
    @AttachViewId(R.id.arena_rank_join_class_rl)
    private View joinClassLayout;
    @AttachViewId(R.id.arena_rank_join_class)
    private View joinClassView;
    @AttachViewId(R.id.arena_rank_pager_item_sticky_header)
    private View stickyHeader;

    /**
     * Header views, looked up inside stickyHeader in onViewCreatedImpl using the same ids as the
     * list rows.
     */
    private TextView rankText;
    private ImageView headPhoto;
    private TextView nameText;
    private TextView levelText;
    private View vipIcon;
    private TextView cupsText;

    /**
     * Taken from the arguments, defaulting to 1; it is the only input that varies the rank URL.
     */
    private int gradeNum;
    /**
     * Prefix of the title text; non-null after onViewCreatedImpl, since a missing or empty
     * argument becomes "".
     */
    private String gradeName = "";

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        setTitleStyle(TITLE_STYLE_NONE);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_arena_rank_pager_item, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // getArguments must be non-null here; a missing grade number gives grade 1.
        gradeNum = getArguments().getInt("key_grade_num", 1);
        gradeName = getArguments().getString("KEY_GRADE_NAME");
        // Without this a null name would be joined as the text "null" in front of the title
        // suffix.
        if (TextUtils.isEmpty(gradeName)) {
            gradeName = "";
        }
        backView.setOnClickListener(clickListener);
        joinClassView.setOnClickListener(clickListener);
        rankRuleView.setOnClickListener(clickListener);
        rankText = (TextView) stickyHeader.findViewById(R.id.rank);
        headPhoto = (ImageView) stickyHeader.findViewById(R.id.head_photo);
        nameText = (TextView) stickyHeader.findViewById(R.id.name);
        levelText = (TextView) stickyHeader.findViewById(R.id.level);
        vipIcon = stickyHeader.findViewById(R.id.vip_icon);
        cupsText = (TextView) stickyHeader.findViewById(R.id.cups);
        rankAdapter = new RankAdapter(getActivity());
        listView.setAdapter(rankAdapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // do nothing
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        swipeRefresh.setColorSchemeResources(R.color.color_main);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner started by the pull is turned off again in onGet or onFail.
                loadDefaultData(2);
            }
        });

        loadDefaultData(UPDATE_TYPE_DEFAULT);
    }

    @Override
    public void onPreAction(int id, int what) {
        super.onPreAction(id, what);
        // Colour 0 is fully transparent, so the loading view does not hide the content behind it.
        getLoadingView().setBackgroundColor(0);
    }

    @Override
    @SuppressWarnings("unchecked")
    public DataResponse onProcess(int id, int what, Object... param) {
        // The id, what and param arguments are ignored; each load fetches the same grade's
        // ranking.
        String url = ApiUrls.getRankUrl(gradeNum);
        return new RequestBuilder<ClassRank>().get(url, new ClassRank(), -1L);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onGet(int id, int what, DataResponse response, Object... param) {
        super.onGet(id, what, response, param);
        swipeRefresh.setRefreshing(false);
        // The response is used as a ClassRank whose list and user fields are both expected to be
        // present.
        ClassRank classRank = (ClassRank) response;
        rankAdapter.setItems(classRank.list);
        // Joining with "" turns the rank into a String whatever its type.
        rankText.setText("" + classRank.user.rank);
        ImageLoader.getInstance().loadImage(classRank.user.headPhoto, new
                ImageViewTarget(headPhoto), 0, null);
        if (classRank.user.vip) {
            vipIcon.setVisibility(View.VISIBLE);
        } else {
            vipIcon.setVisibility(View.GONE);
        }
        nameText.setText(classRank.user.userName);
        levelText.setText(classRank.user.level);
        cupsText.setText(classRank.user.cups);
        // A user already in a class gets no join prompt and the "classmates" title; otherwise the
        // prompt shows and the title reads as a general ranking.
        if (classRank.inClass) {
            joinClassLayout.setVisibility(View.GONE);
            gradeText.setText(gradeName + "同学榜");
        } else {
            joinClassLayout.setVisibility(View.VISIBLE);
            gradeText.setText(gradeName + "排行榜");
        }
    }

    @Override
    public void onFail(int id, int what, DataResponse response, Object... param) {
        super.onFail(id, what, response, param);
        swipeRefresh.setRefreshing(false);
        // Ends any loading state on failure; the rows from an earlier success stay in the adapter.
        showContent();
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // The click sound plays before dispatch, for all three clickable views.
            getUIFragmentHelper().playAudio("music/arena/sound_pk_click.wav", false);
            switch (view.getId()) {
                case R.id.pk_arena_back:
                    finish();
                    break;
                case R.id.pk_arena_rank_rule:
                    ToastUtil.showToast(getActivity(), "规则");
                    break;
                case R.id.arena_rank_join_class:
                    // After joining a class elsewhere, the class-info broadcast handled in
                    // onFriendsDataChange reloads this list.
                    JoinClassFragment fragment = BaseFragment.newFragment(getActivity(), JoinClassFragment.class);
                    showFragment(fragment);
                    break;
            }
        }
    };

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        // Only class-info changes trigger a reload; other broadcasts reach the base class alone.
        if (BroadcastActions.classInfoChangeAction.equals(intent.getStringExtra(BroadcastActions.extraAction))) {
            loadDefaultData(2);
        }
    }

    /**
     * Ranks "1", "2" and "3" are shown as medal images and all others as text; for example rank
     * "2" shows the second-place image and hides the text, while rank "4" shows the text "4".
     */
    public class RankAdapter extends BaseListAdapter<ClassRank.RankUser> {

        private Map<String, Integer> rankIcons = new HashMap<String, Integer>();

        public RankAdapter(Context context) {
            super(context);
            rankIcons.put("1", R.drawable.arena_rank_first);
            rankIcons.put("2", R.drawable.arena_rank_second);
            rankIcons.put("3", R.drawable.arena_rank_third);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RankItemHolder holder = null;
            // A new row is inflated and its holder stored in the tag; a recycled row reuses its
            // holder, which is why every field below is set on both branches.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.layout_arena_rank_lv_item, null);
                holder = new RankItemHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (RankItemHolder) convertView.getTag();
            }

            ClassRank.RankUser rankUser = getItem(position);
            // Lookup is by exact string, so a rank such as "01" falls through to the text branch.
            if (rankIcons.containsKey(rankUser.rank)) {
                holder.rankIcon.setVisibility(View.VISIBLE);
                holder.rankText.setVisibility(View.GONE);
                holder.rankIcon.setImageResource(rankIcons.get(rankUser.rank));
            } else {
                holder.rankIcon.setVisibility(View.GONE);
                holder.rankText.setVisibility(View.VISIBLE);
                holder.rankText.setText(rankUser.rank);
            }
            ImageLoader.getInstance().loadImage(rankUser.headPhoto, new
                    ImageViewTarget(holder.headPhoto), 0, null);
            if (rankUser.vip) {
                holder.vipIcon.setVisibility(View.VISIBLE);
            } else {
                holder.vipIcon.setVisibility(View.GONE);
            }
            holder.nameText.setText(rankUser.userName);
            holder.levelText.setText(rankUser.level);
            holder.cupsText.setText(rankUser.cups);
            return convertView;
        }

        public class RankItemHolder {

            private TextView rankText;
            private ImageView rankIcon;
            private ImageView headPhoto;
            private TextView nameText;
            private TextView levelText;
            private View vipIcon;
            private TextView cupsText;

            public RankItemHolder(View v) {
                rankText = (TextView) v.findViewById(R.id.rank);
                rankIcon = (ImageView) v.findViewById(R.id.rank_icon);
                headPhoto = (ImageView) v.findViewById(R.id.head_photo);
                nameText = (TextView) v.findViewById(R.id.name);
                levelText = (TextView) v.findViewById(R.id.level);
                vipIcon = v.findViewById(R.id.vip_icon);
                cupsText = (TextView) v.findViewById(R.id.cups);
            }
        }
    }
}
