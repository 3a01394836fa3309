/*
 * Shows ranked opponents for one course section: the user's own rank row, then either a top-three
 * podium or a champion view, and a challenge button on each remaining entry. Setup reads the
 * section record and era from the arguments, binds the views and fills the user's own row from
 * local user info. It then starts a load; onProcess builds the request from the section id, and
 * onGet receives the result as a HomeworkRankInfo. onGet redraws the screen from that result and
 * keeps lastRank between loads to animate rank changes. Loads repeat after tapping the others
 * view, after returning from a challenge scene, or after that scene's panel closes.
 */
package com.cyvorio.rc.modules.arena.freepractice;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.app.fragment.bean.MenuItem;
import com.solsabex.framework.app.widget.HSlidingPaneLayout;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.imageloader.display.round.RoundDisplayTarget;
import com.solsabex.framework.imageloader.display.target.ImageViewTarget;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.base.bean.HomeworkRankInfo;
import com.cyvorio.rc.base.bean.SectionStatusInfo;
import com.cyvorio.rc.base.database.model.UserItem;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.commons.service.StudyCardView;
import com.cyvorio.rc.commons.core.events.ProgressView;
import com.cyvorio.rc.modules.arena.adapter.PkListAdapter;
import com.cyvorio.rc.modules.blockade.RankFragment;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.play.PlaySceneFragment;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.student.pk.R;

import java.util.ArrayList;
import java.util.List;

