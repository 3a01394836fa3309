/*
 * Shows the PK opponent list for one section. It reads the section record and era from its
 * arguments, fetches the ranking in onProcess and renders it in onGet. When the player's own rank
 * is "1", it switches to a champion view with a rotating background instead of the list. Tapping
 * the others view, or returning from a challenge, reloads the data with mark 2. Each row's
 * challenge action goes through adapterListener, which checks network and energy before opening
 * PlaySceneFragment with the opponent's details. onProcess also handles request id 10, which
 * fetches power-card data and pushes it into the two services looked up in onCreateImpl.
 */
package com.cyvorio.rc.modules.blockade;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.app.fragment.bean.MenuItem;
import com.solsabex.framework.app.widget.HSlidingPaneLayout;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.imageloader.display.target.ImageViewTarget;
import com.solsabex.framework.network.NetworkProvider;
import com.solsabex.framework.utils.ImageLoader;
import com.cyvorio.rc.base.bean.HomeworkRankInfo;
import com.cyvorio.rc.base.bean.PowerCardInfo;
import com.cyvorio.rc.base.bean.SectionStatusInfo;
import com.cyvorio.rc.base.database.model.UserItem;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.commons.service.StudyCardView;
import com.cyvorio.rc.commons.core.events.ProgressView;
import com.cyvorio.rc.modules.blockade.list.PkListAdapter;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.play.PlaySceneFragment;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.student.pk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 对抗列表页
 */
public class PkListFragment extends BaseFragment<MainNavigationFragment> {

    private ListView pkListView;
    private PkListAdapter adapter;
    //自己的信息
    private ImageView userIcon;
    private TextView userName;
    private View vipView;
    private TextView schoolName;
    private TextView rankText;
    private View othersView;

    private View pkListLayout;
    private View championLayout;
    private View sunshineBg;

