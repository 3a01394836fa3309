/*
 * Shows one grade's mission map with a title bar, a grade switcher, three difficulty tabs sharing
 * one MissionGridFragment, and counters for energy, keys, medal level and stars. The base class's
 * task flow fetches a BoxInfo for the current level in onProcess, and onGet spreads it over the
 * views and the grid. Purchases, grade changes and several broadcasts all re-run that same load.
 * Energy is mirrored through a ProgressView service whose listener lives from onViewCreatedImpl to
 * onDestroyViewImpl. Star-change broadcasts queue pop-up messages that are released one per
 * visibility change, and a persisted counter decides when the buy-analysis dialog appears.
 */
package com.cyvorio.rc.modules.studycard;

import android.content.Intent;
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
import com.solsabex.framework.app.fragment.bean.MenuItem;
import com.cyvorio.framework.app.widget.TitleBar;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.ThreadUtils;
import com.cyvorio.rc.base.bean.BoxInfo;
import com.cyvorio.rc.base.bean.GradeListResult;
import com.cyvorio.rc.base.bean.MedalList;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.commons.service.StudyCardView;
import com.cyvorio.rc.commons.core.cards.CardListener;
import com.cyvorio.rc.commons.core.events.ProgressListener;
import com.cyvorio.rc.commons.core.events.ProgressView;
import com.cyvorio.rc.commons.widgets.RcTitleBar;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.gmc.GmcMedalDetailFragment;
import com.cyvorio.rc.modules.gmc.MedalListFragment;
import com.cyvorio.rc.modules.gmc.MissionGridFragment;
import com.cyvorio.rc.modules.unlock.dialog.BuyParserCaseDialog;
import com.cyvorio.rc.modules.unlock.dialog.SelectGradeDialog;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.student.pk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GmcMissionFragment extends BaseFragment<MainNavigationFragment> {

    /**
     * 记录星级不足3的结果次数，累计到3次时弹出购买解析
     */
    public static final String resultStarCountKey = "gmc_result_star_count_" + AppUtils.getUserName();

    @AttachViewId(R.id.iv_gmc_mission_background)
    private ImageView backgroundImage;
    @AttachViewId(R.id.iv_gmc_mission_bottom)
    private ImageView bottomImage;

    //标题栏容器
    @AttachViewId(R.id.rl_gmc_mission_titlebar_panel)
    private RelativeLayout titleBarPanel;
    /**
     * Built in code in onViewCreatedImpl and added to titleBarPanel, so it is null until the view
     * exists; getTitleBar hands this instance to the base class.
     */
    private RcTitleBar titleBar;

    //年级切换
    @AttachViewId(R.id.tv_gmc_mission_switch)
    private TextView switchView;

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
    private View easyTab;
    @AttachViewId(R.id.tv_gmc_mission_tab_normal)
    private View normalTab;
    @AttachViewId(R.id.tv_gmc_mission_tab_crazy)
    private View crazyTab;

    /**
     * Grade 1 to 3. The initial 1 is replaced from the "args_level" argument, and onProcess reads
     * this field to build the request URL, so it must hold the new grade before each load.
     */
    private int level = 1;

    /**
     * Created on the first selectTab call and then reused for every tab and grade by changing its
     * mode, level, level name and missions.
     */
    private MissionGridFragment missionListFragment;

    /**
     * Starts at -1 so the first selectTab(0, false) passes the change check; 0, 1 and 2 pick the
     * fresh, junior and senior lists of the response.
     */
    private int tabIndex = -1;

    /**
     * Null until the first response reaches onGet; selectTab, getLevelTag and the right-bar click
     * check for null before reading it.
     */
    private BoxInfo missionData;

    /**
     * Energy source looked up as a system service; onGet pushes the server value into it, and
     * starCountListener copies its progress into powerText.
     */
    private ProgressView gmcManager;

    //接收状态改变的广播时，需要按顺序显示的弹层
    private List<Message> pendingMessages;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setTitleStyle(TITLE_STYLE_NONE);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.study_card_layout_gmc_mission, null);
    }

    @Override
    public TitleBar getTitleBar() {
        return titleBar;
    }

    /**
     * Order matters: services and listeners are wired first, level is read before updateLevelViews
     * uses it, and selectTab(0) creates the grid before loadDefaultData so onGet finds
     * missionListFragment set.
     */
    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        cardService = (StudyCardView) getActivity().getSystemService("com.cyvorio.card");
        gmcManager = (ProgressView) getActivity().getSystemService("com.cyvorio.wb_manual");
        gmcManager.getListenerSet().addListener(starCountListener);

        titleBar = new RcTitleBar(getActivity());
        titleBar.setTitleBarListener(new TitleBar.TitleBarListener() {

			@Override
			public void onBackPressed(View v) {
                finish();
			}

			@Override
			public void onMenuItemClick(MenuItem item) {
			}
		});

        titleBarPanel.addView(titleBar);
        // An ARGB value of 0 is fully transparent, so the background image shows behind the title
        // bar.
        titleBar.setTitleBgColor(0);

        unlockAnswersView.setOnClickListener(clickListener);

        rightBar.setOnClickListener(clickListener);
        easyTab.setOnClickListener(clickListener);
        normalTab.setOnClickListener(clickListener);
        crazyTab.setOnClickListener(clickListener);
        switchView.setOnClickListener(clickListener);

        // Bundle.getInt yields 0 for a missing key, and 0 matches no case in updateLevelViews, so
        // the grade visuals would stay as laid out.
        level = getArguments().getInt("args_level");
        updateLevelViews();

        // Medal and star texts come from the arguments only until the first response, which
        // overwrites both in onGet.
        medalText.setText(getArguments().getInt("args_medal") + "级勋章");
        starText.setText(getArguments().getString("args_progress"));
        powerText.setText("" + gmcManager.getProgress());

        // Runs before any data exists, so getLevelTag gives "" for the grid's "level" argument;
        // onGet sets the real level name afterwards.
        selectTab(0, false);

        loadDefaultData(2);
    }

    /**
     * The callback's arguments are ignored and the value is re-read from gmcManager; posting with
     * zero delay runs the text update later through ThreadUtils rather than inside the callback.
     */
    private ProgressListener starCountListener = new ProgressListener() {
        @Override
        public void onProgress(final int currentProgress, final int maxProgress) {
            ThreadUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    powerText.setText("" + gmcManager.getProgress());
                }
            }, 0);
        }
    };

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // Pairs with addListener in onViewCreatedImpl so the service stops calling into views that
        // no longer exist.
        gmcManager.getListenerSet().removeListener(starCountListener);
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        cardService.getCardListener().removeListener(cardServiceListener);
    }

    /**
     * Maps level to the grade label, background, bottom image and small medal icon; a level other
     * than 1, 2 or 3 leaves all four unchanged.
     */
    private void updateLevelViews() {
        switch (level) {
            case 1: {
                switchView.setText("1-2年级脑力达人");
                backgroundImage.setBackgroundResource(R.drawable.icon_gmc_mission_background_1);
                bottomImage.setImageResource(R.drawable.icon_gmc_mission_bottom_1_2);
                medalIcon.setImageResource(R.drawable.icon_gmc_mission_small_medal_1_2);
                break;
            }
            case 2: {
                switchView.setText("2-4年级脑力达人");
                backgroundImage.setBackgroundResource(R.drawable.icon_gmc_mission_background_2);
                bottomImage.setImageResource(R.drawable.icon_gmc_mission_bottom_3_6);
                medalIcon.setImageResource(R.drawable.icon_gmc_mission_small_medal_2_4);
                break;
            }
            case 3: {
                switchView.setText("3-6年级脑力达人");
                backgroundImage.setBackgroundResource(R.drawable.icon_gmc_mission_background_3);
                bottomImage.setImageResource(R.drawable.icon_gmc_mission_bottom_upgrade);
                medalIcon.setImageResource(R.drawable.icon_gmc_mission_small_medal_3_6);
                break;
            }
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
			switch (v.getId()) {
                case R.id.tv_study_card_num: {
                    StudyCardDetailDialog dialog = (StudyCardDetailDialog) BaseDialog.createCenterDialog(getActivity(),
                            StudyCardDetailDialog.class, 0);
                    dialog.setFromType(1006);
                    dialog.show(GmcMissionFragment.this);
                    break;
                }
                case R.id.tv_gmc_mission_switch: {
                    SelectGradeDialog gradeDialog = (SelectGradeDialog) BaseDialog.createCenterDialog(getActivity(),
                            SelectGradeDialog.class, 0);
                    gradeDialog.setAnimStyle(null);
                    gradeDialog.setGradeSelectListener(gradeSelectListener);
                    gradeDialog.show(GmcMissionFragment.this);

                    // Sent every time the grade dialog opens, before any grade is picked.
                    notifyFriendsDataChange(new Bundle());
                    break;
                }
				case R.id.ll_gmc_mission_rightbar: {
                    AnalyticsUtils.trackEventName("b_sony_badge_intro");

                    Bundle args = new Bundle();
                    args.putInt("args_level", level);
                    // Prefers loaded values, so gainStars 12 and starsInGrade 30 pass "12/30";
                    // before the first response the incoming argument string is passed through
                    // unchanged.
                    if (missionData != null) {
                        args.putString("args_progress", missionData.gainStars + "/" + missionData.starsInGrade);
                    } else {
                        args.putString("args_progress", getArguments().getString("args_progress"));
                    }

					MedalListFragment fragment = BaseFragment.newFragment(getActivity(), MedalListFragment.class);
                    fragment.setArguments(args);
                    showFragment(fragment);
					break;
				}
				case R.id.tv_gmc_mission_tab_easy: {
					selectTab(0, false);
					break;
				}
				case R.id.tv_gmc_mission_tab_normal: {
					selectTab(1, false);
					break;
				}
				case R.id.tv_gmc_mission_tab_crazy: {
					selectTab(2, false);
					break;
				}
                //解锁答案
                case R.id.tv_gmc_mission_unlock_answers: {
                    // Tracks the grade as a string, then opens the payment page with the current
                    // section tag; a completed purchase reloads so onGet can hide the unlock entry
                    // once boxOpened is true.
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("grade", level + "");
                    AnalyticsUtils.trackEvent("b_sony_grade_payment", params);

                    Bundle args = new Bundle();
                    args.putString("level", getLevelTag());
                    args.putInt("args_level", level);
                    StudyCardPayFragment payFragment =
                            BaseFragment.newFragment(getActivity(), StudyCardPayFragment.class);

                    payFragment.setArguments(args);
                    payFragment.setPurchaseListener(new StudyCardPayFragment.OnPurchaseListener() {

                        @Override
                        public void onPurchased() {
                            loadDefaultData(2);
                        }
                    });
                    showFragment(payFragment);
                    break;
                }
			}
		}
	};

    /**
     * Maps the tapped row to a grade and falls back to 1 for an unknown id. Example: level 2 and
     * the first row picked gives index 1, so level becomes 1, visuals and stars update, tab 0 is
     * forced to refresh and data reloads. Picking the current grade only dismisses the dialog.
     */
    private SelectGradeDialog.OnGradeSelectListener gradeSelectListener = new SelectGradeDialog.OnGradeSelectListener() {

        @Override
        public void onGradeSelected(SelectGradeDialog dialog, int resId, final GradeListResult.GradeItem gradeItem) {
        	int index = 1;
        	switch (resId) {
				case R.id.gmc_select_grade_layout_first: {
					index = 1;
					break;
				}
				case R.id.gmc_select_grade_layout_second: {
					index = 2;
					break;
				}
				case R.id.gmc_select_grade_layout_third: {
					index = 3;
					break;
				}
			}

            dialog.dismiss();
        	if (level != index) {
        		level = index;
        		updateLevelViews();
                // The grade item's progress string is shown until the reload replaces it with the
                // response's gainStars/starsInGrade.
                starText.setText(gradeItem.progress);
                // Passing true makes selectTab run even when tab 0 is already selected, so the
                // grid receives the new level.
                selectTab(0, true);
                loadDefaultData(2);
        	}
        }
    };

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        e.printStackTrace();
    }

    @Override
    public DataResponse onProcess(int taskType, int page, Object... objects) {
        // Reads the level field at request time, so whichever grade is set when the load runs is
        // the one fetched.
        String url = ApiUrls.getGmcMissionUrl("" + level);
        return (new RequestBuilder<BoxInfo>()).get(url, new BoxInfo(), -1l);
    }

    /**
     * Applies one grade's response to the unlock entry, the grid for the selected tab, energy,
     * medal, stars and keys.
     */
    @Override
    public void onGet(int taskType, int page, DataResponse dataResponse, Object... objects) {
        super.onGet(taskType, page, dataResponse, objects);
        //保存一下切换到的是第几级
        PrefsUtils.putInt("pref_gmc_level", level);

        missionData = (BoxInfo) dataResponse;
        // The unlock entry stays visible only while the answer box is not opened.
        unlockAnswersView.setVisibility(missionData.boxOpened ? View.GONE : View.VISIBLE);
        // Feeds the grid the list for the selected tab and re-sets its level name, since
        // getLevelTag can only give a real section id now that missionData is set.
        switch (tabIndex) {
            case 0: {
                missionListFragment.setMissions(missionData.keyCount, missionData.freshList);
                missionListFragment.setLevelName(getLevelTag());
                break;
            }
            case 1: {
                missionListFragment.setMissions(missionData.keyCount, missionData.juniorList);
                missionListFragment.setLevelName(getLevelTag());
                break;
            }
            case 2: {
                missionListFragment.setMissions(missionData.keyCount, missionData.seniorList);
                missionListFragment.setLevelName(getLevelTag());
                break;
            }
        }

        //设置能量
        powerText.setText("" + missionData.manualValue);
        // Pushing the value into gmcManager keeps the service's progress equal to the server's
        // energy.
        gmcManager.setProgress(missionData.manualValue);

        //设置勋章
        medalText.setText(missionData.medalLevel + "级勋章");

        //设置星星数为当前勋章的星星数，以及星星总数
        starText.setText(missionData.gainStars + "/" + missionData.starsInGrade);

        // INVISIBLE rather than GONE keeps the key icon and count's layout space when there are no
        // keys.
        if (missionData.keyCount > 0) {
            keyIcon.setVisibility(View.VISIBLE);
            keysText.setVisibility(View.VISIBLE);
            keysText.setText("" + missionData.keyCount);
        } else {
            keyIcon.setVisibility(View.INVISIBLE);
            keysText.setVisibility(View.INVISIBLE);
        }

        // The grid's purchase callback reloads this page; it is set again on every response.
        missionListFragment.setStudyCard(new StudyCardPayFragment.OnPurchaseListener() {
            @Override
            public void onPurchased() {
                loadDefaultData(2);
            }
        });
    }

    @Override
    protected Animation getAnimationIn() {
        return null;
    }

    /**
     * Does nothing when the same tab is picked again unless isChangeLevel is true. The first call
     * creates the grid from arguments; later calls update the existing one. Exactly one of the
     * three tabs is marked selected, its list is fed if data has loaded, and the grid is placed in
     * fl_gmc_mission_grid_panel.
     */
    private void selectTab(int tabIndex, boolean isChangeLevel) {
        if (this.tabIndex != tabIndex || isChangeLevel) {
            // Updated before getLevelTag is called below, so the tag matches the newly chosen tab.
            this.tabIndex = tabIndex;

            if (missionListFragment == null) {
                Bundle args = new Bundle();
                args.putInt("args_mode", tabIndex);
                args.putInt("args_level", level);
                args.putString("level", getLevelTag());
                missionListFragment = BaseFragment.newFragment(getActivity(), MissionGridFragment.class);
                missionListFragment.setArguments(args);
                missionListFragment.setAnimationType(AnimationType.ANIM_NONE);

            } else {
                missionListFragment.setMode(tabIndex);
                missionListFragment.setLevel(level);
                missionListFragment.setLevelName(getLevelTag());
            }

            switch (this.tabIndex) {
                case 0: {
                    easyTab.setSelected(true);
                    normalTab.setSelected(false);
                    crazyTab.setSelected(false);
                    if (missionData != null) {
                        missionListFragment.setMissions(missionData.keyCount, missionData.freshList);
                    }
                    break;
                }
                case 1: {
                    easyTab.setSelected(false);
                    normalTab.setSelected(true);
                    crazyTab.setSelected(false);
                    if (missionData != null) {
                        missionListFragment.setMissions(missionData.keyCount, missionData.juniorList);
                    }
                    break;
                }
                case 2: {
                    easyTab.setSelected(false);
                    normalTab.setSelected(false);
                    crazyTab.setSelected(true);
                    if (missionData != null) {
                        missionListFragment.setMissions(missionData.keyCount, missionData.seniorList);
                    }
                    break;
                }
            }

            // Runs on every accepted change, re-placing the same grid instance into the panel.
            getUIFragmentHelper().replaceFragment(R.id.fl_gmc_mission_grid_panel, missionListFragment);
        }
    }

    /**
     * 得到当前难度对应的年级标签
     */
    private String getLevelTag() {
        // Without data the tag is "". Otherwise tab 0 gives freshSectionId, 1 juniorSectionId, 2
        // seniorSectionId, and any other value, such as -1, falls back to freshSectionId.
        String tab = "";
        if (missionData == null) {
            tab = "";

        } else {
            switch (tabIndex) {
                case 0: {
                    tab = missionData.freshSectionId;
                    break;
                }
                case 1: {
                    tab = missionData.juniorSectionId;
                    break;
                }
                case 2: {
                    tab = missionData.seniorSectionId;
                    break;
                }
                default: {
                    tab = missionData.freshSectionId;
                    break;
                }
            }
        }

        return tab;
    }

    /**
     * Each time the initialised fragment becomes visible, at most one queued pop-up is released,
     * so a medal page and the analysis dialog come up on successive visibility changes.
     */
    @Override
    public void setVisibleToUser(boolean isVisibleToUser) {
        super.setVisibleToUser(isVisibleToUser);
        if (isInited() && isVisibleToUser) {
            dispatchNextMessage();
        }
    }

    /**
     * Picks the reload or queuing step from the broadcast's action extra; the map-unlock reason is
     * checked separately afterwards.
     */
    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        String action = intent.getStringExtra(BroadcastActions.extraAction);
        //重新加载能量
        if (BroadcastActions.gmcMissionChangeAction.equals(action)) {
            loadDefaultData(2);
            powerText.setText("" + gmcManager.getProgress());

            //重新加载星数和勋章
        } else if (BroadcastActions.gmcStarChangeAction.equals(action)) {
            // A new list replaces the old one, so messages left from an earlier star change are
            // dropped.
            pendingMessages = new ArrayList<>();
            //弹出勋章
            MedalList.MedalItem gmcResult2 = (MedalList.MedalItem) intent.getSerializableExtra("args_gmc_result2");
            if (gmcResult2 != null) {
                // Obtained from messageHandler so its target is set, but nothing is sent until
                // dispatchNextMessage passes it on.
                Message message = messageHandler.obtainMessage();
                message.what = 2;
                message.obj = gmcResult2;
                pendingMessages.add(message);
            }

            //弹出购买解析页面
            Message message1 = messageHandler.obtainMessage();
            message1.what = 1;
            // A missing extra reads as 0 stars, which counts as a result under 3.
            message1.arg1 = intent.getIntExtra("args_gmc_result1", 0);
            pendingMessages.add(message1);

            loadDefaultData(2);

        } else if (BroadcastActions.gmcBuyAnalysisAction.equals(action)) {
            loadDefaultData(2);
        }

        //地图解锁后重新加载
        String rason = intent.getStringExtra("reason");
        if ("unlock_map".equals(rason)) {
            loadDefaultData(2);
        }
    }

    /**
     * Handles pop-ups that dispatchNextMessage sends with a 1000 ms delay; the activity checks
     * matter because the page may be closing by the time the delay ends.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                switch (msg.what) {
                    //显示勋章页面
                    case 2: {
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        // The medal item and current grade are handed to the detail page through
                        // its fields before it is shown.
                        GmcMedalDetailFragment fragment = newFragment(
                                getActivity(), GmcMedalDetailFragment.class);
                        fragment.setAnimationType(AnimationType.BOTTOM_TO_TOP);
                        fragment.medalInfo = (MedalList.MedalItem) msg.obj;
                        fragment.level = level;
                        showFragment(fragment);
                        break;
                    }
                    //弹出购买解析页面
                    case 1: {
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        BuyParserCaseDialog caseDialog = (BuyParserCaseDialog)
                                BaseDialog.createCenterDialog(getActivity(), BuyParserCaseDialog.class,
                                        35);
                        // The dialog gets the current tab's section tag, and a purchase made from
                        // it reloads this page.
                        caseDialog.level = getLevelTag();
                        caseDialog.setStudyCardCallback(new StudyCardPayFragment.OnPurchaseListener() {
                            @Override
                            public void onPurchased() {
                                loadDefaultData(2);
                            }
                        });
                        caseDialog.show(GmcMissionFragment.this);
                        break;
                    }
                }
            }
        }
    };

    /**
     * Removes the head of the queue and decides whether to show it. A medal message is always sent
     * after 1 s. An analysis message with fewer than 3 stars raises a persisted counter, and only
     * when it reaches 3 is the counter reset and the dialog sent. Example: stored 1, result 2
     * stars gives 2 and nothing shows; the next 1-star result gives 3, resets to 0 and shows the
     * dialog 1 s later. Messages not sent are simply discarded.
     */
    private void dispatchNextMessage() {
        if (pendingMessages != null && !pendingMessages.isEmpty()) {
            Message message = pendingMessages.remove(0);
            switch (message.what) {
                case 1: {
                    if (message.arg1 < 3) {
                        int starCount = PrefsUtils.getInt(resultStarCountKey, 0);
                        // A negative stored value is clamped to 0 before counting.
                        if (starCount < 0) {
                            starCount = 0;
                        }
                        PrefsUtils.putInt(resultStarCountKey, ++starCount);
                        if (starCount >= 3) {
                            PrefsUtils.putInt(resultStarCountKey, 0);
                            //延迟显示
                            messageHandler.sendMessageDelayed(message, 1000);
                        }

                    } else {
                        // A result of 3 or more stars restarts the count from 0 without showing
                        // the dialog.
                        PrefsUtils.putInt(resultStarCountKey, 0);
                    }
                    break;
                }
                case 2: {
                    //延迟显示
                    messageHandler.sendMessageDelayed(message, 1000);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Looked up in onViewCreatedImpl; onDestroyImpl removes cardServiceListener from its listener
     * set.
     */
    protected StudyCardView cardService;
    protected CardListener cardServiceListener;
}
