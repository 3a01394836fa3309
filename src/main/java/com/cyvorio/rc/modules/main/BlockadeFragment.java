/*
 * Runs the student home screen. Home data and study-card info are loaded through the base
 * fragment's cycle (onPreAction, then onProcess, then onGetCache, onGet or onFail) and bound to
 * the header counters, the VIP badge, a looping banner pager and the grid. onCreateImpl registers
 * listeners with the power, points, study-card and online-config services and with a local
 * broadcast; onDestroyViewImpl removes them. A main-looper Handler runs two timers: message 1
 * steps the banner every 3 s, and message 2 wiggles the gift box every 5 s. When the page is
 * visible and online config is present, a one-time chain of startup dialogs runs and ends at the
 * daily check-in page.
 */
package com.cyvorio.rc.modules.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.nineoldandroids.animation.ObjectAnimator;
import com.cyvorio.framework.annotation.AttachViewId;
import com.cyvorio.framework.annotation.SystemService;
import com.solsabex.framework.app.fragment.AnimationType;
import com.solsabex.framework.app.fragment.BaseDialogFragment;
import com.solsabex.framework.app.fragment.dialog.DialogDismissListener;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.app.fragment.bean.UrlModelPair;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.log.Logger;
import com.solsabex.framework.service.navigate.exception.FragmentNotFoundException;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.LocalBroadcastUtils;
import com.solsabex.framework.utils.NumberUtils;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.ThreadUtils;
import com.solsabex.framework.utils.ToastUtil;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.App;
import com.cyvorio.rc.base.bean.AppConfig;
import com.cyvorio.rc.base.bean.HomeData;
import com.cyvorio.rc.base.bean.IntegralLevel;
import com.cyvorio.rc.base.bean.TreasureBoxInfo;
import com.cyvorio.rc.base.bean.question.ActivityInfo;
import com.cyvorio.rc.base.database.dao.UserDao;
import com.cyvorio.rc.base.database.model.UserItem;
import com.cyvorio.rc.base.config.ConfigChangeListener;
import com.cyvorio.rc.base.config.OnlineConfigService;
import com.cyvorio.rc.base.service.redpoint.TreeManager;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.base.utils.TimeFormatUtils;
import com.cyvorio.rc.commons.service.Analytics;
import com.cyvorio.rc.commons.service.StudyCardView;
import com.cyvorio.rc.commons.core.cards.CardListener;
import com.cyvorio.rc.commons.core.events.ProgressListener;
import com.cyvorio.rc.commons.core.events.ProgressView;
import com.cyvorio.rc.commons.widgets.guide.GuideBuilder;
import com.cyvorio.rc.modules.attendance.AttendanceFragment;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.base.dialog.JoinBlockDialog;
import com.cyvorio.rc.modules.base.dialog.ReceiveChallengeDialog;
import com.cyvorio.rc.modules.blockade.CoinsDialog;
import com.cyvorio.rc.modules.blockade.IntegralDialog;
import com.cyvorio.rc.modules.blockade.PowerInfoDialog;
import com.cyvorio.rc.modules.blockade.VipOvertimeDialog;
import com.cyvorio.rc.modules.blockade.cards.CardDataListener;
import com.cyvorio.rc.modules.blockade.cards.CardObservable;
import com.cyvorio.rc.modules.blockade.treasure.RankDialog;
import com.cyvorio.rc.modules.blockade.widgets.BlockadeGridView;
import com.cyvorio.rc.modules.graded.payment.GradeSelectDialog;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.main.dialog.OpeningWindowDialog;
import com.cyvorio.rc.modules.profile.VipCenterFragment;
import com.cyvorio.rc.modules.studycard.BuyStudyCardDialog;
import com.cyvorio.rc.modules.studycard.StudyCardGuideView;
import com.cyvorio.rc.modules.studycard.StudyCardNoviceGiftDialog;
import com.cyvorio.rc.modules.treasurebox.TreasureBoxDetailFragment;
import com.cyvorio.rc.modules.treasurebox.TreasureBoxEntryFragment;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.FocusItemView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学生端闯关界面
 */
public class BlockadeFragment extends BaseFragment<MainNavigationFragment> {
	/**
	 * Tapping it opens the VIP center. It is hidden in pure mode or when no config is present, and
	 * its selected state is true only for an active VIP.
	 */
	@AttachViewId(R.id.vip_layout)
	private View vipLayout;
	/**
	 * 用户头像
 	 */
	@AttachViewId(R.id.blockade_usericon)
	private ImageView userIcon;
	/**
	 * Shows the avatar frame. It is first loaded from the user's extraText, then replaced by the
	 * config or prefs frame URL, and hidden when that URL is empty.
	 */
	@AttachViewId(R.id.blockade_user_frame)
	private ImageView userFrame;
	/**
	 * 用户昵称
	 */
	@AttachViewId(R.id.blockade_username)
	private TextView userName;
	/**
	 * Wherever its animation is started or stopped, its drawable is cast to AnimationDrawable, so
	 * any image set here must be a frame animation.
	 */
	@AttachViewId(R.id.vip_flag_img)
	private ImageView vipFlag;
	/**
	 * 体力值
	 */
	@AttachViewId(R.id.power)
	private TextView powerText;
	/**
	 * 金币
	 */
	@AttachViewId(com.cyvorio.exercise.R.id.coins)
	private TextView coinsText;
	/**
	 * grade icon
	 */
	@AttachViewId(com.cyvorio.exercise.R.id.grade)
	private ImageView gradeIcon;
	/**
	 * 积分
	 */
	@AttachViewId(R.id.integration)
	private TextView integrationText;
	/**
	 * 分割线
	 */
	@AttachViewId(R.id.blockade_header_divider_line_3)
	private View dividerLine;

	/**
	 * Shown only when the study-card info carries a product id. It is also the view that the
	 * study-card guide highlights.
	 */
	@AttachViewId(value = R.id.fl_study_card)
	private View studyCardLayout;
	/**
	 * 学习卡数
	 */
	@AttachViewId(R.id.tv_study_card)
	private TextView studyCardText;
	/**
	 * focus view pager hint panel
	 */
	@AttachViewId(R.id.blockade_focus_pager_hint_panel)
	private LinearLayout focusHintPanel;
	/**
	 * focus view pager slide
	 */
	@AttachViewId(R.id.blockade_focus_pager)
	private ViewPager focusPager;
	/**
	 * 焦点图适配器
	 */
	private FocusPagerAdapter focusAdapter;
	/**
	 * 焦点图region
	 */
	@AttachViewId(R.id.rl_blockade_pager_focus)
	private View focusPagerLayout;
	/**
	 * 宫格视图
	 */
	@AttachViewId(R.id.gl_blockade_grid)
	private BlockadeGridView blockadeGrid;

	/**
	 * Pull-to-refresh container. Its spinner is switched off in bindHomeData, refreshStudyCard and
	 * onFail, and it is disabled while the banner is being dragged.
	 */
	@AttachViewId(R.id.srl_blockade_refresh)
	private SwipeRefreshLayout refreshLayout;
	/**
	 * 签到layout，ImageView
	 */
	@AttachViewId(R.id.ll_blockade_attendance)
	private View attendanceLayout;
	/**
	 * Its icon is set by updateAttendance and again by the sign-in success broadcast.
	 */
	@AttachViewId(R.id.iv_blockade_attendance)
	private ImageView attendanceIcon;
	/**
	 * Visible until the per-user read flag is "1". It is paired with node 102 in the red-point
	 * tree.
	 */
	@AttachViewId(com.cyvorio.exercise.R.id.rank_red_point)
	private View rankRedPoint;
	/**
	 * Opens the activity web page. activityRedPoint is shown when the study-card info reports
	 * newActivity.
	 */
	@AttachViewId(R.id.rl_blockade_activity_text)
	private RelativeLayout activityLayout;
	@AttachViewId(R.id.activity_red_point)
	private View activityRedPoint;
	/**
	 * Lottie view whose animation assets are picked from the discount box product type in
	 * updateTreasureBox.
	 */
	@AttachViewId(R.id.lav_treasure_box)
	private LottieAnimationView treasureBox;
	/**
	 * Shown and animated only while the study-card info has showNoviceGiftPacks set.
	 */
	@AttachViewId(R.id.iv_study_card_gift_box)
	private ImageView studyCardGiftBox;

