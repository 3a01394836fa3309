/*
 * Shows the puzzle groups as swipeable pages, each holding a grid of that group's puzzles and a
 * finished/total count. Once the view exists it starts the background music and calls
 * loadDefaultData. onProcess builds the GET request for the puzzle list, and onGet passes the
 * returned groups to showPuzzleList. That method installs FocusPagerAdapter on the pager and binds
 * the circle indicator to it. Tapping a finished puzzle opens SasSinglePuzzleFragment for it,
 * while tapping an unfinished one shows a toast instead.
 */
package com.cyvorio.rc.modules.sas;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.AnimationType;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.cyvorio.rc.base.bean.PuzzleGroupsInfo;
import com.cyvorio.rc.base.bean.PuzzleGroupsInfo.PuzzleGroup;
import com.cyvorio.rc.base.bean.PuzzleGroupsInfo.PuzzleInfo;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.sas.a.PuzzleGridAdapter;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.indicator.CirclePageIndicator;

import java.util.List;

public class PuzzleListFragment extends BaseFragment<MainNavigationFragment> {

    private static final String tag = PuzzleListFragment.class.getSimpleName();

    // 返回按钮
    @AttachViewId(R.id.rl_sas_main_back)
    private RelativeLayout backLayout;
    // ViewPager控件,分页显示单元数据
    @AttachViewId(R.id.sas_all_puzzle_focus_pager)
    private ViewPager focusPager;
    // 单元Adapter
    private FocusPagerAdapter focusAdapter;
    // 指示器
    @AttachViewId(R.id.indicator)
    private CirclePageIndicator pageIndicator;

    // 英雄卡点击的监听
    private PuzzleGridAdapter.OnPuzzleClickListener puzzleClickListener = new PuzzleGridAdapter.OnPuzzleClickListener() {
        @Override
        public void onPuzzleClick(PuzzleInfo puzzleInfo) {
            // A nonzero finishTime marks a finished puzzle; only finished puzzles log the
            // analytics event and open the single-puzzle page, with no transition animation.
            if (puzzleInfo.finishTime != 0) {
                AnalyticsUtils.trackEventName("b_ai_hero_single");
                SasSinglePuzzleFragment fragment =
                        BaseFragment.newFragment(getActivity(), SasSinglePuzzleFragment.class);
                fragment.setAnimationType(AnimationType.ANIM_NONE);
                fragment.setPuzzle(puzzleInfo);
                showFragment(fragment);
            } else {
                showToast(getActivity(),"英雄卡只有通过自适应闯关才能够得到哦");
            }
        }
    };

    /**
     * The last toast shown, kept so that showToast can cancel it before showing the next one.
     */
    private Toast toast = null;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(this.getActivity(),
                R.layout.layout_sas_all_puzzle, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().playMusic("music/sas_hero_list_bgm.mp3", true);

        initBackButton();
        loadDefaultData(UPDATE_TYPE_DEFAULT);
    }

    /**
     * Returns the GET request for the puzzle list URL, parsed into a fresh PuzzleGroupsInfo; flag,
     * what and the extra values are not used.
     */
    @Override
    public DataResponse onProcess(int flag,int what, Object... objValues){
        PuzzleGroupsInfo puzzleGroupsInfo = new PuzzleGroupsInfo();
        String url = ApiUrls.getPuzzleListUrl();
        return new RequestBuilder<PuzzleGroupsInfo>().get(url,puzzleGroupsInfo,-1L);
    }

    @Override
    public void onGet(int flag, int what, DataResponse response, Object... objValues) {
        super.onGet(flag,what,response,objValues);
        // Casts the response back to PuzzleGroupsInfo, the type onProcess requested, and takes its
        // group list.
        List<PuzzleGroup> groupList = ((PuzzleGroupsInfo)response).groupList;
        showPuzzleList(groupList);
    }

    // 添加返回按钮监听
    private void initBackButton() {
        backLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void showPuzzleList(List<PuzzleGroup> groupList) {
        // A null or empty list returns early, leaving the pager and indicator without an adapter.
        if (groupList == null || groupList.size() == 0)
            return;
        // Keeps one page on each side of the current one built.
        focusPager.setOffscreenPageLimit(1);
        focusAdapter = new FocusPagerAdapter(getActivity(), groupList);
        focusPager.setAdapter(focusAdapter);
        focusPager.setCurrentItem(0);
        pageIndicator.setViewPager(focusPager);
    }
    
    /**
     * Cancelling the previous toast makes rapid taps replace the message rather than queue
     * several.
     */
    private void showToast(Context context, String msg) {
		if ( toast==null ) {
			toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		}else {
			toast.cancel();
			toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		}
		toast.show();
	}

    /**
     * One page per group, plus a trailing placeholder page.
     */
    private class FocusPagerAdapter extends PagerAdapter {

        private Context mActivity;
        private List<PuzzleGroup> mChapter;

        public FocusPagerAdapter(Context context, List<PuzzleGroup> chapter) {
            this.mActivity = context;
            this.mChapter = chapter;
        }

        @Override
        public int getCount() {
            // The group count plus one for the placeholder; for example 3 groups give 4 pages,
            // with positions 0 to 2 for the groups and 3 for the placeholder. A null or empty list
            // yields only the placeholder.
            return mChapter != null && !mChapter.isEmpty() ? mChapter.size() + 1 : 1;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The key returned by instantiateItem is the inflated page view itself.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = null;
            view = View.inflate(mActivity, R.layout.layout_sas_all_puzzle_focus_item, null);
            TextView focusName = (TextView) view.findViewById(R.id.sas_all_puzzle_focus_item_name);
            TextView focusProgress = (TextView) view.findViewById(R.id.sas_all_puzzle_focus_item_progress);
            final GridView gridView = (GridView) view.findViewById(R.id.sas_all_puzzle_focus_item_grid);
            ImageView empty = (ImageView) view.findViewById(R.id.sas_all_puzzle_focus_item_empty);

            // 最后一页为占位页
            if (mChapter.size() == position) {
                focusName.setText("敬请期待");
                focusProgress.setText("");
                gridView.setVisibility(View.GONE);
                empty.setVisibility(View.VISIBLE);
            } else {

                PuzzleGroup group = mChapter.get(position);
                // A null group leaves the page with the layout's default texts and a grid with no
                // adapter.
                if (group != null) {

                    focusName.setText(group.groupName);
                    // Progress counts puzzles with a nonzero finishTime; for example 2 finished
                    // out of 5 shows 2/5.
                    int finishCount =0;
                    int totalCount = group.puzzleList.size();
                    for (PuzzleInfo puzzleInfo : group.puzzleList) {
                        if (puzzleInfo.finishTime !=0){
                            finishCount++;
                        }
                    }
                    focusProgress.setText("已完成 " + finishCount + "/" + totalCount);

                    final PuzzleGridAdapter adapter = new PuzzleGridAdapter(mActivity);
                    adapter.setOnPuzzleClickListener(puzzleClickListener);
                    adapter.setData(group.puzzleList);

                    // Setting the adapter is posted to the grid, so it runs later on the UI
                    // thread, after this page has been added to the container below.
                    gridView.post(new Runnable() {
                        @Override
                        public void run() {
                            gridView.setAdapter(adapter);
                        }
                    });

                }
            }
            // The page is added here and removed again in destroyItem, matching the view-as-key
            // scheme of isViewFromObject.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
