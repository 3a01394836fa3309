/*
 * Shows a ranking screen with two pager pages, the tabs named all-nation and all-school, each a
 * ReadingRankFragment2 told its scope by a "type" argument, plus a horizontal list of roles. Tab
 * taps scroll the pager and swipes select a page; both end in selectTab, which records
 * mCurrentTab, highlights the tab and triggers the second page's lazy load. Picking a role passes
 * its id to the page of the current tab only. The fragment closes on the back button or on a
 * friend-data broadcast with a matching action.
 */
package com.cyvorio.rc.modules.reading;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.BaseFragmentPagerAdapter;
import com.solsabex.framework.app.fragment.AnimationType;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.base.bean.RoleRankInfo;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.reading.adapter.RoleRankAdapter;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.DebouncedClickListener;
import com.cyvorio.rc.widgets.HorizontalListView;

import java.util.ArrayList;
import java.util.List;

public class ReadingRankFragment extends BaseFragment<MainNavigationFragment> {

    private ViewPager mViewPager;
    private HorizontalListView mRoleListView;

    private ReadingRankFragment2 mViewFragmentAll;
    private ReadingRankFragment2 mViewFragmentSchool;

    private BaseFragmentPagerAdapter<BaseFragment> mPagerAdapter;
    private RoleRankAdapter mRoleAdapter;

    /**
     * Role id picked last; 0 until a role is tapped.
     */
    private int mCurrentId = 0;
    /**
     * -1 until selectTab first runs at the end of onViewCreatedImpl; scrollToTab and the role
     * click both read it.
     */
    private int mCurrentTab = -1;
    private TextView mTabAllNation;
    private TextView mTabAllSchool;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        setTitleStyle(TITLE_STYLE_NONE);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(),R.layout.fragment_bookrank,null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        ImageView ivBack = (ImageView) view.findViewById(R.id.reading_rank_back);
        mTabAllNation = (TextView) view.findViewById(R.id.rank_tab_all_nation);
        mTabAllSchool = (TextView) view.findViewById(R.id.rank_tab_all_school);
        mTabAllNation.setOnClickListener(mTabClickListener);
        mTabAllSchool.setOnClickListener(mTabClickListener);
        ivBack.setOnClickListener(mTabClickListener);
        mViewPager = (ViewPager) view.findViewById(R.id.rank_viewpager);
        mPagerAdapter = new BaseFragmentPagerAdapter<BaseFragment>(getChildFragmentManager());

        mRoleListView = (HorizontalListView)view.findViewById(R.id.reading_role_listView);
        // Spacing between role items: 22 dp converted to pixels.
        mRoleListView.setDividerWidth(DensityUtils.dip2px(22));
        mRoleAdapter = new RoleRankAdapter(getContext());
        mRoleListView.setAdapter(mRoleAdapter);
        mRoleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                getUIFragmentHelper().playAudio("music/reading/reading_click.mp3", false);
                RoleRankInfo.RoleInfo roleInfo = mRoleAdapter.getItem(position);
                mCurrentId = roleInfo.roleId;
                // Only the page of the current tab gets the new role id; mCurrentTab 0 means page
                // 0 and any other value page 1. The other page keeps its earlier id until a role
                // is picked while it is showing.
                if(mCurrentTab == 0){
                    ((ReadingRankFragment2)mPagerAdapter.getFragment(0)).setGradleId(mCurrentId);
                }else {
                    ((ReadingRankFragment2)mPagerAdapter.getFragment(1)).setGradleId(mCurrentId);
                }
            }
        });

        List<BaseFragment> fragments = new ArrayList<BaseFragment>();

        Bundle bundleAll = new Bundle();
        bundleAll.putInt("type",0);
        // Both pages are the same class; the "type" argument decides which ranking each loads, 0
        // for the first tab and 1 for the second.
        mViewFragmentAll = ReadingRankFragment2.newFragment(getActivity(),ReadingRankFragment2.class);
        mViewFragmentAll.setArguments(bundleAll);
        mViewFragmentAll.setAnimationType(AnimationType.ANIM_NONE);

        Bundle bundleSchool = new Bundle();
        bundleSchool.putInt("type",1);
        mViewFragmentSchool = ReadingRankFragment2.newFragment(getActivity(),ReadingRankFragment2.class);
        mViewFragmentSchool.setArguments(bundleSchool);
        mViewFragmentSchool.setAnimationType(AnimationType.ANIM_NONE);
        // The second page is lazy loaded, so its data is requested when selectTab(1) calls
        // doLazyLoad rather than when the pager is built.
        mViewFragmentSchool.setLazyLoad();

        fragments.add(mViewFragmentAll);
        fragments.add(mViewFragmentSchool);
        // List order fixes page indexes: 0 is the first page and 1 the school page, matching the
        // tab positions and the getFragment calls above.
        mPagerAdapter.setItems(fragments);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.addOnPageChangeListener(mOnPageChangeListener);
        mViewPager.setCurrentItem(0);
        // Called directly so the tab state is set at start-up without depending on a page-change
        // callback.
        selectTab(0);
    }

    /**
     * The back button and both tabs share this listener, and their clicks arrive through
     * onDebouncedClick rather than onClick.
     */
    private DebouncedClickListener mTabClickListener = new DebouncedClickListener(2) {
        @Override
        public void onDebouncedClick(View v) {
            super.onDebouncedClick(v);
            switch (v.getId()) {
                case R.id.reading_rank_back:
                    finish();
                    break;
                case R.id.rank_tab_all_nation:
                    scrollToTab(0);
                    break;
                case R.id.rank_tab_all_school:
                    scrollToTab(1);
                    break;
            }
        }
    };

    /**
     * The one place tab state changes; selecting position 1 calls doLazyLoad each time, and any
     * other position only updates mCurrentTab.
     */
    private void selectTab(int position) {
        mCurrentTab = position;
        switch (position) {
            case 0:
                mTabAllNation.setSelected(true);
                mTabAllSchool.setSelected(false);
                break;
            case 1:
                mTabAllNation.setSelected(false);
                mTabAllSchool.setSelected(true);
                mViewFragmentSchool.doLazyLoad();
                break;
        }
    }

    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Swipes and tab taps both end here, since scrollToTab only moves the pager.
            selectTab(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private void scrollToTab(int position) {
        // A tap on the tab already shown is ignored.
        if (mCurrentTab == position) {
            return;
        }

        mViewPager.setCurrentItem(position, true);
    }

    public RoleRankAdapter getRoleAdapter() {
        return  mRoleAdapter;
    }



    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // The listener is detached and the pager and adapter are released with their items;
        // onViewCreatedImpl builds them anew if the view is created again.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mOnPageChangeListener);
            mViewPager.removeAllViews();
            mViewPager = null;
        }
        if (mPagerAdapter != null) {
            mPagerAdapter.setItems(null);
            mPagerAdapter = null;
        }
    }

    @Override
    public void onFriendsDataChange(Intent data) {
        super.onFriendsDataChange(data);
        // Closes only when the broadcast's action extra equals that value; data must not be null.
        if(TextUtils.equals("friend_action_go_back_to_role_info",data.getStringExtra(BroadcastActions.extraAction))){
            finish();
        }
    }
}
