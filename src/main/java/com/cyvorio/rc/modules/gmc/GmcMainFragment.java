/*
 * Shows the brain-challenge home screen: a title bar with a certificate icon and a menu entry,
 * plus panels that open the mission, grade-selection or rank screens. Data loads start with
 * loadDefaultData when the view is created, and again whenever the fragment becomes visible while
 * no load is running. onProcess builds a GET request to the main URL, and onGet writes the
 * returned progress text and may show a reward dialog. The chosen grade level is kept in the
 * "pref_gmc_level" preference: the through-panel click handler reads it and the grade dialog
 * listener writes it, so the grade dialog appears only until a level has been saved.
 */
package com.cyvorio.rc.modules.gmc;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseDialogFragment;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.PrefsUtils;
import com.cyvorio.rc.base.bean.AppConfig;
import com.cyvorio.rc.base.bean.CodeInfo;
import com.cyvorio.rc.base.bean.GmcMainBean;
import com.cyvorio.rc.base.bean.GradeListResult;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.unlock.dialog.RewardDialog;
import com.cyvorio.rc.modules.unlock.dialog.SelectGradeDialog;
import com.cyvorio.rc.modules.extra.RankPagerFragment;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.studycard.GmcMissionFragment;
import com.cyvorio.rc.student.pk.R;

public class GmcMainFragment extends BaseFragment<MainNavigationFragment> {

    @AttachViewId(R.id.tv_gmc_main_through_progress)
    private TextView throughProgressText;

    @AttachViewId(R.id.rl_gmc_main_through_panel)
    private View throughPanel;

    @AttachViewId(R.id.rl_gmc_main_pk_panel)
    private View pkPanel;

    @AttachViewId(R.id.rl_gmc_main_task)
    private ViewGroup taskPanel;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        getUIFragmentHelper().getTitleBar().setTitle("脑力达人");
        getUIFragmentHelper().getTitleBar().setTitleColor(Color.WHITE);
        getUIFragmentHelper().getTitleBar().setTitleBgColor(Color.TRANSPARENT);
        // The certificate icon goes on the left as a compound drawable, and setBounds to its
        // minimum size comes first because setCompoundDrawables, unlike the WithIntrinsicBounds
        // variant, draws a drawable only within the bounds it already has.
        TextView view = getUIFragmentHelper().getTitleBar().getTextView();
        Drawable certDrawable = getResources().getDrawable(R.drawable.cert);
        certDrawable.setBounds(0, 0, certDrawable.getMinimumWidth(), certDrawable.getMinimumHeight());
        view.setCompoundDrawables(certDrawable, null, null, null);
        view.setCompoundDrawablePadding(5);

