/*
 * Displays one medal's detail card and lets the user claim its prize. Callers must set the public
 * level and medalInfo fields before onCreateImpl, which reads medalInfo.status to decide whether
 * the medal is drawn lit and looks up the study-card system service. onViewCreatedImpl styles the
 * card from level and medalInfo and sets up the snowfall, the rotating light and the prize button
 * according to status. Tapping the prize button starts a load: onProcess requests the reward for
 * level and medal level, and onGet credits the prize through the card service, marks the button as
 * claimed, notifies the friend fragments and opens PrizeFragment.
 */
package com.cyvorio.rc.modules.gmc;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.AnimationType;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.cyvorio.rc.base.bean.MedalList;
import com.cyvorio.rc.base.bean.PrizeResult;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.commons.service.StudyCardView;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.SnowFall;

public class GmcMedalDetailFragment extends BaseFragment<MainNavigationFragment> {

    /**
     * Grade level, 1 to 3. It selects the card style in bindMedalStyle, the image variant for
     * medal 9 and the reward URL.
     */
    public int level;

    public MedalList.MedalItem medalInfo;

    /**
     * True when medalInfo.status is 1 or 2, which selects the lit _s images instead of the unlit
     * _n ones.
     */
    private boolean highlighted;

    private StudyCardView cardService;

    @AttachViewId(R.id.achieve_root_layout)
    private View medalRootLayout;

    @AttachViewId(R.id.achieve_light_bg)
    private View lightBackground;

    @AttachViewId(R.id.achieve_icon_img)
    private ImageView iconImage;

    @AttachViewId(R.id.achieve_level_img)
    private ImageView levelImage;

    @AttachViewId(R.id.achieve_date_text)
    private TextView dateText;

    @AttachViewId(R.id.achieve_name_text)
    private TextView nameText;

    @AttachViewId(R.id.achieve_desc_text)
    private TextView descText;

    @AttachViewId(R.id.get_prize_btn)
    private TextView prizeButton;

