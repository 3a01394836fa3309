/*
 * Hosts the live course home: three CourseListFragment pages in a ViewPager (types 1, 2 and 3), a
 * grade selector, a close button and an intro link. Tab clicks call setCurrentItem, and page
 * changes, whether swiped or clicked, reach setCurrentTab, which updates mCurrentScene, the tab
 * selected states and the lazy loading of pages 1 and 2. mCurrentScene decides which list
 * refreshes when friend data changes, while a new grade asks all three lists to reload if visible.
 * The chosen grade is stored in preferences under a per-user key and is read back when the view is
 * created.
 */
package com.cyvorio.rc.modules.ability.live;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.student.pk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 直播课程主页
 */
@Scene("mainLiveCourse")
public class MainLiveCourseFragment extends BaseFragment<MainNavigationFragment> {

    @AttachViewId(R.id.icon_close)
    private View mBackView;

    @AttachViewId(R.id.rl_live_select_grade)
    private View mSelectGrade;

    @AttachViewId(R.id.tv_live_main_select_grade)
    private TextView mTvSelectGrade;

    @AttachViewId(R.id.live_tab_pre)
    private View mTabPre;

    @AttachViewId(R.id.live_tab_going)
    private View mTabGoing;

    @AttachViewId(R.id.live_tab_done)
    private View mTabDone;

    @AttachViewId(R.id.main_pagers)
    private ViewPager mViewPager;

    @AttachViewId(R.id.course_introduce)
    private TextView mCourseIntroduce;

    /**
     * Always one of the SCENE_LIVE_* values, set only in setCurrentTab; the default 0 equals
     * SCENE_LIVE_PRE.
     */
    private int mCurrentScene;

    /**
     * Static and shared by every instance. Each constructor call puts the same keys 0 to 6 again,
     * so the map stays at seven entries, with 0 as "all" and 1 to 6 as grades one to six.
     */
    public static final Map<Integer, String> sGradeNameMap = new HashMap<>();

    public MainLiveCourseFragment() {
        sGradeNameMap.put(0, "全部");
        sGradeNameMap.put(1, "一年级");
        sGradeNameMap.put(2, "二年级");
        sGradeNameMap.put(3, "三年级");
        sGradeNameMap.put(4, "四年级");
        sGradeNameMap.put(5, "五年级");
        sGradeNameMap.put(6, "六年级");
    }

    /**
     * Filled in onViewCreatedImpl in page order; LiveTabAdapter reads it directly for its pages
     * and count.
     */
    private List<BaseFragment> mTabFragments;

    private CourseListFragment mPreFragment;

    private CourseListFragment mGoingFragment;

    private CourseListFragment mDoneFragment;

    /**
     * Tab indices 0, 1 and 2 must match the order the sub fragments are added to mTabFragments.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.live_tab_pre:
                    mViewPager.setCurrentItem(0,true);
                    break;
                case R.id.live_tab_going:
                    mViewPager.setCurrentItem(1,true);
                    break;
                case R.id.live_tab_done:
                    mViewPager.setCurrentItem(2,true);
                    break;
                // The event is tracked before the intro fragment is created and shown.
                case R.id.course_introduce:
                    AnalyticsUtils.trackEventName("b_cours_schoolintro");
                    LiveIntroFragment introFragment = newFragment(getActivity(), LiveIntroFragment.class);
                    showFragment(introFragment);
                    break;
            }
        }
    };

    /**
     * Only onPageSelected does anything, so a swipe updates the tab state the same way a click
     * does.
     */
    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {


        }