	/**
	 * Looks up the services by name and casts them, then attaches one listener to each. Every
	 * listener added here is detached in onDestroyViewImpl, so the services stop calling into
	 * views that no longer exist.
	 */
	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		super.onCreateImpl(savedInstanceState);
		// Power service. setBounds in bindHomeData feeds it, and manualListener mirrors its
		// progress into powerText.
		manualService = (ProgressView) getActivity().getSystemService("com.cyvorio.wb_manual");
		manualService.getListenerSet().addListener(manualListener);
		integralService = (CardObservable) getActivity().getSystemService("com.cyvorio.wb_integral");
		integralService.getListenerManager().addListener(integralListener);
		studyCardService = (StudyCardView) getActivity().getSystemService("com.cyvorio.card");
		studyCardService.getCardListener().addListener(cardListener);
		// The config and stats services come from the fragment's own getSystemService, not the
		// activity's.
		configService = (OnlineConfigService) getSystemService("service_config");
		configService.getListeners().addListener(configListener);
		statsService = (Analytics) getSystemService("service_umeng");
		// Only jumpSasMainAction is registered, and friendsReceiver answers it by refreshing the
		// grid.
		IntentFilter filter = new IntentFilter();
		filter.addAction(BroadcastActions.jumpSasMainAction);
		LocalBroadcastUtils.registerReceiver(friendsReceiver, filter);

