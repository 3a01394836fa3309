/*
 * Loads the graded course summary from the booker index URL and shows one of eight pages as a
 * child fragment inside this screen. onProcess builds the request, onGet stores the result in
 * mainInfo, and showPageByState maps its flags to pageType, adjusts the header views and swaps in
 * the matching page fragment. Each child page gets the summary under "params_data" and this
 * fragment as its GradedActionListener, so the page's buttons call back into the open* methods
 * below. Reloads come from view creation, lazy loading and several broadcast actions, and all of
 * them pass id 2. The more icon toggles a pop-up window whose entries open retest, study, class
 * group and invite pages.
 */
package com.cyvorio.rc.modules.graded;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.ToastUtil;
import com.cyvorio.rc.base.bean.MissionDetailInfo;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.modules.graded.payment.GradedTestDialog;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.DebouncedClickListener;
import com.cyvorio.rc.widgets.SnowFall;

public class GradedMainFragment extends BaseFragment<MainNavigationFragment> implements GradedActionListener {
    @AttachViewId(R.id.iv_more)
    ImageView moreIcon;
    @AttachViewId(R.id.iv_back)
    ImageView backIcon;
    @AttachViewId(R.id.rl_window)
    RelativeLayout windowLayout;
    @AttachViewId(R.id.tv_ability)
    TextView abilityText;
    @AttachViewId(R.id.tv_study)
    TextView studyText;
    @AttachViewId(R.id.v_class)
    View classView;
    @AttachViewId(R.id.tv_class)
    TextView classText;
    @AttachViewId(com.cyvorio.exercise.R.id.rl_top)
    RelativeLayout topLayout;
    @AttachViewId(com.cyvorio.exercise.R.id.snow_view)
    SnowFall snowView;
    @AttachViewId(R.id.iv_graded_invite_box)
    ImageView inviteBox;
    @AttachViewId(R.id.fl_xiyou_bg_panel)
    FrameLayout xiyouPanel;

    /**
     * Latest summary from onGet. It is null until the first response arrives, which is why the
     * ability entry checks it before use.
     */
    private MissionDetailInfo mainInfo;
    private BaseFragment currentFragment;
    /**
     * Set by showPageByState to a value from 1 to 8 before the switch reads it, so the initial 1
     * is always overwritten.
     */
    private int pageType = 1;
    /**
     * What toggleWindow believes about windowLayout's visibility; the rl_window tap resets it to
     * false when it hides the window.
     */
    private boolean windowVisible;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setTitleStyle(TITLE_STYLE_NONE);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_graded_main, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        moreIcon.setOnClickListener(clickListener);
        abilityText.setOnClickListener(clickListener);
        studyText.setOnClickListener(clickListener);
        classText.setOnClickListener(clickListener);
        inviteBox.setOnClickListener(clickListener);

