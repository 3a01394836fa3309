/*
 * Shows the current user's ability ranking and a ranked list for the period chosen by the "type"
 * argument. onCreateImpl reads the type, and onViewCreatedImpl builds the views and starts the
 * load. onProcess requests a RankListInfo from the total or weekly URL, and onGet passes it to
 * showRankInfo, which fills the user's own row and the list adapter. One empty view, added next to
 * the list, shows the failure message in onFail and the empty-list or not-in-class message in
 * showRankInfo. A class-info change broadcast repeats the load.
 */
package com.cyvorio.rc.modules.blockade.rank;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.imageloader.display.target.ImageViewTarget;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.DensityUtils;
import com.solsabex.framework.utils.ImageLoader;
import com.cyvorio.rc.base.bean.RankListInfo;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.modules.classpk.JoinClassFragment;
import com.cyvorio.rc.modules.blockade.list.AbilityRankAdapter;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.student.pk.R;

public class AbilityRankFragment2 extends BaseFragment<MainNavigationFragment> {

    /**
     * Read from the fragment arguments: 1 selects the weekly description text and 2 the total
     * ranking URL. It stays 0 when no arguments are set.
     */
    private int type;

    private TextView selfRankText;
    private TextView rankText;
    private TextView abilityValue;
    private ImageView headPhoto;
    private ListView rankList;
    private AbilityRankAdapter rankAdapter;
    private View emptyView;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getInt("type");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.layout_ability_rankpage_item,
                null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        TextView rankDesc = (TextView) view.findViewById(R.id.rank_desc);
        // Only type 1 gets the weekly description; every other value gets the total one.
        if (type == 1) {
            //周排行
            rankDesc.setText("周排行榜展示本周获得能力值");
        } else {
            //总排行
            rankDesc.setText("总排行榜展示总能力");
        }
        selfRankText = (TextView) view.findViewById(R.id.ranking_text);
        rankText = (TextView) view.findViewById(com.airbnb.lottie.R.id.title);
        abilityValue = (TextView) view.findViewById(R.id.ability_value);
        headPhoto = (ImageView) view.findViewById(R.id.head_photo);

        rankList = (ListView) view.findViewById(R.id.rank_list);
        // The empty view is inflated on its own and inserted into the list's parent, so
        // ListView.setEmptyView can swap between it and the list. The RelativeLayout.LayoutParams
        // assume that parent is a RelativeLayout, and they inset the view by 100dp at the top and
        // 60dp at the bottom.
        emptyView = getLayoutInflater().inflate(R.layout.layout_ability_rank_empty, null);
        // Starts hidden; onFail and showRankInfo set its visibility once a response arrives.
        emptyView.setVisibility(View.GONE);
        RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.topMargin = DensityUtils.dip2px(100.0F);
        layoutParams.bottomMargin = DensityUtils.dip2px(60.0F);
        emptyView.setLayoutParams(layoutParams);
        ((ViewGroup)rankList.getParent()).addView(emptyView);
        rankList.setEmptyView(emptyView);
        rankAdapter = new AbilityRankAdapter(getActivity());
        rankList.setAdapter(rankAdapter);
        loadDefaultData(2);
    }

    @Override
    public void onPreAction(int loadType, int taskType) {
    }

    @Override
    public DataResponse onProcess(int loadType, int taskType, Object... params) {
        super.onProcess(loadType, taskType, params);
        // Type 2 requests the total ranking; any other value, including the default 0, requests
        // the weekly one.
        String url = 2 == type ? ApiUrls.getAbilityTotalRankUrl() : ApiUrls.getAbilityWeekRankUrl();
        // The RankListInfo passed here is the type that onGet casts the result back to.
        return new RequestBuilder<>().get(url, new RankListInfo(), -1L);
    }

    @Override
    public void onGet(int loadType, int taskType, DataResponse result, Object... params) {
        super.onGet(loadType, taskType, result, params);
        RankListInfo rankListInfo = (RankListInfo) result;
        showRankInfo(rankListInfo);
    }

    @Override
    public void onFail(int loadType, int taskType, DataResponse errInfo, Object... params) {
        // Shows the empty view with failure text in place of the list. The join-class button is
        // hidden because it only belongs to the not-in-class case.
        showContent();
        emptyView.setVisibility(View.VISIBLE);
        ((TextView) emptyView.findViewById(R.id.ability_rank_empty_title)).setText("获取排名失败");
        ((TextView) emptyView.findViewById(R.id.ability_rank_empty_desc)).setText("快去强化能力，稍后再试");
        emptyView.findViewById(R.id.ability_rank_empty_btn).setVisibility(View.GONE);
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
    }

    /**
     * Fills the header with the user's own entry, then shows either the list or the empty view.
     * Example: self.rank "3" with isReady true gives "第3名"; "0" or "-5" gives the no-rank text.
     * isReady false replaces either text with the not-in-class text, because that check runs after
     * the rank text is set. The rank string is parsed with Integer.parseInt, so it must be
     * numeric.
     */
    private void showRankInfo(RankListInfo rankListInfo) {
        if (rankListInfo.self != null) {
            selfRankText.setText("我");
            int rank = Integer.parseInt(rankListInfo.self.rank);
            if (rank > 0) {
                rankText.setText("第" + rankListInfo.self.rank + "名");
            } else {
                rankText.setText("暂无排名");
            }
            if(!rankListInfo.self.isReady){
                rankText.setText("未加入班群");
            }
            // A pending entry gets the VIP icon to the right of the rank text with 5dp padding.
            // The else branch clears the icon so it does not remain after a reload.
            if (rankListInfo.self.pending) {
                Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.icon_ability_rank_is_vip);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                        drawable.getIntrinsicHeight());
                rankText.setCompoundDrawables(null, null, drawable, null);
                rankText.setCompoundDrawablePadding(DensityUtils.dip2px(5.0F));
            } else {
                rankText.setCompoundDrawables(null, null, null, null);
                rankText.setCompoundDrawablePadding(0);
            }
            abilityValue.setText(rankListInfo.self.tag);
            ImageLoader.getInstance().loadImage(rankListInfo.self.headPhoto,
                    new ImageViewTarget(headPhoto), R.drawable.default_student, null);
        }

        // When there is no self entry only this part runs, so the header keeps its earlier values.
        if (rankListInfo.rankList != null && rankListInfo.rankList.size() > 0) {
            emptyView.setVisibility(View.GONE);
            rankAdapter.setItems(rankListInfo.rankList);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            // A user who is not in a class gets a button that opens JoinClassFragment. In this
            // branch the title and description keep whatever text they already had.
            if (rankListInfo.self != null && !rankListInfo.self.isReady) {
                TextView btnView = (TextView) emptyView.findViewById(R.id.ability_rank_empty_btn);
                btnView.setVisibility(View.VISIBLE);
                btnView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showFragment(JoinClassFragment.newFragment(getActivity(), JoinClassFragment.class));
                    }
                });
            } else {
                ((TextView) emptyView.findViewById(R.id.ability_rank_empty_title)).setText("排行榜为空");
                ((TextView) emptyView.findViewById(R.id.ability_rank_empty_desc)).setText("强化能力争夺第一名");
                emptyView.findViewById(R.id.ability_rank_empty_btn).setVisibility(View.GONE);
            }
        }
    }

    /**
     * A class-info change can alter the ranking, so the list is loaded again.
     */
    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        String action = intent.getStringExtra(BroadcastActions.extraAction);
        if (BroadcastActions.classInfoChangeAction.equals(action)) {
            loadDefaultData(2);
        }
    }
}