		// Bound to the main looper, so the timer messages it handles can touch views.
		// setVisibleToUser checks it for null because visibility can change before this runs.
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				handleHandlerMessage(msg);
			}
		};
	}

	@Override
	public View onCreateViewImpl(Bundle savedInstanceState) {
		// Inflated without a parent view; the returned view becomes the fragment's content.
		return View.inflate(getActivity(), R.layout.layout_blockade, null);
	}

	@Override
	public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
		super.onViewCreatedImpl(view, savedInstanceState);
		// The user can be null. The layout's default avatar and name then stay in place.
		UserItem userItem = AppUtils.getUserInfo();
		if (userItem != null) {
			ImageLoader.getInstance().loadImage(userItem.headPhoto, userIcon, R.drawable.default_student);
			ImageLoader.getInstance().loadImage(userItem.extraText, userFrame, R.drawable.default_student);
			userName.setText(shortenName(userItem.userName));
		}

		userIcon.setOnClickListener(clickListener);
		treasureBox.setOnClickListener(clickListener);
		studyCardGiftBox.setOnClickListener(clickListener);
		userName.setOnClickListener(clickListener);
		vipLayout.setOnClickListener(clickListener);
		view.findViewById(R.id.blockade_rank_text).setOnClickListener(clickListener);
		view.findViewById(R.id.ll_blockade_attendance).setOnClickListener(clickListener);
		powerText.setOnClickListener(clickListener);
		// Shows power as "progress/max", for example 12 of 30 shows "12/30". manualListener keeps
		// it current after this.
		powerText.setText(manualService.getProgress() + "/" + manualService.getMax());
		coinsText.setOnClickListener(clickListener);
		gradeIcon.setOnClickListener(clickListener);
		integrationText.setOnClickListener(clickListener);
		studyCardText.setOnClickListener(clickListener);
		activityLayout.setOnClickListener(clickListener);

		// Keeps the hint dots in step with the banner and pauses auto-scroll while the user drags
		// it.
		focusPager.setOnPageChangeListener(pageChangeListener);

		// 采取下拉动作刷新
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadDefaultData(UI_STATE_PULL_REFRESH);
			}
		});

		// Red points are set from per-user prefs before any data arrives.
		refreshStudyCardRedPoint();
		refreshRedPoint();
		// the online config may have come before this page listened for it
		if (configService.hasConfig()) {
			// Replays the config handling for a config that was already loaded, so the VIP badge,
			// box and attendance are set without waiting for a change event.
			configListener.onChanged();
		}
		// 加载动态参数
		loadDefaultData(UI_STATE_PULL_REFRESH);
	}

	@Override
	public void onPauseImpl() {
		super.onPauseImpl();
	}

	@Override
	public void onResumeImpl() {
		super.onResumeImpl();
	}

	/**
	 * Stops the VIP frame animation, detaches every listener added in onCreateImpl and cancels
	 * both handler timers.
	 */
	@Override
	public void onDestroyViewImpl() {
		super.onDestroyViewImpl();
		if(vipFlag != null && vipFlag.getDrawable() != null) {
			((AnimationDrawable) vipFlag.getDrawable()).stop();
		}
		manualService.getListenerSet().removeListener(manualListener);
		LocalBroadcastUtils.unregisterReceiver(friendsReceiver);
		// stopAutoScroll removes message 1, and the next call removes message 2, so no timer fires
		// into a destroyed view.
		stopAutoScroll();
		handler.removeMessages(2);
		if (integralService != null) {
			integralService.getListenerManager().removeListener(integralListener);
		}

		if (configService != null) {
			configService.getListeners().removeListener(configListener);
		}

		if (studyCardService != null) {
			studyCardService.getCardListener().removeListener(cardListener);
		}
	}

	/**
	 * Keeps the first five characters and appends "...", for example "Alexander" becomes
	 * "Alexa...". Null, empty and names of five characters or fewer come back unchanged.
	 */
	private String shortenName(String name) {
		if (!TextUtils.isEmpty(name) && name.length() > 5) {
			name = name.substring(0, 5) + "...";
		}
		return name;
	}

	/**
	 * Message 1 steps the banner: the next index is taken, and when it equals the adapter count
	 * (only possible with one picture, since more pictures give Integer.MAX_VALUE) the pager jumps
	 * to item 0 without animation; otherwise it scrolls smoothly. Before re-posting itself 3000 ms
	 * later, the pending copy is removed, so only one tick stays queued.
	 */
	private void handleHandlerMessage(Message msg) {
		if (msg.what == 1) {
			try {
				// When auto-scroll is off or the activity is finishing, the loop ends here by not
				// re-posting.
				if (!autoScrollEnabled || getActivity() == null || getActivity().isFinishing()) {
					return;
				}
				int index = focusPager.getCurrentItem() + 1;
				if (focusAdapter != null && index == focusAdapter.getCount()) {
					focusPager.setCurrentItem(0, false);
				} else {
					focusPager.setCurrentItem(index, true);
				}
				handler.removeMessages(1);
				handler.sendEmptyMessageDelayed(1, 3000);
			} catch (Exception e) {
				Logger.e("jdoe", "", e);
			}
		} else if (msg.what == 2) {//幸运宝箱定时器
			updateGiftBox();
		}
	}

	@Override
	protected void onLazyLoad() {
		super.onLazyLoad();
		if (isInited()) {
			loadDefaultData(UI_STATE_PULL_REFRESH);
		}
	}

	@Override
	public void onPreAction(int action, int loadType) {
		if (refreshLayout.isRefreshing() || ACTION_STUDY_CARD == action
				|| ACTION_STUDY_CARD_GIFT == action) {
			return;
		}
		if (blockadeGrid == null || !blockadeGrid.isReady()) {
			super.onPreAction(action, loadType);
		} else {
			refreshLayout.setRefreshing(true);
		}
	}

	@Override
	public DataResponse onProcess(int action, int loadType, Object... params) {
		DataResponse response = super.onProcess(action, loadType, params);
		if (ACTION_STUDY_CARD != action && ACTION_STUDY_CARD_GIFT != action) {
			String url = ApiUrls.getHomeDataUrl();
			HomeData homeData = new HomeData();
			response = new RequestBuilder<HomeData>().get(url, homeData, -1);
		} else {
			String url = ApiUrls.getStudyCardInfoUrl(PrefsUtils.getBoolean("isStudyCardUser", false) ? 1 : 0);
			ActivityInfo activityInfo = new ActivityInfo();
			response = new RequestBuilder<ActivityInfo>().get(url, activityInfo, -1);
		}
		return response;
	}

	@Override
	public void onGetCache(int action, int loadType, DataResponse data) {
		super.onGetCache(action, loadType, data);
		if (blockadeGrid != null && blockadeGrid.isReady() || data == null) {
			return;
		}
		super.onGetCache(action, loadType, data);
		bindHomeData(data, true);
	}

	@Override
	public void onGet(int action, int loadType, DataResponse data, Object... params) {
		super.onGet(action, loadType, data, params);
		if (action == ACTION_DEFAULT) {
			bindHomeData(data, false);
			if (visibleToUser && isInited()){
				Logger.d("studyCard", "get study card action default");
				loadData(ACTION_STUDY_CARD, UI_STATE_RELOAD);
			}
		} else if (ACTION_STUDY_CARD == action) {
			Logger.d("studyCard", "get study card info");
			if (data != null) {
				studyCardData = (ActivityInfo) data;
				if (studyCardData.newActivity) {
					activityRedPoint.setVisibility(View.VISIBLE);
				} else {
					activityRedPoint.setVisibility(View.GONE);
				}
				if (PrefsUtils.getBoolean("isStudyCardUser", false)){
					refreshStudyCard();
					if (visibleToUser && isInited()){
						Logger.d("studyCard", "show guide");
						statsService.onEvent("b_homepage_card_guide_load");
						showStudyCardGuide();
					}
				} else {
					studyCardLayout.setVisibility(View.GONE);
					studyCardGiftBox.setVisibility(View.GONE);
				}
			}
		} else if (ACTION_STUDY_CARD_GIFT == action) {
			if (data != null) {
				studyCardData = (ActivityInfo) data;
				refreshStudyCard();
				if (studyCardGiftDialog != null) {
					studyCardGiftDialog.showPaidState();
				}
			}
		}
	}

	/**
	 * 绑定首页数据（头部 focal page and grid)
	 * 
	 * @param data
	 */
	private void bindHomeData(Object data, boolean isCache) {
		homeData = (HomeData) data;
		manualService.setBounds(homeData.recoveryManualValue,
				homeData.recoveryInterval, homeData.manualValue,
				homeData.maxManualValue);
		coinsText.setText(String.valueOf(homeData.goldenCoins));
		PrefsUtils.putInt("key_free_practice_integral_level" + AppUtils.getUserName(), homeData.gradeId);
		gradeIcon.setImageResource(AppUtils.getLevelDrawableId(String.valueOf(homeData.gradeId)));
		studyCardService.setCardBonus(homeData.goldenCoins);
		integrationText.setText(String.valueOf(homeData.integral));

		// The session flag is taken from the first home data bound in the process and kept after
		// that.
		if (App.sessionFlag == null) {
			App.sessionFlag = homeData.hasSavantPlan;
		}

		String pure = configService.getString("isPure");
		// When isPure is "1" the VIP area stays hidden; any other value goes through the full VIP
		// status check.
		if (!TextUtils.isEmpty(pure) && Integer.parseInt(pure) == 1) {
			vipLayout.setVisibility(View.GONE);
		} else {
			updateVipStatus();
		}

		if (homeData.picList != null && !homeData.picList.isEmpty()) {
			if (focusAdapter == null) {
				focusAdapter = new FocusPagerAdapter();
				focusAdapter.setItems(homeData.picList);
				focusPager.setAdapter(focusAdapter);
				// Starts far from item 0 so the user can swipe backwards. With 3 pictures it opens
				// on item 30, and 30 % 3 shows picture 0.
				focusPager.setCurrentItem(homeData.picList.size() * 10);
			} else {
				focusAdapter.setItems(homeData.picList);
				focusAdapter.notifyDataSetChanged();
			}
			focusPagerLayout.setVisibility(View.VISIBLE);
			// The count is above 1 only with two or more pictures. A single picture gets no dots
			// and no auto-scroll.
			if (focusAdapter != null && focusAdapter.getCount() > 1) {
				buildPagerHints(homeData.picList);
				startAutoScroll();
			}
			focusPager.setVisibility(View.VISIBLE);
			focusHintPanel.setVisibility(View.VISIBLE);
		} else {
			focusPager.setVisibility(View.GONE);
			focusHintPanel.setVisibility(View.GONE);
		}

		loadGridData(homeData, isCache);
		refreshLayout.setRefreshing(false);
	}

	@Override
	public void onFail(int action, int loadType, DataResponse data,
			Object... params) {
		// Ends the spinner so the pull gesture can be used again after a failed load.
		super.onFail(action, loadType, data, params);
		refreshLayout.setRefreshing(false);
	}

	/**
	 * Returns the home-data URL and an empty HomeData for every action and load type.
	 */
	@Override
	public UrlModelPair getRequestUrlModelPair(final int loadType, int action,
			Object... params) {
		String url = ApiUrls.getHomeDataUrl();
		HomeData homeData = new HomeData();
		return new UrlModelPair(url, homeData);
	}

	@Override
	public void setVisibleToUser(boolean visible) {
		super.setVisibleToUser(visible);
		visibleToUser = visible;
		if (handler == null || !isInited()) {
			return;
		}
		if (visible) {
			startVipAnimation();
			coinsText.setText(String.valueOf("" + studyCardService.getRewardCount()));
			// popupCheckPending is cleared inside showCheckInDialog only when config is present,
			// so without config the chain stays pending for configListener.
			if (popupCheckPending && visibleToUser)
				showCheckInDialog();
			getUIFragmentHelper().playAudio("music/fem_talk.mp3", true);
		} else {
			stopVipAnimation();
		}
	}

	/**
	 * When the per-user sync flag is "1" the rank red point is hidden. Otherwise it is shown and
	 * node 102 is added to the red-point tree with count 1; the rank-gone broadcast removes it.
	 */
	public void refreshRedPoint() {
		if ("1".equals(PrefsUtils.getString(AppUtils.getUserName() + "/syncChineseAndEnglishRead", ""))) {
			rankRedPoint.setVisibility(View.GONE);
		} else {
			rankRedPoint.setVisibility(View.VISIBLE);
			redPointService.addNode(102, 1);
		}
	}

	/**
	 * 收到广播 onevent
	 * 
	 * @param intent
	 */
	@Override
	public void onFriendsDataChange(Intent intent) {
		super.onFriendsDataChange(intent);
		String action = intent.getStringExtra(BroadcastActions.extraAction);
		if (TextUtils.equals(action, BroadcastActions.attendanceSuccessAction)) {
			attendanceIcon.setImageResource(R.drawable.icon_blockade_attendance);
			// Stores state 2, the same value updateAttendance uses for the plain sign-in icon.
			attendanceState = 2;
		} else if (BroadcastActions.userInfoChangeAction.equals(action)) {
			UserItem userItem = AppUtils.getUserInfo();
			ImageLoader.getInstance().loadImage(userItem.headPhoto, userIcon, R.drawable.default_student);
			userName.setText(shortenName(userItem.userName));

		} else if (BroadcastActions.missionChangeAction.equals(action)) {
			loadDefaultData(UI_STATE_RELOAD);
		}

        if (BroadcastActions.correctNotebookRewardSuccessAction.equals(action)){
            //错题奖励刷新
            loadDefaultData(UI_STATE_RELOAD);
        }

		// The frame URL is read from a per-user pref, so an empty value hides the frame.
		if (TextUtils.equals(action, "com.cyvorio.rc.action_frame_changed")) {
			//设置头像框
			String frameUrl = PrefsUtils.getString("headPhotoFrame" + AppUtils.getUserName(), "");
			if (!TextUtils.isEmpty(frameUrl)) {
				userFrame.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().loadImage(frameUrl, userFrame, 0);
			} else {
				userFrame.setVisibility(View.GONE);
			}
		}
		if ("com.cyvorio.rc.action_main_block_rank_red_gone".equals(action)) {
			rankRedPoint.setVisibility(View.GONE);
			redPointService.removeNode(102);
		}

		if ("com.cyvorio.rc.action_hide_main_block_study_card_red_point".equals(action)) {
			studyCardRedPoint.setVisibility(View.GONE);
		}

		if (BroadcastActions.studyCardPaySuccessAction.equals(action)){
			// Reloads study-card info after a purchase, which refreshes the count and the open buy
			// dialog.
			loadData(ACTION_STUDY_CARD, UI_STATE_RELOAD);
		}

		if (BroadcastActions.studyCardNoviceGiftPaySuccessAction.equals(action)){
			// Uses the gift action so that onGet switches the gift dialog to its paid state.
			loadData(ACTION_STUDY_CARD_GIFT, UI_STATE_RELOAD);
		}
	}

	// 首次可见时是否还需弹出启动弹窗
	private boolean popupCheckPending = true;

	/**
	 * Entry of the startup chain. Each later dialog either continues the chain or ends it: choice
	 * 0 on any dismiss goes to tryShowSignIn, choice 1 moves to the next dialog, and a cancel
	 * usually deletes that notice. Order: grade select, startup, center popup, notices of types
	 * 13, 14, 20 and 15, study-card guide, sign-in.
	 */
	private void showCheckInDialog() {
		// Cleared once the config is there, so that a config change or a later visibility change
		// does not start the popup chain a second time.
		final AppConfig config = configService.getConfig();
		if (config != null) {
			popupCheckPending = false;
			Hashtable<String, String> settings = config.settings;
			if (!settings.contains("hasGrade")
					&& TextUtils.equals("0", settings.get("hasGrade"))) {
				// The grade picker opens only under the settings test above. Cancelling it
				// continues the chain with the startup step.
				GradeSelectDialog gradeSelectDialog = (GradeSelectDialog) BaseDialog
						.create(getActivity(), GradeSelectDialog.class, 0, 0,
								BaseDialogFragment.AnimStyle.STYLE_DROP);
				if (gradeSelectDialog != null) {
					gradeSelectDialog.setOnCancelListener(new BaseDialogFragment.OnCancelListener() {
						@Override
						public void onCancel(BaseDialogFragment<?> dialogFragment) {
							showStartupDialog(config);
						}
					});
					gradeSelectDialog.show(this);
				}
			} else {
				showStartupDialog(config);
			}
		}
	}

	/**
	 * With a box in state 1 and entry type 1, or with a box in any other state, the box entry page
	 * is opened and nothing further in the chain starts here. Otherwise, if the popup id is "-1"
	 * or equals the stored per-user id, the chain goes to the type-13 notice; for any other id it
	 * shows the center popup. pop is read without a null check.
	 */
	private void showStartupDialog(AppConfig config) {
		final AppConfig.PopWindowInfo pop = config.popWindow;
		String localPopId = PrefsUtils.getString("popwindowID" + AppUtils.getUserName(), "");
		final TreasureBoxInfo treasureBoxInfo = config.orientedBox;
		if (treasureBoxInfo != null) {
			if (treasureBoxInfo.state == 1) {
				if (treasureBoxInfo.entryType == 1) {
					TreasureBoxEntryFragment treasureBoxEntryFragment = BaseFragment.newFragment(getActivity(), TreasureBoxEntryFragment.class);
					treasureBoxEntryFragment.setBoxInfo(treasureBoxInfo);
					showFragment(treasureBoxEntryFragment);
				} else {
					if ("-1".equals(pop.popWindowId) || localPopId.equals(pop.popWindowId)) {
						showPromoDialog();
					} else {
						showCenterPopup();
					}
				}
			} else {
				TreasureBoxEntryFragment treasureBoxEntryFragment = BaseFragment.newFragment(getActivity(), TreasureBoxEntryFragment.class);
				treasureBoxEntryFragment.setBoxInfo(treasureBoxInfo);
				showFragment(treasureBoxEntryFragment);
			}
		} else {
			if ("-1".equals(pop.popWindowId) || localPopId.equals(pop.popWindowId)) {
				showPromoDialog();
			} else {
				showCenterPopup();
			}
		}
	}

	/**
	 * Repeats the id test against the current config. Choice 0 ends at sign-in and choice 1 moves
	 * to the type-13 notice. Cancelling stores the popup id per user, so the same window is
	 * skipped next time, and reports the window id to the server.
	 */
	private void showCenterPopup() {
		final AppConfig config = configService.getConfig();
		if (config != null) {
			final AppConfig.PopWindowInfo pop = config.popWindow;
			String localPopId = PrefsUtils.getString("popwindowID" + AppUtils.getUserName(), "");
			if (!("-1".equals(pop.popWindowId) || localPopId.equals(pop.popWindowId))) {
				final OpeningWindowDialog dialog = (OpeningWindowDialog) BaseDialog.createCenterDialog(getActivity(), OpeningWindowDialog.class, 30);
				dialog.setWindowInfo(pop);
				dialog.setListener(new DialogDismissListener() {
					@Override
					public void onDismiss(BaseDialogFragment<?> dialogFragment, int clickedWhich) {
						if (clickedWhich == 0) {
							proceedAfterDialog();
						}
						if (clickedWhich == 1) {
							showPromoDialog();
						}
					}
				});
				dialog.setOnCancelListener(new BaseDialogFragment.OnCancelListener() {
					@Override
					public void onCancel(BaseDialogFragment<?> dialogFragment) {
						PrefsUtils.putString("popwindowID" + AppUtils.getUserName(), pop.popWindowId);
						// The removal request runs on a new thread. Its response is ignored, and a
						// JSON error is only printed.
						new Thread(new Runnable() {
							@Override
							public void run() {
								String api = ApiUrls.getRemoveWindowUrl();
								try {
									JSONObject jsonObject = ApiUrls.buildCommonParams();
									jsonObject.put("windowId", pop.popWindowId);
									new RequestBuilder<DataResponse>().post(api, null, jsonObject.toString(), new DataResponse());
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}).start();
					}
				});
				// Outside taps do not close it, so the window ends only through its own buttons or
				// a cancel.
				dialog.setCanceledOnTouchOutside(false);
				dialog.show(this);
			} else {
				showPromoDialog();
			}
		}
	}

	/**
	 * Shows only the first notice of type 13 and casts it to PkInviteNotice. Choice 0 ends at
	 * sign-in and choice 1 moves to type 14. A cancel deletes the notice from config and ends the
	 * chain; with no such notice the chain goes straight to type 14.
	 */
	private void showPromoDialog() {
		final AppConfig config = configService.getConfig();
		if (config != null) {
			List<AppConfig.NoticeBase> datas = config.filterNoticesByType(13);
			if (datas != null && !datas.isEmpty()) {
				final AppConfig.PkInviteNotice notice = (AppConfig.PkInviteNotice) datas.get(0);
				ReceiveChallengeDialog dialog = (ReceiveChallengeDialog) BaseDialog.create(getActivity(), ReceiveChallengeDialog.class, 20);
				if (dialog != null) {
					dialog.bindData(notice);
					dialog.setCallback(new DialogDismissListener() {
						@Override
						public void onDismiss(BaseDialogFragment<?> dialogFragment, int clickedWhich) {
							if (clickedWhich == 0) {
								proceedAfterDialog();
							}
							if (clickedWhich == 1) {
								showRewardDialog();
							}
						}
					});
					dialog.setOnCancelListener(new BaseDialogFragment.OnCancelListener() {
						@Override
						public void onCancel(BaseDialogFragment<?> dialogFragment) {
							configService.deleteNotice(notice.noticeId);
						}
					});
					dialog.show(this);
				}
			} else {
				showRewardDialog();
			}
		}
	}

	/**
	 * Reads config without a null check. Shows the first type-14 notice. Choice 1 leads to type
	 * 20, and a cancel deletes the notice and still tries sign-in.
	 */
	private void showRewardDialog() {
		List<AppConfig.NoticeBase> datas = configService.getConfig().filterNoticesByType(14);
		if (datas != null && !datas.isEmpty()) {
			final AppConfig.PkClassNotice notice = (AppConfig.PkClassNotice) datas.get(0);
			JoinBlockDialog dialog = (JoinBlockDialog) BaseDialog.create(getActivity(), JoinBlockDialog.class, 20);
			if (dialog != null) {
				dialog.setData(notice);
				dialog.setListener(new DialogDismissListener() {
					@Override
					public void onDismiss(BaseDialogFragment<?> dialogFragment, int clickedWhich) {
						if (clickedWhich == 0) {
							proceedAfterDialog();
						}
						if (clickedWhich == 1) {
							showTaskDialog();
						}
					}
				});
				dialog.setOnCancelListener(new BaseDialogFragment.OnCancelListener() {
					@Override
					public void onCancel(BaseDialogFragment<?> dialogFragment) {
						configService.deleteNotice(notice.noticeId);
						tryShowSignIn();
					}
				});
				dialog.show(this);
			}
		} else {
			showTaskDialog();
		}
	}

	/**
	 * Shows the first type-20 notice. The center dialog is used without a null check. Choice 1
	 * leads to type 15, and a cancel deletes the notice and tries sign-in.
	 */
	private void showTaskDialog() {
		List<AppConfig.NoticeBase> infos = configService.getConfig().filterNoticesByType(20);
		if (infos != null && !infos.isEmpty()) {
			final AppConfig.NoticeBase info = infos.get(0);
			VipOvertimeDialog dialog = (VipOvertimeDialog) BaseDialog.createCenterDialog(getActivity(), VipOvertimeDialog.class, 20);
			dialog.setDismissListener(new DialogDismissListener() {
				@Override
				public void onDismiss(BaseDialogFragment<?> dialogFragment, int clickedWhich) {
					if (clickedWhich == 0) {
						proceedAfterDialog();
					}
					if (clickedWhich == 1) {
						showNoticeDialog();
					}
				}
			});
			dialog.setOnCancelListener(new BaseDialogFragment.OnCancelListener() {
				@Override
				public void onCancel(BaseDialogFragment<?> dialogFragment) {
					configService.deleteNotice(info.noticeId);
					tryShowSignIn();
				}
			});
			dialog.show(this);
		} else {
			showNoticeDialog();
		}
	}

	/**
	 * Shows the first type-15 notice. Dismiss does nothing; only a cancel, or having no such
	 * notice, moves on to the study-card guide.
	 */
	private void showNoticeDialog() {
		List<AppConfig.NoticeBase> notices = configService.getConfig().filterNoticesByType(15);
		if (notices != null && !notices.isEmpty()) {
			final AppConfig.RankRewardNotice notice = (AppConfig.RankRewardNotice) notices.get(0);
			RankDialog dialog = (RankDialog) BaseDialog.createCenterDialog(getActivity(), RankDialog.class, 30);
			dialog.showRank(notice);
			dialog.setDismissListener(new DialogDismissListener() {
				@Override
				public void onDismiss(BaseDialogFragment<?> dialogFragment, int clickedWhich) {}
			});
			dialog.setOnCancelListener(new BaseDialogFragment.OnCancelListener() {
				@Override
				public void onCancel(BaseDialogFragment<?> dialogFragment) {
					configService.deleteNotice(notice.noticeId);
					showStudyCardGuide();
				}
			});
			dialog.show(this);
		} else {
			showStudyCardGuide();
		}
	}

	/**
	 * Every "stop here" choice in the chain passes through this method.
	 */
	private void proceedAfterDialog() {
		tryShowSignIn();
	}

	/**
	 * Opens the daily check-in only when the settings value "showSignIn" is exactly "1".
	 */
	private void tryShowSignIn() {
		if (configService.getConfig() != null) {
			Hashtable<String, String> settings = configService.getConfig().settings;
			if (settings != null && "1".equals(settings.get("showSignIn"))) {
				showDailyCheckIn();
			}
		}
	}

	/**
	 * 每天第一次登陆进入首页弹出签到页面，再次进入不自动弹出
	 */
	public void showDailyCheckIn() {
		if(PrefsUtils.getBoolean("config_setting_is_pure" + AppUtils.getUserName(), false))
			return;
		if (configService.getConfig().checkin == 1) {
			String checkInDate = "key_checkin_first_everyday_" + AppUtils.getUserName() + TimeFormatUtils.formatDate(System.currentTimeMillis() / 1000L);
			if (!PrefsUtils.getBoolean(checkInDate, false)) {
				PrefsUtils.putBoolean(checkInDate, true);
				openCheckInFragment();
			}
		}
	}

	/**
	 * Injected by name through the annotation; it holds the red-point nodes 101 and 102.
	 */
	@SystemService("com.cyvorio.redpoint")
	private TreeManager redPointService;

	/**
	 * 点击签到按钮，则进入签到页
	 */
	private void openCheckInFragment() {
		PrefsUtils.putBoolean("key_checkin_first_everyday_"
				+ AppUtils.getUserName()
				+ TimeFormatUtils.formatDate(System.currentTimeMillis() / 1000L), true);

		boolean isVip = false;
		AppConfig c = configService.getConfig();
		if (c != null) {
			Hashtable<String, String> settings = c.settings;
			if (settings != null && !settings.isEmpty()) {
				if (!TextUtils.isEmpty(settings.get("vipStatus"))) {
					if (NumberUtils.parseInt(settings.get("vipStatus")) > 0) {
						isVip = true;
					}
				}
			}
		}

		Bundle bundle = new Bundle();
		bundle.putBoolean("main_is_vip", isVip);
		AttendanceFragment checkInFragmentt = BaseFragment
				.newFragment(getActivity(), AttendanceFragment.class);
		checkInFragmentt.setAnimationType(AnimationType.ANIM_NONE);
		checkInFragmentt.setArguments(bundle);
		showFragment(checkInFragmentt);
	}

	/**
	 * 点击学习卡数打开界面
	 */
	private void openStudyCardPopup(){
		if (studyCardData != null && !TextUtils.isEmpty(studyCardData.studyCards)){
			studyCardDialog = (BuyStudyCardDialog) BaseDialog.createCenterDialog(getActivity(), BuyStudyCardDialog.class, 0);
			studyCardDialog.setData("" + studyCardService.getCardTotal(), "" + studyCardService.getStudyProgress());
			studyCardDialog.show(this);
			statsService.onEvent("b_homepage_card_popup_load");
		}
	}

	/**
	 * 打开学习卡弹窗
	 */
	private void openStudyCardGiftDialog(){
		if (studyCardData != null){
			studyCardGiftDialog = (StudyCardNoviceGiftDialog) BaseDialog.createCenterDialog(getActivity(), StudyCardNoviceGiftDialog.class, 0);
			studyCardGiftDialog.setProduct(studyCardData);
			studyCardGiftDialog.show(this);
		}
		statsService.onEvent("b_homepage_card_gift_popup_unpaid_load");
	}

	/**
	 * 展示学习卡新手引导
	 */
	private void showStudyCardGuide(){
		if (studyCardData != null && studyCardData.showReceiveStudyCard) {
			if (getParent() != null && getParent() instanceof BaseFragment){
				ThreadUtils.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						final GuideBuilder builder = new GuideBuilder(getActivity());
						StudyCardGuideView guideView = new StudyCardGuideView();
						guideView.setOnGetClickListener(new StudyCardGuideView.GuideGetClickListener() {
							@Override
							public void onGetClick() {
								statsService.onEvent("b_homepage_card_guide_get_click");
								builder.dismiss();
								proceedAfterDialog();
							}
						});
						builder.setTargetView(studyCardLayout)
								.setHighlightCorner(180)
								.setHighlightPadding(10)
								.setMargin(0, 0, 0, 0)
								.addComponent(guideView)
								.setAutoDismiss(false)
								.setGuideListener(new GuideBuilder.GuideListener() {
									@Override
									public void onShown(String key) {

									}

									@Override
									public void onDismiss(String key) {

									}
								}, null).show((BaseFragment) getParent());
					}
				});
			}
		} else
			proceedAfterDialog();
	}

	/**
	 * Requires studyCardData and its product to be set. With a product id, the card views are
	 * shown, the server counts are pushed into the study-card service, and the open buy dialog is
	 * updated.
	 */
	private void refreshStudyCard() {
		if (!TextUtils.isEmpty(studyCardData.product.productId)){
			statsService.onEvent("b_homepage_card_ver_load");
			studyCardLayout.setVisibility(View.VISIBLE);
			dividerLine.setVisibility(View.VISIBLE);
			studyCardText.setText(studyCardData.studyCards);
			if (studyCardDialog != null) {
				studyCardDialog.setStudyCardNum(studyCardData.studyCards);
			}

			refreshLayout.setRefreshing(false);
			// These counts are strings from the server; an empty one is skipped, as Integer.parseInt
			// throws on it.
			if (!TextUtils.isEmpty(studyCardData.studyCards)) {
				studyCardService.setRewardCount(Integer.parseInt(studyCardData.studyCards));
			}
			if (!TextUtils.isEmpty(studyCardData.cardGiveNum)) {
				studyCardService.showRewardDialog(Integer.parseInt(studyCardData.cardGiveNum));
			}
			if (!TextUtils.isEmpty(studyCardData.cardBuyNum)) {
				studyCardService.setCardTotal(Integer.parseInt(studyCardData.cardBuyNum));
			}
		}

		// Always runs the gift box check at once. That check either starts the 5 s wiggle loop or
		// hides the box and cancels it.
		handler.sendEmptyMessage(2);
	}

	@AttachViewId(R.id.study_card_red_point)
	private View studyCardRedPoint;

	/**
	 * The red point stays until the per-user introduction-read flag is true.
	 */
	public void refreshStudyCardRedPoint(){
		Logger.d("studyCard", "" + PrefsUtils.getBoolean("has_read_study_card_introduction" + AppUtils.getUserName(), false));
		if (!PrefsUtils.getBoolean("has_read_study_card_introduction" + AppUtils.getUserName(), false)) {
			Logger.d("studyCard", "has not read");
			studyCardRedPoint.setVisibility(View.VISIBLE);
		} else {
			Logger.d("studyCard", "has read");
			studyCardRedPoint.setVisibility(View.GONE);
		}
	}

	/**
	 * Banner auto-scroll is restarted together with the badge animation, so both follow page
	 * visibility.
	 */
	private void startVipAnimation() {
		if(vipFlag != null && vipFlag.getDrawable() != null) {
			((AnimationDrawable) vipFlag.getDrawable()).start();
		}
		startAutoScroll();
	}

	private void stopVipAnimation() {
		if(vipFlag != null && vipFlag.getDrawable() != null) {
			((AnimationDrawable) vipFlag.getDrawable()).stop();
		}
		stopAutoScroll();
	}

	private void refreshGrid() {
		blockadeGrid.enterGradeFlow();
	}

	/**
	 * The first step comes 3000 ms later. Removing any queued message 1 first keeps a single timer
	 * running.
	 */
	private void startAutoScroll() {
		autoScrollEnabled = true;
		handler.removeMessages(1);
		Message msg = handler.obtainMessage(1);
		handler.sendMessageDelayed(msg, 3000);
	}

	/**
	 * Clearing the flag also stops a tick already being handled from re-posting itself.
	 */
	private void stopAutoScroll() {
		autoScrollEnabled = false;
		handler.removeMessages(1);
	}

	/**
	 * The grid gets this fragment and whether the data came from cache.
	 */
	private void loadGridData(HomeData data, boolean isCache) {
		blockadeGrid.bindData(this, data, isCache);
	}

	/**
	 * 更新宝箱
	 */
	private void updateTreasureBox(){
		if (discountBox != null){
			if (discountBox.state == 1){
				treasureBox.setVisibility(View.VISIBLE);
				switch (discountBox.productType) {
					case 10:
					case 41:
						treasureBox.setAnimation("box/vip/vip.json");
						treasureBox.setImageAssetsFolder("box/vip/images/");
						break;
					case 3:
					case 99:
						treasureBox.setAnimation("box/reading/reading.json");
						treasureBox.setImageAssetsFolder("box/reading/images/");
						break;
					case 123:
					case 124:
					case 125:
						treasureBox.setAnimation("box/excercise/excercise.json");
						treasureBox.setImageAssetsFolder("box/excercise/images/");
						break;
					default:
						treasureBox.setAnimation("box/common/common.json");
						treasureBox.setImageAssetsFolder("box/common/images/");
						break;
				}
				treasureBox.loop(true);
				treasureBox.setScale(0.5f);
				treasureBox.playAnimation();

				HashMap map = new HashMap<>();
				map.put("studentapp_box_type", discountBox.productType+"");
				AnalyticsUtils.trackEvent("studentapp_index_discountbox_show", map);
			} else {
				treasureBox.setVisibility(View.INVISIBLE);
			}
		} else {
			treasureBox.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Without config the VIP area is hidden. vipStatus above 0 counts as VIP: vipType 1 or a null
	 * vipType gives the ranked colour and the open badge, 2 or 3 give red text and the super
	 * badge, and other types keep the current image. The VIP flag is saved per user. Non-VIPs get
	 * dark text and an unopened badge only when the session flag is true and showVip is "1". An
	 * empty vipStatus hides the area.
	 */
	private void updateVipStatus() {
		if (vipLayout != null) {
			if (!configService.hasConfig()) {
				Logger.e("sam.roe", "!mConfigService.isEnable()");
				vipLayout.setVisibility(View.GONE);
			} else {
				String frameUrl = configService.getConfig().getSettings().get("headPhotoFrame");
				if(!TextUtils.isEmpty(frameUrl)) {
					userFrame.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().loadImage(AppUtils.defaultIfEmpty(frameUrl, 0), userFrame, 0);
				} else {
					userFrame.setVisibility(View.GONE);
				}

				if (!TextUtils.isEmpty(configService.getString("vipStatus"))) {
					if (NumberUtils.parseInt(configService.getString("vipStatus")) > 0) {
						if (configService.getString("vipType") != null) {
							switch (Integer.parseInt(configService.getString("vipType"))) {
								case 1:
									userName.setTextColor(
											getActivity().getResources().getColor(com.cyvorio.dotread.R.color.color_rank_deadline));
									vipFlag.setImageResource(R.drawable.anim_vip_open);
									break;
								case 2:
								case 3:
									userName.setTextColor(Color.RED);
									vipFlag.setImageResource(R.drawable.anim_super_vip_open);
									break;
								default:
									break;
							}
							((AnimationDrawable) vipFlag.getDrawable()).start();
						} else {
							userName.setTextColor(
									getActivity().getResources().getColor(com.cyvorio.dotread.R.color.color_rank_deadline));
							vipFlag.setImageResource(R.drawable.anim_vip_open);
							((AnimationDrawable) vipFlag.getDrawable()).start();
						}
						vipLayout.setSelected(true);
						vipLayout.setVisibility(View.VISIBLE);

						PrefsUtils.putBoolean("sp_is_vip" + AppUtils.getUserName() , true);

						// Both the VIP and non-VIP branches pass the current card total to the
						// reward dialog check.
						studyCardService.showRewardDialog(studyCardService.getCardTotal());
					} else {
						userName.setTextColor(
								getActivity().getResources()
										.getColor(com.cyvorio.dotread.R.color.color_black_333333));
						PrefsUtils.putBoolean("sp_is_vip" + AppUtils.getUserName() , false);

						studyCardService.showRewardDialog(studyCardService.getCardTotal());
						if (App.sessionFlag != null && App.sessionFlag) {
							if ("1".equals(configService.getString("showVip"))) {
								vipFlag.setImageResource(R.drawable.anim_vip_unopen);
								((AnimationDrawable) vipFlag.getDrawable()).start();
								vipLayout.setSelected(false);
								vipLayout.setVisibility(View.VISIBLE);
							} else {
								vipLayout.setVisibility(View.GONE);
							}
						} else {
							vipLayout.setVisibility(View.GONE);
						}
					}
				} else {
					vipLayout.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Rebuilds the dots from scratch, one per picture, with 3 dp margins on each side, and selects
	 * the first. pageChangeListener then moves the selection.
	 */
	private void buildPagerHints(List<HomeData.PicItem> picItemList) {
		focusHintPanel.removeAllViews();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin = DensityUtils.dip2px(3.0f);
		params.rightMargin = params.leftMargin;
		for (int i = 0; i < picItemList.size(); i++) {
			ImageView imageView = new ImageView(getActivity());
			imageView.setImageResource(R.drawable.pager_hint_dot);
			focusHintPanel.addView(imageView, params);
			if (i == 0) {
				imageView.setSelected(true);
			}
		}
	}

	/** *********************本地变量************************ */

	private ProgressView manualService;

	/**
	 * Read by each banner tick. Once false, the loop stops re-posting itself.
	 */
	private boolean autoScrollEnabled = true;

	/** 动态参数 **/
	private HomeData homeData;
	/** 定时器 **/
	private Handler handler;
	/** 是否可见 **/
	private boolean visibleToUser = false;
	/**
	 * Created on first use and reused for later wiggles.
	 */
	private ObjectAnimator boxAnimator = null;

	/** **********************事件监听实现********************** */
	private CardObservable integralService;

	private Analytics statsService;
	private OnlineConfigService configService;
	/**
	 * Reads the discount box, check-in state and pure flag from config at once, then does all view
	 * work on the UI thread. In pure mode both the VIP and attendance areas are hidden; otherwise
	 * both are refreshed from config.
	 */
	private ConfigChangeListener configListener = new ConfigChangeListener() {
		@Override
		public void onChanged() {
			Logger.d("studyCard", "onConfigChange");
			discountBox = configService.getConfig().orientedBox;
			attendanceState = configService.getConfig().checkin;
			final String pure = configService.getString("isPure");
			ThreadUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updateTreasureBox();
					if (!TextUtils.isEmpty(pure) && Integer.parseInt(pure) == 1) {
						vipLayout.setVisibility(View.GONE);
						attendanceLayout.setVisibility(View.GONE);
					} else {
						updateVipStatus();
						updateAttendance(attendanceState);
					}
					// A config change while visible starts the startup popup chain.
					// popupCheckPending is checked here, so the chain runs at most once.
					if(visibleToUser && popupCheckPending) {
						// Starts the chain only once, through the popupCheckPending guard.
						showCheckInDialog();
					}
				}
			});
		}
	};

	/**
	 * Last study-card info received; null until the first study-card load succeeds.
	 */
	private ActivityInfo studyCardData;
	/**
	 * Shows the service's card total whenever the cards change.
	 */
	private CardListener cardListener = new CardListener() {
		@Override
		public void onCardsChanged() {
			studyCardText.setText("" + studyCardService.getCardTotal());
		}
	};

	private StudyCardView studyCardService;
	private BuyStudyCardDialog studyCardDialog;

	/**
	 * Refreshes the grid through its grade flow when the jump broadcast arrives.
	 */
	private BroadcastReceiver friendsReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BroadcastActions.jumpSasMainAction.equals(action)) {
				refreshGrid();
			}
		}
	};

	/**
	 * Acts on the id of the tapped view. Avatar, name and VIP area open the VIP center; grade and
	 * points share one dialog. A missing rank scene is only printed. The box tap needs a discount
	 * box, or a toast is shown. The activity tap clears its red point after opening the page.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.blockade_usericon:
				case R.id.blockade_username:
				case R.id.vip_layout:
					VipCenterFragment fragment = BaseFragment.newFragment(getActivity(), VipCenterFragment.class);
					showFragment(fragment);
					break;
				case R.id.blockade_rank_text:
					try {
						getUIFragmentHelper().openScene("rank", (Bundle) null);
						AnalyticsUtils.trackEventName("b_pk_ranking");
					} catch (FragmentNotFoundException e) {
						e.printStackTrace();
					}
					break;
				case R.id.power:
					showPowerDialog();
					break;
				case com.cyvorio.exercise.R.id.coins:
					CoinsDialog coinsDialog = (CoinsDialog) BaseDialog.createCenterDialog(getActivity(), CoinsDialog.class,
							20);
					// The coins dialog copies whatever the coin text shows, which can be the
					// golden coins or the reward count set in setVisibleToUser.
					coinsDialog.setCountText(coinsText.getText());
					coinsDialog.show(BlockadeFragment.this);
					break;
				case com.cyvorio.exercise.R.id.grade:
				case R.id.integration:
					IntegralDialog integralDialog = (IntegralDialog) BaseDialog.createCenterDialog(getActivity(),
							IntegralDialog.class, 30);
					integralDialog.setIntegralText(integrationText.getText());
					integralDialog.show(BlockadeFragment.this);
					break;
				case R.id.ll_blockade_attendance:
					openCheckInFragment();
					break;
				case R.id.iv_study_card_gift_box:
					statsService.onEvent("b_homepage_card_gift_click");
					openStudyCardGiftDialog();
					break;
				case R.id.lav_treasure_box:
					if (discountBox != null){
						HashMap map = new HashMap<>();
						map.put("studentapp_box_type", discountBox.productType+"");
						AnalyticsUtils.trackEvent("studentapp_index_discountbox_click", map);
						treasureBoxFragment = BaseFragment
								.newFragment(getActivity(), TreasureBoxDetailFragment.class);
						treasureBoxFragment.setBoxInfo(discountBox);
						showFragment(treasureBoxFragment);
					} else {
						ToastUtil.showToast(getActivity(), "暂时不可用，请稍后再试");
					}
					break;
				case R.id.tv_study_card:
					statsService.onEvent("b_homepage_card_click");
					openStudyCardPopup();
					break;
				case R.id.rl_blockade_activity_text:
					statsService.onEvent("b_homepage_activity_click");
					Bundle bundle = new Bundle();
					bundle.putString("weburl", ApiUrls.getActivityUrl());
					bundle.putString("title", "活动中心");
					WebFragment webFragment = WebFragment.newFragment(getActivity(), WebFragment.class);
					webFragment.setArguments(bundle);
					showFragment(webFragment);
					activityRedPoint.setVisibility(View.GONE);
					return;
			}
		}

	};

	/**
	 * Can be called off the UI thread. It reads the values back from the service instead of using
	 * its parameters.
	 */
	private ProgressListener manualListener = new ProgressListener() {
		@Override
		public void onProgress(int progress, int max) {
			ThreadUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					powerText.setText(manualService.getProgress() + "/" + manualService.getMax());
				}
			});
		}
	};

	/**
	 * Acts only when data is 0. It stores totalCourse as the user's points in the database row
	 * matched by USERID and sets the grade icon from index. The stored user is used without a null
	 * check.
	 */
	private CardDataListener integralListener = new CardDataListener() {
		@Override
		public void onCardDataChanged(final int totalCourse, final int data, final int index, String key, IntegralLevel level) {
			ThreadUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (data == 0) {
						UserItem userItem = AppUtils.getUserInfo();
						userItem.integral = totalCourse;
						DataBaseManager.getInstance().getDao(UserDao.class)
								.update(userItem, "USERID = ?", new String[] { userItem.userId });
						gradeIcon.setImageResource(AppUtils.getLevelDrawableId("" + index));
						integrationText.setText(String.valueOf(totalCourse));
					}
				}
			});
		}
	};

	/**
	 * Maps the virtual position onto a dot by modulo, for example position 31 with 3 dots selects
	 * dot 1.
	 */
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			for (int i = 0; i < focusHintPanel.getChildCount(); i++) {
				View hint = focusHintPanel.getChildAt(i);
				if (i == position % focusHintPanel.getChildCount()) {
					hint.setSelected(true);
				} else {
					hint.setSelected(false);
				}
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

		@Override
		public void onPageScrollStateChanged(int state) {
			// 拖动焦点图时停止自动轮播并禁用下拉刷新
			if (state == ViewPager.SCROLL_STATE_DRAGGING) {
				// Disabling the refresh layout stops the pull gesture from starting during a
				// banner drag. Idle or settling re-enables it and restarts auto-scroll.
				refreshLayout.setEnabled(false);
				stopAutoScroll();
			} else {
				refreshLayout.setEnabled(true);
				startAutoScroll();
			}
		}
	};

	/**
	 * Passed as the load type to loadDefaultData and loadData.
	 */
	private static final int UI_STATE_PULL_REFRESH = 1;
	private static final int UI_STATE_RELOAD = 2;

	// 加载动作：首页数据、学习卡信息、学习卡礼包
	private static final int ACTION_DEFAULT = 0;
	private static final int ACTION_STUDY_CARD = 1;
	private static final int ACTION_STUDY_CARD_GIFT = 2;

	/** ******************** pager 支持 *****************************************/

	class FocusPagerAdapter extends PagerAdapter {
		private List<HomeData.PicItem> items = new ArrayList<>();

		/**
		 * Copies into the adapter's own list; a null argument leaves it empty.
		 */
		public void setItems(List<HomeData.PicItem> items) {
			this.items.clear();
			if (items != null) {
				this.items.addAll(items);
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Wraps the position, for example position 31 with 3 pictures uses picture 1.
			HomeData.PicItem bannerItem = items.get(position % items.size());

			// A new view is built for each position; destroyItem removes it, and isViewFromObject
			// matches by identity.
			FocusItemView focusItem = new FocusItemView(getContext());
			focusItem.bindBanner(BlockadeFragment.this, bannerItem);

			container.addView(focusItem);
			return focusItem;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		/**
		 * A single picture gives a count of 1, so the pager does not scroll.
		 */
		@Override
		public int getCount() {
			if (items.size() == 1) {
				return items.size();
			}
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View v, Object o) {
			return v == o;
		}
	}

	private TreasureBoxDetailFragment treasureBoxFragment;
	/**
	 * Set from config checkin and by the sign-in broadcast. updateAttendance acts on 0, 1 and 2.
	 */
	private int attendanceState;

	private TreasureBoxInfo discountBox;
	/**
	 * The dialog is created with a null check and centred in its parent before showing.
	 */
	private void showPowerDialog(){
		BaseDialog dialog = BaseDialog.create(getActivity(), PowerInfoDialog.class, 35);
		if (dialog != null) {
            dialog.setAlign(RelativeLayout.CENTER_IN_PARENT);
			dialog.show(this);
		}
	}

	/**
	 * 0 hides the entry. 1 shows the "_not" icon and adds red-point node 101, and 2 shows the
	 * plain icon. Any other value leaves the views unchanged.
	 */
	private void updateAttendance(int state){
		switch (state){
			case 0:
				attendanceLayout.setVisibility(View.GONE);
				break;
			case 1:
				attendanceLayout.setVisibility(View.VISIBLE);
				attendanceIcon.setImageResource(R.drawable.icon_blockade_attendance_not);
				redPointService.addNode(101, 1);
				break;
			case 2:
				attendanceLayout.setVisibility(View.VISIBLE);
				attendanceIcon.setImageResource(R.drawable.icon_blockade_attendance);
				break;
		}
	}

	/**
	 * With the novice gift flag set, the box is shown and rocked through nine rotation keyframes
	 * over 1000 ms. The pivot is its right edge, two thirds down in integer math (100 px height
	 * gives 33 * 2 = 66). Message 2 is re-queued for 5000 ms. Otherwise the box is hidden and the
	 * loop cancelled.
	 */
	private void updateGiftBox(){
		if (studyCardData != null && studyCardData.showNoviceGiftPacks) {
			studyCardGiftBox.setVisibility(View.VISIBLE);
			ThreadUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (boxAnimator == null) {
						boxAnimator = ObjectAnimator.ofFloat(
								studyCardGiftBox, "rotation", new float[]{0f, -6.6f, 8f, -4f, 6f, -2f, 4f, -1f, 0f});
					}
					boxAnimator.setDuration(1000L);
					studyCardGiftBox.setPivotX(studyCardGiftBox.getWidth());
					studyCardGiftBox.setPivotY(studyCardGiftBox.getHeight() / 3 * 2);
					boxAnimator.start();
					handler.removeMessages(2);
					handler.sendEmptyMessageDelayed(2, 5000);
				}
			});
		} else {
			studyCardGiftBox.setVisibility(View.GONE);
			handler.removeMessages(2);
		}
	}

	/**
	 * Kept so the gift purchase reload can switch the open dialog to its paid state.
	 */
	private StudyCardNoviceGiftDialog studyCardGiftDialog;
}
