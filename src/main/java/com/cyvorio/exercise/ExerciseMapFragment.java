/*
 * Shows one unit's levels on a map built from downloaded map resources, and routes a tap on a
 * level through pay-status checks to a knowledge-point dialog and then to the play scene.
 * onViewCreatedImpl reads the unit's UnitLevels from the arguments and builds the map on the UI
 * thread. Network work goes through onProcess, which fetches either the tapped level's knowledge
 * points or the unit's level list; onGet stores the result, and for update type 2 it redraws the
 * map. mMapInfo and mCurrentLevelIndex are the shared state: a tap sets the index before loadData,
 * so onProcess and showKnowledgePointDialog read the same level. Card changes and pay-success or
 * submit broadcasts reload the level list, map animation follows visibility, resume and pause, and
 * every user step is logged through uMengCount.
 */
package com.cyvorio.exercise;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewStrId;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.app.fragment.BaseDialogFragment;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.service.navigate.exception.FragmentNotFoundException;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.ThreadUtils;
import com.solsabex.framework.utils.ToastUtil;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.exercise.common.ActionConstants;
import com.cyvorio.exercise.common.BgAudioUtil;
import com.cyvorio.exercise.common.ExerciseMapFiles;
import com.cyvorio.exercise.common.ExerciseUrls;
import com.cyvorio.exercise.common.SceneJumper;
import com.cyvorio.exercise.common.StatisticsLogger;
import com.cyvorio.exercise.dialog.ExerciseBaseDialog;
import com.cyvorio.exercise.dialog.KnowledgePointDialog;
import com.cyvorio.exercise.dialog.MapVipDialog;
import com.cyvorio.exercise.dialog.PayGiftDialog;
import com.cyvorio.exercise.map.JsonMapView;
import com.cyvorio.exercise.map.MapListeners;
import com.cyvorio.exercise.model.CourseSectionResponse;
import com.cyvorio.exercise.model.UnitLevels;
import com.cyvorio.exercise.studycard.StudyCardExercisePayPageFragment;
import com.cyvorio.rc.commons.dialog.ContentFragment;
import com.cyvorio.rc.commons.dialog.DialogUtils;
import com.cyvorio.rc.commons.service.Analytics;
import com.cyvorio.rc.commons.service.StudyCardView;
import com.cyvorio.rc.commons.core.cards.CardListener;

import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Registered under the scene name "exerciseMap"; the three fields marked AttachViewStrId carry the
 * string ids of the back button, title and map views.
 */
@Scene("exerciseMap")
public class ExerciseMapFragment extends AutoAttachFragment {
    /**
     * Bundle key for the serializable UnitLevels that onViewCreatedImpl reads; the title and
     * getFolderPath dereference it at once, so the argument is required.
     */
    public static final String PARAMS_EXERCISE_MAP_INFO = "params_exercise_map_info";// 地图入参
    public static final String EXERCISE_MAP_ADAPTION_ITEM_GUIDE_PARAM = "exercise_map_adaption_item_guide_param";// 教改模式关卡新手引导入参
    /**
     * Request type passed through loadData to onProcess, onGet and onFail; any other type is
     * handled as a reload of the unit's level list.
     */
    public static final int LOAD_KNOWLEDGE_POINT_ACTION = 1;// 加载知识点

    /**
     * When exerciseType equals this value, short-video mode changes the title suffix, the map
     * folder index, the level list URL, the play scene and extra analytics events.
     */
    public static final int EXERCISE_TYPE_SHORT_VIDEO = 1;//短视频

    @AttachViewStrId("iv_exercise_map_back")
    public View mBack;
    @AttachViewStrId("tv_exercise_map_title")
    public TextView mTitle;
    @AttachViewStrId("map_exercise")
    public JsonMapView mMap;
    /**
     * Used in getFolderPath, modulo the number of map URLs, to choose the map resource outside
     * short-video mode.
     */
    public int mCurrentUnitIndex;// 当前的单元在列表页的位置
    /**
     * Index into mMapInfo.levelList; a node tap or the do-next-section broadcast must set it
     * before the knowledge-point request and dialog read it.
     */
    protected int mCurrentLevelIndex = 0;// 选中关卡的序号
    /**
     * Replaced as a whole by every level list response in onGet.
     */
    protected UnitLevels mMapInfo;
    protected CourseSectionResponse mKnowledgePointInfo;// 关卡知识点
    public ExerciseMapBuilder mMapBuilder;
    protected SceneJumper mSceneManager;
    /**
     * false selects the midterm review level URL, the "midreview" analytics names, extra
     * StatisticsLogger events and the two-star unlock text.
     */
    public boolean isNormalExercise = true;//普通练习还是期中复习
    /**
     * Only compared against EXERCISE_TYPE_SHORT_VIDEO; the default 0 means the regular exercise
     * map.
     */
    public int exerciseType = 0;

