/*
 * Runs a puzzle-level screen: a two-page pager (puzzle card page, then record page), a rolling
 * list of level types, a power bar, a gift image and a six-digit cold-time countdown. A PuzzleInfo
 * that arrives by friend broadcast fills the list, the bar, the gift icon and the VIP day count,
 * and is the state most handlers read. When power reaches the slot, the gift shakes, and tapping
 * it runs a card-fly animation. One-time guides, gated per user in preferences, chain from play to
 * power, then the boot animation, then puzzle and hero. The network path fetches piece state and
 * either opens a completion screen or reloads the card page.
 */
package com.cyvorio.rc.modules.sas;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.adapter.BaseFragmentPagerAdapter;
import com.solsabex.framework.app.fragment.AnimationType;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.app.widget.HSlidingPaneLayout;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.ThreadUtils;
import com.solsabex.framework.utils.ToastUtil;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.base.bean.HomeData;
import com.cyvorio.rc.base.bean.PieceState;
import com.cyvorio.rc.base.bean.PuzzleInfo;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.base.utils.TimeFormatUtils;
import com.cyvorio.rc.commons.dialog.PhoneValidator;
import com.cyvorio.rc.commons.widgets.guide.GuideBuilder;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.base.dialog.CommonDialog;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.sas.anim.PuzzleBootAnimator;
import com.cyvorio.rc.modules.sas.anim.PuzzleBootListener;
import com.cyvorio.rc.modules.sas.anim.CardFlyAnimator;
import com.cyvorio.rc.modules.sas.dialog.GradeSelectDialog;
import com.cyvorio.rc.modules.sas.dialog.SuperVipDialog;
import com.cyvorio.rc.modules.sas.guide.HeroCardGuide;
import com.cyvorio.rc.modules.sas.guide.PlayCardGuide;
import com.cyvorio.rc.modules.sas.guide.PowerCardGuide;
import com.cyvorio.rc.modules.sas.guide.PuzzleCardGuide;
import com.cyvorio.rc.modules.sas.widget.SASTigerListView;
import com.cyvorio.rc.modules.util.AlarmScheduler;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.modules.util.DialogHelper;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.ForbidSlideViewPager;
import com.cyvorio.rc.widgets.TigerListView;
import com.cyvorio.rc.widgets.indicator.CirclePageIndicator;
import com.cyvorio.rc.widgets.power.HorizontalPowerIndicatiorView;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosted under MainNavigationFragment. Most navigation taps and level starts are ignored while
 * animController reports a running animation.
 */
public class SasMainFragment extends BaseFragment<MainNavigationFragment> {

    @AttachViewId(R.id.rl_sas_parent)
    private RelativeLayout parentLayout;

    @AttachViewId(R.id.cold_time_status_view)
    private View coldTimeView;

    @AttachViewId(R.id.rl_sas_main_back)
    private RelativeLayout backLayout;

    @AttachViewId(R.id.iv_sas_main_gift)
    private ImageView giftImage;

    @AttachViewId(R.id.rl_sas_main_vip)
    private RelativeLayout vipLayout;

    @AttachViewId(R.id.time_0)
    private TextView timeView0;

    @AttachViewId(R.id.time_1)
    private TextView timeView1;

    @AttachViewId(R.id.time_2)
    private TextView timeView2;

    @AttachViewId(R.id.time_3)
    private TextView timeView3;

    @AttachViewId(R.id.time_4)
    private TextView timeView4;

    @AttachViewId(R.id.time_5)
    private TextView timeView5;

    @AttachViewId(R.id.tv_sas_vip_day)
    private TextView vipDayText;

    @AttachViewId(R.id.tv_sas_main_select_grade)
    private TextView gradeText;

    @AttachViewId(R.id.rl_sas_main_select_grade)
    private RelativeLayout gradeLayout;

    @AttachViewId(R.id.tv_sas_main_hero)
    private TextView heroText;

    @AttachViewId(R.id.viewPager)
    private ForbidSlideViewPager viewPager;

    @AttachViewId(R.id.indicator)
    private CirclePageIndicator pageIndicator;

    @AttachViewId(R.id.lv_sas_main_bottom)
    private SASTigerListView tigerListView;

    @AttachViewId(R.id.pb_sas_main)
    private HorizontalPowerIndicatiorView powerIndicator;

