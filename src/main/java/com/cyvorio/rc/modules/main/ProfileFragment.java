/*
 * Shows the signed-in student's profile tab: avatar, name, school, level progress, counters and a
 * list of entries such as VIP, coin shop, cards, history, invite, guard box, feedback and
 * settings. Data comes from three places: a grade-info request that bindProfileData writes to
 * views and per-user preferences, an online-config listener that copies config values into
 * preferences, and preferences read directly when the view is created. updateProfileEntries and
 * updateVipStyle recompute entry visibility from those preferences, and a per-user "pure" setting
 * hides the shop, VIP, cartoon and new-product entries. Each badge pairs a local view with a node
 * in the red-point tree; the node is added when the badge appears and removed when the entry is
 * tapped.
 */
package com.cyvorio.rc.modules.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.cyvorio.framework.annotation.SystemService;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.AccountManager;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.DensityUtils;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.NumberUtils;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.ThreadUtils;
import com.cyvorio.rc.base.bean.GradeInfo;
import com.cyvorio.rc.base.bean.IntegralLevel;
import com.cyvorio.rc.base.database.model.UserItem;
import com.cyvorio.rc.base.config.ConfigChangeListener;
import com.cyvorio.rc.base.config.OnlineConfigService;
import com.cyvorio.rc.base.service.redpoint.NodeListener;
import com.cyvorio.rc.base.service.redpoint.TreeManager;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.commons.service.StudyCardView;
import com.cyvorio.rc.modules.blockade.cards.CardDataListener;
import com.cyvorio.rc.modules.blockade.cards.CardObservable;
import com.cyvorio.rc.modules.cscenter.CsCenterFragment;
import com.cyvorio.rc.modules.history.SchoolPerformanceFragment;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.profile.ModifyUserInfoFragment;
import com.cyvorio.rc.modules.profile.VipCenterFragment;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.student.pk.R;

public class ProfileFragment extends BaseFragment<MainNavigationFragment> {

    /**
     * Each key is built once, when the class loads, from the account key of the app context; at
     * use the logged-in user's id is also prepended, so the flag is per account and per user. The
     * four keys match the VIP status branches in onViewCreatedImpl and clearVipRedPoint: -1, 0, 8
     * or more, and every other value.
     */
    public static final String KEY_FIRST_NOT_VIP_RED_POINT = AccountManager.getAccountKey(BaseApp.getAppContext()) + "_first_not_vip_red_point";
    public static final String KEY_FIRST_EXPIRE_VIP_RED_POINT = AccountManager.getAccountKey(BaseApp.getAppContext()) + "_first_expire_vip_red_point";
    public static final String KEY_FIRST_SOON_VIP_RED_POINT = AccountManager.getAccountKey(BaseApp.getAppContext()) + "_first_soon_vip_red_point";
    public static final String KEY_FIRST_IS_VIP_RED_POINT = AccountManager.getAccountKey(BaseApp.getAppContext()) + "_first_is_vip_red_point";

    private ImageView userIcon;
    private ImageView userFrame;
    private TextView usernameText;
    private TextView schoolText;
    private ProgressBar scoreProgressBar;
    private TextView scoreProgressText;
    private ImageView levelCurrIcon;
    private ImageView levelNextIcon;
    private TextView questionCountText;
    private TextView winText;
    private TextView timesText;
    private TextView goldCountText;
    private View vipView;
    private View bookerNewProductView;
    private View guardBoxView;
    private View cardView;
    private View historyCardView;
    private View cartoonView;
    private View feedbackView;
    private View settingView;
    private View marketView;
    private View inviteView;

    private TextView cartoonText;
    private TextView inviteText;
    private TextView vipText;
    private TextView historyCardNewText;

    private View guardBoxText;
    private View guardBoxRedPoint;
    private View vipRedPoint;
    private View cartoonRedPoint;

    private View vipLine;
    private View bookerNewProductPoint;
    private View bookerProductLine;

    /**
     * Bound through the annotation rather than findViewById; bindProfileData shows it, and
     * redPointListener hides it once node 506 has no children.
     */
    @AttachViewId(R.id.profile_setting_new)
    private ImageView settingNewIcon;

