/*
 * Shows one grade's practice content as two pager pages, one per book section, with two tabs kept
 * in step with the ViewPager. On view creation it reads the saved grade and integral level from
 * per-user preferences and creates both section fragments with that grade. It then starts a load:
 * onProcess fetches the grade's course list, and onGet passes each section group to the fragment
 * whose section name matches. Listeners obtained from the activity's named system services update
 * the power text and the integral display; they are added in onCreateViewImpl and removed in
 * onDestroyViewImpl. Broadcasts can switch the grade or trigger a reload.
 */
package com.cyvorio.rc.modules.arena.freepractice;

import com.solsabex.framework.utils.ToastUtil;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.BaseFragmentPagerAdapter;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.app.fragment.BaseSubFragment;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.ThreadUtils;
import com.cyvorio.rc.base.bean.GradeCourseList;
import com.cyvorio.rc.base.bean.HomeData;
import com.cyvorio.rc.base.bean.IntegralLevel;
import com.cyvorio.rc.base.database.dao.UserDao;
import com.cyvorio.rc.base.database.model.UserItem;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.commons.core.events.ProgressListener;
import com.cyvorio.rc.commons.core.events.ProgressView;
import com.cyvorio.rc.commons.service.StudyCardView;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.blockade.PowerInfoDialog;
import com.cyvorio.rc.modules.blockade.cards.CardDataListener;
import com.cyvorio.rc.modules.blockade.cards.CardObservable;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.student.pk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs inside a MainNavigationFragment parent, which the back button finishes.
 */
public class FreePracticeFragment extends BaseSubFragment<MainNavigationFragment> {

    private ImageView backView;
    private ImageView arrowView;
    private TextView titleView;
    private TextView powerText;
    private CheckedTextView shangTab;
    private CheckedTextView xiaTab;
    private BaseFragmentPagerAdapter<FreePracticeSectionFragment> pagerAdapter;

    /**
     * Page positions of the two tabs, matching the order the fragments are added to the adapter in
     * onViewCreatedImpl, so selectTab can pass them straight to setCurrentItem.
     */
    private int shangTabIndex = 0;
    private int xiaTabIndex = 1;

    private FreePracticeSectionFragment shangFragment;
    private FreePracticeSectionFragment xiaFragment;
    /**
     * Kept as a field and cleared before the two section fragments are added, so a recreated view
     * never leaves stale pages in the adapter.
     */
    private List<FreePracticeSectionFragment> fragments = new ArrayList<>();
    private ProgressView manualManager;
    private StudyCardView cardManager;
    private CardObservable integralManager;
    /**
     * Set from preferences in onCreateViewImpl and replaced by a change_grade broadcast; its grade
     * field builds the request URL in onProcess.
     */
    private HomeData.GradeProgress grade;
    /**
     * Null until the first onGet; reloads triggered by mission or user-info broadcasts are skipped
     * while it holds no sections.
     */
    private GradeCourseList practiceData;
    private ImageView integralIcon;
    private TextView integralText;
    /**
     * Read from preferences with a default of 1 and used only for the icon drawn at view creation;
     * later level changes reach the icon through integralListener.
     */
    private int integralLevel;

