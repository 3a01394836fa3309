/*
 * Hosts a pager with a free-practice page and, unless a per-user "pure" preference is set, a
 * PK-mode page, and keeps the tab views in step with it. Tab clicks only move the pager. The
 * pager's page-change callback calls selectTab, which sets tab selection, records currentTab and
 * triggers the PK page's lazy load. The fragments list is built in onViewCreatedImpl and backs the
 * adapter, so its order fixes page indices: 0 is practice and 1 is PK. Visibility changes of this
 * fragment reach the PK page only while it is the current tab.
 */
package com.cyvorio.rc.modules.arena;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.app.fragment.BaseSubFragment;
import com.solsabex.framework.utils.PrefsUtils;
import com.cyvorio.rc.modules.arena.freepractice.FreePracticeFragment;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.student.pk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 竞技场-练习与PK分页
 */
public class ArenaPagerFragment extends BaseFragment<MainNavigationFragment> {

    @AttachViewId(R.id.main_pagers)
    private ViewPager pager;
    @AttachViewId(R.id.main_tab_pk)
    private View pkTab;
    @AttachViewId(R.id.main_tab_free_practice)
    private View freePracticeTab;
    @AttachViewId(R.id.main_toolbar)
    private View toolbar;

    /**
     * Pages read by ArenaPagerAdapter at call time; rebuilt on each view creation, holding one
     * page in pure mode and two otherwise.
     */
    private List<BaseSubFragment> fragments;
    /**
     * Stays null in pure mode, which setVisibleToUser checks before forwarding.
     */
    private ArenaPkModeFragment pkFragment;
    private FreePracticeFragment practiceFragment;
    /**
     * Index last passed to selectTab, either 0 or 1.
     */
    private int currentTab;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        setTitleStyle(TITLE_STYLE_NONE);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_arena, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        fragments = new ArrayList<BaseSubFragment>();
        practiceFragment = BaseFragment.newFragment(getActivity(),
                FreePracticeFragment.class);
        practiceFragment.setParent(getActivity(), this);
        fragments.add(practiceFragment);
        // The key joins the fixed prefix with the current user name, so the setting is per user; a
        // missing value reads as false and the PK tab is shown.
        if (PrefsUtils.getBoolean("config_setting_is_pure" + AppUtils.getUserName(), false)) {
            // Pure mode clears the pager margins and hides the PK tab and toolbar, leaving no tab
            // that leads to index 1; the cast requires the pager's parent to be a RelativeLayout.
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) pager.getLayoutParams();
            param.setMargins(0, 0, 0, 0);
            pager.setLayoutParams(param);
            pkTab.setVisibility(View.GONE);
            toolbar.setVisibility(View.GONE);
        } else {
            pkFragment = BaseFragment.newFragment(getActivity(),
                    ArenaPkModeFragment.class);
            pkFragment.setParent(getActivity(), this);
            // The PK page defers its loading until selectTab calls doLazyLoad when index 1 becomes
            // current.
            pkFragment.setLazyLoad();
            fragments.add(pkFragment);
            pkTab.setOnClickListener(tabClickListener);
        }
        freePracticeTab.setOnClickListener(tabClickListener);
        // With at most two pages, a limit of 2 keeps every page alive off screen, so switching
        // tabs does not rebuild either page.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(new ArenaPagerAdapter(getChildFragmentManager()));
        pager.addOnPageChangeListener(pageChangeListener);
        pager.setCurrentItem(0);
        // Tab state is set directly here instead of relying on a page-change callback for the
        // initial page.
        selectTab(0);
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // Detaching the listener stops the pager from calling selectTab once the tab views are
        // gone.
        pager.removeOnPageChangeListener(pageChangeListener);
    }

    @Override
    public void setVisibleToUser(boolean visible) {
        super.setVisibleToUser(visible);
        // isInited guards calls made before the view is set up; the null check covers pure mode,
        // where the PK page does not exist.
        if (isInited() && currentTab == 1 && pkFragment != null) {
            pkFragment.setVisibleToUser(visible);
        }
    }

    /**
     * An index other than 0 or 1 changes nothing. Each time index 1 is selected, doLazyLoad runs
     * again; pkFragment is non-null then, because index 1 exists only when the PK page was added.
     */
    private void selectTab(int index) {
        switch (index) {
            case 0:
                currentTab = 0;
                pkTab.setSelected(false);
                freePracticeTab.setSelected(true);
                break;
            case 1:
                currentTab = 1;
                pkTab.setSelected(true);
                freePracticeTab.setSelected(false);
                break;
        }
        switch (index) {
            case 1:
                pkFragment.doLazyLoad();
                break;
        }
    }

    /**
     * Logs an analytics event and smooth-scrolls the pager; the tab highlight is updated
     * afterwards by pageChangeListener, not here.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.main_tab_pk:
                    AnalyticsUtils.trackEventName("b_arena_fight_tab");
                    pager.setCurrentItem(1, true);
                    break;
                case R.id.main_tab_free_practice:
                    AnalyticsUtils.trackEventName("b_arena_exercise_tab");
                    pager.setCurrentItem(0, true);
                    break;
            }
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            selectTab(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        getUIFragmentHelper().playAudio("music/fem_talk.mp3", true);
    }

    /**
     * Count follows the shared list, so it is 1 in pure mode and 2 otherwise; getItem casts each
     * BaseSubFragment to a support Fragment.
     */
    private class ArenaPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

        public ArenaPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int index) {
            return (Fragment) fragments.get(index);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
