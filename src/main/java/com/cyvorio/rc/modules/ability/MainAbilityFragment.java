/*
 * Builds the ability home screen. It loads the home data with a GET request, fills in the crystal
 * count, the ability value, the recommended card and one card grid per section, and switches the
 * whole scene between a VIP skin and a common skin. The loaded data is kept in resultInfo, which
 * click handlers, broadcasts, guide steps and dialogs read afterwards, so those paths expect a
 * completed load. Spending a crystal runs a fly-and-shrink animation and then opens the homework
 * scene. After each load a per-user chain runs in this order: first-run guide overlays, then the
 * new-player rights dialogs, then a one-time live course guide, while a countdown shows any
 * remaining experience time.
 */
package com.cyvorio.rc.modules.ability;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.fragment.AnimationType;
import com.solsabex.framework.app.fragment.BaseDialogFragment;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.app.fragment.FrameDialog;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.DensityUtils;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.ThreadUtils;
import com.cyvorio.rc.base.bean.AbilityCardInfo;
import com.cyvorio.rc.base.bean.AbilityHomeInfo;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.base.utils.TimeFormatUtils;
import com.cyvorio.rc.commons.core.events.ProgressView;
import com.cyvorio.rc.commons.widgets.guide.GuideBuilder;
import com.cyvorio.rc.modules.ability.dialog.AbilityLiveGuideDialog;
import com.cyvorio.rc.modules.ability.dialog.NewPlayerRightDialog;
import com.cyvorio.rc.modules.ability.dialog.NewPlayerTimeDialog;
import com.cyvorio.rc.modules.ability.guide.AbilityGuideCard;
import com.cyvorio.rc.modules.ability.guide.CrystalGuideCard;
import com.cyvorio.rc.modules.ability.guide.EndGuideCard;
import com.cyvorio.rc.modules.ability.guide.StartGuideCard;
import com.cyvorio.rc.modules.ability.guide.ValueGuideCard;
import com.cyvorio.rc.modules.ability.live.MainLiveCourseFragment;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.blockade.PowerInfoDialog;
import com.cyvorio.rc.modules.blockade.rank.AbilityRankFragment;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.play.PlaySceneFragment;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.AbilityCard;
import com.cyvorio.rc.widgets.BubbleUpViewGroup;
import com.cyvorio.rc.widgets.CountdownTimer;
import com.cyvorio.rc.widgets.DebouncedClickListener;
import com.cyvorio.rc.widgets.ImageFrameAnimator;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页->能力
 */
@Scene("mainAbility")
public class MainAbilityFragment extends BaseFragment<MainNavigationFragment> {

    final public static String ABILITY_VISIBLE = "1";
    final public static String ABILITY_GONE = "0";
    /**
     * 能力页引导流程标志位
     */
    final public static String SP_IS_ABILITY_GUIDE_START = "ability_guide_start";// 开始页面
    /**
     * Like the start key, each guide key is a prefix with the user name appended, so progress is
     * kept per account. A missing value reads as true, meaning the step is still pending, and
     * dismissing that step writes false.
     */
    final public static String SP_IS_ABILITY_GUIDE_CRYSTAL = "ability_guide_crystal";// 解锁水晶
    final public static String SP_IS_ABILITY_GUIDE_CARD = "ability_guide_card"; // 解锁卡牌
    final public static String SP_IS_ABILITY_GUIDE_ABILITY_VALUE = "ability_guide_ability_value"; // 能力值
    final public static String SP_IS_ABILITY_GUIDE_END = "ability_guide_end"; // 结尾

    /**
     * 是否展示新人权益优惠券弹窗
     */
    public static final String ABILITY_HAS_SHOWN_NEW_PLAYER_RIGHT = "ability_has_shown_new_player_right";

    /**
     * 是否展示过期权益优惠券弹窗
     */
    public static final String ABILITY_HAS_HSWON_NEW_PLAYER_RIGHT_OVERDUE = "ability_has_shown_new_player_right_overdue";

    /**
     * Prefix of the per-user preference that holds the last recommended course id whose guide
     * dialog was opened; showLiveCourseGuide returns early when the current recommended course has
     * the same id.
     */
    final public static String ABILITY_LIVE_COURSE_ID = "ability_live_course_id";

    /**
     * Prefix completed with the card's abilityId and the user name; the stored flag is read and
     * cleared to false when that card is tapped in a section grid.
     */
    final public static String ABILITY_CARD_NEW_FLAG = "ability_card_new_flag";// 卡牌New标志卡牌labelId

    /**
     * Makes the first action-2 pre-action go to the base class; every later one shows the swipe
     * spinner instead.
     */
    private boolean isFirstVisible = true;

    /**
     * Mirrors setVisibleToUser once the view is initialised; the delayed start guide checks it 500
     * ms after being posted and shows nothing if the page is hidden by then.
     */
    private boolean isVisible;

    /**
     * Last elephant frame animation started by elephantMove, kept so clearAnimation can stop it on
     * destroy.
     */
    private AnimationDrawable drawable;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    private TextView mAbilityRankList;

    private ImageView mCrystalImgBig;

    private ImageView mCrystalImgBigCopy;

    private ImageView mCrystalImgSmall;

    private TextView mCrystalCount;

    private BubbleUpViewGroup bubble;

    private AbilityCard mCard;

    private TextView mAbilityValue;

    private RelativeLayout mScaleButton;

    private RelativeLayout mCrystalPanel;

    private LinearLayout mValuePanel;

    private TextView mLibTag;

    /**
     * Most recently created time dialog; the countdown listener pushes the starting seconds into
     * it and dismisses it when the countdown finishes.
     */
    private NewPlayerTimeDialog mNewPlayerTimeDialog;

    @AttachViewId(R.id.layout_top_timer)
    private View mTopTimerLayout;

    @AttachViewId(R.id.txt_top_timer)
    private TextView mTopTimerTxt;

    @AttachViewId(R.id.experience_time_tip)
    private TextView mTopTipTxt;

    private ImageView mElephant;

    private ImageView mVat;

    private ImageView mPaoPao;

    private ImageView mLibName;

    private ImageView mEditionTop;

    private View mLeft;

    private View mRight;

    private ImageView mLeftShadow;

    private View mRightShadow;

    private ImageView mTower;

    private View mOuter;

    @AttachViewId(R.id.ll_ability_groups)
    private LinearLayout mLLCardGroups;

    @AttachViewId(R.id.ability_power_btn)
    private ImageView mPowerBtn;

    @AttachViewId(R.id.ability_power_btn_light)
    private ImageView mPowerBtnLight;

    /**
     * Inflated on first use, added over the root by showNotWorkingDialog and removed again after
     * the next successful load.
     */
    private View mNotWorkingView;

    /**
     * Loaded once in startAllAnim and reused each time the page becomes visible.
     */
    private Animation btnLightAnim;

    /**
     * Created anew for every crystal spend in crystalDown; kept so clearAnimation can end it.
     */
    private com.nineoldandroids.animation.AnimatorSet mCrystalAnimation;

    private com.nineoldandroids.animation.ObjectAnimator elephantAnimator;

    /**
     * Copied from user.isAbilityVip on every successful load; it picks the elephant animations and
     * the bubble colours.
     */
    private boolean isVip;

