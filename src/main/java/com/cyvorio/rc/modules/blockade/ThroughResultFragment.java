/*
 * Shows the outcome of one level run, using the WipedWrongResult and section details passed in the
 * arguments. Whether the run passed and whether it came from a class PK choose the colours, sound,
 * medal image and button text. When the result carries a box, a TreasureBoxFragment is put into a
 * container added to the root view, and closing it can lead to a level-up page. The other button
 * fetches the section's rank list and shows it in a popup. Choosing an entry there, continuing,
 * pressing back or finishing are all reported to the ResultListener.
 */
package com.cyvorio.rc.modules.blockade;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.AnimationType;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.imageloader.display.target.ImageViewTarget;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.PrefsUtils;
import com.cyvorio.rc.base.bean.HomeworkRankInfo;
import com.cyvorio.rc.base.bean.IntegralLevel;
import com.cyvorio.rc.base.bean.WipedWrongResult;
import com.cyvorio.rc.base.database.model.UserItem;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.base.utils.TimeFormatUtils;
import com.cyvorio.rc.modules.blockade.treasure.TreasureBoxFragment;
import com.cyvorio.rc.modules.blockade.list.PkListAdapter;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.modules.util.DialogHelper;
import com.cyvorio.rc.student.pk.R;

import java.util.List;

/**
 * 闯关结果
 */
public class ThroughResultFragment extends BaseFragment<MainNavigationFragment> {

    private ImageView myIconView;
    private TextView myNameText;
    private TextView myLevelText;
    private TextView mySchoolText;
    private TextView myRankText;
    private View lightView;
    private ImageView hintImage;
    private TextView rightRateText;
    private TextView rightRatePercentText;
    private TextView spendTimeText;
    private TextView addIntegralText;
    private TextView continueButton;
    private View otherButton;
    private View resultPanel;
    /**
     * sectionId and gameEra both go into the rank-list URL built in onProcess; gameEra is read
     * earlier, in onCreateImpl.
     */
    private String sectionId;
    private String sectionName;
    private String gameEra;
    private WipedWrongResult resultInfo;

    /**
     * Replaced by a new popup on each successful rank-list load; it is used to block repeat loads
     * and to be dismissed when an opponent is chosen.
     */
    private PopupWindow popupWindow;

    /**
     * Every use is null-checked; if it was never set, continuing and back presses do nothing
     * beyond their own handling.
     */
    private ResultListener resultListener;