        windowLayout.setOnClickListener(clickListener);
        backIcon.setOnClickListener(clickListener);
        // Every load in this class passes 2, the id onGet checks before notifying the camp, so
        // each response refreshes the camp and rebuilds the page.
        loadDefaultData(2);
    }

    @Override
    public DataResponse onProcess(int id, int what, Object... params) {
        // id, what and params are ignored. Each call issues the same GET for the booker index and
        // parses it into a fresh MissionDetailInfo.
        String urlString = ApiUrls.getBookerIndexUrl();
        return new RequestBuilder<MissionDetailInfo>().get(urlString, new MissionDetailInfo(), -1L);
    }

    @Override
    public void onGet(int id, int what, DataResponse response, Object... params) {
        super.onGet(id, what, response, params);

        // The cast relies on the response being the MissionDetailInfo built in onProcess;
        // showPageByState then reads its fields directly.
        mainInfo = (MissionDetailInfo) response;
        if (2 == id) {
            GradedNotifier.notifyRefreshCamp(this, mainInfo);
        }
        showPageByState();
    }

    private void showPageByState() {
        // The summary is handed to the chosen page under "params_data"; GradedPayFragment, for
        // one, reads it back from its arguments with that key.
        Bundle bundle = new Bundle();
        bundle.putSerializable("params_data", mainInfo);
        // The checks run in a fixed order and the first match wins. A bought course gives 4 if it
        // can upgrade, else 5 if finished, else 3. Otherwise paid without joining gives 8, then
        // expired 6, experience 7, evaluated 2, and anything else 1. For example, isBuy false,
        // isPay true and isJoinWx false gives 8 even when isExpired is also true.
        if (mainInfo.isBuy) {
            // 已经付费
            if (mainInfo.canUpgrade) {
                pageType = 4;
            } else if (mainInfo.isFinished) {
                pageType = 5;
            } else {
                pageType = 3;
            }
        } else if (mainInfo.isPay && !mainInfo.isJoinWx) {
            pageType = 8;
        } else if (mainInfo.isExpired) {
            pageType = 6;
        } else if (mainInfo.isExperience) {
            pageType = 7;
        } else if (mainInfo.isEvaluated) {
            pageType = 2;
        } else {
            pageType = 1;
        }
        // Snow is cleared on every refresh so that only the expired page, which restarts it, shows
        // it.
        snowView.setVisibility(View.GONE);
        snowView.stop();
        // Cases set header visibility one by one, and a view a case does not touch keeps its
        // previous state. Case 7 leaves xiyouPanel and windowLayout as they were, and only case 6
        // hides windowLayout.
        switch (pageType) {

            case 1:// 未完成测试
            {
                xiyouPanel.setVisibility(View.VISIBLE);
                moreIcon.setVisibility(View.GONE);
                topLayout.setVisibility(View.VISIBLE);
                classView.setVisibility(View.VISIBLE);
                classText.setVisibility(View.VISIBLE);
                GradedUnfinishHomeFragment fragment = BaseFragment.newFragment(getActivity(),
                        GradedUnfinishHomeFragment.class);
                fragment.setArguments(bundle);
                fragment.setListener(this);
                currentFragment = fragment;
                break;
            }
            case 2:// 测试完成，未付款
            {
                xiyouPanel.setVisibility(View.VISIBLE);
                moreIcon.setVisibility(View.GONE);
                topLayout.setVisibility(View.VISIBLE);
                classView.setVisibility(View.VISIBLE);
                classText.setVisibility(View.VISIBLE);
                GradedFinishUnfinishFragment finishUnfinishFragment = BaseFragment
                        .newFragment(getActivity(), GradedFinishUnfinishFragment.class);
                finishUnfinishFragment.setArguments(bundle);
                finishUnfinishFragment.setListener(this);
                currentFragment = finishUnfinishFragment;
                break;
            }
            case 3: // 已付款
            {
                xiyouPanel.setVisibility(View.VISIBLE);
                moreIcon.setVisibility(View.VISIBLE);
                topLayout.setVisibility(View.VISIBLE);

                classView.setVisibility(View.VISIBLE);
                classText.setVisibility(View.VISIBLE);
                GradedFinishPayFragment finishPayFragment = BaseFragment.newFragment(getActivity(),
                        GradedFinishPayFragment.class);
                finishPayFragment.setArguments(bundle);
                finishPayFragment.setListener(this);
                currentFragment = finishPayFragment;
                // updateInviteBox runs only in cases 3, 4, 5, 6 and 8, so pages 1, 2 and 7 keep
                // whatever invite box visibility an earlier refresh left.
                updateInviteBox();
                break;
            }
            case 4:// 可再测
            {
                xiyouPanel.setVisibility(View.VISIBLE);
                moreIcon.setVisibility(View.VISIBLE);
                topLayout.setVisibility(View.VISIBLE);

                classView.setVisibility(View.VISIBLE);
                classText.setVisibility(View.VISIBLE);
                GradedCanExamFragment canExamFragment = BaseFragment.newFragment(getActivity(), GradedCanExamFragment.class);
                canExamFragment.setArguments(bundle);
                canExamFragment.setListener(this);
                currentFragment = canExamFragment;
                updateInviteBox();
                break;
            }
            case 5:// 课程结束
            {
                xiyouPanel.setVisibility(View.VISIBLE);
                moreIcon.setVisibility(View.VISIBLE);
                topLayout.setVisibility(View.VISIBLE);

                classView.setVisibility(View.VISIBLE);
                classText.setVisibility(View.VISIBLE);
                GradedCanNotExamFragment canNotExamFragment = BaseFragment
                        .newFragment(getActivity(), GradedCanNotExamFragment.class);
                canNotExamFragment.setArguments(bundle);
                canNotExamFragment.setListener(this);
                currentFragment = canNotExamFragment;
                updateInviteBox();
                break;
            }
            case 6:// 课程过期
            {
                xiyouPanel.setVisibility(View.VISIBLE);
                moreIcon.setVisibility(View.VISIBLE);
                topLayout.setVisibility(View.VISIBLE);
                windowLayout.setVisibility(View.GONE);
                classView.setVisibility(View.GONE);
                classText.setVisibility(View.GONE);
                GradedExpiredFragment expiredFragment = BaseFragment
                        .newFragment(getActivity(), GradedExpiredFragment.class);
                expiredFragment.setArguments(bundle);
                expiredFragment.setListener(this);
                currentFragment = expiredFragment;
                // Snow is started only for the expired page. Each refresh hides and stops it
                // first, so other pages do not show it.
                showSnowEffect();
                updateInviteBox();
                break;
            }
            case 7:// 体验
            {
                moreIcon.setVisibility(View.VISIBLE);
                classView.setVisibility(View.GONE);
                classText.setVisibility(View.GONE);
                topLayout.setVisibility(View.GONE);
                // Only the experience page sets "params_is_experience"; pages that read it get
                // false in every other case, since the bundle lacks the key.
                bundle.putBoolean("params_is_experience", true);
                GradedCampFragment gradedCampFragment = BaseFragment.newFragment(getActivity(), GradedCampFragment.class);
                gradedCampFragment.setArguments(bundle);
                // This page alone also receives the activity and this fragment through setParent,
                // on top of the listener set for every page.
                gradedCampFragment.setParent(getActivity(), this);
                gradedCampFragment.setListener(this);
                currentFragment = gradedCampFragment;
                break;
            }
            case 8:// 已付款，未加入班群
            {
                xiyouPanel.setVisibility(View.VISIBLE);
                moreIcon.setVisibility(View.VISIBLE);
                topLayout.setVisibility(View.VISIBLE);

                classView.setVisibility(View.VISIBLE);
                classText.setVisibility(View.VISIBLE);
                GradedPayFragment payFragment = BaseFragment.newFragment(getActivity(), GradedPayFragment.class);
                payFragment.setArguments(bundle);
                payFragment.setListener(this);
                currentFragment = payFragment;
                updateInviteBox();
                break;
            }
            default:
                break;
        }
        // pageType is always 1 to 8 here, so currentFragment holds the page just built when it is
        // shown.
        showChildFragment(currentFragment);
    }

    /**
     * Routes taps from every view registered in onViewCreatedImpl through one debounced handler,
     * dispatching on view id.
     */
    private DebouncedClickListener clickListener = new DebouncedClickListener(3) {
        @Override
        public void onDebouncedClick(View v) {
            super.onDebouncedClick(v);
            switch (v.getId()) {

                case R.id.iv_more:
                    AnalyticsUtils.trackEventName("b_book_main_right_cornor");
                    // The flag is keyed by the current user name, so each user has a separate
                    // "main_first_click_more" entry.
                    PrefsUtils.putBoolean("main_first_click_more" + AppUtils.getUserName(), false);
                    toggleWindow();
                    break;

                case R.id.iv_graded_invite_box:
                    Bundle args = new Bundle();
                    // The invite box opens mainInfo.inviteUrl in a web page; updateInviteBox shows
                    // the box only when that URL is non-empty.
                    args.putString("weburl", mainInfo.inviteUrl);
                    getUIFragmentHelper().openWebPage(args);
                    break;

                case R.id.iv_back:
                    finish();
                    break;
                // Tapping the dimmed window hides it directly and clears windowVisible, so the
                // next tap on the more icon opens it again.
                case R.id.rl_window:
                    windowVisible = false;
                    windowLayout.setVisibility(View.GONE);
                    break;
                case R.id.tv_ability:
                    if (mainInfo != null) {
                        AnalyticsUtils.trackEventName("b_book_main_right_cornor_eva");
                        // With evaluations left, a user whose per-user "has_tested" flag is true
                        // gets the retest guide with the summary; others go straight to the
                        // practice scene. With none left, only a toast is shown.
                        if (mainInfo.restEvaluation > 0) {
                            boolean hasTested = PrefsUtils.getBoolean("has_tested" + AppUtils.getUserName(), false);
                            if (hasTested) {
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("params_main_info", mainInfo);
                                GradedRetestGuideFragment fragment = BaseFragment.newFragment(getActivity(), GradedRetestGuideFragment.class);
                                fragment.setArguments(bundle);
                                showFragment(fragment);
                            } else {
                                GradedPlayNavigator.openPracticeScene(GradedMainFragment.this);
                            }
                        } else {
                            ToastUtil.showToast(getActivity(), "2次机会已用完，7天后可再测试");
                        }
                        // Runs after either branch, so an open window is flipped closed whether or
                        // not a test could start.
                        toggleWindow();
                    }
                    break;
                case R.id.tv_study:
                    AnalyticsUtils.trackEventName("b_book_main_right_cornor_metrics");
                    GradedStudyEfficiencyFragment fragment = BaseFragment.newFragment(getActivity(), GradedStudyEfficiencyFragment.class);
                    showFragment(fragment);
                    toggleWindow();
                    break;
                case R.id.tv_class:
                    AnalyticsUtils.trackEventName("b_book_main_right_cornor_class");
                    GradedWechatFragment wechatFragment = BaseFragment.newFragment(getActivity(), GradedWechatFragment.class);
                    showFragment(wechatFragment);
                    toggleWindow();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Flips windowVisible and applies it to windowLayout. The null guard skips both, so the flag
     * does not change while the view is not bound.
     */
    private void toggleWindow() {
        if (windowLayout != null) {
            windowVisible = !windowVisible;
            if (windowVisible) {
                windowLayout.setVisibility(View.VISIBLE);
            } else {
                windowLayout.setVisibility(View.GONE);
            }
        }
    }

    private void updateInviteBox() {
        // TextUtils.isEmpty treats null and "" alike, so a missing invite URL hides the box.
        if (!TextUtils.isEmpty(mainInfo.inviteUrl)) {
            inviteBox.setVisibility(View.VISIBLE);
        } else {
            inviteBox.setVisibility(View.GONE);
        }
    }

    /**
     * replace removes whatever page is already in fl_fragment_container, so each refresh leaves
     * only the newest page. commit schedules the change rather than running it at once.
     */
    private void showChildFragment(BaseFragment fragment) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_fragment_container, fragment);
        transaction.commit();
    }

    @Override
    protected void onLazyLoad() {
        // The isInited check keeps lazy loading from reloading before the first setup; after that
        // each lazy load fetches the summary again.
        super.onLazyLoad();
        if (isInited()) {
            loadDefaultData(2);
        }
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        String action = intent.getStringExtra(BroadcastActions.extraAction);
        if ("action_resfresh_main".equals(action)) {
            loadDefaultData(2);
        } else if ("com.cyvorio.rc.action_graded_pay_success".equals(action) || "action_exam_result".equals(action)
                || "action_test_result".equals(action)) {
            loadDefaultData(2);
        } else if ("action_refresh_task".equals(action)) {
            loadDefaultData(2);
        }
    }

    @Override
    public void showJoinDialog() {
        AnalyticsUtils.trackEventName("b_book_intro_join");
        Bundle bundle = new Bundle();
        // The join dialog receives the participant count on its own and the whole summary under
        // "params_main_info".
        bundle.putInt("params_joiner_count", mainInfo.participant);
        bundle.putSerializable("params_main_info", mainInfo);
        GradedTestDialog dialog = newFragment(getActivity(), GradedTestDialog.class);
        dialog.setArguments(bundle);
        showFragment(dialog);
    }

    @Override
    public void openPayPage() {
        // Same target as openPurchase: both open GradedPayFragment2 with no arguments.
        GradedPayFragment2 fragment = newFragment(getActivity(), GradedPayFragment2.class);
        showFragment(fragment);
    }

    @Override
    public void openBookTask(int bookId) {
        Bundle args = new Bundle();
        // Both ids are passed as strings by concatenation, for example bookId 12 becomes "12";
        // classId comes from the current summary.
        args.putString("class_id", "" + mainInfo.classId);
        args.putString("params_book_id", "" + bookId);
        GradedTaskFragment taskFragment = BaseFragment.newFragment(getActivity(), GradedTaskFragment.class);
        taskFragment.setArguments(args);
        showFragment(taskFragment);
    }

    @Override
    public void openReview() {
        GradedPlayNavigator.openReviewScene(this);
    }

    @Override
    public void openCourse() {
        GradedCourseFragment fragment = BaseFragment.newFragment(getActivity(), GradedCourseFragment.class);
        showFragment(fragment);
    }

    @Override
    public void openRenewPay() {
        GradedRenewPayFragment fragment = BaseFragment.newFragment(getActivity(), GradedRenewPayFragment.class);
        showFragment(fragment);
    }

    @Override
    public void openPurchase() {
        GradedPayFragment2 fragment2 = newFragment(getActivity(), GradedPayFragment2.class);
        showFragment(fragment2);
    }

    @Override
    public void openAbilityReport() {
        // Opens the evaluation result URL from the summary as a graded web page with a fixed title
        // and title color.
        Bundle args = new Bundle();
        args.putString("title", "阅读能力");
        args.putString("weburl", mainInfo.evaluateResultUrl);
        args.putInt("titleColor", getResources().getColor(com.cyvorio.dotread.R.color.color_3080F6));
        args.putBoolean("isGraded", true);
        getUIFragmentHelper().openWebPage(args);
    }

    @Override
    public void openPractice() {
        GradedPlayNavigator.openPracticeScene(this);
    }

    @Override
    public void openClassGroup() {
        GradedWechatFragment wechatFragment = BaseFragment.newFragment(getActivity(), GradedWechatFragment.class);
        showFragment(wechatFragment);
    }

    /**
     * Makes the snow view visible, gives it the five particle drawables and starts it.
     * showPageByState hides and stops it on every refresh.
     */
    private void showSnowEffect() {
        snowView.setVisibility(View.VISIBLE);
        snowView.setSnowRes(new int[]{com.cyvorio.exercise.R.drawable.exercise_pk_result_particle_0, com.cyvorio.exercise.R.drawable.exercise_pk_result_particle_1,
                com.cyvorio.exercise.R.drawable.exercise_pk_result_particle_2, com.cyvorio.exercise.R.drawable.exercise_pk_result_particle_3, com.cyvorio.exercise.R.drawable.exercise_pk_result_particle_4});
        snowView.start(2);
    }

    @Override
    public Class<? extends BaseFragment<?>>[] getFriendsTags(Bundle bundle) {
        return new Class[]{GradedCampFragment.class};
    }
}
