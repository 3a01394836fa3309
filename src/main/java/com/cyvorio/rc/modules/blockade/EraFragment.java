/*
 * Hosts the two-era level picker: a two-page ViewPager of EraPageFragment children, one per era,
 * with two tabs kept in step with it, and a power bar fed by a progress service. onCreateViewImpl
 * reads the grade argument and registers powerListener on the service, and onDestroyViewImpl
 * removes it. onViewCreatedImpl then shows the current power, builds the pages from copies of the
 * arguments and picks the starting era. Tab clicks and page swipes both go through selectEra,
 * which updates the tabs, logs an analytics event and moves the pager.
 */
package com.cyvorio.rc.modules.blockade;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.BaseFragmentPagerAdapter;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.utils.ThreadUtils;
import com.cyvorio.rc.base.bean.HomeData;
import com.cyvorio.rc.commons.core.events.ProgressListener;
import com.cyvorio.rc.commons.core.events.ProgressView;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.student.pk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 通关石器、青铜器难度切换
 */
public class EraFragment extends BaseFragment<MainNavigationFragment> {

    private View stoneTab;
    private View bronzeTab;
    private ViewPager pager;

    private TextView powerText;//体力值
    private ProgressBar powerBar;

    /**
     * Index of the shown page: 0 for Stone, 1 for Bronze. It stays -1 until the first selectEra
     * call, so that call is never skipped by the equality check.
     */
    private int selectedEra = -1;

    HomeData.GradeProgress gradeInfo;//年级
    private ProgressView manualService = null;

    private BaseFragmentPagerAdapter<EraPageFragment> pagerAdapter;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        getUIFragmentHelper().playMusic("music/fem_talk.mp3", true);
        getUIFragmentHelper().getTitleBar().setTitle("闯关");
        getUIFragmentHelper().getTitleBar().setShowing(true);

        Bundle args = getArguments();
        // May be null; onViewCreatedImpl and selectEra both check for that before reading it.
        gradeInfo = (HomeData.GradeProgress) args.getSerializable("grade");

        // Looks up a custom system service by name and casts it to ProgressView. The listener
        // added here is removed in onDestroyViewImpl, so the service stops calling into views this
        // fragment no longer shows.
        manualService = (ProgressView) getActivity().getSystemService("com.cyvorio.wb_manual");
        manualService.getProgressObserver().addListener(powerListener);

        return View.inflate(getActivity(), R.layout.layout_era, null);
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        manualService.getProgressObserver().removeListener(powerListener);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        powerText = (TextView) view.findViewById(R.id.era_power_txt);//体力值
        powerBar = (ProgressBar) view.findViewById(R.id.era_power_bar);

        // Fills the text and bar with the service's value at creation; later values arrive through
        // powerListener.
        AppUtils.setScoreText(powerText, manualService.getProgress(),manualService.getMax());
        powerBar.setMax(manualService.getMax());
        powerBar.setProgress(manualService.getProgress());

        stoneTab = view.findViewById(R.id.era_tab_stone_era);
        bronzeTab = view.findViewById(R.id.era_tab_bronze_era);
        stoneTab.setOnClickListener(tabClickListener);
        bronzeTab.setOnClickListener(tabClickListener);

        pager = (ViewPager) view.findViewById(R.id.era_pager);
        pagerAdapter = new BaseFragmentPagerAdapter<>(getChildFragmentManager());
        List<EraPageFragment> items = new ArrayList<>();


        // Each page gets its own copy of this fragment's arguments, so both keep the "grade" entry
        // while "gameEra" differs per page.
        Bundle levelStone = new Bundle(getArguments());
        levelStone.putString("gameEra", "Stone");
        items.add((EraPageFragment) Fragment.instantiate(getActivity(), EraPageFragment.class.getName(), levelStone));

        Bundle levelBronze = new Bundle(getArguments());
        levelBronze.putString("gameEra", "Bronze");
        items.add((EraPageFragment) Fragment.instantiate(getActivity(), EraPageFragment.class.getName(), levelBronze));
        // Each page is given the activity and this fragment as its parent before the adapter
        // receives the list.
        for(int i=0;i<items.size();i++){
            items.get(i).setParent(getActivity(), this);
        }
        pagerAdapter.setItems(items);
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(pageListener);
        // A grade whose gameEra is "Stone" starts on page 0, and any other value, null included,
        // starts on page 1. With no grade at all the picker starts on page 0.
        if (gradeInfo != null) {
            if ("Stone".equals(gradeInfo.gameEra)) {
                selectEra(0);
            } else {
                selectEra(1);
            }
        } else {
            selectEra(0);
        }
    }

    /**
     * Returns at once when which is already selected. Otherwise it selects the matching tab,
     * tracks the easy or hard event (with the grade name when known), records the index and
     * scrolls the pager. A value other than 0 or 1 skips the tabs and tracking but still sets
     * selectedEra and the pager item.
     */
    private void selectEra(int which) {
        if (selectedEra != which) {
            HashMap<String , String> map;
            switch (which) {
                case 0:
                    stoneTab.setSelected(true);
                    bronzeTab.setSelected(false);
                    map = new HashMap<>();
                    // gradeInfo may be null, as in onViewCreatedImpl.
                    if (gradeInfo != null) map.put("gradeName", gradeInfo.gradeName);
                    AnalyticsUtils.trackEvent("t_pk_grade_easy",
                            map);
                    break;
                case 1:
                    stoneTab.setSelected(false);
                    bronzeTab.setSelected(true);
                    map = new HashMap<>();
                    if (gradeInfo != null) map.put("gradeName", gradeInfo.gradeName);
                    AnalyticsUtils.trackEvent("t_pk_grade_hard",
                            map);
                    break;
                default:
                    break;
            }

            // selectedEra is set before the pager moves; the re-entrant call from
            // onPageSelected is stopped by the equality check.
            selectedEra = which;
            pager.setCurrentItem(which, true);
        }
    }

    /**
     * Updates are posted through ThreadUtils.runOnUiThread, so the text and bar are only touched
     * on the UI thread whichever thread the service reports from.
     */
    private ProgressListener powerListener = new ProgressListener() {
        @Override
        public void onProgress(final int progress, final int max) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppUtils.setScoreText(powerText, progress, max);
                    powerBar.setMax(max);
                    powerBar.setProgress(progress);
                }
            });
        }
    };

    private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        // Swipes reach selectEra here, keeping the tabs and analytics in step with the visible
        // page.
        @Override
        public void onPageSelected(int position) {
            selectEra(position);
        }
    };

    /**
     * Clicks from views with other ids fall through the switch with no effect.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.era_tab_stone_era:
                    selectEra(0);
                    break;

                case R.id.era_tab_bronze_era:
                    selectEra(1);
                    break;
            }
        }
    };
}