    /**
     * Both buttons share this listener, which dispatches on the view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.through_continue:
                    AnalyticsUtils.trackEventName("b_pk_result_ok");
                    if (resultListener != null) {
                        resultListener.onContinue();
                    }
                    break;
                case R.id.through_other:
                    // While the rank popup is showing, another tap is ignored, so no second
                    // request or second popup is made.
                    if (popupWindow != null) {
                        if (popupWindow != null && popupWindow.isShowing()) {
                            return;
                        }
                    }
                    loadDefaultData(2);
                    break;
            }
        }
    };

    private PkListAdapter.PkListener pkListListener = new PkListAdapter.PkListener() {
        @Override
        public void onChallenge(HomeworkRankInfo.RankItem rankItem) {
            // The popup is closed before the chosen rank item is passed on, so it does not stay
            // above the next page.
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            if (resultListener != null) {
                AnalyticsUtils.trackEventName("b_pk_result_pklist");
                resultListener.onPkSelected(rankItem);
            }
        }
    };

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        // getArguments must not be null here or in onCreateViewImpl, because both read from it
        // directly.
        gameEra = getArguments().getString("bundle_args_pk_gameEra");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        getUIFragmentHelper().getTitleBar().setBackBtnResource(R.drawable.pk_result_backbtn);
        getUIFragmentHelper().getTitleBar().setTitleColor(0xFFA56B00);
        sectionId = getArguments().getString("bundle_args_sectionId");
        sectionName = getArguments().getString("bundle_args_sectionName");
        // The result must be in the arguments, since its fields are read without a null check
        // below.
        resultInfo = (WipedWrongResult) getArguments().getSerializable("bundle_args_result_info");
        getTitleBar().setTitle(sectionName);

        View layout = View.inflate(getActivity(), R.layout.layout_through_result, null);
        myIconView = (ImageView) layout.findViewById(R.id.through_result_myicon);
        myNameText = (TextView) layout.findViewById(R.id.through_result_myname);
        myLevelText = (TextView) layout.findViewById(R.id.through_result_mylevel);
        mySchoolText = (TextView) layout.findViewById(R.id.through_result_myschool);
        myRankText = (TextView) layout.findViewById(R.id.through_result_myrank);
        lightView = layout.findViewById(R.id.through_result_light);
        hintImage = (ImageView) layout.findViewById(R.id.through_result_hint);
        rightRateText = (TextView) layout.findViewById(R.id.through_result_rightrate);
        rightRatePercentText = (TextView) layout.findViewById(R.id.through_result_rightrate_percent);
        spendTimeText = (TextView) layout.findViewById(R.id.through_result_spendtime);
        addIntegralText = (TextView) layout.findViewById(R.id.through_result_addintegral);
        continueButton = (TextView) layout.findViewById(R.id.through_continue);
        otherButton = layout.findViewById(R.id.through_other);
        resultPanel = layout.findViewById(R.id.through_result_panel);
        // INVISIBLE for a class PK keeps the top area's space; GONE otherwise removes it from the
        // layout.
        layout.findViewById(R.id.through_result_top).setVisibility(isFromClassPk() ? View.INVISIBLE : View.GONE);

        UserItem userItem = AppUtils.getUserInfo();
        ImageLoader.getInstance().loadImage(userItem.headPhoto, new ImageViewTarget(myIconView), R.drawable.default_student, null);
        myNameText.setText(userItem.userName);
        myLevelText.setText("LV." + resultInfo.gradeId);
        mySchoolText.setText(userItem.school);
        myRankText.setText("" + resultInfo.rank + "名");
        // The cast truncates, so a rightRate of 87.9 shows as "87"; spendTime is also cut to whole
        // units before formatting.
        rightRateText.setText("" + (int) resultInfo.rightRate);
        spendTimeText.setText(TimeFormatUtils.formatTime((int) resultInfo.spendTime));
        addIntegralText.setText("+" + resultInfo.addIntegral + "分");
        continueButton.setOnClickListener(clickListener);
        otherButton.setOnClickListener(clickListener);

        // The fail styling applies only when pass is not "Y" (case-insensitive) and the run is not
        // a class PK; a failed class PK run still takes the win branch.
        if (!"Y".equalsIgnoreCase(resultInfo.pass) && !isFromClassPk()) {

            AnalyticsUtils.trackEventName("b_pk_level_lose");
            getUIFragmentHelper().playAudio("music/battle_lost_02.mp3", false);

            getUIFragmentHelper().getTitleBar().setTitleBgColor(-6526);
            resultPanel.setBackgroundColor(-6526);
            rightRateText.setTextColor(0xFFFFFFFF);
            rightRatePercentText.setTextColor(0xFFFFFFFF);
            hintImage.setImageResource(R.drawable.throuth_result_fail_hint);
            continueButton.setText("重新闯关");
            otherButton.setVisibility(View.GONE);
        } else {
            AnalyticsUtils.trackEventName("b_pk_level_win");
            //播放胜利音效
            getUIFragmentHelper().playAudio("music/winwinwin.mp3", false);
            getUIFragmentHelper().getTitleBar().setTitleBgColor(-8086);
            resultPanel.setBackgroundColor(-8086);
            rightRateText.setTextColor(Color.rgb(255, 111, 85));
            rightRatePercentText.setTextColor(Color.rgb(255, 111, 85));
            // Any medalType other than 0, 1 or 2 falls back to the gold image.
            switch (resultInfo.medalType) {
                case 0:
                    hintImage.setImageResource(R.drawable.throuth_result_win_glod);
                    break;
                case 1:
                    hintImage.setImageResource(R.drawable.throuth_result_win_silver);
                    break;
                case 2:
                    hintImage.setImageResource(R.drawable.throuth_result_win_brzone);
                    break;
                default:
                    hintImage.setImageResource(R.drawable.throuth_result_win_glod);
                    break;
            }
            otherButton.setVisibility(View.VISIBLE);
            Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_rotate);
            // A linear interpolator keeps the light rotating at a steady speed instead of easing
            // in and out.
            anim.setInterpolator(new LinearInterpolator());
            lightView.startAnimation(anim);
            continueButton.setText("继续闯关");
            // For a class PK, this overrides the medal image, hides the other button and changes
            // the continue text.
            if (isFromClassPk()) {
                hintImage.setImageResource(R.drawable.classpk_result_done);
                otherButton.setVisibility(View.GONE);
                continueButton.setText("确认");
            }
        }

        // The empty container must exist before onViewCreatedImpl commits the treasure-box
        // transaction into the same id.
        if (getRootView() != null && resultInfo.box != null) {
            FrameLayout container = new FrameLayout(getActivity());
            container.setId(com.cyvorio.exercise.R.id.fl_id_empty);
            getRootView().addView(container);
        }

        return layout;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // In pure mode the treasure box is skipped entirely, even if the result carries one.
        if(!PrefsUtils.getBoolean("config_setting_is_pure" + AppUtils.getUserName(), false)){
            if (resultInfo.box != null) {
                Bundle args = new Bundle();
                args.putSerializable("prize_key", resultInfo.box);
                TreasureBoxFragment fragment = newFragment(getActivity(), TreasureBoxFragment.class);
                fragment.setArguments(args);
                fragment.setAnimationType(AnimationType.ANIM_NONE);
                fragment.setListener(new TreasureBoxFragment.PrizeClosedListener() {
                    @Override
                    public void onClosed(IntegralLevel integralLevel) {
                        // A null level or one without an upgrade does nothing more once the box
                        // closes.
                        if (integralLevel != null && integralLevel.isUpgrade) { //升级
                            LevelUpgradeFragment levelUpgradeFragment = BaseFragment.newFragment(getActivity(), LevelUpgradeFragment.class);
                            levelUpgradeFragment.setAnimationType(AnimationType.ANIM_NONE);
                            levelUpgradeFragment.setUpgradeInfo(integralLevel);
                            showFragment(levelUpgradeFragment);
                        }
                    }
                });
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.replace(com.cyvorio.exercise.R.id.fl_id_empty, fragment);
                transaction.commit();
            }
        }

    }

    @Override
    public DataResponse onProcess(int type, int what, Object... params) {
        String url = ApiUrls.getSectionPkUrl(sectionId, gameEra);
        return new RequestBuilder<>().get(url, new HomeworkRankInfo(), -1L);
    }

    @Override
    public void onGet(int type, int what, DataResponse dataResult, Object... params) {
        super.onGet(type, what, dataResult, params);
        // The instanceof test also rejects null.
        if (dataResult != null && dataResult instanceof HomeworkRankInfo) {
            List<HomeworkRankInfo.RankItem> pkList = ((HomeworkRankInfo) dataResult).rankList;
            // A new popup is built from the loaded rank list each time and anchored at the top of
            // the window.
            popupWindow = DialogHelper.showThroughResultPopup(getActivity(), sectionId, gameEra, pkList, pkListListener);
            popupWindow.setAnimationStyle(com.cyvorio.exercise.R.style.DialogAnim);
            if (popupWindow != null && !popupWindow.isShowing()) {
                popupWindow.showAtLocation(resultPanel.getRootView(), Gravity.TOP, 0, 0);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and handled as a continue, so super's back handling does not run for
        // this key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (resultListener != null) {
                resultListener.onContinue();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        // Finishing also reports onContinue, after the base class has done its own finish.
        super.finish();
        if (resultListener != null) {
            resultListener.onContinue();
        }
    }

    public void setResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
    }

    private boolean isFromClassPk() {
        // If the argument is missing, getString returns null and the run counts as not from a
        // class PK.
        return "params_from_classPk".equals(getArguments().getString("bundle_args_from"));
    }

    /**
     * onContinue is used for continue, back and finish; onPkSelected is used for an opponent
     * picked from the rank popup.
     */
    public interface ResultListener {
        void onContinue();
        void onPkSelected(HomeworkRankInfo.RankItem challengeItem);
    }
}
