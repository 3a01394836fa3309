/*
 * Shows a ranking screen whose four pager pages form a 2 by 2 grid: a time tab (this month or
 * total) and a region tab (school or country), with page index = time * 2 + region. A header click
 * works out the target page from the current state of the other tab. refreshTabState runs on every
 * click and every page selection; it highlights both tabs, triggers that page's lazy load and
 * records the new time and region. The title bar offers a rule page and a tip, both controlled by
 * per-user preference flags that are checked when the view is created and each time the fragment
 * becomes visible.
 */
package com.cyvorio.rc.modules.blockade.rank;

import android.os.Bundle;
import com.solsabex.framework.app.fragment.bean.MenuItem;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.adapter.BaseFragmentPagerAdapter;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.cyvorio.framework.app.widget.TitleBar;
import com.solsabex.framework.utils.PrefsUtils;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.student.pk.R;

import java.util.ArrayList;
import java.util.List;

@Scene("rank")
public class NewRankFragment extends BaseFragment<MainNavigationFragment> {

    /**
     * Argument key and value given to both month pages; the total pages get no arguments.
     */
    public static final String MONTH_FLAG = "month";
    private RelativeLayout mRlTitlePannel;
    private RankTipLayout mRankTitleBar;
    private View mTabMonthRank, mTabTotalRank;
    private View mTabSchoolRank, mTabCountryRank;
    private ViewPager mViewPager;

    private static final int MONTH_RANK = 0;
    private static final int TOTAL_RANK = 1;
    /**
     * Current time and region tabs; only refreshTabState sets them, and the click handler reads
     * them to keep the axis that was not clicked.
     */
    private int mCurrentTimeTab = MONTH_RANK;

    private static final int SCENE_SCHOOL_RANK = 0;
    private static final int SCENE_COUNTRY_RANK = 1;
    private int mCurrentRegionTab = SCENE_SCHOOL_RANK;
    private int mCurrentPage = 0;

