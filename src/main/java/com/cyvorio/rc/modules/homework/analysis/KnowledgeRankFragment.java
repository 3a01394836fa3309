/*
 * Shows the ranking for one section. A header holds the current user's avatar, name, level, VIP
 * mark, place, right rate and question count. Below it sits the ranked list from
 * KnowledgeRankAdapter, then a footer with the student total. The section id and title come from
 * the arguments set by KnowledgeListFragment. onProcess fetches a RankList2 for that id, and onGet
 * fills the adapter, the header and the footer.
 */
package com.cyvorio.rc.modules.homework.analysis;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.imageloader.display.target.ImageViewTarget;
import com.solsabex.framework.utils.ImageLoader;
import com.cyvorio.rc.base.bean.RankList2;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.student.pk.R;

/**
 * 各个知识点的排行
 *
 */
public class KnowledgeRankFragment extends BaseFragment {

    private ListView listView;
    private ImageView headerImage;
    private TextView nameView;
    private TextView rankView;
    private ImageView vipIcon;
    private ImageView levelIcon;
    private TextView rateView;
    private TextView countView;
    private TextView studentCountView;
    private String sectionId;
    private String rankTitle;
    private KnowledgeRankAdapter adapter;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // Arguments must be set before this fragment's view is created; otherwise getArguments
        // returns null and these reads throw.
        rankTitle = getArguments().getString("rank_title");
        sectionId = getArguments().getString("section_id");
        return View.inflate(getActivity(), R.layout.layout_knowledge_rank, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getTitleBar().setTitle(rankTitle);
        listView = (ListView) view.findViewById(R.id.lv_knowledge_rank);
        View headerView = View.inflate(getActivity(), R.layout.layout_knowledge_rank_header, null);
        headerImage = (ImageView) headerView.findViewById(R.id.iv_knowledge_header);
        nameView = (TextView) headerView.findViewById(R.id.tv_knowledge_name);
        rankView = (TextView) headerView.findViewById(R.id.tv_knowledge_rank);
        vipIcon = (ImageView) headerView.findViewById(R.id.iv_knowledge_rank_vip);
        levelIcon = (ImageView) headerView.findViewById(R.id.tv_knowledge_level);
        rateView = (TextView) headerView.findViewById(R.id.tv_knowledge_rate);
        countView = (TextView) headerView.findViewById(R.id.tv_knowledge_count);

        View footerView = View.inflate(getActivity(), R.layout.layout_knowledge_rank_footer, null);
        studentCountView = (TextView) footerView.findViewById(R.id.tv_student_count);

        // Header and footer are added before setAdapter, the order that older Android versions
        // require for ListView.
        listView.addHeaderView(headerView);
        listView.addFooterView(footerView);

        adapter = new KnowledgeRankAdapter(getActivity());
        listView.setAdapter(adapter);
        loadDefaultData(UPDATE_TYPE_DEFAULT);
    }

    @Override
    public DataResponse onProcess(int loadType, int pageNo, Object... params) {
        // sectionId is the value read from the arguments in onCreateViewImpl.
        String url = ApiUrls.getKnowledgeRankUrl(sectionId);
        return new RequestBuilder<>().get(url, new RankList2(), -1);
    }

    @Override
    public void onGet(int loadType, int pageNo, DataResponse result, Object... params) {
        super.onGet(loadType, pageNo, result, params);
        RankList2 data = (RankList2) result;
        adapter.setItems(data.rankList);
        // The header reads mySelf without a check, so a response without it throws here after the
        // list is already filled.
        ImageLoader.getInstance().loadImage(data.mySelf.headPhoto, new ImageViewTarget(headerImage), R.drawable.default_student, null);
        nameView.setText(data.mySelf.userName);
        levelIcon.setImageResource(AppUtils.getLevelDrawableId(data.mySelf.level + ""));
        // For example, rank 5 is shown as 第5名.
        rankView.setText("第" + data.mySelf.rank + "名");
        // The same VIP rule as the rows applies: only -1 hides the icon.
        vipIcon.setVisibility(data.mySelf.isVip == -1 ? View.GONE : View.VISIBLE);
        rateView.setText(data.mySelf.rightRate + "%");
        // The question count goes to the header and studentNum to the footer, so 30 students
        // becomes 共30位学生.
        countView.setText("本知识点进行了" + data.questionCount + "道题");
        studentCountView.setText("共" + data.studentNum + "位学生");
    }
}
