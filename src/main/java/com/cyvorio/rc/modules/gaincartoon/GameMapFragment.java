/*
 * Shows one map of the level game in an animation view, driven by a MapDetailResult passed in the
 * arguments, and turns taps on levels, boxes and the badge into dialogs, child fragments or
 * network requests. Levels are unlocked in one of two ways: users flagged as study-card users buy
 * levels with cards, and everyone else spends keys. Every request goes through onProcess and
 * onGet, chosen by request code: 1 opens a box, 2 unlocks one level with a key, 3 unlocks levels
 * with cards, and any other code reloads the map detail and passes it to refreshMapInfo.
 * refreshMapInfo needs the views and the map scene that onViewCreatedImpl sets up, so it must not
 * run before them.
 */
package com.cyvorio.rc.modules.gaincartoon;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.LruCache;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.solsabex.framework.animation.AnimationConfig;
import com.solsabex.framework.animation.AnimationView;
import com.solsabex.framework.animation.sprite.BaseSprite;
import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseDialogFragment;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.codec.UrlUtils;
import com.solsabex.framework.log.Logger;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.DensityUtils;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.ToastUtil;
import com.cyvorio.exercise.studycard.StudyCardUseConfirmDialog;
import com.cyvorio.rc.base.bean.MapDetailResult;
import com.cyvorio.rc.base.bean.TreasureInfo;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.base.utils.StorageUtils;
import com.cyvorio.rc.commons.dialog.DialogUtils;
import com.cyvorio.rc.commons.dialog.StatsReporter;
import com.cyvorio.rc.commons.service.Analytics;
import com.cyvorio.rc.commons.service.StudyCardView;
import com.cyvorio.rc.commons.core.cards.CardInfo;
import com.cyvorio.rc.commons.core.cards.CardListener;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.blockade2.VideoExplainFragment;
import com.cyvorio.rc.modules.unlock.dialog.DeblockByKeyDialog;
import com.cyvorio.rc.modules.unlock.dialog2.MapLockedDialog;
import com.cyvorio.rc.modules.unlock.dialog2.PropDialog;
import com.cyvorio.rc.modules.medal.detail.MedalCleverBabyFragment;
import com.cyvorio.rc.modules.medal.detail.MedalFuturemanFragment;
import com.cyvorio.rc.modules.medal.detail.MedalLongWarriorFragment;
import com.cyvorio.rc.modules.medal.detail.MedalSeaWarriorFragment;
import com.cyvorio.rc.modules.medal.detail.MedalSnowKingFragment;
import com.cyvorio.rc.modules.medal.detail.MedalSpacemanFragment;
import com.cyvorio.rc.modules.blockade2.gamemap.view.MapView;
import com.cyvorio.rc.modules.cartoon.CartoonFileUtils;
import com.cyvorio.rc.modules.cartoon.CartoonReaderFragment;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.payment.SingleMapPaymentFragment;
import com.cyvorio.rc.modules.studycard.StudyCardDetailDialog;
import com.cyvorio.rc.modules.studycard.StudyCardLevelDialog;
import com.cyvorio.rc.modules.studycard.StudyCardPaymentFragment;
import com.cyvorio.rc.modules.studycard.StudyCardUseSuccessDialog;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.student.pk.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 闯关游戏地图
 */
public class GameMapFragment extends BaseUIFragment<MainNavigationFragment> {
    /**
     * Created in onViewCreatedImpl. It stays null when the arguments carry no map detail, because
     * that method then returns early.
     */
    private MapView mapView = null;

    /**
     * Read from preferences in onCreateImpl. It decides which counter is shown and which unlock
     * flow a locked level opens.
     */
    private boolean isStudyCardUser = false;
    /**
     * Cards needed for one level, taken from the latest map detail in refreshMapInfo. The unlock
     * dialogs multiply it by the chosen level count.
     */
    private int studyCardPrice = 0;
    /**
     * Set in onUseCard and read by request code 3, both to build the unlock URL and for the
     * success dialog, so it must be set before loadData(3, ...) runs.
     */
    private int selectedKeyCount = 0;