    @AttachViewId(R.id.rl_sas_main_frame_engery)
    private View energyFrame;

    @AttachViewId(R.id.fl_sas_anim)
    private FrameLayout animFrame;

    @AttachViewId(R.id.fl_sas_anim_alpha)
    private FrameLayout animAlphaFrame;

    @AttachViewId(R.id.iv_sas_anim_rotate)
    private ImageView animRotateImage;

    @AttachViewId(R.id.fl_iv_sas_anim_1)
    private ImageView animImage1;

    @AttachViewId(R.id.fl_iv_sas_anim_2)
    private ImageView animImage2;

    /**
     * Set when a PuzzleInfo arrives with changeGrade, and cleared only when a grade is picked in
     * GradeSelectDialog. While set, tapping a level start shows the change-grade dialog instead of
     * opening the level.
     */
    private boolean gradeChangePending = false;

    /**
     * Null until the first puzzle-info broadcast. The gift and start handlers return early while
     * it is null. onGet, the scroll-idle listener and the power-bar end listener read it directly,
     * so they depend on that broadcast having arrived.
     */
    private PuzzleInfo puzzleInfo;

    /**
     * Both pages are created only when the arguments carry a HomeData. cardFragment is pager index
     * 0, and the gift flow and guides read its bitmap and cells.
     */
    private PuzzleFragment cardFragment;
    private SasRecordFragment heroFragment;
    private BaseFragmentPagerAdapter pagerAdapter;

    /**
     * animController runs the reward card-fly animation. powerController runs the boot animation
     * after the power guide closes. Both report to the same animListener.
     */
    private CardFlyAnimator animController;
    private PuzzleBootAnimator powerController;

    /**
     * Created on first use and reused, so repeated shakes share one animation object.
     */
    private TranslateAnimation shakeAnimation;

    /**
     * Taken from the "bundle_args_online_grade" argument. It holds the selected grade that the
     * grade label, the puzzle id and the grade dialog use.
     */
    private HomeData onlineGrade;

