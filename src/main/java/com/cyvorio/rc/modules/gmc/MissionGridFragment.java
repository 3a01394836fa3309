/*
 * Shows one level's missions as a grid and turns each tap into a dialog, a toast or a new screen,
 * chosen by the adapter's mission type for the tapped section. The host passes mode and level
 * through the arguments read in onCreateViewImpl, and can push missions, fail count, level name
 * and the purchase callback through setters. setMissions may run before or after the view exists,
 * because the list is kept and handed to the adapter in onViewCreatedImpl. Tapping a playable
 * mission stores its section id, analysis flag and grid position in fields, and actionListener
 * reads those fields back when the replay or through dialog reports a choice.
 */
package com.cyvorio.rc.modules.gmc;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.AnimationType;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.utils.ToastUtil;
import com.cyvorio.rc.base.bean.BoxInfo;
import com.cyvorio.rc.base.bean.IntegralLevel;
import com.cyvorio.rc.modules.analysis.AnalysisFragment;
import com.cyvorio.rc.modules.blockade.LevelUpgradeFragment;
import com.cyvorio.rc.modules.blockade.treasure.TreasureBoxFragment;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.h.adapter.MissionAdapter;
import com.cyvorio.rc.modules.unlock.dialog.BuyParserTipsDialog;
import com.cyvorio.rc.modules.unlock.dialog.DeblockByKeyDialog;
import com.cyvorio.rc.modules.unlock.dialog.DeblockDiscontinuousDialog;
import com.cyvorio.rc.modules.unlock.dialog.DeblockSecretDialog;
import com.cyvorio.rc.modules.unlock.dialog.ReplayDialog;
import com.cyvorio.rc.modules.unlock.dialog.ThroughDialog;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.play.PlaySceneFragment;
import com.cyvorio.rc.modules.studycard.StudyCardPayFragment;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.student.pk.R;

import java.util.HashMap;
import java.util.List;

/**
 * 有关关卡的网格排列的Fragment页面
 */
public class MissionGridFragment extends BaseFragment<MainNavigationFragment> {

    /**
     * Callback handed to the replay and through dialogs; actionListener treats action 1 as start
     * play and action 2 as open analysis.
     */
    public static interface MissionActionListener {
        public void onAction(int action);
    }

    /** grid view */
    @AttachViewId(R.id.agv_gmc_mission_grid)
    private GridView gridView;

    /** adapter */
    private MissionAdapter adapter;


    /** mode 模式 */
    private int mode;

    /** level */
    private int level;

    /** mission */
    private List<BoxInfo.BoxSection> missions;

    /** 关卡玩错次数 */
    private int failCount;

    /** 关卡 */
    private String levelName;

    /** 动卡支付回调 */
    private StudyCardPayFragment.OnPurchaseListener studyCard;

    /**
     * Selection of the last tapped playable mission, written by the item click handler only for
     * mission types 1 and 2 and read by actionListener; taps on other types leave these values as
     * they were.
     */
    private String sectionId;
    private boolean buyAnalysis;
    private int missionIndex;

    /**
     * 关卡弹窗的操作监听
     */
    private MissionActionListener actionListener = new MissionActionListener() {

        @Override
        public void onAction(int action) {
            // There is no default branch, so any action other than 1 or 2 does nothing.
            switch (action) {
                case 1:
                    // 进入闯关页面
                    if (getUIFragmentHelper().checkEnergy(10)) {
                        // Reached only when checkEnergy(10) returns true; otherwise no play screen
                        // opens. The bundle carries the stored selection under the keys the play
                        // screen reads.
                        Bundle bl = new Bundle();
                        bl.putInt("bundle_args_scene", 5);
                        bl.putString("bundle_args_from", "params_from_gmc");
                        // buyAnalysis holds the value the item click handler set for the
                        // tapped section.
                        bl.putString("bundle_args_sectionId", sectionId);
                        bl.putBoolean("bundle_args_gmc_buy_analys", buyAnalysis);
                        bl.putString("level", levelName);
                        bl.putInt("bundle_args_gmc_index", missionIndex);
                        // Arguments are set on the new fragment before showFragment so the play
                        // screen has them when it starts.
                        PlaySceneFragment f = newFragment(
                                getActivity(), PlaySceneFragment.class);
                        f.setArguments(bl);
                        showFragment(f);
                    }
                    break;
                case 2:
                    // 解析点击事件
                    if (buyAnalysis) {
                        // When the section's analysis is already bought, the analysis screen opens
                        // with the stored section id and index, under the keys "sectionId" and
                        // "index" rather than the play bundle's keys.
                        Bundle output = new Bundle();
                        output.putString("sectionId", sectionId);
                        output.putInt("index", missionIndex);
                        AnalysisFragment dialog = newFragment(
                                getActivity(), AnalysisFragment.class);
                        dialog.setArguments(output);
                        showFragment(dialog);
                    } else {
                        // Otherwise a purchase tips dialog is shown, given the level name and the
                        // same study card callback the host set through setStudyCard.
                        BuyParserTipsDialog parser = (BuyParserTipsDialog) BaseDialog
                                .createCenterDialog(getActivity(),
                                        BuyParserTipsDialog.class,
                                        35);
                        parser.level = levelName;
                        parser.setStudyCardCallback(studyCard);
                        parser.show(MissionGridFragment.this);
                    }

            }
        }
    };