    /**
     * Static, so all instances share it. It is filled once in the static block and maps a mapId to
     * the map layout asset given to MapView.loadMap.
     */
    private static HashMap<String, String> mapPaths = new HashMap<String, String>();
    /**
     * Maps a mapId to the medal fragment that onBadgeClick opens.
     */
    private static HashMap<String, Class> mapFragmentClasses = new HashMap<String, Class>();
    /**
     * Assigned only in onCreateViewImpl. Later reloads go to refreshMapInfo but are not stored
     * here, so mapId, mapName and fileKey always come from the original arguments.
     */
    private MapDetailResult mapDetailInfo;

    /**
     * Evaluated once when the class is initialized, so it holds the user name of that moment.
     * onViewCreatedImpl appends the mapId to it, giving one first-visit flag per map.
     */
    public static final String firstMapBootKey = "key_is_first_map_boot_" + AppUtils.getUserName();

    /**
     * No lookup for this view is made in this class, yet onViewCreatedImpl uses it directly, so it
     * must already be bound to study_card_num_tv when that method runs.
     */
    @AttachViewId(R.id.study_card_num_tv)
    private TextView studyCardNumView;

    /**
     * Fetched from the activity under the service name "com.cyvorio.card". It supplies card
     * totals, refreshes and change notifications.
     */
    protected StudyCardView studyCardManager;
    /**
     * Created on the first call to refreshStudyCardNum and removed again in onDestroyViewImpl.
     */
    protected CardListener studyCardListener;

    private View keyPanel;
    private View keysIcon;
    private TextView keyCountView;
    private View backButton;
    private View cartoonButton;
    private View buyButton;

    /**
     * Page files found in the map's unpacked folder. The first one goes to the opening boot page,
     * the last one to the medal page, and the one at a box's index to the prop dialog.
     */
    private ArrayList<String> cartoonFiles;

    /**
     * Used only by sendStatistics type 1.
     */
    private Analytics statService;