    /**
     * Plays the click sound on every tap, even when the tap is then ignored. The gift case skips
     * the running-animation check here because onGiftClicked makes its own.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getUIFragmentHelper().playMusic("music/sas_play_click.mp3", false);
            switch (v.getId()) {
                case R.id.rl_sas_main_back:
                    if (!animController.isRunning()) {
                        finish();
                    }
                    break;
                case R.id.rl_sas_main_select_grade:
                    if (!animController.isRunning()) {
                        showGradeDialog();
                    }
                    break;
                case R.id.rl_sas_main_vip:
                    if (!animController.isRunning()) {
                        AnalyticsUtils.trackEventName("b_ai_purchase");
                        SasVipCenterFragment vipCenterFragment  = BaseFragment.newFragment(getActivity(), SasVipCenterFragment.class);
                        showFragment(vipCenterFragment);
                    }
                    break;
                case R.id.tv_sas_main_hero:
                    if (!animController.isRunning()) {
                        AnalyticsUtils.trackEventName("b_ai_hero");
                        PuzzleListFragment puzzleListFragment  = BaseFragment.newFragment(getActivity(), PuzzleListFragment.class);
                        showFragment(puzzleListFragment);
                    }
                    break;
                case R.id.iv_sas_main_gift:
                    onGiftClicked();
                    break;
            }
        }
    };

    @Override
    public void onCreateImpl(Bundle bundle) {
        // Hides the title bar and lets the fragment be closed by sliding.
        super.onCreateImpl(bundle);
        setTitleStyle(TITLE_STYLE_NONE);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        // Reads the same argument that onViewCreatedImpl reads again before building the pager.
        if (getArguments() != null) {
            onlineGrade = (HomeData) getArguments().getSerializable("bundle_args_online_grade");
        }
        // Inflated with no parent, so the layout's root layout parameters are not applied here.
        return View.inflate(getActivity(), R.layout.layout_sas_main, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Starts the looping background music. onDestroyImpl later replaces it with another track.
        getUIFragmentHelper().playMusic("music/sas_main_bgm.mp3", true);
        if (getArguments() != null) {
            onlineGrade = (HomeData) getArguments().getSerializable("bundle_args_online_grade");
            if(onlineGrade != null){
                if(onlineGrade.selectedGrade != null){
                    gradeText.setText(onlineGrade.selectedGrade.gradeName);
                }
                heroFragment = BaseFragment.newFragment(getActivity(), SasRecordFragment.class);
                cardFragment = BaseFragment.newFragment(getActivity(), PuzzleFragment.class);
                if(onlineGrade.selectedGrade != null){
                    // The card page loads the puzzle whose id is the selected grade's grade value.
                    cardFragment.puzzleId = onlineGrade.selectedGrade.grade;
                }
                pagerAdapter = new BaseFragmentPagerAdapter<>(getChildFragmentManager());
                List<BaseFragment<?>> listFragment = new ArrayList<>();
                // The order fixes the page indexes: 0 is the card page and 1 is the record page.
                // onGiftClicked relies on index 0.
                listFragment.add(cardFragment);
                listFragment.add(heroFragment);
                pagerAdapter.setItems(listFragment);
                viewPager.setAdapter(pagerAdapter);
                pageIndicator.setViewPager(viewPager);
            }
        }
        // The controllers are built after the pager, because PuzzleBootAnimator receives
        // cardFragment. Listeners are attached afterwards, because their handlers call
        // animController.isRunning.
        animController = new CardFlyAnimator(getActivity(), animAlphaFrame, animRotateImage, animFrame, animImage1, animImage2, animListener);
        powerController = new PuzzleBootAnimator(getActivity(), parentLayout, cardFragment, animListener);

        backLayout.setOnClickListener(clickListener);
        giftImage.setOnClickListener(clickListener);
        heroText.setOnClickListener(clickListener);
        vipLayout.setOnClickListener(clickListener);
        gradeLayout.setOnClickListener(clickListener);
        tigerListView.setOnScrollStatusChangeListener(scrollStatusListener);
        tigerListView.setOnClickStartListener(clickStartListener);
        powerIndicator.setOnAnimStatusChangeListener(powerAnimListener);
    }

    /**
     * Nothing happens until puzzle info exists and no card animation is running. With powerValue
     * 10 and powerSlot 10 (10 >= 10) the reward is claimable. On page 1 the pager switches to page
     * 0 and the animation starts 1200 ms later, or is skipped if the fragment has lost its
     * activity by then. On page 0 it starts at once. The shake stops in both cases; below the slot
     * only a toast is shown.
     */
    private void onGiftClicked(){
        if (puzzleInfo == null) {
            return;
        }
        if (animController.isRunning()) {
            return;
        }

        if(puzzleInfo.powerValue >= puzzleInfo.powerSlot) {
            if (viewPager.getCurrentItem() != 0){
                viewPager.setCurrentItem(0);
                ThreadUtils.getUiHandler().postDelayed(new Runnable() {
                    public void run() {
                        if (getActivity() == null) {
                            return;
                        }
                        startGiftAnim();
                    }
                }, 1200);
            } else {
                startGiftAnim();
            }
            stopGiftShake();
        } else {
            ToastUtil.showToast(getActivity(), "能量槽未满 继续努力");
        }
    }

    private void startGiftAnim(){
        // Flies from the screen centre to the target cell. nextPiece counts from 1, while
        // getCellView takes a zero-based index, so nextPiece 3 targets cell 2. The last argument
        // is 8 dp converted to pixels.
        animController.startAnimation(puzzleInfo, cardFragment.captureBitmap(), DensityUtils.getScreenWidth(getActivity()) / 2, DensityUtils.getScreenHeight(getActivity()) / 2, cardFragment.getCellView(puzzleInfo.nextPiece - 1), DensityUtils.dip2px(8.0F));
    }

    private void startGiftShake(){
        if(shakeAnimation == null){
            // Moves the gift up by 6 dp and back over 260 ms each way, repeating until
            // stopGiftShake cancels it.
            shakeAnimation = new TranslateAnimation(0,0,0,-DensityUtils.dip2px(6.0F));
            shakeAnimation.setDuration(260);
            shakeAnimation.setRepeatCount(Animation.INFINITE);
            shakeAnimation.setRepeatMode(Animation.REVERSE);
        }
        giftImage.startAnimation(shakeAnimation);
    }

    private void stopGiftShake(){
        // Does nothing if the shake was never started, because the animation is created only in
        // startGiftShake.
        if(shakeAnimation != null){
            shakeAnimation.cancel();
            giftImage.clearAnimation();
        }
    }