    /**
     * 关卡Item点击事件
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        // Looks up the section at the tapped position and ignores a null item; the adapter's
        // getMissionType picks the branch below.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            // 获取当前点击的Section数据
            BoxInfo.BoxSection section = MissionGridFragment.this.adapter
                    .getItem(position);
            if (section != null) {

                HashMap<String, String> map = new HashMap<>();
                // grade_level packs level and mode into one number that steps by three per level.
                // For example, level 2 with mode 1 gives (2 - 1) * 3 + (1 + 1) = 5.
                map.put("grade_level", ""
                        + ((MissionGridFragment.this.level - 1) * 3 + (MissionGridFragment.this.mode + 1)));

                // Types outside 1 to 7 match no case, so the tap has no effect.
                switch (MissionGridFragment.this.adapter.getMissionType(section)) {
                    // 点击正常的已玩过的关卡
                    case 1:
                        // 统计
                        AnalyticsUtils.trackEvent("b_sony_grade_level_misson", map);
                        // Fills the replay dialog from the section and shows the 1-based position
                        // as its index text. The selection is recorded before the dialog is shown,
                        // so the dialog's actions apply to this section.
                        ReplayDialog replayDialog = (ReplayDialog) BaseDialog
                                .createCenterDialog(getActivity(), ReplayDialog.class,
                                        35);
                        replayDialog.title = section.sectionId;
                        replayDialog.isNewRecord = section.buyAnalysis;
                        replayDialog.starCount = section.stars;
                        replayDialog.indexText = "" + (position + 1);
                        replayDialog.subtitle = MissionGridFragment.this.levelName;
                        MissionGridFragment.this.sectionId = section.sectionId;
                        MissionGridFragment.this.buyAnalysis = section.buyAnalysis;
                        MissionGridFragment.this.missionIndex = position;
                        replayDialog.setReplayListener(actionListener);
                        replayDialog.show(MissionGridFragment.this);
                        break;
                    // 点击未玩过的关卡状态
                    case 2:
                        // 状态为3时按已玩过的关卡处理
                        if (section.status == 3) {
                            // 统计
                            AnalyticsUtils.trackEvent("b_sony_grade_level_misson", map);
                            // A type 2 section with status 3 is handled the same way as type 1,
                            // including the same analytics event.
                            ReplayDialog playedDialog = (ReplayDialog) BaseDialog
                                    .createCenterDialog(getActivity(), ReplayDialog.class,
                                            35);
                            playedDialog.title = section.sectionId;
                            playedDialog.isNewRecord = section.buyAnalysis;
                            playedDialog.starCount = section.stars;
                            playedDialog.indexText = "" + (position + 1);
                            playedDialog.subtitle = MissionGridFragment.this.levelName;
                            MissionGridFragment.this.sectionId = section.sectionId;
                            MissionGridFragment.this.buyAnalysis = section.buyAnalysis;
                            MissionGridFragment.this.missionIndex = position;
                            playedDialog.setReplayListener(actionListener);
                            playedDialog.show(MissionGridFragment.this);
                            // Leaves the switch so the first-play dialog below is not shown as
                            // well.
                            break;
                        }
                        // 统计
                        AnalyticsUtils.trackEvent("b_sony_grade_level_misson_first", map);
                        // First play of the section: a separate analytics event is sent, and the
                        // through dialog routes its result to the same actionListener as the
                        // replay dialog.
                        ThroughDialog dialog = (ThroughDialog) BaseDialog
                                .createCenterDialog(getActivity(), ThroughDialog.class,
                                        35);
                        // This path also updates buyAnalysis for the tapped section.
                        MissionGridFragment.this.sectionId = section.sectionId;
                        MissionGridFragment.this.buyAnalysis = section.buyAnalysis;
                        dialog.indexText = "" + (position + 1);
                        MissionGridFragment.this.missionIndex = position;
                        dialog.title = section.sectionId;
                        dialog.subtitle = MissionGridFragment.this.levelName;
                        dialog.setResultListener(actionListener);
                        dialog.show(MissionGridFragment.this);
                        break;
                    // 不可点击的关卡状态
                    case 3:
                        // A locked mission only shows a toast; the stored selection is not
                        // changed.
                        ToastUtil.showToast(getActivity(), "完成指定关卡才能开启");
                        break;
                    case 4:
                        // 统计
                        AnalyticsUtils.trackEvent("b_sony_unlocklevel", map);
                        // 钥匙解锁，展示解锁的Dialog
                        DeblockByKeyDialog keyDialog = (DeblockByKeyDialog) BaseDialog
                                .createCenterDialog(getActivity(), DeblockByKeyDialog.class,
                                        35);
                        // The key unlock dialog gets the section id in its level field, not the
                        // level name.
                        keyDialog.level = section.sectionId;
                        keyDialog.show(MissionGridFragment.this);
                        break;
                    case 5:
                        // With a failCount above zero, the discontinuous dialog is shown and the
                        // break skips the secret dialog. Only a failCount of zero or less reaches
                        // password unlock.
                        if (MissionGridFragment.this.failCount > 0) {
                            DeblockDiscontinuousDialog discontinuous = (DeblockDiscontinuousDialog) BaseDialog
                                    .createCenterDialog(getActivity(), DeblockDiscontinuousDialog.class,
                                            35);
                            discontinuous.show(MissionGridFragment.this);
                            break;
                        }
                        // 统计
                        AnalyticsUtils.trackEventName("b_sony_unlockwrong");
                        // 密码解锁，展示解锁的Dialog（有秘钥卡提示）
                        DeblockSecretDialog secretDialog = (DeblockSecretDialog) BaseDialog
                                .createCenterDialog(getActivity(), DeblockSecretDialog.class,
                                        35);
                        // setUnlockHint receives the numeric level, while the dialog's level field
                        // below gets the level name.
                        secretDialog.setUnlockHint(MissionGridFragment.this.level);
                        // 秘钥卡支付回调
                        secretDialog.setStudyCardCallback(studyCard);
                        secretDialog.level = MissionGridFragment.this.levelName;
                        secretDialog.show(MissionGridFragment.this);
                        break;
                    case 6:
                        // 宝箱还不能领取
                        // 统计
                        AnalyticsUtils.trackEvent("b_sony_box", map);
                        // A box that cannot be claimed yet only sends analytics and shows a toast.
                        ToastUtil.showToast(getActivity(), "还不能领取奖励");
                        break;
                    case 7:
                        // 统计
                        AnalyticsUtils.trackEvent("b_sony_box", map);
                        // 跳转至领取宝箱页面
                        GmcProgressFragment progressFragment = newFragment(
                                getActivity(), GmcProgressFragment.class);
                        // The progress screen is keyed by the section id and opens without
                        // animation. Its close listener is attached before showFragment.
                        progressFragment.setAnimationType(AnimationType.ANIM_NONE);
                        progressFragment.requestKey = section.sectionId;
                        progressFragment
                                .setListener(new TreasureBoxFragment.PrizeClosedListener() {
                                    @Override
                                    public void onClosed(IntegralLevel upgrade) {
                                        // Only a non-null result with isUpgrade set opens the
                                        // level upgrade screen; any other result ends the flow
                                        // when the prize closes.
                                        if (upgrade != null && upgrade.isUpgrade == true) {// 会员升级
                                            LevelUpgradeFragment upgradeFragment = newFragment(
                                                    getActivity(), LevelUpgradeFragment.class);
                                            upgradeFragment
                                                    .setAnimationType(AnimationType.ANIM_NONE);
                                            upgradeFragment.setUpgradeInfo(upgrade);
                                            showFragment(upgradeFragment);
                                        }
                                    }
                                });
                        showFragment(progressFragment);
                        break;
                }
            }
        }
    };

    /**
     * 设置关卡名称
     */
    public void setLevelName(String name) {
        this.levelName = name;
    }

