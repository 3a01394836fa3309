/*
 * Shows one free-practice section as a grid of missions, with a gold-medal progress bar, the
 * user's points and level, and a reward box. Data moves through the base fragment's action flow.
 * onProcess sends a request chosen by action type: section status by default, 11 to open the box,
 * 10 to use a power card. onGet then updates the views from the parsed response. Point changes go
 * through a listener on an activity-level service, which saves the total and refreshes the header.
 * The box code from the last status load decides whether a box tap sends request 11.
 */
package com.cyvorio.rc.modules.arena.freepractice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.solsabex.framework.app.fragment.AnimationType;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.network.NetworkProvider;
import com.solsabex.framework.utils.DeviceUtils;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.ThreadUtils;
import com.solsabex.framework.utils.ToastUtil;
import com.cyvorio.rc.base.bean.HomeData;
import com.cyvorio.rc.base.bean.IntegralInfo;
import com.cyvorio.rc.base.bean.IntegralLevel;
import com.cyvorio.rc.base.bean.PowerCardInfo;
import com.cyvorio.rc.base.bean.GradeCourseList.SectionLesson;
import com.cyvorio.rc.base.bean.SectionStatusInfo;
import com.cyvorio.rc.base.bean.SectionStatusInfo.SectionRecord;
import com.cyvorio.rc.base.database.dao.UserDao;
import com.cyvorio.rc.base.database.model.UserItem;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.commons.service.StudyCardView;
import com.cyvorio.rc.commons.core.events.ProgressView;
import com.cyvorio.rc.modules.arena.adapter.MissionListAdapter;
import com.cyvorio.rc.modules.blockade.LevelUpgradeFragment;
import com.cyvorio.rc.modules.blockade.cards.CardDataListener;
import com.cyvorio.rc.modules.blockade.cards.CardObservable;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.play.PlaySceneFragment;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.modules.util.ShakeAnimator;
import com.cyvorio.rc.student.pk.R;

import java.util.HashMap;
import java.util.List;

/**
 * 自由模式 Fragment
 */
public class FreePracticeMissionFragment extends BaseFragment<MainNavigationFragment> implements View.OnClickListener{
	private String gameEra;
	private SectionLesson sectionItem;
	private TextView titleText;
	private ImageView backImage;
	private TextView eraPowerText;
	private GridView missionGrid;
	private ImageView integralIcon;
	private TextView integralText;
	private ImageView missionBox;
	private ProgressBar progressBar;
	/**
	 * Read from the arguments and used only as the analytics key when a mission is started or the
	 * box is tapped.
	 */
	private HomeData.GradeProgress gradeInfo;
	private TextView goldProgressText;
	private StudyCardView cardManager;
	private ProgressView manualManager;
	private CardObservable integralManager;

	/**
	 * Box code from the last status response's extraCount: 1 means the box can be opened, 2 means
	 * it has been claimed, and any other value means it is still locked. onBoxClick uses this code
	 * to decide what to do, and a successful open sets it to 2.
	 */
	private int boxState;
	/**
	 * Last point total shown in the header; a box reward is added to it to get the new total.
	 */
	private int currentIntegral;
	/**
	 * Endless shake started while the box is claimable; it is cancelled when the box opens or the
	 * view is destroyed.
	 */
	private ObjectAnimator boxAnimator;
	private MissionListAdapter missionAdapter;

