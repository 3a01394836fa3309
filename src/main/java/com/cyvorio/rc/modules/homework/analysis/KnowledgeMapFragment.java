/*
 * Shows a grade's knowledge report as a ring chart of accuracy bands (A+ down to C), with a
 * summary header and a list of the sections in a tapped band. onViewCreatedImpl wires the chart,
 * list and header listeners, draws a placeholder chart and starts a load. onProcess builds the
 * request from the chosen grade, and onGet stores the band-to-sections map, persists the returned
 * grade and redraws. Tapping a band switches the header into detail mode and fills the list.
 * Tapping the center or receiving new data returns to summary mode through detachVideo.
 */
package com.cyvorio.rc.modules.homework.analysis;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.ToastUtil;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.base.bean.GradeReport;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.CircleChart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class KnowledgeMapFragment extends BaseFragment<MainNavigationFragment> {

    /**
     * Maps each band key to the accuracy range text shown in the detail header; the chart listener
     * falls back to the "C" entry for unknown keys.
     */
    public static final Map<String, String> accuracyLabels = new HashMap<>();

    static {
        accuracyLabels.put("A+", "正确率100%");
        accuracyLabels.put("A", "正确率90%-99%");
        accuracyLabels.put("B+", "正确率80%-89%");
        accuracyLabels.put("B", "正确率70%-79%");
        accuracyLabels.put("C+", "正确率60%-69%");
        accuracyLabels.put("C", "正确率低于60%");
    }

    @AttachViewId(R.id.tv_analysis_title)
    private TextView gradeTitle;
    @AttachViewId(R.id.ll_analysis_title_panel)
    private View titlePanel;
    @AttachViewId(R.id.cc_analysis_chart)
    private CircleChart chart;
    @AttachViewId(R.id.ll_analysis_result_panel)
    private View resultPanel;
    @AttachViewId(R.id.tv_analysis_show_all)
    private View showAllView;
    @AttachViewId(R.id.tv_analysis_right_label)
    private TextView rightLabel;
    @AttachViewId(R.id.tv_analysis_knowledge_cnt)
    private TextView knowledgeCountView;
    @AttachViewId(R.id.rl_analysis_divider)
    private View dividerView;
    @AttachViewId(R.id.v_analysis_list_line)
    private View listLineView;
    @AttachViewId(R.id.tv_analysis_studied_knowledge)
    private TextView studiedKnowledgeView;
    @AttachViewId(R.id.tv_analysis_avg_right_rate)
    private TextView avgRightRateView;
    @AttachViewId(R.id.tv_analysis_total_question_cnt)
    private TextView totalQuestionView;
    @AttachViewId(R.id.tv_analysis_click_title)
    private TextView clickTitleView;
    
    private ListView listView;
    private AnalysisSectionAdapter adapter;

    /**
     * Sections keyed by band, taken from GradeReport.levels; null until the first non-empty
     * response, which makes updateChart draw the placeholder.
     */
    private HashMap<String, List<GradeReport.SectionItem>> sectionMap;
    private BaseDialog helpDialog;
    /**
     * True until a grade is picked in the dialog; decides whether an empty response shows the full
     * empty view or only a toast.
     */
    private boolean useDefaultGrade = true;
    /**
     * Band currently opened in detail mode; tapping the same band again is ignored, and
     * detachVideo clears this value.
     */
    private String selectedChartKey;
    /**
     * Sections of the opened band; the list click handler indexes into these, so they must match
     * what the adapter shows.
     */
    private List<GradeReport.SectionItem> currentSections;

    /**
     * Grade key chosen in the picker; once set it takes precedence over the stored preference in
     * onProcess.
     */
    private String selectedGrade;

    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        setSlideable(true);
        setTitleStyle(TITLE_STYLE_BAR);
        setEnableScroll(false);
        // Clears the stored grade on each creation, so until a report arrives or a grade is
        // picked, the request carries an empty grade and the title shows the first-grade fallback.
        PrefsUtils.putString("pref_analysis_grade", "");
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        getUIFragmentHelper().getTitleBarWidget().setTitleBgColor(getContext().getResources().getColor(com.rjsz.booksdk.R.color.white));
        getUIFragmentHelper().getTitleBarWidget().setTitleColor(getContext().getResources().getColor(com.cyvorio.dotread.R.color.color_4F6171));
        getUIFragmentHelper().getTitleBarWidget().setMenuTextColor(getContext().getResources().getColor(com.cyvorio.dotread.R.color.color_4F6171));
        getUIFragmentHelper().getTitleBarWidget().setBackBtnResource(R.drawable.arrow_back_empty);

        getTitleBar().setTitle(getString(R.string.homework_knowledge_map));
        getUIFragmentHelper().getTitleBarWidget().setMenuText(getString(R.string.homework_knowledge_map_tip), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The help dialog cannot be closed by tapping outside it.
                helpDialog = BaseDialog.createCenterDialog(getActivity(), AnalysisTipsDialog.class, 25);
                helpDialog.setCanceledOnTouchOutside(false);
                helpDialog.show(KnowledgeMapFragment.this);
            }
        });

        View contentView = View.inflate(getActivity(), R.layout.layout_analysis, null);
        listView = (ListView) contentView.findViewById(R.id.alv_analysis_list);

        View header = View.inflate(getActivity(), R.layout.layout_analysis_title, null);
        // The header holds the title panel, chart and summary views, so it scrolls with the list
        // and shifts item positions by the header count.
        listView.addHeaderView(header);

        return contentView;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        // Runs after the preference was cleared in onCreateImpl, so the fallback title shows
        // first.
        updateGradeTitle();

        chart.setItemSelectListener(chartItemListener);
        adapter = new AnalysisSectionAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (currentSections == null || currentSections.isEmpty()) {
                    return;
                }
                // Converts the list position to a section index; with one header, a tap on
                // position 3 opens section 2, and a tap on the header gives -1 and is ignored.
                int index = i - listView.getHeaderViewsCount();
                if (index < 0 || index >= currentSections.size()) {
                    return;
                }

                GradeReport.SectionItem item = currentSections.get(index);
                Bundle args = new Bundle();
                args.putString("section_id", item.sectionId);
                args.putString("rank_title", item.sectionName);
                KnowledgeRankFragment fragment = BaseFragment.newFragment(getActivity(), KnowledgeRankFragment.class);
                fragment.setArguments(args);
                showFragment(fragment);
            }
        });

        // Wires the show-all link only if the layout starts with it visible; detachVideo and the
        // chart listener later wire and unwire it together with its visibility.
        if (showAllView.getVisibility() == View.VISIBLE) {
            showAllView.setOnClickListener(headerClickListener);
        } else {
            showAllView.setOnClickListener(null);
        }
        titlePanel.setOnClickListener(headerClickListener);

        // sectionMap is still null here, so this draws the six-band placeholder.
        updateChart();
        getUIFragmentHelper().getEmptyView().setEmptyHint("暂无数据");
        loadDefaultData(UPDATE_TYPE_DEFAULT);
    }

    @Override
    public DataResponse onProcess(int id, int flag, Object... objs) {
        // Grade order: dialog choice, then stored preference, then empty string, so the URL
        // builder never receives null.
        String schoolLevel;
        if (selectedGrade != null) {
            schoolLevel = selectedGrade;
        } else {
            schoolLevel = PrefsUtils.getString("pref_analysis_grade", null);
        }
        if (schoolLevel == null) {
            schoolLevel = "";
        }
        String url = ApiUrls.getGradeReportUrl(schoolLevel);
        return new RequestBuilder<GradeReport>().get(url, new GradeReport(), -1);
    }

    @Override
    public void onGet(int id, int flag, DataResponse dataResponse, Object... objs) {
        super.onGet(id, flag, dataResponse, objs);
        GradeReport report = (GradeReport) dataResponse;
        // With no bands, the whole page shows the empty state if no grade was picked yet. After a
        // pick, a toast says that grade has no report, and the current chart and list stay as they
        // were.
        if (report.levels == null || report.levels.isEmpty()) {
            if (useDefaultGrade) {
                getUIFragmentHelper().getEmptyView().showEmpty(R.drawable.no_study_status, "", "暂无学情报告", null, null);
            } else {
                ToastUtil.showToast(getActivity(), "该年级没有学情报告");
            }
        } else {
            // Returns to summary mode first, so no detail list from the previous grade remains.
            detachVideo();

            sectionMap = report.levels;
            // Persisting the returned grade must come before updateGradeTitle, which reads the
            // title from this preference.
            PrefsUtils.putString("pref_analysis_grade", report.grade);
            showSummary(report);
            updateGradeTitle();
            updateChart();
        }
    }

    @Override
    public void setVisibleToUser(boolean visibleToUser) {
        super.setVisibleToUser(visibleToUser);
        if (visibleToUser) {
            // Retries the load when the page comes back into view still showing the empty state,
            // such as after an earlier empty load.
            if (isInited() && getEmptyView().isShown()) {
                loadDefaultData(UPDATE_TYPE_DEFAULT);
            }
        }
    }

    private void showSummary(GradeReport report) {
        studiedKnowledgeView.setText(String.valueOf(report.totalSectionCount));
        avgRightRateView.setText(String.valueOf(report.avgRateCount) + "%");
        totalQuestionView.setText(String.valueOf(report.totalTimuCount));
    }

    /**
     * Turns the section count of each band into a chart slice fraction, or draws a fixed
     * placeholder when no report has arrived.
     */
    private void updateChart() {
        if (sectionMap != null) {
            HashMap<String, Integer> colorList = new HashMap<>();
            colorList.put("A+", getResources().getColor(com.cyvorio.dotread.R.color.color_analysis_s));
            colorList.put("A", getResources().getColor(com.cyvorio.dotread.R.color.color_analysis_a));
            colorList.put("B+", getResources().getColor(com.cyvorio.dotread.R.color.color_analysis_b));
            colorList.put("B", getResources().getColor(com.cyvorio.dotread.R.color.color_analysis_c));
            colorList.put("C+", getResources().getColor(com.cyvorio.dotread.R.color.color_analysis_d));
            colorList.put("C", getResources().getColor(com.cyvorio.dotread.R.color.color_analysis_e));
            Iterator<String> keys = sectionMap.keySet().iterator();
            int i = 0;
            int totalCount = 0;
            // The arrays follow HashMap iteration order, so slice order is not fixed; keys, colors
            // and rates stay aligned through the shared index.
            String[] keyArr = new String[sectionMap.size()];
            float[] rateArr = new float[sectionMap.size()];
            int[] colorArr = new int[sectionMap.size()];
            List<Integer> removeList = new ArrayList<>();
            List<Integer> plusList = new ArrayList<>();
            while (keys.hasNext()) {
                String key = keys.next();
                // A band with a null list counts as zero sections.
                totalCount += sectionMap.get(key) == null ? 0 : sectionMap.get(key).size();
                keyArr[i] = key;
                // Unknown band keys get the "C" color.
                colorArr[i] = colorList.get(key) == null ? colorList.get("C") : colorList.get(key);
                i++;
            }
            for (int j = 0; j < keyArr.length; j++) {
                // With no sections at all, every slice is zero and the adjustment below is
                // skipped.
                if (totalCount == 0) {
                    rateArr[j] = 0;
                } else {
                    List<GradeReport.SectionItem> sectionItems = sectionMap.get(keyArr[j]);
                    if (sectionItems != null) {
                        rateArr[j] = 1.0f * sectionItems.size() / totalCount;
                        // Slices under 10% are marked to grow and slices over 20% to shrink; those
                        // in between keep their share.
                        if (rateArr[j] < 0.1) {
                            removeList.add(j);
                        }
                        if (rateArr[j] > 0.2) {
                            plusList.add(j);
                        }
                    } else {
                        rateArr[j] = 0;
                    }
                }
            }
            // Enlarge small slices and take the difference from the large ones
            if (totalCount != 0) {
                for (i = 0; i < removeList.size(); i++) {
                    rateArr[removeList.get(i)] += 0.08f;
                }
                for (i = 0; i < plusList.size(); i++) {
                    // The amount added to small slices is split evenly among the large ones.
                    // Example: counts 1, 2, 3 and 14 of 20 give 0.05, 0.10, 0.15 and 0.70; index 0
                    // is small and index 3 is large, so they become 0.13 and 0.62, and the sum
                    // stays 1.0.
                    rateArr[plusList.get(i)] -= 0.08f * removeList.size() / plusList.size();
                }
            }
            chart.setData(keyArr, rateArr, colorArr, keyArr);
        } else {
            // Placeholder: A+ gets no slice and the other five bands share equally.
            String[] keyArr = new String[]{"A+", "A", "B+", "B", "C+", "C"};
            float[] rateArr = new float[]{0f, 0.2f, 0.2f, 0.2f, 0.2f, 0.2f};
            int[] colorArr = new int[]{
                    getResources().getColor(com.cyvorio.dotread.R.color.color_analysis_s),
                    getResources().getColor(com.cyvorio.dotread.R.color.color_analysis_a),
                    getResources().getColor(com.cyvorio.dotread.R.color.color_analysis_b),
                    getResources().getColor(com.cyvorio.dotread.R.color.color_analysis_c),
                    getResources().getColor(com.cyvorio.dotread.R.color.color_analysis_d),
                    getResources().getColor(com.cyvorio.dotread.R.color.color_analysis_e)};
            chart.setData(keyArr, rateArr, colorArr, keyArr);
        }
    }

    private CircleChart.ItemSelectListener chartItemListener = new CircleChart.ItemSelectListener() {
        @Override
        public void onItemSelected(String s, boolean isCenter) {
            // Acts on a center tap, an empty key or a band other than the open one; tapping the
            // open band again changes nothing.
            if (isCenter || TextUtils.isEmpty(s) || !s.equals(selectedChartKey)) {
                chart.resetSelection();
                selectedChartKey = s;

                // A center tap returns to summary mode, which also clears the selectedChartKey
                // assigned just above.
                if (isCenter) {
                    detachVideo();
                } else {
                    // Detail mode hides the summary views and unwires the show-all link, then
                    // shows the band label, count and list lines.
                    showAllView.setVisibility(View.GONE);
                    resultPanel.setVisibility(View.GONE);
                    clickTitleView.setVisibility(View.GONE);
                    showAllView.setOnClickListener(null);
                    rightLabel.setVisibility(View.VISIBLE);
                    knowledgeCountView.setVisibility(View.VISIBLE);
                    dividerView.setVisibility(View.VISIBLE);
                    listLineView.setVisibility(View.VISIBLE);
                    rightLabel.setText(accuracyLabels.get(s) == null ? accuracyLabels.get("C") : accuracyLabels.get(s));
                    // Before data arrives, the placeholder bands have no sections, so the count
                    // reads zero and the list is emptied.
                    if (sectionMap != null) {
                        currentSections = sectionMap.get(s);
                        if (currentSections != null) {
                            // A band with 7 sections, for example, shows "7个知识点".
                            knowledgeCountView.setText(currentSections.size() + "个知识点");
                        } else {
                            knowledgeCountView.setText("0个知识点");
                        }
                        adapter.setItems(currentSections);
                    } else {
                        knowledgeCountView.setText("0个知识点");
                        adapter.setItems(new ArrayList<GradeReport.SectionItem>());
                    }
                }
            }
        }
    };

    /**
     * Puts the header into summary mode, the reverse of the chart listener's detail branch, and
     * empties the list. Clearing selectedChartKey lets the next band tap be handled.
     */
    private void detachVideo() {
        selectedChartKey = null;
        showAllView.setVisibility(View.VISIBLE);
        resultPanel.setVisibility(View.VISIBLE);
        clickTitleView.setVisibility(View.VISIBLE);
        showAllView.setOnClickListener(headerClickListener);
        rightLabel.setVisibility(View.GONE);
        knowledgeCountView.setVisibility(View.GONE);
        dividerView.setVisibility(View.GONE);
        listLineView.setVisibility(View.GONE);
        adapter.setItems(new ArrayList<GradeReport.SectionItem>());
    }

    /**
     * Maps the stored grade key to its label; null, empty or unknown keys show the first-grade
     * label.
     */
    private void updateGradeTitle() {
        String selectedGradeValue = PrefsUtils.getString("pref_analysis_grade", null);
        if ("FirstGrade".equals(selectedGradeValue)) {
            gradeTitle.setText("一年级");
        } else if ("SecondGrade".equals(selectedGradeValue)) {
            gradeTitle.setText("二年级");
        } else if ("ThirdGrade".equals(selectedGradeValue)) {
            gradeTitle.setText("三年级");
        } else if ("FourthGrade".equals(selectedGradeValue)) {
            gradeTitle.setText("四年级");
        } else if ("FifthGrade".equals(selectedGradeValue)) {
            gradeTitle.setText("五年级");
        } else if ("SixthGrade".equals(selectedGradeValue)) {
            gradeTitle.setText("六年级");
        } else {
            gradeTitle.setText("一年级");
        }
    }

    private View.OnClickListener headerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.ll_analysis_title_panel:
                    int[] location = new int[2];
                    view.getLocationOnScreen(location);
                    // Opens the picker just below the panel's top edge, at the panel's screen y
                    // plus 10dp converted to pixels.
                    GradeSelectDialog dialog = (GradeSelectDialog) BaseDialog.create(getActivity(), GradeSelectDialog.class, 21, location[1] + DensityUtils.dip2px(10.0F), null);
                    dialog.setOnGradeSelectedListener(new GradeSelectDialog.OnGradeSelectedListener() {
                        @Override
                        public void onGradeSelected(GradeSelectDialog gradeSelectDialog, String grade) {
                            // The choice is kept for onProcess, and useDefaultGrade is cleared so
                            // an empty result only shows a toast. The dialog is dismissed here
                            // because it never closes itself.
                            selectedGrade = grade;
                            useDefaultGrade = false;
                            loadDefaultData(2);
                            gradeSelectDialog.dismiss();
                        }
                    });
                    dialog.show(KnowledgeMapFragment.this);
                    break;
                case R.id.tv_analysis_show_all:
                    // Opens the full knowledge list; reachable only while the link is wired in
                    // summary mode.
                    KnowledgeListFragment fragment = BaseFragment.newFragment(getActivity(), KnowledgeListFragment.class);
                    showFragment(fragment);
                    break;
            }
        }
    };

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        // Reloads only when the intent's "friend_action" extra is "refresh_attach"; other actions
        // are ignored.
        if ("refresh_attach".equals(intent.getStringExtra("friend_action"))) {
            loadDefaultData(UPDATE_TYPE_DEFAULT);
        }
    }

}
