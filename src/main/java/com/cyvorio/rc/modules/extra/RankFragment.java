package com.cyvorio.rc.modules.extra;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.data.DataResponse;
import com.cyvorio.rc.base.bean.RankList3;
import com.cyvorio.rc.modules.h.adapter.RankAdapter;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.student.pk.R;

/**
 * The star rank list that the school rank builds on: the ranked pupils of the answer (rankList2)
 * in the adapter that createAdapter gives, the rank kind ("rank_type") that the subclass asks
 * for, and a pinned header that the subclass shows once the list has scrolled.
 */
public class RankFragment extends BaseFragment<MainNavigationFragment> {

    protected ListView listView;
    /** A header above the list; none here. */
    protected View headerView;
    protected View stickyHeaderView;
    protected TextView titleText;
    protected int rankType;
    protected RankAdapter adapter;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        setTitleStyle(TITLE_STYLE_NONE);
        rankType = getArguments() == null ? 0 : getArguments().getInt("rank_type");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.layout_star_rank, null);
        listView = (ListView) view.findViewById(R.id.star_rank_list);
        stickyHeaderView = view.findViewById(R.id.star_rank_sticky_header);
        adapter = createAdapter();
        listView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        loadDefaultData(UPDATE_TYPE_DEFAULT);
    }

    public RankAdapter createAdapter() {
        return new RankAdapter(getActivity());
    }

    @Override
    public void onGet(int action, int updateType, DataResponse result, Object... params) {
        super.onGet(action, updateType, result, params);
        adapter.setItems(((RankList3) result).rankList2);
    }
}