    /**
     * Supplies the progress checked before a crystal is spent; a progress of zero or less opens
     * the power info dialog instead.
     */
    private ProgressView mManualService;

    /**
     * Guide overlays of the current chain; a new list is made when the start step is shown, and
     * each later step appends its builder.
     */
    private List<GuideBuilder> builders;

    @AttachViewId(R.id.live_course_name_txt)
    private TextView mCourseNameTxt;

    @AttachViewId(R.id.iv_live_elephant)
    private ImageView mLiveElephant;

    @AttachViewId(R.id.iv_live_book)
    private ImageView mLiveBookIv;

    @AttachViewId(R.id.live_lock)
    private ImageView mLiveLock;

    private AnimationDrawable mLiveBookDrawable;

    /**
     * Last parsed home response, or null before the first load; onGet replaces it on every load,
     * and the broadcast handler, the crystal click handler and the new-player flow change or read
     * it in place.
     */
    private AbilityHomeInfo resultInfo;

    private AbilitySceneListener mAbilitySceneListener;

    /**
     * Experience countdown; refreshExperienceTime cancels and replaces it on each load,
     * destoryTimer cancels it and sets it to null.
     */
    private CountdownTimer mAdvanceTimer;

    private CountdownTimer mCourseTimer;

    /**
     * Seconds reported when the countdown started; only onStart writes it, and
     * showNewPlayerTimeDialog seeds a new dialog with it.
     */
    private int mCurrentSeconds;

    private boolean mIsShowTopTimer;

    /**
     * Set when the time dialog is opened from closing the new-player rights dialog, so that
     * closing the time dialog goes on to the live course guide; it is cleared after that.
     */
    private boolean mIsFromNewPlayerDialog;

    /**
     * Recreated each time the page becomes visible; stopAllAnim releases it and leaves the first
     * book frame on screen.
     */
    ImageFrameAnimator mLiveBookAnimator;

    // 直播入口书本的帧动画图片
    private int[] mDrawableIds = {R.drawable.ability_live_book_0,
            R.drawable.ability_live_book_2,
            R.drawable.ability_live_book_4,
            R.drawable.ability_live_book_6,
            R.drawable.ability_live_book_8,
            R.drawable.ability_live_book_10,
            R.drawable.ability_live_book_12,
            R.drawable.ability_live_book_14,
            R.drawable.ability_live_book_16,
            R.drawable.ability_live_book_18,
            R.drawable.ability_live_book_20,
            R.drawable.ability_live_book_22,
            R.drawable.ability_live_book_23};

