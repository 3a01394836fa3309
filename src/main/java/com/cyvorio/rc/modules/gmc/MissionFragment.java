/*
 * Shows the mission list for one of three grade levels, with three difficulty tabs that share one
 * reused MissionGridFragment. The grade comes from the arguments and can be changed through
 * SelectGradeDialog; each grade or data change calls loadDefaultData(2). onProcess then requests
 * the mission list for the current gradeLevel, and onGet stores the BoxInfo in missionData and
 * pushes the list for currentMode, plus keys, stars, medal and power, into the views. Power also
 * mirrors a ProgressView obtained as a system service, whose listener lives from view creation to
 * view destruction. Star-result broadcasts queue Messages that become visible one per visibility
 * change, after a one-second delay, through messageHandler.
 */
package com.cyvorio.rc.modules.gmc;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.AnimationType;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.cyvorio.framework.app.widget.TitleBar;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.ThreadUtils;
import com.cyvorio.rc.base.bean.BoxInfo;
import com.cyvorio.rc.base.bean.GradeListResult;
import com.cyvorio.rc.base.bean.MedalList;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.commons.core.events.ProgressListener;
import com.cyvorio.rc.commons.core.events.ProgressView;
import com.cyvorio.rc.commons.widgets.RcTitleBar;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.payment.PaymentGmcFragment;
import com.cyvorio.rc.modules.unlock.dialog.BuyParserCaseDialog;
import com.cyvorio.rc.modules.unlock.dialog.SelectGradeDialog;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.student.pk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 关卡列表界面
 */
public class MissionFragment extends BaseFragment<MainNavigationFragment> {

    /**
     * Built once when the class is initialized, so it holds the user name returned at that moment;
     * showPendingMessage keeps its running counter of results below three under this preference
     * key.
     */
    public static final String resultStarCountKey = "gmc_result_star_count_" + AppUtils.getUserName();

    @AttachViewId(R.id.iv_gmc_mission_background)
    private ImageView backgroundImage;
    @AttachViewId(R.id.iv_gmc_mission_bottom)
    private ImageView bottomImage;

    @AttachViewId(R.id.rl_gmc_mission_titlebar_panel)
    private RelativeLayout titleBarPanel;
    private RcTitleBar titleBar;

    @AttachViewId(R.id.tv_gmc_mission_switch)
    private TextView switchText;

    @AttachViewId(R.id.iv_gmc_mission_key)
    private View keyIcon;
    @AttachViewId(R.id.tv_gmc_mission_keys)
    private TextView keysText;

    @AttachViewId(R.id.ll_gmc_mission_rightbar)
    private View rightBar;
    @AttachViewId(R.id.iv_medal_icon)
    private ImageView medalIcon;
    @AttachViewId(R.id.tv_gmc_mission_medal)
    private TextView medalText;
    @AttachViewId(R.id.tv_gmc_mission_star)
    private TextView starText;
    @AttachViewId(R.id.tv_gmc_mission_power)
    private TextView powerText;

    @AttachViewId(R.id.tv_gmc_mission_unlock_answers)
    private View unlockAnswersView;

    @AttachViewId(R.id.tv_gmc_mission_tab_easy)
    private View tabEasy;
    @AttachViewId(R.id.tv_gmc_mission_tab_normal)
    private View tabNormal;
    @AttachViewId(R.id.tv_gmc_mission_tab_crazy)
    private View tabCrazy;

    /**
     * Starts at 1 but is overwritten from the "args_level" argument in onViewCreatedImpl; only
     * values 1 to 3 change the grade views.
     */
    private int gradeLevel = 1;

    private MissionGridFragment gridFragment;
    /**
     * -1 matches no tab, so the first switchTab call always passes its change check and creates
     * the grid.
     */
    private int currentMode = -1;

    private ProgressView manualService;

    /**
     * Stays null until a star-change broadcast arrives; each such broadcast replaces the list,
     * which drops any messages not yet shown.
     */
    private List<Message> pendingMessages;

    private BoxInfo missionData;

