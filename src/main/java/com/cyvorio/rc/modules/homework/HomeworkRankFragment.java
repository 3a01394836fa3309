/*
 * Shows the ranking for one homework item passed in the arguments. The screen has a header with
 * the current user's own rank, a list of other students, and a footer with the student count. On
 * view creation it builds the header and footer, attaches the adapter and starts a load. onProcess
 * fetches the rank data for the homework id, and onGet fills the header and the list or shows an
 * empty tip. A homework-change broadcast triggers a reload, and a user-info change only redraws
 * the list. Tapping a student row opens a dialog with that student's details.
 */
package com.cyvorio.rc.modules.homework;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.imageloader.display.target.ImageViewTarget;
import com.cyvorio.rc.base.bean.HomeworkList;
import com.cyvorio.rc.base.bean.HomeworkRankInfo;
import com.cyvorio.rc.base.bean.PkRankInfo;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.base.utils.TimeFormatUtils;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.base.dialog.StudentInfoDialog;
import com.cyvorio.rc.modules.homework.adapter.HomeworkRankAdapter;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.ToastUtil;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.student.pk.R;

/**
 * 作业排行榜
 */
public class HomeworkRankFragment extends BaseFragment<MainNavigationFragment> {

    /**
     * Read from the arguments in onCreateViewImpl. onProcess needs its homeworkId, so the argument
     * must be present before loading starts.
     */
    private HomeworkList.HomeworkInfo homeworkInfo;

    private View headerView;
    private View footerView;

    private View vipView;

    private ListView rankListView;
    private HomeworkRankAdapter rankAdapter;

    private ImageView userAvatar;
    private TextView nameView;
    private ImageView levelIcon;
    private TextView rankNumView;
    private TextView rightRateView;
    private TextView timeCostView;
    private TextView studentsSumView;

