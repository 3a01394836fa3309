/*
 * Shows the reading-role screen. It fetches the role list and reading resources, downloads the
 * resource pack while the loading view shows progress, and renders the chosen role's level, stars,
 * props, animated spine character and leading-word prompts. Each load is a numbered action handled
 * in onPreAction, onProcess and onGet; broadcasts and taps pick the number, and onGet stores the
 * response in roleData, clamps currentRoleIndex and calls refreshRoleInfo. refreshRoleInfo
 * rebuilds the views for currentRole and, through setupSpine, swaps in a new spine fragment whose
 * load callback starts leading words and the intro. A first-run guide chain, a daily reward dialog
 * and the VIP reward views sit on top of this.
 */
package com.cyvorio.rc.modules.reading;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.dd.spine.SpineFragment;
import com.dd.spine.SpineIdleListener;
import com.dd.spine.SpineLoadListener;
import com.dd.spine.SpineViewListener;
import com.nineoldandroids.animation.ValueAnimator;
import com.solsabex.coretext.model.Units;
import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.activity.NavigateActivity;
import com.solsabex.framework.app.fragment.BaseDialogFragment;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.service.event.EventChain;
import com.solsabex.framework.io.download.FileDownloader;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.ThreadUtils;
import com.cyvorio.rc.base.bean.AvatarProp;
import com.cyvorio.rc.base.bean.BookPassInfo;
import com.cyvorio.rc.base.bean.ReadingMediaInfo;
import com.cyvorio.rc.base.bean.ReadingRoleResult;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.base.utils.FileUtils2;
import com.cyvorio.rc.base.utils.TimeFormatUtils;
import com.cyvorio.rc.commons.widgets.ProgressLoadingView;
import com.cyvorio.rc.commons.widgets.guide.GuideBuilder;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.idiom.dialog.MessageDialog;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.reading.adapter.PropAdapter;
import com.cyvorio.rc.modules.reading.adapter.RoleIconPagerAdapter;
import com.cyvorio.rc.modules.reading.dialog.CoinRewardDialog;
import com.cyvorio.rc.modules.reading.dialog.ReadingDialog;
import com.cyvorio.rc.modules.reading.dialog.ReadingPropInfoDialog;
import com.cyvorio.rc.modules.reading.dialog.UpgradeSuccessDialog;
import com.cyvorio.rc.modules.reading.guide.ReadingRoleInfoAchieveGuide;
import com.cyvorio.rc.modules.reading.guide.ReadingRoleInfoAnimGuide;
import com.cyvorio.rc.modules.reading.guide.ReadingRoleInfoStarGuide;
import com.cyvorio.rc.modules.reading.leadingwords.LeadingWordsManager;
import com.cyvorio.rc.modules.reading.level.RoleConfig;
import com.cyvorio.rc.modules.reading.level.RoleInfo;
import com.cyvorio.rc.modules.reading.level.WordBank;
import com.cyvorio.rc.modules.reading.reward.RewardPropDialogEvent;
import com.cyvorio.rc.modules.reading.reward.RewardWordDialogEvent;
import com.cyvorio.rc.modules.reading.role.BookPage;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.DebouncedClickListener;
import com.cyvorio.rc.widgets.HorizontalListView;
import com.cyvorio.rc.widgets.RatingBar;
import com.cyvorio.rc.widgets.SuperViewPager.SuperViewPager;

import java.util.HashMap;

public class ReadingRoleInfoFragment extends BaseFragment<MainNavigationFragment> implements AndroidFragmentApplication.Callbacks {

    /**
     * Turns a downloaded/total count into a percentage on the loading view. Multiplying before
     * dividing keeps integer precision: 512 of 2048 gives 51200 / 2048 = 25. A total of zero is
     * skipped, so an unknown size never divides by zero.
     */
    private void showProgress(int byCountIndex, int byCountTotal) {
        if (byCountTotal != 0) {
            ((ProgressLoadingView) this.getLoadingView()).setProgress(byCountIndex * 100 / byCountTotal);
        }
    }

    @AttachViewId(R.id.iv_spine_left)
    private ImageView spineLeftView;
    @AttachViewId(R.id.iv_spine_right)
    private ImageView spineRightView;

    @AttachViewId(R.id.iv_prop_info)
    private ImageView propInfoView;

    @AttachViewId(R.id.iv_light1)
    private ImageView light1View;

    @AttachViewId(R.id.iv_light2)
    private ImageView light2View;

    @AttachViewId(R.id.iv_light3)
    private ImageView light3View;

    @AttachViewId(R.id.rl_anim_for_click)
    private RelativeLayout clickAnimLayout;

    @AttachViewId(R.id.lav_reading_reward_box)
    private LottieAnimationView rewardBoxView;

    @AttachViewId(R.id.iv_reading_teacher)
    private ImageView teacherView;

    @AttachViewId(R.id.tv_reading_invite_bubble)
    private TextView inviteBubbleView;

