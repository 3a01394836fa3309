/*
 * Shows one reading leaderboard page: the current user's own entry on top, a ranked list below,
 * and the role tabs held by the parent ReadingRankFragment. type comes from the arguments and
 * gradleId selects the tab; both go into the rank URL. A load through loadDefaultData starts when
 * the view is created, on lazy load, when a tab is picked through setGradleId, and when a
 * rank-changed broadcast arrives. onProcess fetches a RoleRankInfo and onGet draws it. An empty
 * list shows an inflated empty view, which switches to a join-school prompt when the user has no
 * school.
 */
package com.cyvorio.rc.modules.reading;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.imageloader.display.target.ImageViewTarget;
import com.solsabex.framework.utils.ImageLoader;
import com.cyvorio.rc.base.bean.RoleRankInfo;
import com.cyvorio.rc.base.database.model.UserItem;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.profile.ModifyUserInfoFragment;
import com.cyvorio.rc.modules.reading.adapter.RankListAdapter;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.modules.util.FriendsActionUtils;
import com.cyvorio.rc.student.pk.R;

import java.util.List;

public class ReadingRankFragment2 extends BaseUIFragment<MainNavigationFragment> {

    /**
     * Leaderboard kind from the "type" argument, 0 when absent; it is sent with each request and
     * picks the school text rule in showRankInfo.
     */
    private int type;
    /**
     * Selected role tab; 0 matches the "全部" tab that showRankInfo adds to the front of the tab
     * list.
     */
    private int gradleId = 0;

    private View myLayout;
    private TextView rankingText;
    private TextView titleText;
    private TextView titleDecText;
    private TextView gradleText;
    private TextView readingValueText;
    private ImageView headPhoto;
    private ListView rankList;
    private View emptyView;
    private TextView emptyHintText;
    private TextView emptyDescText;
    private TextView emptyButton;

    private RankListAdapter adapter;

    /**
     * Logged-in user, read once when the view is created; onGet and the own-entry click use it, so
     * loads rely on it being set before they complete.
     */
    private UserItem userItem;

    public void onCreateImpl(Bundle args) {
        super.onCreateImpl(args);
        if (getArguments() != null) {
            this.type = getArguments().getInt("type");
        }
    }