    /**
     * Gives the base fragment no enter animation.
     */
    @Override
    protected Animation getAnimationIn() {
        return null;
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setTitleStyle(TITLE_STYLE_NONE);
        setSlideable(false);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // Looked up by service name before the layout is inflated; the crystal click handler reads
        // its progress.
        mManualService = (ProgressView) getSystemService("com.cyvorio.wb_manual");
        return View.inflate(getActivity(), R.layout.layout_ability, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        // The fields with @AttachViewId (timer bar, live entry views, card groups, power button)
        // are not looked up here but are used below without findViewById, so they must already be
        // bound at this point.
        super.onViewCreatedImpl(view, savedInstanceState);
        mSwipeRefreshLayout = ((SwipeRefreshLayout) view.findViewById(R.id.ability_swiperefresh));
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.color_main));
        // Pull-to-refresh reloads with load type 2, the same type used for broadcasts, lazy loads
        // and becoming visible.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                loadDefaultData(2);
            }
        });
        bubble = (BubbleUpViewGroup) view.findViewById(R.id.bubble);

        mAbilityRankList = (TextView) view.findViewById(R.id.iv_ability_list);
        mCrystalImgBig = (ImageView) view.findViewById(R.id.iv_crystal_big);
        mCrystalImgBigCopy = (ImageView) view.findViewById(R.id.iv_crystal_big_copy);
        mCrystalImgSmall = (ImageView) view.findViewById(R.id.iv_crystal_small);
        mCrystalCount = (TextView) view.findViewById(R.id.tv_count);
        mCard = (AbilityCard) view.findViewById(R.id.iv_card);
        mAbilityValue = (TextView) view.findViewById(R.id.tv_ability_value);
        mScaleButton = (RelativeLayout) view.findViewById(R.id.rl_strong_ability);
        mCrystalPanel = (RelativeLayout) view.findViewById(R.id.rl_crystal_pannel);
        mValuePanel = (LinearLayout) view.findViewById(R.id.ll_value_pannel);
        mLibTag = (TextView) view.findViewById(R.id.tv_ability_lib_tag);
        // The upgrade tag and the crystal panel share one case in the debounced handler, and both
        // open the buy page.
        mLibTag.setOnClickListener(mOnClickListener);
        mElephant = (ImageView) view.findViewById(R.id.iv_elephant);
        mVat = (ImageView) view.findViewById(R.id.iv_vat);
        mPaoPao = (ImageView) view.findViewById(R.id.iv_paopao);
        mEditionTop = (ImageView) view.findViewById(R.id.iv_edition_top);
        mLeft = view.findViewById(R.id.v_left);
        mRight = view.findViewById(R.id.v_right);
        mLeftShadow = (ImageView) view.findViewById(R.id.iv_left_shadow);
        mRightShadow = view.findViewById(R.id.iv_right_shadow);
        mTower = (ImageView) view.findViewById(R.id.iv_tower);
        mOuter = view.findViewById(R.id.v_outer);
        mLibName = (ImageView) view.findViewById(R.id.iv_ability_lib_name);

        mAbilityRankList.setOnClickListener(mOnClickListener);
        mCrystalPanel.setOnClickListener(mOnClickListener);
        // The crystal button gets its own plain listener because that listener is detached while a
        // spend animation runs and attached again when it ends.
        mScaleButton.setOnClickListener(mOnClickCrystalListener);
        mElephant.setOnClickListener(mOnClickListener);
        mLiveElephant.setOnClickListener(mOnClickListener);
        mCard.setOnClickListener(mOnClickListener);
        mCourseNameTxt.setOnClickListener(mOnClickListener);

        // Until the first load sets isVip, the common elephant animation is shown.
        mElephant.setImageResource(R.drawable.anim_ability_elephant_common);

        mTopTimerLayout.setOnClickListener(mOnClickListener);

        // Places the flying crystal copy over the big crystal before any spend happens.
        layoutCrystal();

        loadDefaultData(UPDATE_TYPE_DEFAULT);
    }


    /**
     * Posted as a UI task that copies the big crystal's on-screen x and y onto the hidden copy.
     * The copy is the view crystalDown moves to the small crystal, so the original stays where it
     * is.
     */
    private void layoutCrystal() {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int[] location = new int[2];
                mCrystalImgBig.getLocationOnScreen(location);
                com.nineoldandroids.view.ViewHelper.setX(mCrystalImgBigCopy, location[0]);
                com.nineoldandroids.view.ViewHelper.setY(mCrystalImgBigCopy, location[1]);
            }
        });
    }

    /**
     * Listener for the experience countdown; each tick writes the limited-play label followed by
     * the remaining time formatted by TimeFormatUtils.
     */
    CountdownTimer.CountdownListener mTimeChangeListener = new CountdownTimer.CountdownListener() {
        @Override
        public void onTick(int seconds) {
            mTopTimerTxt.setText("限时畅玩：" + TimeFormatUtils.formatTime(seconds));
        }

        @Override
        public void onStart(int seconds) {
            mCurrentSeconds = seconds;
            // A start value of zero leaves both the label and the time dialog unchanged.
            if (seconds != 0) {
                mTopTimerTxt.setText("限时畅玩：" + TimeFormatUtils.formatTime(seconds));
                if (mNewPlayerTimeDialog != null) {
                    mNewPlayerTimeDialog.showTime(seconds);
                }
            }
        }

        @Override
        public void onFinish(int seconds) {
            // On finish the time dialog is closed if it is showing, the timer bar is swapped for
            // the crystal tip text, and the countdown is dropped.
            if (mNewPlayerTimeDialog != null && mNewPlayerTimeDialog.isVisible()) {
                mNewPlayerTimeDialog.dismiss();
            }
            mTopTimerLayout.setVisibility(View.INVISIBLE);
            mTopTipTxt.setVisibility(View.VISIBLE);
            mTopTipTxt.setText(getString(R.string.crystal_tip));
            destoryTimer();
        }
    };

    /**
     * Handles broadcasts by their extraAction value. The first three branches read resultInfo and
     * so need a finished load; any other value reloads the page with type 2.
     */
    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        if (intent != null) {
            String extra = intent.getStringExtra(BroadcastActions.extraAction);
            if ("cardChange".equals(extra)) {
                AbilityCardInfo currentCard = (AbilityCardInfo) intent.getSerializableExtra("currentCard");
                AbilityCardInfo nextCard = (AbilityCardInfo) intent.getSerializableExtra("nextCard");
                int abilityIncrease = intent.getIntExtra("abilityIncrease", 0);
                // The shown value is the loaded total plus the increase, e.g. a loaded ability of
                // 120 and an increase of 5 shows 125. resultInfo.user.ability itself is not
                // changed, so a later increase is again added to 120.
                mAbilityValue.setText(resultInfo.user.ability + abilityIncrease + "");
                refreshCard(currentCard, nextCard);
            } else if ("loadQuestionFail".equals(extra)) {
                // Pre-increment gives back the crystal taken by the click handler, in both the
                // stored data and the label; e.g. 2 becomes 3.
                mCrystalCount.setText(++resultInfo.user.chance + "");
            } else if (TextUtils.equals(extra, "com.cyvorio.rc.action_ability_live_prize_ability_chance")) {
                int increase = intent.getIntExtra("live_course_prize_ability_chance", 0);
                // The prize is added only for display: chance 4 plus 2 shows 6, while the stored
                // chance stays 4.
                mCrystalCount.setText((resultInfo.user.chance + increase) + "");
            } else {
                loadDefaultData(2);
            }
        }
    }

    /**
     * An empty next card puts up the blocking overlay. Otherwise the next card becomes the
     * recommended card and is redrawn, and the fields of the card that just changed are copied
     * into its entry in the loaded groups, matched by abilityId.
     */
    private void refreshCard(AbilityCardInfo currentCard, AbilityCardInfo nextCard) {
        if (nextCard.isEmpty()) {
            showNotWorkingDialog();
        } else {
            resultInfo.recommendCard = nextCard;
            mCard.setImageUrl(nextCard.pic);
            mCard.setCardType(nextCard.type);
            mCard.animateProgress(nextCard.level, nextCard.current, nextCard.total, nextCard.levelTotal, false, null);

            if (resultInfo != null && resultInfo.abilities.size() > 0) {
                for (int i = 0; i < resultInfo.abilities.size(); i++) {
                    AbilityHomeInfo.AbilityGroup group = resultInfo.abilities.get(i);
                    if (group != null) {
                        if (group.sectionList != null && !group.sectionList.isEmpty()) {
                            for (int j = 0; j < group.sectionList.size(); j++) {
                                AbilityCardInfo card = group.sectionList.get(j);
                                if (currentCard.abilityId == card.abilityId) {
                                    card.abilityId = currentCard.abilityId;
                                    card.levelTotal = currentCard.levelTotal;
                                    card.level = currentCard.level;
                                    card.total = currentCard.total;
                                    card.pic = currentCard.pic;
                                    card.current = currentCard.current;
                                    card.name = currentCard.name;
                                    card.desc = currentCard.desc;
                                    card.type = currentCard.type;
                                    // Group views are tagged with their section name in
                                    // refreshInfo, so the tag finds the grid that holds this card;
                                    // break ends only the scan of this group, and the outer loop
                                    // still checks the remaining groups.
                                    View v = mLLCardGroups.findViewWithTag(group.sectionName);
                                    GridView gridView = (GridView) v.findViewById(R.id.gv_ability_group_item_grid);
                                    ((BaseAdapter) gridView.getAdapter()).notifyDataSetChanged();
                                    break;
                                }

                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * The overlay is inflated once and added at full size only when it is not already a child of
     * the root, so repeated calls don't stack copies. Its touch listener returns true, which
     * consumes every touch and blocks the page beneath until onGet removes it.
     */
    private void showNotWorkingDialog() {
        if (mNotWorkingView == null) {
            mNotWorkingView = View.inflate(getActivity(), R.layout.layout_ability_not_working, null);
        }
        if (getRootView().indexOfChild(mNotWorkingView) == -1) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams
                    .MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            mNotWorkingView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true;
                }
            });
            getRootView().addView(mNotWorkingView, params);
        }
    }

    /**
     * Debounced handler shared by the rank text, crystal panel, upgrade tag, card, both elephants,
     * course name and timer bar; it routes on the view id.
     */
    private View.OnClickListener mOnClickListener = new DebouncedClickListener(1) {
        @Override
        public void onDebouncedClick(View v) {
            super.onDebouncedClick(v);
            switch (v.getId()) {
                case R.id.iv_ability_list:
                    AnalyticsUtils.trackEventName("b_magic_rank");
                    jump2RankList();
                    break;
                case R.id.rl_crystal_pannel:
                case R.id.tv_ability_lib_tag:
                    AnalyticsUtils.trackEventName("b_magic_crystal_intro");
                    jump2Pay();
                    break;
                // The recommended card exists only after a load, so a tap before that does
                // nothing.
                case R.id.iv_card:
                    if (resultInfo != null) {
                        jump2AbilityCard(resultInfo.recommendCard);
                    }
                    break;
                case R.id.iv_elephant:
                    elephantMove();
                    break;
                case R.id.iv_live_elephant:
                case R.id.live_course_name_txt:
                    AnalyticsUtils.trackEventName("b_cours_intro");
                    MainLiveCourseFragment liveFragment = newFragment(getActivity(), MainLiveCourseFragment.class);
                    showFragment(liveFragment);
                    break;
                // The timer bar opens the time dialog directly, with mIsFromNewPlayerDialog left
                // false, so closing it doesn't lead on to the live course guide.
                case R.id.layout_top_timer:
                    showNewPlayerTimeDialog();
                    break;
            }
        }
    };

    /**
     * Spends a crystal. Nothing happens until the content is valid and user data is loaded. With
     * chance > 0 and progress > 0 the count goes down (e.g. 3 shows 2), the listener is detached
     * so further taps can't start a second spend, and the fly and bubble animations start. With no
     * progress, the power info dialog opens and no crystal is spent. With no crystals, the crystal
     * dialog opens in state 1 for VIP users and in state 0 for others.
     */
    private View.OnClickListener mOnClickCrystalListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_strong_ability: {
                    if (isContentValid() && resultInfo != null && resultInfo.user != null) {
                        if (resultInfo.user.chance > 0) {
                            //没有体力了
                            if (mManualService.getProgress() <= 0) {
                                BaseDialog dialog = BaseDialog.create(getActivity(), PowerInfoDialog.class, 35);
                                if (dialog != null) {
                                    dialog.setAlign(13);
                                    dialog.show(MainAbilityFragment.this);
                                }
                                // Leaves the switch before the decrement, so the crystal count
                                // stays as it was.
                                break;
                            }
                            mCrystalCount.setText((--resultInfo.user.chance) + "");
                            mScaleButton.setOnClickListener(null);
                            crystalDown();
                            bubbleUp();
                        } else {
                            if (resultInfo.user.isAbilityVip) {
                                jump2VipDialog();
                            } else {
                                AnalyticsUtils.trackEventName("alert_magic_crystal_purchase");
                                jump2CommonDialog();
                            }
                        }
                    }
                    break;
                }


            }
        }
    };

    /**
     * Opens the rank list with a right-to-left slide.
     */
    private void jump2RankList() {
        AbilityRankFragment f = AbilityRankFragment.newFragment(getActivity(), AbilityRankFragment.class);
        f.setAnimationType(AnimationType.RIGHT_TO_LEFT);
        showFragment(f);
    }

    private void jump2Pay() {
        BaseFragment f = AbilityBuyFragment.newFragment(getActivity(), AbilityBuyFragment.class);
        showFragment(f);
    }

    /**
     * Same dialog as jump2VipDialog; only the state differs, 0 here and 1 there.
     */
    private void jump2CommonDialog() {
        CrystalDialog dialog = (CrystalDialog) BaseDialog.createCenterDialog(getActivity(), CrystalDialog.class, 10);
        dialog.setState(0);
        dialog.show(this);
    }

    /**
     * Opened at most once per user, from refreshInfo.
     */
    private void jump2OverDeadlineDialog() {
        AbilityOverDeadlineDialog dialog = (AbilityOverDeadlineDialog) BaseDialog.createCenterDialog(getActivity(), AbilityOverDeadlineDialog.class, 10);
        dialog.show(this);
    }

    private void jump2VipDialog() {
        CrystalDialog dialog = (CrystalDialog) BaseDialog.createCenterDialog(getActivity(), CrystalDialog.class, 10);
        dialog.setState(1);
        dialog.show(this);
    }

    /**
     * Opens the play scene with scene argument 10 and the current recommended card, with no
     * transition animation; crystalDown calls it once the crystal animation ends.
     */
    private void jump2PlayHomework() {//跳转到能力卡作业
        Bundle bundle = new Bundle();
        bundle.putInt("bundle_args_scene", 10);
        bundle.putSerializable("abilityInfo", resultInfo.recommendCard);
        PlaySceneFragment homework = newFragment(getActivity(), PlaySceneFragment.class);
        homework.setArguments(bundle);
        homework.setAnimationType(AnimationType.ANIM_NONE);
        showFragment(homework);
    }

    /**
     * Switches the elephant to its VIP or common animation and restarts it. It adds up the frame
     * durations, e.g. frames of 100, 100 and 200 ms give 400 ms, and after that delay sets the
     * matching idle animation. When the drawable is null, nothing is scheduled.
     */
    private void elephantMove() {
        int duringTime = 0;
        if (isVip) {
            mElephant.setImageResource(R.drawable.anim_ability_elephant_vip);
        } else {
            mElephant.setImageResource(R.drawable.anim_ability_elephant_common);
        }
        drawable = (AnimationDrawable) mElephant.getDrawable();
        if (drawable != null) {
            drawable.stop();
            drawable.start();
            for (int i = 0; i < drawable.getNumberOfFrames(); i++) {
                duringTime += drawable.getDuration(i);
            }
            ThreadUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isVip) {
                        mElephant.setImageResource(R.drawable.anim_ability_elephant_vip_default);
                    } else {
                        mElephant.setImageResource(R.drawable.anim_ability_elephant_common_default);
                    }
                    drawable = (AnimationDrawable) mElephant.getDrawable();
                    if (drawable != null) {
                        drawable.stop();
                        drawable.start();
                    }
                }
            }, duringTime);
        }
    }

    /**
     * Colours the bubbles for the skin and starts them; when they end, the crystal button listener
     * is attached again, just as at the end of crystalDown, so whichever animation ends first
     * makes the button tappable.
     */
    private void bubbleUp() {
        if (isVip) {
            bubble.setColors(com.cyvorio.dotread.R.color.color_fecf05, com.cyvorio.dotread.R.color.color_fee36c);
        } else {
            bubble.setColors(com.cyvorio.dotread.R.color.color_fdaa3a, com.cyvorio.dotread.R.color.color_fec475);
        }
        bubble.setListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {

            }

            // 动画结束后恢复点击
            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                mScaleButton.setOnClickListener(mOnClickCrystalListener);
            }

            @Override
            public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {

            }

            @Override
            public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {

            }
        });
        bubble.start();
    }

    /**
     * Reads the screen positions of the big and small crystals and, over 1000 ms, moves the copy
     * from the big position to the small one while scaling it from 1 to 0. A sound plays at the
     * start. At the end the copy is hidden, the tap listener is attached again and the homework
     * scene opens.
     */
    private void crystalDown() {
        int[] bigPos = new int[2];
        mCrystalImgBig.getLocationOnScreen(bigPos);
        int[] smallPos = new int[2];
        mCrystalImgSmall.getLocationOnScreen(smallPos);
        mCrystalImgBigCopy.setVisibility(View.VISIBLE);
        //set up the animation
        mCrystalAnimation = new com.nineoldandroids.animation.AnimatorSet();
        mCrystalAnimation.playTogether(
                com.nineoldandroids.animation.ObjectAnimator.ofFloat(mCrystalImgBigCopy, "translationX", new float[]{bigPos[0], smallPos[0]}),
                com.nineoldandroids.animation.ObjectAnimator.ofFloat(mCrystalImgBigCopy, "translationY", new float[]{bigPos[1], smallPos[1]}),
                com.nineoldandroids.animation.ObjectAnimator.ofFloat(mCrystalImgBigCopy, "scaleX", new float[]{1.0f, 0.0f}),
                com.nineoldandroids.animation.ObjectAnimator.ofFloat(mCrystalImgBigCopy, "scaleY", new float[]{1.0f, 0.0f}));
        mCrystalAnimation.setDuration(1000L);
        mCrystalAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        mCrystalAnimation.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
            // 动画开始时播放音效
            @Override
            public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
                getUIFragmentHelper().playMusic("music/ability/ability_crystal.MP3", false);
            }

            // 动画结束后进入作业
            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                mCrystalImgBigCopy.setVisibility(View.INVISIBLE);
                mScaleButton.setOnClickListener(mOnClickCrystalListener);
                AnalyticsUtils.trackEventName("b_magic_level_start");
                jump2PlayHomework();
            }

            @Override
            public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {

            }

            @Override
            public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {

            }
        });
        mCrystalAnimation.start();
    }

    /**
     * Lazy loads are ignored until the view is initialised.
     */
    @Override
    public void onLazyLoad() {
        super.onLazyLoad();
        if (isInited()) {
            loadDefaultData(2);
        }
    }

    /**
     * Hides the timer bar before each action; refreshExperienceTime shows it again after a load if
     * experience time remains. Only action 2 goes further: the first time the base class handles
     * it, later times the swipe spinner is shown.
     */
    @Override
    public void onPreAction(int type, int action) {
        mTopTimerLayout.setVisibility(View.INVISIBLE);
        if (action == 2) {
            if (isFirstVisible) {
                isFirstVisible = false;
                super.onPreAction(type, action);
            } else {
                mSwipeRefreshLayout.setRefreshing(true);
            }
        }
    }

    /**
     * Ignored before the view is initialised. Becoming visible plays the home music in a loop and
     * starts the animations, and becoming hidden stops them.
     */
    @Override
    public void setVisibleToUser(boolean isVisibleToUser) {
        super.setVisibleToUser(isVisibleToUser);
        if (isInited()) {
            isVisible = isVisibleToUser;
            if (isVisibleToUser) {
                getUIFragmentHelper().playMusic("music/ability/ability_home.mp3", true);
                startAllAnim();
            } else {
                stopAllAnim();
            }
        }
    }

    /**
     * Restarts the elephant drawable, builds a new book frame animator over mDrawableIds, and
     * starts the power button light animation, loading it on the first call only.
     */
    private void startAllAnim() {
        AnimationDrawable drawable = (AnimationDrawable) mElephant.getDrawable();
        if (drawable != null) {
            drawable.start();
        }
        mLiveBookAnimator = new ImageFrameAnimator(mLiveBookIv, mDrawableIds, 80, false);
        mLiveBookAnimator.start();

        if (mPowerBtnLight != null && btnLightAnim == null) {
            btnLightAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_ability_btn);
        }
        mPowerBtnLight.startAnimation(btnLightAnim);
    }

    /**
     * Stops the elephant, releases the book animator so the first book frame stays on screen, and
     * clears the button light.
     */
    private void stopAllAnim() {
        AnimationDrawable drawable = (AnimationDrawable) mElephant.getDrawable();
        if (drawable != null) {
            drawable.stop();
        }
        if (mLiveBookAnimator != null) {
            mLiveBookAnimator.releaseWithImage(R.drawable.ability_live_book_0);
        }

        if (mPowerBtnLight != null) {
            mPowerBtnLight.clearAnimation();
        }
    }

    /**
     * Does nothing while the fragment has no fragment manager; becoming visible starts a reload
     * unless a load is already running.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (getFragmentManager() != null) {
            super.setUserVisibleHint(isVisibleToUser);
            if (isVisibleToUser && !isLoading()) {
                loadDefaultData(2);
            }
        }
    }

    @Override
    public DataResponse onProcess(int loadType, int pageNum, Object... params) {
        // GET request to the ability home URL; the response is parsed into a new AbilityHomeInfo,
        // which onGet and onFail receive.
        return new RequestBuilder<>().get(ApiUrls.getAbilityHomeUrl(), new AbilityHomeInfo(), -1);
    }

    @Override
    public void onGet(int loadType, int pageNum, DataResponse response, Object... params) {
        super.onGet(loadType, pageNum, response, params);
        // The spinner stops on every response, even one with no data.
        mSwipeRefreshLayout.setRefreshing(false);
        AbilityHomeInfo info = (AbilityHomeInfo) response;
        // Stored before the null check, so a null response also clears the previous data.
        resultInfo = (AbilityHomeInfo) response;
        if (info != null) {
            isVip = info.user.isAbilityVip;
            // Fills the page first, then removes any blocking overlay, so a successful reload
            // always takes it away.
            refreshInfo(info);
            if (mNotWorkingView != null) {
                getRootView().removeView(mNotWorkingView);
            }

            // Starts the guide and dialog chain on every successful load; each step checks its own
            // per-user flag, so finished steps are skipped.
            showGuidePage();

            // A recommended course swaps the plain elephant for the live entry (elephant, book,
            // lock and label); the lock stays visible only for course status 2.
            if (info.recommendCourse != null) {
                mLiveElephant.setVisibility(View.VISIBLE);
                mLiveBookIv.setVisibility(View.VISIBLE);
                mLiveLock.setVisibility(View.VISIBLE);
                mElephant.setVisibility(View.INVISIBLE);
                mCourseNameTxt.setVisibility(View.VISIBLE);
                mCourseNameTxt.setText("点击进入布克学堂");
                if (info.recommendCourse.status == 2) {
                    mLiveLock.setVisibility(View.VISIBLE);
                } else {
                    mLiveLock.setVisibility(View.GONE);
                }
            } else {
                mLiveElephant.setVisibility(View.INVISIBLE);
                mLiveBookIv.setVisibility(View.INVISIBLE);
                mLiveLock.setVisibility(View.INVISIBLE);
                mCourseNameTxt.setVisibility(View.INVISIBLE);
                mElephant.setVisibility(View.VISIBLE);
            }
        }
        // Runs even with no data; with resultInfo null it hides the timer bar and shows the
        // crystal tip.
        refreshExperienceTime();
    }

    @Override
    public void onFail(int loadType, int pageNum, DataResponse response, Object... params) {
        // A raw result of "33000" puts up the blocking overlay instead of the base class's failure
        // handling; the spinner stops in both cases.
        if ("33000".equals(response.getRawResult())) {
            showNotWorkingDialog();
        } else {
            super.onFail(loadType, pageNum, response, params);
        }
        mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Drives the first-run guide. Each dismissal plays a click sound, writes false for its own
     * step under the user's key, and shows the next step only while that step is still pending.
     * The order is start, crystal panel, first card, ability value, end, then the new-player
     * rights dialog. When a later step is already marked done, the chain ends there.
     */
    private GuideBuilder.GuideListener mGuideListener = new GuideBuilder.GuideListener() {
        @Override
        public void onShown(String sceneTag) {
        }

        @Override
        public void onDismiss(final String sceneTag) {

            switch (sceneTag) {
                case SP_IS_ABILITY_GUIDE_START: // 开始页面
                    AppUtils.playClickSound();
                    PrefsUtils.putBoolean(SP_IS_ABILITY_GUIDE_START + AppUtils.getUserName(), false);
                    // The crystal step is shown only while an activity is attached, because the
                    // builder needs it.
                    if (PrefsUtils.getBoolean(SP_IS_ABILITY_GUIDE_CRYSTAL + AppUtils.getUserName(), true)&& getActivity()!= null) {
                        GuideBuilder guideBuilder2 = new GuideBuilder(getActivity());

                        guideBuilder2.setTargetView(mCrystalPanel)
                                .setHighlightCorner(180)
                                .setHighlightPadding(10)
                                .setPage(new CrystalGuideCard())
                                .setGuideListener(mGuideListener, SP_IS_ABILITY_GUIDE_CRYSTAL)
                                .show(getActivity());

                        builders.add(guideBuilder2);
                    }
                    break;
                case SP_IS_ABILITY_GUIDE_CRYSTAL: // 解锁水晶
                    AppUtils.playClickSound();
                    PrefsUtils.putBoolean(SP_IS_ABILITY_GUIDE_CRYSTAL + AppUtils.getUserName(), false);
                    if (PrefsUtils.getBoolean(SP_IS_ABILITY_GUIDE_CARD + AppUtils.getUserName(), true)
                            && resultInfo != null && resultInfo.abilities != null && !resultInfo.abilities.isEmpty()) {
                        AbilityHomeInfo.AbilityGroup group = resultInfo.abilities.get(0);
                        View v = mLLCardGroups.findViewWithTag(group.sectionName);
                        GridView gridView = (GridView) v.findViewById(R.id.gv_ability_group_item_grid);
                        View firstCell = gridView.getChildAt(0);
                        if (firstCell != null) {
                            GuideBuilder guideBuilder = new GuideBuilder(getActivity());

                            guideBuilder.setTargetView(gridView.getChildAt(0))
                                    .setHighlightCorner(180)
                                    .setHighlightPadding(1).setMargin(-10, 0, -10, 0)
                                    .setPage(new AbilityGuideCard()).setGuideListener(mGuideListener, SP_IS_ABILITY_GUIDE_CARD).show(getActivity());

                            builders.add(guideBuilder);
                        }
                    }
                    break;
                case SP_IS_ABILITY_GUIDE_CARD: // 解锁卡牌
                    AppUtils.playClickSound();
                    PrefsUtils.putBoolean(SP_IS_ABILITY_GUIDE_CARD + AppUtils.getUserName(), false);

                    if (PrefsUtils.getBoolean(SP_IS_ABILITY_GUIDE_ABILITY_VALUE + AppUtils.getUserName(), true)) {
                        GuideBuilder guideBuilder = new GuideBuilder(getActivity());

                        guideBuilder
                                .setTargetView(mValuePanel)
                                .setHighlightCorner(180)
                                .setHighlightPadding(3)
                                .setPage(new ValueGuideCard())
                                .setGuideListener(mGuideListener, SP_IS_ABILITY_GUIDE_ABILITY_VALUE)
                                .show(getActivity());

                        builders.add(guideBuilder);
                    }
                    break;
                case SP_IS_ABILITY_GUIDE_ABILITY_VALUE: // 能力值
                    AppUtils.playClickSound();
                    PrefsUtils.putBoolean(SP_IS_ABILITY_GUIDE_ABILITY_VALUE + AppUtils.getUserName(), false);

                    // The value step always leads to the end card, which is centred on a 1×1 rect
                    // in the middle of the screen instead of a real view.
                    GuideBuilder guideBuilder = new GuideBuilder(getActivity());

                    guideBuilder.setTargetRect(DensityUtils.getScreenWidth(getActivity()) / 2, DensityUtils.getScreenHeight(getActivity()) / 2, 1, 1)
                            .setHighlightCorner(180)
                            .setHighlightPadding(10)
                            .setPage(new EndGuideCard())
                            .setGuideListener(mGuideListener, SP_IS_ABILITY_GUIDE_END)
                            .show(getActivity());

                    builders.add(guideBuilder);
                    break;
                case SP_IS_ABILITY_GUIDE_END: // 结尾
                    AppUtils.playClickSound();
                    PrefsUtils.putBoolean(SP_IS_ABILITY_GUIDE_END + AppUtils.getUserName(), false);
                    // The end of the guide hands over to the new-player rights dialog.
                    showNewPlayerRightDialog();
                    break;
            }
        }
    };

    private void hideGuidePage() {
        if (builders != null && !builders.isEmpty()) {
            for (int i = 0; i < builders.size(); i++) {
                builders.get(i).setGuideListener(null, "");
                builders.get(i).dismiss();
            }
            builders.clear();
        }
    }

    // 进入能力首页都检查引导项目
    private void showGuidePage() {
        // While the start step is pending, the start card is shown 500 ms later, centred on a 1×1
        // rect in the middle of the screen, but only if the page is still visible then; otherwise
        // the next load tries again. Once the start step is done, the chain goes straight to the
        // new-player rights dialog.
        if (PrefsUtils.getBoolean(SP_IS_ABILITY_GUIDE_START + AppUtils.getUserName(), true)) {
            ThreadUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isVisible) {
                        builders = new ArrayList<>();

                        GuideBuilder guideBuilder = new GuideBuilder(getActivity());

                        guideBuilder.setTargetRect(DensityUtils.getScreenWidth(getActivity()) / 2, DensityUtils.getScreenHeight(getActivity()) / 2, 1, 1)
                                .setHighlightCorner(180)
                                .setHighlightPadding(1)
                                .setPage(new StartGuideCard())
                                .setGuideListener(mGuideListener, SP_IS_ABILITY_GUIDE_START)
                                .show(getActivity());

                        builders.add(guideBuilder);
                    }
                }
            }, 500);
        } else {
            showNewPlayerRightDialog();
        }
    }

    /**
     * Once per user, and only for overdueState 0, the overdue dialog is posted to the UI handler,
     * and the shown flag is written at once. After that it fills the counts, the recommended card
     * and the skin, then binds one view per ability group.
     */
    private void refreshInfo(AbilityHomeInfo info) {
        if (info.user.overdueState == 0) {
            if (!PrefsUtils.getBoolean("key_ability_is_shown_over_deadline_dialog" + AppUtils.getUserName(), false)) {
                AnalyticsUtils.trackEventName("alert_magic_overtime");
                ThreadUtils.getUiHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        jump2OverDeadlineDialog();
                    }
                });

                PrefsUtils.putBoolean("key_ability_is_shown_over_deadline_dialog" + AppUtils.getUserName(), true);
            }
        }
        mCrystalCount.setText(info.user.chance + "");
        mAbilityValue.setText(info.user.ability + "");
        mCard.setImageUrl(info.recommendCard.pic);
        mCard.setCardType(info.recommendCard.type);
        mCard.animateProgress(info.recommendCard.level, info.recommendCard.current, info.recommendCard.total, info
                .recommendCard.levelTotal, false, null);

        if (info.user.isAbilityVip) {//VIP界面
            showVipPage();
        } else {//普通界面
            showCommonPage();
        }

        // Group views are reused by their section-name tag and appended when missing, so groups
        // that share a name share one view, and the last group bound wins. A new adapter is set on
        // every load.
        if (info.abilities != null && !info.abilities.isEmpty()) {
            for (int i = 0; i < info.abilities.size(); i++) {
                final AbilityHomeInfo.AbilityGroup group = info.abilities.get(i);
                View v = mLLCardGroups.findViewWithTag(group.sectionName);
                if (v == null) {
                    v = View.inflate(getContext(), R.layout.layout_ability_group_item, null);
                    mLLCardGroups.addView(v);
                    v.setTag(group.sectionName);
                }
                ImageView ivQuestion = (ImageView) v.findViewById(R.id.iv_ability_group_item_question);
                ImageView ivIcon = (ImageView) v.findViewById(R.id.iv_ability_group_item_icon);
                TextView tvName = (TextView) v.findViewById(R.id.tv_ability_group_item_section_name);
                GridView gridView = (GridView) v.findViewById(R.id.gv_ability_group_item_grid);

                ImageLoader.getInstance().loadImage(group.sectionIconUrl, ivIcon, 0);
                tvName.setText(group.sectionName);
                // Only the first group gets the question icon, which opens the card level dialog.
                if (i == 0) {
                    ivQuestion.setVisibility(View.VISIBLE);
                    ivQuestion.setOnClickListener(new DebouncedClickListener(1) {
                        @Override
                        public void onDebouncedClick(View v) {
                            super.onDebouncedClick(v);
                            AbilityCardLevelDialog dialog = (AbilityCardLevelDialog) BaseDialog.createCenterDialog(getActivity(), AbilityCardLevelDialog.class, 0);
                            dialog.show(MainAbilityFragment.this);
                        }
                    });
                } else {
                    ivQuestion.setVisibility(View.GONE);
                }

                final AbilityCardAdapter adapter = new AbilityCardAdapter(getContext());
                adapter.setItems(group.sectionList);
                gridView.setAdapter(adapter);
                // A grid tap records an event, plays the card sound and opens the card; if the
                // card's new flag is set, it is cleared and the flag icon in the tapped cell is
                // hidden.
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                        AnalyticsUtils.trackEventName("b_magic_card");
                        getUIFragmentHelper().playMusic("music/ability/ability_card.mp3", false);
                        AbilityCardInfo abilityCardInfo = adapter.getItem(position);
                        jump2AbilityCard(abilityCardInfo);
                        if (PrefsUtils.getBoolean(ABILITY_CARD_NEW_FLAG + abilityCardInfo.abilityId + AppUtils.getUserName(), false)) {
                            PrefsUtils.putBoolean(ABILITY_CARD_NEW_FLAG + abilityCardInfo.abilityId + AppUtils
                                    .getUserName(), false);
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    view.findViewById(R.id.iv_ability_card_new_flag).setVisibility(View.GONE);
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    /**
     * Opens the card page with the given card under "ability_card_info" and no transition
     * animation; a null card is passed on as it is.
     */
    private void jump2AbilityCard(AbilityCardInfo info) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("ability_card_info", info);
        AbilityCardFragment homework = newFragment(getActivity(), AbilityCardFragment.class);
        homework.setArguments(bundle);
        homework.setAnimationType(AnimationType.ANIM_NONE);
        showFragment(homework);
    }

    /**
     * VIP skin: hides the upgrade tag and sets VIP artwork and colours. It sets the same views as
     * showCommonPage, so switching skins between loads replaces every part.
     */
    private void showVipPage() {
        mLibTag.setVisibility(View.INVISIBLE);
        mLibTag.setBackgroundResource(R.drawable.icon_ability_upgrade_vip);
        mLibName.setImageResource(R.drawable.icon_ability_vip_title);
        mElephant.setImageResource(R.drawable.anim_ability_elephant_vip_default);
        AnimationDrawable drawable = (AnimationDrawable) mElephant.getDrawable();
        if (drawable != null) {
            drawable.stop();
            drawable.start();
        }
        mVat.setImageResource(R.drawable.bg_ability_vip_vat);
        mPaoPao.setImageResource(R.drawable.bg_ability_vip_paopao);

        mEditionTop.setImageDrawable(getResources().getDrawable(R.drawable.bg_ability_vip_top));

        mLeft.setBackgroundColor(getActivity().getResources().getColor(com.cyvorio.dotread.R.color.color_fb8e2d));
        mRight.setBackgroundColor(getActivity().getResources().getColor(com.cyvorio.dotread.R.color.color_fb8e2d));
        mLeftShadow.setImageResource(R.drawable.bg_ability_left_vip_shadow);
        mLeftShadow.setBackgroundColor(getActivity().getResources().getColor(com.cyvorio.dotread.R.color.color_b96b0a));
        mRightShadow.setBackgroundColor(getActivity().getResources().getColor(com.cyvorio.dotread.R.color.color_b96b0a));
        mTower.setImageResource(R.drawable.bg_ability_vip_tower);
        mOuter.setBackgroundResource(R.drawable.bg_ability_vip_outer);
    }

    /**
     * Common skin: shows the upgrade tag with its text and sets the common artwork and colours.
     */
    private void showCommonPage() {
        mLibTag.setVisibility(View.VISIBLE);
        mLibTag.setText("升级");
        mLibTag.setBackgroundResource(R.drawable.icon_ability_upgrade);
        mLibName.setImageResource(R.drawable.icon_ability_common_title);
        mElephant.setImageResource(R.drawable.anim_ability_elephant_common_default);
        AnimationDrawable drawable = (AnimationDrawable) mElephant.getDrawable();
        if (drawable != null) {
            drawable.stop();
            drawable.start();
        }
        mVat.setImageResource(R.drawable.bg_ability_common_vat);
        mPaoPao.setImageResource(R.drawable.bg_ability_common_paopao);
        mEditionTop.setImageDrawable(getResources().getDrawable(R.drawable.bg_ability_common_top));

        mLeft.setBackgroundColor(getActivity().getResources().getColor(com.cyvorio.dotread.R.color.color_6274c8));
        mRight.setBackgroundColor(getActivity().getResources().getColor(com.cyvorio.dotread.R.color.color_6274c8));
        mLeftShadow.setImageResource(R.drawable.bg_ability_left_common_shadow);
        mLeftShadow.setBackgroundColor(getActivity().getResources().getColor(com.cyvorio.dotread.R.color.color_3047b2));
        mRightShadow.setBackgroundColor(getActivity().getResources().getColor(com.cyvorio.dotread.R.color.color_3047b2));
        mTower.setImageResource(R.drawable.bg_ability_common_tower);
        mOuter.setBackgroundResource(R.drawable.bg_ability_common_outer);
    }

    /**
     * Called on destroy; it ends the stored animators, resets the bubbles, stops the last elephant
     * animation and clears the power button image.
     */
    private void clearAnimation() {
        if (elephantAnimator != null) {
            elephantAnimator.end();
        }
        if (mCrystalAnimation != null) {
            mCrystalAnimation.end();
        }
        if (bubble != null) {
            bubble.reset();
        }
        if (drawable != null) {
            drawable.stop();
        }
        mPowerBtn.setImageDrawable(null);


    }

    /**
     * Needs loaded user data. VIP users get their shown flag reset to false and go straight to the
     * live course guide. For others, an experience user who hasn't seen the rights dialog gets it
     * once, and closing it opens the time dialog. A non-experience user who has seen it but not
     * the overdue version gets that once, and closing it opens the live guide. The two cases need
     * opposite isExperience values, so at most one shows; when neither does, the live guide runs
     * directly.
     */
    private void showNewPlayerRightDialog() {
        boolean showDialog = false;
        if (resultInfo.user.isAbilityVip) {
            PrefsUtils.putBoolean(ABILITY_HAS_SHOWN_NEW_PLAYER_RIGHT + AppUtils.getUserName(), false);
        } else {
            NewPlayerRightDialog newPlayerRightDialog = (NewPlayerRightDialog) BaseDialog.createCenterDialog
                    (getActivity(), NewPlayerRightDialog.class, 25);
            newPlayerRightDialog.setRightInfo(resultInfo.user);
            if (resultInfo.user.isExperience && !PrefsUtils.getBoolean(ABILITY_HAS_SHOWN_NEW_PLAYER_RIGHT +
                    AppUtils.getUserName(), false)) {
                showDialog = true;
                PrefsUtils.putBoolean(ABILITY_HAS_SHOWN_NEW_PLAYER_RIGHT + AppUtils.getUserName(), true);
                newPlayerRightDialog.setOnCancelListener(new FrameDialog.OnCancelListener() {
                    @Override
                    public void onCancel(BaseDialogFragment<?> dialog) {
                        // Marks the time dialog as opened from this dialog, so that closing it
                        // goes on to the live course guide.
                        mIsFromNewPlayerDialog = true;
                        showNewPlayerTimeDialog();
                    }
                });

                newPlayerRightDialog.show(this);
            }

            if (!resultInfo.user.isExperience && PrefsUtils.getBoolean(ABILITY_HAS_SHOWN_NEW_PLAYER_RIGHT + AppUtils
                        .getUserName(), false)
                && !PrefsUtils.getBoolean(ABILITY_HAS_HSWON_NEW_PLAYER_RIGHT_OVERDUE +
                    AppUtils.getUserName(), false)) {
                showDialog = true;
                PrefsUtils.putBoolean(ABILITY_HAS_HSWON_NEW_PLAYER_RIGHT_OVERDUE +
                        AppUtils.getUserName(), true);
                newPlayerRightDialog.setOnCancelListener(new FrameDialog.OnCancelListener() {
                    @Override
                    public void onCancel(BaseDialogFragment<?> dialog) {
                        showLiveCourseGuide();
                    }
                });

                newPlayerRightDialog.show(this);
            }
        }

        if (!showDialog) {
            showLiveCourseGuide();
        }
    }

    /**
     * Opens the live course guide once per course id per user. There has to be a recommended
     * course with a non-empty id, and it must differ from the stored one. The id is saved before
     * the dialog opens, so the same course never opens it twice.
     */
    private void showLiveCourseGuide() {
        String id = PrefsUtils.getString(ABILITY_LIVE_COURSE_ID + AppUtils.getUserName(), "");
        if (resultInfo != null && resultInfo.recommendCourse != null && !TextUtils.isEmpty(resultInfo.recommendCourse
                .courseId)) {
            if (id.equals(resultInfo.recommendCourse.courseId)) {
                return;
            }
            AnalyticsUtils.trackEventName("b_cours_recommend");
            PrefsUtils.putString(ABILITY_LIVE_COURSE_ID + AppUtils.getUserName(), resultInfo.recommendCourse.courseId);
            Bundle args = new Bundle();
            args.putSerializable("recommand_course_key", resultInfo.recommendCourse);
            AbilityLiveGuideDialog dialog = newFragment(getActivity(),
                    AbilityLiveGuideDialog.class);
            dialog.setArguments(args);
            showFragment(dialog);
        }
    }


    /**
     * A positive experienceTime replaces any running countdown with a new one from that many
     * seconds (e.g. 3600), hides the tip and slides the timer bar in. Zero, a negative value or no
     * data stops the countdown and shows the crystal tip instead.
     */
    private void refreshExperienceTime() {
        if (resultInfo != null && resultInfo.user.experienceTime > 0) {
            long expTime = resultInfo.user.experienceTime;
            if (mAdvanceTimer != null) {
                mAdvanceTimer.cancel();
            }
            mAdvanceTimer = new CountdownTimer();
            mAdvanceTimer.setListener(mTimeChangeListener);
            // The long value is cast to int before the countdown starts.
            mAdvanceTimer.setRemainingSeconds((int) expTime);
            mAdvanceTimer.start();
            mTopTipTxt.setVisibility(View.INVISIBLE);
            showTopTimerAnimation();
        } else {
            destoryTimer();
            mTopTimerLayout.setVisibility(View.INVISIBLE);
            mTopTipTxt.setVisibility(View.VISIBLE);
            mTopTipTxt.setText(getString(R.string.crystal_tip));
        }
    }

    /**
     * Setting the field to null after cancelling lets refreshExperienceTime create a new countdown
     * next time.
     */
    private void destoryTimer() {
        if (mAdvanceTimer != null) {
            mAdvanceTimer.cancel();
            mAdvanceTimer = null;
        }
    }

    private void destoryCourseTimer() {
        if (mCourseTimer != null) {
            mCourseTimer.cancel();
            mCourseTimer = null;
        }
    }

    /**
     * Stops the countdown and the animations so they don't run after the fragment is gone.
     */
    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        destoryTimer();
        clearAnimation();
    }

    public void setAbilitySceneListener(AbilitySceneListener listener) {
        mAbilitySceneListener = listener;
    }

    public static interface AbilitySceneListener {

    }

    /**
     * Creates a new time dialog on each call and stores it so the countdown listener can reach it;
     * it is seeded with the seconds from the countdown's start. Closing it goes on to the live
     * course guide only when mIsFromNewPlayerDialog is set, and then clears that flag.
     */
    private void showNewPlayerTimeDialog() {
        mNewPlayerTimeDialog = (NewPlayerTimeDialog) BaseDialog.createCenterDialog(getActivity(), NewPlayerTimeDialog
                .class, 25);
        mNewPlayerTimeDialog.setOnCancelListener(new FrameDialog.OnCancelListener() {
            @Override
            public void onCancel(BaseDialogFragment<?> dialog) {
                if (mIsFromNewPlayerDialog) {
                    showLiveCourseGuide();
                    mIsFromNewPlayerDialog = false;
                }
            }
        });
        mNewPlayerTimeDialog.showTime(mCurrentSeconds);
        mNewPlayerTimeDialog.show(this);
    }

    /**
     * Makes the timer bar visible when the animation starts and slides it from 0 down to 25 dp
     * over 400 ms; each call starts again from 0.
     */
    private void showTopTimerAnimation() {
        com.nineoldandroids.animation.ObjectAnimator animator2 = com.nineoldandroids.animation.ObjectAnimator.ofFloat(mTopTimerLayout, "translationY", new float[]{0.0F, DensityUtils.dip2px
                (25.0F)});
        animator2.setDuration(400L);
        animator2.addListener(new com.nineoldandroids.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
                super.onAnimationStart(animation);
                mTopTimerLayout.setVisibility(View.VISIBLE);
            }
        });
        animator2.start();
    }

    private void hideToTimerAnimation() {
        if (mIsShowTopTimer) {
            com.nineoldandroids.animation.ObjectAnimator animator2 = com.nineoldandroids.animation.ObjectAnimator.ofFloat(mTopTimerLayout, "translationY", new float[]{DensityUtils.dip2px
                    (25.0F), 0.0F});
            animator2.setDuration(400L);
            animator2.addListener(new com.nineoldandroids.animation.AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
                    super.onAnimationStart(animation);
                }
            });
            animator2.start();
            mIsShowTopTimer = false;
        }
    }
}
