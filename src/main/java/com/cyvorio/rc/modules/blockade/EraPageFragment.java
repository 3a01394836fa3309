/*
 * Shows one era's sections for a grade as a vertical scroll of titled lesson grids, and opens a
 * lesson's mission list on tap. onCreateViewImpl reads the "grade" and "gameEra" arguments, builds
 * the scroll container in code and starts a load. onProcess fetches the sections for that grade
 * and era, and onGet rebuilds the rows from the response. onFail shows a locked message for one
 * server result, and onFriendsDataChange reloads once sections are present.
 */
package com.cyvorio.rc.modules.blockade;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.cyvorio.rc.base.bean.GradeCourseList;
import com.cyvorio.rc.base.bean.HomeData;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.modules.blockade.list.SectionListAdapter;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.student.pk.R;

import java.util.HashMap;

/**
 * 石器、青铜器级别选择页面
 */
public class EraPageFragment extends BaseFragment<MainNavigationFragment> {

    private ScrollView scrollView;
    private LinearLayout listLayout;

    HomeData.GradeProgress gradeInfo;//年级
    private String gameEra;//难度
    private GradeCourseList sectionList;

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        Bundle args = getArguments();
        gradeInfo = (HomeData.GradeProgress) args.getSerializable("grade");
        gameEra = args.getString("gameEra");

        scrollView = new ScrollView(getActivity());
        scrollView.setVerticalScrollBarEnabled(false);

        listLayout = new LinearLayout(getActivity());
        listLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(listLayout);

        // onProcess reads gradeInfo.grade, so this page needs a "grade" argument before this load
        // starts.
        loadDefaultData(UPDATE_TYPE_DEFAULT);

        return scrollView;
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
    }

    @Override
    public void onGet(int id, int status, DataResponse response, Object... params) {
        super.onGet(id, status, response);
        // Only a null sections list shows the empty message. An empty but non-null list clears the
        // rows and adds none.
        sectionList = (GradeCourseList) response;
        if (sectionList.sections == null) {
            getUIFragmentHelper().getEmptyView().showEmptyMessage("获取为空");
        } else {

            // Clears rows from an earlier load, because onFriendsDataChange reloads into the same
            // layout.
            listLayout.removeAllViews();

            for (int i = 0; i < sectionList.sections.size(); i++) {
                GradeCourseList.SectionGroup group = sectionList.sections.get(i);

                View sectionView = View.inflate(getActivity(), R.layout.layout_era_item, null);
                ((TextView)sectionView.findViewById(R.id.era_item_title)).setText(group.sectionName);

                GridView grid = (GridView) sectionView.findViewById(R.id.era_item_gridview);
                // Each section gets its own adapter over its lessons, tagged with this page's era.
                // All the grids share itemClickListener, which reads the lesson back from
                // whichever adapter was tapped.
                SectionListAdapter adapter = new SectionListAdapter(getActivity());
                adapter.setItems(group.lessons);
                adapter.setTier(gameEra);
                grid.setAdapter(adapter);
                grid.setOnItemClickListener(itemClickListener);

                listLayout.addView(sectionView);
            }
        }
    }

    @Override
    public void onFail(int id, int status, DataResponse response, Object... params) {
        String errorDesc = response.getRawResult();
        // The raw result is compared as text. Exactly "20018" shows the unfinished-era empty view
        // with its image and messages; any other failure goes to the base handling.
        if (errorDesc.equals("20018")) {
            getUIFragmentHelper().getEmptyView().showEmpty(R.drawable.empty_unfinsih, "完成石器时代即开启",
                    "~先去通关吧~", null, null);
        } else {
            super.onFail(id, status, response);
        }
    }

    @Override
    public DataResponse onProcess(int id, int status, Object... args) {
        // The URL is built from the grade and this page's era, and the GET response is parsed into
        // a new GradeCourseList.
        String url = ApiUrls.getSecondPageUrl(gradeInfo.grade, gameEra);
        return new RequestBuilder<GradeCourseList>().get(url, new GradeCourseList(), -1L);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The instanceof check guards the cast, since getItem on SectionListAdapter is what
            // yields a SectionLesson.
            if (parent != null && parent.getAdapter() != null) {
                if (parent.getAdapter() instanceof SectionListAdapter) {
                    SectionListAdapter adapter = (SectionListAdapter) parent.getAdapter();
                    GradeCourseList.SectionLesson item = adapter.getItem(position);

                    // Both events are keyed by the era name. The first carries the grade name; the
                    // second carries the lesson's section name with the grade in parentheses, such
                    // as "Stone" mapped to "SectionA(GradeB)".
                    HashMap<String , String> map = new HashMap<>();
                    map.put(gameEra, gradeInfo.gradeName);
                    AnalyticsUtils.trackEvent("b_pk_grade_mission",
                            map);
                    map = new HashMap<>();
                    map.put(gameEra, item.sectionName + "(" + gradeInfo.gradeName + ")");
                    AnalyticsUtils.trackEvent("b_pk_mission1",
                            map);
                    // The mission list receives the tapped lesson, the era and the grade under
                    // these keys.
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("sectionItem", item);
                    bundle.putString("gameEra", gameEra);
                    bundle.putSerializable("gradeInfo", gradeInfo);

                    MissionListFragment fragment = (MissionListFragment) Fragment.instantiate(getActivity(),
                            MissionListFragment.class.getName(), bundle);
                    showFragment(fragment);
                }
            }
        }
    };

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        // Reloads only after an earlier load produced a non-empty section list, passing update
        // type 2 rather than the default used at creation.
        if (sectionList != null && sectionList.sections != null && !sectionList.sections.isEmpty()) {
            loadDefaultData(2);
        }
    }
}
