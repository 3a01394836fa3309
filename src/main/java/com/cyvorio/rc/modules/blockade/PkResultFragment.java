/*
 * Shows the result of one PK match, with the player's column and the opponent's column side by
 * side, both filled from the PkResult passed in the arguments. applyResultStyle recolours both
 * sides and plays music depending on whether isWin is "Y". Class-PK matches, detected from the
 * "bundle_args_from" argument, hide the rank panels and show coins instead. When the result
 * carries a box and pure mode is off, a TreasureBoxFragment goes into a container added to the
 * root view, and closing it may open LevelUpgradeFragment. The exit button, the back key and
 * finish all report completion through resultListener.onSuccess.
 */
package com.cyvorio.rc.modules.blockade;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.AnimationType;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.imageloader.display.target.ImageViewTarget;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.PrefsUtils;
import com.cyvorio.rc.base.bean.IntegralLevel;
import com.cyvorio.rc.base.bean.PkResult;
import com.cyvorio.rc.base.utils.TimeFormatUtils;
import com.cyvorio.rc.modules.blockade.treasure.TreasureBoxFragment;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.student.pk.R;

/**
 * pk结果页
 */
public class PkResultFragment extends BaseFragment<MainNavigationFragment> {

    private String sectionName;
    private PkResult resultInfo;

    private ImageView myIcon;
    private TextView myName;
    private ImageView myLevelIcon;
    private TextView myAddress;
    private TextView myRate;
    private TextView myTime;
    private View myRankLayout;
    private TextView myRank;
    private ImageView myRankIcon;
    private View myRateLayout;
    private ImageView myWin;

    private ImageView otherIcon;
    private TextView otherName;
    private ImageView otherLevelIcon;
    private TextView otherAddress;
    private TextView otherRate;
    private TextView otherTime;
    private View otherRankLayout;
    private TextView otherRank;
    private ImageView otherRankIcon;
    private View otherRateLayout;
    private ImageView otherWin;

    private View panel;
    private View lightView;
    private ImageView hintIcon;
    private TextView addScoreText;
    private TextView addGoldText;
    private TextView upperLimitText;
    private View goldPanel;
    private View exitButton;

    /**
     * Set by the caller through setResultListener. While it is null, the exit button does nothing,
     * but the back key is still consumed.
     */
    private BlockadeCallbacks.Callback2<PkResult> resultListener;

    /**
     * Child fragment showing the result's box. It is created only in onViewCreatedImpl, when its
     * conditions hold.
     */
    private TreasureBoxFragment prizeFragment;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        sectionName = getArguments().getString("bundle_args_sectionName");
        // Either argument may be absent. onCreateViewImpl checks sectionName and resultInfo for
        // null and leaves the layout's default content when they are missing.
        resultInfo = (PkResult) getArguments().getSerializable("bundle_args_result_info");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        if (sectionName != null) {
            getUIFragmentHelper().getTitleBar().setTitle(sectionName);
        }
        // The title bar is restyled before inflating; its background colour is set later by
        // applyResultStyle.
        getUIFragmentHelper().getTitleBar().setTitleColor(0xFFA56B00);
        getUIFragmentHelper().getTitleBar().setBackBtnResource(R.drawable.pk_result_backbtn);
        View view = View.inflate(getActivity(), R.layout.layout_pk_result, null);
        myIcon = (ImageView) view.findViewById(R.id.pk_result_myicon);
        myName = (TextView) view.findViewById(R.id.pk_result_myname);
        myLevelIcon = (ImageView) view.findViewById(R.id.pk_result_mylevel_img);
        myAddress = (TextView) view.findViewById(R.id.pk_result_myaddress);
        myRate = (TextView) view.findViewById(R.id.pk_result_myrate);
        myTime = (TextView) view.findViewById(R.id.pk_result_mytime);
        myRankLayout = view.findViewById(R.id.pk_result_myrank_layout);
        myRank = (TextView) view.findViewById(R.id.pk_result_myrank);
        myRankIcon = (ImageView) view.findViewById(R.id.pk_result_myrank_icon);
        myRateLayout = view.findViewById(R.id.pk_result_rate_layout_my);
        myWin = (ImageView) view.findViewById(R.id.pk_result_mywin);