    static {
        // Ids "1" to "6" each get one map layout here and one medal fragment below.
        mapPaths.put("1", "map/starcrossing/starcrossing.xml");
        mapPaths.put("2", "map/rainforest/rainforest.xml");
        mapPaths.put("3", "map/maze/maze.xml");
        mapPaths.put("4", "map/underwater/underwater.xml");
        mapPaths.put("5", "map/iceworld/iceworld.xml");
        mapPaths.put("6", "map/futureworld/futureworld.xml");

        mapFragmentClasses.put("1", MedalFuturemanFragment.class);
        mapFragmentClasses.put("2", MedalCleverBabyFragment.class);
        mapFragmentClasses.put("3", MedalLongWarriorFragment.class);
        mapFragmentClasses.put("4", MedalSeaWarriorFragment.class);
        mapFragmentClasses.put("5", MedalSnowKingFragment.class);
        mapFragmentClasses.put("6", MedalSpacemanFragment.class);
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        setTitleStyle(TITLE_STYLE_NONE);
        // 1000 / 20 gives a 50 ms frame interval, which is 20 frames per second.
        getDirector().setFrameInterval(1000 / 20);
        AnimationConfig.showFps = false;
        studyCardManager = (StudyCardView) getActivity().
                getSystemService("com.cyvorio.card");
        // Defaults to false, so a user without the stored flag gets the key flow.
        isStudyCardUser = PrefsUtils.getBoolean("isStudyCardUser", false);
        statService = (Analytics) getSystemService("service_umeng");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        getUIFragmentHelper().playMusic("music/map.mp3", true);
        // Callers must put the map detail under "args_mapDetailInfo". If it is missing,
        // onViewCreatedImpl binds nothing.
        mapDetailInfo = (MapDetailResult) getArguments().getSerializable("args_mapDetailInfo");
        return View.inflate(getActivity(), R.layout.layout_game_map, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // An early return here leaves mapView, the buttons and the panels null.
        if (mapDetailInfo == null || mapDetailInfo.mapInfo == null) return;
        backButton = view.findViewById(R.id.iv_game_map_back);
        backButton.setOnClickListener(clickListener);
        cartoonButton = view.findViewById(R.id.iv_game_map_cartoon);
        cartoonButton.setOnClickListener(clickListener);
        buyButton = view.findViewById(R.id.tv_game_map_buy);
        buyButton.setOnClickListener(clickListener);

        keyPanel = view.findViewById(R.id.rl_game_map_key_panel);
        keyPanel.setOnClickListener(clickListener);
        studyCardNumView.setOnClickListener(clickListener);
        keysIcon = view.findViewById(R.id.iv_game_map_keys);
        keyCountView = (TextView) view.findViewById(R.id.tv_game_map_key_cnt);

        // Exactly one counter is visible: the card total for study-card users, the key panel for
        // everyone else.
        if (isStudyCardUser) {
            keyPanel.setVisibility(View.GONE);
            studyCardNumView.setVisibility(View.VISIBLE);
        } else {
            keyPanel.setVisibility(View.VISIBLE);
            studyCardNumView.setVisibility(View.GONE);
        }

        AnimationView animationView = (AnimationView) view.findViewById(R.id.rv_game);
        setAnimationView(animationView);
        // The full screen size is passed to loadMap as the map's view size.
        int viewWidth = DensityUtils.getScreenWidth(getActivity());
        int viewHeight = DensityUtils.getScreenHeight(getActivity());
        mapView = new MapView(this, getDirector());
        // Copied before the map data is bound, so the scene knows which unlock mode applies.
        mapView.studyCardUser = isStudyCardUser;
        getDirector().pushScene(mapView);
        mapView.setListener(mapListener);
        // An unknown or missing mapId falls back to the map for id "1", so some map is always
        // loaded. onBadgeClick uses the same fallback for mapFragmentClasses.
        String mapPath = TextUtils.isEmpty(mapPaths.get(mapDetailInfo.mapInfo.mapId)) ?
                mapPaths.get("1") : mapPaths.get(mapDetailInfo.mapInfo.mapId);
        Logger.e("GameMapFragment", "load map, path: " + mapPath);
        mapView.loadMap(mapPath, viewWidth, viewHeight);

        //绑定数据
        refreshMapInfo(mapDetailInfo);

        // Cartoon pages are read from the folder where SelectMapFragment unpacked the map's package,
        // named by the URL-encoded fileKey. An empty or missing folder leaves the cartoon button
        // showing a "no cartoon" toast.
        File dir = new File(StorageUtils.getResourceDir(), UrlUtils.encode(mapDetailInfo.mapInfo.fileKey));
        // Lists the files whose names start with "cartoon_". The result may be null or empty, so
        // every use checks it first.
        cartoonFiles = CartoonFileUtils.listPageFiles("cartoon_", dir);

        //第一次进入地图, 显示开场页面
        String prefKey = firstMapBootKey + mapDetailInfo.mapInfo.mapId;
        // Defaults to true on the first visit. The flag is cleared before the boot page is shown,
        // so the opening appears only once per user name and map; for mapId "3" the key is the
        // prefix followed by "3".
        if (PrefsUtils.getBoolean(prefKey, true)) {
            PrefsUtils.putBoolean(prefKey, false);
            Bundle args = new Bundle();
            // Boot type 1 is the opening shown on the first visit. onBadgeClick uses type 2 for a
            // badge whose box has status 0.
            args.putInt("key_boot_type", 1);
            args.putSerializable("key_map_info", mapDetailInfo.mapInfo);
            if (cartoonFiles != null && !cartoonFiles.isEmpty()) {
                args.putString("key_cartoon_uri", cartoonFiles.get(0));
            }

            MedalBootFragment fragment = (MedalBootFragment) Fragment.instantiate(getActivity(), MedalBootFragment.class.getName(), args);
            showFragment(fragment);
        }

        if (isStudyCardUser) {
            // Logs map entry, but only for study-card users.
            sendStatistics(1);
        }

    }

    /**
     * Applies a map detail to the screen. A lockStatus of 1 hides the buy button. The data is then
     * bound to the scene, and the counter is refreshed from local values without a new request.
     */
    private void refreshMapInfo(MapDetailResult mapDetail) {
        if (mapDetail.mapInfo.lockStatus == 1) {
            buyButton.setVisibility(View.GONE);
        } else {
            buyButton.setVisibility(View.VISIBLE);
        }

        if (mapView != null) {
            mapView.bindMapData(mapDetail);
        }

        // Study-card users get the reward count and the per-level price stored. Others only get
        // the key panel recomputed from the scene's key count.
        if (isStudyCardUser) {
            studyCardManager.setRewardCount(mapDetail.rewardCount);
            studyCardPrice = mapDetail.studyCardPrice;
            refreshStudyCardNum(false);
        } else {
            refreshKeyPanel();
        }
    }

    /**
     * Receives taps from the map scene. A level with status 0 starts an unlock flow, status 1 does
     * nothing, and status 2 opens the video explanation. A box with status 1 is opened. The badge
     * opens the medal page when its box has status 2, or the boot page when it has status 0.
     */
    private MapView.MapListener mapListener = new MapView.MapListener() {
        @Override
        public void onLevelClick(MapDetailResult.LevelInfo level, BaseSprite sprite) {
            switch (level.status) {
                case 0:
                    if (isStudyCardUser) {
                        // Only the current level can be unlocked. Its levelNo string is compared
                        // with the current level number turned into text, so levelNo "4" matches
                        // current level 4; any other locked level shows the locked dialog instead.
                        if (level.levelNo.equals(mapView.getCurrentLevel() + "")) {
                            showStudyCardUnlockDialog();
                        } else {
                            // 暗色的未解锁，提示需先完成上一关
                            HashMap<String, String> params = new HashMap<String, String>();
                            params.put("click", GameMapFragment.this.mapDetailInfo.mapInfo.mapId);
                            params.put("level", level.levelId);
                            AnalyticsUtils.trackEvent("b_aoshu_grade_lock", params);
                            MapLockedDialog dialog = (MapLockedDialog) MapLockedDialog.createCenterDialog
                                    (getActivity(), MapLockedDialog.class, 20);
                            // The locked dialog gets the mapId as its jump position.
                            dialog.jumpPosition = mapDetailInfo.mapInfo.mapId;
                            dialog.show(GameMapFragment.this);
                        }
                    } else {
                        // Without at least one key, or when the tapped level is not the current
                        // one, the locked dialog is shown. Otherwise the user is asked to spend a
                        // key.
                        final DeblockByKeyDialog deblockDialog;
                        // 获取当前解锁状态
                        if (mapView.getKeyCount() <= 0 || !level.levelNo.equals(mapView.getCurrentLevel() + "")) {
                            // 暗色的未解锁，提示需先完成上一关
                            HashMap<String, String> params = new HashMap<String, String>();
                            params.put("click", GameMapFragment.this.mapDetailInfo.mapInfo.mapId);
                            params.put("level", level.levelId);
                            AnalyticsUtils.trackEvent("b_aoshu_grade_lock", params);
                            MapLockedDialog dialog = (MapLockedDialog) MapLockedDialog.createCenterDialog
                                    (getActivity(), MapLockedDialog.class, 20);
                            dialog.jumpPosition = mapDetailInfo.mapInfo.mapId;
                            dialog.show(GameMapFragment.this);
                        } else {
                            deblockDialog = (DeblockByKeyDialog) BaseDialog
                                    .createCenterDialog(getActivity(), DeblockByKeyDialog.class,
                                            20);
                            deblockDialog.setConfirmListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Request code 2 calls the unlock URL for this map. On success
                                    // onGet shows a toast and reloads the map detail.
                                    loadData(2, UPDATE_TYPE_DEFAULT);
                                    deblockDialog.dismiss();
                                }
                            });
                            deblockDialog.show(GameMapFragment.this);
                        }
                    }
                    break;
                case 1:
                    // 没有动作
                    break;
                case 2:
                    //答题或者看视频
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("click", GameMapFragment.this.mapDetailInfo.mapInfo.mapId);
                    params.put("level", level.levelId);
                    AnalyticsUtils.trackEvent("b_aoshu_grade_level", params);
                    // The video page receives the map id, level id, knowledge point and video URL
                    // under these keys.
                    Bundle args = new Bundle();
                    args.putString("map_id", mapDetailInfo.mapInfo.mapId);
                    args.putString("section_id", level.levelId);
                    args.putString("KnowledgePoint", level.knowledgePoint);
                    args.putString("video_url", level.videoUrl);
                    showFragment((VideoExplainFragment) Fragment.instantiate(getActivity(),
                            VideoExplainFragment.class.getName(), args));
                    break;
            }
        }

        @Override
        public void onBoxClick(MapDetailResult.BoxInfo box, BaseSprite sprite) {
            // Only boxes with status 1 are opened. The box is passed through loadData, so
            // onProcess and onGet both find it in params[0].
            if (box.status == 1 && box != null) {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("click", GameMapFragment.this.mapDetailInfo.mapInfo.mapId);
                params.put("bagid", box.bagId);
                AnalyticsUtils.trackEvent("b_aoshu_box", params);
                loadData(1, 2, box);
            }
        }

        @Override
        public void onBadgeClick(MapDetailResult mapDetail, MapDetailResult.BoxInfo box) {
            // Any other box status has no action.
            if (box.status == 2) {
                //进入勋章页面
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("click", GameMapFragment.this.mapDetailInfo.mapInfo.mapId);
                AnalyticsUtils.trackEvent("b_aoshu_badge", params);
                Bundle args = null;
                if (cartoonFiles != null && !cartoonFiles.isEmpty()) {
                    // Stores the page count on the passed map detail before the medal page opens
                    // with the last page.
                    mapDetail.mapInfo.cartoonCount = cartoonFiles.size();
                    String cartoonUri = cartoonFiles.get(cartoonFiles.size() - 1);
                    args = new Bundle();
                    args.putString("key_cartoon_uri", cartoonUri);
                }
                // A mapId that is not in mapFragmentClasses falls back to the medal page for
                // id "1". Only ids "1" to "6" are registered.
                showFragment((BaseFragment) Fragment.instantiate(getActivity(),
                        (mapFragmentClasses.get(mapDetailInfo.mapInfo.mapId) == null ? mapFragmentClasses.get("1")
                                : mapFragmentClasses.get(mapDetailInfo.mapInfo.mapId)).getName(), args));
            } else if (box.status == 0) {
                Bundle args = new Bundle();
                args.putInt("key_boot_type", 2);
                args.putSerializable("key_map_info", mapDetailInfo.mapInfo);
                MedalBootFragment fragment = (MedalBootFragment) Fragment.instantiate(getActivity(), MedalBootFragment.class
                        .getName(), args);
                showFragment(fragment);
            }
        }
    };

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        if (intent != null) {
            String reason = intent.getStringExtra("reason");
            if ("nextLevel".equals(reason) || "unlock_map".equals(reason) || "refresh_star_num".equals(reason)) {
                //刷新地图状态
                loadDefaultData(2);
            }
        }
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        if (executor != null) {
            // Shuts down this fragment's request pool. Tasks already running finish, but new ones
            // are refused.
            executor.shutdown();
        }
        if (mapDetailInfo != null) {
            removeCartoonCache(mapDetailInfo.mapInfo.fileKey);
        }
        if (studyCardListener != null) {
            // Removing the listener stops card changes from writing to the counter after the view
            // is gone.
            studyCardManager.getCardListener().removeListener(studyCardListener);
            studyCardListener = null;
        }
        // Clears the director's bitmap cache, but only when it holds entries.
        LruCache cache = getDirector().getBitmapCache();
        if (cache.size() > 0) {
            cache.evictAll();
        }
    }

    private void removeCartoonCache(String durationTag) {
    }

    @Override
    protected Executor getExecutor() {
        return executor;
    }

    private void refreshKeyPanel() {
        // Used only for non-study-card users. The whole panel is hidden at zero keys, and
        // otherwise the icon and count show the scene's key count.
        int keyCnt = mapView.getKeyCount();
        keyPanel.setVisibility(keyCnt > 0 ? View.VISIBLE : View.GONE);
        //钥匙数量
        if (mapView != null) {
            int keyCount = mapView.getKeyCount();
            if (keyCount <= 0) {
                keysIcon.setVisibility(View.GONE);
                keyCountView.setVisibility(View.GONE);
            } else {
                keysIcon.setVisibility(View.VISIBLE);
                keyCountView.setVisibility(View.VISIBLE);
                keyCountView.setText(mapView.getKeyCount() + "");
            }
        }
    }

    /**
     * With isNeedRequest true, the manager is asked to refresh and the listener updates the text
     * when the cards change. With false, the current total is shown at once. A negative total is
     * shown as "0" either way.
     */
    private void refreshStudyCardNum(boolean isNeedRequest) {
        if (isNeedRequest) {
            studyCardManager.refreshCards();
        } else {
            int total = studyCardManager.getCardTotal();
            if (studyCardNumView != null) {
                studyCardNumView.setText(total < 0 ? "0" : String.valueOf(total));
            }
        }
        // The listener is created and added to the card manager only on the first call;
        // onDestroyViewImpl removes it.
        if (studyCardListener != null) {
            return;
        }
        // Applies the same negative-to-"0" rule whenever the manager reports a change.
        studyCardListener = new CardListener() {
            @Override
            public void onCardsChanged() {
                int total = studyCardManager.getCardTotal();
                if (studyCardNumView != null) {
                    studyCardNumView.setText(total < 0 ? "0" : String.valueOf(total));
                }
            }
        };
        studyCardManager.getCardListener().addListener(studyCardListener);
    }

    /**
     * 书卡明细
     */
    private void showStudyCardDetail() {
        StudyCardDetailDialog dialog = (StudyCardDetailDialog) BaseDialog.createCenterDialog(getActivity(), StudyCardDetailDialog.class, 0);
        // The detail dialog is opened with origin type 1005.
        dialog.setFromType(1005);
        dialog.show(this);
    }

    /**
     * 书卡解锁弹窗, 选择关卡数
     */
    private void showStudyCardUnlockDialog() {
        // The number of locked levels left in the scene. The dialog starts at that number capped
        // at 5, so 3 left starts at 3 and 8 left starts at 5.
        final int restNum = mapView.lockedLevelCount;
        final StudyCardLevelDialog levelDialog = (StudyCardLevelDialog) BaseDialog.create(getActivity(),
                StudyCardLevelDialog.class, 0, 0, BaseDialogFragment.AnimStyle.STYLE_BOTTOM);
        levelDialog.setAlign(12);
        levelDialog.setData("开通" + mapDetailInfo.mapInfo.mapName + "关卡", restNum < 5 ? restNum : 5,
                restNum, studyCardManager.getCardTotal(), studyCardPrice, new StudyCardLevelDialog.LevelSelectListener() {

                    @Override
                    public void onUseCard(int cardNum) {
                        // Stored for request code 3 before the confirmation dialog opens.
                        selectedKeyCount = cardNum;
                        levelDialog.dismiss();
                        // 开通二次确认
                        showKeyUnlockDialog(selectedKeyCount);
                    }

                    @Override
                    public void onChargeCard(int cardNum) {
                        levelDialog.dismiss();
                        //充值书卡
                        StudyCardPaymentFragment fragment = BaseFragment.newFragment(getActivity(), StudyCardPaymentFragment.class);
                        // Cards still missing equal the price times the count minus the cards
                        // owned. For example, price 2, count 3 and 4 owned gives 2.
                        int totalPrice = studyCardPrice * cardNum;
                        int needStudyCard = totalPrice - studyCardManager.getStudyCards();
                        Bundle args = new Bundle();
                        args.putInt("bundel_args_needed_study_card", needStudyCard);
                        args.putString("bundel_args_productid", "8");
                        fragment.setArguments(args);
                        showFragment(fragment);
                    }
                });
        levelDialog.show(this);
        // Logs the dialog with the same capped count the dialog starts at.
        sendStatistics(2, restNum >= 5 ? 5 : restNum);
    }

    /**
     * 二次确认解锁弹窗
     *
     * @param unLockCount 解锁关卡数
     */
    private void showKeyUnlockDialog(final int unLockCount) {
        // Total cost is the count times the per-level price, so 3 levels at 2 cards each cost 6.
        final int totalPrice = unLockCount * studyCardPrice;
        final StudyCardUseConfirmDialog dialog = DialogUtils.createDialog(getActivity(), StudyCardUseConfirmDialog.class, 0);
        dialog.setData(totalPrice, "开通" + mapDetailInfo.mapInfo.mapName + unLockCount + "个关卡", new StudyCardUseConfirmDialog.UseConfirmListener() {

            @Override
            public void onConfirm() {
                dialog.dismiss();
                // Starts request code 3, which sends the stored selectedKeyCount. onGet then
                // updates the cards and shows the success dialog.
                loadData(3, 2);
                sendStatistics(4, unLockCount);
            }
        });
        dialog.show(this);
        // Statistic 3 is logged when this dialog is shown; statistic 4 is logged only on confirm.
        sendStatistics(3, unLockCount);
    }

    private void showUnlockSuccessDialog(final int unLockCount) {
        SpannableStringBuilder ssb = new SpannableStringBuilder("已经开通了" + "\n" + mapDetailInfo.mapInfo.mapName + unLockCount + "个关卡");
        // The start and end offsets cover only the digits of unLockCount. Example: with mapName
        // "AB" and a count of 12, the prefix "已经开通了\nAB" is 8 chars, so chars 8 to 10 are colored.
        int start = new String("已经开通了" + "\n" + mapDetailInfo.mapInfo.mapName).length();
        int end = new String("已经开通了" + "\n" + mapDetailInfo.mapInfo.mapName + unLockCount).length();
        ssb.setSpan(new ForegroundColorSpan(BaseApp.getAppContext().getResources().getColor(R.color.color_f2b746)),
                start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        final StudyCardUseSuccessDialog dialog = (StudyCardUseSuccessDialog) BaseDialog.createCenterDialog(getActivity(),
                StudyCardUseSuccessDialog.class, 0);
        dialog.setSpannableInfo(ssb, new StudyCardUseSuccessDialog.ConfirmCallback() {

            @Override
            public void onConfirm() {
                // Confirming reloads the map detail so the newly opened levels show.
                dialog.dismiss();
                //刷新地图状态
                loadDefaultData(2);
            }
        });
        dialog.show(this);
        // Logs a successful unlock with the number of levels opened.
        sendStatistics(5, unLockCount);
    }

    @Override
    public DataResponse onProcess(int requestCode, int requestType, Object... params) {
        if (requestCode == 1) {
            MapDetailResult.BoxInfo info = (MapDetailResult.BoxInfo) params[0];
            String url = ApiUrls.getBoxDetailUrl(info.bagId, info.boxNo);
            return new RequestBuilder<TreasureInfo>().get(url, new TreasureInfo(), -1L);
        } else if (requestCode == 2) {
            String url = ApiUrls.getUnlockLevelUrl(mapDetailInfo.mapInfo.mapId);
            return new RequestBuilder<DataResponse>().get(url, new DataResponse(), -1L);
        } else if (requestCode == 3) {
            String url = ApiUrls.getUnlockLevelUrl(mapDetailInfo.mapInfo.mapId, selectedKeyCount + "");
            return new RequestBuilder<CardInfo>().get(url, new CardInfo(), -1L);
        } else {
            String url = ApiUrls.getMapDetailUrl(mapDetailInfo.mapInfo.mapId);
            return new RequestBuilder<MapDetailResult>().get(url, new MapDetailResult(), -1L);
        }
    }

    @Override
    public void onGet(int requestCode, int requestType, DataResponse result, Object... params) {
        super.onGet(requestCode, requestType, result, params);
        if (requestCode == 1) {
            //开箱子成功回调
            if (mapView != null) {
                final boolean hasKey = mapView.getKeyCount() > 0 ? true : false;
                // Passes true plus whether any key is left to the scene's key state.
                mapView.updateKeyState(true, hasKey);
            }
            MapDetailResult.BoxInfo info = (MapDetailResult.BoxInfo) params[0];
            // Marks the opened box, and the level selected in the scene, as status 2 so the map
            // reflects the change before any reload.
            info.status = 2;
            final MapDetailResult.LevelInfo levelInfo = mapView.getSelectedLevel();
            if (levelInfo != null) {
                levelInfo.status = 2;
            }

            final TreasureInfo treasureInfo = (TreasureInfo) result;
            PropDialog dialog = (PropDialog) PropDialog.createCenterDialog(getActivity(),
                    PropDialog.class, 20);
            dialog.setDesc(info.desc);
            dialog.setDesc(treasureInfo.cardDesc);
            if (cartoonFiles != null && !cartoonFiles.isEmpty()) {
                // Picks the cartoon page at the box's index for the prize dialog.
                dialog.setCartoonUri(cartoonFiles.get(info.index));
            }
            dialog.show(this);
        } else if (requestCode == 2) {
            //钥匙开通后重新拉取地图信息
            ToastUtil.showToast(getActivity(), "当前关卡解锁成功");
            loadDefaultData(2);
        } else if (requestCode == 3) {
            CardInfo cardInfo = (CardInfo) result;
            // Passes the returned card info to the manager, then shows the local total before the
            // success dialog.
            studyCardManager.showCardInfo(cardInfo);
            refreshStudyCardNum(false);
            showUnlockSuccessDialog(selectedKeyCount);
        } else {
            MapDetailResult mapDetail = (MapDetailResult) result;
            refreshMapInfo(mapDetail);
        }
    }

    /**
     * Handles the four buttons: back closes the map, the card counter shows the card detail, the
     * cartoon button opens the reader, and buy opens payment for the whole map.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_game_map_back:
                    //退出地图
                    finish();
                    break;
                case R.id.study_card_num_tv:
                    showStudyCardDetail();
                    break;
                case R.id.iv_game_map_cartoon:
                    //进入当前地图的漫画列表
                    AnalyticsUtils.trackEventName("b_aoshu_cartoon");
                    if (cartoonFiles == null || cartoonFiles.isEmpty()) {
                        ToastUtil.showToast(getActivity(), "没有漫画");
                    } else {
                        Bundle args = new Bundle();
                        args.putString("key_cartoon_title", mapDetailInfo.mapInfo.mapName);
                        args.putString("key_cartoon_episode", mapDetailInfo.mapInfo.mapName);
                        // The reader gets every page file plus the count stored in the map info.
                        args.putStringArrayList("key_cartoon_files", cartoonFiles);
                        args.putInt("key_cartoon_num", mapDetailInfo.mapInfo.cartoonCount);
                        CartoonReaderFragment fragment = CartoonReaderFragment.newFragment(getActivity(), CartoonReaderFragment.class);
                        fragment.setArguments(args);
                        showFragment(fragment);
                    }
                    break;
                case R.id.tv_game_map_buy:
                    //购买整个地图
                    HashMap<String, String> params = new HashMap<>();
                    params.put("click", mapDetailInfo.mapInfo.mapId);
                    AnalyticsUtils.trackEvent("b_aoshu_grade_payment", params);
                    Bundle args = new Bundle();
                    // The payment page gets the mapId as its jump position.
                    args.putString("jump_position", GameMapFragment.this.mapDetailInfo.mapInfo.mapId);
                    SingleMapPaymentFragment fragment = BaseFragment.newFragment(getActivity(), SingleMapPaymentFragment.class);
                    fragment.setArguments(args);
                    showFragment(fragment);
                    break;
            }
        }
    };

    /**
     * A pool of 8 threads created with each instance. onDestroyViewImpl shuts it down.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(8);

    /**
     * 行为统计
     *
     * @param type         统计类型
     * @param objectValues 参数
     */
    private void sendStatistics(int type, Object... objectValues) {
        HashMap<String, String> params = new HashMap<>();
        switch (type) {
            case 1: //地图进入行为
                statService.onEvent("b_study_pay_card_ver_barrier_load");
                break;
            case 2: //解锁闯关显示解锁弹窗
                params.clear();
                params.put("sku", ((int) objectValues[0]) + "");
                params.put("status", "4");
                StatsReporter.sendStats("cp45", params, false);
                break;
            case 3: //解锁闯关点击确定解锁按钮
                params.clear();
                params.put("sku", ((int) objectValues[0]) + "");
                StatsReporter.sendStats("cp47", params, false);
                break;
            case 4: //解锁闯关点击二次解锁确认按钮
                params.clear();
                params.put("sku", ((int) objectValues[0]) + "");
                StatsReporter.sendStats("cp48", params, false);
                break;
            case 5: //解锁闯关后成功显示弹窗
                params.clear();
                params.put("sku", ((int) objectValues[0]) + "");
                StatsReporter.sendStats("cp49", params, false);
                break;
        }
    }

}