    /**
     * 设置动卡支付监听
     */
    public void setStudyCard(StudyCardPayFragment.OnPurchaseListener studyCard) {
        // Kept and forwarded to the buy-tips and secret unlock dialogs each time one of them is
        // created from a tap.
        this.studyCard = studyCard;
    }


    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setTitleStyle(TITLE_STYLE_NONE);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // Mode and level are read from the arguments every time the view is created, replacing any
        // value set earlier through setMode or setLevel. getArguments must not be null here.
        mode = getArguments().getInt("args_mode");
        level = getArguments().getInt("args_level");
        return View.inflate(getActivity(), R.layout.layout_gmc_mission_grid, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // A new adapter is built for each view, so missions kept from an earlier setMissions call
        // are loaded into it here.
        adapter = new MissionAdapter(getActivity(), mode, level);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(itemClickListener);
        // 判断如果有关卡数据先加载起来
        if (missions != null) {
            adapter.setItems(missions);
        }
    }


    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // Detaches the adapter from the grid when the view is torn down; the adapter field itself
        // stays set.
        gridView.setAdapter(null);
    }


    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
    }


    /**
     * 设置说有的关卡
     */
    public void setMissions(int failCount, List<BoxInfo.BoxSection> missions) {
        // Stores the list and fail count even when there is no view yet. failCount is read only at
        // tap time, while the list goes to the adapter now or in onViewCreatedImpl.
        this.missions = missions;
        this.failCount = failCount;
        if (adapter != null) {
            adapter.setItems(missions);
        }
    }


    @Override
    public void onResumeImpl() {
        super.onResumeImpl();
    }


    /**
     * 设置当前的模式
     */
    public void setMode(int mode) {
        this.mode = mode;
        // With an adapter present, the change is pushed as its difficulty; otherwise only the
        // field changes.
        if (adapter != null) {
            adapter.setDifficulty(mode);
        }
    }

    /**
     * 设置当前的level
     */
    public void setLevel(int level) {
        this.level = level;
        // Same pattern as setMode: the adapter is updated only if it already exists.
        if (adapter != null) {
            adapter.setLevel(level);
        }
    }
}