    protected Analytics mUmengService;// 友盟
    protected StudyCardView mCardService;// 卡片服务
    /**
     * Last value given to setVisibleToUser; onResumeImpl restarts the animation only when it is
     * true.
     */
    protected boolean mVisible;

    private CardListener mCardInfoUpdateListener;
    /**
     * Shared across all logging calls; uMengCount writes "type" and "status" into it and never
     * clears them, so a later event can carry the "type" left by an earlier one.
     */
    private HashMap<String, String> mLogParams = new HashMap<>();// 通用参数
    private View mFirstAdaptTipView;// 教改模式关卡，新手引导框
    /**
     * Back button: plays the click sound, logs action 2 and closes the fragment.
     */
    protected View.OnClickListener mBackClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            BgAudioUtil.playBgAudio("music/exercise/exercise_sfx_click.mp3", false);
            uMengCount(2);
            finish();
        }
    };
    /**
     * Node tap: records the level index and logs it. A level that offers pay coins, in a unit
     * whose payStatus is not 3, first gets a reward dialog. In that dialog the first button goes
     * to payment and the second continues into the level as a normal tap.
     */
    protected MapListeners.MapNodeListener mMissionClickListener = new MapListeners.MapNodeListener() {

        @Override
        public void onNodeClick(int position, Object object, View animView) {
            BgAudioUtil.playBgAudio("music/exercise/exercise_sfx_click.mp3", false);
            mCurrentLevelIndex = position;
            final UnitLevels.LevelItem item = (UnitLevels.LevelItem) object;
            uMengCount(3, item);
            // Example: payStatus 2 with existPayCoins true shows the reward dialog; payStatus 3
            // always goes straight to cliclLevel, whatever existPayCoins is.
            if (mMapInfo.payStatus != 3 && item.existPayCoins) {
                final MapVipDialog vipDialog = DialogUtils
                        .showDialog(getActivity(), MapVipDialog.class, 0, 0, BaseDialogFragment.AnimStyle.STYLE_DROP);
                // showDialog can return null; in that case no dialog appears and the tap ends
                // after the action 19 log.
                if (vipDialog != null) {
                    setVipGuideText(vipDialog);
                    vipDialog.setRewardInfo(item.vipCoin, item.vipScore, new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            uMengCount(4);
                            jumpToPayFragment();
                            vipDialog.dismiss();
                        }
                    }, new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            uMengCount(5);
                            cliclLevel(item);
                            vipDialog.dismiss();
                        }
                    });
                    vipDialog.show(ExerciseMapFragment.this);
                }
                uMengCount(19);
            } else {
                cliclLevel(item);
            }
        }
    };

    /**
     * Listener for the adaptive-level tip item: a click only keeps the tip view, and a long press
     * logs action 21 and explains how the adaptive review is unlocked.
     */
    protected MapListeners.MapItemListener mMissionAdaptTipViewListener = new MapListeners.MapItemListener() {

        @Override
        public void onItemClick(int position, Object object, View animView) {
            mFirstAdaptTipView = animView;
        }

        @Override
        public void onItemLongClick(int position, Object object, View animView) {
            uMengCount(21);
            showAdaptiveReviewTipDialog();
        }
    };

    /**
     * Set true on the first onResumeImpl; until then onKeyDown swallows the back key.
     */
    private boolean ismVisible = false;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        setTitleStyle(TITLE_STYLE_NONE);
        setSlideable(true);
        super.onCreateImpl(savedInstanceState);

        // Both services are looked up by name; every branch of uMengCount uses mUmengService, so
        // it must exist before onViewCreatedImpl logs action 1.
        mUmengService = (Analytics) getSystemService("service_umeng");
        mCardService = (StudyCardView) getActivity().getSystemService("com.cyvorio.card");
        getArguments();
        // Pay status 1 is logged as "0" and 3 as "1"; any other value leaves "status" unset here.
        if (ExerciseHomePageFragment.mPayStatus == 1) {
            mLogParams.put("status", "0");
        } else if (ExerciseHomePageFragment.mPayStatus == 3) {
            mLogParams.put("status", "1");
        }
        // play() opens the level scenes through this jumper, built on the fragment's UI helper.
        mSceneManager = new SceneJumper(getUIFragmentHelper());
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_exercise_map, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        uMengCount(1);
        BgAudioUtil.playBgAudio("music/exercise/exercise_music_jiemian.mp3", true);
        // Must come before the title and initMap, because both read unitName and mapUrls from
        // mMapInfo.
        mMapInfo = (UnitLevels) getArguments().getSerializable(PARAMS_EXERCISE_MAP_INFO);
        mBack.setOnClickListener(mBackClickListener);
        if (exerciseType == EXERCISE_TYPE_SHORT_VIDEO) {
            mTitle.setText(mMapInfo.unitName + "视频讲解");
        } else {
            mTitle.setText(mMapInfo.unitName);
        }
        // initMap goes through ThreadUtils.runOnUiThread so the map view is built on the UI
        // thread.
        ThreadUtils.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                initMap();
            }
        });
        // Any change in the card service reloads the level list with update type 2, and onGet then
        // redraws the map with the new data.
        mCardInfoUpdateListener = new CardListener() {

            @Override
            public void onCardsChanged() {
                loadDefaultData(2);
            }
        };
        // Paired with the removeListener in onDestroyViewImpl, so card changes after the view is
        // gone no longer trigger loads.
        mCardService.getCardListener().addListener(mCardInfoUpdateListener);
    }

    /**
     * The builder gets the screen size, JSON parser, resource folder, tip text, map view, level
     * data and both listeners. build() returns whether the map could be built, and that flag gates
     * every later start or stop of the animation.
     */
    protected void initMap() {
        mMapBuilder = new ExerciseMapBuilder();
        success = mMapBuilder.setActivity(getActivity()).setScreenSize(DensityUtils.getScreenWidth(getActivity()),
                DensityUtils.getScreenHeight(getActivity())).setMapParser(new JsonMapParser()).setResourceDir(
                getFolderPath()).setMissionText(getTipNodeInfo()).setMapView(mMap).setMissionData(mMapInfo).setMissionClickListener(
                mMissionClickListener).setAdaptTipListener(mMissionAdaptTipViewListener).build();
        if (success) {
            // View.post queues addTailMap to run later on the UI thread instead of inside initMap.
            mMap.post(new Runnable() {

                @Override
                public void run() {
                    mMapBuilder.addTailMap();
                }
            });
        } else {
            // A failed build means the map resources could not be used; the user is told to
            // download them again and the page closes without an exit animation.
            ToastUtil.showToast(getActivity(), "地图资源损坏,请重新下载!");
            finishWithOutAnim();
        }
    }

    /**
     * Picks the map folder by taking an index modulo the number of map URLs, so units cycle
     * through the available maps. Example: 3 URLs and mCurrentUnitIndex 7 give 7 % 3 = 1, so the
     * folder is the map base directory plus "/map" and the second URL's mapMd5. An empty mapUrls
     * list makes the modulo throw ArithmeticException.
     */
    protected String getFolderPath() {
        int unitPosition;
        if (exerciseType == EXERCISE_TYPE_SHORT_VIDEO) {
            unitPosition = mUnitId % mMapInfo.mapUrls.size();
        } else {
            unitPosition = mCurrentUnitIndex % mMapInfo.mapUrls.size();
        }
        UnitLevels.MapUrl mapUrl = mMapInfo.mapUrls.get(unitPosition);
        return ExerciseMapFiles.getExerciseMapFile() + "/map" + mapUrl.mapMd5;
    }

    /**
     * Text for the tip node on the map; subclasses can override it.
     */
    protected String getTipNodeInfo() {
        return "温习旧题，拿金币";
    }

    /**
     * Redraws with the current mMapInfo; needs mMapBuilder from initMap, and onGet calls it only
     * for update type 2.
     */
    protected void refreshMap() {
        mMapBuilder.setMissionDataAndRefresh(mMapInfo);
    }

    /**
     * The success check means a map whose build failed is never animated.
     */
    protected void startMapAnim() {
        if (mMapBuilder != null && success) {
            mMapBuilder.startAnimation();
        }
    }

    protected void stopMapAnim() {
        if (mMapBuilder != null && success) {
            mMapBuilder.stopAnimation();
        }
    }

    /**
     * Unit id used for the level list URL and, in short-video mode, for choosing the map folder.
     */
    public int mUnitId;
    private boolean success;

    @Override
    public DataResponse onProcess(int type, int updateType, Object... items) {
        DataResponse dataResponse;
        if (type == LOAD_KNOWLEDGE_POINT_ACTION) {
            String knowledgePointUrl = getKnowledgePointUrl(mMapInfo.levelList.get(mCurrentLevelIndex).courseSectionId);
            dataResponse = new RequestBuilder<CourseSectionResponse>().get(knowledgePointUrl, new CourseSectionResponse(),
                    -1);
        } else {
            String levelListUrl = getLevelListUrl(mUnitId);
            dataResponse = new RequestBuilder<UnitLevels>().get(levelListUrl, new UnitLevels(), -1);
        }
        return dataResponse;
    }

    protected String getKnowledgePointUrl(String courseSectionId) {
        return ExerciseUrls.getExerciseKnowledgeListUrl(courseSectionId);
    }

    /**
     * Short-video mode takes precedence; otherwise isNormalExercise chooses between the regular
     * and the midterm review level list.
     */
    protected String getLevelListUrl(int unitId) {
        String levelListUrl;
        if (exerciseType == EXERCISE_TYPE_SHORT_VIDEO) {
            levelListUrl = ExerciseUrls.getShortVideoLevelListUrl(unitId);
        } else if (isNormalExercise) {
            levelListUrl = ExerciseUrls.getExerciseLevelListUrl(unitId);
        } else {
            levelListUrl = ExerciseUrls.getMidtermReviewLevelListUrl(unitId);
        }
        return levelListUrl;
    }

    @Override
    public void onGet(int type, int updateType, DataResponse result, Object... items) {
        super.onGet(type, updateType, result, items);
        if (type == LOAD_KNOWLEDGE_POINT_ACTION) {
            // The knowledge points are shown as soon as they arrive; the dialog fills in the rest
            // from the level at mCurrentLevelIndex.
            mKnowledgePointInfo = (CourseSectionResponse) result;
            showKnowledgePointDialog(mKnowledgePointInfo);
        } else {
            mMapInfo = (UnitLevels) result;
            // Update type 2 is the reload triggered by card changes, payment success or submission,
            // and only that reload redraws the map. Other loads just replace mMapInfo.
            if (updateType == 2) {
                refreshMap();
            }
        }
    }

    @Override
    public void onFail(int type, int updateType, DataResponse result, Object... items) {
        super.onFail(type, updateType, result, items);
        // Only error code 10004 on a knowledge-point load gets a dialog, a single-button notice
        // shown with the three-section message. Every other failure is left to the base class.
        if (type == LOAD_KNOWLEDGE_POINT_ACTION && result.getErrorCode() == 10004) {
            final ExerciseBaseDialog baseDialog = DialogUtils.showDropDialog(getActivity(), ExerciseBaseDialog.class, 0);
            baseDialog.setupSingleButton(R.drawable.icon_exercise_knowlege_point_dialog, getString(R.string.exercise_more_three_section), null, getString(R.string.confirm), getResources().getDrawable(R.drawable.exercise_dialog_confirm_bg), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    baseDialog.dismiss();
                }
            });
            baseDialog.show(this);
        }
    }

    @Override
    public void setVisibleToUser(boolean isVisibleToUser) {
        super.setVisibleToUser(isVisibleToUser);
        mVisible = isVisibleToUser;
        if (isInited()) {
            if (isVisibleToUser) {
                startMapAnim();
            } else {
                stopMapAnim();
            }

        }
    }


    @Override
    public void onResumeImpl() {
        super.onResumeImpl();
        ismVisible = true;
        if (mVisible) {
            startMapAnim();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 页面不可见或引导展示时拦截返回键
        if (keyCode == KeyEvent.KEYCODE_BACK && (!getUserVisibleHint() || !ismVisible || isGuideShow)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPauseImpl() {
        super.onPauseImpl();
        // Stops the animation while the page is paused; onResumeImpl starts it again.
        stopMapAnim();
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        stopMapAnim();
        if (mMapBuilder != null) {
            mMapBuilder.release();
        }
        if (mCardService != null) {
            if (mCardInfoUpdateListener != null) {
                mCardService.getCardListener().removeListener(mCardInfoUpdateListener);
            }
        }
    }

    /**
     * 获取第一个自适应关卡之后的位置
     *
     * @return -1表示不存在自适应关卡
     */
    private int getFirstAdaptLevelPosition(UnitLevels unitLevels) {
        if (unitLevels != null && unitLevels.levelList.size() > 0) {
            for (int i = 0; i < unitLevels.levelList.size(); i++) {
                int status = unitLevels.levelList.get(i).levelType;

                if (status == 25) {
                    return i + 1;
                }
            }
        }
        return -1;
    }

    /**
     * Guide text for the VIP reward dialog; subclasses can override it.
     */
    protected void setVipGuideText(MapVipDialog vipDialog) {
        String guideText = "星河学堂数学会员，额外奖励";
        vipDialog.setGuideText(guideText);
    }

    /**
     * 点击关卡
     */
    protected void cliclLevel(final UnitLevels.LevelItem levelItem) {
        uMengCount(19);
        if (mMapInfo.payStatus == 2) {//未购买
            final PayGiftDialog payGiftDialog = DialogUtils.showDropDialog(getActivity(), PayGiftDialog.class, 0);
            setNotBuyContent(payGiftDialog);
            if (mMapInfo != null && mMapInfo.content != null) {
                payGiftDialog.setRewardCounts(mMapInfo.content.coinCount, mMapInfo.content.scoreCount, mMapInfo.content.giftCount);
            }
            payGiftDialog.setPayClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    uMengCount(6, levelItem.levelType);
                    payGiftDialog.dismiss();
                    jumpToPayFragment();
                }
            });
            payGiftDialog.setCloseClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    uMengCount(7);
                    payGiftDialog.dismiss();
                }
            });
            payGiftDialog.show(this);
            // Logs that the not-bought dialog was shown, with the level type mapped into the
            // "type" parameter.
            uMengCount(8, levelItem.levelType);
        } else if (mMapInfo.payStatus == 4) {//过期
            final PayGiftDialog payGiftDialog = DialogUtils.showDropDialog(getActivity(), PayGiftDialog.class, 0);
            setExpireContent(payGiftDialog);
            if (mMapInfo != null && mMapInfo.content != null) {
                payGiftDialog.setRewardCounts(mMapInfo.content.coinCount, mMapInfo.content.scoreCount, mMapInfo.content.giftCount);
            }
            payGiftDialog.setPayClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    uMengCount(9, levelItem.levelType);
                    payGiftDialog.dismiss();
                    jumpToPayFragment();
                }
            });
            payGiftDialog.setCloseClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    uMengCount(10);
                    payGiftDialog.dismiss();
                }
            });
            payGiftDialog.show(this);
            // Logs that the expired dialog was shown, with the same level-type mapping.
            uMengCount(11, levelItem.levelType);
        } else {// 游玩
            jumpPlay(levelItem);
        }
    }

    /**
     * Opens the web pay page only when the accompany info exists and both its webPayStatus and
     * accompanyStatus are non-zero. Every other case opens the in-app product list.
     */
    protected void jumpToPayFragment() {
        if (ExerciseHomePageFragment.gAccompanyInfo != null) {
            if (ExerciseHomePageFragment.gAccompanyInfo.webPayStatus != 0 && ExerciseHomePageFragment.gAccompanyInfo.accompanyStatus != 0) {
                Bundle bundleTwo = new Bundle();
                // The pay URL carries hideTitleBar=true as a query parameter.
                bundleTwo.putString("weburl", ExerciseUrls.getPayUrl(new NameValuePair[]{new BasicNameValuePair("hideTitleBar", "true")}));
                try {
                    getUIFragmentHelper().openScene("web", bundleTwo);
                } catch (FragmentNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                jumpToExerciseProductList();
            }
        } else {
            jumpToExerciseProductList();
        }
    }

    private void jumpToExerciseProductList() {
        // The isStudyCardUser preference, false when absent, chooses the study-card pay page over
        // the regular one.
        if (PrefsUtils.getBoolean("isStudyCardUser", false)) {
            showFragment(BaseFragment.newFragment(getActivity(), StudyCardExercisePayPageFragment.class));
        } else {
            showFragment(BaseFragment.newFragment(getActivity(), ExercisePayPageFragment.class));
        }
    }

    protected void setNotBuyContent(PayGiftDialog payGiftDialog) {
        // Header for an unbought unit; the last argument is the pay button label.
        payGiftDialog.setHeader(R.drawable.icon_exercise_gift_title_not_vip, "功能未开通", "现在开通\"星河学堂·数学\"，就能继续\n闯关，更有以下惊喜礼包拿!", "去开通");
    }

    protected void setExpireContent(PayGiftDialog payGiftDialog) {
        // Header for an expired unit; the text asks the user to renew instead of to open.
        payGiftDialog.setHeader(R.drawable.icon_exercise_gift_title_buy_vip, "这个功能到期了", "现在续费\"星河学堂·数学\"，就能继续\n闯关，更有以下惊喜礼包拿!", "去续费");
    }

    /**
     * Acts on the level's exerciseStatus. 1 shows the locked-level notice. 2 shows the limit
     * notice when the unit cannot begin a new level. Otherwise status 2, like 3 and 4, loads the
     * knowledge points, whose response opens the start dialog.
     */
    protected void jumpPlay(final UnitLevels.LevelItem levelItem) {
        final ExerciseBaseDialog baseDialog = DialogUtils.showDropDialog(getActivity(), ExerciseBaseDialog.class, 0);
        switch (levelItem.exerciseStatus) {
            case 1:
                String content;
                // Example: midterm review in regular mode (isNormalExercise false, exerciseType 0)
                // gets the two-star unlock text; short-video mode always gets the regular one.
                if (isNormalExercise || exerciseType == EXERCISE_TYPE_SHORT_VIDEO) {
                    content = getString(R.string.exercise_unlock_sub_title);
                } else {
                    content = getString(R.string.exercise_unlock_sub_title_2_star);
                }
                baseDialog.setupSingleButton(R.drawable.exercise_dialog_lock_icon, getString(R.string.exercise_unlock_title), content, getString(R.string.confirm), getResources().getDrawable(R.drawable.exercise_dialog_confirm_bg), new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        int id = view.getId();
                        if (id == R.id.btn_close || id == R.id.btn_single) {
                            baseDialog.dismiss();
                            uMengCount(13, levelItem.levelType);
                        }
                    }
                });
                baseDialog.show(this);
                break;
            // Status 2 with canBeginNewLevel true has no break, so it falls through to the
            // knowledge-point load shared with 3 and 4.
            case 2:
                if (!mMapInfo.canBeginNewLevel) {
                    baseDialog.setupSingleButton(R.drawable.exercise_dialog_positive_icon, getClickLevelNotice(levelItem),null, getString(R.string.confirm), getResources().getDrawable(R.drawable.exercise_dialog_confirm_bg), new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            int id = view.getId();
                            if (id == R.id.btn_close || id == R.id.btn_single) {
                                uMengCount(14);
                                baseDialog.dismiss();
                            }
                        }
                    });
                    baseDialog.show(this);
                    // Returning here keeps the blocked level from falling through to the
                    // knowledge-point load.
                    return;
                }
            case 3:
            case 4:
                //直接加载知识点
                loadData(LOAD_KNOWLEDGE_POINT_ACTION, 2);
                break;
        }
    }

    /**
     * 根据关卡类型，获取点击限制提示语
     */
    protected String getClickLevelNotice(UnitLevels.LevelItem levelItem) {
        if (levelItem.levelType == 23) {
            if (exerciseType == EXERCISE_TYPE_SHORT_VIDEO) {
                return getString(R.string.exercise_more_1_video_section);
            } else {
                return getString(R.string.exercise_more_2_video_section);
            }
        } else {
            if (TextUtils.equals(mMapInfo.limitFrom, "2")) {
                return getString(R.string.exercise_more_five_section);
            } else {
                return getString(R.string.exercise_more_three_section);
            }
        }
    }

    protected void showKnowledgePointDialog(CourseSectionResponse response) {
        // Logs with the sectionStars value from the server response, before the next lines
        // overwrite it with the level type.
        uMengCount(15, response.sectionStars);
        final KnowledgePointDialog dialog = DialogUtils.showDropDialog(getActivity(),
                KnowledgePointDialog.class, 0);
        // The dialog reads these response fields, so they are filled from the level at
        // mCurrentLevelIndex rather than left as the server sent them.
        final UnitLevels.LevelItem levelItem = mMapInfo.levelList.get(mCurrentLevelIndex);
        response.sectionLevel = mCurrentLevelIndex;
        response.sectionOrder = levelItem.finishStatus;
        response.sectionUnlocked = levelItem.isReview;
        response.sectionFinished = levelItem.hasGetAllCoins;
        response.sectionStars = levelItem.levelType;
        dialog.setDialogData(response, new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                int id = view.getId();
                // The start or ok button starts the level, then logs by finishStatus: 3 logs
                // action 16, 2 logs action 17, any other value logs action 18. Cancel and close
                // only dismiss.
                if (id == R.id.btn_single || id == R.id.btn_ok) {
                    play(levelItem);
                    dialog.dismiss();
                    if (levelItem.finishStatus == 3) {
                        uMengCount(16, levelItem.levelType);
                    } else if (levelItem.finishStatus == 2) {
                        uMengCount(17, levelItem.levelType);
                    } else {
                        uMengCount(18, levelItem.levelType);
                    }
                } else if (id == R.id.btn_cancel || id == R.id.btn_close) {
                    dialog.dismiss();
                }
            }
        });
        dialog.show(this);
    }

    /**
     * While true, onKeyDown swallows the back key.
     */
    private boolean isGuideShow = false;

    /**
     * 自适应复习开通机制提示
     */
    private void showAdaptiveReviewTipDialog() {
        // The close button is hidden, so the single button is the only way to dismiss this tip.
        final ExerciseBaseDialog baseDialog = DialogUtils.showDropDialog(getActivity(), ExerciseBaseDialog.class, 0);
        baseDialog.setCloseVisibility(View.GONE);
        baseDialog.setupSingleButton(R.drawable.exercise_dialog_pay_new_version, "", getString(R.string.exercise_adaptive_review_tip),
                getString(R.string.exercise_btn_text_i_know), getResources().getDrawable(R.drawable.exercise_dialog_confirm_bg), new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        baseDialog.dismiss();
                    }
                });
        baseDialog.show(this);
    }

    protected void play(final UnitLevels.LevelItem levelItem) {
        // The level can be opened from a dialog click after the fragment has left its activity;
        // without an activity, nothing is opened.
        if (getActivity() == null) {
            return;
        }

        // Short-video levels use openPlayScene9; other levels use openPlayByFlag, which also
        // receives isNormalExercise. Both pass the "params_from_homework" source tag and an empty
        // callback.
        if (exerciseType == EXERCISE_TYPE_SHORT_VIDEO) {
            mSceneManager.openPlayScene9(levelItem.courseSectionId, levelItem.levelType,
                    levelItem.subjectType, "params_from_homework",
                    new ContentFragment.Callback2() {

                    }
            );
        } else {
            mSceneManager.openPlayByFlag(levelItem.courseSectionId, isNormalExercise, levelItem.levelType,
                    levelItem.subjectType, "params_from_homework",
                    new ContentFragment.Callback2() {

                    }
            );
        }
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        if ("com.cyvorio.rc.action_exercise_pay_success".equals(intent.getStringExtra(ActionConstants.friendAction))) {
            loadDefaultData(2);
        } else if (ActionConstants.exerciseSubmit.equals(intent.getStringExtra(ActionConstants.friendAction))) {
            loadDefaultData(2);
        } else if (ActionConstants.exerciseDoNextSection.equals(intent.getStringExtra(ActionConstants.friendAction))) {
            String courseSectionId = intent.getStringExtra("bundle_args_course_section_id");
            for (int i = 0; i < mMapInfo.levelList.size(); i++) {
                if (TextUtils.equals(mMapInfo.levelList.get(i).courseSectionId, courseSectionId)) {
                    mCurrentLevelIndex = i;
                    cliclLevel(mMapInfo.levelList.get(i));
                    break;
                }
            }
        }
    }

    /**
     * If the first extra is an Integer, it is taken as a level type and stored as "type": 23 gives
     * "0", 22 gives "1", 21 gives "2", and any other value gives "". "status" is refreshed from
     * the home page pay status on every call. The switch then sends the event for actionStyle,
     * often choosing the regular or the midreview name by isNormalExercise.
     */
    protected void uMengCount(int actionStyle, Object... items) {
        if (items != null && items.length > 0 && items[0] instanceof Integer) {
            int type = (Integer) items[0];
            String sType = "";
            if (type == 23) {
                sType = "0";
            } else if (type == 22) {
                sType = "1";
            } else if (type == 21) {
                sType = "2";
            }
            mLogParams.put("type", sType);
        }
        if (ExerciseHomePageFragment.mPayStatus == 1) {
            mLogParams.put("status", "0");
        } else if (ExerciseHomePageFragment.mPayStatus == 3) {
            mLogParams.put("status", "1");
        }
        switch (actionStyle) {
            case 1:
                mUmengService.onEvent(isNormalExercise ? "b_sync_math_basic_unit_load" : "b_sync_math_midreview_unit_load");
                break;
            case 2:
                if (exerciseType == EXERCISE_TYPE_SHORT_VIDEO) {
                    // Short-video mode logs status as pay status minus one, for example 3 gives
                    // "2", overwriting the value set above.
                    mLogParams.put("status", (ExerciseHomePageFragment.mPayStatus - 1) + "");
                    StatisticsLogger.logEvent("sm7o", mLogParams, false);
                } else {
                    mUmengService.onEvent(isNormalExercise ? "b_sync_math_basic_unit_return_click" : "b_sync_math_midreview_unit_return_click");
                }
                break;
            case 3:
                // Action 3 expects the tapped LevelItem as its first extra, and it logs "1" when
                // the level offers pay coins and "0" otherwise.
                if (items != null && items.length > 0 && items[0] instanceof UnitLevels.LevelItem) {
                    UnitLevels.LevelItem levelItem = (UnitLevels.LevelItem) items[0];
                    HashMap<String, String> params = new HashMap<>();
                    params.put("coin", levelItem.existPayCoins ? "1" : "0");
                    mUmengService.onEventWithParams(isNormalExercise ? "b_sync_math_basic_unit_barrier_click" : "b_sync_math_midreview_unit_barrier_click", params);
                }
                break;
            case 4:
                mUmengService.onEvent("b_sync_math_basic_unit_morecoin_popup_pay_click");
                break;
            case 5:
                mUmengService.onEvent("b_sync_math_basic_unit_morecoin_popup_close_click");
                break;
            case 6:
                mUmengService.onEvent(isNormalExercise ? "b_sync_math_basic_unit_vip_expired_popup_renew_click" : "b_sync_math_midreview_unit_vip_expired_popup_renew_click");
                if (!isNormalExercise) {
                    StatisticsLogger.logEvent("sm76", mLogParams, false);
                }
                if (exerciseType == EXERCISE_TYPE_SHORT_VIDEO) {
                    mUmengService.onEvent("b_sync_math_short_video_unit_vip_expired_popup_renew_click");
                }
                break;
            case 7:
                mUmengService.onEvent(isNormalExercise ? "b_sync_math_basic_unit_vip_expired_popup_close_click" : "b_sync_math_midreview_unit_vip_expired_popup_close_click");
                break;
            case 8:
                mUmengService.onEvent(isNormalExercise ? "b_sync_math_basic_unit_vip_expired_popup_load" : "b_sync_math_midreview_unit_vip_expired_popup_load");
                if (!isNormalExercise) {
                    StatisticsLogger.logEvent("sm75", mLogParams, false);
                }
                if (exerciseType == EXERCISE_TYPE_SHORT_VIDEO) {
                    mUmengService.onEvent("b_sync_math_short_video_unit_vip_expired_popup_load");
                }
                break;
            case 9:
                mUmengService.onEvent(isNormalExercise ? "b_sync_math_basic_unit_trial_expired_popup_renew_click" : "b_sync_math_midreview_unit_trial_expired_popup_renew_click");
                if (!isNormalExercise) {
                    StatisticsLogger.logEvent("sm78", mLogParams, false);
                }
                if (exerciseType == EXERCISE_TYPE_SHORT_VIDEO) {
                    mUmengService.onEvent("b_sync_math_short_video_unit_trial_expired_popup_renew_click");
                }
                break;
            case 10:
                mUmengService.onEvent(isNormalExercise ? "b_sync_math_basic_unit_trial_expired_popup_close_click" : "b_sync_math_midreview_unit_trial_expired_popup_close_click");
                break;
            case 11:
                mUmengService.onEvent(isNormalExercise ? "b_sync_math_basic_unit_trial_expired_popup_load" : "b_sync_math_midreview_unit_trial_expired_popup_load");
                if (!isNormalExercise) {
                    StatisticsLogger.logEvent("sm77", mLogParams, false);
                }
                if (exerciseType == EXERCISE_TYPE_SHORT_VIDEO) {
                    mUmengService.onEvent("b_sync_math_short_video_unit_trial_expired_popup_load");
                }
                break;
            case 12:
                mUmengService.onEvent("b_sync_math_basic_unit_trial_expired_popup_load");
                break;
            case 13:
                mUmengService.onEvent(isNormalExercise ? "b_sync_math_basic_unit_barrier_popup_confirm_click" : "b_sync_math_midreview_unit_barrier_popup_confirm_click");
                if (!isNormalExercise) {
                    StatisticsLogger.logEvent("sm74", mLogParams, false);
                }
                if (exerciseType == EXERCISE_TYPE_SHORT_VIDEO) {
                    StatisticsLogger.logEvent("sm7u", mLogParams, false);
                }
                break;
            case 14:
                mUmengService.onEvent(isNormalExercise ? "b_sync_math_basic_unit_barrier_popup_confirm_click" : "b_sync_math_midreview_unit_barrier_popup_confirm_click");
                break;
            case 15:
                // Action 15 builds its own parameter map from the level type, with the same
                // 23/22/21 mapping, instead of using mLogParams.
                if (items != null && items.length > 0 && items[0] instanceof Integer) {
                    int type = (Integer) items[0];
                    HashMap<String, String> params = new HashMap<>();
                    String sType = "";
                    if (type == 23) {
                        sType = "0";
                    } else if (type == 22) {
                        sType = "1";
                    } else if (type == 21) {
                        sType = "2";
                    }
                    params.put("type", sType);
                    mUmengService.onEventWithParams(isNormalExercise ? "b_sync_math_basic_unit_barrier_popup_load" : "b_sync_math_midreview_unit_barrier_popup_load", params);
                }
                if (!isNormalExercise) {
                    StatisticsLogger.logEvent("sm71", mLogParams, false);
                }
                if (exerciseType == EXERCISE_TYPE_SHORT_VIDEO) {
                    StatisticsLogger.logEvent("SM7Q", mLogParams, false);
                }
                break;
            case 16:
                mUmengService.onEvent(isNormalExercise ? "b_sync_math_basic_unit_barrier_popup_retry_click" : "b_sync_math_midreview_unit_barrier_popup_retry_click");
                if (!isNormalExercise) {
                    StatisticsLogger.logEvent("sm72", mLogParams, false);
                }
                if (exerciseType == EXERCISE_TYPE_SHORT_VIDEO) {
                    StatisticsLogger.logEvent("sm7r", mLogParams, false);
                }
                break;
            case 17:
                mUmengService.onEvent(isNormalExercise ? "b_sync_math_basic_unit_barrier_popup_correct_click" : "b_sync_math_midreview_unit_barrier_popup_correct_click");
                if (!isNormalExercise) {
                    StatisticsLogger.logEvent("sm7l", mLogParams, false);
                }
                if (exerciseType == EXERCISE_TYPE_SHORT_VIDEO) {
                    StatisticsLogger.logEvent("sm7s", mLogParams, false);
                }
                break;
            case 18:
                mUmengService.onEvent(isNormalExercise ? "b_sync_math_basic_unit_barrier_popup_start_click" : "b_sync_math_midreview_unit_barrier_popup_start_click");
                if (!isNormalExercise) {
                    StatisticsLogger.logEvent("sm73", mLogParams, false);
                }
                if (exerciseType == EXERCISE_TYPE_SHORT_VIDEO) {
                    StatisticsLogger.logEvent("sm7t", mLogParams, false);
                }
                break;
            case 19:
                if (exerciseType == EXERCISE_TYPE_SHORT_VIDEO) {
                    mLogParams.put("status", (ExerciseHomePageFragment.mPayStatus - 1) + "");
                    StatisticsLogger.logEvent("sm7p", mLogParams, false);
                }
                break;
            case 20:
                // Actions 20 and 21 log only the pay status minus one, in a fresh map, and leave
                // mLogParams unchanged.
                HashMap<String, String> params = new HashMap<>();
                params.put("status", String.valueOf(ExerciseHomePageFragment.mPayStatus - 1));
                StatisticsLogger.logEvent("sma8", params, false);
                break;
            case 21:
                // params is declared in case 20, and that declaration's scope covers the whole
                // switch block, so case 21 assigns a new map to it instead of declaring it again.
                params = new HashMap<>();
                params.put("status", String.valueOf(ExerciseHomePageFragment.mPayStatus - 1));
                StatisticsLogger.logEvent("sma9", params, false);
                break;
        }
    }
}