    /**
     * Section record and era taken from the arguments. Both feed the ranking URL and the challenge
     * arguments, so they must be set in onCreateViewImpl before any request or challenge runs.
     */
    private SectionStatusInfo.SectionRecord sectionInfo;
    private String gameEra;
    /**
     * Last ranking response that onGet received for any id other than 10.
     */
    private HomeworkRankInfo listResult;
    private StudyCardView cardService;
    private ProgressView manualService;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        // Both services are looked up through the activity by custom names. onProcess checks each
        // one for null before use, so a missing service only skips that update.
        cardService = (StudyCardView) getActivity().getSystemService("com.cyvorio.card");
        manualService = (ProgressView) getActivity().getSystemService("com.cyvorio.wb_manual");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        //修改背景声音
        getUIFragmentHelper().playMusic("music/combat_planning_music.mp3", true);
        // This argument is required under the key exactly as spelled here, "secionInfo", because
        // the title line dereferences it right away.
        sectionInfo = (SectionStatusInfo.SectionRecord) getArguments().getSerializable("secionInfo");
        gameEra = getArguments().getString("gameEra");
        getTitleBar().setTitle(sectionInfo.sectionName);
        return View.inflate(getActivity(), R.layout.layout_pk_list, null);
    }

    @Override
    public List<MenuItem> getMenuItems() {
        List<MenuItem> items = new ArrayList<MenuItem>();
        // Only one item exists, so onMenuItemClick opens the ranking without checking which item
        // was clicked.
        items.add(new MenuItem(0, "排名"));
        return items;
    }

    @Override
    public void onMenuItemClick(MenuItem item) {
        super.onMenuItemClick(item);
        //排名
        RankFragment fragment = (RankFragment) Fragment.instantiate(getActivity(), RankFragment.class.getName(), getArguments());
        showFragment(fragment);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        userIcon = (ImageView) view.findViewById(R.id.rank_item_usericon);
        userName = (TextView) view.findViewById(R.id.rank_item_username);
        vipView = view.findViewById(R.id.rank_item_is_vip);
        schoolName = (TextView) view.findViewById(R.id.rank_item_school_name);
        rankText = (TextView) view.findViewById(R.id.rank_item_rank);
        pkListLayout = view.findViewById(R.id.pklist_layout);
        championLayout = view.findViewById(R.id.champion_layout);
        othersView = view.findViewById(R.id.pk_list_others);
        othersView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.trackEventName("b_pk_result_change");
                // Mark 2 is the same value that the challenge screen's close handler uses to
                // reload the list.
                loadDefaultData(2);
            }
        });
        sunshineBg = view.findViewById(R.id.sunshine_bg);
        UserItem userInfo = AppUtils.getUserInfo();
        ImageLoader.getInstance().loadImage(userInfo.headPhoto, new ImageViewTarget(userIcon), R.drawable.default_student, null);
        userName.setText(userInfo.userName);
        schoolName.setText(userInfo.school);
        pkListView = (ListView) view.findViewById(R.id.pk_list);
        adapter = new PkListAdapter(getActivity());
        adapter.setListener(adapterListener);
        pkListView.setAdapter(adapter);
        // Initial load. The adapter and all header views are bound above, so onGet can fill them
        // as soon as the result arrives.
        loadDefaultData(UPDATE_TYPE_DEFAULT);
    }

    @Override
    public void onGet(int id, int mark, DataResponse result, Object... params) {
        super.onGet(id, mark, result);
        if (id == 10) {
            ImageView imageView = new ImageView(getActivity());
            imageView.setImageResource(R.drawable.icon_manual_added);
            getUIFragmentHelper().fadeOutAndRemove(imageView);
        } else {
            listResult = (HomeworkRankInfo) result;
            // VIP players get the badge and a highlighted name colour; everyone else gets the dark
            // default colour and no badge.
            vipView.setVisibility(listResult.myRank.isVip ? View.VISIBLE : View.GONE);
            userName.setTextColor(listResult.myRank.isVip ?
                    getResources().getColor(com.cyvorio.dotread.R.color.color_ff6666) :
                    getResources().getColor(com.cyvorio.dotread.R.color.color_black_333333));
            // Concatenating with an empty string turns the rank into text, whatever the field's
            // type.
            rankText.setText(listResult.myRank.rank + "");
            //排名为1，为冠军
            if ("1".equals(listResult.myRank.rank)) {
                pkListLayout.setVisibility(View.GONE);
                championLayout.setVisibility(View.VISIBLE);

                Animation rotAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_rotate);
                rotAnim.setInterpolator(new LinearInterpolator());
                sunshineBg.startAnimation(rotAnim);
            } else {
                pkListLayout.setVisibility(View.VISIBLE);
                championLayout.setVisibility(View.GONE);
                adapter.setItems(listResult.rankList);
            }
        }
    }

    @Override
    public DataResponse onProcess(int id, int mark, Object... params) {
        String url;
        // id 10 refreshes the power cards and the manual value
        if (id == 10) {
            url = ApiUrls.getPowerCardUseUrl();
            RequestBuilder<PowerCardInfo> builder = new RequestBuilder<PowerCardInfo>();
            PowerCardInfo powerCardInfo = builder.post(url, null, ApiUrls.getPowerCardUseParams(), new PowerCardInfo());
            // The services are updated only when the response reports itself available. The
            // response object is returned either way, so onGet still runs its id 10 branch.
            if (powerCardInfo.isAvailable()) {
                if (cardService != null) {
                    cardService.setStudyCards(powerCardInfo.powerCard);
                }
                if (manualService != null) {
                    manualService.setProgress(powerCardInfo.manualValue);
                }
            }
            return powerCardInfo;
        } else {
            url = ApiUrls.getSectionPkUrl(sectionInfo.courseSectionId, gameEra);
            RequestBuilder<HomeworkRankInfo> builder = new RequestBuilder<HomeworkRankInfo>();
            return builder.get(url, new HomeworkRankInfo(), -1L);
        }
    }

    /**
     * Handles a row's challenge tap. Field initializers run before the lifecycle callbacks, so
     * this is already set when onViewCreatedImpl hands it to the adapter.
     */
    private PkListAdapter.PkListener adapterListener = new PkListAdapter.PkListener() {
        @Override
        public void onChallenge(HomeworkRankInfo.RankItem rankItem) {
            // Network is checked first, so with no connection only the network error is shown and
            // the energy check is skipped. With too little energy, nothing happens here.
            if (!NetworkProvider.getInstance().getNetworkSensor().isNetworkAvailable()) {
                getUIFragmentHelper().showNetworkError();
            } else if (getUIFragmentHelper().hasEnoughEnergy()) {
                Bundle args = new Bundle();
                // The play scene reads these keys. Scene 1 and the "params_from_pk" source mark it
                // as a PK match against the chosen row's student.
                args.putInt("bundle_args_scene", 1);
                args.putString("bundle_args_from", "params_from_pk");
                args.putString("bundle_args_sectionId", sectionInfo.courseSectionId);
                args.putString("bundle_args_sectionName", sectionInfo.sectionName);
                args.putString("bundle_args_pk_studentId", rankItem.studentId);
                args.putInt("bundle_args_pk_addIntegral", rankItem.pkAddIntegral);
                args.putString("bundle_args_pk_rank", rankItem.rank);
                args.putString("bundle_args_pk_gameEra", gameEra);
                args.putString("bundle_args_pk_other_headPhoto", rankItem.headPhoto);
                args.putString("bundle_args_pk_other_userName", rankItem.userName);
                args.putBoolean("bundle_args_pk_other_vip", rankItem.isVip);
                PlaySceneFragment playSceneFragment = BaseFragment.newFragment(getActivity(), PlaySceneFragment.class);
                playSceneFragment.setArguments(args);
                playSceneFragment.setPanelSlideListener(new HSlidingPaneLayout.PanelSlideListener() {
                    @Override
                    public void onPanelSlide(View panel, float slideOffset) {

                    }

                    @Override
                    public void onPanelOpened(View panel) {

                    }

                    @Override
                    public void onPanelClosed(View panel) {
                        // Reloads the ranking when the play panel closes, so the list reflects the
                        // server's latest data when the player returns.
                        loadDefaultData(2);
                    }
                });
                showFragment(playSceneFragment);
            }
        }
    };
}