    /**
     * list item点击事件
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // ListView positions count the header, so the header count is subtracted to reach the
            // adapter index. With one header, tapping position 1 opens item 0. Taps on the header
            // fall below the lower bound and are ignored.
            if (position >= rankListView.getHeaderViewsCount()
                    && position <= rankAdapter.getItems().size()) {
                HomeworkRankInfo.RankItem rankItem = rankAdapter
                        .getItem(position - rankListView.getHeaderViewsCount());
                // The dialog needs a live activity, so a tap that arrives while the activity is
                // finishing is dropped.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    AnalyticsUtils.trackEventName("b_homework_ranking");
                    StudentInfoDialog sid = (StudentInfoDialog) BaseDialog.createCenterDialog(getActivity(),
                            StudentInfoDialog.class, 35);
                    // The dialog takes a PkRankInfo.MemberRank, so the rank item is wrapped in
                    // one.
                    sid.bindStudent(new PkRankInfo.MemberRank(rankItem));
                    sid.show(null);

                }
            }
        }
    };

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        this.setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        homeworkInfo = (HomeworkList.HomeworkInfo) getArguments().getSerializable(
                "homeworkInfo");
        // The title depends on the homework type, so it can only be set after the argument has
        // been read.
        if (homeworkInfo.isTypeTwo()) {
            getUIFragmentHelper().getTitleBar().setTitle("比赛排行");
        } else {
            getUIFragmentHelper().getTitleBar().setTitle("作业排行");
        }
        return View.inflate(getActivity(), R.layout.layout_homework_rank, null);
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        String action = intent.getStringExtra(BroadcastActions.extraAction);
        if (BroadcastActions.homeworkChangeAction.equals(action)) {
            // A homework change refetches the rankings with update type 2, while a user-info
            // change only rebinds the existing rows.
            loadDefaultData(2);
        } else if (BroadcastActions.userInfoChangeAction.equals(action)) {
            if (rankAdapter != null)
                rankAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        headerView = View.inflate(getActivity(), R.layout.layout_homework_rank_item_header,
                null);
        userAvatar = (ImageView) headerView.findViewById(R.id.rank_item_usericon);
        nameView = (TextView) headerView.findViewById(R.id.tv_name);
        vipView = headerView.findViewById(R.id.is_vip_img);
        rankNumView = (TextView) headerView.findViewById(R.id.tv_rank_num);
        levelIcon = (ImageView) headerView.findViewById(R.id.tv_level);
        rightRateView = (TextView) headerView
                .findViewById(R.id.homework_rank_item_rightrate);
        timeCostView = (TextView) headerView.findViewById(R.id.homework_rank_item_timecost);

        footerView = View.inflate(getActivity(),
                R.layout.layout_homework_rank_item_line_header_footer, null);
        studentsSumView = (TextView) footerView.findViewById(R.id.tv_students_sum);

        rankListView = (ListView) view.findViewById(R.id.homework_rank_list);
        // Header and footer are added before setAdapter, which older ListView versions require.
        rankListView.addHeaderView(headerView);
        rankListView.addFooterView(footerView);
        rankAdapter = new HomeworkRankAdapter(getActivity());
        rankListView.setAdapter(rankAdapter);
        rankListView.setOnItemClickListener(itemClickListener);
        loadDefaultData(UPDATE_TYPE_DEFAULT);
    }

    @Override
    public DataResponse onProcess(int loaderId, int status, Object... args) {
        // Builds a GET for this homework's rank URL and returns the response parsed as
        // HomeworkRankInfo, the type onGet casts back to.
        String url = ApiUrls.getHomeworkRightRankUrl(homeworkInfo.homeworkId);
        DataResponse dataResponse = new RequestBuilder<HomeworkRankInfo>().get(url,
                new HomeworkRankInfo(), -1L);
        return dataResponse;
    }

    @Override
    public void onGet(int loaderId, int status, DataResponse dataResponse, Object... params) {
        HomeworkRankInfo rankInfo = (HomeworkRankInfo) dataResponse;
        // The user's own row is filled whenever myRank is present, even when the list below turns
        // out to be empty.
        if (rankInfo.myRank != null) {
            ImageLoader.getInstance().loadImage(rankInfo.myRank.headPhoto, new ImageViewTarget(userAvatar), R.drawable.default_student, null);
            String time = TimeFormatUtils.formatTime(rankInfo.myRank.spendTime);
            timeCostView.setText("用时：" + time);
            nameView.setText(rankInfo.myRank.userName);
            vipView.setVisibility(rankInfo.myRank.isVip ? View.VISIBLE : View.GONE);
            rankNumView.setText("第" + rankInfo.myRank.rank + "名");
            levelIcon.setImageResource(AppUtils.getLevelDrawableId(rankInfo.myRank.gradeId));
            // A right rate of -1 marks no submission: the header shows a label instead of a
            // percentage, and a toast asks the user to refresh later. Other rates are truncated to
            // an integer, so 87.6 shows as 87%.
            if (rankInfo.myRank.rightRate == -1) {
                rightRateView.setText("未提交");
                ToastUtil.showToast(getActivity(), "稍后刷新重试");
            } else {
                rightRateView.setText(((int) rankInfo.myRank.rightRate) + "%正确");
            }
        }
        // The base onGet is called only when the list has entries. An empty or missing list hides
        // the footer and shows the empty tip instead.
        if (rankInfo.rankList != null && !rankInfo.rankList.isEmpty()) {
            super.onGet(loaderId, status, dataResponse, params);
            footerView.setVisibility(View.VISIBLE);
            studentsSumView.setText("共" + rankInfo.studentNum + "位小伙伴");
            rankAdapter.setItems(rankInfo.rankList);
        } else {
            footerView.setVisibility(View.GONE);
            showEmptyTip("没有同学排名信息");
        }
    }

    /**
     * 显示空提示
     *
     * @param tips 提示
     */
    public void showEmptyTip(String tips) {
        // The image and the second line are fixed; only the first line comes from the caller.
        getUIFragmentHelper().getEmptyView().showEmpty(R.drawable.empty_homework_rank, tips,
                "~赶快第一个去提交作业吧~", null, null);
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
    }

}
