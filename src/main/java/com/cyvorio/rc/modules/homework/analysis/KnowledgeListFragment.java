/*
 * Lists every section with its right rate for the grade saved in preferences, and opens the
 * ranking for a tapped entry. onProcess builds the section list URL from that grade and fetches a
 * SectionList. onGet keeps the response in sectionData and hands its sections to the adapter. The
 * click handler reads the same sectionData, so list positions and list indexes refer to the same
 * items.
 */
package com.cyvorio.rc.modules.homework.analysis;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.PrefsUtils;
import com.cyvorio.rc.base.bean.SectionList;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.student.pk.R;

/**
 * 知识点列表
 *
 */
public class KnowledgeListFragment extends BaseFragment{

    private SectionList sectionData;
    private ListView listView;

    private KnowledgeListAdapter adapter;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_all_knowledge, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getTitleBar().setTitle("全部知识点");
        listView = (ListView) view.findViewById(R.id.lv_knowledge);
        adapter = new KnowledgeListAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Header rows (type 0) open nothing; only entries pass their section id and name
                // as arguments to the rank fragment.
                int type = adapter.getItemViewType(i);
                if (type != 0 && sectionData.sections != null && !sectionData.sections.isEmpty()) {
                    Bundle bundle = new Bundle();
                    // The list has no header views, so the click position i indexes sections
                    // directly.
                    bundle.putString("section_id", sectionData.sections.get(i).sectionId);
                    bundle.putString("rank_title", sectionData.sections.get(i).name);
                    KnowledgeRankFragment rankFragment = BaseFragment.newFragment(getActivity(), KnowledgeRankFragment.class);
                    rankFragment.setArguments(bundle);
                    showFragment(rankFragment);
                }
            }
        });
        loadDefaultData(UPDATE_TYPE_DEFAULT);
    }

    @Override
    public DataResponse onProcess(int loadType, int pageNo, Object... params) {
        // The grade is read from the pref_analysis_grade preference, which yields null when it was
        // never stored.
        String url = ApiUrls.getSectionListUrl(PrefsUtils.getString("pref_analysis_grade", null));
        return new RequestBuilder<>().get(url, new SectionList(), -1);
    }


    @Override
    public void onGet(int loadType, int pageNo, DataResponse result, Object... params) {
        super.onGet(loadType, pageNo, result, params);
        sectionData = (SectionList) result;
        adapter.setItems(sectionData.sections);
    }
}
