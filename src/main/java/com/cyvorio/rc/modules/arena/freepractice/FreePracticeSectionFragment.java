/*
 * Lists the lessons of a grade in a grid and opens the mission screen for the tapped lesson. The
 * grade comes from the "grade" argument when the view is created. The adapter is built in
 * onViewCreatedImpl and filled later through showSections. Each tap logs two analytics events,
 * then passes the lesson, a fixed era name and the grade to FreePracticeMissionFragment.
 */
package com.cyvorio.rc.modules.arena.freepractice;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.cyvorio.rc.base.bean.GradeCourseList;
import com.cyvorio.rc.base.bean.HomeData;
import com.cyvorio.rc.modules.arena.adapter.SectionAdapter;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.student.pk.R;

import java.util.HashMap;

/**
 * 自由练习关卡选择
 */
public class FreePracticeSectionFragment extends BaseFragment {

    private HomeData.GradeProgress gradeInfo;

    private SectionAdapter adapter;


    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setTitleStyle(TITLE_STYLE_NONE);
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        // Read when the view is created. The click handler uses its gradeName, so the argument
        // must be present.
        gradeInfo = (HomeData.GradeProgress) getArguments().getSerializable("grade");

        return View.inflate(getActivity(), R.layout.layout_free_practice_section, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        GridView gridView = (GridView) view.findViewById(R.id.era_item_gridview);
        // The adapter starts empty and is filled by showSections, so that call only works after
        // this method has run.
        gridView.setAdapter(adapter = new SectionAdapter(getActivity()));
        gridView.setOnItemClickListener(itemClickListener);
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // Stops the adapter's effect after the base teardown.
        adapter.stopEffect();
    }

    /**
     * 显示相关年级数据
     */
    public void showSections(GradeCourseList.SectionGroup sectionGroup) {
        // A null group, a null lesson list or an empty list leaves the adapter unchanged, so the
        // previous lessons stay shown.
        if (sectionGroup != null && sectionGroup.lessons != null
                && sectionGroup.lessons.size() > 0) {
            adapter.setItems(sectionGroup.lessons);
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Clicks from any view whose adapter is not a SectionAdapter are ignored.
            if (parent != null && parent.getAdapter() != null &&
                    parent.getAdapter() instanceof SectionAdapter) {
                GradeCourseList.SectionLesson section =
                        ((SectionAdapter) parent.getAdapter()).getItem(position);
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("Stone", gradeInfo.gradeName);
                AnalyticsUtils.trackEvent("b_pk_grade_mission", hashMap);

                HashMap<String, String> stoneId = new HashMap<>();
                // The second event labels the lesson with its grade, e.g. lesson "L1" in grade
                // "G2" gives "L1(G2)".
                stoneId.put("Stone", section.sectionName + "(" + gradeInfo.gradeName + ")");
                AnalyticsUtils.trackEvent("b_pk_mission1", stoneId);

                Bundle bundle = new Bundle();
                bundle.putSerializable("sectionItem", section);
                // The era is always "Stone" here, matching the analytics key used above.
                bundle.putString("gameEra", "Stone");
                bundle.putSerializable("gradeInfo", gradeInfo);
                FreePracticeMissionFragment fragment =
                        newFragment(getActivity(), FreePracticeMissionFragment.class);
                fragment.setArguments(bundle);
                showFragment(fragment);
            }
        }
    };

}