        otherIcon = (ImageView) view.findViewById(R.id.pk_result_othericon);
        otherName = (TextView) view.findViewById(R.id.pk_result_othername);
        otherLevelIcon = (ImageView) view.findViewById(R.id.pk_result_otherlevel_img);
        otherAddress = (TextView) view.findViewById(R.id.pk_result_otheraddress);
        otherRate = (TextView) view.findViewById(R.id.pk_result_otherrate);
        otherTime = (TextView) view.findViewById(R.id.pk_result_othertime);
        otherRankLayout = view.findViewById(R.id.pk_result_otherrank_layout);
        otherRank = (TextView) view.findViewById(R.id.pk_result_otherrank);
        otherRankIcon = (ImageView) view.findViewById(R.id.pk_result_otherrank_icon);
        otherRateLayout = view.findViewById(R.id.pk_result_rate_layout_other);
        otherWin = (ImageView) view.findViewById(R.id.pk_result_otherwin);

        View myRankPanel = view.findViewById(R.id.pk_result_myrank_panel);
        View otherRankPanel = view.findViewById(R.id.pk_result_otherrank_panel);
        // Class PK hides both rank panels, so the rank values filled in below stay invisible in
        // that mode.
        myRankPanel.setVisibility(isFromClassPk() ? View.GONE : View.VISIBLE);
        otherRankPanel.setVisibility(isFromClassPk() ? View.GONE : View.VISIBLE);