    /**
     * The role being shown. It is always the entry at currentRoleIndex in roleData.roleList once a
     * load has arrived. Click handlers check it for null because taps can come before the first
     * response.
     */
    private RoleInfo currentRole;
    /**
     * Spine controller for currentRole. setupSpine replaces it on every refresh, and the
     * leading-words manager is pointed at the new one each time.
     */
    private BookPage spineHelper;
    private SpineFragment spineFragment;
    @AttachViewId(R.id.horizontalListView)
    private HorizontalListView roleListView;
    /**
     * Rebuilt by refreshRoleInfo for each role. The instance created in onViewCreatedImpl only
     * fills the list until the first refresh.
     */
    private PropAdapter roleItemAdapter;
    /**
     * Holds the endless pulse, sway and glow animations so onDestroyImpl can end them.
     */
    private com.nineoldandroids.animation.AnimatorSet animatorSet;
    private RoleIconPagerAdapter roleIconAdapter;
    /**
     * True while the role pager panel is slid down. The frame touch listener and the back key use
     * it to close the panel before anything else.
     */
    private boolean roleSelectorOpen;
    /**
     * Reset to a new WordBank on every load and role change, then handed to the leading-words
     * manager when the spine finishes loading.
     */
    private WordBank rewardTracker;
    /**
     * Colour and music settings built from currentRole's id and level. Both applyRoleBackground
     * and the leading-words setup read it.
     */
    private RoleConfig roleTheme;
    private LeadingWordsManager leadingWordsHelper;
    /**
     * Fetched from the framework's service lookup in onViewCreatedImpl and released in
     * onDestroyImpl. Reward dialogs from reading results are posted through it.
     */
    private EventChain eventChain;
    @AttachViewId(R.id.rl_spine_background)
    RelativeLayout spineBackground;
    @AttachViewId(R.id.rl_leadingWord_container)
    RelativeLayout leadingWordContainer;
    @AttachViewId(R.id.iv_back)
    ImageView backButton;
    @AttachViewId(R.id.rl_middle)
    RelativeLayout middleLayout;
    @AttachViewId(R.id.tv_level)
    TextView levelText;
    @AttachViewId(R.id.rb_star)
    RatingBar starBar;
    @AttachViewId(R.id.tv_last_daoju)
    TextView lastPropText;
    @AttachViewId(R.id.tv_daoju)
    TextView propText;
    @AttachViewId(R.id.rl_daoju)
    RelativeLayout propLayout;
    @AttachViewId(R.id.tv_manji)
    TextView maxLevelText;
    @AttachViewId(R.id.btn_ok)
    TextView confirmButton;
    @AttachViewId(R.id.iv_select_role_shutiao)
    ImageView roleSelectArrow;
    @AttachViewId(R.id.iv_select_role_icon)
    ImageView roleIconView;
    @AttachViewId(R.id.iv_reading_achievement)
    ImageView achievementIcon;
    @AttachViewId(R.id.tv_reading_achievement_count)
    TextView achievementCountText;
    @AttachViewId(R.id.iv_reading_rank)
    ImageView rankIcon;
    @AttachViewId(R.id.ll_select_role)
    RelativeLayout selectRoleLayout;
    @AttachViewId(R.id.iv_left)
    ImageView leftArrow;
    @AttachViewId(R.id.iv_right)
    ImageView rightArrow;
    @AttachViewId(R.id.rl_pager)
    RelativeLayout pagerContainer;
    @AttachViewId(R.id.viewPager)
    SuperViewPager rolePager;
    @AttachViewId(R.id.rl_frame)
    RelativeLayout frameLayout;
    @AttachViewId(R.id.rl_frame_anim)
    RelativeLayout frameAnimLayout;

    /**
     * Each guide preference key has the user name appended, so every account on the device gets
     * its own first-run guide.
     */
    private final String roleInfoGuideKey = "sp_reading_role_info_guide_v2";
    /**
     * The three guide keys are passed to GuideBuilder and come back to guideListener.onDismiss,
     * which uses them to chain one guide into the next.
     */
    private final String guideAnimKey = "guide_anim";
    private final String guideStarKey = "guide_star";
    private final String guideAchieveKey = "guide_achieve";