public class PkListFragment extends BaseFragment<MainNavigationFragment> implements View.OnClickListener {
    /**
     * Comes from the "secionInfo" argument, with the key spelled as it stands. It must be non-null
     * before onViewCreatedImpl and onProcess run, since both read its sectionName or
     * courseSectionId.
     */
    private SectionStatusInfo.SectionRecord sectionRecord;
    private ListView pkListView;
    private PkListAdapter adapter;
    private HomeworkRankInfo rankInfo;
    /**
     * Must be set through setSceneFinishListener before the view is created, because
     * onViewCreatedImpl is the only place it is invoked, and always with 0.
     */
    private PlaySceneFragment.OnSceneFinishListener sceneFinishListener;
    private ImageView rankUserIcon;
    private ImageView rankFrameImage;
    private TextView rankUserName;
    private View rankVipView;
    private TextView rankSchoolText;
    private TextView rankRankText;
    private TextView upNumText;
    private TextView powerText;
    private TextView titleText;
    private View pkListLayout;
    private View championLayout;
    private View sunshineBg;
    private ImageView goldHeadImage;
    private ImageView goldFrameImage;
    private TextView goldNameText;
    private TextView goldSchoolText;
    private ImageView silverHeadImage;
    private ImageView silverFrameImage;
    private TextView silverNameText;
    private TextView silverSchoolText;
    private ImageView copperHeadImage;
    private ImageView copperFrameImage;
    private TextView copperNameText;
    private TextView copperSchoolText;
    /**
     * Rank from the previous onGet. It stays 0 until the first result arrives, which keeps the
     * first load from showing a change animation.
     */
    private int lastRank;
    private View othersView;
    /**
     * Copied from the "gameEra" argument only so it can be forwarded in each challenge's bundle.
     */
    private String gameEra;
    private StudyCardView cardService;
    private ProgressView progressView;
    private ImageView backImage;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        setTitleStyle(TITLE_STYLE_NONE);
        cardService = (StudyCardView) getActivity().getSystemService("com.cyvorio.card");
        progressView = (ProgressView) getActivity().getSystemService("com.cyvorio.wb_manual");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // Playback starts while the view is being built, before any data load.
        getUIFragmentHelper().playAudio("music/combat_planning_music.mp3", true);
        // getArguments() must be non-null here, so a fragment created without arguments fails at
        // this line.
        sectionRecord = (SectionStatusInfo.SectionRecord) getArguments().getSerializable("secionInfo");
        gameEra = getArguments().getString("gameEra");
        return View.inflate(getActivity(), R.layout.layout_free_practice_pk_list, null);
    }

    @Override
    public List<MenuItem> getMenuItems() {
        List<MenuItem> menuItems = new ArrayList<>();
        menuItems.add(new MenuItem(0, "排名"));
        return menuItems;
    }

    @Override
    public void onMenuItemClick(MenuItem item) {
        super.onMenuItemClick(item);
        // Passes this fragment's own arguments on unchanged, so RankFragment receives the same
        // "secionInfo" and "gameEra" entries.
        RankFragment fragment = (RankFragment) RankFragment.instantiate(getActivity(), RankFragment.class.getName(), getArguments());
        showFragment(fragment);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        backImage=(ImageView)view.findViewById(R.id.iv_freedom_back);
        backImage.setOnClickListener(this);
        powerText = (TextView) view.findViewById(R.id.era_power_txt);
        View layoutPower = view.findViewById(R.id.ll_freedom_power);
        // The power block is always hidden on this screen.
        layoutPower.setVisibility(View.GONE);
        titleText = (TextView) view.findViewById(R.id.tv_freedom_title);
        titleText.setText(sectionRecord.sectionName);
        rankUserIcon = (ImageView) view.findViewById(R.id.rank_item_usericon);
        rankFrameImage = (ImageView) view.findViewById(R.id.rank_item_user_frame);
        rankUserName = (TextView) view.findViewById(R.id.rank_item_username);
        rankVipView = view.findViewById(R.id.rank_item_is_vip);
        rankSchoolText = (TextView) view.findViewById(R.id.rank_item_school_name);
        rankRankText = (TextView) view.findViewById(R.id.rank_item_rank);
        pkListLayout = view.findViewById(R.id.pklist_layout);
        championLayout = view.findViewById(R.id.champion_layout);
        othersView = view.findViewById(R.id.pk_list_others);
        // Tapping the others view reloads with type 2, the same reload used when a challenge scene
        // returns, so a new result arrives through onGet.
        othersView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.trackEventName("b_pk_result_change");
                loadDefaultData(2);
            }
        });

        sunshineBg = view.findViewById(R.id.sunshine_bg);
        goldHeadImage = (ImageView) view.findViewById(R.id.iv_pk_head_gold);
        goldFrameImage = (ImageView) view.findViewById(R.id.iv_pk_head_frame);
        goldNameText = (TextView) view.findViewById(R.id.tv_pk_head_gold_name);
        goldSchoolText = (TextView) view.findViewById(R.id.tv_pk_head_gold_school);
        silverHeadImage = (ImageView) view.findViewById(R.id.iv_pk_head_silver);
        silverFrameImage = (ImageView) view.findViewById(R.id.iv_pk_head_silver_frame);
        silverNameText = (TextView) view.findViewById(R.id.tv_pk_head_silver_name);
        silverSchoolText = (TextView) view.findViewById(R.id.tv_pk_head_silver_school);
        copperHeadImage = (ImageView) view.findViewById(R.id.iv_pk_head_copper);
        copperFrameImage = (ImageView) view.findViewById(R.id.iv_pk_head_copper_frame);
        copperNameText = (TextView) view.findViewById(R.id.tv_pk_head_copper_name);
        copperSchoolText = (TextView) view.findViewById(R.id.tv_pk_head_copper_school);
        upNumText = (TextView) view.findViewById(R.id.tv_rank_item_upnum);

        // The own row is filled at once from locally stored user info, without waiting for the
        // network. onGet later adds the rank, frame and VIP styling to it.
        UserItem userItem = AppUtils.getUserInfo();
        // Draws the head photo round with a white border of 2 dp converted to pixels, and falls
        // back to default_student.
        ImageLoader.getInstance().loadImage(userItem.headPhoto, new RoundDisplayTarget(rankUserIcon,
                Integer.valueOf(Color.WHITE), DensityUtils.dip2px(2.0F)), R.drawable.default_student, null);
        rankUserName.setText(userItem.userName);
        rankSchoolText.setText(userItem.school);


        pkListView = (ListView) view.findViewById(R.id.pk_list);
        // The adapter must exist and carry challengeListener before loadDefaultData runs, because
        // onGet hands every entry after the top three to it.
        adapter = new PkListAdapter(getActivity());
        adapter.setOnChallengeListener(challengeListener);
        pkListView.setAdapter(adapter);

        loadDefaultData(UPDATE_TYPE_DEFAULT);
        // The listener is told 0 right after the load is started, not after its result arrives.
        if (sceneFinishListener != null) {
            sceneFinishListener.onSceneFinished(0);
        }

    }

    @Override
    public void onGet(int action, int responseId, DataResponse result, Object... params) {
        super.onGet(action, responseId, result);

        // The cast relies on every load here returning the HomeworkRankInfo created in onProcess.
        rankInfo = (HomeworkRankInfo) result;

        // Both preferences are keyed per user by appending the user name, so each account reads
        // its own values. Pure mode (isPure true) suppresses the frame and VIP styling below.
        String headPhotoFrame = PrefsUtils.getString("headPhotoFrame" + AppUtils.getUserName(), "");
        boolean isPure = PrefsUtils.getBoolean("config_setting_is_pure" + AppUtils.getUserName(), false);

        // The own frame appears only if this device has a stored frame for the user. The image
        // itself comes from myRank.headPhotoFrame, passed through AppUtils.defaultIfEmpty.
        if (!isPure && !TextUtils.isEmpty(headPhotoFrame)) {
            rankFrameImage.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().loadImage(AppUtils.defaultIfEmpty(rankInfo.myRank.headPhotoFrame, 1), rankFrameImage, 0);
        }

        // vipType 1 only recolors the name. Types 2 and 3 swap the badge to super_vip_img and
        // paint the name red. Any other type leaves the badge visible with its layout defaults.
        if (!isPure && rankInfo.myRank.isVip) {
            rankVipView.setVisibility(View.VISIBLE);
            switch (rankInfo.myRank.vipType) {
                case 1:
                    rankUserName.setTextColor(getActivity().getResources().getColor(com.cyvorio.dotread.R.color.color_rank_deadline));
                    break;
                case 2:
                case 3:
                    rankVipView.setBackgroundResource(R.drawable.super_vip_img);
                    rankUserName.setTextColor(Color.RED);
                    break;
            }
        } else {
            // Non-VIP users and pure mode get the plain name color, replacing any color set by an
            // earlier load.
            rankUserName.setTextColor(getActivity().getResources().getColor(com.cyvorio.dotread.R.color.color_black_333333));
        }


        rankRankText.setText(rankInfo.myRank.rank + "名");
        // rank arrives as a string, and parseInt throws NumberFormatException if it is not a plain
        // integer.
        int currentRank = Integer.parseInt(rankInfo.myRank.rank);
        // Animate the number of places gained or lost since the previous load
        if (lastRank != 0 && lastRank != currentRank) {
            // The shown value is lastRank minus currentRank. Moving from 10th to 7th shows 3;
            // falling from 10th to 12th shows -2.
            upNumText.setText(String.valueOf(lastRank - currentRank));
            upNumText.setVisibility(View.VISIBLE);
            // The explicit start value of 0 makes each run begin from the resting position, even
            // though the previous run left the view 60 px up. The view rises 60 px over 800 ms,
            // slowing toward the end, and hides when the animation ends.
            ObjectAnimator animator2 = ObjectAnimator.ofFloat(upNumText, "translationY", new float[]{0F, -60F});
            animator2.setDuration(800L);
            animator2.setInterpolator(new DecelerateInterpolator());
            animator2.addListener(new com.nineoldandroids.animation.AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                    upNumText.setVisibility(View.GONE);
                }
            });
            animator2.start();
        }
        // Stored before the champion branch, so a load at first place still becomes the previous
        // rank for the next comparison.
        lastRank = currentRank;
        // First place shows the champion layout instead of the top-three list
        if ("1".equals(rankInfo.myRank.rank)) {
            // The test compares strings, so only exactly "1" reaches the champion view.
            pkListLayout.setVisibility(View.GONE);
            championLayout.setVisibility(View.VISIBLE);
            Animation rotateAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_rotate);
            rotateAnim.setInterpolator(new LinearInterpolator());
            // LinearInterpolator keeps the spin at a constant speed, with no easing at the start
            // or end of each anim_rotate cycle.
            sunshineBg.startAnimation(rotateAnim);
        } else {
            pkListLayout.setVisibility(View.VISIBLE);
            championLayout.setVisibility(View.GONE);
            // Both icons are loaded once and shared by the three podium name views below.
            Drawable vipIcon = ContextCompat.getDrawable(getActivity(), R.drawable.is_vip_img);
            Drawable superVipIcon = ContextCompat.getDrawable(getActivity(), R.drawable.super_vip_img);

            // Reading indices 0, 1 and 2 requires rankList to hold at least three entries whenever
            // the user is not first.
            HomeworkRankInfo.RankItem goldItem = rankInfo.rankList.get(0);
            ImageLoader.getInstance().loadImage(goldItem.headPhoto, new ImageViewTarget(goldHeadImage), R.drawable.default_student, null);
            goldNameText.setText(goldItem.userName);
            goldSchoolText.setText(goldItem.school);

            String headPhotoFrameGold = goldItem.headPhotoFrame;

            // Whether the frame shows depends on the user's own stored frame preference, the same
            // test as for the own row. The image URL, however, comes from the gold entry.
            if (!isPure && !TextUtils.isEmpty(headPhotoFrame)) {
                goldFrameImage.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().loadImage(headPhotoFrameGold, goldFrameImage, 0);
            }


            // Order matters here: for vipType 1, the frame made visible just above is hidden
            // again, while types 2 and 3 keep it. Non-VIP entries and pure mode get the plain
            // color and no trailing icon.
            if (!isPure && goldItem.isVip) {
                switch (goldItem.vipType) {
                    case 1:
                        goldNameText.setTextColor(ContextCompat.getColor(getActivity(), com.cyvorio.dotread.R.color.color_rank_deadline));
                        goldNameText.setCompoundDrawablesWithIntrinsicBounds(null, null, vipIcon, null);
                        goldFrameImage.setVisibility(View.GONE);
                        break;
                    case 2:
                    case 3:
                        goldNameText.setTextColor(Color.RED);
                        goldNameText.setCompoundDrawablesWithIntrinsicBounds(null, null, superVipIcon, null);
                        break;
                }
            } else {
                goldNameText.setTextColor(ContextCompat.getColor(getActivity(), com.cyvorio.dotread.R.color.color_728ca3));
                goldNameText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }

            // Silver repeats the gold steps with its own views and entry at index 1.
            HomeworkRankInfo.RankItem silverItem = rankInfo.rankList.get(1);
            ImageLoader.getInstance().loadImage(silverItem.headPhoto, new ImageViewTarget(silverHeadImage), R.drawable.default_student, null);
            silverNameText.setText(silverItem.userName);
            silverSchoolText.setText(silverItem.school);

            String headPhotoFrameSilver = silverItem.headPhotoFrame;

            if (!isPure && !TextUtils.isEmpty(headPhotoFrame)) {
                silverFrameImage.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().loadImage(headPhotoFrameSilver, silverFrameImage, 0);
            }


            if (!isPure && silverItem.isVip) {
                switch (silverItem.vipType) {
                    case 1:
                        silverNameText.setTextColor(ContextCompat.getColor(getActivity(), com.cyvorio.dotread.R.color.color_rank_deadline));
                        silverNameText.setCompoundDrawablesWithIntrinsicBounds(null, null, vipIcon, null);
                        silverFrameImage.setVisibility(View.GONE);
                        break;
                    case 2:
                    case 3:
                        silverNameText.setTextColor(Color.RED);
                        silverNameText.setCompoundDrawablesWithIntrinsicBounds(null, null, superVipIcon, null);
                        break;
                }
            } else {
                silverNameText.setTextColor(ContextCompat.getColor(getActivity(), com.cyvorio.dotread.R.color.color_728ca3));
                silverNameText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }

            // Copper repeats the same steps with the entry at index 2.
            HomeworkRankInfo.RankItem copperItem = rankInfo.rankList.get(2);
            ImageLoader.getInstance().loadImage(copperItem.headPhoto, new ImageViewTarget(copperHeadImage), R.drawable.default_student, null);
            copperNameText.setText(copperItem.userName);
            copperSchoolText.setText(copperItem.school);

            String headPhotoFrameBronze = copperItem.headPhotoFrame;

            if (!isPure && !TextUtils.isEmpty(headPhotoFrame)) {
                copperFrameImage.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().loadImage(headPhotoFrameBronze, copperFrameImage, 0);
            }


            if (!isPure && copperItem.isVip) {
                switch (copperItem.vipType) {
                    case 1:
                        copperNameText.setTextColor(ContextCompat.getColor(getActivity(), com.cyvorio.dotread.R.color.color_rank_deadline));
                        copperNameText.setCompoundDrawablesWithIntrinsicBounds(null, null, vipIcon, null);
                        copperFrameImage.setVisibility(View.GONE);
                        break;
                    case 2:
                    case 3:
                        copperNameText.setTextColor(Color.RED);
                        copperNameText.setCompoundDrawablesWithIntrinsicBounds(null, null, superVipIcon, null);
                        break;
                }
            } else {
                copperNameText.setTextColor(ContextCompat.getColor(getActivity(), com.cyvorio.dotread.R.color.color_728ca3));
                copperNameText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
            int size = rankInfo.rankList.size();
            // Entries from index 3 onward fill the scrolling list. With a size of 8 that is
            // indices 3 to 7, five rows; with a size of exactly 3 the list is empty. subList
            // returns a view backed by rankList, not a copy.
            List<HomeworkRankInfo.RankItem> otherItems = rankInfo.rankList.subList(3, size);
            adapter.setItems(otherItems);
        }
    }

    @Override
    public void onPreAction(int action, int actionId) {
        super.onPreAction(action, actionId);
        // A color of 0 is fully transparent, so the loading view covers the screen without a
        // backing fill.
        getLoadingView().setBackgroundColor(0);
    }

    @Override
    public DataResponse onProcess(int action, int type, Object... params) {
        // Every load requests the same URL for this section, whatever action or type is passed in.
        String url = ApiUrls.getPkSelectUrl(sectionRecord.courseSectionId);
        return new RequestBuilder<>().get(url, new HomeworkRankInfo(), -1L);
    }

    private PkListAdapter.OnChallengeListener challengeListener = new PkListAdapter.OnChallengeListener() {

        @Override
        public void onChallengeClick(HomeworkRankInfo.RankItem rankItem) {
            // The network is checked first, so an offline tap shows the network error without
            // consulting energy. When hasEnoughEnergy returns false, this method does nothing
            // more.
            if (!com.solsabex.framework.network.NetworkProvider.getInstance().getNetworkSensor().isNetworkAvailable()) {
                getUIFragmentHelper().showNetworkError();
            } else if (getUIFragmentHelper().hasEnoughEnergy()) {
                AnalyticsUtils.trackEventName("b_pk_result_pklist_tiaozhan");
                // The bundle gives PlaySceneFragment the opponent's id, rank, points added, photo,
                // name and VIP flag, plus this section's id and name and the era. The scene value
                // is fixed at 13.
                Bundle args = new Bundle();
                args.putInt("bundle_args_scene", 13);
                args.putString("bundle_args_sectionId", sectionRecord.courseSectionId);
                args.putString("bundle_args_sectionName", sectionRecord.sectionName);
                args.putString("bundle_args_pk_studentId", rankItem.studentId);
                args.putInt("bundle_args_pk_addIntegral", rankItem.pkAddIntegral);
                args.putString("bundle_args_pk_rank", rankItem.rank);
                args.putString("bundle_args_pk_gameEra", gameEra);
                args.putString("bundle_args_pk_other_headPhoto", rankItem.headPhoto);
                args.putString("bundle_args_pk_other_userName", rankItem.userName);
                args.putBoolean("bundle_args_pk_other_vip", rankItem.isVip);

                PlaySceneFragment fragment = BaseFragment.newFragment(getActivity(), PlaySceneFragment.class);
                fragment.setArguments(args);
                // Returning through back and closing the panel both reload with type 2, so the
                // rank list is fetched again after a challenge.
                fragment.setSwitchListener(new PlaySceneFragment.OnBackListener() {
                    @Override
                    public void onBack() {
                        loadDefaultData(2);
                    }
                });
                fragment.setPanelSlideListener(new HSlidingPaneLayout.PanelSlideListener() {
                    @Override
                    public void onPanelSlide(View panel, float slideOffset) {

                    }

                    @Override
                    public void onPanelOpened(View panel) {

                    }

                    @Override
                    public void onPanelClosed(View panel) {
                        loadDefaultData(2);
                    }
                });
                showFragment(fragment);
            }
        }
    };

    public void setSceneFinishListener(PlaySceneFragment.OnSceneFinishListener sceneFinishListener) {
        this.sceneFinishListener = sceneFinishListener;
    }

    @Override
    public void onClick(View v) {
        // Only the back image registers this listener, so only its id is handled, and it calls
        // finish.
        switch (v.getId()) {
            case R.id.iv_freedom_back:
                finish();
                break;
        }
    }
}