    public View onCreateViewImpl(Bundle args) {
        return View.inflate(getContext(), R.layout.layout_reading_rankpage_item, null);
    }

    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        this.myLayout = view.findViewById(R.id.my_layout);
        this.rankingText = (TextView) view.findViewById(R.id.ranking_text);
        this.titleText = (TextView) view.findViewById(com.airbnb.lottie.R.id.title);
        this.titleDecText = (TextView) view.findViewById(R.id.title_dec);
        this.gradleText = (TextView) view.findViewById(R.id.gradle);
        this.readingValueText = (TextView) view.findViewById(R.id.reading_value);
        this.headPhoto = (ImageView) view.findViewById(R.id.head_photo);
        this.rankList = (ListView) view.findViewById(R.id.rank_list);
        // The empty view is built in code and added to the list's parent, beside the list; at
        // first it shows only the "暂无排行" hint.
        this.emptyView = getLayoutInflater().inflate(com.cyvorio.dotread.R.layout.layout_empty, null);
        this.emptyView.setVisibility(View.GONE);
        this.emptyHintText = (TextView) this.emptyView.findViewById(com.cyvorio.dotread.R.id.empty_hint);
        this.emptyHintText.setText("暂无排行");
        this.emptyDescText = (TextView) this.emptyView.findViewById(com.cyvorio.dotread.R.id.empty_desc);
        this.emptyDescText.setVisibility(View.GONE);
        this.emptyButton = (TextView) this.emptyView.findViewById(com.cyvorio.dotread.R.id.empty_btn);
        this.emptyButton.setVisibility(View.GONE);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The empty view fills the space above bottom_layout; this only takes effect if the list's
        // parent is a RelativeLayout.
        layoutParams.addRule(RelativeLayout.ABOVE, com.cyvorio.exercise.R.id.bottom_layout);
        this.emptyView.setLayoutParams(layoutParams);
        ((ViewGroup) this.rankList.getParent()).addView(this.emptyView);
        // The ListView shows emptyView in place of its rows while the adapter has no items.
        this.rankList.setEmptyView(this.emptyView);
        this.rankList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // The adapter's numeric studentId is turned into a string because the detail page
                // reads "student_id" as a String.
                bundle.putString("student_id", ReadingRankFragment2.this.adapter.getItem(position).studentId + "");
                ReadingUserDetailFragment fragment = BaseUIFragment.newFragment(ReadingRankFragment2.this.getActivity(), ReadingUserDetailFragment.class);
                fragment.setArguments(bundle);
                ReadingRankFragment2.this.showFragment(fragment);
            }
        });
        // Set before the first load below, so onGet finds it filled.
        this.userItem = AppUtils.getUserInfo();
        this.myLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The own entry opens the same detail page, with the current user's id in place of
                // a list item's.
                bundle.putString("student_id", ReadingRankFragment2.this.userItem.userId);
                ReadingUserDetailFragment fragment = BaseUIFragment.newFragment(ReadingRankFragment2.this.getActivity(), ReadingUserDetailFragment.class);
                fragment.setArguments(bundle);
                ReadingRankFragment2.this.showFragment(fragment);
            }
        });
        this.adapter = new RankListAdapter(getActivity(), this.type);
        this.rankList.setAdapter(this.adapter);
        // Loads as soon as the views exist; onLazyLoad asks for the same load again.
        loadDefaultData(UPDATE_TYPE_DEFAULT);
    }

    protected void onLazyLoad() {
        super.onLazyLoad();
        loadDefaultData(UPDATE_TYPE_DEFAULT);
    }

    /**
     * Changing the tab reloads straight away with the new gradleId, and showRankInfo then marks
     * that tab as selected.
     */
    public void setGradleId(int gradleId) {
        this.gradleId = gradleId;
        loadDefaultData(UPDATE_TYPE_DEFAULT);
    }

    /**
     * Empty, so no extra UI is shown before a load starts.
     */
    public void onPreAction(int action, int what) {
    }

    public DataResponse onProcess(int action, int what, Object... values) {
        super.onProcess(action, what, values);
        // gradleId is sent as text, e.g. 0 gives "0", which asks for the "全部" tab.
        String url = ApiUrls.getRankPageUrl(this.gradleId + "", this.type);
        RequestBuilder<RoleRankInfo> reqWrapAction = new RequestBuilder<>();
        return reqWrapAction.get(url, new RoleRankInfo(), -1L);
    }

    public void onGet(int action, int what, DataResponse result, Object... values) {
        super.onGet(action, what, result, values);
        // An empty school or the placeholder "神秘学校" counts as no school; the prompt only changes
        // the empty view, so the user sees it only when the list has no items.
        if (TextUtils.isEmpty(this.userItem.school) || this.userItem.school.equals("神秘学校")) {
            showJoinSchoolHint();
        }
        // The result is cast without a check, so the request must return a RoleRankInfo.
        showRankInfo((RoleRankInfo) result);
        showContent();
    }

    /**
     * A failed default load (the first, a tab's or a retry) shows in the base page's empty view
     * with a button that loads again; other failures leave the last shown data as it was.
     */
    public void onFail(int action, int what, DataResponse result, Object... values) {
        if (what == UPDATE_TYPE_DEFAULT) {
            super.onFail(action, what, result, values);
        }
    }

    public void onDestroyImpl() {
        super.onDestroyImpl();
    }

    private void showRankInfo(RoleRankInfo result) {
        // The header is only updated when the server sends the user's own entry; otherwise it
        // keeps what it showed before.
        if (result.userInfo != null) {
            // A rank of 0 or less counts as unranked: it shows "暂无排名" and hides the descriptor
            // beside the number.
            if (result.userInfo.rank > 0) {
                this.titleText.setText(result.userInfo.rank + "");
                this.titleDecText.setVisibility(View.VISIBLE);
            } else {
                this.titleText.setText("暂无排名");
                this.titleDecText.setVisibility(View.GONE);
            }
            // If the entry's name equals the logged-in user's name, it shows "我" in place of the
            // name.
            if (TextUtils.equals(result.userInfo.userName, AppUtils.getUserInfo().userName)) {
                this.rankingText.setText("我");
            } else {
                this.rankingText.setText(result.userInfo.userName);
            }
            // Type 0 shows the entry's school, or "神秘学校" when it is empty. For other types, an
            // empty entry school shows "神秘学校" if the user has no school and "未加入班级" if they do.
            if (this.type == 0) {
                if (TextUtils.isEmpty(result.userInfo.school)) {
                    this.gradleText.setText("神秘学校");
                } else {
                    this.gradleText.setText(result.userInfo.school);
                }
            } else if (TextUtils.isEmpty(result.userInfo.school)) {
                if (TextUtils.isEmpty(this.userItem.school)
                        || this.userItem.school.equals("神秘学校")) {
                    this.gradleText.setText("神秘学校");
                } else {
                    this.gradleText.setText("未加入班级");
                }
            } else {
                this.gradleText.setText(result.userInfo.school);
            }
            // Book count with the unit "本", e.g. 12 gives "12本"; the photo falls back to
            // default_student.
            this.readingValueText.setText(result.userInfo.bookNum + "本");
            ImageLoader.getInstance().loadImage(
                    result.userInfo.headPhoto,
                    new ImageViewTarget(this.headPhoto),
                    R.drawable.default_student, null);
        }
        // A missing list leaves the old items in the adapter; an empty list clears them so the
        // empty view appears.
        if (result.rankList != null) {
            this.adapter.setItems(result.rankList);
        }
        // Tabs are only rebuilt when the server sends a non-empty role list; a missing or empty
        // list leaves the parent's tabs as they were.
        if (result.roleList != null && !result.roleList.isEmpty()) {
            List<RoleRankInfo.RoleInfo> tabInfos = result.roleList;
            // Prepend an "all" tab when the server list does not start with one
            if (tabInfos.get(0).roleId != 0) {
                RoleRankInfo.RoleInfo tabInfo = new RoleRankInfo.RoleInfo(0, "全部");
                tabInfo.isSelected = true;
                tabInfos.add(0, tabInfo);
            }
            // Selection is set again for every tab, so the true set on the new tab only holds when
            // gradleId is 0; with gradleId 3 in the example, only tab 3 stays selected.
            for (RoleRankInfo.RoleInfo tabInfo2 : tabInfos) {
                if (tabInfo2.roleId == this.gradleId) {
                    tabInfo2.isSelected = true;
                } else {
                    tabInfo2.isSelected = false;
                }
            }
            ((ReadingRankFragment) getParentFragment()).getRoleAdapter().setItems(tabInfos);
            // Scrolls the ranking back to the top, but only on loads that sent tabs.
            this.rankList.setSelection(0);
        }
    }

    /**
     * Turns the empty view into a join-school prompt with a visible description and button;
     * nothing in this class puts the "暂无排行" layout back afterwards.
     */
    private void showJoinSchoolHint() {
        this.emptyDescText.setVisibility(View.VISIBLE);
        this.emptyButton.setVisibility(View.VISIBLE);
        this.emptyHintText.setText("你还未加入学校");
        this.emptyDescText.setText("快去加入学校占领第一名");
        this.emptyButton.setText("选择学校");
        // The button opens the profile editing page so the user can choose a school, and logs the
        // "b_me_set" event.
        this.emptyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ModifyUserInfoFragment fragment = (ModifyUserInfoFragment) Fragment.instantiate(ReadingRankFragment2.this.getActivity(), ModifyUserInfoFragment.class.getName());
                ReadingRankFragment2.this.showFragment(fragment);
                AnalyticsUtils.trackEventName("b_me_set");
            }
        });
        // Registers emptyView with the list again after its contents change.
        this.rankList.setEmptyView(this.emptyView);
    }

    /**
     * Only the ACTION_READING_RANK_CHANGED action triggers a reload, done with update type 2, not
     * the default load; other friend actions are passed on to super and nothing more.
     */
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        String status = intent.getStringExtra(FriendsActionUtils.ACTION_TYPE);
        if (FriendsActionUtils.ACTION_READING_RANK_CHANGED.equals(status)) {
            loadDefaultData(2);
        }
    }
}