    @AttachViewId(R.id.achieve_snowfall)
    private SnowFall snowFall;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        setTitleStyle(TITLE_STYLE_NONE);
        highlighted = medalInfo.status >= 1;
        // The service is looked up by a custom name and cast to StudyCardView; onGet reads and
        // updates the card and reward counts through it.
        cardService = (StudyCardView) getActivity().getSystemService("com.cyvorio.card");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_gmc_medal_detail, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        prizeButton.setOnClickListener(clickListener);
        // The eight piece drawables must be supplied before snowFall.start is called for an earned
        // medal below.
        snowFall.setSnowRes(new int[]{
                R.drawable.piece_1,
                R.drawable.piece_2,
                R.drawable.piece_3,
                R.drawable.piece_4,
                R.drawable.piece_5,
                R.drawable.piece_6,
                R.drawable.piece_7,
                R.drawable.piece_8
        });
        View closeButton = view.findViewById(R.id.close_achieve_btn);
        closeButton.setOnClickListener(clickListener);
        bindMedalStyle();
        levelImage.setImageResource(getMedalImageId(medalInfo.medalLevel, highlighted));
        // The date line, with its fixed suffix, is shown only when addTime is non-empty.
        if (!medalInfo.addTime.isEmpty()) {
            dateText.setText(medalInfo.addTime + "获得");
        }
        // Status 0 hides the effects and shows a disabled button. Status 1 starts the snowfall and
        // the rotating light and shows an enabled claim button. Status 2 shows the same effects
        // with a disabled button. In every case the button is hidden when showButton is false, and
        // any other status value changes nothing here.
        switch (medalInfo.status) {
            case 0:
                //未获得
                snowFall.setVisibility(View.GONE);
                lightBackground.setVisibility(View.INVISIBLE);
                if (medalInfo.showButton) {
                    prizeButton.setVisibility(View.VISIBLE);
                    prizeButton.setText("未获得");
                    prizeButton.setEnabled(false);
                } else {
                    prizeButton.setVisibility(View.GONE);
                }
                break;
            case 1:
                //未领奖
                snowFall.setVisibility(View.VISIBLE);
                snowFall.start(2);
                lightBackground.setVisibility(View.VISIBLE);
                // The LinearInterpolator keeps the rotation at a constant speed instead of easing
                // in and out.
                Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_rotate);
                anim.setInterpolator(new LinearInterpolator());
                lightBackground.startAnimation(anim);
                if (medalInfo.showButton) {
                    prizeButton.setVisibility(View.VISIBLE);
                    prizeButton.setText("领取奖励");
                    prizeButton.setEnabled(true);
                } else {
                    prizeButton.setVisibility(View.GONE);
                }
                break;
            case 2:
                //已领取
                snowFall.setVisibility(View.VISIBLE);
                snowFall.start(2);
                lightBackground.setVisibility(View.VISIBLE);
                Animation anim1 = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_rotate);
                anim1.setInterpolator(new LinearInterpolator());
                lightBackground.startAnimation(anim1);
                if (medalInfo.showButton) {
                    prizeButton.setVisibility(View.VISIBLE);
                    prizeButton.setText("已领取");
                    prizeButton.setEnabled(false);
                } else {
                    prizeButton.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Applies the background, icon, medal name and description colour for level 1, 2 or 3, and
     * records that level's grade range. The name then gets the medal level appended, and the
     * description combines the range with needStars. For level 2, medalLevel 3 and needStars 50,
     * the range is 2-4, the name ends in 3 plus the level suffix, and the description shows 2-4
     * and 50. A level outside 1 to 3 keeps the layout's defaults and adds no range text.
     */
    private void bindMedalStyle() {
        String level = "";
        switch (this.level) {
            case 1:
                medalRootLayout.setBackgroundResource(R.drawable.icon_gmc_medal_background_1);
                iconImage.setImageResource(highlighted ? R.drawable.gmc_medal_level_1_s : R.drawable.gmc_medal_level_1_n);
                nameText.setText("过关斩将");
                descText.setTextColor(Color.rgb(0x03, 0x41, 0x5e));
                level = "1-2";
                break;
            case 2:
                medalRootLayout.setBackgroundResource(R.drawable.icon_gmc_medal_background_2);
                iconImage.setImageResource(highlighted ? R.drawable.gmc_medal_level_2_s : R.drawable.gmc_medal_level_2_n);
                nameText.setText("笑傲江湖");
                descText.setTextColor(Color.rgb(0xb9, 0x53, 0x61));
                level = "2-4";
                break;
            case 3:
                medalRootLayout.setBackgroundResource(R.drawable.icon_gmc_medal_background_3);
                iconImage.setImageResource(highlighted ? R.drawable.gmc_medal_level_3_s : R.drawable.gmc_medal_level_3_n);
                nameText.setText("独孤求败");
                descText.setTextColor(Color.rgb(0x0c, 0x41, 0x59));
                level = "3-6";
                break;
        }
        nameText.append(medalInfo.medalLevel + "级");
        descText.setText("脑力达人" + level + "年级达到" + medalInfo.needStars + "颗星");
    }

    /**
     * Builds a drawable name and resolves it at runtime with getIdentifier. Medals 1 to 8 map to
     * medal_level_big_<n>, medal 9 also adds the grade level, and any other value falls back to
     * medal 1; the suffix _s or _n follows light. For example, medal 4 lit gives
     * medal_level_big_4_s, medal 9 unlit at level 2 gives medal_level_big_9_2_n, and medal 0 gives
     * medal_level_big_1_n. getIdentifier returns 0 when no drawable has that name, so the names
     * must match drawables that exist.
     */
    private int getMedalImageId(int medal, boolean light) {
        String name = "";
        if (medal >= 1 && medal < 9) {
            name = "medal_level_big_" + medal;
            if (light) {
                name = name + "_s";
            } else {
                name = name + "_n";
            }
        } else if (medal == 9) {
            switch (level) {
                case 1:
                    name = "medal_level_big_" + medal + "_1" + (light ? "_s" : "_n");
                    break;
                case 2:
                    name = "medal_level_big_" + medal + "_2" + (light ? "_s" : "_n");
                    break;
                case 3:
                    name = "medal_level_big_" + medal + "_3" + (light ? "_s" : "_n");
                    break;
            }
        } else {
            name = "medal_level_big_1";
            if (light) {
                name = name + "_s";
            } else {
                name = name + "_n";
            }
        }
        Resources resources = getActivity().getResources();
        return resources.getIdentifier(name, "drawable", getActivity().getPackageName());
    }

    /**
     * Stops the effects started in onViewCreatedImpl or onGet. The null check covers status 0,
     * where no rotation was ever started.
     */
    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        snowFall.stop();
        if (lightBackground.getAnimation() != null) {
            lightBackground.getAnimation().cancel();
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.close_achieve_btn:
                    finish();
                    break;
                case R.id.get_prize_btn:
                    // Claiming goes through the normal load, so the request is built in onProcess
                    // from the current level and medal level.
                    loadDefaultData(2);
                    break;
            }
        }
    };

    @Override
    public DataResponse onProcess(int action, int loadType, Object... objects) {
        String url = ApiUrls.getReceiveMedalRewardUrl(level, medalInfo.medalLevel);
        return new RequestBuilder<>().get(url, new PrizeResult(), -1);
    }

    @Override
    public void onGet(int action, int loadType, DataResponse response, Object... objects) {
        super.onGet(action, loadType, response, objects);
        PrizeResult result = (PrizeResult) response;
        // prizeType 2 adds prizeCount to the reward count and sets that as the new card bonus, and
        // prizeType 1 adds it to the study cards; any other type credits nothing locally. For
        // example, a reward count of 5 and a prizeCount of 3 set the bonus to 8.
        if (result.prizeType == 2) {
            cardService.setCardBonus(cardService.getRewardCount() + result.prizeCount);
        } else if (result.prizeType == 1) {
            cardService.setStudyCards(cardService.getStudyCards() + result.prizeCount);
        }
        // Puts the card into the claimed state without reloading, matching status 2 in
        // onViewCreatedImpl.
        prizeButton.setEnabled(false);
        prizeButton.setText("已领取");
        lightBackground.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_rotate);
        anim.setInterpolator(new LinearInterpolator());
        lightBackground.startAnimation(anim);

        // The change action is broadcast so the friend fragments listed in getFriendsTags can
        // refresh.
        Bundle data = new Bundle();
        data.putString(BroadcastActions.ACTION_KEY, BroadcastActions.gmcMissionChangeAction);
        notifyFriendsDataChange(data);
        // PrizeFragment receives the whole result and slides in from the bottom.
        PrizeFragment fragment = newFragment(getActivity(), PrizeFragment.class);
        fragment.setAnimationType(AnimationType.BOTTOM_TO_TOP);
        fragment.setPrize(result);
        showFragment(fragment);
    }

    @Override
    public void onFail(int action, int loadType, DataResponse response, Object... objects) {
        super.onFail(action, loadType, response, objects);
        // showContent returns the page to its content view after a failed claim, and the button
        // stays enabled because onGet never ran.
        showContent();
    }

    /**
     * Returns MissionFragment and MedalListFragment as the friend tags used with
     * notifyFriendsDataChange.
     */
    @Override
    public Class<? extends BaseFragment<?>>[] getFriendsTags(Bundle arguments) {
        return new Class[]{
                MissionFragment.class,
                MedalListFragment.class
        };
    }
}