        // The menu entry opens GmcTaskFragment on top of this fragment.
        getUIFragmentHelper().getTitleBar().setMenuText("荣誉证书", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GmcTaskFragment fragment =
                        newFragment(getActivity(), GmcTaskFragment.class);
                showFragment(fragment);
            }
        });
        getRootView().setBackgroundDrawable(getResources().getDrawable(R.drawable.payment_bg));
        return View.inflate(getActivity(), R.layout.layout_gmc_main, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        // The content view is made transparent so that the payment background set on the root view
        // in onCreateViewImpl shows behind it.
        getContentView().setBackgroundColor(Color.TRANSPARENT);
        super.onViewCreatedImpl(view, savedInstanceState);
        throughPanel.setOnClickListener(panelClickListener);
        pkPanel.setOnClickListener(panelClickListener);
        taskPanel.setOnClickListener(panelClickListener);
        // This is a placeholder until onGet replaces it with the server's progress text.
        throughProgressText.setText("0/0");
        loadDefaultData(2);
    }

    @Override
    public void setVisibleToUser(boolean visibleToUser) {
        super.setVisibleToUser(visibleToUser);
        // Reloading each time the fragment becomes visible keeps the progress and reward status
        // current, and the isLoading check stops a second request from starting while one is still
        // running.
        if (visibleToUser && !isLoading()) {
            loadDefaultData(2);
        }
    }

    @Override
    protected Animation getAnimationIn() {
        return null;
    }

    /**
     * Routes panel taps by view id, either to the mission flow or to the rank pager.
     */
    private View.OnClickListener panelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RankPagerFragment rankFragment;
            BaseFragment fragment;
            switch (v.getId()) {
                case R.id.rl_gmc_main_through_panel:
                    // -1 is the default when no grade has been saved, so it leads to the dialog
                    // branch. A saved level (1 to 3 from gradeSelectListener) goes straight to the
                    // mission screen.
                    int level = PrefsUtils.getInt("pref_gmc_level", -1);
                    if (level != -1) {
                        Bundle args = new Bundle();
                        args.putInt("args_level", level);
                        // Study-card users get GmcMissionFragment and everyone else gets
                        // MissionFragment; both receive the same args_level bundle.
                        if (PrefsUtils.getBoolean("isStudyCardUser",false)){
                            fragment = newFragment(getActivity(), GmcMissionFragment.class);
                        }else{
                            fragment = newFragment(getActivity(), MissionFragment.class);
                        }
                        fragment.setArguments(args);
                        showFragment(fragment);
                    } else {
                        // The dialog's result arrives in gradeSelectListener, which saves the
                        // level and opens the mission screen itself.
                        SelectGradeDialog dialog = (SelectGradeDialog) BaseDialog.createCenterDialog(getActivity(), SelectGradeDialog.class, 0);
                        dialog.setAnimStyle(null);
                        dialog.setGradeSelectListener(gradeSelectListener);
                        dialog.show(GmcMainFragment.this);
                    }
                    break;
                case R.id.rl_gmc_main_task:
                    AnalyticsUtils.trackEventName("b_sony_rank");
                    rankFragment = newFragment(getActivity(), RankPagerFragment.class);
                    showFragment(rankFragment);
                    break;
            }
        }
    };

    /**
     * Maps the tapped layout to a level: the second layout gives 2, the third gives 3, and any
     * other id keeps the default of 1. For example, tapping the third layout saves 3 to the
     * preference, so later taps on the through panel skip the dialog and open the mission screen
     * with args_level 3.
     */
    private SelectGradeDialog.OnGradeSelectListener gradeSelectListener = new SelectGradeDialog.OnGradeSelectListener() {
        @Override
        public void onGradeSelected(SelectGradeDialog dialog, int viewId, GradeListResult.GradeItem item) {
            int level = 1;
            switch (viewId) {
                case R.id.gmc_select_grade_layout_second:
                    level = 2;
                    break;
                case R.id.gmc_select_grade_layout_third:
                    level = 3;
                    break;
            }
            PrefsUtils.putInt("pref_gmc_level", level);
            Bundle args = new Bundle();
            args.putInt("args_level", level);
            // Unlike the direct path from the through panel, this bundle also carries the selected
            // grade item's progress and medal level.
            args.putString("args_progress", item.progress);
            args.putInt("args_medal", item.medalLevel);
            BaseFragment fragment;
            if (PrefsUtils.getBoolean("isStudyCardUser",false)){
                fragment = newFragment(getActivity(), GmcMissionFragment.class);
            }else{
                fragment = newFragment(getActivity(), MissionFragment.class);
            }
            fragment.setArguments(args);
            showFragment(fragment);
            // The dialog is dismissed only after the next fragment has been shown.
            dialog.dismiss();
        }
    };

    @Override
    public DataResponse onProcess(int action, int loadType, Object... objects) {
        String url = ApiUrls.getGmcMainUrl();
        return new RequestBuilder<>().get(url, new GmcMainBean(), -1L);
    }

    @Override
    public void onGet(int action, int loadType, DataResponse response, Object... objects) {
        super.onGet(action, loadType, response, objects);
        // The cast relies on onProcess having passed a GmcMainBean as the response template.
        GmcMainBean result = (GmcMainBean) response;
        throughProgressText.setText(result.progress);
        // Only a rewardStatus of exactly 1 shows the dialog, and the dialog gets no PopWindowInfo
        // here.
        if (result.rewardStatus == 1) {
            showRewardDialog(null);
        }
    }

    /**
     * Shows a centred reward dialog that closes on an outside touch, then starts the reward-code
     * request; that request runs whether or not the user closes the dialog.
     */
    private void showRewardDialog(AppConfig.PopWindowInfo info) {
        RewardDialog rewardDialog = (RewardDialog) BaseDialog.createCenterDialog(getActivity(), RewardDialog.class, 30);
        rewardDialog.setRewardInfo(info);
        rewardDialog.setOnCancelListener(new BaseDialogFragment.OnCancelListener() {
            @Override
            public void onCancel(BaseDialogFragment<?> dialog) {
            }
        });
        rewardDialog.setCanceledOnTouchOutside(true);
        rewardDialog.show(this);
        // Report the reward on a background thread; the response is not used
        new Thread(new Runnable() {
            @Override
            public void run() {
                RequestBuilder<CodeInfo> builder = new RequestBuilder<CodeInfo>();
                String url = ApiUrls.getRewardCodeUrl();
                String codeType = ApiUrls.getRewardCodeType();
                CodeInfo codeInfo = builder.post(url, null, codeType, new CodeInfo());
            }
        }).start();
    }
}