    /**
     * All four guides use the same two gates. A per-user master flag "sp_show_sas_play_guide",
     * defaulting to true, turns every guide off when false. Each guide also has its own per-user
     * flag, cleared right after showing, so it appears once per user. A null target view shows
     * nothing and leaves the flag set.
     */
    private void showPlayGuide(View view){
        if (view != null) {
            if(!PrefsUtils.getBoolean("sp_show_sas_play_guide" + AppUtils.getUserName(), true)){
                return;
            }
            if (PrefsUtils.getBoolean("sp_sas_show_play" + AppUtils.getUserName(), true)) {
                new GuideBuilder(getActivity()).setTargetView(view).setAlpha(180).setHighlightPadding(30).addComponent(new PlayCardGuide()).setGuideListener(guideListener, "boot_sas_first_card").show(this);
                PrefsUtils.putBoolean("sp_sas_show_play" + AppUtils.getUserName(), false);
            }
        }
    }

    private void showPowerGuide(View view){
        if (view != null) {
            if(!PrefsUtils.getBoolean("sp_show_sas_play_guide" + AppUtils.getUserName(), true)){
                return;
            }
            if (PrefsUtils.getBoolean("sp_sas_show_power" + AppUtils.getUserName(), true)) {
                new GuideBuilder(getActivity()).setTargetView(view).setAlpha(180).setHighlightPadding(5).addComponent(new PowerCardGuide()).setGuideListener(guideListener, "boot_sas_first_power").show(this);
                // Animates the bar to a full state while the power guide is up. The later call
                // after the guide sets the real value.
                powerIndicator.animateProgress(0, 500, 500);
                PrefsUtils.putBoolean("sp_sas_show_power" + AppUtils.getUserName(), false);
            }
        }
    }

    private void showPuzzleGuide(View view){
        if (view != null) {
            if(!PrefsUtils.getBoolean("sp_show_sas_play_guide" + AppUtils.getUserName(), true)){
                return;
            }
            if (PrefsUtils.getBoolean("sp_sas_show_puzzle" + AppUtils.getUserName(), true)) {
                // Uses shape 3 and a 20 px highlight padding, unlike the other guides.
                new GuideBuilder(getActivity()).setTargetView(view).setAlpha(180).setHighlightPadding(20).addComponent(new PuzzleCardGuide()).setShape(3).setGuideListener(guideListener, "boot_sas_first_puzzle").show(this);
                PrefsUtils.putBoolean("sp_sas_show_puzzle" + AppUtils.getUserName(), false);
            }
        }
    }

    private void showHeroGuide(View view){
        if (view != null) {
            if(!PrefsUtils.getBoolean("sp_show_sas_play_guide" + AppUtils.getUserName(), true)){
                return;
            }
            if (PrefsUtils.getBoolean("sp_sas_show_hero_card" + AppUtils.getUserName(), true)) {
                new GuideBuilder(getActivity()).setTargetView(view).setAlpha(180).setHighlightPadding(5).setHighlightCorner(5).addComponent(new HeroCardGuide()).setGuideListener(guideListener, "boot_sas_first_hero_card").show(this);
                PrefsUtils.putBoolean("sp_sas_show_hero_card" + AppUtils.getUserName(), false);
            }
        }
    }

    /**
     * Drives the guide chain by key. Closing the play guide opens the fake-play fragment. The
     * "action_fake_play_boot_finish" broadcast then shows the power guide. Closing the power guide
     * stops the shake, starts the boot animation and moves the bar to the real value. The boot end
     * shows the puzzle guide, and closing that shows the hero guide. Closing the hero guide ends
     * the chain with nothing further.
     */
    private GuideBuilder.GuideListener guideListener = new GuideBuilder.GuideListener() {
        @Override
        public void onShown(String key) {

        }

        @Override
        public void onDismiss(String key) {
            if (!TextUtils.isEmpty(key)) {
                if ("boot_sas_first_card".equals(key)) {
                    SasFakePlayFragment fakePlayFragment = BaseFragment.newFragment(getActivity(), SasFakePlayFragment.class);
                    showFragment(fakePlayFragment);
                } else if ("boot_sas_first_power".equals(key)) {
                    stopGiftShake();
                    // Reads puzzleInfo and cardFragment, so the power guide must come after a
                    // puzzle-info broadcast.
                    powerController.start(puzzleInfo, cardFragment.captureBitmap());
                    powerIndicator.animateProgress(powerIndicator.getProgress(), puzzleInfo.powerValue, puzzleInfo.powerSlot);
                } else if ("boot_sas_first_puzzle".equals(key)) {
                    showHeroGuide(heroText);
                }
            }
        }
    };