    /**
     * Defers its work through ThreadUtils.postDelayed with zero delay before touching views. Only
     * events with type 0 are applied: the score is written to the user's database row, the level
     * is saved under the same per-user key onCreateViewImpl reads, and both icon and text are
     * refreshed.
     */
    private CardDataListener integralListener = new CardDataListener() {
        @Override
        public void onCardDataChanged(final int score, final int type, final int level, final String extra, IntegralLevel integralData) {
            ThreadUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (type == 0) {
                        UserItem userInfo = AppUtils.getUserInfo();
                        userInfo.integral = score;
                        // The row is matched by userId, so the stored row gets the same integral
                        // as the cached user object.
                        DataBaseManager.getInstance().getDao(UserDao.class).update(userInfo, "USERID = ?", new String[]{
                                userInfo.userId});
                        PrefsUtils.putInt("key_free_practice_integral_level" + AppUtils.getUserName(), level);
                        integralIcon.setImageResource(AppUtils.getLevelDrawableId(String.valueOf(level)));
                        integralText.setText(String.valueOf(score));
                    }
                }
            }, 0);

        }
    };

    private ViewPager sectionPager;
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        // Keeps the tab check marks in line with pages reached by swiping.
        @Override
        public void onPageSelected(int page) {
            selectTab(page);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The two integral views share one case; they only get this listener when pure mode is
            // off (see onViewCreatedImpl).
            switch (view.getId()) {
                case R.id.iv_freedom_back:
                    getParent().finish();
                    break;
                case R.id.tv_freedom_title:
                    FreePracticeGradeFragment gradeFragment = newFragment(getActivity(), FreePracticeGradeFragment.class);
                    showFragment(gradeFragment);
                    break;
                case R.id.ll_freedom_power:
                    showPowerDialog();
                    break;
                case R.id.tv_tab_shagnce:
                    selectTab(shangTabIndex);
                    break;
                case R.id.tv_tab_xiace:
                    selectTab(xiaTabIndex);
                    break;
                case R.id.tv_free_practice_integral:
                case R.id.iv_free_practice_integral:
                    // Opens the rules page through openWebPage, which receives the title and
                    // address in this bundle.
                    Bundle args = new Bundle();
                    args.putString("title", "积分规则");
                    args.putString("weburl", "https://static.example/staticWeb-student/sort-rule.html");
                    getUIFragmentHelper().openWebPage(args);
                    break;
            }
        }
    };

    /**
     * Reformats the power text whenever the manual progress observable reports new current and
     * total values, deferred through ThreadUtils like integralListener.
     */
    private ProgressListener progressListener = new ProgressListener() {
        @Override
        public void onProgress(final int current, final int total) {
            ThreadUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppUtils.setScoreText(powerText, current, total);
                }
            }, 0);
        }
    };

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // Swipe-back is turned off and no framework title style is used; onCreateViewImpl also
        // hides the title bar.
        setSlideable(false);
        setTitleStyle(TITLE_STYLE_NONE);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        getUIFragmentHelper().getTitleBar().setShowing(false);

        //book的值此时表示年级的显示，token的值此时表示年级
        grade = new HomeData.GradeProgress();
        // Preference keys end with the user name, so each account keeps its own grade and level.
        grade.gradeName = PrefsUtils.getString("key_free_practice_grade_name" + AppUtils.getUserName(), "");
        grade.grade = PrefsUtils.getString("key_free_practice_grade" + AppUtils.getUserName(), "");
        integralLevel = PrefsUtils.getInt("key_free_practice_integral_level" + AppUtils.getUserName(), 1);
        // If either saved value is empty both are reset together, so the display name and the
        // grade code always describe the same grade.
        if (TextUtils.isEmpty(grade.gradeName) || TextUtils.isEmpty(grade.grade)) {
            grade.gradeName = "一年级";
            grade.grade = "FirstGrade";
        }

        // Both managers are fetched from the activity by service name and cast; each listener
        // added here is removed in onDestroyViewImpl.
        integralManager = (CardObservable) getActivity().getSystemService("com.cyvorio.wb_integral");
        integralManager.getListenerManager().addListener(integralListener);

        manualManager = (ProgressView) getActivity().getSystemService("com.cyvorio.wb_manual");
        manualManager.getObservable().addListener(progressListener);

        cardManager = (StudyCardView) getActivity().getSystemService("com.cyvorio.card");

        // Inflated without a parent; the framework attaches the returned view.
        return View.inflate(getActivity(), R.layout.layout_free_practice, null);
    }

    @Override
    protected void onLazyLoad() {
        // Another entry point to the same default load that onViewCreatedImpl and the empty-view
        // click start.
        super.onLazyLoad();
        loadDefaultData(UPDATE_TYPE_DEFAULT);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        backView = (ImageView) view.findViewById(R.id.iv_freedom_back);
        arrowView = (ImageView) view.findViewById(R.id.iv_arrow);
        titleView = (TextView) view.findViewById(R.id.tv_freedom_title);
        powerText = (TextView) view.findViewById(R.id.era_power_txt);
        shangTab = (CheckedTextView) view.findViewById(R.id.tv_tab_shagnce);
        xiaTab = (CheckedTextView) view.findViewById(R.id.tv_tab_xiace);
        integralText = (TextView) view.findViewById(R.id.tv_free_practice_integral);
        integralIcon = (ImageView) view.findViewById(R.id.iv_free_practice_integral);
        View llPower = view.findViewById(R.id.ll_freedom_power);

        shangTab.setOnClickListener(clickListener);
        xiaTab.setOnClickListener(clickListener);
        titleView.setOnClickListener(clickListener);
        llPower.setOnClickListener(clickListener);

        // In pure mode the integral views stay unclickable, so the rules page can't be opened.
        if(!PrefsUtils.getBoolean("config_setting_is_pure" + AppUtils.getUserName(), false)) {
            integralText.setOnClickListener(clickListener);
            integralIcon.setOnClickListener(clickListener);
        }

        sectionPager = (ViewPager) view.findViewById(R.id.section_pager);
        // Uses the child fragment manager, so the section fragments belong to this fragment.
        pagerAdapter = new BaseFragmentPagerAdapter<FreePracticeSectionFragment>(getChildFragmentManager());

        // Tapping the empty view retries the default load.
        getEmptyView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadDefaultData(UPDATE_TYPE_DEFAULT);
            }
        });

        // Each section fragment gets its section name and the same grade object; the server's
        // section names are matched against the same two literals in dispatchSection.
        Bundle bundle = new Bundle();
        bundle.putString("sectionName", "上册");
        bundle.putSerializable("grade", grade);
        shangFragment = newFragment(getActivity(),
                FreePracticeSectionFragment.class);
        shangFragment.setArguments(bundle);

        bundle = new Bundle();
        bundle.putSerializable("grade", grade);
        bundle.putString("sectionName", "下册");
        xiaFragment = newFragment(getActivity(),
                FreePracticeSectionFragment.class);
        xiaFragment.setArguments(bundle);

        fragments.clear();
        fragments.add(shangFragment);
        fragments.add(xiaFragment);

        // Adding order sets page 0 to the first section and page 1 to the second, matching
        // shangTabIndex and xiaTabIndex.
        pagerAdapter.setItems(fragments);
        sectionPager.setAdapter(pagerAdapter);
        sectionPager.addOnPageChangeListener(pageChangeListener);

        shangTab.setText(grade.gradeName + "上册");
        xiaTab.setText(grade.gradeName + "下册");

        backView.setOnClickListener(clickListener);

        selectTab(shangTabIndex);

        // Shows the manager's current values at once instead of waiting for the first progress
        // event.
        AppUtils.setScoreText(powerText, manualManager.getCurrent(), manualManager.getTotal());

        loadDefaultData(UPDATE_TYPE_DEFAULT);

        // Deferred like the listeners; the shown integral comes from the database row found by
        // userId, while the icon uses the level read from preferences.
        ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                UserItem userInfo = AppUtils.getUserInfo();
                if (userInfo != null) {
                    UserItem dbInfo = DataBaseManager.getInstance().getDao(UserDao.class).queryItem("USERID = ?",
                            new String[]{userInfo.userId});
                    integralIcon.setImageResource(AppUtils.getLevelDrawableId(String.valueOf(integralLevel)));
                    integralText.setText(String.valueOf(dbInfo.integral));
                }
            }
        }, 0);

    }

    @Override
    public DataResponse onProcess(int what, int loadingFlags, Object... params) {
        // The URL is built from the grade code, which is FirstGrade when no grade was saved.
        String url = ApiUrls.getGradeCourseUrl(grade.grade);
        return new RequestBuilder<GradeCourseList>().get(url, new GradeCourseList(), -1L);
    }

    @Override
    public void onGet(int what, int loadingFlags, DataResponse result, Object... params) {
        super.onGet(what, loadingFlags, result, params);
        // If sections is null a toast is shown and both pages keep whatever they showed before.
        practiceData = (GradeCourseList) result;
        if (practiceData.sections == null) {
            ToastUtil.showToast(getActivity(), "获取为空");
        } else {
            for (int i = 0; i < practiceData.sections.size(); i++) {
                dispatchSection(practiceData.sections.get(i));
            }
        }
    }

    /**
     * Groups whose name matches neither section are ignored. selectTab runs after every group, so
     * each finished load returns the user to the first tab.
     */
    private void dispatchSection(GradeCourseList.SectionGroup sectionGroup) {
        if (("上册").equals(sectionGroup.sectionName)) {
            shangFragment.showSections(sectionGroup);
        } else if (("下册").equals(sectionGroup.sectionName)) {
            xiaFragment.showSections(sectionGroup);
        }
        selectTab(shangTabIndex);
    }

    @Override
    public void setVisibleToUser(boolean isVisibleToUser) {
        super.setVisibleToUser(isVisibleToUser);
        if (isVisibleToUser) {
            // Starts the screen's background audio each time the fragment becomes visible; nothing
            // here stops it when hidden.
            getUIFragmentHelper().playAudio("music/arena/bg_freepractice.mp3",true);
        }
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // The pager check covers a view that was destroyed before onViewCreatedImpl assigned it.
        if (sectionPager != null) {
            sectionPager.removeOnPageChangeListener(pageChangeListener);
        }
        manualManager.getObservable().removeListener(progressListener);
        if (integralManager != null) {
            integralManager.getListenerManager().removeListener(integralListener);
        }
    }

    /**
     * Only indexes 0 and 1 change the check marks; any index is still passed to the pager.
     */
    private void selectTab(int index) {
        if (index == shangTabIndex) {
            shangTab.setChecked(true);
            xiaTab.setChecked(false);
        } else if (index == xiaTabIndex) {
            xiaTab.setChecked(true);
            shangTab.setChecked(false);
        }
        sectionPager.setCurrentItem(index, true);
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        String action = intent.getStringExtra(BroadcastActions.extraAction);
        if ("change_grade".equals(action)) {
            // The new grade replaces the field used by onProcess, and both tab labels are rebuilt
            // from its name before the reload.
            grade = (HomeData.GradeProgress) intent.getSerializableExtra("grade");
            shangTab.setText(grade.gradeName + "上册");
            xiaTab.setText(grade.gradeName + "下册");
            loadDefaultData(2);
        } else if (BroadcastActions.missionChangeAction.equals(action)
                || BroadcastActions.userInfoChangeAction.equals(action)) {
            // Reloads only after an earlier load produced sections; manual progress is reset first
            // so the power text restarts from the manager's fresh values.
            if (practiceData != null && practiceData.sections != null && !practiceData.sections.isEmpty()) {
                manualManager.reset();
                loadDefaultData(2);
            }
        }
    }

    private void showPowerDialog() {
        BaseDialog dialog = BaseDialog.create(getActivity(),
                PowerInfoDialog.class, 35);
        // create can return null, in which case nothing is shown.
        if (dialog != null) {
            dialog.setAlign(13);
            dialog.show(this);
        }
    }

}
