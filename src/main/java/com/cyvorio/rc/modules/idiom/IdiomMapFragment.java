/*
 * Shows the game map for one idiom package and lets the user unlock levels, open treasure chests
 * and start levels. The package detail arrives in the fragment arguments, the map XML is read from
 * local storage into an IdiomMapView scene, and server results come back through loadData,
 * onProcess (worker side) and onGet (UI side), switched on the JOB_LOAD_* types. Taps on map
 * sprites reach mapListener, which chooses between a key unlock, a study-card unlock, a payment
 * prompt or opening the level. Broadcasts from other fragments reload the detail, and three guides
 * run in a chain through guideListener.
 */
package com.cyvorio.rc.modules.idiom;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.solsabex.framework.animation.AnimationConfig;
import com.solsabex.framework.animation.AnimationView;
import com.solsabex.framework.animation.sprite.BaseSprite;
import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseDialogFragment;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.http.NameValuePair;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.DensityUtils;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.ThreadUtils;
import com.solsabex.framework.utils.ToastUtil;
import com.cyvorio.exercise.studycard.StudyCardUseConfirmDialog;
import com.cyvorio.rc.base.bean.IntegralProgress;
import com.cyvorio.rc.base.bean.LotteryPrize;
import com.cyvorio.rc.base.bean.MapPackageDetail;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.base.utils.StorageUtils;
import com.cyvorio.rc.commons.dialog.DialogUtils;
import com.cyvorio.rc.commons.dialog.StatsReporter;
import com.cyvorio.rc.commons.service.Analytics;
import com.cyvorio.rc.commons.service.StudyCardView;
import com.cyvorio.rc.commons.core.cards.CardInfo;
import com.cyvorio.rc.commons.core.cards.CardListener;
import com.cyvorio.rc.commons.widgets.guide.GuideBuilder;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.idiom.dialog.MessageDialog;
import com.cyvorio.rc.modules.idiom.guide.BookshelfGuide;
import com.cyvorio.rc.modules.idiom.guide.KeyGuide;
import com.cyvorio.rc.modules.idiom.guide.LevelGuide;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.payment.PaymentListFragment;
import com.cyvorio.rc.modules.profile.VipCenterFragment;
import com.cyvorio.rc.modules.studycard.StudyCardDetailDialog;
import com.cyvorio.rc.modules.studycard.StudyCardLevelDialog;
import com.cyvorio.rc.modules.studycard.StudyCardPaymentFragment;
import com.cyvorio.rc.modules.studycard.StudyCardUseSuccessDialog;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.student.pk.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class IdiomMapFragment extends BaseUIFragment<MainNavigationFragment> {
	
	@AttachViewId(R.id.idiom_map_back)
	private View backButton;
	@AttachViewId(R.id.idiom_map_buy)
	private View buyButton;
	@AttachViewId(R.id.idiom_goto_bookshelf)
	private View bookshelfButton;
	@AttachViewId(R.id.idiom_map_btn_start)
	private TextView startButton;
	@AttachViewId(R.id.idiom_map_key_cnt)
	private TextView keyCountView;
	@AttachViewId(R.id.study_card_num_tv)
	private TextView studyCardNumView;
	
	/**
	 * Created only in onViewCreatedImpl when the package detail argument is present, so it stays
	 * null if that argument is missing.
	 */
	private IdiomMapView mapView = null;
	private MapPackageDetail mapDetailInfo;
	/**
	 * Built as "map" plus the package id; for package id "7" it is "map7", mapDir is
	 * "<idiomDir>/map7/" and the map file is map7.xml in that directory.
	 */
	private String mapFileName;
	private String mapDir;
	private String mapBackgroundPath;
	/**
	 * Set when a guess-result broadcast reports full progress; setVisibleToUser reads it to show
	 * the medal once the fragment is visible again.
	 */
	private boolean showMedalOnVisible = false;
	
	/**
	 * Obtained once in onCreateImpl; the study-card total shown on screen and the card listener
	 * both go through this object.
	 */
	protected StudyCardView studyCardManager;
    protected CardListener studyCardListener;
	private final int defaultState = 1;
	/**
	 * Read from preferences once in onCreateImpl; it picks which counter is visible and which
	 * unlock path a tap on a locked level takes.
	 */
	private boolean studyCardUser = false;
	/**
	 * Cards needed per level, copied from the server's exchangeRatio in refreshMapInfo; a unlock
	 * cost is the level count times this value.
	 */
	private int studyCardCost = 0;
	/**
	 * Written by the level dialog's onUseCard and read later by onProcess for JOB_LOAD_UNLOCK and
	 * by onGet, so the count travels through this field and not through loadData parameters.
	 */
	private int selectedLevelCount = 0;
	private Analytics umengService;
	
	public IdiomMapFragment() {
		
	}
	
	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		super.onCreateImpl(savedInstanceState);
		setSlideable(true);
		setTitleStyle(TITLE_STYLE_NONE);
		AnimationConfig.showFps = false;
		studyCardManager = (StudyCardView) getActivity()
				.getSystemService("com.cyvorio.card");
		studyCardUser = PrefsUtils.getBoolean("isStudyCardUser", false);
		umengService = (Analytics) getSystemService("service_umeng");
	}
	
	@Override
	public View onCreateViewImpl(Bundle savedInstanceState) {
		// When the arguments lack "args_mapDetailInfo" this is null and onViewCreatedImpl skips
		// all setup.
		mapDetailInfo = (MapPackageDetail) getArguments().getSerializable("args_mapDetailInfo");
		return View.inflate(getActivity(), R.layout.layout_idiom_game_map, null);
	}
	
	@Override
	public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
		super.onViewCreatedImpl(view, savedInstanceState);
		if (mapDetailInfo != null) {
			if (!TextUtils.isEmpty(mapDetailInfo.packageId)) {
				// The music path is looked up only for a non-empty package id; with no path no
				// music plays.
				mapBackgroundPath = StorageUtils.getPackMusicPath(mapDetailInfo.packageId);
			}
			if (!TextUtils.isEmpty(mapBackgroundPath)) {
				getUIFragmentHelper().playMusic(mapBackgroundPath, true);
			}
			
			backButton.setOnClickListener(clickListener);
			buyButton.setOnClickListener(clickListener);
			bookshelfButton.setOnClickListener(clickListener);
			keyCountView.setOnClickListener(clickListener);
			studyCardNumView.setOnClickListener(clickListener);
			// Study-card users see the card count; everyone else sees the key count.
			if (studyCardUser) {
				keyCountView.setVisibility(View.GONE);
				studyCardNumView.setVisibility(View.VISIBLE);
			} else {
				keyCountView.setVisibility(View.VISIBLE);
				studyCardNumView.setVisibility(View.GONE);
			}
			
			AnimationView animationView = (AnimationView) view.findViewById(R.id.rv_game);
			setAnimationView(animationView);
			final int width = DensityUtils.getScreenWidth(getActivity());
			final int height = DensityUtils.getScreenHeight(getActivity());
			mapView = new IdiomMapView(this, getDirector());
			mapView.mapDetail = mapDetailInfo;
			mapView.studyCardMode = studyCardUser;
			// The parser and listener are attached to the scene before loadMap reads the file.
			mapView.setMapParser(new MapXmlParser());
			getDirector().pushScene(mapView);
			mapView.setMapListener(mapListener);
			mapFileName = "map" + mapDetailInfo.packageId;
			mapDir = StorageUtils.getIdiomDir() + "/" + mapFileName + "/";
			File mapFile = new File(mapDir, mapFileName + ".xml");
			// The map is loaded, refreshed from the argument detail and offered a guide only when
			// the XML file is on disk; without it the scene is pushed but left empty.
			if (mapFile.exists()) {
				mapView.mapName = mapFileName;
				mapView.storageRoot = "" + StorageUtils.getIdiomDir();
				mapView.loadMap(mapFile, width, height);
				refreshMapInfo(mapDetailInfo);
				showGuideIfNeeded();
			}
			// Logs the card-version load event once per view creation.
			if (studyCardUser) {
				logStatistic(1);
			}
		}
	}

	@Override
	public DataResponse onProcess(int type, final int operateId, Object... params) {
		DataResponse response;
		if (type == JOB_LOAD_DRAW_LOT) {
			// Asks the server to draw a prize for this package; the response is parsed into a
			// LotteryPrize.
			String apiUrl = ApiUrls.getDrawLotteryUrl(mapDetailInfo.packageId);
			RequestBuilder<LotteryPrize> requestBuilder = new RequestBuilder<LotteryPrize>();
			LotteryPrize lotteryPrizeDetail = new LotteryPrize();
			response = requestBuilder.get(apiUrl, lotteryPrizeDetail, -1);
		} else if (type == JOB_LOAD_OPEN_LEVEL) {
			String apiUrl = null;
			ArrayList<NameValuePair> postDatas = new ArrayList<NameValuePair>();
			// The level to open is passed as params[0]; if it is not a LevelInfo the URL stays
			// null and the post is made with an empty body list.
			if (params[0] != null && params[0] instanceof MapPackageDetail.LevelInfo) {
				MapPackageDetail.LevelInfo openLevelInfo = (MapPackageDetail.LevelInfo) params[0];
				NameValuePair param1 =
						new NameValuePair("packageId", mapDetailInfo.packageId);
				NameValuePair param2 =
						new NameValuePair("levelId", "" + openLevelInfo.levelId);
				postDatas.add(param1);
				postDatas.add(param2);
				apiUrl = ApiUrls.getOpenPhraseUrl();
			}
			RequestBuilder<DataResponse> requestBuilder = new RequestBuilder<DataResponse>();
			DataResponse dataResponse = new DataResponse();
			response = requestBuilder.post(apiUrl, null, postDatas, dataResponse);
		} else if (type == JOB_LOAD_UNLOCK) {
			String apiUrl = ApiUrls.getUnlockPhraseUrl();
			ArrayList<NameValuePair> postDatas = new ArrayList<NameValuePair>();
            NameValuePair param1 =
                    new NameValuePair("packageId", mapDetailInfo.packageId);
            NameValuePair param2 =
                    new NameValuePair("levelIds", "" + selectedLevelCount);
            postDatas.add(param1);
            postDatas.add(param2);
            RequestBuilder<CardInfo> requestBuilder = new RequestBuilder<CardInfo>();
            CardInfo cardInfo = new CardInfo();
			response = requestBuilder.post(apiUrl, null, postDatas, cardInfo);
        } else {
			// Reached by loadDefaultData and any unlisted type; returns a fresh MapPackageDetail
			// for refreshMapInfo.
			String apiUrl = ApiUrls.getMapDetailUrl(mapDetailInfo.packageId);
			RequestBuilder<MapPackageDetail> requestBuilder = new RequestBuilder<MapPackageDetail>();
			MapPackageDetail mapPackageDetail = new MapPackageDetail();
			response = requestBuilder.get(apiUrl, mapPackageDetail, -1);
		}
		return response;
	}
	
	@Override
	public void onGet(int type, final int operateId, DataResponse response, Object... part) {
		super.onGet(type, operateId, response, part);
		if (type == JOB_LOAD_DRAW_LOT) {
			getUIFragmentHelper().playMusic("music/idiom_map_open_treasure.mp3", false);
			if (mapView != null) {
				// The treasure sprite is redrawn as opened, and the key count decides its second
				// state flag.
				boolean hasKey = mapView.getKeyCount() > 0;
				mapView.updateTreasureState(true, hasKey);
			}
			((MapPackageDetail.TreasureInfo) part[0]).status = 2;
			MapPackageDetail.LevelInfo treasureLevel = mapView.getCurrentLevel();
			if (treasureLevel != null) {
				treasureLevel.status = 2;
			}
			showRewardDialog((LotteryPrize) response);
		} else if (type == JOB_LOAD_OPEN_LEVEL) {
			getUIFragmentHelper().playMusic("music/idiom_map_unlock_level.mp3", false);
			if (part[0] != null && part[0] instanceof MapPackageDetail.LevelInfo) {
				MapPackageDetail.LevelInfo levelInfo = (MapPackageDetail.LevelInfo) part[0];
				// Opening level 1 is broadcast to friend fragments under its own action key.
				if (1 == levelInfo.levelId) {
					Bundle data = new Bundle();
					data.putString(BroadcastActions.ACTION_KEY, "friend_action_idiom_unlock_level_first");
					notifyFriendsDataChange(data);
				}
			}
			ToastUtil.showToast(getActivity(), "当前关卡解锁成功");
			// Reloads the package detail so the map shows the newly opened level.
			loadDefaultData(2);
		} else if (type == JOB_LOAD_UNLOCK) {
            getUIFragmentHelper().playMusic("music/idiom_map_unlock_level.mp3", false);
            CardInfo cardInfo = (CardInfo) response;
            // Shows the card info returned by the unlock, updates the counter from the manager's
            // local total and then reports how many levels were opened.
            studyCardManager.showCardInfo(cardInfo);
            refreshStudyCardNum(false);
            showUnlockedLevelsDialog(selectedLevelCount);
        } else {
			// Detail loads from loadDefaultData end here and refresh buttons, map and counters.
			refreshMapInfo((MapPackageDetail) response);
		}
	}
	
	@Override
	public void setVisibleToUser(boolean visible) {
		super.setVisibleToUser(visible);
		// A medal earned while another fragment was on top is shown here when this fragment
		// becomes visible.
		if (visible && showMedalOnVisible) {
			showMedalFragment();
		}
	}
	
	private void showRewardDialog(LotteryPrize prizeInfo) {
		final MessageDialog dialog = (MessageDialog) BaseDialog
				.createCenterDialog(getActivity(), MessageDialog.class, 40);
		// Prize types 1 to 3 each get their own icon; any other type leaves the dialog's default
		// icon.
		switch (prizeInfo.type) {
			case 1:
				dialog.setIconResource(R.drawable.idiom_tools_1_big);
				break;
			case 2:
				dialog.setIconResource(R.drawable.idiom_tools_2_big);
				break;
			case 3:
				dialog.setIconResource(R.drawable.idiom_tools_3_big);
				break;
		}
		dialog.setShowClose(false);
		// Title is the prize description, " x " and the count, for example a description D with
		// count 3 gives "D x 3".
		dialog.setTitle(prizeInfo.description + " x " + prizeInfo.count);
		dialog.setOkButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		dialog.show(IdiomMapFragment.this);
	}
	
	@Override
	public void onFail(int type, final int operateId, DataResponse response, Object... part) {
		super.onFail(type, operateId, response, part);
	}
	
	/**
	 * 根据服务端返回的关卡状态更新地图
	 * 
	 * @param newMapDetail 地图信息
	 */
	private void refreshMapInfo(MapPackageDetail newMapDetail) {
		// Bought packages show the start button with progress as learned over total, for example
		// 12 of 40 gives "12/40"; unbought packages show only the buy button.
		if (newMapDetail.bought) {
			buyButton.setVisibility(View.GONE);
			startButton.setVisibility(View.VISIBLE);
			startButton.setText(newMapDetail.learnProgress + "/" + newMapDetail.totalLearnProgress);
		} else {
			startButton.setVisibility(View.GONE);
			buyButton.setVisibility(View.VISIBLE);	
		}
		if (mapView != null) {
			mapView.updateMapDetail(newMapDetail);
		}
		// Study-card users get the cost per level and the card totals from the detail, then the
		// counter is redrawn and a new card listener registered; other users get the key counter
		// updated.
		if (studyCardUser) {
			studyCardCost = newMapDetail.exchangeRatio;
			studyCardManager.setRewardCount(newMapDetail.studyCards);
			studyCardManager.setCardTotal(newMapDetail.cardGiveNum);
			studyCardManager.showRewardDialog(newMapDetail.cardBuyNum);
			refreshStudyCardNum(false);
		} else {
			updateKeyCount();
		}
	}

	/**
	 * One listener serves all five clickable views and dispatches on the view id.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.idiom_map_key_cnt:
					showKeyHintDialog();
					break;
				case R.id.idiom_map_buy:
					openPaymentFragment();
					HashMap<String, String> umengParams = new HashMap<String,String>();
					umengParams.put("packageId", mapDetailInfo.packageId);
					AnalyticsUtils.trackEvent("b_phrase_purchase_bottom", umengParams);
					break;
				case R.id.idiom_map_back:
					finish();
					break;
				case R.id.study_card_num_tv:
					showStudyCardDetail();
					break;
				case R.id.idiom_goto_bookshelf:
					HashMap<String, String> umengParams2 = new HashMap<String,String>();
					umengParams2.put("packageId", mapDetailInfo.packageId);
					AnalyticsUtils.trackEvent("b_phrase_list_bottom", umengParams2);
					Bundle args = new Bundle();
					// The package id is parsed to an int, for example "15" gives 15, and -1 is
					// sent when it is empty; a non-numeric id makes parseInt throw.
					args.putInt("bundle_args_package_id", mapDetailInfo != null && !TextUtils.isEmpty(mapDetailInfo.packageId) ? Integer.parseInt(mapDetailInfo.packageId) : -1);
					args.putString("jump_position", mapDetailInfo.productId);
					IdiomBookshelfFragment idiomBookshelfFragment =
							newFragment(getActivity(), IdiomBookshelfFragment.class);
					idiomBookshelfFragment.setArguments(args);
					showFragment(idiomBookshelfFragment);
					break;
				default:
					break;
			}
		}
	};
	
	/**
	 * Confirming starts JOB_LOAD_OPEN_LEVEL with the level as its only parameter, so onProcess
	 * posts its id and onGet sees it as part[0].
	 */
	private void showKeyUnlockDialog(final MapPackageDetail.LevelInfo levelInfo) {
		final MessageDialog dialog = (MessageDialog) BaseDialog
				.createCenterDialog(getActivity(), MessageDialog.class, 20);
		dialog.setIconResource(R.drawable.dialog_idiom_map_unlock_by_key);
		dialog.setTitle("是否使用钥匙解锁本关");
		dialog.setOkButton("使用", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				loadData(JOB_LOAD_OPEN_LEVEL, 2, levelInfo);
				dialog.dismiss();
			}
		});
		dialog.setCancelButton("不使用", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		dialog.show(IdiomMapFragment.this);
	}
	
	/**
	 * Explains keys and offers the VIP center as the way to get them.
	 */
	private void showKeyHintDialog() {
		final MessageDialog dialog = (MessageDialog) BaseDialog
				.createCenterDialog(getActivity(), MessageDialog.class, 20);
		dialog.setIconResource(R.drawable.dialog_idiom_key);
		dialog.setTitle("地图钥匙可以解锁特定关卡\n开通会员赠送钥匙");
		dialog.setShowClose(false);
		dialog.setOkButton("开通会员", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				VipCenterFragment vipCenterFragment = newFragment(getActivity(), VipCenterFragment.class);
				showFragment(vipCenterFragment);
				dialog.dismiss();
			}
		});
		dialog.setCancelButton("我知道了", new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		dialog.show(IdiomMapFragment.this);
	}
	
	private void showTreasureLockedDialog() {
		final MessageDialog dialog = (MessageDialog) BaseDialog
				.createCenterDialog(getActivity(), MessageDialog.class, 20);
		dialog.setIconResource(R.drawable.dialog_idiom_box);
		dialog.setTitle("完成前面的闯关才能打开神秘宝箱");
		dialog.setShowClose(false);
		dialog.setOkButton("确认", new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		dialog.show(IdiomMapFragment.this);
	}
	
	private void showStarLockedDialog() {
		final MessageDialog dialog = (MessageDialog) BaseDialog
				.createCenterDialog(getActivity(), MessageDialog.class, 20);
		dialog.setIconResource(R.drawable.dialog_idiom_map_locked);
		dialog.setTitle("前面关卡都三星才能闯关哦");
		dialog.setShowClose(false);
		dialog.setOkButton("确认", new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		dialog.show(IdiomMapFragment.this);
	}
	
	/**
	 * Wording switches between exchanging and buying according to the study-card flag; the button
	 * opens the payment list for this package's product id.
	 */
	private void showPaymentDialog() {
		final MessageDialog dialog = (MessageDialog) BaseDialog
				.createCenterDialog(getActivity(), MessageDialog.class, 20);
		dialog.setIconResource(R.drawable.dialog_idiom_map_locked);
		dialog.setTitle("需要" + (studyCardUser ? "兑换" : "购买") + "才能继续闯关");
		dialog.setDesc((studyCardUser ? "兑换" : "购买") + "之前必须告诉爸爸妈妈，否则发生的服务问题作业盒子有权不予处理");
		dialog.setShowClose(false);
		dialog.setOkButton("解锁地图", new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				HashMap<String, String> umengParams2 = new HashMap<String,String>();
				umengParams2.put("packageId", mapDetailInfo.packageId);
				AnalyticsUtils.trackEvent("b_phrase_level_payment", umengParams2);
				Bundle args = new Bundle();
				args.putString("jump_position", mapDetailInfo.productId);
				PaymentListFragment listFragment =
						newFragment(getActivity(), PaymentListFragment.class);
				listFragment.setArguments(args);
				showFragment(listFragment);
				dialog.dismiss();
			}
		});
		dialog.show(IdiomMapFragment.this);
	}
	
	/**
	 * Same navigation as the payment dialog's button, without its analytics event.
	 */
	private void openPaymentFragment() {
		Bundle args = new Bundle();
		args.putString("jump_position", mapDetailInfo.productId);
		PaymentListFragment paymentListFragment =
				newFragment(getActivity(), PaymentListFragment.class);
		paymentListFragment.setArguments(args);
		showFragment(paymentListFragment);
	}
	
	/**
	 * 显示获得的勋章
	 */
	public void showMedalFragment() {
		// Cleared first so the next visibility change does not show the medal again.
		showMedalOnVisible = false;
		Bundle medalFragmentBundle = new Bundle();
		mapDetailInfo.mapNote = "file://" + mapDir + "bg_achieve.png";
		mapDetailInfo.mapSubtitle = "file://" + mapDir + "medal_achieve.png";
		medalFragmentBundle.putSerializable("medal_info", mapDetailInfo);
		medalFragmentBundle.putBoolean("medal_add_power_card", showMedalOnVisible);
		IdiomMedalFragment medalFragment = newFragment(getActivity(), IdiomMedalFragment.class);
		medalFragment.setArguments(medalFragmentBundle);
		showFragment(medalFragment);
	}
	
	/**
	 * Receives taps and detail updates from the map scene and routes them to dialogs, loads or new
	 * fragments.
	 */
	protected IdiomMapView.MapEventListener mapListener = new IdiomMapView.MapEventListener() {
		
		@Override
		public void onLevelClick(MapPackageDetail.LevelInfo levelInfo, BaseSprite baseSprite) {
			// Status 0 leads to an unlock path, 1 to the three-star notice and 2 opens the level;
			// other values do nothing.
			switch (levelInfo.status) {
				case 0: {
					if (studyCardUser) {
						// Only the current level can be unlocked directly; the id is compared
						// through its string form, and any other locked level leads to the payment
						// dialog.
						if (levelInfo.levelId == Integer.parseInt(""
								+ mapView.getCurrentLevelId())) {
							showStudyCardUnlockDialog();
							break;
						}
						showPaymentDialog();
						break;
					}
					// The key path needs at least one key and the tapped level being the current
					// one; otherwise the purchase dialog is shown.
					if (mapView.getKeyCount() > 0
							&& levelInfo.levelId == Integer.parseInt("" + mapView.getCurrentLevelId())) {
						AnalyticsUtils.trackEventName("b_phrase_level_key");
						showKeyUnlockDialog(levelInfo);
					} else {
						AnalyticsUtils.trackEventName("b_phrase_level_purchase");
						showPaymentDialog();
					}
					break;
				}
				case 1:
					showStarLockedDialog();
					break;
				case 2: {
					// The level screen receives the package id and level id as strings.
					Bundle args = new Bundle();
					args.putString("idiom_pack_id", mapDetailInfo.packageId);
					args.putString("idiom_level_id", "" + levelInfo.levelId);
					IdiomMapFragment2 mapFragment =
							newFragment(getActivity(), IdiomMapFragment2.class);
					mapFragment.setArguments(args);
					showFragment(mapFragment);
					break;
				}
			}
		}
		
		@Override
		public void onTreasureClick(MapPackageDetail.TreasureInfo treasureInfo, BaseSprite baseSprite) {
			if (treasureInfo != null) {
				if (treasureInfo.status == 1) {
					loadData(JOB_LOAD_DRAW_LOT, 2, treasureInfo);
				} else if (treasureInfo.status == 0) {
					showTreasureLockedDialog();
				} else if (treasureInfo.status == 2) {
					ToastUtil.showToast(getActivity(), "宝箱已领取");
				}
			}
		}
		
		@Override
		public void onMapDetailUpdate(MapPackageDetail mapDetail) {
			if (mapDetail != null) {
				// The updated detail's guess progress is compared with the total held by the
				// argument detail; equality shows the medal.
				if (mapDetail.guessProgress == mapDetailInfo.totalGuessProgress) {
					showMedalFragment();
				}
			}
		}
		
	};
	
	@Override
	public void onDestroyViewImpl() {
		super.onDestroyViewImpl();
		if (executorService != null) {
			executorService.shutdown();
		}
	}
	
	/**
	 * The pool is created with the fragment and shut down in onDestroyViewImpl; getExecutor
	 * creates a new pool when a view recreated on the same instance finds it shut down.
	 */
	private ExecutorService executorService = Executors.newFixedThreadPool(8);
	@Override
	protected Executor getExecutor() {
		if (executorService == null || executorService.isShutdown()) {
			executorService = Executors.newFixedThreadPool(8);
		}
		return executorService;
	}
	
	/**
	 * Job types for onProcess and onGet; loadDefaultData goes through their final else branch.
	 */
	private static final int JOB_LOAD_DRAW_LOT = 1;
	private static final int JOB_LOAD_OPEN_LEVEL = 2;
	private static final int JOB_LOAD_UNLOCK = 3;
	
	/**
	 * 刷新钥匙数
	 */
	private void updateKeyCount() {
		// A negative key count is shown as "0", for example -1 gives "0".
		int keys = mapView.getKeyCount();
		if (mapView != null) {
			if (keys < 0) {
				keyCountView.setText("0");
			} else {
				keyCountView.setText("" + mapView.getKeyCount());
			}
		}
	}
	
	/**
	 * 更新学习卡数
	 */
    
    private void refreshStudyCardNum(boolean fromServer) {
        // With fromServer true the manager reloads the cards and the counter is updated later by
        // the listener; with false the current total is written at once, negative totals shown as
        // "0".
        if (fromServer) {
            studyCardManager.refreshCards();
        } else {
            int cardTotal = studyCardManager.getCardTotal();
            if (studyCardNumView != null) {
                studyCardNumView.setText(cardTotal < 0 ? "0" : String.valueOf(cardTotal));
            }
        }
        // A new listener is created and added on every call, replacing the previous one, so
        // onDestroyImpl removes the only registered listener.
        if (studyCardListener != null) {
            studyCardManager.getCardListener().removeListener(studyCardListener);
        }
        studyCardListener = new CardListener() {
            
            @Override
            public void onCardsChanged() {
                // Runs whenever the manager reports a change and applies the same clamp to zero as
                // the direct path.
                int cardTotal = studyCardManager.getCardTotal();
                if (studyCardNumView != null) {
                    studyCardNumView.setText(cardTotal < 0 ? "0" : String.valueOf(cardTotal));
                }
            }
        };
        studyCardManager.getCardListener().addListener(studyCardListener);
    }
	
	/**
	 * 显示学习卡详情
	 */
	private void showStudyCardDetail() {
        StudyCardDetailDialog studyCardUseDialog =
                (StudyCardDetailDialog) BaseDialog.createCenterDialog(getActivity(), StudyCardDetailDialog.class, 0);
        studyCardUseDialog.setFromType(1004);
        studyCardUseDialog.show(this);
    }
	
	/**
	 * 使用学习卡解锁关卡，最多可选5个关卡
	 */
	private void showStudyCardUnlockDialog() {
        // The dialog gets the smaller of the selectable count and 5 followed by the full count,
        // for example 8 selectable gives 5 and 8 while 3 gives 3 and 3.
        final int levelCount = mapView.selectableLevelCount;
        final StudyCardLevelDialog studyCardLevelDialog = (StudyCardLevelDialog) BaseDialog.create(getActivity(), StudyCardLevelDialog.class,
                0, 0, BaseDialogFragment.AnimStyle.STYLE_BOTTOM);
        studyCardLevelDialog.setAlign(12);
        studyCardLevelDialog.setData("开通" + mapDetailInfo.title + "关卡", levelCount < 5 ? levelCount : 5, levelCount,
                studyCardManager.getCardTotal(), studyCardCost, new StudyCardLevelDialog.LevelSelectListener() {
                    @Override
                    public void onUseCard(int count) {
                        // Stored in the field before the confirm step, because the later unlock
                        // job reads the count from here.
                        IdiomMapFragment.this.selectedLevelCount = count;
                        studyCardLevelDialog.dismiss();
                        unlockByStudyCard(IdiomMapFragment.this.selectedLevelCount);
                    }

                    @Override
                    public void onChargeCard(int count) {
                        studyCardLevelDialog.dismiss();
                        StudyCardPaymentFragment paymentFragment =
                                newFragment(getActivity(), StudyCardPaymentFragment.class);
                        // Cards still needed are levels times cost minus cards held, for example 3
                        // levels at cost 2 with 4 cards gives 2.
                        int neededStudyCards = count * studyCardCost - studyCardManager.getStudyCards();
                        Bundle args = new Bundle();
                        args.putInt("bundel_args_needed_study_card", neededStudyCards);
                        args.putString("bundel_args_productid", "9");
                        paymentFragment.setArguments(args);
                        showFragment(paymentFragment);
                    }
                });
        studyCardLevelDialog.show(this);
        // Logged with the same capped count given to the dialog.
        logStatistic(5, levelCount >= 5 ? 5 : levelCount);
    }
        
    private void unlockByStudyCard(final int levelCount) {
        // Cards consumed are levels times cost, for example 3 levels at cost 2 gives 6, shown in
        // the confirm dialog.
        final int consumeCards = levelCount * studyCardCost;
        final StudyCardUseConfirmDialog confirmDialog = DialogUtils.createDialog(getActivity(),
                StudyCardUseConfirmDialog.class, 0);
        confirmDialog.setData(consumeCards, "开通" + mapDetailInfo.title + levelCount + "个关卡",
                new StudyCardUseConfirmDialog.UseConfirmListener() {
                    @Override
                    public void onConfirm() {
                        confirmDialog.dismiss();
                        // The job carries no parameter; onProcess reads the level count from
                        // selectedLevelCount.
                        loadData(JOB_LOAD_UNLOCK, 2);
                        logStatistic(3, levelCount);
                    }
                });
        confirmDialog.show(this);
        // Type 2 is logged when the confirm dialog appears and type 3 only after the user
        // confirms.
        logStatistic(2, levelCount);
    }
                
    /**
     * 使用学习卡解锁关卡成功后的提示
     */
    private void showUnlockedLevelsDialog(int unlockLevelNum) {
        SpannableStringBuilder spanStr = new SpannableStringBuilder("已经开通了\n"
                + mapDetailInfo.title + unlockLevelNum + "个关卡");
        final String confirmMsg = "已经开通了\n" + mapDetailInfo.title;
        // The coloured span covers just the number: with a three-character title the prefix has 9
        // characters, so for 12 levels start is 9 and end is 11.
        int start = new String(confirmMsg).length();
        int end = new String(confirmMsg + unlockLevelNum).length();
        
        int color = BaseApp.getAppContext().getResources().getColor(R.color.color_f2b746);
        spanStr.setSpan(new ForegroundColorSpan(color), start, end,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        
        final StudyCardUseSuccessDialog dialog = (StudyCardUseSuccessDialog) BaseDialog
                .createCenterDialog(getActivity(), StudyCardUseSuccessDialog.class, 0);
        dialog.setSpannableInfo(spanStr, new StudyCardUseSuccessDialog.ConfirmCallback() {

            @Override
            public void onConfirm() {
                dialog.dismiss();
                // Dismissing reloads the package detail so the opened levels appear on the map.
                loadDefaultData(2);
            }
        });
        dialog.show(this);
        logStatistic(4, unlockLevelNum);
    }
			
	@Override
	public void onFriendsDataChange(final Intent intent) {
		super.onFriendsDataChange(intent);
		if (intent != null) {
			final String actionKey = intent.getStringExtra(BroadcastActions.ACTION_KEY);
			if ("nextLevel".equals(actionKey)
					|| "unlock_map".equals(actionKey)
					|| "refresh_star_num".equals(actionKey)) {
				loadDefaultData(2);
			} else if ("action_learn_prize_star".equals(actionKey)) {
				loadDefaultData(2);
			} else if (BroadcastActions.idiomPaySuccessAction.equals(actionKey)) {
				loadDefaultData(2);
			} else if (BroadcastActions.vipPaySuccessAction.equals(actionKey)) {
				loadDefaultData(2);
			} else if ("action_guess_result".equals(actionKey)) {
				IntegralProgress result = (IntegralProgress) intent.getSerializableExtra("guess_result");
				boolean isGuessed = intent.getBooleanExtra("guess_is_guessed", false);
				if (result != null) {
					loadDefaultData(2);
					try {
						// The medal becomes pending and the pass reward is added to the local card
						// count only when progress equals the total and the level was not guessed
						// before, for example progress "40" with total 40; a parse failure is
						// caught after the reload has already been requested.
						int guessProgress = Integer.parseInt(result.guessProgress);
						if (guessProgress == mapDetailInfo.totalGuessProgress && !isGuessed) {
							showMedalOnVisible = true;
							studyCardManager.setStudyCards(studyCardManager.getStudyCards() + mapDetailInfo.passRewardCount);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}	
		}
	}
	
	@Override
	public void onError(Throwable e) {
		e.printStackTrace();
	}
	
	/**
	 * True from the moment the bookshelf guide is scheduled until the level guide is dismissed.
	 */
	private boolean guideShowing = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed while a guide is showing, so it cannot close the fragment in
		// the middle of the guide chain.
		if (guideShowing && keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onDestroyImpl() {
		super.onDestroyImpl();
		// Removes the listener most recently added by refreshStudyCardNum.
		studyCardManager.getCardListener().removeListener(studyCardListener);
	}
	
	@Override
	public Class<? extends BaseFragment<?>>[] getFriendsTags(Bundle info) {
		return new Class[]{IdiomBookshelfFragment.class};
	}
				
	/**
	 * Type 1 sends a plain analytics event; types 2 to 5 send params[0] under "sku" and need it to
	 * be an Integer, and type 5 also sends status "4". Other types send nothing.
	 */
	private void logStatistic(int logType, Object... params) {
		HashMap<String, String> additionInfo = new HashMap<String, String>();
		switch (logType) {
        case 1:
            umengService.onEvent("b_phrase_pay_card_ver_barrier_load");
        break;
			case 2:
				additionInfo.clear();
				additionInfo.put("sku", "" + (Integer) params[0]);
				StatsReporter.sendStats("cp3p", additionInfo, false);
				break;
			case 3:				
				additionInfo.clear();
				additionInfo.put("sku", "" + (Integer) params[0]);
				StatsReporter.sendStats("cp3q", additionInfo, false);
				break;
			case 4:
				additionInfo.clear();
				additionInfo.put("sku", "" + (Integer) params[0]);
				StatsReporter.sendStats("cp3r", additionInfo, false);
				break;
			case 5:
				additionInfo.clear();
				additionInfo.put("sku", "" + (Integer) params[0]);
				additionInfo.put("status", "4");
				StatsReporter.sendStats("cp3n", additionInfo, false);
				break;
		}
	}
	
	// 书架引导未显示过且尚未答题时才显示引导
	private boolean needShowGuide() { 
		// Preference keys end in the user id, so each user on the device gets the guides once.
		boolean needShowBookshelfGuide = !PrefsUtils.getBoolean("sp_show_idiom_guide_map_bookshelf"+ AppUtils.getUserId(), false);
		return needShowBookshelfGuide
				&& (mapDetailInfo.guessProgress > 0 ? true : false) == false;
	}
	
	private void showGuideIfNeeded() {
		if (!(needShowGuide())) {
			return;
		}
		// Records a per-user flag before the guide chain starts.
		PrefsUtils.putBoolean("sp_idiom_can_show_guide"+ AppUtils.getUserId(), true);
		showBookshelfGuide();
	}
	
	private void showKeyGuide() {
		// Absent preference counts as true; it is set to false right after the guide is built, so
		// the key guide appears once per user.
		if (PrefsUtils.getBoolean("sp_show_idiom_guide_map_key"+ AppUtils.getUserId(), true)) {
			KeyGuide keyGuide = new KeyGuide();
			View anchorView = null;
			// The guide points at whichever counter is visible for this user.
			if (studyCardUser) {
				keyGuide.setText("使用学习卡可以解锁下一关");
				anchorView = studyCardNumView;
			} else {
				keyGuide.setText("使用钥匙可以解锁下一关");
				anchorView = keyCountView;
			}
			GuideBuilder builder = new GuideBuilder(getActivity());
			builder.setTargetView(anchorView)
					.setAlpha(180).setHighlightPadding(29).addComponent(keyGuide)
					.setGuideListener(guideListener, "sp_show_idiom_guide_map_key").show(this);
			PrefsUtils.putBoolean("sp_show_idiom_guide_map_key"+ AppUtils.getUserId(), false);
		} 
	}
	
	private void showBookshelfGuide() {
		// The key and level guides only start from this guide's dismissal, so when this guide is
		// skipped the other two are not shown from here.
		if (PrefsUtils.getBoolean("sp_show_idiom_guide_map_bookshelf"+ AppUtils.getUserId(), true)
				&& bookshelfButton != null) {
			guideShowing = true;
			// The guide is built 500 ms later, while the preference is cleared at once and the
			// back key is blocked from now on.
			ThreadUtils.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					GuideBuilder builder = new GuideBuilder(getActivity());
					builder.setTargetView(bookshelfButton).setAlpha(180).setHighlightPadding(29).setHighlightCorner(7)
							.addComponent(new BookshelfGuide())
							.setGuideListener(guideListener, "sp_show_idiom_guide_map_bookshelf").show(IdiomMapFragment.this);
				}
			}, 500);				
			PrefsUtils.putBoolean("sp_show_idiom_guide_map_bookshelf"+ AppUtils.getUserId(), false);
		}
	}
	
	
	private void showLevelGuide() {
		if (PrefsUtils.getBoolean("sp_show_idiom_guide_map_level"+ AppUtils.getUserId(), true)
				&& bookshelfButton != null) {
			// The highlight is placed where the current level appears on screen: its y minus the
			// absolute map scroll plus the status bar, for example 900 - 300 + 60 gives 660.
			int roatarteYOffset = mapView.currentLevelView.getY() - Math.abs(mapView.progressManager.getScrollY()) + AppUtils.getStatusBarHeight();
			int roatarteXOffset = mapView.currentLevelView.getX();
			int level_w = mapView.currentLevelView.getWidth();
			int level_h = mapView.currentLevelView.getHeight();
			GuideBuilder builder = new GuideBuilder(getActivity());
			builder.setTargetRect(roatarteXOffset, roatarteYOffset, level_w, level_h)
					.setAlpha(180).setHighlightPadding(29).addComponent(new LevelGuide())
					.setGuideListener(guideListener, "sp_show_idiom_guide_map_level").show(this);
			PrefsUtils.putBoolean("sp_show_idiom_guide_map_level"+ AppUtils.getUserId(), false);
		}
	}
	
	
	/**
	 * Chains the guides: closing the bookshelf guide shows the key guide, closing that shows the
	 * level guide, and closing the level guide releases the back key.
	 */
	private GuideBuilder.GuideListener guideListener = new GuideBuilder.GuideListener() {
		
		@Override
		public void onShown(String guideName) {
			
		}
		
		@Override
		public void onDismiss(String guideName) {
			switch (guideName) {
				case "sp_show_idiom_guide_map_bookshelf":
					showKeyGuide();
					break;
				case "sp_show_idiom_guide_map_key":
					showLevelGuide();
					break;
				case "sp_show_idiom_guide_map_level":
					guideShowing = false;
					break;
			}
		}
	};
	
}