    @Override
    public Class<? extends BaseFragment<?>>[] getFriendsTags(Bundle bundle) {
        // These two fragment classes are returned as this fragment's friends, the group whose
        // data-change notifications reach onFriendsDataChange.
        return new Class[]{
                SasGradeListFragment.class,
                SasSelectGradeFragment.class,
        };
    }

    public void showGradeDialog(){
        // The dialog opens only when a grade is already selected, because it is seeded from
        // onlineGrade. A failed creation returns null and is skipped.
        if (onlineGrade != null && onlineGrade.selectedGrade != null) {
            GradeSelectDialog gradeSelectDialog = (GradeSelectDialog) BaseDialog.createCenterDialog(getActivity(),GradeSelectDialog.class, 0);
            BaseDialog.create(getActivity(), GradeSelectDialog.class, 0, 0, null);
            if (gradeSelectDialog != null) {
                gradeSelectDialog.setAnimStyle(null);
                gradeSelectDialog.gradeInfo = onlineGrade;
                gradeSelectDialog.setGradeSelectListener(gradeSelectListener);
                gradeSelectDialog.show(this);
            }
        }
    }

    /**************************************************
     * 和服务器交互的方法
     **************************************************/

    @Override
    public void onPreAction(int action, int type) {
        super.onPreAction(action, type);
        // Shows the content view before each request instead of a loading state.
        showContent();
    }

    @Override
    public DataResponse onProcess(int action, int type, Object... extras) {
        // Ignores action, type and extras. Every request is a GET of the piece-state URL, parsed
        // into a PieceState.
        String url = ApiUrls.getPuzzlePieceStateUrl();
        RequestBuilder<PieceState> builder = new RequestBuilder<>();
        return builder.get(url, new PieceState(), -1);
    }

    @Override
    public void onGetCache(int action, int type, DataResponse cache) {
        super.onGetCache(action, type, cache);
    }