    /**
     * Overwritten in onViewCreatedImpl from the arguments or preferences. In onGet it is clamped
     * to the length of the role list.
     */
    private int currentRoleIndex = 1;
    // message 1 carries the resource download progress
    private Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    showProgress(msg.arg1, msg.arg2);
                    break;
            }
        }
    };
    /**
     * The latest role list and account state from the server. Each media-info response replaces
     * it, and refreshRoleInfo, the reward dialog and the click handlers all read from it.
     */
    private ReadingMediaInfo roleData;

    // message 11 hides the invite bubble after its delay
    private Handler delayHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 11:
                    inviteBubbleView.setVisibility(View.GONE);
                    break;
            }
        }
    };

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // Turns off the framework's swipe gesture for this screen.
        setSlideable(false);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.reading_role_info2, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        eventChain = (EventChain) getSystemService("svs_event_chain");
        // A role_position argument of 0 or more wins. The -1 default means no argument was given,
        // and then the index last saved by refreshRoleInfo for this user is used, or 1 if none was
        // saved.
        int position = getArguments().getInt("role_position", -1);
        if (position >= 0) {
            currentRoleIndex = position;
        } else {
            currentRoleIndex = PrefsUtils.getInt("sp_current_role_position" + AppUtils.getUserName(), 1);
        }
        // Needs leadingWordContainer, which is already bound to its view here. setVisibleToUser,
        // onResumeImpl and onPauseImpl all guard against this field still being null.
        leadingWordsHelper = new LeadingWordsManager(this, leadingWordContainer);
        // All tappable views share one debounced listener, which tells them apart by view id.
        backButton.setOnClickListener(clickListener);
        middleLayout.setOnClickListener(clickListener);
        roleIconView.setOnClickListener(clickListener);
        roleSelectArrow.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);
        // The upgrade/enter button gets a red background when the user's sex field is "1" and a
        // blue one in every other case, including a missing value.
        if (TextUtils.equals(AppUtils.getUserInfo().sex, "1")) {
            confirmButton.setBackgroundResource(R.drawable.read_btn_red);
        } else {
            confirmButton.setBackgroundResource(R.drawable.read_btn_blue);
        }
        achievementIcon.setOnClickListener(clickListener);
        rankIcon.setOnClickListener(clickListener);
        rewardBoxView.setOnClickListener(clickListener);
        selectRoleLayout.setOnClickListener(clickListener);
        leftArrow.setOnClickListener(clickListener);
        rightArrow.setOnClickListener(clickListener);
        spineLeftView.setOnClickListener(clickListener);
        spineRightView.setOnClickListener(clickListener);
        propInfoView.setOnClickListener(clickListener);
        clickAnimLayout.setOnClickListener(clickListener);
        teacherView.setOnClickListener(clickListener);
        // While the role panel is open, any touch on the frame closes it and is consumed, so the
        // touch does not reach the views below. When the panel is closed, touches pass through.
        frameLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (roleSelectorOpen) {
                    setRoleSelectorOpen(false);
                    return true;
                }
                return false;
            }
        });
        roleItemAdapter = new PropAdapter(this.getContext());
        roleListView.setAdapter(roleItemAdapter);
        roleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Both branches open the same prop info dialog, filled with the tapped prop and the
            // current role's level, level name and id. Items only exist after refreshRoleInfo has
            // set currentRole, so currentRole is set when this runs.
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                AvatarProp propInfo = roleItemAdapter.getItem(position);
                if (propInfo.isShow) {
                    ReadingPropInfoDialog infoDialog = (ReadingPropInfoDialog) BaseDialog.createCenterDialog(getActivity(), ReadingPropInfoDialog.class, 20);
                    infoDialog.propInfo = propInfo;
                    infoDialog.level = currentRole.level;
                    infoDialog.roleName = currentRole.levelName;
                    infoDialog.roleId = currentRole.roleId;
                    infoDialog.show(ReadingRoleInfoFragment.this);
                } else {
                    ReadingPropInfoDialog infoDialog = (ReadingPropInfoDialog) BaseDialog.createCenterDialog(getActivity(), ReadingPropInfoDialog.class, 20);
                    infoDialog.propInfo = propInfo;
                    infoDialog.level = currentRole.level;
                    infoDialog.roleName = currentRole.levelName;
                    infoDialog.roleId = currentRole.roleId;
                    infoDialog.show(ReadingRoleInfoFragment.this);
                }
            }
        });

        // The hide is posted, not done at once, so it runs after the current layout work.
        // setRoleSelectorOpen later uses pagerContainer's height as the distance for its slide.
        pagerContainer.post(new Runnable() {
            @Override
            public void run() {
                pagerContainer.setVisibility(View.GONE);
            }
        });
        roleIconAdapter = new RoleIconPagerAdapter(getContext());
        rolePager.setAdapter(roleIconAdapter);
        rolePager.setOnItemClickListener(new SuperViewPager.OnItemClickListener<RoleIconView>() {
            // Finds the tapped role in roleData by id and makes it current. If no id matches,
            // currentRole and currentRoleIndex keep their old values and the refresh redraws the
            // same role.
            @Override
            public void onItemClick(RoleIconView item, int position) {
                for (int i = 0; i < roleData.roleList.size(); i++) {
                    if (item.role.roleId.equals(roleData.roleList.get(i).roleId)) {
                        currentRole = roleData.roleList.get(i);
                        currentRoleIndex = i;
                    }
                }
                leadingWordsHelper.hideWindow();
                // Load type 0 means a user-driven switch. refreshRoleInfo then shows no first-run
                // guide and does not start the leading words.
                refreshRoleInfo(0);
                setRoleSelectorOpen(false);
                // Saves the chosen role under the user id; the analytics parameter reads back the
                // id just stored.
                PrefsUtils.putString("sp_current_role_id" + AppUtils.getUserId(), currentRole.roleId);
                PrefsUtils.putString("sp_current_role_name" + AppUtils.getUserId(), currentRole.name);
                HashMap<String, String> umParams = new HashMap<>();
                umParams.put("role", PrefsUtils.getString("sp_current_role_id" + AppUtils.getUserId(), ""));
                AnalyticsUtils.trackEvent("new_books_role_choose", umParams);
            }
        });
        // The pulse animation and the first load (action 1, load type 2) start together. The
        // loading view covers the screen until the spine's load callback calls showContent.
        playRoleAnimation();
        loadData(1, 2);
    }

    private void playRoleAnimation() {
        // Posted so the widths used for the pivots are measured before they are read.
        selectRoleLayout.post(new Runnable() {
            @Override
            public void run() {
                animatorSet = new com.nineoldandroids.animation.AnimatorSet();
                // The selector pivots near its top centre, 8 dp down, so the ±10° rotation swings
                // it from the top. The icon pivots at its top edge, so it grows downward.
                com.nineoldandroids.view.ViewHelper.setPivotX(selectRoleLayout, selectRoleLayout.getWidth() / 2);
                com.nineoldandroids.view.ViewHelper.setPivotY(selectRoleLayout, 8 * Units.ONE_DP);
                com.nineoldandroids.view.ViewHelper.setPivotX(roleIconView, roleIconView.getWidth() / 2);
                com.nineoldandroids.view.ViewHelper.setPivotY(roleIconView, 0.0f);
                com.nineoldandroids.animation.ObjectAnimator animator1 = com.nineoldandroids.animation.ObjectAnimator.ofFloat(roleIconView, "scaleX", new float[]{1.0f, 1.1f});
                animator1.setRepeatCount(ValueAnimator.INFINITE);
                animator1.setRepeatMode(ValueAnimator.REVERSE);
                animator1.setDuration(1000L);
                com.nineoldandroids.animation.ObjectAnimator animator2 = com.nineoldandroids.animation.ObjectAnimator.ofFloat(roleIconView, "scaleY", new float[]{1.0f, 1.1f});
                animator2.setRepeatCount(ValueAnimator.INFINITE);
                animator2.setRepeatMode(ValueAnimator.REVERSE);
                animator2.setDuration(1000L);

                // light1 shrinks to half size and fades to 10% while light2 and light3 grow and
                // brighten. In reverse-repeat mode this makes the glows pulse against each other.
                com.nineoldandroids.animation.ObjectAnimator lightAnimator1 = com.nineoldandroids.animation.ObjectAnimator.ofFloat(light1View, "scaleX", new float[]{1.0f, 0.5f});
                lightAnimator1.setRepeatCount(ValueAnimator.INFINITE);
                lightAnimator1.setRepeatMode(ValueAnimator.REVERSE);
                lightAnimator1.setDuration(1000L);
                com.nineoldandroids.animation.ObjectAnimator lightAnimator2 = com.nineoldandroids.animation.ObjectAnimator.ofFloat(light1View, "scaleY", new float[]{1.0f, 0.5f});
                lightAnimator2.setRepeatCount(ValueAnimator.INFINITE);
                lightAnimator2.setRepeatMode(ValueAnimator.REVERSE);
                lightAnimator2.setDuration(1000L);

                com.nineoldandroids.animation.ObjectAnimator lightAnimator3 = com.nineoldandroids.animation.ObjectAnimator.ofFloat(light1View, "alpha", new float[]{1.0f, 0.1f});
                lightAnimator3.setRepeatCount(ValueAnimator.INFINITE);
                lightAnimator3.setRepeatMode(ValueAnimator.REVERSE);
                lightAnimator3.setDuration(1000L);

                com.nineoldandroids.animation.ObjectAnimator lightAnimator4 = com.nineoldandroids.animation.ObjectAnimator.ofFloat(light2View, "scaleX", new float[]{0.5f, 1.0f});
                lightAnimator4.setRepeatCount(ValueAnimator.INFINITE);
                lightAnimator4.setRepeatMode(ValueAnimator.REVERSE);
                lightAnimator4.setDuration(1000L);
                com.nineoldandroids.animation.ObjectAnimator lightAnimator5 = com.nineoldandroids.animation.ObjectAnimator.ofFloat(light2View, "scaleY", new float[]{0.5f, 1.0f});
                lightAnimator5.setRepeatCount(ValueAnimator.INFINITE);
                lightAnimator5.setRepeatMode(ValueAnimator.REVERSE);
                lightAnimator5.setDuration(1000L);

                com.nineoldandroids.animation.ObjectAnimator lightAnimator6 = com.nineoldandroids.animation.ObjectAnimator.ofFloat(light2View, "alpha", new float[]{0.3f, 1.0f});
                lightAnimator6.setRepeatCount(ValueAnimator.INFINITE);
                lightAnimator6.setRepeatMode(ValueAnimator.REVERSE);
                lightAnimator6.setDuration(1000L);

                com.nineoldandroids.animation.ObjectAnimator lightAnimator7 = com.nineoldandroids.animation.ObjectAnimator.ofFloat(light3View, "scaleX", new float[]{0.5f, 1.0f});
                lightAnimator7.setRepeatCount(ValueAnimator.INFINITE);
                lightAnimator7.setRepeatMode(ValueAnimator.REVERSE);
                lightAnimator7.setDuration(800L);
                com.nineoldandroids.animation.ObjectAnimator lightAnimator8 = com.nineoldandroids.animation.ObjectAnimator.ofFloat(light3View, "scaleY", new float[]{0.5f, 1.0f});
                lightAnimator8.setRepeatCount(ValueAnimator.INFINITE);
                lightAnimator8.setRepeatMode(ValueAnimator.REVERSE);
                lightAnimator8.setDuration(800L);

                com.nineoldandroids.animation.ObjectAnimator lightAnimator9 = com.nineoldandroids.animation.ObjectAnimator.ofFloat(light3View, "alpha", new float[]{0.3f, 0.7f});
                lightAnimator9.setRepeatCount(ValueAnimator.INFINITE);
                lightAnimator9.setRepeatMode(ValueAnimator.REVERSE);
                lightAnimator9.setDuration(800L);

                com.nineoldandroids.animation.ObjectAnimator animator3 = com.nineoldandroids.animation.ObjectAnimator.ofFloat(selectRoleLayout, "rotation", new float[]{-10f, 10f});
                animator3.setRepeatCount(ValueAnimator.INFINITE);
                animator3.setRepeatMode(ValueAnimator.REVERSE);
                animator3.setDuration(1000L);
                // With nineoldandroids, setDuration on the set applies this 1000 ms to every child
                // animation, and the shared interpolator eases each swing in and out.
                animatorSet.setDuration(1000L);
                animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
                animatorSet.playTogether(animator1, animator2, animator3,
                        lightAnimator1, lightAnimator2, lightAnimator4, lightAnimator5, lightAnimator7, lightAnimator8,
                        lightAnimator3, lightAnimator6, lightAnimator9);
                animatorSet.start();
            }
        });
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // Releases the event chain created for this fragment, so no more reward events are posted
        // through it after destroy.
        eventChain.release();
        if (animatorSet != null) {
            // Every child repeats forever, so the set has to be ended here or it would keep
            // running against the destroyed views.
            animatorSet.end();
            animatorSet = null;
        }
        mainHandler.removeCallbacksAndMessages(null);
        delayHandler.removeCallbacksAndMessages(null);
        // Stops the leading-words prompts before the handlers go away, so no more prompts are
        // scheduled for this screen.
        leadingWordsHelper.stop();
        // The handlers and the progress callback are cleared only after their queued messages are
        // removed. A download still running in onProcess would then find mainHandler null and
        // drop its progress reports.
        mainHandler = null;
        delayHandler = null;
        progressCallback = null;
    }

    @Override
    public void onPreAction(int actionType, int loadType) {
        super.onPreAction(actionType, loadType);
        // Actions 1, 2, 3 and 5 show the blocking loading view. Actions 4, 6 and 7 reload in the
        // background without it.
        if (actionType == 1
                || actionType == 2
                || actionType == 3
                || actionType == 5) {
            getLoadingView().showDefaultLoading();
        }
    }

    @Override
    public DataResponse onProcess(int actionType, int loadType, Object... objects) {
        // every action but the role upgrade (5) reloads the role list and the reading resources
        if (actionType == 1 || actionType == 2 || actionType == 3
                || actionType == 7 || actionType == 6
                || actionType == 4) {
            // Fetches the media info first, because its URL, MD5 and version drive the resource
            // download that follows in the same call.
            String url = ApiUrls.getReadingMediaUrl();
            ReadingMediaInfo data = new ReadingMediaInfo();
            DataResponse response = new RequestBuilder<>().get(url, data, -1L);
            ReadingMediaInfo busData = (ReadingMediaInfo) response;
            // Checks the cached resource pack against the server's MD5 and version and downloads
            // it if needed, reporting progress through progressCallback to the main-thread
            // handler.
            FileUtils2.downloadResource(FileUtils2.getRootDir(),
                    FileUtils2.getCacheDir(), busData.mediaUrl,
                    busData.mediaMd5, "ChineseReadingResouce_Version", null, busData.mediaVersion, progressCallback);
            // Returns the media response, not the download result, so onGet gets the role list for
            // this action.
            return response;
        } else if (actionType == 5) {
            // Upgrades currentRole by id. currentRole must already be set, which the btn_ok
            // handler checks before it requests action 5.
            String url = ApiUrls.getRoleUpgradeUrl(currentRole.roleId);
            return new RequestBuilder<>().get(url, new ReadingRoleResult(), -1L);
        }
        return super.onProcess(actionType, loadType, objects);
    }

    @Override
    public void onGet(int actionType, int loadType, DataResponse response, Object... objects) {
        super.onGet(actionType, loadType, response, objects);
        // Actions 1, 2, 3, 4 and 7 fully rebuild the screen. The action number is passed to
        // refreshRoleInfo as its load type, so only action 1 can show the guide and start the
        // leading words.
        if (actionType == 1
                || actionType == 2
                || actionType == 3
                || actionType == 7
                || actionType == 4) {
            // Replaced here and again inside refreshRoleInfo; the instance made inside
            // refreshRoleInfo is the one the spine setup later uses.
            rewardTracker = new WordBank();
            roleData = (ReadingMediaInfo) response;
            // currentRoleIndex comes from the arguments, from saved preferences, or defaults to 1.
            // An index past the end of a shorter role list falls back to the last role.
            if (currentRoleIndex >= roleData.roleList.size()) {
                currentRoleIndex = roleData.roleList.size() - 1;
            }
            currentRole = roleData.roleList.get(currentRoleIndex);
            refreshRoleInfo(actionType);
            // Runs after the refresh and shows the daily reward dialog at most once per server
            // day.
            showRewardDialog();
        }
        if (actionType == 1) {
            HashMap<String, String> umParams = new HashMap<>();
            umParams.put("role", PrefsUtils.getString("sp_current_role_id" + AppUtils.getUserId(), ""));
            AnalyticsUtils.trackEvent("new_books_role_details", umParams);
        } else if (actionType == 5) {
            // After an upgrade, a silent action 7 reloads the role list so the new level shows up.
            // The success dialog is opened at the same time, without waiting for that reload.
            loadData(7, 2);
            final UpgradeSuccessDialog dialog = (UpgradeSuccessDialog) BaseDialog.createCenterDialog(getActivity(), UpgradeSuccessDialog.class, 0);
            ReadingRoleResult result = (ReadingRoleResult) response;
            final RoleInfo role = result.role;
            dialog.levelInfo = role;
            dialog.show(this);
            // The coin dialog opens only after the upgrade dialog is cancelled and only when the
            // upgraded role gave coins, so the two never stack.
            dialog.setOnCancelListener(new BaseDialogFragment.OnCancelListener() {
                @Override
                public void onCancel(BaseDialogFragment<?> dialogHost) {
                    if (role.coin > 0) {
                        CoinRewardDialog rewardDialog = (CoinRewardDialog) BaseDialog.createCenterDialog(getActivity(), CoinRewardDialog.class, 0);
                        rewardDialog.coinCount = role.coin;
                        rewardDialog.show(ReadingRoleInfoFragment.this);
                    }
                }
            });
        } else if (actionType == 6) {
            // Action 6 follows a payment. It refreshes roleData and currentRole and redraws only
            // the VIP reward views, not the rest of the role screen.
            roleData = (ReadingMediaInfo) response;
            if (currentRoleIndex >= roleData.roleList.size()) {
                currentRoleIndex = roleData.roleList.size() - 1;
            }
            currentRole = roleData.roleList.get(currentRoleIndex);
            showRewardDialog();
            // These VIP views change only when the account is super VIP; otherwise they keep their
            // layout defaults. With the award taken the teacher shows, and without it the reward
            // box shows. The invite bubble appears only when the award is untaken and the user has
            // not joined the group.
            if (roleData.isSuperVip) {
                teacherView.setVisibility(roleData.isGetSuperAward ? View.VISIBLE : View.GONE);
                rewardBoxView.setVisibility(roleData.isGetSuperAward ? View.GONE : View.VISIBLE);
                if (!roleData.isGetSuperAward && !roleData.isJoinWx) {
                    inviteBubbleView.setVisibility(View.VISIBLE);
                    delayHandler.sendEmptyMessageDelayed(11, 5 * 1000);
                } else {
                    inviteBubbleView.setVisibility(View.GONE);
                }
            }
        }
    }

    private void showRewardDialog() {
        // Needs reading cards and a visible fragment. Comparing formatted days means the dialog
        // shows once per calendar day: a last show on one day and a server timestamp on the next
        // give different strings and a dialog.
        if (roleData.readingCard > 0 && isShown()) {
            long rewardDialogTime = PrefsUtils.getLong("reading_reward_dialog_time" + AppUtils.getUserName(), 0L);
            long serverTime = roleData.timestamp;
            String old = TimeFormatUtils.formatDay(rewardDialogTime);
            String now = TimeFormatUtils.formatDay(serverTime);
            if (!TextUtils.equals(old, now)) {
                final MessageDialog messageDialog = (MessageDialog) BaseDialog.createCenterDialog(getActivity(), MessageDialog.class, 20);
                messageDialog.setIconResource(R.drawable.icon_reading_rewards);
                messageDialog.setShowClose(false);
                messageDialog.setTitle("每日奖励");
                messageDialog.setTitleStyle(getResources().getColor(com.cyvorio.dotread.R.color.color_ff6536), 18, true);
                View view = View.inflate(getActivity(), R.layout.dialog_reading_rewards_month, null);
                TextView cardCountText = (TextView) view.findViewById(R.id.card_count);
                TextView remindTimeText = (TextView) view.findViewById(R.id.remmind_time);
                cardCountText.setText(String.format(getActivity().getString(R.string.reading_reward_cardcount), roleData.readingCard));
                String lastTimeText = AppUtils.buildRewardText(getActivity(), roleData.remainderTime, roleData.superRemainderTime, roleData.popType);
                // An empty reminder is made INVISIBLE, not GONE, so the dialog layout keeps the
                // same space.
                if (TextUtils.isEmpty(lastTimeText)) {
                    remindTimeText.setVisibility(View.INVISIBLE);
                } else {
                    remindTimeText.setText(lastTimeText);
                }
                messageDialog.setCustomViews(new View[]{view});
                messageDialog.setOkButton("领取", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        messageDialog.dismiss();
                    }
                });
                messageDialog.show(this);
                // The stored time is the device clock at the moment of showing. The next call
                // compares its day with the next server timestamp.
                PrefsUtils.putLong("reading_reward_dialog_time" + AppUtils.getUserName(), Long.valueOf(System.currentTimeMillis()));
            }
        }
    }

    /**
     * Colours the given view from the role config. It does nothing until both currentRole and
     * roleTheme exist. Color.parseColor throws IllegalArgumentException for a string it cannot
     * parse, so the config has to give a valid colour such as "#RRGGBB".
     */
    private void applyRoleBackground(View rl_spine_background) {
        if (currentRole != null && roleTheme != null) {
            String color = roleTheme.backgroundColor;
            if (!TextUtils.isEmpty(color)) {
                rl_spine_background.setBackgroundColor(Color.parseColor(color));
            }
        }
    }

    /**
     * Opening slides the frame down from one panel height above to its place over 300 ms, then
     * shows the pager and dims the frame at 50% black. Closing slides it back up.
     */
    private void setRoleSelectorOpen(boolean roleSelectorOpen) {
        if (roleSelectorOpen) {
            this.roleSelectorOpen = true;
            roleIconView.setImageResource(R.drawable.picture_book_select_roles2);
            Animation animation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, -pagerContainer.getHeight(), Animation.ABSOLUTE, 0);
            animation.setDuration(300);
            animation.setInterpolator(new DecelerateInterpolator());
            frameAnimLayout.startAnimation(animation);
            pagerContainer.setVisibility(View.VISIBLE);
            frameLayout.setBackgroundColor(getContext().getResources().getColor(com.cyvorio.dotread.R.color.color_black_50));
            // Posted so the pager, now visible, has been laid out before it is scrolled to the
            // current role.
            rolePager.post(new Runnable() {
                @Override
                public void run() {
                    rolePager.setCurrentItem(currentRoleIndex);
                }
            });
        } else {
            this.roleSelectorOpen = false;
            roleIconView.setImageResource(R.drawable.picture_book_select_roles1);
            Animation animation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, -pagerContainer.getHeight());
            animation.setDuration(300);
            animation.setInterpolator(new DecelerateInterpolator());
            frameAnimLayout.startAnimation(animation);
            // The pager is hidden only when the slide-up ends, so it stays visible while it moves.
            // The dim background is cleared at once.
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    pagerContainer.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            frameLayout.setBackgroundDrawable(null);
        }
    }

    /**
     * Load type is 0 for user switches, or the action number when it comes from onGet. Only 1
     * allows the first-run guide and the start of leading words. The order of steps matters: the
     * role config has to exist before the spine setup and the background colour read it.
     */
    private void refreshRoleInfo(int loadType) {
        // Clears this role's "not played" flag, so it counts as seen once it has been shown.
        PrefsUtils.putBoolean("reading_not_played_role_" + currentRole.roleId, false);
        rewardTracker = new WordBank();
        roleTheme = new RoleConfig(currentRole.roleId, currentRole.level);
        // Plays the role and level's music on a loop, replacing whatever music the previous role
        // played.
        getUIFragmentHelper().playAudio(roleTheme.getBackgroundMusicUrl(), true);
        this.leadingWordsHelper.hideWindow();
        if (loadType == 1) {
            // The guide flag defaults to true, so a user with no stored value sees the guide. It
            // is set to false only when the last guide in the chain is dismissed.
            if (PrefsUtils.getBoolean(roleInfoGuideKey + AppUtils.getUserName(), true)) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showRoleGuide();
                    }
                });
            }
        }
        // Keeps the selector pager on the same role as the arrows and the saved index, and skips
        // the call when it is already there.
        if (rolePager.getCurrentItem() != currentRoleIndex) {
            rolePager.setCurrentItem(currentRoleIndex);
        }
        // Saves the index per user name, so the next launch without a role_position argument opens
        // on this role.
        PrefsUtils.putInt("sp_current_role_position" + AppUtils.getUserName(), currentRoleIndex);
        levelText.setText(currentRole.levelName);
        // The bar is sized to the role's maximum level and filled to its current level, for
        // example 5 stars with 3 lit.
        starBar.setStarCount(currentRole.maxLevel);
        starBar.setStar(currentRole.level);
        if (roleData.canGainAchieveNum > 0) {
            achievementCountText.setVisibility(View.VISIBLE);
            achievementCountText.setText(roleData.canGainAchieveNum + "");
        } else {
            achievementCountText.setVisibility(View.GONE);
        }

        // The label follows needUpgrade, and the btn_ok handler checks the same flag to choose
        // between upgrading and opening the bookshelf.
        if (currentRole.needUpgrade) {
            confirmButton.setText("角色进阶");
        } else {
            confirmButton.setText("进入书架");
        }
        setupSpine(loadType);
        // The checks run in order. A finished role at max level gets the max-level note, then a
        // role with every prop gets the all-props note, and only otherwise is the prop progress
        // shown.
        if (currentRole.done && currentRole.level == currentRole.maxLevel) {
            maxLevelText.setVisibility(View.VISIBLE);
            maxLevelText.setText("您已满级，请期待新版本的角色进阶");
            propLayout.setVisibility(View.INVISIBLE);
        } else if (currentRole.havePropCount == currentRole.propCount) {
            maxLevelText.setVisibility(View.VISIBLE);
            maxLevelText.setText("所有道具已获得");
            propLayout.setVisibility(View.INVISIBLE);
        } else {
            propLayout.setVisibility(View.VISIBLE);
            maxLevelText.setVisibility(View.INVISIBLE);
            // Shows owned props over total with the owned count and slash in orange. With 2 of 5
            // the text reads "2/" in orange followed by 5.
            Spanned pText = Html.fromHtml("已得道具<font color='#fe6434'>" + currentRole.havePropCount + "/</font>" + currentRole.propCount);
            propText.setText(pText);
            // Books still to read is the required count minus the finished count; for example 10
            // needed and 7 finished shows 3.
            lastPropText.setText("" + (currentRole.needAllBookCount - currentRole.finishCount));
        }
        // The first role hides the left arrow, the last role hides the right one, and roles in
        // between show both. This matches the bounds checks in the spine arrow click cases.
        if (currentRoleIndex == 0) {
            spineLeftView.setVisibility(View.GONE);
            spineRightView.setVisibility(View.VISIBLE);
        } else if (currentRoleIndex == roleData.roleList.size() - 1) {
            spineLeftView.setVisibility(View.VISIBLE);
            spineRightView.setVisibility(View.GONE);
        } else {
            spineLeftView.setVisibility(View.VISIBLE);
            spineRightView.setVisibility(View.VISIBLE);
        }


        // More than four props get 20 dp gaps in the list, and four or fewer get none.
        if (currentRole.propCount > 4) {
            roleListView.setDividerWidth(20 * Units.ONE_DP);
        } else {
            roleListView.setDividerWidth(0);
        }

        if (roleData.isSuperVip) {
            teacherView.setVisibility(roleData.isGetSuperAward ? View.VISIBLE : View.GONE);
            rewardBoxView.setVisibility(roleData.isGetSuperAward ? View.GONE : View.VISIBLE);
            if (!roleData.isGetSuperAward && !roleData.isJoinWx) {
                inviteBubbleView.setVisibility(View.VISIBLE);
                // Each refresh for a qualifying VIP posts a new 5-second hide. Earlier pending
                // hides are not removed, so an earlier one can hide the bubble sooner.
                delayHandler.sendEmptyMessageDelayed(11, 5 * 1000);
            } else {
                inviteBubbleView.setVisibility(View.GONE);
            }
        }

        // A new adapter is made for each role, so the list's state does not carry over from the
        // previous role.
        roleItemAdapter = new PropAdapter(getActivity());
        roleListView.setAdapter(roleItemAdapter);
        roleItemAdapter.roleItem = currentRole;
        roleItemAdapter.setItems(currentRole.propList);

        // The pager adapter gets the whole list and the current role, so the selected icon matches
        // currentRole.
        roleIconAdapter.selectedRole = currentRole;
        roleIconAdapter.setRoles(roleData.roleList);
    }

    private void setupSpine(final int requestType) {
        // A new BookPage for each refresh carries the role id, level, mood and props. The
        // leading-words manager is moved to it right away, so prompts drive the new character.
        spineHelper = new BookPage(this, currentRole.roleId, currentRole.level, currentRole.mood, currentRole.propList);
        leadingWordsHelper.setListener(spineHelper);
        spineHelper.setSpineViewListener(new SpineViewListener() {
            @Override
            public void onSpineView(View binder) {
                // Applies the role colour to the spine view and the background behind it as soon
                // as the spine view exists.
                applyRoleBackground(binder);
                applyRoleBackground(spineBackground);
            }
        });
        spineHelper.setSpineIdleListener(new SpineIdleListener() {
            @Override
            public void onIdle() {
                // When the character goes idle, prompts resume only if no prompt window is open.
                if (!leadingWordsHelper.isWindowShowing()) {
                    leadingWordsHelper.resume();
                }
            }
        });
        spineHelper.setSpineLoadListener(new SpineLoadListener() {
            @Override
            public void onLoaded(View binder) {
                // Runs once the spine is loaded. It reads the fields as they are then, so it uses
                // the latest tracker, theme, role and data. Only load type 1 starts the prompts;
                // later refreshes rely on the idle callback to resume them.
                leadingWordsHelper.setup(rewardTracker, spineHelper, roleTheme, currentRole, roleData);
                if (requestType == 1) {
                    leadingWordsHelper.start();
                }
                spineHelper.playIntro();
                // Ends the loading state shown by onPreAction.
                showContent();
                // Clears the loaded spine view's background, leaving the background behind it to
                // show the role colour.
                binder.setBackgroundDrawable(null);
            }
        });
        // Each refresh replaces the child fragment in the spine container, which drops the
        // previous role's spine fragment.
        spineFragment = (SpineFragment) Fragment.instantiate(getActivity(), SpineFragment.class.getName());
        spineFragment.setSpine(spineHelper);
        android.support.v4.app.FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.rl_spine_container, spineFragment);
        transaction.commit();
    }

    @Override
    public void setVisibleToUser(boolean isVisible) {
        super.setVisibleToUser(isVisible);
        // leadingWordsHelper only exists after onViewCreatedImpl, so visibility changes before
        // init are ignored.
        if (this.isInited()) {
            this.leadingWordsHelper.setEnabled(isVisible);
            this.leadingWordsHelper.setReady(isVisible);
        }
    }

    @Override
    public void onResumeImpl() {
        super.onResumeImpl();
        // Resume and pause can come before the view is created, so the helper may still be null
        // here.
        if (leadingWordsHelper != null) {
            leadingWordsHelper.setReady(true);
        }
    }

    @Override
    public void onPauseImpl() {
        super.onPauseImpl();
        if (leadingWordsHelper != null) {
            leadingWordsHelper.setReady(false);
        }
    }

    private DebouncedClickListener clickListener = new DebouncedClickListener(2) {
        @Override
        public void onDebouncedClick(View view) {
            switch (view.getId()) {
                case R.id.iv_back:
                    finish();
                    break;
                case R.id.btn_ok:
                    if (currentRole != null) {
                        if (currentRole.needUpgrade) {
                            AnalyticsUtils.trackEventName("b_books_upgrade");
                            // Requests action 5, whose response reloads the roles and opens the
                            // upgrade dialog in onGet.
                            loadData(5, 2);
                        } else {
                            Bundle args = new Bundle();
                            args.putString("roleId", currentRole.roleId);
                            args.putString("roleUrl", currentRole.getAvatarUrl());
                            args.putString("roleName", currentRole.levelName);
                            // The bookshelf gets the whole media response and the role's level;
                            // the level is stored boxed as a Serializable.
                            args.putSerializable("roleList", roleData);
                            args.putSerializable("level", currentRole.level);
                            BookRackFragment bookRaclFragment = BaseFragment
                                    .newFragment(getActivity(), BookRackFragment.class);
                            bookRaclFragment.setArguments(args);
                            showFragment(bookRaclFragment);
                        }
                    }
                    break;
                case R.id.rl_middle:
                    if (currentRole != null) {
                        AnalyticsUtils.trackEventName("new_books_roleSpreview");
                        // Copies this fragment's own arguments, so values such as role_position go
                        // on to the upgrade preview, with the role name added.
                        Bundle arg = new Bundle(getArguments());
                        arg.putString("roleName", currentRole.name);
                        ReadingUpgradeFragment readingUpgradeFragment = BaseFragment.newFragment(getActivity(), ReadingUpgradeFragment.class);
                        readingUpgradeFragment.setArguments(arg);
                        readingUpgradeFragment.itemType = currentRole.level;
                        readingUpgradeFragment.roleId = currentRole.roleId;
                        showFragment(readingUpgradeFragment);
                    }
                    break;
                case R.id.iv_prop_info:
                    final ReadingDialog dialog = (ReadingDialog) BaseDialog.createCenterDialog(getActivity(), ReadingDialog.class, 0);
                    dialog.setTitle("规则说明");
                    dialog.getSubTitleView().setGravity(Gravity.TOP | Gravity.LEFT);
                    dialog.setSubTitle(getContext().getResources().getString(R.string.reading_game_info));
                    dialog.showSingleButton();
                    dialog.setShowCloseButton(false);
                    dialog.setRightButton("我知道了", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    break;
                case R.id.iv_reading_achievement:
                    AnalyticsUtils.trackEventName("new_books_center");
                    BookCenterFragment bookCenterFragment = BaseFragment.newFragment(getActivity(), BookCenterFragment.class);
                    showFragment(bookCenterFragment);
                    break;
                case R.id.iv_reading_rank:
                    AnalyticsUtils.trackEventName("new_books_ranking");
                    ReadingRankFragment readingRankFragment = BaseFragment.newFragment(getActivity(), ReadingRankFragment.class);
                    showFragment(readingRankFragment);
                    break;
                // The reward box, teacher and bubble all open the group info screen. The
                // super-award event is tracked only for a VIP who has not yet claimed it.
                case R.id.lav_reading_reward_box:
                case R.id.iv_reading_teacher:
                case R.id.tv_reading_invite_bubble:
                    if (roleData != null) {
                        if (roleData.isSuperVip && !roleData.isGetSuperAward) {
                            AnalyticsUtils.trackEventName("b_books_super_lingqu_index");
                        }
                        ReadingGroupInfoFragment readingGroupInfoFragment = BaseFragment.newFragment(getActivity(), ReadingGroupInfoFragment.class);
                        showFragment(readingGroupInfoFragment);
                    }
                    break;
                case R.id.iv_spine_left:
                    // Moves one role left or right within the list, with the same bounds that
                    // decide which spine arrow is visible, then redraws with load type 0.
                    if (roleData != null && currentRoleIndex >= 1) {
                        currentRoleIndex--;
                        currentRole = roleData.roleList.get(currentRoleIndex);
                        refreshRoleInfo(0);
                    }
                    break;
                case R.id.iv_spine_right:
                    if (roleData != null && currentRoleIndex < roleData.roleList.size() - 1) {
                        currentRoleIndex++;
                        currentRole = roleData.roleList.get(currentRoleIndex);
                        refreshRoleInfo(0);
                    }
                    break;
                case R.id.ll_select_role:
                case R.id.rl_anim_for_click:
                    // Both the selector and the click area toggle the panel, so a second tap
                    // closes it.
                    setRoleSelectorOpen(!roleSelectorOpen);
                    break;
                case R.id.iv_left:
                    rolePager.canScrollLeft();
                    // A tap on a pager arrow closes any open prompt window as well.
                    leadingWordsHelper.hideWindow();
                    break;
                case R.id.iv_right:
                    rolePager.canScrollRight();
                    leadingWordsHelper.hideWindow();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        // A reading result reloads with action 2 when a prop was gained, after posting the prop
        // reward, and with action 3 otherwise. A coupon reward is posted first in both cases.
        if ("friend_action_reading_get_result".equals(intent.getStringExtra(BroadcastActions.ACTION_KEY))) {
            BookPassInfo passInfo = (BookPassInfo) intent.getSerializableExtra("friend_data_reading_get_result");
            // A missing payload ends the whole method, which skips the later action checks; none
            // of them can match this action string anyway.
            if (passInfo == null) {
                return;
            }
            if (passInfo.couponCnt > 0) {
                RewardPropDialogEvent rewardPropDialogEvent = new RewardPropDialogEvent((NavigateActivity) getActivity(), getClass().getName(), passInfo.couponCnt);
                eventChain.post(rewardPropDialogEvent);
            }
            if (passInfo.isGetProp) {
                RewardWordDialogEvent rewardWordDialogEvent = new RewardWordDialogEvent((NavigateActivity) getActivity(), getClass().getName(), passInfo.propInfo);
                eventChain.post(rewardWordDialogEvent);
                loadData(2, 2);
            } else {
                loadData(3, 2);
            }
        }
        if ("com.cyvorio.rc.action_reading_pay_success".equals(intent.getStringExtra(BroadcastActions.ACTION_KEY))) {
            // After a payment, action 6 reloads quietly and redraws only the VIP views.
            loadData(6, 2);
        }
        if ("friend_action_reward_achievement".equals(intent.getStringExtra(BroadcastActions.ACTION_KEY))) {
            loadData(4, 2);
        }
        // The group award state is applied directly without a reload: the teacher shows and the
        // reward box and bubble are hidden.
        if ("com.cyvorio.rc.action_reading_group_award_state".equals(intent.getStringExtra(BroadcastActions.ACTION_KEY))) {
            teacherView.setVisibility(View.VISIBLE);
            rewardBoxView.setVisibility(View.GONE);
            inviteBubbleView.setVisibility(View.GONE);
        }
    }

    private void showRoleGuide() {
        // Spine touches are turned off for the whole guide chain and turned back on when the last
        // guide is dismissed.
        if (spineFragment != null) {
            spineFragment.setTouchEnabled(false);
        }
        GuideBuilder builder = new GuideBuilder(getActivity());
        // The highlighted area is the role selector with padding of 20 px left and right and 10 px
        // top and bottom. Its key starts the chain in guideListener.
        builder.setTargetView(selectRoleLayout).setAlpha(180).setHighlightCorner(10).setHighlightPaddings(20, 10, 20, 10)
                .addComponent(new ReadingRoleInfoAnimGuide()).setGuideListener(guideListener, guideAnimKey);
        builder.show(this);
    }

    private void showStarGuide() {
        GuideBuilder builder2 = new GuideBuilder(getActivity());
        builder2.setTargetView(starBar).setAlpha(180).setHighlightCorner(10).setHighlightPadding(7).addComponent(new ReadingRoleInfoStarGuide()).setGuideListener(guideListener, guideStarKey);
        builder2.show(this);
    }

    private void showAchieveGuide() {
        GuideBuilder builder3 = new GuideBuilder(getActivity());
        builder3.setTargetView(roleListView).setAlpha(180).setHighlightCorner(10).setHighlightPadding(7).addComponent(new ReadingRoleInfoAchieveGuide()).setGuideListener(guideListener, guideAchieveKey);
        builder3.show(this);
    }

    /**
     * Dismissals chain role guide, star guide and achievement guide. Only the last one writes the
     * done flag, so leaving part way keeps the flag true and the guide shows again on the next
     * action 1 load.
     */
    private GuideBuilder.GuideListener guideListener = new GuideBuilder.GuideListener() {
        @Override
        public void onShown(String key) {
        }

        @Override
        public void onDismiss(String key) {
            if (TextUtils.equals(key, guideAnimKey)) {
                showStarGuide();
            }
            if (TextUtils.equals(key, guideStarKey)) {
                showAchieveGuide();
            }
            if (TextUtils.equals(key, guideAchieveKey)) {
                if (spineFragment != null) spineFragment.setTouchEnabled(true);
                PrefsUtils.putBoolean(roleInfoGuideKey + AppUtils.getUserName(), false);
            }
        }
    };

    private FileDownloader.ProgressListener progressCallback = new FileDownloader.ProgressListener() {
        @Override
        public void onStart(long id) {

        }

        @Override
        public void onProgress(long byCountIndex, long byCountTotal) {
            // Reads the handler field once, so the null check and the send use the same value even
            // if onDestroyImpl clears the field in between.
            Handler handler = mainHandler;
            if (handler == null) {
                return;
            }
            Message message = handler.obtainMessage();
            message.what = 1;
            // The long counts are cast to int to fit into the message's int fields.
            message.arg1 = (int) byCountIndex;
            message.arg2 = (int) byCountTotal;
            handler.sendMessage(message);
        }

        @Override
        public void onFinish(boolean success) {

        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open role panel and consumes the key; otherwise the framework
        // handles it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (roleSelectorOpen) {
                setRoleSelectorOpen(false);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Required by AndroidFragmentApplication.Callbacks; this fragment takes no action when asked
     * to exit.
     */
    @Override
    public void exit() {

    }
}