    /**
     * Looked up by name in onCreateViewImpl; the listeners added to integralService and
     * configService there are removed in onDestroyViewImpl.
     */
    private CardObservable integralService;
    private StudyCardView cardService;
    private OnlineConfigService configService;
    @SystemService("com.cyvorio.redpoint")
    private TreeManager redPointService;

    /**
     * Last read value of the per-user "showVip" preference; only the exact string "1" lets the VIP
     * entry show.
     */
    private String vipShowFlag;
    private GradeInfo gradeInfo;

    /**
     * Runs only once the config reports ready, copies the values into preferences and then
     * refreshes the views. Because the values persist, onViewCreatedImpl can apply them on a later
     * launch before any config arrives.
     */
    private ConfigChangeListener configListener = new ConfigChangeListener() {
        @Override
        public void onChanged() {
            if (configService.isConfigReady()) {
                PrefsUtils.putString("inviteActivityTitle", configService.getConfig("inviteActivityTitle"));
                PrefsUtils.putInt("showBookStore", NumberUtils.parseInt(configService.getConfig("showBookStore")));
                PrefsUtils.putInt("showBookNewProduct", NumberUtils.parseInt(configService.getConfig("showBookNewProduct")));
                PrefsUtils.putString("vipTip", configService.getConfig("vipTip"));
                // Declared final so the posted Runnable below can read it after this method
                // returns.
                final String vipStatus = configService.getConfig("vipStatus");
                PrefsUtils.putString("vipStatus" + AppUtils.getUserId(), vipStatus);
                String showVip = configService.getConfig("showVip");
                // An empty showVip is stored as "0", so the checks for "1" hide the VIP entry
                // rather than keep an older stored value.
                if (TextUtils.isEmpty(showVip)) {
                    PrefsUtils.putString("showVip" + AppUtils.getUserId(), "0");
                } else {
                    PrefsUtils.putString("showVip" + AppUtils.getUserId(), showVip);
                }

                // The stored guard-box value serves both as the visibility test in
                // updateGuardBoxVisibility and as the page URL opened on click; an empty value
                // hides the entry.
                String showGuardBox = configService.getConfig("showGuardBox");
                if (TextUtils.isEmpty(showGuardBox)) {
                    PrefsUtils.putString("isShowGuardBox", "");
                } else {
                    PrefsUtils.putString("isShowGuardBox", showGuardBox);
                }
                updateProfileEntries();
                // View changes are posted through runOnUiThread, as updateProfileEntries also does
                // for its own work. For example a vipStatus of "3" parses to 3, which is above 0,
                // so updateVipStyle may draw the badge chosen by the stored vipType.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateVipStyle(NumberUtils.parseInt(vipStatus) > 0);
                        updateGuardBoxVisibility();
                    }
                });
            }
        }
    };

    /**
     * Ignores every argument and reloads the whole profile with the default update type whenever
     * the integral service reports a change.
     */
    private CardDataListener integralListener = new CardDataListener() {
        @Override
        public void onCardDataChanged(int isWrong, int allBonus, int learnedBonus, String nextCartoon, IntegralLevel score) {
            loadDefaultData(UPDATE_TYPE_DEFAULT);
        }
    };

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setTitleStyle(TITLE_STYLE_NONE);
        setEnableScroll(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // Services are fetched from the activity by name and cast. The two listeners registered
        // here must stay paired with the removals in onDestroyViewImpl, or they would keep calling
        // into a fragment whose views are gone.
        integralService = (CardObservable) getActivity().getSystemService("com.cyvorio.wb_integral");
        integralService.getListenerManager().addListener(integralListener);
        cardService = (StudyCardView) getActivity().getSystemService("com.cyvorio.card");
        configService = (OnlineConfigService) getActivity().getSystemService("service_config");
        configService.getListeners().addListener(configListener);
        // Inflated with no parent; onViewCreatedImpl then looks up every child view in this tree.
        return View.inflate(getActivity(), R.layout.layout_profile, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        // Wires the entries to the shared clickListener, fills in the user's details and applies
        // cached preferences, so the screen is populated before the network result arrives.
        super.onViewCreatedImpl(view, savedInstanceState);
        userIcon = (ImageView) view.findViewById(R.id.profile_user_icon);
        userFrame = (ImageView) view.findViewById(R.id.profile_user_frame);
        usernameText = (TextView) view.findViewById(R.id.profile_username);
        schoolText = (TextView) view.findViewById(R.id.profile_school);
        scoreProgressBar = (ProgressBar) view.findViewById(R.id.profile_score_pBar);
        scoreProgressText = (TextView) view.findViewById(R.id.profile_score_progress);
        levelCurrIcon = (ImageView) view.findViewById(R.id.profile_level_curr);
        levelNextIcon = (ImageView) view.findViewById(R.id.profile_level_next);
        questionCountText = (TextView) view.findViewById(R.id.profile_questionCnt);
        winText = (TextView) view.findViewById(R.id.profile_win);
        timesText = (TextView) view.findViewById(R.id.profile_times);
        goldCountText = (TextView) view.findViewById(R.id.profile_gold_cnt);

        guardBoxView = view.findViewById(R.id.profile_guardbox);
        guardBoxView.setOnClickListener(clickListener);

        bookerNewProductView = view.findViewById(R.id.profile_booker_new_product);
        bookerNewProductView.setOnClickListener(clickListener);
        bookerProductLine = view.findViewById(R.id.profile_booker_product_line);
        bookerNewProductPoint = view.findViewById(R.id.profile_profile_booker_new_product_point);

        vipLine = view.findViewById(R.id.v_vip_line);
        vipText = (TextView) view.findViewById(R.id.profile_vip_txt);
        vipView = view.findViewById(R.id.profile_vip);
        vipView.setOnClickListener(clickListener);
        vipRedPoint = view.findViewById(R.id.vip_red_point);
        cartoonRedPoint = view.findViewById(R.id.profile_cartoon_red_point);

        cardView = view.findViewById(R.id.profile_card);
        cardView.setOnClickListener(clickListener);
        cardNewView = view.findViewById(R.id.profile_card_new);
        // The "new" badge appears only while the card service reports a positive give count;
        // setVisibleToUser recomputes it each time the tab becomes visible.
        cardNewView.setVisibility(cardService.getCardGiveNum() > 0 ? View.VISIBLE : View.GONE);

        historyCardView = view.findViewById(R.id.history_card);
        historyCardView.setOnClickListener(clickListener);

        inviteView = view.findViewById(R.id.profile_invite);
        inviteView.setOnClickListener(clickListener);

        cartoonView = view.findViewById(R.id.profile_cartoon);
        cartoonView.setOnClickListener(clickListener);
        feedbackView = view.findViewById(R.id.profile_feedback);
        feedbackView.setOnClickListener(clickListener);

        settingView = view.findViewById(R.id.profile_setting);
        settingView.setOnClickListener(clickListener);

        marketView = view.findViewById(R.id.profile_market);
        marketView.setOnClickListener(clickListener);

        inviteText = (TextView) view.findViewById(R.id.profile_invite_txt);
        cartoonText = (TextView) view.findViewById(R.id.profile_cartoon_txt);
        historyCardNewText = (TextView) view.findViewById(R.id.history_card_new);
        guardBoxText = view.findViewById(R.id.profile_guardbox_txt);
        guardBoxRedPoint = view.findViewById(R.id.profile_guardbox_red_point);

        view.findViewById(R.id.profile_market).setOnClickListener(clickListener);
        UserItem userItem = AppUtils.getLoginUser();
        if (userItem != null) {
            // The default student drawable is the placeholder while the photo loads. With no
            // logged-in user the name and school keep their layout text.
            ImageLoader.getInstance().loadImage(userItem.headPhoto, userIcon, R.drawable.default_student);
            usernameText.setText(userItem.userName);
            schoolText.setText(userItem.school);
        }
        // Only the stored value 1 shows the entry; the default 0 leaves the layout's visibility
        // unchanged, and updateProfileEntries can hide it again.
        if (PrefsUtils.getInt("showBookNewProduct", 0) == 1) {
            bookerNewProductView.setVisibility(View.VISIBLE);
            bookerProductLine.setVisibility(View.VISIBLE);
        }
        // These reads use the "showVip" and "vipStatus" keys with the user id appended, as the
        // config listener and bindProfileData write them. updateVipStyle later reads the
        // suffixed "showVip" key and may override this visibility.
        vipShowFlag = PrefsUtils.getString("showVip" + AppUtils.getUserId(), "");
        // The status picks which first-time flag controls the red point. For example "5" parses to
        // 5, which is neither -1 nor 0 and is below 8, so the SOON key is checked. Every flag
        // defaults to true, so the dot shows until clearVipRedPoint writes false under the same
        // branch.
        if ("1".equals(vipShowFlag)) {
            vipView.setVisibility(View.VISIBLE);
            vipLine.setVisibility(View.VISIBLE);
            String vipStatus = PrefsUtils.getString("vipStatus" + AppUtils.getUserId(), "");
            if (!TextUtils.isEmpty(vipStatus)) {
                if (AppUtils.getLoginUser() != null) {
                    int status = NumberUtils.parseInt(vipStatus);
                    if (status == -1) {
                        if (userItem != null && PrefsUtils.getBoolean(userItem.userId + KEY_FIRST_NOT_VIP_RED_POINT, true)) {
                            vipRedPoint.setVisibility(View.VISIBLE);
                        } else {
                            vipRedPoint.setVisibility(View.GONE);
                        }
                    } else if (status == 0) {
                        if (userItem != null && PrefsUtils.getBoolean(userItem.userId + KEY_FIRST_EXPIRE_VIP_RED_POINT, true)) {
                            vipRedPoint.setVisibility(View.VISIBLE);
                        } else {
                            vipRedPoint.setVisibility(View.GONE);
                        }
                    } else if (status >= 8) {
                        if (userItem != null && PrefsUtils.getBoolean(userItem.userId + KEY_FIRST_IS_VIP_RED_POINT, true)) {
                            vipRedPoint.setVisibility(View.VISIBLE);
                        } else {
                            vipRedPoint.setVisibility(View.GONE);
                        }
                    } else {
                        if (userItem != null && PrefsUtils.getBoolean(userItem.userId + KEY_FIRST_SOON_VIP_RED_POINT, true)) {
                            vipRedPoint.setVisibility(View.VISIBLE);
                        } else {
                            vipRedPoint.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } else {
            vipView.setVisibility(View.GONE);
            vipLine.setVisibility(View.GONE);
        }
        // Guard box and profile data are applied last, after every view field above has been
        // assigned, because both write to those views.
        updateGuardBoxVisibility();
        loadDefaultData(UPDATE_TYPE_DEFAULT);
    }

    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();
        // Reloads the profile when the base class triggers its deferred load.
        loadDefaultData(UPDATE_TYPE_DEFAULT);
    }

    @Override
    public void onDestroyViewImpl() {
        // Removes the listeners added in onCreateViewImpl and the red-point listener that
        // bindProfileData may have added. The null checks cover a view destroyed before those
        // services were assigned.
        super.onDestroyViewImpl();
        if (integralService != null) {
            integralService.getListenerManager().removeListener(integralListener);
        }

        if (configService != null) {
            configService.getListeners().removeListener(configListener);
        }

        if (redPointService != null) {
            redPointService.getListeners().removeListener(redPointListener);
        }
    }

    @Override
    public void setVisibleToUser(boolean isVisibleToUser) {
        super.setVisibleToUser(isVisibleToUser);
        // A reload starts each time the tab becomes visible, unless a load is already in progress,
        // so the data does not go stale between visits.
        if (isVisibleToUser) {
            if (!isLoading()) {
                loadDefaultData(2);
            }
        }
        // The isInited check keeps this away from cardNewView before onViewCreatedImpl has
        // assigned it. A positive give count shows the badge and adds red-point node 502, which
        // the card entry's click removes.
        if (isInited() && isVisibleToUser) {
            if (cardService.getCardGiveNum() > 0) {
                redPointService.addNode(502, 5);
                cardNewView.setVisibility(View.VISIBLE);
            } else {
                cardNewView.setVisibility(View.GONE);
            }
        }
    }

    private void updateGuardBoxVisibility() {
        // The hint text, red point and node 505 appear only while the entry is shown and
        // "isShowGuardHint" is still at its default of true; tapping the entry writes false, so
        // the hint shows until the first tap.
        String guardBoxUrl = PrefsUtils.getString("isShowGuardBox", "");
        guardBoxView.setVisibility(!TextUtils.isEmpty(guardBoxUrl) ? View.VISIBLE : View.GONE);
        boolean isFirst = PrefsUtils.getBoolean("isShowGuardHint", true);
        if (!TextUtils.isEmpty(guardBoxUrl) && isFirst) {
            guardBoxText.setVisibility(View.VISIBLE);
            guardBoxRedPoint.setVisibility(View.VISIBLE);
            redPointService.addNode(505, 5);
        } else {
            guardBoxText.setVisibility(View.GONE);
            guardBoxRedPoint.setVisibility(View.GONE);
        }
    }

    private void updateProfileEntries() {
        // Recomputes entry visibility from preferences on the UI thread. "Pure" hides the shop,
        // VIP, cartoon and new-product entries. VIP also needs "showVip" equal to "1", and the
        // new-product entry needs "showBookNewProduct" equal to 1.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String inviteActivityTitle = PrefsUtils.getString("inviteActivityTitle", "");
                inviteText.setText(inviteActivityTitle);
                String vipTip = PrefsUtils.getString("vipTip", "");
                // The VIP text changes only when a tip exists, so an empty tip keeps whatever text
                // the view already shows.
                if (!TextUtils.isEmpty(vipTip)) {
                    vipText.setText(vipTip);
                }
                boolean isPure = PrefsUtils.getBoolean("config_setting_is_pure" + AppUtils.getUserId(), false);
                marketView.setVisibility(isPure ? View.GONE : View.VISIBLE);
                vipView.setVisibility(isPure || !"1".equals(PrefsUtils.getString("showVip" + AppUtils.getUserId(), "")) ? View.GONE : View.VISIBLE);
                cartoonView.setVisibility(isPure ? View.GONE : View.VISIBLE);
                bookerNewProductView.setVisibility(isPure || PrefsUtils.getInt("showBookNewProduct", 0) != 1 ? View.GONE : View.VISIBLE);
            }
        });
    }

    private void bindProfileData(GradeInfo info) {
        // A null info leaves every view as it is; onProcess returns null when no user id is known.
        if (info != null) {
            scoreProgressBar.setMax(info.updateIntegral);
            int finishIntegral = info.finishIntegral;
            // Negative progress is clamped to zero. For example, finishIntegral -5 with
            // updateIntegral 100 gives a progress of 0 and the text "0/100".
            if (finishIntegral < 0) {
                finishIntegral = 0;
            }
            scoreProgressBar.setProgress(finishIntegral);
            scoreProgressText.setText(finishIntegral + "/" + info.updateIntegral);

            // The grade is stored per user, and both level ids are turned into strings to look up
            // their icons through AppUtils.getLevelIcon.
            PrefsUtils.putInt("key_free_practice_integral_level" + AppUtils.getUserId(), info.gradeId);
            levelCurrIcon.setImageResource(AppUtils.getLevelIcon(info.gradeId + ""));
            levelNextIcon.setImageResource(AppUtils.getLevelIcon(info.nextGradeId + ""));

            questionCountText.setText(info.questionNum + "");
            winText.setText(info.winCount + "");
            timesText.setText(info.homeworkNum + "");
            goldCountText.setText(info.coin + "");
            if (cardService != null) {
                // Passes the server coin count to the card service so its bonus value matches the
                // number shown here.
                cardService.setCardBonus(info.coin);
            }
            if (!TextUtils.isEmpty(info.lastCartoon)) {
                cartoonText.setText(info.lastCartoon);
            } else {
                cartoonText.setText("");
            }
            // The tip is stored even when empty; the next updateProfileEntries pass then keeps the
            // current VIP text.
            PrefsUtils.putString("vipTip", info.unusedText);
            if (!TextUtils.isEmpty(info.unusedText)) {
                vipText.setText(info.unusedText);
            }
            // These VIP values are written before updateVipStyle, which reads vipType and
            // headPhotoFrame back from the same per-user keys.
            PrefsUtils.putInt("vipType" + AppUtils.getUserId(), info.vipType);
            PrefsUtils.putString("headPhotoFrame" + AppUtils.getUserId(), info.headPhotoFrame);
            PrefsUtils.putString("h5Url" + AppUtils.getUserId(), info.h5Url);
            PrefsUtils.putString("vipStatus" + AppUtils.getUserId(), info.vipStatus);
            updateVipStyle(info.isVip);

            // The avatar becomes clickable only after the first successful load, and it opens the
            // same page as the settings entry.
            userIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ModifyUserInfoFragment fragment = (ModifyUserInfoFragment) Fragment.instantiate(getActivity(), ModifyUserInfoFragment.class.getName());
                    showFragment(fragment);
                    AnalyticsUtils.trackEventName("b_me_set");
                }
            });

            // hasBehaviours is a count shown as the badge text. A non-zero count marks the history
            // red-point preference and adds node 503, and the history entry's click clears both.
            if (info.hasBehaviours == 0) {
                historyCardNewText.setVisibility(View.GONE);
            } else {
                PrefsUtils.putBoolean("main_profile_history_card_red_point" + AppUtils.getUserId(), true);
                historyCardNewText.setVisibility(View.VISIBLE);
                historyCardNewText.setText(info.hasBehaviours + "");
                redPointService.addNode(503, 5);
            }
            //是否显示头像框
            boolean isShow = PrefsUtils.getBoolean("isShowChangeFrame" + AppUtils.getUserId(), true);
            boolean isPure = PrefsUtils.getBoolean("config_setting_is_pure" + AppUtils.getUserId(), false);
            // The settings hint shows unless the frame hint has been turned off or the pure
            // setting is on. In that case redPointListener is registered so the icon is hidden
            // once node 506 empties.
            if (isShow && !isPure) {
                settingNewIcon.setVisibility(View.VISIBLE);
                redPointService.getListeners().addListener(redPointListener);
            } else {
                settingNewIcon.setVisibility(View.GONE);
            }
        }
    }

    private void updateVipStyle(boolean showIcon) {
        // The frame and VIP badge depend only on stored preferences and the flag passed in, so the
        // config listener and bindProfileData can both call this.
        boolean isPure = PrefsUtils.getBoolean("config_setting_is_pure" + AppUtils.getUserId(), false);
        vipShowFlag = PrefsUtils.getString("showVip" + AppUtils.getUserId(), "");
        int vipType = PrefsUtils.getInt("vipType" + AppUtils.getUserId(), 0);
        String headPhotoFrame = PrefsUtils.getString("headPhotoFrame" + AppUtils.getUserId(), "");
        if (!TextUtils.isEmpty(headPhotoFrame) && !isPure) {
            userFrame.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().loadImage(headPhotoFrame, userFrame, 0);
        } else {
            userFrame.setVisibility(View.GONE);
        }
        if ("1".equals(vipShowFlag) && !isPure) {
            vipView.setVisibility(View.VISIBLE);
            vipLine.setVisibility(View.VISIBLE);
            if (showIcon) {
                Drawable drawable = null;
                // Type 1 gets the plain VIP image, types 2 and 3 the super VIP image plus a red
                // name, and any other type adds no drawable.
                switch (vipType) {
                    case 1:
                        drawable = getResources().getDrawable(R.drawable.is_vip_img);
                        break;
                    case 2:
                    case 3:
                        drawable = getResources().getDrawable(R.drawable.super_vip_img);
                        // 0xFFFF0000 is opaque red in ARGB.
                        usernameText.setTextColor(0xFFFF0000);
                        break;
                }
                if (drawable != null) {
                    // setCompoundDrawables draws using the drawable's own bounds, so they are set
                    // to its minimum size first; without bounds the icon would not appear.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    usernameText.setCompoundDrawables(null, null, drawable, null);
                    usernameText.setCompoundDrawablePadding(DensityUtils.dip2px(4.0F));
                }
            }
        } else {
            vipView.setVisibility(View.GONE);
            vipLine.setVisibility(View.GONE);
            // Hiding the VIP entry also removes the badge from the name.
            usernameText.setCompoundDrawables(null, null, null, null);
        }

    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Activity activity = getActivity();
            // Clicks arriving while the activity is missing or finishing are ignored, because the
            // pages below need a live activity.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // The application context is used to instantiate fragments, so it does not depend on
            // this activity.
            Context context = activity.getApplicationContext();
            switch (v.getId()) {
                case R.id.profile_booker_new_product:
                    AnalyticsUtils.trackEventName("b_newgoods_click");
                    String skbookerUrl = ApiUrls.buildUrl("kickstarter/dist/production/product-list");
                    Bundle bkBundle = new Bundle();
                    bkBundle.putString("title", "布克新品");
                    // The hideTitleBar parameter is appended to the built URL with "&". The dot,
                    // its preference and node 504 are cleared only when the dot was visible.
                    bkBundle.putString("weburl", skbookerUrl + "&hideTitleBar=true");
                    getUIFragmentHelper().openWebPage(bkBundle);
                    if (bookerNewProductPoint.getVisibility() == View.VISIBLE) {
                        bookerNewProductPoint.setVisibility(View.GONE);
                        PrefsUtils.putBoolean("show_book_new_point", false);
                        redPointService.removeNode(504);
                    }
                    break;
                case R.id.profile_market:
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "金币商城");
                    bundle.putString("weburl", ApiUrls.getCoinsMallUrl());
                    getUIFragmentHelper().openWebPage(bundle);
                    break;
                case R.id.profile_vip:
                    AnalyticsUtils.trackEventName("b_vip_entrance_1");
                    // The dot is cleared before the page opens. clearVipRedPoint picks which
                    // first-time flag to turn off from the stored status, so the dot stays hidden
                    // for that status on later visits.
                    if (vipRedPoint.getVisibility() == View.VISIBLE) {
                        vipRedPoint.setVisibility(View.GONE);
                        clearVipRedPoint();
                        redPointService.removeNode(501);
                    }
                    VipCenterFragment fragment = BaseFragment.newFragment(activity, VipCenterFragment.class);
                    showFragment(fragment);
                    break;
                case R.id.profile_cartoon:
                    Bundle xupBundle = new Bundle();
                    xupBundle.putString("weburl", "https://cdn.example/ss/html/20180327111424_2115.html");
                    getUIFragmentHelper().openWebPage(xupBundle);
                    // Clearing the preference keeps the cartoon dot hidden for later visits.
                    if (cartoonRedPoint.getVisibility() == View.VISIBLE) {
                        cartoonRedPoint.setVisibility(View.GONE);
                        PrefsUtils.putBoolean("is_show_profile_cartoon_red_point", false);
                    }
                    AnalyticsUtils.trackEventName("b_cartoon");
                    break;
                case R.id.profile_card:
                    String cardUrl = ApiUrls.buildUrl("page/MyCard.html");
                    Bundle bundleCard = new Bundle();
                    bundleCard.putString("title", "我的奖励");
                    bundleCard.putString("weburl", cardUrl);
                    getUIFragmentHelper().openWebPage(bundleCard);
                    // The second count is reset to 0 and node 502 removed, matching the give-count
                    // check that shows the card badge in setVisibleToUser.
                    cardService.setCardCounts(cardService.getStudyCards(), 0);
                    redPointService.removeNode(502);
                    break;
                case R.id.history_card:
                    if (historyCardNewText.getVisibility() == View.VISIBLE) {
                        historyCardNewText.setVisibility(View.GONE);
                    }
                    // The history flag is cleared for this user whether or not the badge was
                    // showing.
                    PrefsUtils.putBoolean("main_profile_history_card_red_point" + AppUtils.getUserId(), false);
                    SchoolPerformanceFragment historyFragment =
                            (SchoolPerformanceFragment) Fragment.instantiate(context, SchoolPerformanceFragment.class.getName());
                    showFragment(historyFragment);
                    redPointService.removeNode(503);
                    break;
                case R.id.profile_invite:
                    String link = ApiUrls.buildUrl("page/MyInvite.html");
                    Bundle bundleInvite = new Bundle();
                    bundleInvite.putString("title", "我的邀请");
                    bundleInvite.putString("weburl", link);
                    getUIFragmentHelper().openWebPage(bundleInvite);
                    break;
                case R.id.profile_feedback:
                    showFragment(BaseFragment.newFragment(getActivity(), CsCenterFragment.class));
                    AnalyticsUtils.trackEventName("b_me_feedback");
                    break;
                case R.id.profile_setting:
                    ModifyUserInfoFragment settingFragment = (ModifyUserInfoFragment) Fragment.instantiate(context, ModifyUserInfoFragment.class.getName());
                    showFragment(settingFragment);
                    AnalyticsUtils.trackEventName("b_me_set");
                    break;
                case R.id.profile_guardbox:
                    // Writing false stops updateGuardBoxVisibility from showing the hint again.
                    // The page opens at the URL saved by the config listener.
                    PrefsUtils.putBoolean("isShowGuardHint", false);
                    AnalyticsUtils.trackEventName("e_control_click");
                    guardBoxText.setVisibility(View.GONE);
                    guardBoxRedPoint.setVisibility(View.GONE);
                    String url = PrefsUtils.getString("isShowGuardBox", "");
                    Bundle bundleGuard = new Bundle();
                    bundleGuard.putString("title", "家长管控");
                    bundleGuard.putString("weburl", url);
                    getUIFragmentHelper().openWebPage(bundleGuard);
                    redPointService.removeNode(505);
                    break;
            }
        }
    };

    @Override
    public void onGet(int action, int updateType, DataResponse dataResponse, Object... params) {
        super.onGet(action, updateType, dataResponse);
        gradeInfo = (GradeInfo) dataResponse;
        bindProfileData((GradeInfo) dataResponse);
        updateProfileEntries();
    }

    @Override
    public DataResponse onProcess(int action, int updateType, Object... objects) {
        // Without a user id no request is made and null is returned; bindProfileData ignores null.
        if (TextUtils.isEmpty(AppUtils.getUserId())) {
            return null;
        }
        String url = ApiUrls.getGrowUpUrl();
        // Fetches the growth endpoint and parses it into a new GradeInfo.
        return new RequestBuilder<GradeInfo>().get(url, new GradeInfo(), -1L);
    }

    @Override
    public void onPreAction(int action, int updateType) {

    }

    @Override
    public void onFail(int action, int updateType, DataResponse dataResponse, Object... params) {

    }

    private void clearVipRedPoint() {
        // Uses the same status branches as onViewCreatedImpl, so it clears the very flag that made
        // the dot visible. An empty stored status, or no logged-in user, writes nothing.
        if (AppUtils.getLoginUser() != null) {
            final String vipStatus = PrefsUtils.getString("vipStatus" + AppUtils.getUserId(), "");
            if (!TextUtils.isEmpty(vipStatus)) {
                int status = NumberUtils.parseInt(vipStatus);
                if (status == -1) {
                    PrefsUtils.putBoolean(AppUtils.getLoginUser().userId + KEY_FIRST_NOT_VIP_RED_POINT, false);
                } else if (status == 0) {
                    PrefsUtils.putBoolean(AppUtils.getLoginUser().userId + KEY_FIRST_EXPIRE_VIP_RED_POINT, false);
                } else if (status >= 8) {
                    PrefsUtils.putBoolean(AppUtils.getLoginUser().userId + KEY_FIRST_IS_VIP_RED_POINT, false);
                } else {
                    PrefsUtils.putBoolean(AppUtils.getLoginUser().userId + KEY_FIRST_SOON_VIP_RED_POINT, false);
                }
            }
        }
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        String action = intent.getStringExtra(BroadcastActions.extraAction);
        if (BroadcastActions.userInfoChangeAction.equals(action)) {
            UserItem item = AppUtils.getLoginUser();
            ImageLoader.getInstance().loadImage(item.headPhoto, userIcon, R.drawable.default_student);
            usernameText.setText(item.userName);
            schoolText.setText(item.school);
        }
    }

    /**
     * Assigned in onViewCreatedImpl and read by setVisibleToUser once the fragment is initialised.
     */
    private View cardNewView;

    private NodeListener redPointListener = new NodeListener() {
        @Override
        public void onChanged(int changedNodeId) {
            // Integer division groups node ids by their leading digits. For example 50603 / 100 =
            // 506, so a change to any id from 50600 to 50699 checks whether node 506 still has
            // children; if none are left it removes 506 and hides the settings icon.
            switch (changedNodeId / 100) {
                case 506:
                    if (!redPointService.hasChildren(506)) {
                        redPointService.removeNode(506);
                        settingNewIcon.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };
}