    @Override
    public void onGet(int action, int type, DataResponse result, Object... extras) {
        super.onGet(action, type, result, extras);
        // The cast assumes onProcess produced the response. Only the open pieces, power and next
        // piece are copied into the current puzzleInfo.
        PieceState state = (PieceState) result;
        puzzleInfo.openPieces = state.openPieces;
        puzzleInfo.powerValue = state.powerValue;
        puzzleInfo.nextPiece = state.nextPiece;
        // The puzzle is complete when every cell is open, for example 12 open pieces on a 3 by 4
        // grid. Otherwise the card page reloads its finished state.
        if (puzzleInfo.openPieces.size() == puzzleInfo.pieceRow * puzzleInfo.pieceColumn) {
            PuzzleCompleteFragment completeFragment = newFragment(getActivity(), PuzzleCompleteFragment.class);
            completeFragment.setAnimationType(AnimationType.ANIM_NONE);
            completeFragment.setPuzzleInfo(puzzleInfo);
            completeFragment.setPanelSlideListener(new HSlidingPaneLayout.PanelSlideListener() {
                @Override
                public void onPanelSlide(View view, float slideOffset) {

                }

                @Override
                public void onPanelOpened(View view) {

                }

                @Override
                public void onPanelClosed(View view) {
                    // Once the completion screen slides closed, the card page reloads its star
                    // status.
                    cardFragment.loadStarStatus();
                }
            });
            showFragment(completeFragment);
        } else {
            cardFragment.loadFinishedState();
        }
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // Releases the rolling list along with the view, since it belongs to this view hierarchy.
        tigerListView.release();
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        // Handles two kinds of broadcast: the fake-play finish, and any action that
        // PuzzleNotifier.PUZZLE_INFO_ACTIONS matches. A matched action without a
        // "data_puzzle_info_new" extra is ignored.
        String action = intent.getStringExtra(BroadcastActions.ACTION_KEY);
        if("action_fake_play_boot_finish".equals(action)){
            showPowerGuide(energyFrame);
        } else if (PhoneValidator.matches(PuzzleNotifier.PUZZLE_INFO_ACTIONS, action)) {
            PuzzleInfo _puzzleInfo = (PuzzleInfo) intent.getSerializableExtra("data_puzzle_info_new");
            if (_puzzleInfo != null) {
                puzzleInfo = _puzzleInfo;
                // Full reveal is turned off once guides are disabled or the play guide has already
                // been shown. Otherwise cardFragment keeps its current setting.
                if(!PrefsUtils.getBoolean("sp_show_sas_play_guide" + AppUtils.getUserName(), true)
                        || !PrefsUtils.getBoolean("sp_sas_show_play" + AppUtils.getUserName(), true)) {
                    cardFragment.setRevealAll(false);
                }
                // Applies the cold-time state before the list gets its data, so a frozen first
                // item hides the list before it renders.
                applyPuzzleList(puzzleInfo.typeList);
                tigerListView.setHideTitle(false);
                tigerListView.setDatas(puzzleInfo.typeList);
                tigerListView.scrollToTarget();
                powerIndicator.animateProgress(powerIndicator.getProgress(), puzzleInfo.powerValue, puzzleInfo.powerSlot);
                // The gift icon is looked up by name from nextPiece, so nextPiece 4 uses
                // "sas_puzzle_icon_4_selector". getIdentifier returns 0 when no such drawable
                // exists, which leaves the icon unchanged.
                int giftResId = getResources().getIdentifier("sas_puzzle_icon_" + puzzleInfo.nextPiece + "_selector", "drawable",
                        getActivity().getPackageName());
                if (giftResId > 0) {
                    giftImage.setImageResource(giftResId);
                }
                vipDayText.setText(puzzleInfo.remainderTime + "天");
                // Sends an empty-bundle notification to the friend fragments after the screen has
                // been updated.
                notifyFriendsDataChange(new Bundle());
                // The selected grade is stored only when one is set.
                if (onlineGrade != null && onlineGrade.selectedGrade != null) {
                    PrefsUtils.putString("sp_args_grade_id"+ AppUtils.getUserName(), onlineGrade.selectedGrade.grade);
                }
                // The pending flag stays set after the dialog closes, so starting a level asks
                // again until a grade is chosen.
                if(puzzleInfo.changeGrade){
                    gradeChangePending = true;
                    showChangeGradeDialog();
                }
            }
        }
    }

    /**
     * When the list stops scrolling, the current knowId and throughType are saved per user.
     * onAnimEnd compares them to decide whether to roll again, and the play guide then points at
     * the visible start button.
     */
    TigerListView.ScrollStatusListener scrollStatusListener = new TigerListView.ScrollStatusListener() {
        @Override
        public void onScrollIdle() {
            PrefsUtils.putString("sp_sas_last_knowid_" + AppUtils.getUserName(), puzzleInfo.knowId);
            PrefsUtils.putString("sp_sas_last_through_type_" + AppUtils.getUserName(), puzzleInfo.throughType);
            showPlayGuide(tigerListView.getCurrentStartButton());
        }
    };

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // Stops the shake and cancels any card animation so neither keeps running after
        // destruction. The null check covers a fragment destroyed before its view was set up.
        stopGiftShake();
        if (animController != null) {
            animController.cancelAnimation();
        }

