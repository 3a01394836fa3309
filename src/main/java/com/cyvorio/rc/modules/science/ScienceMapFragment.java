/*
 * Shows one science map as an animated level scene loaded from a config file in the cache, and
 * routes taps on levels, treasure boxes and the map itself to dialogs, server requests and other
 * fragments. The map arrives as the MapInfo argument and later through onProcess and onGet, which
 * branch on task code: 1 opens a treasure box, 2 unlocks a level with a key, and any other code
 * fetches the map detail, which refreshMapView pushes into the LevelMapView and the key counter.
 * Two first-run guides are chained through guideListener, with the key guide leading to the level
 * guide, and each is remembered per user in preferences. A finished last level, reported by
 * broadcast, sets isLastLevelPassed, and the next time the fragment becomes visible that flag
 * opens the medal detail page with a power card flag.
 */
package com.cyvorio.rc.modules.science;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.framework.animation.AnimationConfig;
import com.solsabex.framework.animation.AnimationView;
import com.solsabex.framework.animation.sprite.BaseSprite;
import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.http.NameValuePair;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.DensityUtils;
import com.solsabex.framework.utils.NumberUtils;
import com.solsabex.framework.utils.ResourceUtils;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.ToastUtil;
import com.cyvorio.rc.base.bean.LotteryPrize;
import com.cyvorio.rc.base.bean.MapInfo;
import com.cyvorio.rc.base.bean.QuestionAnalysisResult;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.base.utils.StorageUtils;
import com.cyvorio.rc.commons.service.StudyCardView;
import com.cyvorio.rc.commons.widgets.guide.GuideBuilder;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.gaincartoon.GameMapFragment;
import com.cyvorio.rc.modules.animation.sprite.MultiStateSprite;
import com.cyvorio.rc.modules.idiom.MapXmlParser;
import com.cyvorio.rc.modules.idiom.dialog.MessageDialog;
import com.cyvorio.rc.modules.idiom.guide.KeyGuide;
import com.cyvorio.rc.modules.payment.SciencePackageFragment;
import com.cyvorio.rc.modules.profile.VipCenterFragment;
import com.cyvorio.rc.modules.science.dialog.ScienceBoxDialog;
import com.cyvorio.rc.modules.science.guide.MapLevelGuide;
import com.cyvorio.rc.modules.util.AccountManager;
import com.cyvorio.rc.modules.util.ActionUtils;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.student.pk.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 科学地图
 */
public class ScienceMapFragment extends GameMapFragment {

    /**
     * 顶部返回按钮
     */
    @AttachViewId(R.id.idiom_map_back)
    private View backButton;

    /**
     * 钥匙布局
     */
    @AttachViewId(R.id.keycount_layout)
    private View keyCountLayout;

    /**
     * 顶部购买
     */
    @AttachViewId(R.id.science_map_buy)
    private View buyKeyButton;

    /**
     * Key counter text, written by updateKeyCount as "x" plus the count; tapping it opens the
     * dialog that explains keys and offers membership.
     */
    @AttachViewId(R.id.idiom_map_key_cnt)
    private TextView keyCountText;

    /**
     * Map data from the "args_mapDetailInfo" argument. Later map-detail responses go straight to
     * the view through refreshMapView and are not stored here, so this object keeps the opening
     * data apart from the image paths that showStudyCardDetail writes into it.
     */
    private MapInfo mapDetail;

    private LevelMapView levelMapView = null;
    /**
     * mapFolderName is "map" plus the map id, and mapDirPath is that folder under the cache root
     * with a trailing slash. backgroundImageName holds the map audio path that StorageUtils gives
     * for the map id.
     */
    private String mapFolderName, mapDirPath, backgroundImageName;

    /**
     * 封卡服务
     */
    protected StudyCardView cardService;

    /**
     * Set by onFriendsDataChange when the last level is reported finished, and read and cleared by
     * showStudyCardDetail, so the power card flag goes out at most once for each report.
     */
    private boolean isLastLevelPassed = false;

    private final int pageSize = 1;