        panel = view.findViewById(R.id.pk_result_panel);
        lightView = view.findViewById(R.id.pk_result_light);
        hintIcon = (ImageView) view.findViewById(R.id.pk_result_hint);
        addGoldText = (TextView) view.findViewById(R.id.pk_result_addGold);
        upperLimitText = (TextView) view.findViewById(R.id.upper_limit_text);//上限
        goldPanel = view.findViewById(R.id.pk_result_gold_panel);
        addScoreText = (TextView) view.findViewById(R.id.pk_result_addScore);
        exitButton = view.findViewById(R.id.pk_result_exit);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (resultListener != null) {
                    if (resultInfo != null) {
                        // equalsIgnoreCase treats "y" or "Y" as a win; null or any other value is
                        // tracked as a loss.
                        if ("Y".equalsIgnoreCase(resultInfo.isWin)) {
                            AnalyticsUtils.trackEventName("b_pk_result_win");
                        } else {
                            AnalyticsUtils.trackEventName("b_pk_result_lose");
                        }
                    }
                    // Completion is handed to the caller; this handler does not close the fragment
                    // itself.
                    resultListener.onSuccess();
                }
            }
        });
        if (resultInfo != null) {
            // Score and coins are shown with a leading plus; for example, an addIntegral of 5
            // reads "+5".
            addScoreText.setText("+" + resultInfo.addIntegral);

            //班级pk时显示金币
            if (isFromClassPk()) {
                addGoldText.setText("+" + resultInfo.addCoins);
            } else {
                // Outside class PK the coin panel is hidden entirely, so addGoldText keeps its
                // layout value.
                goldPanel.setVisibility(View.GONE);
            }

            // An empty or null upperLimit leaves whatever the layout already shows in
            // upperLimitText.
            if (!TextUtils.isEmpty(resultInfo.upperLimit)) {
                upperLimitText.setText(resultInfo.upperLimit);
            }

            if (resultInfo.userName != null) {
                myName.setText(resultInfo.userName);
            }
            ImageLoader.getInstance().loadImage(resultInfo.headPhoto, new ImageViewTarget(myIcon), R.drawable.default_student, null);
            if (resultInfo.school != null) {
                myAddress.setText(resultInfo.school);
            }
            // gradeId is turned into a string before the level drawable lookup; for example, 3
            // becomes "3".
            myLevelIcon.setImageResource(AppUtils.getLevelDrawableId("" + resultInfo.gradeId));
            myRate.setText(resultInfo.rightRate + "%");
            String timeText = TimeFormatUtils.formatTime(resultInfo.spendTime);
            // formatTime may return null, in which case a fixed placeholder text is shown instead
            // of a time.
            myTime.setText(timeText == null ? "未知" : timeText);
            myRank.setText(resultInfo.rank + "");

            if (resultInfo.pkUserName != null) {
                otherName.setText(resultInfo.pkUserName);
            }
            ImageLoader.getInstance().loadImage(resultInfo.pkHeadPhoto, new ImageViewTarget(otherIcon), R.drawable.default_student, null);
            if (resultInfo.pkSchool != null) {
                otherAddress.setText(resultInfo.pkSchool);
            }
            otherLevelIcon.setImageResource(AppUtils.getLevelDrawableId("" + resultInfo.pkGradeId));
            otherRate.setText(resultInfo.pkRightRate + "%");
            String otherTimeText = TimeFormatUtils.formatTime(resultInfo.pkSpendTime);
            otherTime.setText(otherTimeText == null ? "未知" : otherTimeText);
            otherRank.setText(resultInfo.pkRank + "");

            // Runs last, so the win and lose drawables override the layout defaults of every view
            // bound above.
            applyResultStyle("Y".equalsIgnoreCase(resultInfo.isWin) ? true : false);
        }

        // Adds an empty FrameLayout with the fl_id_empty id to the root view. onViewCreatedImpl
        // later replaces the treasure box into that id, so the container has to be added here,
        // before that transaction runs.
        if (getRootView() != null && resultInfo != null && resultInfo.box != null) {
            FrameLayout flRoot = new FrameLayout(getActivity());
            flRoot.setId(com.cyvorio.exercise.R.id.fl_id_empty);
            getRootView().addView(flRoot);
        }
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // The box is shown only when the per-user pure-mode preference is false (also the default
        // when unset) and the result carries a box. The preference key is "config_setting_is_pure"
        // followed by the current user name.
        if (!PrefsUtils.getBoolean("config_setting_is_pure" + AppUtils.getUserName(), false)
                && resultInfo != null && resultInfo.box != null) {
            Bundle prizeArgs = new Bundle();
            prizeArgs.putSerializable("prize_key", resultInfo.box);
            prizeFragment = BaseFragment.newFragment(getActivity(), TreasureBoxFragment.class);
            prizeFragment.setArguments(prizeArgs);
            // ANIM_NONE makes the box appear over the result without a fragment transition
            // animation.
            prizeFragment.setAnimationType(AnimationType.ANIM_NONE);
            prizeFragment.setListener(new TreasureBoxFragment.PrizeClosedListener() {
                @Override
                public void onClosed(IntegralLevel integralLevel) {
                    // Only an upgrade opens LevelUpgradeFragment; a null level, or one without an
                    // upgrade, just leaves the result page showing.
                    if (integralLevel != null && integralLevel.isUpgrade) {
                        LevelUpgradeFragment upgradeFragment = BaseFragment.newFragment(getActivity(), LevelUpgradeFragment.class);
                        upgradeFragment.setAnimationType(AnimationType.ANIM_NONE);
                        upgradeFragment.setUpgradeInfo(integralLevel);
                        showFragment(upgradeFragment);
                    }
                }
            });
            // The child fragment manager ties the box's lifecycle to this fragment rather than to
            // the activity.
            FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(com.cyvorio.exercise.R.id.fl_id_empty, prizeFragment);
            ft.commit();
        }
    }

    /**
     * Styles both columns for the outcome. A win plays the win track, sets the title and panel
     * colour, spins lightView, and points the player's rank icon up and the opponent's down. A
     * loss plays the lost track, uses a different colour, leaves lightView still and hides both
     * rank icons. Each branch sets every column background, so one call after binding is enough.
     */
    private void applyResultStyle(boolean win) {
        if (win) {
            getUIFragmentHelper().playMusic("music/winwinwin.mp3", false);
            //胜利样式
            getUIFragmentHelper().getTitleBar().setTitleBgColor(0xFFFFE06A);
            panel.setBackgroundColor(0xFFFFE06A);
            hintIcon.setImageResource(R.drawable.pk_result_success_hint);
            // LinearInterpolator keeps the rotation at constant speed, without easing in or out.
            Animation rotAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_rotate);
            rotAnim.setInterpolator(new LinearInterpolator());
            lightView.startAnimation(rotAnim);

            myRateLayout.setBackgroundResource(R.drawable.pk_result_layout_win);
            myRate.setBackgroundResource(R.drawable.pk_result_rate_win);
            myTime.setBackgroundResource(R.drawable.pk_result_rate_win);
            myRankLayout.setBackgroundResource(R.drawable.pk_result_rate_win);
            myRankIcon.setImageResource(R.drawable.pk_result_myrank_icon_up);

            otherRateLayout.setBackgroundResource(R.drawable.pk_result_layout_fail);
            otherRate.setBackgroundResource(R.drawable.pk_result_rate_fail);
            otherTime.setBackgroundResource(R.drawable.pk_result_rate_fail);
            otherRankLayout.setBackgroundResource(R.drawable.pk_result_rate_fail);
            otherRankIcon.setImageResource(R.drawable.pk_result_myrank_icon_down);

            // The win and failure badges trade places between the two columns in the lose branch
            // below.
            myWin.setImageResource(R.drawable.classpk_win);
            otherWin.setImageResource(R.drawable.classpk_failure);


        } else {
            getUIFragmentHelper().playMusic("music/battle_lost_02.mp3", false);
            //失败样式
            getUIFragmentHelper().getTitleBar().setTitleBgColor(0xFFFFE682);
            panel.setBackgroundColor(0xFFFFE682);

            hintIcon.setImageResource(R.drawable.pk_result_fail_hint);

            myRateLayout.setBackgroundResource(R.drawable.pk_result_layout_fail);
            otherRateLayout.setBackgroundResource(R.drawable.pk_result_layout_win);
            myRateLayout.setBackgroundResource(R.drawable.pk_result_layout_fail);
            myRate.setBackgroundResource(R.drawable.pk_result_rate_fail);
            myTime.setBackgroundResource(R.drawable.pk_result_rate_fail);
            myRankLayout.setBackgroundResource(R.drawable.pk_result_rate_fail);
            // On a loss the rank arrows are hidden rather than swapped.
            myRankIcon.setVisibility(View.GONE);

            otherRateLayout.setBackgroundResource(R.drawable.pk_result_layout_win);
            otherRate.setBackgroundResource(R.drawable.pk_result_rate_win);
            otherTime.setBackgroundResource(R.drawable.pk_result_rate_win);
            otherRankLayout.setBackgroundResource(R.drawable.pk_result_rate_win);
            otherRankIcon.setVisibility(View.GONE);

            myWin.setImageResource(R.drawable.classpk_failure);
            otherWin.setImageResource(R.drawable.classpk_win);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key even when there is no listener, leaving the
        // navigation to the listener.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (resultListener != null) {
                resultListener.onSuccess();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        // The listener is notified after the base finish, so it also runs when the page is closed
        // by some path other than the exit button.
        super.finish();
        if (resultListener != null) {
            resultListener.onSuccess();
        }
    }

    public void setResultListener(BlockadeCallbacks.Callback2<PkResult> resultListener) {
        this.resultListener = resultListener;
    }

    private boolean isFromClassPk() {
        // Reads the arguments on every call. A missing "bundle_args_from" entry yields null, which
        // counts as not class PK.
        return "params_from_classPk".equals(getArguments().getString("bundle_args_from"));
    }
}