        getUIFragmentHelper().playMusic("music/fem_talk.mp3", true);
    }

    // The back key is swallowed until the hero card guide has been shown.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!PrefsUtils.getBoolean("sp_sas_show_hero_card" + AppUtils.getUserName(), true)) {
                return super.onKeyDown(keyCode, event);
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
        // Returning true consumes the back key, so back does nothing while the hero guide flag is
        // still true.
        return true;
    }

    /**
     * Checks run in order. The click is ignored while the card animation runs or puzzle info is
     * missing. Locked items and an unclaimed reward (power at or above the slot) show a toast. A
     * VIP purchase with non-zero remaining time is required; otherwise the super-VIP dialog opens.
     * A question-bank update check returning true, or a failed energy check for 5, stops here. A
     * pending grade change shows its dialog. Otherwise the level info fragment opens with the
     * puzzle info and the item.
     */
    private SASTigerListView.OnStartClickListener clickStartListener = new SASTigerListView.OnStartClickListener() {
        @Override
        public void onStartClick(PuzzleInfo.TypeItem item, boolean locked) {
            if (animController.isRunning()) {
                return;
            }
            if (puzzleInfo == null) {
                return;
            }
            if (locked) {
                ToastUtil.showToast(getActivity(), "现在还不可以闯关哦");
                return;
            }
            if (puzzleInfo.powerValue >= puzzleInfo.powerSlot) {
                ToastUtil.showToast(getActivity(), "您有奖励卡片未领取，领取后开始闯关！");
                return;
            }
            if (puzzleInfo.haveBuyAdaptVip && puzzleInfo.remainderTime != 0) {
                if (AppUtils.checkQuestionBankUpdate(getActivity(), 1)) {
                    return;
                }
                if (getUIFragmentHelper().checkEnergy(5)) {
                    if(gradeChangePending){
                        showChangeGradeDialog();
                        return;
                    }
                    AnalyticsUtils.trackEventName("b_ai_level");
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("params_puzzle_info", puzzleInfo);
                    bundle.putSerializable("params_sas_item_info", item);
                    SasInfoFragment infoFragment = BaseFragment.newFragment(getActivity(), SasInfoFragment.class);
                    infoFragment.setArguments(bundle);
                    showFragment(infoFragment);
                    return;
                }
            }else {
                SuperVipDialog superVipDialog = (SuperVipDialog) BaseDialog.createCenterDialog(getActivity(), SuperVipDialog.class, 30);
                superVipDialog.show(SasMainFragment.this);
            }
        }
    };

    /**************
     * 体力值引导动画相关
     */

    private HorizontalPowerIndicatiorView.AnimStatusListener powerAnimListener = new HorizontalPowerIndicatiorView.AnimStatusListener() {
        @Override
        public void onAnimStart(int statusType, int lastCount) {
            // The raise sound plays only when the two counts differ.
            if(statusType != lastCount){
                getUIFragmentHelper().playMusic("music/sas_main_score_raise.mp3", false);
            }
        }

        @Override
        public void onProgressReachThreshold(int lastCount, int count) {
            // Reaching the threshold starts the gift shake, marking the reward as ready.
            startGiftShake();
        }

        @Override
        public void onAnimEnd(int lastCount, int count) {
            // Missing keys default to "", so on the first run the comparison differs and the list
            // rolls.
            String puzzleId = PrefsUtils.getString("sp_sas_last_knowid_" + AppUtils.getUserName(), "");
            // The list rolls only when the stored through type or knowId differ from the current
            // puzzle, that is, when the level changed since the last scroll stop. The rolling
            // sound plays only if the first item has no cold time left.
            if (!PrefsUtils.getString("sp_sas_last_through_type_" + AppUtils.getUserName(), "").equals(puzzleInfo.throughType)
                    || !(puzzleInfo.knowId).equals(puzzleId)) {
                tigerListView.startRoll();
                if (puzzleInfo.typeList != null && puzzleInfo.typeList.size() > 0 && puzzleInfo.
                        typeList.get(0).thawTime <= 0) {
                    ThreadUtils.getUiHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            getUIFragmentHelper().playMusic("music/sas_main_tiger_rolling.mp3", false);
                        }
                    });
                }
            }
        }
    };

    /**
     * Shared by both animators, so swiping is locked during either animation. onBootEnd also runs
     * after a card-fly, but the once-only flag shows the puzzle guide a single time.
     */
    private PuzzleBootListener animListener = new PuzzleBootListener() {
        @Override
        public void onBootStart(PuzzleInfo puzzleInfo, View energyView) {
            viewPager.setScrollable(false);
        }

        @Override
        public void onBootEnd(PuzzleInfo puzzleInfo, View energyView) {
            viewPager.setScrollable(true);
            // Only a non-null energy view is hidden, followed by a reload of this fragment's
            // default data with argument 2.
            if(energyView != null){
                energyView.setVisibility(View.GONE);
                loadDefaultData(2);
            }
            showPuzzleGuide(cardFragment.getCellView(2));
        }
    };

    private void showChangeGradeDialog(){
        CommonDialog commonDialog = DialogHelper.showMessageDialog(getContext(), "更换年级", "更换年级", "取消", "真厉害,本年级所有关卡\n均已通过,快去挑战更高\n年级的闯关吧！", new DialogHelper.OnDialogItemSelectListener() {
            @Override
            public void onItemSelected(BaseDialog dialog, int index) {
                // Index 0, the confirm choice, opens the grade picker. Any choice then dismisses
                // this dialog if it is still shown.
                if (index == 0) {
                    showGradeDialog();
                }
                if(dialog != null && dialog.isShown()){
                    dialog.dismiss();
                }
            }
        });
        if (commonDialog.getRootView() != null) {
            commonDialog.getRootView().setOnTouchListener(null);
        }
        commonDialog.show(this);
    }

    private GradeSelectDialog.GradeSelectListener gradeSelectListener = new GradeSelectDialog.GradeSelectListener() {
        @Override
        public void onGradeSelected(HomeData.GradeProgress gradeProgress) {
            AnalyticsUtils.trackEventName("b_ai_grade");
            gradeText.setText(gradeProgress.gradeName);
            onlineGrade.selectedGrade = gradeProgress;
            cardFragment.loadPuzzleById(onlineGrade.selectedGrade.grade);
            gradeChangePending = false;
        }
    };

    /*********************************
     * 定时器相关(冻结定时器)
     **********************************/
    public interface TimeChangeListener {
        /**
         * The time passed is the remaining cold time in seconds, fed to the six-digit display.
         */
        public void onTimeChanged(int time);

        public void onColdTimeEnd();
    }

    /**
     * Only the first item's thawTime counts, in seconds. With 90, the list hides, the digits show,
     * and an alarm is set for 90 * 1000 = 90000 ms carrying the user name and grade. A null or
     * empty list changes nothing. A zero or negative value shows the list and hides the countdown.
     */
    private void applyPuzzleList(List<PuzzleInfo.TypeItem> itemList) {
        if (itemList != null && itemList.size() > 0) {
            final int coldTime = itemList.get(0).thawTime;

            if (coldTime > 0) {
                coldTimeView.setVisibility(View.VISIBLE);
                tigerListView.setVisibility(View.INVISIBLE);
                tigerListView.setSelection(0);
                tigerListView.setSASTimeChangeListener(new TimeChangeListener() {
                    @Override
                    public void onTimeChanged(int time) {
                        showColdTimeDigits(time);
                    }

                    @Override
                    public void onColdTimeEnd() {
                        // When the countdown ends, the list is restored, the listener detached so
                        // it fires once, and the card page reloaded with default data 2.
                        coldTimeView.setVisibility(View.INVISIBLE);
                        tigerListView.setVisibility(View.VISIBLE);
                        tigerListView.setSASTimeChangeListener(null);
                        cardFragment.loadDefaultData(2);
                    }
                });
                Intent intent = new Intent("com.cyvorio.rc.action.COLD_TIME_END_ALARM");
                Bundle bundle = new Bundle();
                bundle.putString("cold_time_user_flag", AppUtils.getUserName());
                bundle.putSerializable("bundle_args_online_grade", onlineGrade);
                // The grade is saved on a separate thread so the store write stays off the UI
                // thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        GradInfoStore.saveGradInfo(onlineGrade);
                    }
                }).start();
                intent.putExtras(bundle);
                AlarmScheduler.setAlarm(Integer.MAX_VALUE, coldTime * 1000, intent);
                showColdTimeDigits(coldTime);
            } else {
                coldTimeView.setVisibility(View.INVISIBLE);
                tigerListView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void showColdTimeDigits(int time){
        // Splits the formatted string into one character per view, and the last view takes the
        // rest. For "0123456" the views show 0, 1, 2, 3, 4 and "56". The string needs at least
        // five characters, or substring throws.
        String coldTimeStr = TimeFormatUtils.formatSeconds(time);
        timeView0.setText(coldTimeStr.substring(0, 1));
        timeView1.setText(coldTimeStr.substring(1, 2));
        timeView2.setText(coldTimeStr.substring(2, 3));
        timeView3.setText(coldTimeStr.substring(3, 4));
        timeView4.setText(coldTimeStr.substring(4, 5));
        timeView5.setText(coldTimeStr.substring(5, coldTimeStr.length()));
    }
}