    /**
     * Runs before the view exists. It makes the fragment slideable with no title bar, turns off
     * the static frame-rate flag of the animation framework, and looks up the card service under a
     * custom system service name.
     */
    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        setTitleStyle(TITLE_STYLE_NONE);
        AnimationConfig.showFps = false;
        cardService = (StudyCardView) getActivity().getSystemService("com.cyvorio.card");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // The first-visit medal page is decided here from the argument, before the layout is
        // inflated.
        mapDetail = (MapInfo) getArguments().getSerializable("args_mapDetailInfo");
        showMapDetailIfFirst(mapDetail);
        return View.inflate(getActivity(), R.layout.layout_science_game_map, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Without map data, nothing is wired up: no listeners, scene or audio.
        if (mapDetail == null) return;

        if (!TextUtils.isEmpty(mapDetail.mapId)) {
            // The audio is looked up only for a non-empty map id, and it is played only when a
            // path came back.
            backgroundImageName = StorageUtils.getMapAudioPath(mapDetail.mapId);
        }
        if (!TextUtils.isEmpty(backgroundImageName)) {
            getUIFragmentHelper().playAudio(backgroundImageName, true);
        }
        backButton.setOnClickListener(viewClickListener);
        buyKeyButton.setOnClickListener(viewClickListener);
        keyCountText.setOnClickListener(viewClickListener);
        // The animation view must be set before LevelMapView is built, because its constructor
        // receives getAnimationView().
        setAnimationView((AnimationView) view.findViewById(R.id.rv_game));

        // Screen size in pixels is handed to load below, together with the config file.
        int screenWidth = DensityUtils.getScreenWidth(getActivity());
        int screenHeight = DensityUtils.getScreenHeight(getActivity());
        levelMapView = new LevelMapView(this, getAnimationView());
        levelMapView.mapInfo = mapDetail;
        levelMapView.setMapParser(new MapXmlParser());
        // The level scene is pushed and given its click listener here, but it gets its map content
        // only from the load call below, and only when the config file exists.
        getDirector().pushScene(levelMapView);
        levelMapView.setLevelClickListener(levelClickListener);

        // The folder is "map" plus the map id, and it holds a config file of the same name. For
        // mapId "7" that is <cache>/map7/map7.xml, where ScienceMainFragment unpacks it. Without that file the fragment closes itself.
        mapFolderName = "map" + mapDetail.mapId;
        mapDirPath = StorageUtils.getCacheRoot() + "/" + mapFolderName + "/";
        File mapConfig = new File(mapDirPath, mapFolderName + ".xml");
        if (mapConfig.exists()) {
            levelMapView.mapFolderName = mapFolderName;
            // The view gets the cache root and the folder name separately, not mapDirPath. For
            // mapId "7" that is <cache> and "map7".
            levelMapView.mapDirPath = StorageUtils.getCacheRoot() + "";
            levelMapView.load(mapConfig, screenWidth, screenHeight);
            // The map is first drawn from the MapInfo argument. A later map-detail response
            // redraws it through onGet.
            refreshMapView(mapDetail);

            // 地图第一关钥匙引导
            final boolean isShow = PrefsUtils.getBoolean("science_guide_key" + AccountManager.getUserName(), true);
            // The key guide appears only while the per-user flag is still unset and no level of
            // this map is passed. showKeyGuide clears the flag, and the key does not include the
            // map id, so it shows once per user across all maps.
            if (isShow && keyCountText != null && mapDetail.passProgress == 0) {
                // Posted to the key layout so that the guide is built on a later pass of the UI
                // thread, once the layout has a position to highlight.
                keyCountLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        showKeyGuide();
                    }
                });
            }
        } else {
            finish();
        }
    }

    /**
     * 初次加载地图，显示弹框
     *
     * @param mapInfo
     */
    private void showMapDetailIfFirst(MapInfo mapInfo) {
        // The preference key joins the map id and the user name, so each user sees the medal page
        // once per map. The flag is written false before the page opens, so leaving the page early
        // still counts as seen.
        Bundle bundle = new Bundle();
        bundle.putSerializable("args_mapDetailInfo", mapInfo);
        bundle.putSerializable("args_is_first", true);
        boolean isShowDialog = PrefsUtils.getBoolean("sp_science_can_show_guide" + mapInfo.mapId + AccountManager.getUserName(), true);

        if (isShowDialog) {
            PrefsUtils.putBoolean("sp_science_can_show_guide" + mapInfo.mapId + AccountManager.getUserName(), false);
            showFragment((ScienceMedalFragment) Fragment.instantiate(getActivity(), ScienceMedalFragment.class.getName(), bundle));
        }
    }

    /**
     * Runs the request for a task code and returns the parsed response. Code 1 fetches this map's
     * box reward as a LotteryPrize, code 2 posts mapId and levelId to unlock a level, and any
     * other code fetches the map detail as a MapInfo.
     */
    @Override
    public DataResponse onProcess(int taskCode, int requestCode, Object... params) {
        DataResponse dataResponse = null;
        if (taskCode == 1) {
            String url = ApiUrls.getHurdleRewardUrl(mapDetail.mapId);
            dataResponse = new RequestBuilder().get(url, new LotteryPrize(), -1);
        } else if (taskCode == 2) {
            String url = null;
            ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
            // The level comes from params[0], which showUnlockByKeyDialog supplies through
            // loadData(2, 2, levelItem).
            if (params[0] != null && params[0] instanceof MapInfo.LevelItem) {
                MapInfo.LevelItem levelItem = (MapInfo.LevelItem) params[0];
                NameValuePair mapIdField = new NameValuePair("mapId", mapDetail.mapId);
                NameValuePair levelIdField = new NameValuePair("levelId", levelItem.levelId + "");

                postParams.add(mapIdField);
                postParams.add(levelIdField);
                url = ApiUrls.getUnlockEncyclopediaLevelUrl();
            }
            // The unlock response is parsed into a plain DataResponse; onGet for code 2 reads
            // nothing from it.
            dataResponse = new RequestBuilder().post(url, null, postParams, new DataResponse());
        } else {
            String url = ApiUrls.getMapDetailUrl(mapDetail.mapId);
            dataResponse = new RequestBuilder().get(url, new MapInfo(), -1);
        }
        return dataResponse;
    }

    /**
     * Handles a successful response using the same task codes as onProcess.
     */
    @Override
    public void onGet(int taskCode, int requestCode, DataResponse result,
                      Object... params) {
        showContent();
        if (taskCode == 1) {
            getUIFragmentHelper().playAudio("music/idiom_map_open_treasure.mp3", false);
            if (levelMapView != null) {
                // hasKey is true only for a count above zero; for example, 0 keys passes false.
                boolean hasKey = levelMapView.getKeyCount() > 0 ? true : false;
                levelMapView.setKeyState(true, hasKey);
            }
            ((MapInfo.TreasureItem) params[0]).status = 2;
            MapInfo.LevelItem currentLevel = levelMapView.getCurrentLevel();
            if (currentLevel != null) currentLevel.status = 2;
            showTreasureDialog((LotteryPrize) result);
        } else if (taskCode == 2) {
            getUIFragmentHelper().playAudio("music/idiom_map_unlock_level.mp3", false);
            ToastUtil.showToast(getActivity(), "当前关卡解锁成功");
            // A key unlock changes both the key count and the level states; loadDefaultData(2) is
            // then called to load again.
            loadDefaultData(2);
        } else {
            // Any other task code carries a MapInfo. It redraws the map and the key counter but
            // leaves mapDetail as it was.
            refreshMapView((MapInfo) result);
        }
    }

    @Override
    public void setVisibleToUser(boolean visibleToUser) {
        super.setVisibleToUser(visibleToUser);
        // A last-level pass reported while the fragment was hidden opens the medal detail as soon
        // as the fragment is visible again.
        if (visibleToUser && isLastLevelPassed) {
            showStudyCardDetail();
        }
    }

    /**
     * 开启宝箱奖励弹框
     *
     * @param lotteryPrize lotteryPrize
     */
    private void showTreasureDialog(LotteryPrize lotteryPrize) {
        // The reward is set on the dialog before show, and a touch outside the dialog closes it.
        ScienceBoxDialog dialog = (ScienceBoxDialog) BaseDialog.createCenterDialog(getActivity(), ScienceBoxDialog.class, 0);
        dialog.setCanceledOnTouchOutside(true);
        dialog.rewardData = lotteryPrize;
        dialog.show(ScienceMapFragment.this);
    }

    @Override
    public void onFail(int taskCode, int requestCode, DataResponse response, Object... params) {
        super.onFail(taskCode, requestCode, response, params);
    }

    /**
     * 刷新地图
     *
     * @param mapInfo 地图数据
     */
    private void refreshMapView(MapInfo mapInfo) {
        // The buy button shows only for maps that have not been bought.
        if (mapInfo.isBuy) buyKeyButton.setVisibility(View.GONE);
        else buyKeyButton.setVisibility(View.VISIBLE);
        if (levelMapView != null) {
            // levelMapView stays null until onViewCreatedImpl builds it, and it is never built
            // when the map argument is missing.
            levelMapView.setMapInfo(mapInfo);
        }
        updateKeyCount();
    }

    /**
     * Chains the first-run guides by title: closing the key guide opens the level guide, and
     * closing the level guide lifts the back-key block.
     */
    private GuideBuilder.GuideListener guideListener = new GuideBuilder.GuideListener() {

        @Override
        public void onShown(String title) {
        }

        @Override
        public void onDismiss(String title) {
            switch (title) {
                case "science_guide_key":
                    showLevelGuide();
                    break;

                case "science_guide_map_level":
                    blockBackKey = false;
                    break;
            }
        }
    };

    /**
     * 地图关卡点击事件监听器
     */
    protected LevelMapView.LevelClickListener levelClickListener = new LevelMapView.LevelClickListener() {

        // The mapDetail parameter shadows the field. When every level is passed, for example
        // passProgress 12 of totalGuessProgress 12, a tap shows the medal detail. Otherwise it
        // reopens the medal page with args_is_first false, written into this fragment's own
        // argument bundle.
        @Override
        public void onMapClick(MapInfo mapDetail) {
            //点击地图
            getUIFragmentHelper().playAudio("music/science/science_click.mp3", false);
            if (mapDetail != null) {
                if (mapDetail.passProgress == mapDetail.totalGuessProgress) {
                    showStudyCardDetail();
                } else {
                    Bundle bundle = getArguments();
                    bundle.putSerializable("args_is_first", false);
                    ScienceMedalFragment scienceMedalFragment = (ScienceMedalFragment) Fragment.instantiate(getActivity(), ScienceMedalFragment.class.getName(), bundle);
                    showFragment(scienceMedalFragment);
                }
            }
        }

        // Box status decides the action. Status 1 requests the reward with task code 1, status 0
        // shows what the box holds and that earlier levels come first, status 2 only shows a
        // toast, and any other value does nothing beyond the click sound.
        @Override
        public void onTreasureClick(MapInfo.TreasureItem treasureItem, BaseSprite bagSprite) {
            // 点击宝箱
            getUIFragmentHelper().playAudio("music/science/science_click.mp3", false);
            if (treasureItem != null) {
                if (treasureItem.status == 1) {
                    // 可开宝箱
                    loadData(1, 2, treasureItem);
                } else if (treasureItem.status == 0) {
                    // 不可开宝箱
                    showRewardDialog(treasureItem);
                } else if (treasureItem.status == 2) {
                    // 已经开过
                    ToastUtil.showToast(getActivity(), "宝箱已领取");
                }
            }
        }

        @Override
        public void onLevelClick(MapInfo.LevelItem levelItem, BaseSprite levelSpite) {
            AnalyticsUtils.trackEventName("b_science_level");
            getUIFragmentHelper().playAudio("music/science/science_click.mp3", false);
            // Level status 0 is locked. Status 1 shows either the unopened-box notice or the
            // three-star rule. Status 2 opens the video explanation for that level.
            switch (levelItem.status) {
                case 0:
                    // 有钥匙且是当前关卡时，可用钥匙解锁
                    if (levelMapView.getKeyCount() > 0 && levelItem.levelId == Integer.parseInt(levelMapView.getCurrentLevelId() + "")) {
                        AnalyticsUtils.trackEventName("b_science_level_purchase");
                        showUnlockByKeyDialog(levelItem);
                    } else {
                        showMapLockedDialog();
                    }
                    break;

                case 1:
                    if (hasUsableBox(levelItem)) {
                        refreshKeyPanel();
                    } else {
                        showLevelLockedDialog();
                    }
                    break;

                case 2:
                    Bundle bundleData = new Bundle();
                    // The video page gets the map id, and the level id as text under section_id.
                    bundleData.putString("map_id", mapDetail.mapId);
                    bundleData.putString("section_id", levelItem.levelId + "");
                    VideoExplainFragment videoExplainFragment = BaseFragment.newFragment(getActivity(), VideoExplainFragment.class);
                    videoExplainFragment.setArguments(bundleData);
                    showFragment(videoExplainFragment);
                    break;
            }
        }
    };

    /**
     * Handles the three header views registered in onViewCreatedImpl; each tap first plays the
     * click sound.
     */
    private View.OnClickListener viewClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            getUIFragmentHelper().playAudio("music/science/science_click.mp3", false);
            switch (id) {
                case R.id.idiom_map_back:
                    finish();
                    break;
                case R.id.idiom_map_key_cnt:
                    showStudyCardUnlockDialog();
                    break;
                case R.id.science_map_buy:
                    gotoPayment();
                    HashMap<String, String> param = new HashMap<>();
                    // The analytics event records the map id under packageId, while the payment
                    // page was opened with the productId.
                    param.put("packageId", mapDetail.mapId);
                    AnalyticsUtils.trackEvent("b_science_purchase_bottom", param);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 提示还有未打开的宝箱
     */
    protected void refreshKeyPanel() {
        // Shows a one-button notice about an unopened box. No key count or panel is changed here.
        MessageDialog dialog = (MessageDialog) BaseDialog.createCenterDialog(getActivity(), MessageDialog.class, 20);
        dialog.setIconResource(R.drawable.icon_science_dialog_box_enable);
        dialog.setTitle("你有一个宝箱未打开\n快去看看吧");
        dialog.setShowClose(false);
        dialog.setOkButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getUIFragmentHelper().playAudio("music/science/science_click.mp3", false);
                dialog.dismiss();
            }
        });
        dialog.show(ScienceMapFragment.this);
    }

    /**
     * 是否有未使用的宝箱
     */
    protected boolean hasUsableBox(MapInfo.LevelItem clickLevel) {
        if (mapDetail.treasureList == null) { // MapInfo leaves it null for a map with no boxes
            return false;
        }
        boolean hasUsableBox = false;
        // A box counts only if it sits after a level lower than the clicked one and its sprite,
        // tagged "bag_" plus afterLevel, is in state 1. For example, clicking level 5 with a box
        // after level 3 checks "bag_3", while a box after level 5 is skipped. afterLevel is text
        // and must parse as an int, or parseInt throws NumberFormatException.
        for (MapInfo.TreasureItem treasureItem : mapDetail.treasureList) {
            if (Integer.parseInt(treasureItem.afterLevel) < clickLevel.levelId) {
                MultiStateSprite bagSprite = (MultiStateSprite) levelMapView.findByTag("bag_" + treasureItem.afterLevel);
                if (bagSprite != null && bagSprite.getState() == 1) {
                    hasUsableBox = true;
                    break;
                }
            }
        }
        return hasUsableBox;
    }

    /**
     * 使用钥匙解锁
     *
     * @param levelItem levelItem
     */
    private void showUnlockByKeyDialog(final MapInfo.LevelItem levelItem) {
        // Confirming starts task code 2 with this level. The key count and the level states change
        // only after onGet handles the response.
        MessageDialog dialog = (MessageDialog) BaseDialog.createCenterDialog(getActivity(), MessageDialog.class, 20);
        dialog.setIconResource(R.drawable.icon_science_dialog_unlock_by_key);
        dialog.setTitle("是否使用钥匙开启下一关");
        dialog.setSubTitle("钥匙 -1");
        dialog.setOkButton("确定", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getUIFragmentHelper().playAudio("music/science/science_click.mp3", false);
                loadData(2, 2, levelItem);
                dialog.dismiss();
            }
        });
        dialog.setCancelButton("取消", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getUIFragmentHelper().playAudio("music/science/science_click.mp3", false);
                dialog.dismiss();
            }
        });
        dialog.show(ScienceMapFragment.this);
    }

    /**
     * 钥匙说明，引导开通会员
     */
    private void showStudyCardUnlockDialog() {
        // Explains what keys do. The confirm button logs an event and opens the VIP center, and
        // the other button only closes the dialog.
        MessageDialog dialog = (MessageDialog) BaseDialog.createCenterDialog(getActivity(), MessageDialog.class, 20);
        dialog.setIconResource(R.drawable.dialog_idiom_key);
        dialog.setTitle("地图钥匙可以解锁特定关卡\n开通会员赠送钥匙");
        dialog.setShowClose(false);
        dialog.setOkButton("开通会员", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.trackEventName("b_science_level_key");
                getUIFragmentHelper().playAudio("music/science/science_click.mp3", false);
                VipCenterFragment vipCenterFragment = BaseFragment.newFragment(getActivity(), VipCenterFragment.class);
                showFragment(vipCenterFragment);
                dialog.dismiss();
            }
        });
        dialog.setCancelButton("我知道了", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getUIFragmentHelper().playAudio("music/science/science_click.mp3", false);
                dialog.dismiss();
            }
        });
        dialog.show(this);
    }

    /**
     * 显示地图上宝箱奖励
     */
    private void showRewardDialog(MapInfo.TreasureItem rewardItem) {
        // Gold is the default icon, and the reward text stays empty for any type other than 3, 4
        // or 5.
        int rewardIconId = R.drawable.icon_science_dialog_gold;
        String rewardText = "";

        switch (rewardItem.type) {
            case 3:
                //金币
                rewardIconId = R.drawable.icon_science_dialog_gold;
                rewardText = "金币 + " + rewardItem.count;
                break;
            case 4:
                //体力
                rewardIconId = R.drawable.icon_science_dialog_power;
                rewardText = "体力卡 + " + rewardItem.count;
                break;
            case 5:
                //漫画卡
                rewardIconId = R.drawable.icon_science_dialog_cartoon_card;
                rewardText = "漫画卡 + " + rewardItem.count;
                break;
        }
        final int iconId = rewardIconId;
        final MessageDialog dialog = (MessageDialog) BaseDialog.createCenterDialog(getActivity(), MessageDialog.class, 20);
        dialog.setIconResource(R.drawable.icon_science_dialog_box);
        dialog.setTitle("完成前面的闯关才能打开宝箱");
        Html.fromHtml("奖励: <img src='" + rewardIconId + "'>" +
                        "<span width='5'/><font color='#44cdfc'>&nbsp;" + rewardText
                        + "</font>",
                new Html.ImageGetter() {
                    @Override
                    public Drawable getDrawable(String source) {
                        Drawable drawable = null;
                        drawable = getResources().getDrawable(ResourceUtils
                                .getDrawableId(getActivity(), source));
                        drawable.setBounds(-2, -2, drawable
                                        .getIntrinsicWidth() - 2,
                                drawable.getIntrinsicHeight() - 2);
                        return drawable;
                    }
                }, null);
        // The dialog body is made of three views passed through setCustomViews: a grey label, the
        // reward icon centred vertically, and the blue count text.
        TextView rewardTxt = new TextView(getContext());
        rewardTxt.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        rewardTxt.setText("奖励：");
        rewardTxt.setTextColor(Color.parseColor("#90969e"));

        ImageView rewardIcon = new ImageView(getContext());
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        iconParams.gravity = Gravity.CENTER_VERTICAL;
        rewardIcon.setLayoutParams(iconParams);
        rewardIcon.setBackgroundResource(iconId);

        TextView rewardCount = new TextView(getContext());
        LinearLayout.LayoutParams countParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // dip2px turns the 5 dp gap before the count into pixels for the screen density.
        countParams.leftMargin = DensityUtils.dip2px(5.0F);
        rewardCount.setLayoutParams(countParams);
        rewardCount.setText(rewardText);
        rewardCount.setTextColor(Color.parseColor("#44cdfc"));
        dialog.setCustomViews(new View[]{rewardTxt, rewardIcon, rewardCount});
        dialog.setShowClose(false);
        dialog.setOkButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getUIFragmentHelper().playAudio("music/science/science_click.mp3", false);
                dialog.dismiss();
            }
        });
        dialog.show(this);
    }


    /**
     * 不能闯关提示
     */
    private void showLevelLockedDialog() {
        // Shown for a status 1 level when no earlier box is waiting; the title says that earlier
        // levels all need three stars.
        MessageDialog dialog = (MessageDialog) BaseDialog.createCenterDialog(getActivity(), MessageDialog.class, 20);
        dialog.setIconResource(R.drawable.icon_science_dialog_level_disable);
        dialog.setTitle("前面关卡都三星才能闯关哦");
        dialog.setShowClose(false);
        dialog.setOkButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getUIFragmentHelper().playAudio("music/science/science_click.mp3", false);
                dialog.dismiss();
            }
        });
        dialog.show(this);
    }

    /**
     * Shown for a locked level when no key can be used. Its unlock button opens the science
     * package page with this map's productId, the same page that the header buy button opens.
     */
    private void showMapLockedDialog() {
        MessageDialog dialog = (MessageDialog) BaseDialog.createCenterDialog(getActivity(), MessageDialog.class, 20);
        dialog.setIconResource(R.drawable.icon_science_dialog_map_locked);
        dialog.setTitle("地图未解锁");
        dialog.setSubTitle("需要解锁地图才能闯关");
        dialog.setShowClose(false);

        dialog.setCancelButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getUIFragmentHelper().playAudio("music/science/science_click.mp3", false);
                dialog.dismiss();
            }
        });
        dialog.setOkButton("解锁地图", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getUIFragmentHelper().playAudio("music/science/science_click.mp3", false);
                AnalyticsUtils.trackEventName("b_science_purchase_level_purchase");
                Bundle data = new Bundle();
                data.putString("jump_position", mapDetail.productId);
                SciencePackageFragment sciencePackageFragment = BaseFragment.newFragment(getActivity(), SciencePackageFragment.class);
                sciencePackageFragment.setArguments(data);
                showFragment(sciencePackageFragment);
                dialog.dismiss();
            }
        });
        dialog.show(this);
    }

    /**
     * 跳转到付费页面
     */
    private void gotoPayment() {
        // The map's productId is passed to the package page under jump_position.
        Bundle data = new Bundle();
        data.putString("jump_position", mapDetail.productId);
        SciencePackageFragment sciencePackageFragment = newFragment(getActivity(), SciencePackageFragment.class);
        sciencePackageFragment.setArguments(data);
        showFragment(sciencePackageFragment);
    }

    /**
     * 显示封卡详情
     */
    public void showStudyCardDetail() {
        // The flag is copied and cleared before the page opens, so later visibility changes or map
        // taps do not send the power card flag again.
        boolean addPowerCard = isLastLevelPassed;
        isLastLevelPassed = false;
        ScienceTheme scienceTheme = new ScienceTheme(mapDetail.mapId);

        Bundle bundle = new Bundle();
        // Theme image paths for this map id are written into mapDetail itself before it is
        // serialized, giving the medal page its background and medal images.
        mapDetail.reservedTextTwo = scienceTheme.getImagePath("science_detail_bg.png");
        mapDetail.reservedText = scienceTheme.getImagePath("medal_achieve.png");
        bundle.putSerializable("medal_info", mapDetail);
        bundle.putBoolean("medal_add_power_card", addPowerCard);
        ScienceMedalFragment2 scienceMedalFragment2 = BaseFragment.newFragment(getActivity(), ScienceMedalFragment2.class);
        scienceMedalFragment2.setArguments(bundle);
        showFragment(scienceMedalFragment2);
    }


    /***
     * 数据加载线程池
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(8);

    /**
     * The pool is shut down along with the view. The pool field is created when the fragment is
     * constructed, and getExecutor creates a new pool when a view recreated on the same instance
     * finds it shut down.
     */
    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        if (executorService != null) executorService.shutdown();
    }

    @Override
    protected Executor getExecutor() {
        // isShutdown is already true once shutdown has been called, even while earlier tasks
        // finish, so a new pool of 8 threads is built instead of returning one that would reject
        // new work.
        if (executorService == null || executorService.isShutdown()) {
            executorService = Executors.newFixedThreadPool(8);
        }
        return executorService;
    }


    private void updateKeyCount() {
        // Negative counts show as x0; for example, -1 gives "x0" and 3 gives "x3".
        int count = levelMapView.getKeyCount();

        if (levelMapView != null) {
            if (count < 0) keyCountText.setText("x0");
            else keyCountText.setText("x" + levelMapView.getKeyCount());
        }
    }

    @Override
    public void onError(Throwable throwable) {
        // Errors are only printed; nothing here shows them to the user.
        throwable.printStackTrace();
    }

    /**
     * While this is true, the back key is consumed; dismissing the level guide clears it.
     */
    private boolean blockBackKey = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // && binds tighter than ||, so a blocked back key returns true without calling super, and
        // every other key goes to super.onKeyDown.
        return blockBackKey && keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    /**
     * 显示钥匙引导
     */
    private void showKeyGuide() {
        // Highlights the key layout with KeyGuide as the overlay. The title passed with the
        // listener is what onDismiss switches on to open the level guide. The flag is cleared
        // right after show, so the guide is not repeated even if it is closed early.
        new GuideBuilder(getActivity())
                .setTargetView(keyCountLayout)
                .setHighlightCorner(180)
                .setHighlightPadding(29)
                .setShape(1)
                .addComponent(new KeyGuide())
                .setGuideListener(guideListener, "science_guide_key")
                .show(this);
        PrefsUtils.putBoolean("science_guide_key" + AccountManager.getUserName(), false);
    }

    /**
     * 显示第一关引导
     */
    private void showLevelGuide() {
        final boolean isShow = PrefsUtils.getBoolean("science_guide_map_level" + AccountManager.getUserName(), true);
        // Shown once per user and only on a map with no passed level, so the key guide that leads
        // here can end without it.
        if (isShow && mapDetail.passProgress == 0) {
            // 定位按钮位置
            int top = levelMapView.levelBounds.getTop() - Math.abs(levelMapView.scrollHelper.getScrollY()) + AccountManager.getStatusBarHeight();
            int left = levelMapView.levelBounds.getLeft();
            int width = levelMapView.levelBounds.getWidth();
            int height = levelMapView.levelBounds.getHeight();

            new GuideBuilder(getActivity())
                    .setTargetRect(left, top, width, height)
                    .setHighlightCorner(180)
                    .setHighlightPadding(29)
                    .setShape(1)
                    .addComponent(new MapLevelGuide())
                    .setGuideListener(guideListener, "science_guide_map_level")
                    .show(this);
            PrefsUtils.putBoolean("science_guide_map_level" + AccountManager.getUserName(), false);
        }
    }


    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        if (intent != null) {
            // Each broadcast that carries an intent calls loadDefaultData(2), and only the
            // science_is_last_level action can mark the last level as passed.
            String intActionName = intent.getStringExtra(ActionUtils.ACTION_NAME);
            loadDefaultData(2);
            if ("science_is_last_level".equals(intActionName)) {

                QuestionAnalysisResult questionAnalysisResult = (QuestionAnalysisResult) intent.getSerializableExtra("science_result");
                boolean isPlayed = intent.getBooleanExtra("science_is_played", false);
                int goldLevel = intent.getIntExtra("science_level", 0);
                // A result object and the played flag must both be present; otherwise the report
                // is ignored.
                if (questionAnalysisResult != null && isPlayed) {
                    try {
                        // The reported level must equal the number of levels, for example
                        // science_level 10 on a 10-level map. A null levelList throws inside the
                        // try, where the exception is only printed and the flag stays unset.
                        if (goldLevel == mapDetail.levelList.size()) {
                            isLastLevelPassed = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    }
}