    /**
     * Ignores the progress range it receives and rereads the service's current value, posting the
     * update with zero delay instead of writing the text directly.
     */
    private ProgressListener manualListener = new ProgressListener() {
        @Override
        public void onProgress(int progressFrom, int progressTo) {
            ThreadUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    powerText.setText("" + manualService.getProgress());
                }
            }, 0);
        }
    };

    /**
     * Shared by six views and dispatched by view id; ids not listed in the switch do nothing.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_gmc_mission_switch:
                    SelectGradeDialog dialog = (SelectGradeDialog) BaseDialog.createCenterDialog(getActivity(), SelectGradeDialog.class, 0);
                    dialog.setAnimStyle(null);
                    dialog.setGradeSelectListener(gradeSelectListener);
                    dialog.show(MissionFragment.this);
                    notifyFriendsDataChange(new Bundle());
                    break;
                case R.id.ll_gmc_mission_rightbar:
                    AnalyticsUtils.trackEventName("b_sony_badge_intro");
                    Bundle bundle = new Bundle();
                    bundle.putInt("args_level", gradeLevel);
                    // Before the first onGet, missionData is null, so the progress text falls back
                    // to the one passed in by the caller.
                    if (missionData != null)
                        bundle.putString("args_progress", missionData.gainStars + "/" + missionData.starsInGrade);
                    else
                        bundle.putString("args_progress", getArguments().getString("args_progress"));
                    MedalListFragment medalListFragment = BaseFragment.newFragment(getActivity(), MedalListFragment.class);
                    medalListFragment.setArguments(bundle);
                    showFragment(medalListFragment);
                    break;
                case R.id.tv_gmc_mission_tab_easy:
                    switchTab(0, false);
                    break;
                case R.id.tv_gmc_mission_tab_normal:
                    switchTab(1, false);
                    break;
                case R.id.tv_gmc_mission_tab_crazy:
                    switchTab(2, false);
                    break;
                case R.id.tv_gmc_mission_unlock_answers:
                    HashMap<String, String> params = new HashMap<>();
                    params.put("grade", "" + gradeLevel);
                    AnalyticsUtils.trackEvent("b_sony_grade_payment", params);
                    Bundle payMent = new Bundle();
                    // Passes the section id of the selected tab, which is "" while missionData has
                    // not loaded yet.
                    payMent.putString("level", getCurrentTabUrl());
                    payMent.putInt("args_level", gradeLevel);
                    PaymentGmcFragment paymentGmcFragment = newFragment(getActivity(), PaymentGmcFragment.class);
                    paymentGmcFragment.setArguments(payMent);
                    showFragment(paymentGmcFragment);
                    break;
            }
        }
    };

    /**
     * Maps the chosen layout to grade 1, 2 or 3, falling back to 1 for any other id, and does
     * nothing beyond dismissing the dialog when the grade is unchanged.
     */
    private SelectGradeDialog.OnGradeSelectListener gradeSelectListener = new SelectGradeDialog.OnGradeSelectListener() {

        @Override
        public void onGradeSelected(SelectGradeDialog dialog, int layoutId, GradeListResult.GradeItem gradeItem) {
            int level;
            switch (layoutId) {
                case R.id.gmc_select_grade_layout_first:
                    level = 1;
                    break;
                case R.id.gmc_select_grade_layout_second:
                    level = 2;
                    break;
                case R.id.gmc_select_grade_layout_third:
                    level = 3;
                    break;
                default:
                    level = 1;
            }
            dialog.dismiss();

            if (gradeLevel != level) {
                gradeLevel = level;
                updateGradeViews();
                // Uses the progress text from the dialog's item until the reload replaces it with
                // the server's gainStars/starsInGrade.
                starText.setText(gradeItem.progress);
                // Forced because currentMode may already be 0; without the force flag the grid
                // would keep the old grade's level and list.
                switchTab(0, true);
                loadDefaultData(2);
            }
        }
    };

    /**
     * Handles what=1 (buy dialog for the current tab's section) and what=2 (medal detail whose obj
     * must be a MedalList.MedalItem); both are skipped if the activity is gone or finishing when
     * the delayed message arrives.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        BuyParserCaseDialog buyDialog = (BuyParserCaseDialog) BaseDialog.createCenterDialog(getActivity(), BuyParserCaseDialog.class, 35);
                        buyDialog.level = getCurrentTabUrl();
                        buyDialog.show(MissionFragment.this);
                    }
                    break;
                case 2:
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        GmcMedalDetailFragment fragment = BaseFragment.newFragment(getActivity(), GmcMedalDetailFragment.class);
                        fragment.setAnimationType(AnimationType.BOTTOM_TO_TOP);
                        fragment.medalInfo = (MedalList.MedalItem) msg.obj;
                        fragment.level = MissionFragment.this.gradeLevel;
                        showFragment(fragment);
                    }
                    break;
            }
        }

    };


    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setTitleStyle(TITLE_STYLE_NONE);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_gmc_mission, null);
    }

    @Override
    public TitleBar getTitleBar() {
        return titleBar;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // The service must implement ProgressView; the listener added here is removed in
        // onDestroyViewImpl, so the two calls must stay paired.
        manualService = (ProgressView) getActivity().getSystemService("com.cyvorio.wb_manual");
        manualService.getListenerSet().addListener(manualListener);
        titleBar = new RcTitleBar(getActivity());
        titleBar.setTitleBarListener(new TitleBar.TitleBarListener() {
            @Override
            public void onBackPressed(View view) {
                finish();
            }

            @Override
            public void onMenuItemClick(com.solsabex.framework.app.fragment.bean.MenuItem titleBarMenuItem) {

            }
        });
        // The title bar is built in code and added to the panel, and getTitleBar returns this
        // instance to the base class.
        titleBarPanel.addView(titleBar);
        titleBar.setTitleBgColor(Color.TRANSPARENT);

        unlockAnswersView.setOnClickListener(tabClickListener);
        rightBar.setOnClickListener(tabClickListener);
        tabEasy.setOnClickListener(tabClickListener);
        tabNormal.setOnClickListener(tabClickListener);
        tabCrazy.setOnClickListener(tabClickListener);
        switchText.setOnClickListener(tabClickListener);

        // Bundle.getInt returns 0 when "args_level" is missing; updateGradeViews then leaves the
        // views as laid out, while gradeLevel 0 still goes into the request URL.
        gradeLevel = getArguments().getInt("args_level");
        updateGradeViews();
        medalText.setText(getArguments().getInt("args_medal") + "级勋章");
        starText.setText(getArguments().getString("args_progress"));
        powerText.setText("" + manualService.getProgress());
        // Runs before any data is loaded, so the grid is created for tab 0 with an empty section
        // name and no missions; onGet fills them in later.
        switchTab(0, false);

        loadDefaultData(2);
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        manualService.getListenerSet().removeListener(manualListener);
    }

    /**
     * Sets the title text, background, bottom art and medal icon per grade; e.g. gradeLevel 2
     * selects the "_2", "_3_6" and "_2_4" drawables, and any value outside 1 to 3 changes nothing.
     */
    private void updateGradeViews() {
        switch (gradeLevel) {
            case 1:
                switchText.setText("1-2年级脑力达人");
                backgroundImage.setBackgroundResource(R.drawable.icon_gmc_mission_background_1);
                bottomImage.setImageResource(R.drawable.icon_gmc_mission_bottom_1_2);
                medalIcon.setImageResource(R.drawable.icon_gmc_mission_small_medal_1_2);
                break;
            case 2:
                switchText.setText("2-4年级脑力达人");
                backgroundImage.setBackgroundResource(R.drawable.icon_gmc_mission_background_2);
                bottomImage.setImageResource(R.drawable.icon_gmc_mission_bottom_3_6);
                medalIcon.setImageResource(R.drawable.icon_gmc_mission_small_medal_2_4);
                break;
            case 3:
                switchText.setText("3-6年级脑力达人");
                backgroundImage.setBackgroundResource(R.drawable.icon_gmc_mission_background_3);
                bottomImage.setImageResource(R.drawable.icon_gmc_mission_bottom_upgrade);
                medalIcon.setImageResource(R.drawable.icon_gmc_mission_small_medal_3_6);
                break;
        }
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        e.printStackTrace();
    }

    @Override
    public DataResponse onProcess(int loaderId, int mode, Object... args) {
        // The URL reads gradeLevel when processing runs, so a grade picked just before the reload
        // is the one requested.
        String url = ApiUrls.getMissionListUrl("" + gradeLevel);
        DataResponse response = new RequestBuilder<>().get(url, new BoxInfo(), -1L);
        if (response != null)
            return response;
        return null;
    }

    @Override
    public void onGet(int loaderId, int mode, DataResponse result, Object... args) {
        super.onGet(loaderId, mode, result, args);
        // Records the grade whose data was last loaded successfully.
        PrefsUtils.putInt("pref_gmc_level", gradeLevel);
        missionData = (BoxInfo) result;
        // The unlock-answers entry is shown only while the box is not opened.
        unlockAnswersView.setVisibility(missionData.boxOpened ? View.GONE : View.VISIBLE);
        // Picks the list for the selected tab: 0 freshList, 1 juniorList, 2 seniorList; the same
        // mapping appears in switchTab and getCurrentTabUrl and must be kept in step.
        switch (currentMode) {
            case 0:
                gridFragment.setMissions(missionData.keyCount, missionData.freshList);
                gridFragment.setLevelName(getCurrentTabUrl());
                break;
            case 1:
                gridFragment.setMissions(missionData.keyCount, missionData.juniorList);
                gridFragment.setLevelName(getCurrentTabUrl());
                break;
            case 2:
                gridFragment.setMissions(missionData.keyCount, missionData.seniorList);
                gridFragment.setLevelName(getCurrentTabUrl());
                break;
        }
        powerText.setText("" + missionData.manualValue);
        // Writing the server value into the service also fires manualListener, which rewrites
        // powerText from the service.
        manualService.setProgress(missionData.manualValue);
        medalText.setText(missionData.medalLevel + "级勋章");
        starText.setText(missionData.gainStars + "/" + missionData.starsInGrade);

        // A zero or negative key count hides the icon and count with INVISIBLE, which keeps their
        // layout space.
        if (missionData.keyCount > 0) {
            keyIcon.setVisibility(View.VISIBLE);
            keysText.setVisibility(View.VISIBLE);
            keysText.setText("" + missionData.keyCount);
        } else {
            keyIcon.setVisibility(View.INVISIBLE);
            keysText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected Animation getAnimationIn() {
        // Returning null gives this fragment no enter animation of its own.
        return null;
    }

    /**
     * Does nothing when the tab is already selected unless isForce is set; e.g. tapping the easy
     * tab while currentMode is 0 returns at once.
     */
    private void switchTab(int mode, boolean isForce) {
        if (currentMode != mode || isForce) {
            currentMode = mode;
            // The grid is built once with its settings in arguments; later calls update the same
            // instance through setters instead of creating a new one.
            if (gridFragment == null) {
                Bundle bundle = new Bundle();
                bundle.putInt("args_mode", mode);
                bundle.putInt("args_level", gradeLevel);
                bundle.putString("level", getCurrentTabUrl());
                gridFragment = BaseFragment.newFragment(getActivity(), MissionGridFragment.class);
                gridFragment.setArguments(bundle);
                gridFragment.setAnimationType(AnimationType.ANIM_NONE);
            } else {
                gridFragment.setMode(mode);
                gridFragment.setLevel(gradeLevel);
                gridFragment.setLevelName(getCurrentTabUrl());
            }
            switch (currentMode) {
                case 0:
                    tabEasy.setSelected(true);
                    tabNormal.setSelected(false);
                    tabCrazy.setSelected(false);
                    if (missionData != null)
                        gridFragment.setMissions(missionData.keyCount, missionData.freshList);
                    break;
                case 1:
                    tabEasy.setSelected(false);
                    tabNormal.setSelected(true);
                    tabCrazy.setSelected(false);
                    if (missionData != null)
                        gridFragment.setMissions(missionData.keyCount, missionData.juniorList);
                    break;
                case 2:
                    tabEasy.setSelected(false);
                    tabNormal.setSelected(false);
                    tabCrazy.setSelected(true);
                    if (missionData != null)
                        gridFragment.setMissions(missionData.keyCount, missionData.seniorList);
                    break;
            }
            // Reattaches the same grid instance to the panel on every accepted switch.
            getUIFragmentHelper().replaceFragment(R.id.fl_gmc_mission_grid_panel, gridFragment);
        }
    }

    /**
     * Returns the section id of the selected tab, "" before data loads, and the fresh section id
     * for any mode outside 0 to 2, such as the initial -1.
     */
    private String getCurrentTabUrl() {
        if (missionData == null)
            return "";
        switch (currentMode) {
            case 0:
                return missionData.freshSectionId;
            case 1:
                return missionData.juniorSectionId;
            case 2:
                return missionData.seniorSectionId;
        }
        return missionData.freshSectionId;
    }

    @Override
    public void setVisibleToUser(boolean visible) {
        super.setVisibleToUser(visible);
        // Each time the fragment becomes visible after initialization, exactly one queued message
        // is handled.
        if (isInited() && visible)
            showPendingMessage();
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        String action = intent.getStringExtra(BroadcastActions.extraAction);
        // Mission, buy-analysis and "unlock_map" broadcasts only reload; a star change also queues
        // what it should show.
        if (BroadcastActions.gmcMissionChangeAction.equals(action)) {
            loadDefaultData(2);
            powerText.setText("" + manualService.getProgress());
        } else if (BroadcastActions.gmcStarChangeAction.equals(action)) {
            pendingMessages = new ArrayList<>();
            // The medal message is queued first, so it is handled on the first visibility and the
            // star message on the next.
            MedalList.MedalItem medalItem = (MedalList.MedalItem) intent.getSerializableExtra("args_gmc_result2");
            if (medalItem != null) {
                Message medalMessage = messageHandler.obtainMessage();
                medalMessage.what = 2;
                medalMessage.obj = medalItem;
                pendingMessages.add(medalMessage);
            }
            Message starMessage = messageHandler.obtainMessage();
            starMessage.what = 1;
            // A missing "args_gmc_result1" extra counts as 0 stars, which showPendingMessage
            // treats as a result below three.
            starMessage.arg1 = intent.getIntExtra("args_gmc_result1", 0);
            pendingMessages.add(starMessage);
            loadDefaultData(2);
        } else if (BroadcastActions.gmcBuyAnalysisAction.equals(action)) {
            loadDefaultData(2);
        }
        // Checked apart from the action branches above, so a broadcast that matches one of them
        // and also carries this reason calls loadDefaultData twice.
        if ("unlock_map".equals(intent.getStringExtra("reason"))) {
            loadDefaultData(2);
        }
    }

    /**
     * Removes and handles only the head of the queue, so two queued messages need two visibility
     * changes.
     */
    private void showPendingMessage() {
        if (pendingMessages == null || pendingMessages.isEmpty())
            return;
        Message msg = pendingMessages.remove(0);
        switch (msg.what) {
            case 1:
                // 未满三星时累计次数, 每满三次延时提示一次
                if (msg.arg1 < 3) {
                    // A stored negative value is reset to 0 before counting; e.g. three results of
                    // 2 stars store 1, then 2, then 3, which resets the key to 0 and posts the buy
                    // dialog after one second; the first two messages are dropped unsent.
                    int count = PrefsUtils.getInt(resultStarCountKey, 0);
                    if (count < 0)
                        count = 0;
                    PrefsUtils.putInt(resultStarCountKey, ++count);
                    if (count >= 3) {
                        PrefsUtils.putInt(resultStarCountKey, 0);
                        messageHandler.sendMessageDelayed(msg, 1000L);
                    }
                } else {
                    // A result of three or more stars clears the counter and shows no dialog.
                    PrefsUtils.putInt(resultStarCountKey, 0);
                }
                break;
            case 2:
                // The medal detail is always shown, one second after the fragment becomes visible.
                messageHandler.sendMessageDelayed(msg, 1000L);
                break;
        }
    }

}