	/** 积分变化管理类 */
	private CardDataListener integralListener = new CardDataListener() {
		@Override
		public void onCardDataChanged(final int change, final int from, final int newGradeId, String tip, IntegralLevel levelInfo) {
			ThreadUtils.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(from == 0){
						UserItem userInfo = AppUtils.getUserInfo();
						userInfo.integral = change;
						DataBaseManager.getInstance().getDao(UserDao.class).update(userInfo, "USERID = ?", new String[]{userInfo.userId});
						integralIcon.setImageResource(AppUtils.getLevelDrawableId(String.valueOf(newGradeId)));
						integralText.setText(String.valueOf(change));
						currentIntegral = change;
					}
				}
			}, 0);
		}
	};

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		super.onCreateImpl(savedInstanceState);
		setSlideable(true);
		setTitleStyle(TITLE_STYLE_NONE);
		// The three managers are looked up by service name on the activity, so every screen that
		// looks up the same name gets the same object. Registering the listener here is what lets
		// point changes reach this header.
		cardManager = (StudyCardView) getActivity().getSystemService("com.cyvorio.card");
		manualManager = (ProgressView) getActivity().getSystemService("com.cyvorio.wb_manual");
		integralManager = (CardObservable) getActivity().getSystemService("com.cyvorio.wb_integral");
		integralManager.getListenerManager().addListener(integralListener);
	}

	@Override
	public View onCreateViewImpl(Bundle savedInstanceState) {
		getUIFragmentHelper().setBgMusic("music/arena/bg_freepractice.mp3", true);
		getUIFragmentHelper().playBgMusic();
		// The arguments must hold sectionItem, which is used at once for the title and later for
		// every request URL.
		sectionItem = (SectionLesson) getArguments().getSerializable("sectionItem");
		gameEra = getArguments().getString("gameEra");
		gradeInfo = (HomeData.GradeProgress) getArguments().getSerializable("gradeInfo");

		View rootView = View.inflate(getActivity(), R.layout.layout_free_practice_mission_list, null);
		titleText = (TextView) rootView.findViewById(R.id.tv_freedom_title);
		titleText.setText(sectionItem.sectionName);
		return rootView;
	}

	@Override
	public void onViewCreatedImpl(View rootView, Bundle savedInstanceState) {
		super.onViewCreatedImpl(rootView, savedInstanceState);
		backImage = (ImageView) rootView.findViewById(R.id.iv_freedom_back);
		eraPowerText = (TextView) rootView.findViewById(R.id.era_power_txt);
		missionGrid = (GridView) rootView.findViewById(R.id.mission_list_gridview);
		integralIcon = (ImageView) rootView.findViewById(R.id.iv_free_practice_mission_integral);
		integralText = (TextView) rootView.findViewById(R.id.tv_free_practice_mission_integral);
		missionBox = (ImageView) rootView.findViewById(R.id.iv_mission_box);
		progressBar = (ProgressBar) rootView.findViewById(R.id.pb_free_practice_mission);
		goldProgressText = (TextView) rootView.findViewById(R.id.tv_mission_gold_progress);

		missionAdapter = new MissionListAdapter(getActivity());
		missionGrid.setAdapter(missionAdapter);
		missionAdapter.setActionListener(missionCallback);
		missionAdapter.setBoxListener(boxCallback);
		backImage.setOnClickListener(this);
		missionBox.setOnClickListener(this);
		// The purity setting is stored per user name. When it is set, the point icon and text get
		// no click listener, so the rules page cannot be opened from them.
		if(!PrefsUtils.getBoolean("config_setting_is_pure" + AppUtils.getUserName(), false)) {
			integralIcon.setOnClickListener(this);
			integralText.setOnClickListener(this);
		}

		// Fills the header from the stored user row and from the level saved in preferences for
		// this user, which defaults to 1. The posted runnable runs after the views are bound. It
		// is skipped when there is no current user.
		ThreadUtils.postDelayed(new Runnable() {
			@Override
			public void run() {
				UserItem userInfo = AppUtils.getUserInfo();
				if(userInfo != null) {
					UserItem queryUserInfo = DataBaseManager.getInstance().getDao(UserDao.class)
							.queryItem("USERID = ?", new String[]{userInfo.userId});
					int newGradeId = PrefsUtils.getInt("key_free_practice_integral_level" + AppUtils.getUserName(), 1);
					integralIcon.setImageResource(AppUtils.getLevelDrawableId(String.valueOf(newGradeId)));
					integralText.setText(String.valueOf(queryUserInfo.integral));
					currentIntegral = queryUserInfo.integral;
				}
			}
		}, 0);

		// Starts the default action, which reaches the section-status branch in onProcess and
		// onGet.
		loadDefaultData(UPDATE_TYPE_DEFAULT);
	}
	
	@Override
	public void onDestroyViewImpl() {
		super.onDestroyViewImpl();
		// Removes the point listener so that later notifications no longer touch views that are
		// gone. It also stops the box animations.
		if (integralManager != null) {
			integralManager.getListenerManager().removeListener(integralListener);
		}
		if(boxAnimator != null){
			boxAnimator.cancel();
		}
		missionAdapter.stopBoxBounce();
	}
	
	@Override
	public void onPreAction(int action, int flag) {
		super.onPreAction(action, flag);
		getLoadingView().setBackgroundColor(0);
	}

	@Override
	public void onGet(int actionType, int flag, DataResponse result, Object... params) {
		super.onGet(actionType, flag, result, params);
		// Action 10 only shows a fading icon here. The card and progress values were already set
		// in onProcess.
		if(actionType == 10){
			ImageView tipViewPower = new ImageView(getActivity());
			tipViewPower.setImageResource(R.drawable.icon_manual_added);
			getUIFragmentHelper().fadeOutAndRemove(tipViewPower);
		}else if(actionType == 11){
			// Example: a shown total of 120 and a reward of 30 points make newIntegral 150. That
			// value goes through the listener with the stored level, and the reward's coins are
			// added to the current card bonus.
			final IntegralInfo integralInfo = (IntegralInfo)result;
			final int newIntegral = currentIntegral + integralInfo.integral;
			int currentLevel = PrefsUtils.getInt("key_free_practice_integral_level" + AppUtils.getUserName(), 1);
			integralManager.getListenerManager().notifyCardDataChanged(newIntegral, 0, currentLevel, null, null);
			cardManager.setCardBonus(cardManager.getRewardCount() + integralInfo.coin);

			if(boxAnimator != null) {
				boxAnimator.cancel();
			}
			missionBox.setImageResource(R.drawable.free_practice_mission_box_open_small);
			missionAdapter.setReward(integralInfo.coin, integralInfo.integral);
			// After a successful open, the fragment's code becomes 2, so a later box tap shows the
			// already-claimed message. The adapter gets its own state value of 3.
			missionAdapter.setBoxState(3);
			boxState = 2;
			if (integralInfo.integralLevel != null) {
				// On a level-up, the new grade id is sent through the listener 2 seconds later and
				// the upgrade screen is then shown. The stored level is not changed in this
				// method.
				if(integralInfo.integralLevel.isUpgrade){
					ThreadUtils.postDelayed(new Runnable() {
						@Override
						public void run() {
							integralManager.getListenerManager().notifyCardDataChanged(newIntegral, 0, integralInfo.integralLevel.newGradeId, null, null);
							LevelUpgradeFragment fragment = newFragment(getActivity(), LevelUpgradeFragment.class);
							fragment.setAnimationType(AnimationType.ANIM_NONE);
							fragment.setUpgradeInfo(integralInfo.integralLevel);
							fragment.setFinishListener(new LevelUpgradeFragment.FinishListener() {
								@Override
								public void onFinish() {
									
								}
							});
							showFragment(fragment);
						}
					}, 2000);
				}
			}
		}else{
			SectionStatusInfo sectionInfo = (SectionStatusInfo) result;
			// extraCount 1 shows the closed box and shakes it 3 times per cycle, repeating without
			// end. A value of 2 shows the open box, and any other value shows the closed box
			// without motion.
			if(sectionInfo.extraCount == 1){
				missionBox.setImageResource(R.drawable.free_practice_mission_box_small);
				boxAnimator = ShakeAnimator.createShakeAnimator(missionBox, 3);
				boxAnimator.setRepeatCount(ValueAnimator.INFINITE);
				boxAnimator.start();
			}else if(sectionInfo.extraCount == 2){
				missionBox.setImageResource(R.drawable.free_practice_mission_box_open_small);
			}else{
				missionBox.setImageResource(R.drawable.free_practice_mission_box_small);
			}

			List<SectionRecord> dataList = sectionInfo.records;
			int totalSize = dataList.size();
			int gradeSize = 0;
			// Only records whose medalType is 0 count toward the bar. For example, 5 records with
			// 3 zeros give a bar at 3 of 5 and the text 3/5. An empty list gives 0/0.
			for(SectionRecord sectionRecord : dataList){
				gradeSize = sectionRecord.medalType == 0 ? (gradeSize+1) : gradeSize;
			}
			progressBar.setMax(totalSize);
			progressBar.setProgress(gradeSize);
			goldProgressText.setText(gradeSize + "/" + totalSize);

			missionAdapter.setItems(dataList);
			boxState = sectionInfo.extraCount;
			// The adapter uses a different numbering from boxState: extraCount 2 maps to 1, 1 maps
			// to 2, and anything else maps to 0.
			if(sectionInfo.extraCount == 2){
				missionAdapter.setBoxState(1);
			}else if(sectionInfo.extraCount == 1){
				missionAdapter.setBoxState(2);
			}else{
				missionAdapter.setBoxState(0);
			}
		}
		
	}

	@Override
	public void onFail(int actionType, int flag, DataResponse result, Object... params) {
		// Only a failed box open gets handling here: the loading view is hidden and the server's
		// error text is shown. Failures of other actions do nothing in this override.
		if(actionType == 11){
			getLoadingView().setVisibility(View.GONE);
			IntegralInfo errorInfo = (IntegralInfo)result;
			ToastUtil.showToast(getActivity(), errorInfo.getErrorDescription());
		}
	}

	@Override
	public DataResponse onProcess(int actionType, int flag, Object... params) {
		if(actionType == 10){
			String powerUrl = ApiUrls.getPowerCardUseUrl();
			PowerCardInfo powerInfo = new RequestBuilder<PowerCardInfo>()
					.post(powerUrl, null, ApiUrls.getPowerCardUseParams(), new PowerCardInfo());
			if(powerInfo.isAvailable()){
				if(cardManager != null){
					cardManager.setStudyCards(powerInfo.powerCard);
				}
				if(manualManager != null){
					manualManager.setProgress(powerInfo.manualValue);
				}
			}
			return powerInfo;
		}else if(actionType == 11){
			String integralUrl = ApiUrls.getOpenBoxUrl(sectionItem.courseSectionId, DeviceUtils.getDeviceInfo(getActivity()));
			IntegralInfo integralInfo = new RequestBuilder<IntegralInfo>()
					.post(integralUrl, null, ApiUrls.buildSectionParams(sectionItem.courseSectionId), new IntegralInfo());
			return integralInfo;
		}else{
			String sectionUrl = ApiUrls.getSectionStatusUrl(sectionItem.courseSectionId);
			// The section status is fetched with GET. Both other requests use POST, and the box
			// request also sends device information in its URL.
			SectionStatusInfo sectionInfo = new RequestBuilder<SectionStatusInfo>().get(sectionUrl, new SectionStatusInfo(), -1l);
			return sectionInfo;
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_freedom_back:
			finish();
			break;
		case R.id.tv_free_practice_mission_integral:
		case R.id.iv_free_practice_mission_integral:
			Bundle bundle = new Bundle();
			bundle.putString("title", "积分规则");
			bundle.putString("weburl", "https://static.example/staticWeb-student/sort-rule.html");
			getUIFragmentHelper().openWebPage(bundle);
			break;
		case R.id.iv_mission_box:
			// Tapping the header box scrolls the grid to its last position.
			missionGrid.setSelection(missionAdapter.getCount() - 1);
			break;
		}
	}

	@Override
	public void onFriendsDataChange(Intent intent) {
		super.onFriendsDataChange(intent);
		String action = intent.getStringExtra(BroadcastActions.extraAction);
		// A mission-change broadcast, the same action that onBoxOpen sends, reloads the section
		// status with update type 2.
		if(BroadcastActions.missionChangeAction.equals(action)){
			loadDefaultData(2);
		}
	}

	@Override
	public Class<? extends BaseFragment<?>>[] getFriendsTags(Bundle savedInstanceState) {
		// Lists FreePracticeFragment as the only class in this fragment's friends list.
		return new Class[]{FreePracticeFragment.class};
	}

	private MissionListAdapter.MissionActionListener missionCallback = new MissionListAdapter.MissionActionListener() {
		@Override
		public void onMissionStart(SectionRecord sectionRecord) {
			Bundle homeBundle = new Bundle();
			homeBundle.putSerializable("secionInfo", sectionRecord);
			homeBundle.putString("gameEra", gameEra);
			PkListFragment pkListFragment = newFragment(getActivity(), PkListFragment.class);
			pkListFragment.setArguments(homeBundle);
			showFragment(pkListFragment);

			HashMap<String, String> uMengMap = new HashMap<String, String>();
			uMengMap.put(gradeInfo.gradeName, gameEra);
			AnalyticsUtils.trackEvent("b_pk_grade_level_pk", uMengMap);
		}

		@Override
		public void onMissionPlay(SectionRecord sectionRecord) {
			// Playing requires both a network connection and enough energy; when either check
			// fails, nothing is opened.
			if (!NetworkProvider.getInstance().getNetworkSensor().isNetworkAvailable()) {
				getUIFragmentHelper().showNetworkError();
				return;
			}
			if (!getUIFragmentHelper().hasEnoughEnergy()) {
				return;
			}
			AnalyticsUtils.trackEventName("b_pk_mission_chuangguan");
			Bundle homeBundle = new Bundle();
			// Scene 12, together with the section id and name, tells the play screen which section
			// to run.
			homeBundle.putInt("bundle_args_scene", 12);
			homeBundle.putString("bundle_args_pk_gameEra", gameEra);
			homeBundle.putString("bundle_args_from", "params_from_through");
			homeBundle.putString("bundle_args_sectionId", sectionRecord.courseSectionId);
			homeBundle.putString("bundle_args_sectionName", sectionRecord.sectionName);
			PlaySceneFragment playSceneFragment = newFragment(getActivity(), PlaySceneFragment.class);
			playSceneFragment.setArguments(homeBundle);
			showFragment(playSceneFragment);
		}

		@Override
		public void onBoxClick() {
			if (!NetworkProvider.getInstance().getNetworkSensor().isNetworkAvailable()) {
				getUIFragmentHelper().showNetworkError();
				return;
			}
			if (!getUIFragmentHelper().hasEnoughEnergy()) {
				return;
			}

			HashMap<String, String> uMengMap = new HashMap<String, String>();
			uMengMap.put(gradeInfo.gradeName, gameEra);
			AnalyticsUtils.trackEvent("b_pk_mission_box", uMengMap);

			// Only code 1 sends the open request. Code 2 shows that the box was already claimed,
			// and any other code tells the user to earn every gold cup first.
			if(boxState == 1){
				loadData(11, UPDATE_TYPE_DEFAULT);
			}else{
				if(boxState == 2){
					ToastUtil.showToast(getActivity(), "宝箱已经领取");
				}else{
					ToastUtil.showToast(getActivity(), "获得全部金杯就可以领取啦");
				}
			}
		}
	};

	private MissionListAdapter.BoxListener boxCallback = new MissionListAdapter.BoxListener() {
		@Override
		public void onBoxOpen() {
			// Clears the offset and rotation that the cancelled shake may have left on the header
			// box. It then broadcasts a mission change and, one second later, sets the adapter's
			// box state to 1.
			missionBox.setTranslationX(0);
			missionBox.setRotation(0);
			BroadcastActions.notifyMissionChange(FreePracticeMissionFragment.this);
			ThreadUtils.postDelayed(new Runnable() {
				@Override
				public void run() {
					missionAdapter.setBoxState(1);
				}
			}, 1000);
		}
	};
}