    private BaseFragmentPagerAdapter<RankListFragment> mPagerAdapter;
    private SchoolRankListFragment mMonthSchoolFragment;
    private RankListFragment mMonthCountryFragment;
    private SchoolRankListFragment mTotalSchoolFragment;
    private RankListFragment mTotalCountryFragment;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        setTitleStyle(TITLE_STYLE_NONE);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // The title bar is built in code and later added to rl_title_pannel in the inflated
        // layout, with the month and total tabs placed in its center.
        mRankTitleBar = new RankTipLayout(getActivity());
        mRankTitleBar.setVisibility(View.VISIBLE);
        mRankTitleBar.setTitleBarListener(new TitleBar.TitleBarListener() {
            @Override
            public void onMenuItemClick(MenuItem action) {

            }

            @Override
            public void onBackPressed(View view) {
                finish();
            }
        });
        // Pure mode is stored per user by appending the user name to the key; when it is on, the
        // rule menu item is not added.
        boolean pureMode = PrefsUtils.getBoolean("config_setting_is_pure" + AppUtils.getUserName(), false);
        if(!pureMode){
            mRankTitleBar.setMenuText("规则说明", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the rule page in the web view with a fixed title and records an
                    // analytics event.
                    Bundle args = new Bundle();
                    args.putString("title", "规则说明");
                    args.putString("weburl", ApiUrls.getRuleUrl());
                    getUIFragmentHelper().openWebPage(args);
                    AnalyticsUtils.trackEventName("b_ranking_rule");
                }
            });
        }
        View v = View.inflate(getActivity(), R.layout.new_layout_rank_title, null);
        mRankTitleBar.addCenterView(v);
        mTabMonthRank = v.findViewById(R.id.rank_title_month);
        mTabTotalRank = v.findViewById(R.id.rank_title_total);
        mTabMonthRank.setOnClickListener(mClickListener);
        mTabTotalRank.setOnClickListener(mClickListener);

        View view = View.inflate(getActivity(), R.layout.new_layout_rank, null);
        mRlTitlePannel = (RelativeLayout) view.findViewById(R.id.rl_title_pannel);
        mRlTitlePannel.addView(mRankTitleBar);
        mTabCountryRank = view.findViewById(R.id.country_rank);
        mTabSchoolRank = view.findViewById(R.id.school_rank);
        mTabCountryRank.setOnClickListener(mClickListener);
        mTabSchoolRank.setOnClickListener(mClickListener);

        mViewPager = (ViewPager) view.findViewById(R.id.rank_viewpager);

        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        mPagerAdapter = new BaseFragmentPagerAdapter<>(getChildFragmentManager());
        List<RankListFragment> fragmentList = new ArrayList<>();

        // 本月的学校排行榜
        Bundle args = new Bundle();
        // One Bundle instance is shared by both month fragments, so both read the month flag from
        // the same arguments.
        args.putString(MONTH_FLAG, MONTH_FLAG);
        mMonthSchoolFragment = newFragment(getActivity(), SchoolRankListFragment.class);
        mMonthSchoolFragment.setArguments(args);
        // Only the month pages get rank type 1; the total pages keep whatever their own class
        // sets.
        mMonthSchoolFragment.setRankType(1);
        fragmentList.add(mMonthSchoolFragment);

        // 本月的全国排行榜
        mMonthCountryFragment = newFragment(getActivity(), RankListFragment.class);
        mMonthCountryFragment.setArguments(args);
        // The other three pages are marked lazy, and they load when refreshTabState calls
        // doLazyLoad on them.
        mMonthCountryFragment.setLazyLoad();
        mMonthCountryFragment.setRankType(1);
        fragmentList.add(mMonthCountryFragment);

        // 总积分的学校排行榜
        mTotalSchoolFragment = newFragment(getActivity(), SchoolRankListFragment.class);
        mTotalSchoolFragment.setLazyLoad();
        fragmentList.add(mTotalSchoolFragment);

        // 总积分的全国排行榜
        mTotalCountryFragment = newFragment(getActivity(), RankListFragment.class);
        mTotalCountryFragment.setLazyLoad();
        fragmentList.add(mTotalCountryFragment);

        mPagerAdapter.setItems(fragmentList);
        // The limit of 5 is above the page count of four, so the pager keeps every page alive once
        // it has been created.
        mViewPager.setOffscreenPageLimit(5);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.addOnPageChangeListener(mPageChangeListener);

        // Sets up the month and school state for page 0 directly at start.
        refreshTabState(0);

        boolean pureMode = PrefsUtils.getBoolean("config_setting_is_pure" + AppUtils.getUserName(), false);
        // The tip shows only when the per-user syncChineseAndEnglishRead value is not "1" and pure
        // mode is off; a missing value counts as not "1".
        if(!"1".equals(PrefsUtils.getString(AppUtils.getUserName() + "/" + "syncChineseAndEnglishRead", "")) && !pureMode){
            mRankTitleBar.showTip("");
        }else{
            mRankTitleBar.hideTip();
        }
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // Only the page listener is removed here; the fragment fields stay set.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mPageChangeListener);
        }
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Any view id not listed below leads to page 0.
            int currentPage = 0;
            switch (v.getId()){
                case R.id.school_rank:
                    // A region click keeps the current time tab: under total (1), choosing country
                    // gives 1 * 2 + 1 = 3.
                    currentPage = mCurrentTimeTab * 2 + SCENE_SCHOOL_RANK;
                    break;
                case R.id.country_rank:
                    currentPage = mCurrentTimeTab * 2 + SCENE_COUNTRY_RANK;
                    break;
                case R.id.rank_title_month:
                    // A time click keeps the current region: month gives region + 0 and total
                    // gives region + 2, so country under total is page 3 and school under month is
                    // page 0.
                    currentPage = mCurrentRegionTab + MONTH_RANK;
                    break;
                case R.id.rank_title_total:
                    currentPage = mCurrentRegionTab + TOTAL_RANK + 1;
                    break;
            }
            // The state is refreshed before scrolling, and onPageSelected refreshes it again when
            // the page actually changes.
            refreshTabState(currentPage);
            mViewPager.setCurrentItem(currentPage, true);
        }
    };

    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            refreshTabState(position);
        }


        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Each case sets both tab highlights, loads the selected page and records both axes; positions
     * outside 0 to 3 only update mCurrentPage.
     */
    private void refreshTabState(int position) {
        mCurrentPage = position;
        switch (position){
            case 0:
                mTabMonthRank.setSelected(true);
                mTabTotalRank.setSelected(false);
                mTabSchoolRank.setSelected(true);
                mTabCountryRank.setSelected(false);
                mMonthSchoolFragment.doLazyLoad();
                mCurrentTimeTab = MONTH_RANK;
                mCurrentRegionTab = SCENE_SCHOOL_RANK;
                break;
            case 1:
                mTabMonthRank.setSelected(true);
                mTabTotalRank.setSelected(false);
                mTabSchoolRank.setSelected(false);
                mTabCountryRank.setSelected(true);
                mMonthCountryFragment.doLazyLoad();
                mCurrentTimeTab = MONTH_RANK;
                mCurrentRegionTab = SCENE_COUNTRY_RANK;
                break;
            case 2:
                mTabMonthRank.setSelected(false);
                mTabTotalRank.setSelected(true);
                mTabSchoolRank.setSelected(true);
                mTabCountryRank.setSelected(false);
                mTotalSchoolFragment.doLazyLoad();
                mCurrentTimeTab = TOTAL_RANK;
                mCurrentRegionTab = SCENE_SCHOOL_RANK;
                break;
            case 3:
                mTabMonthRank.setSelected(false);
                mTabTotalRank.setSelected(true);
                mTabSchoolRank.setSelected(false);
                mTabCountryRank.setSelected(true);
                mTotalCountryFragment.doLazyLoad();
                mCurrentTimeTab = TOTAL_RANK;
                mCurrentRegionTab = SCENE_COUNTRY_RANK;
                break;
        }
    }

    @Override
    public void setVisibleToUser(boolean visible) {
        super.setVisibleToUser(visible);
        // isInited keeps this from running before the view fields exist; repeating the tip check
        // here means a preference changed elsewhere is shown when the user returns.
        if (isInited() && visible) {
            boolean pureMode = PrefsUtils.getBoolean("config_setting_is_pure" + AppUtils.getUserName(), false);
            if(!"1".equals(PrefsUtils.getString(AppUtils.getUserName() + "/" + "syncChineseAndEnglishRead", "")) && !pureMode){
                mRankTitleBar.showTip("");
            }else{
                mRankTitleBar.hideTip();
            }
        }
    }
}
