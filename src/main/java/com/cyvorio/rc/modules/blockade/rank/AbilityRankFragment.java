/*
 * Shows two ranking pages in a ViewPager, each an AbilityRankFragment2 given its kind through a
 * "type" argument of 1 or 2. Two tab labels and their crown markers follow the visible page. A tab
 * click moves the pager, and the pager's page-change callback then updates the highlight, so
 * swipes and clicks end in the same tab state. Every click plays a sound first, and the close icon
 * finishes the fragment. The view teardown detaches the listener and empties the adapter before
 * dropping both references.
 */
package com.cyvorio.rc.modules.blockade.rank;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.BaseFragmentPagerAdapter;
import com.solsabex.framework.app.fragment.AnimationType;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.student.pk.R;

import java.util.ArrayList;
import java.util.List;

public class AbilityRankFragment extends BaseFragment<MainNavigationFragment> implements View.OnClickListener {


    private TextView weekTab, allTab;
    private View weekCrown, allCrown;
    /**
     * Index of the highlighted tab; it is -1 until onViewCreatedImpl selects page 0.
     */
    private int selectedTab = -1;
    private ViewPager viewPager;
    private BaseFragmentPagerAdapter<BaseFragment> fragmentAdapter;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        setTitleStyle(TITLE_STYLE_NONE);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_ability_rank, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        ImageView icon_close = (ImageView) view.findViewById(R.id.icon_close_rank);
        weekTab = (TextView) view.findViewById(R.id.rank_tab_week);
        allTab = (TextView) view.findViewById(R.id.rank_tab_all);
        weekCrown = view.findViewById(R.id.rank_tab_week_crown);
        allCrown = view.findViewById(R.id.rank_tab_all_crown);
        weekTab.setOnClickListener(this);
        allTab.setOnClickListener(this);
        icon_close.setOnClickListener(this);

        viewPager = (ViewPager) view.findViewById(R.id.rank_viewpager);
        fragmentAdapter = new BaseFragmentPagerAdapter<>(getChildFragmentManager());
        List<BaseFragment> pagerFragments = new ArrayList<>();
        Bundle args = new Bundle();
        // Page 0 gets type 1 and page 1 gets type 2; this pager order must match the tab indexes
        // used by updateTabState and onClick.
        args.putInt("type", 1);
        AbilityRankFragment2 weekRankFragment = newFragment(getActivity(), AbilityRankFragment2.class);
        weekRankFragment.setArguments(args);
        weekRankFragment.setAnimationType(AnimationType.ANIM_NONE);

        Bundle args2 = new Bundle();
        args2.putInt("type", 2);
        AbilityRankFragment2 allRankFragment = newFragment(getActivity(), AbilityRankFragment2.class);
        allRankFragment.setArguments(args2);
        allRankFragment.setAnimationType(AnimationType.ANIM_NONE);

        pagerFragments.add(weekRankFragment);
        pagerFragments.add(allRankFragment);

        fragmentAdapter.setItems(pagerFragments);
        viewPager.setAdapter(fragmentAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.setCurrentItem(0);
        // The tab state for the first page is set directly here, without relying on the
        // page-change callback.
        updateTabState(0);
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            updateTabState(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Positions other than 0 and 1 change only selectedTab and leave the views unchanged.
     */
    private void updateTabState(int selected) {
        selectedTab = selected;
        switch (selected) {
            case 0:
                weekTab.setSelected(true);
                allTab.setSelected(false);
                weekCrown.setVisibility(View.VISIBLE);
                allCrown.setVisibility(View.GONE);
                break;
            case 1:
                weekTab.setSelected(false);
                allTab.setSelected(true);
                weekCrown.setVisibility(View.GONE);
                allCrown.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void selectTab(int index) {
        // A click on the tab that is already highlighted does nothing; otherwise the pager scrolls
        // and onPageSelected updates the tabs.
        if (selectedTab != index) {
            viewPager.setCurrentItem(index, true);
        }
    }

    @Override
    public void onClick(View view) {
        // The sound plays for every click handled here, close included, before the action runs.
        getUIFragmentHelper().playAudio("music/ability/ability_click.wav", false);
        switch (view.getId()) {
            case R.id.rank_tab_week:
                selectTab(0);
                break;
            case R.id.rank_tab_all:
                selectTab(1);
                break;
            case R.id.icon_close_rank:
                finish();
                break;
        }
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // The listener is detached before the pager reference is dropped, so updateTabState is no
        // longer reached through it after teardown.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
            viewPager.removeAllViews();
            viewPager = null;
        }
        if (fragmentAdapter != null) {
            fragmentAdapter.setItems(null);
            fragmentAdapter = null;
        }
    }
}