        @Override
        public void onPageSelected(int position) {
            setCurrentTab(position);
        }
    };

    private LiveTabAdapter mAdapter;

    /**
     * Grade key into sGradeNameMap, loaded from and saved to preferences.
     */
    private int mCurrentGrade = 0;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_live, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Pages are added as pre, going and done, so list index, page index and tab index are all
        // the same number.
        mTabFragments = new ArrayList<BaseFragment>();
        Bundle bundle = new Bundle();
        bundle.putInt("type", 1);
        mPreFragment = newFragment(getActivity(), CourseListFragment.class);
        mPreFragment.setArguments(bundle);
        mPreFragment.setParent(getActivity(), this);
        mTabFragments.add(mPreFragment);
        Bundle bundle2 = new Bundle();
        bundle2.putInt("type", 2);
        mGoingFragment = newFragment(getActivity(), CourseListFragment.class);
        mGoingFragment.setArguments(bundle2);
        mGoingFragment.setParent(getActivity(), this);
        // Only the going and done pages are marked lazy; setCurrentTab calls doLazyLoad on them
        // when their tab is selected.
        mGoingFragment.setLazyLoad();
        mTabFragments.add(mGoingFragment);
        Bundle bundle3 = new Bundle();
        bundle3.putInt("type", 3);
        mDoneFragment = newFragment(getActivity(), CourseListFragment.class);
        mDoneFragment.setArguments(bundle3);
        mDoneFragment.setParent(getActivity(), this);
        mDoneFragment.setLazyLoad();
        mTabFragments.add(mDoneFragment);


        mTabPre.setOnClickListener(mOnClickListener);
        mTabGoing.setOnClickListener(mOnClickListener);
        mTabDone.setOnClickListener(mOnClickListener);
        mCourseIntroduce.setOnClickListener(mOnClickListener);
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mSelectGrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.trackEventName("b_cours_grade");
                showSelectGradeDialog();
            }
        });
        // The key is LIVE_GRADE_CURRENT_SP followed by the user name, so each user keeps their own
        // grade; the default is 0.
        mCurrentGrade = PrefsUtils.getInt(LIVE_GRADE_CURRENT_SP + AppUtils.getUserName(), 0);
        // A stored grade without a map entry falls back to the label for 0. For example, a stored
        // 9 gives a null lookup, isEmpty(null) is true, and "全部" is shown.
        mTvSelectGrade.setText(TextUtils.isEmpty(sGradeNameMap.get(mCurrentGrade)) ? sGradeNameMap.get(0) : sGradeNameMap.get(mCurrentGrade));
        mAdapter = new LiveTabAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mAdapter);
        // With three pages, a limit of 2 keeps the other two pages alive from any position.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.addOnPageChangeListener(mOnPageChangeListener);
        // Moving to page 0 while already on page 0 does not report a page change, so
        // setCurrentTab(0) sets the first tab's state directly.
        mViewPager.setCurrentItem(0);
        setCurrentTab(0);
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // Removes the listener added in onViewCreatedImpl so that a recreated view does not end up
        // with two.
        mViewPager.removeOnPageChangeListener(mOnPageChangeListener);
    }

    /**
     * From the pre scene it jumps to the going page; from any other scene it jumps to the done
     * page. The tab state is also set directly, apart from any page-change callback.
     */
    public void doJump() {

        if (mCurrentScene == SCENE_LIVE_PRE) {
            mViewPager.setCurrentItem(1,true);
            setCurrentTab(1);
        } else {
            mViewPager.setCurrentItem(2,true);
            setCurrentTab(2);
        }
    }


    /**
     * Only the list for the current scene is refreshed; the other two are left as they were.
     */
    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        refreshScene();
    }

    private void refreshScene() {
        switch (mCurrentScene) {
            case SCENE_LIVE_PRE:
                mPreFragment.refreshData();
                break;
            case SCENE_LIVE_GOING:
                mGoingFragment.refreshData();
                break;
            case SCENE_LIVE_DONE:
                mDoneFragment.refreshData();
                break;
            default:
                break;
        }
    }

    /**
     * Each list decides through reloadIfVisible whether it reloads for the new grade.
     */
    private void refreshAllSceneLazy() {
        mPreFragment.reloadIfVisible();
        mGoingFragment.reloadIfVisible();
        mDoneFragment.reloadIfVisible();
    }

    /**
     * Positions other than 0, 1 and 2 change nothing. Page 0 gets no doLazyLoad because the pre
     * list is not marked lazy.
     */
    private void setCurrentTab(int position) {
        switch (position) {
            case 0:
                mCurrentScene = SCENE_LIVE_PRE;
                mTabPre.setSelected(true);
                mTabGoing.setSelected(false);
                mTabDone.setSelected(false);
                break;
            case 1:
                mCurrentScene = SCENE_LIVE_GOING;
                mTabPre.setSelected(false);
                mTabDone.setSelected(false);
                mTabGoing.setSelected(true);
                mGoingFragment.doLazyLoad();
                break;
            case 2:
                mCurrentScene = SCENE_LIVE_DONE;
                mTabPre.setSelected(false);
                mTabDone.setSelected(true);
                mTabGoing.setSelected(false);
                mDoneFragment.doLazyLoad();
                break;
        }
    }

    private void showSelectGradeDialog() {
        // create may return null, and in that case no dialog is shown and the grade stays the
        // same.
        final GradeSelectDialog gradeSelectDialog = (GradeSelectDialog) BaseDialog.create(getActivity(), GradeSelectDialog.class, 0, 0, null);
        if (gradeSelectDialog != null) {
            gradeSelectDialog.setAnimStyle(null);
            gradeSelectDialog.selectedGrade = mCurrentGrade;
            int[] location = new int[2];
            mSelectGrade.getLocationInWindow(location);
            // The arrow sits 25 dp below the selector's top, measured from below the status bar.
            // For example, y = 120 px, a 60 px status bar and 25 dp = 50 px at density 2 give 120
            // - 60 + 50 = 110.
            gradeSelectDialog.arrowTopMargin = location[1] - AppUtils.getStatusBarHeight() + DensityUtils.dip2px(25.0F);
            gradeSelectDialog.setOnGradeSelectListener(new GradeSelectDialog.OnGradeSelectListener() {
                @Override
                public void onGradeSelected(int grade) {
                    // Saved under the same per-user key that onViewCreatedImpl reads, so the
                    // choice still applies the next time the view is created.
                    PrefsUtils.putInt(LIVE_GRADE_CURRENT_SP + AppUtils.getUserName(), grade);
                    mCurrentGrade = grade;
                    mTvSelectGrade.setText(TextUtils.isEmpty(sGradeNameMap.get(grade)) ? sGradeNameMap.get(0) : sGradeNameMap.get(grade));
                    // Every list is asked to reload, not only the current one, since the grade
                    // applies to all three.
                    refreshAllSceneLazy();
                }
            });
            gradeSelectDialog.show(MainLiveCourseFragment.this);
        }
    }

    /**
     * Pages come straight from mTabFragments, which must be filled before the adapter is set.
     */
    private class LiveTabAdapter extends FragmentPagerAdapter {
        public LiveTabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mTabFragments.get(position);
        }

        @Override
        public int getCount() {
            return mTabFragments.size();
        }
    }

    /**
     * These values equal the page indices 0, 1 and 2, so mCurrentScene matches the page that
     * setCurrentTab selected.
     */
    public static final int SCENE_LIVE_PRE = 0;
    public static final int SCENE_LIVE_GOING = 1;
    public static final int SCENE_LIVE_DONE = 2;

    /**
     * Prefix of the preferences key; the user name is appended to it when the grade is read or
     * saved.
     */
    public static final String LIVE_GRADE_CURRENT_SP = "live_grade_current_sp";
}
