/*
 * Shows a ranked list of students with the current user's own entry at the top: the overall
 * ranking when rankType is 0, a period ranking otherwise. onCreateViewImpl builds two copies of
 * the user's header, one added as the list header row and one sticky copy in the content layout. A
 * scroll listener shows the sticky copy once the list header leaves the top. Loads start from
 * onViewCreatedImpl, pull-to-refresh, lazy load and user-info broadcasts. onGet fills the adapter
 * and both header copies together, then reports the user's integral to a CardObservable service.
 * That service's listener is registered when the view is created and removed when it is destroyed,
 * and it updates the score text for the matching rankType.
 */
package com.cyvorio.rc.modules.blockade.rank;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.imageloader.display.target.ImageViewTarget;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.NumberUtils;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.ThreadUtils;
import com.cyvorio.rc.base.bean.HomeworkRankInfo;
import com.cyvorio.rc.base.bean.IntegralLevel;
import com.cyvorio.rc.base.bean.PkRankInfo;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.base.utils.TimeFormatUtils;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.base.dialog.StudentInfoDialog;
import com.cyvorio.rc.modules.blockade.cards.CardDataListener;
import com.cyvorio.rc.modules.blockade.cards.CardObservable;
import com.cyvorio.rc.modules.blockade.list.RankListAdapter;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.student.pk.R;

public class RankListFragment extends BaseFragment<MainNavigationFragment> {

    /**
     * Protected so subclasses can replace the scroll listener and reach the list after the base
     * view is built.
     */
    protected ListView rankList;
    protected RankListAdapter rankAdapter;

    /**
     * headerView is the list's header row. stickyHeader holds views with the same ids, so each
     * header field below has a sticky twin that onGet sets to the same value.
     */
    protected View headerView;
    protected View stickyHeader;
    private ImageView headIcon;
    private ImageView headFrame;
    private TextView nameText;
    private View vipBadge;
    private TextView rankText;
    private TextView scoreText;

    private ImageView stickyHeadIcon;
    private ImageView stickyHeadFrame;
    private TextView stickyNameText;
    private View stickyVipBadge;
    private TextView stickyRankText;
    private TextView stickyScoreText;

    private SwipeRefreshLayout swipeLayout;

    /**
     * Kept so an earlier dialog can be dismissed before a new one is opened.
     */
    private StudentInfoDialog detailDialog;

    /**
     * Obtained from the activity by a custom service name. Its listener manager carries integral
     * values to integralListener.
     */
    private CardObservable integralService;

    protected TextView deadlineText = null;

    protected TextView stickyDeadlineText = null;

    /**
     * 0 selects the overall ranking URL and hides the deadline text; any other value selects the
     * period URL and shows it. It must be set through setRankType before onCreateViewImpl runs,
     * because that is where the deadline visibility is decided.
     */
    protected int rankType = 0;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setTitleStyle(TITLE_STYLE_NONE);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        headerView = View.inflate(getActivity(), R.layout.layout_rank_item_header1, null);

        headIcon = (ImageView) headerView.findViewById(R.id.rank_item_usericon);
        headFrame = (ImageView) headerView.findViewById(R.id.rank_item_user_frame);
        nameText = (TextView) headerView.findViewById(R.id.rank_item_username);
        vipBadge = headerView.findViewById(R.id.rank_item_is_vip);
        rankText = (TextView) headerView.findViewById(R.id.rank_item_rank);
        scoreText = (TextView) headerView.findViewById(R.id.rank_item_score);
        deadlineText = (TextView) headerView.findViewById(R.id.rank_dealine_txt);

        View contentView = View.inflate(getActivity(), R.layout.new_layout_rank_item, null);
        // The sticky header is part of the content layout rather than a list row, and it starts
        // hidden until the list scrolls.
        stickyHeader = contentView.findViewById(R.id.sticky_rank_item_header);
        stickyHeader.setVisibility(View.GONE);

        stickyHeadIcon = (ImageView) stickyHeader.findViewById(R.id.rank_item_usericon);
        stickyHeadFrame = (ImageView) stickyHeader.findViewById(R.id.rank_item_user_frame);
        stickyNameText = (TextView) stickyHeader.findViewById(R.id.rank_item_username);
        stickyVipBadge = stickyHeader.findViewById(R.id.rank_item_is_vip);
        stickyRankText = (TextView) stickyHeader.findViewById(R.id.rank_item_rank);
        stickyScoreText = (TextView) stickyHeader.findViewById(R.id.rank_item_score);
        stickyDeadlineText = (TextView) stickyHeader.findViewById(R.id.rank_dealine_txt);

        if (rankType == 0) {
            deadlineText.setVisibility(View.GONE);
            stickyDeadlineText.setVisibility(View.GONE);
        } else {
            deadlineText.setVisibility(View.VISIBLE);
            stickyDeadlineText.setVisibility(View.VISIBLE);
        }

        rankList = (ListView) contentView.findViewById(R.id.rank_item_list);
        // Adds the header only when the list has none yet. This is done before setAdapter, which
        // older Android versions require for header views.
        if (rankList.getHeaderViewsCount() == 0) {
            rankList.addHeaderView(headerView);
        }
        rankAdapter = createAdapter();
        rankList.setAdapter(rankAdapter);
        rankList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Example: if the list header at position 0 has scrolled up 10px, its top is -10,
                // so the sticky copy appears. At top 0 it is hidden again. Once row 1 or a later
                // row is first, the header has left the screen and the sticky copy stays visible.
                if (firstVisibleItem == 0) {
                    View title = rankList.getChildAt(0);
                    if (title != null) {
                        if (title.getTop() == 0) {
                            stickyHeader.setVisibility(View.GONE);
                        } else {
                            stickyHeader.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    stickyHeader.setVisibility(View.VISIBLE);
                }

            }
        });
        // The listener is registered here and removed in onDestroyViewImpl, so the pair follows
        // the view's lifetime.
        integralService = (CardObservable) getActivity().getSystemService("com.cyvorio.wb_integral");
        integralService.getListenerManager().addListener(integralListener);
        return contentView;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        rankList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View clickView, int position, long id) {
                // header rows are not part of the adapter
                int index = position - rankList.getHeaderViewsCount();
                // Example with one header row: position 0 is the header and is ignored, and
                // position 3 gives adapter index 2.
                if (position >= 1 && index >= 0) {
                    HomeworkRankInfo.RankItem rankItem = rankAdapter.getItem(index);
                    // Only opens the dialog while the activity exists and is not finishing.
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        try {
                            // Any earlier dialog is dismissed first so that only one stays open.
                            // Exceptions from dismissing are ignored.
                            if (detailDialog != null) {
                                detailDialog.dismiss();
                            }
                        } catch (Exception e) {
                        }
                        detailDialog = (StudentInfoDialog) BaseDialog.createCenterDialog(getActivity(), StudentInfoDialog.class, 35);
                        // Wraps the list item in a MemberRank, the form the dialog binds.
                        detailDialog.bindStudent(new PkRankInfo.MemberRank(rankItem));
                        detailDialog.show(RankListFragment.this);
                    }
                }
            }
        });
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.rank_item_swipelayout);
        swipeLayout.setColorSchemeColors(getResources().getColor(R.color.color_main));
        // Pull-to-refresh runs the same load as the first display; onGet and onFail both stop the
        // spinner.
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadDefaultData(UPDATE_TYPE_DEFAULT);
            }
        });

        loadDefaultData(UPDATE_TYPE_DEFAULT);
    }

    /**
     * A lazy load only reloads after the fragment is initialised; before that, onViewCreatedImpl
     * makes the first load.
     */
    @Override
    public void onLazyLoad() {
        super.onLazyLoad();
        if (isInited()) {
            loadDefaultData(UPDATE_TYPE_DEFAULT);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Removes the listener added in onCreateViewImpl, so the service stops calling into a fragment
     * whose views are gone.
     */
    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        if (integralService != null)
            integralService.getListenerManager().removeListener(integralListener);
    }

    /**
     * Subclasses override this to change how the school column is bound. It is called from
     * onCreateViewImpl, before the adapter is set on the list.
     */
    public RankListAdapter createAdapter() {
        return new RankListFragment.NameRankAdapter(getActivity());
    }

    @Override
    public void onPreAction(int loadType, int taskType) {

        // The base pre-action runs only when the load did not come from an active pull-to-refresh.
        if (!swipeLayout.isRefreshing())
            super.onPreAction(loadType, taskType);
    }

    @Override
    public DataResponse onProcess(int loadType, int taskType, Object... params) {
        // rankType 0 fetches the overall ranking; any other value fetches the period ranking.
        String url = 0 == rankType ? ApiUrls.getRankListUrl() : ApiUrls.getPeriodRankListUrl();
        return new RequestBuilder<>().get(url, new HomeworkRankInfo(), -1L);
    }

    @Override
    public void onGet(int loadType, int taskType, DataResponse result, Object... params) {
        super.onGet(loadType, taskType, result);
        // Stops the refresh spinner whether or not the list turns out empty.
        swipeLayout.setRefreshing(false);
        HomeworkRankInfo info = (HomeworkRankInfo) result;
        // An empty list shows the no-data message and leaves the adapter and header unchanged.
        if (info.rankList.size() == 0) {
            getUIFragmentHelper().getEmptyView().showEmptyMessage("暂无数据");
        } else {
            rankAdapter.setItems(info.rankList);
            int gradeId = NumberUtils.parseInt(info.myRank.gradeId);
            // Passes the user's integral, this rankType and the parsed grade id to the card
            // service's listeners. integralListener, registered in onCreateViewImpl, is one of
            // them and writes the integral into scoreText when the rank type matches.
            integralService.getListenerManager().notifyCardDataChanged(info.myRank.integral,rankType,gradeId,info.myRank.gradeName,null);

            ImageLoader.getInstance().loadImage(info.myRank.headPhoto, new ImageViewTarget(headIcon),
                    R.drawable.default_student, null);
            ImageLoader.getInstance().loadImage(info.myRank.headPhoto, new ImageViewTarget(stickyHeadIcon),
                    R.drawable.default_student, null);
            nameText.setText(info.myRank.userName);
            stickyNameText.setText(info.myRank.userName);

            // "Pure" mode is a per-user preference keyed by user name. When it is on, the head
            // frame and all VIP styling are skipped.
            boolean isPure = PrefsUtils.getBoolean("config_setting_is_pure"+ AppUtils.getUserName(), false);
            String headFrameUrl = info.myRank.headPhotoFrame;
            if (!isPure && !TextUtils.isEmpty(headFrameUrl)){
                ImageLoader.getInstance().loadImage(headFrameUrl, headFrame, 0);
                ImageLoader.getInstance().loadImage(headFrameUrl, stickyHeadFrame, 0);
                headFrame.setVisibility(View.VISIBLE);
                stickyHeadFrame.setVisibility(View.VISIBLE);
            }

            if(!isPure && info.myRank.isVip){
                // vipType 1 only colours the name. vipType 2 and 3 switch the badge to the super
                // VIP image and colour the name red. Other values keep the default styling.
                switch (info.myRank.vipType){
                    case 1:
                        nameText.setTextColor(getActivity().getResources().getColor(com.cyvorio.dotread.R.color.color_rank_deadline));
                        stickyNameText.setTextColor(getActivity().getResources().getColor(com.cyvorio.dotread.R.color.color_rank_deadline));
                        break;
                    case 2:
                    case 3:
                        vipBadge.setBackgroundResource(R.drawable.super_vip_img);
                        stickyVipBadge.setBackgroundResource(R.drawable.super_vip_img);
                        nameText.setTextColor(Color.RED);
                        stickyNameText.setTextColor(Color.RED);
                        break;
                }
            }

            // The badge shows only for a VIP user outside pure mode.
            vipBadge.setVisibility(!isPure && info.myRank.isVip ? View.VISIBLE : View.GONE);
            stickyVipBadge.setVisibility(!isPure && info.myRank.isVip ? View.VISIBLE : View.GONE);
            try{
                // Integer.valueOf only checks that rank is numeric, and its result is discarded. A
                // numeric rank of "0" or "-1" shows the no-rank text, and "7" shows "第7名". A rank
                // that fails the check lands in the catch and is shown as given, followed by "名".
                Integer.valueOf(info.myRank.rank);
                String rankTextStr = (info.myRank.rank == null || info.myRank.rank.equals("0") || info.myRank.rank.equals("-1") ) ? "暂无排名" : "第" + info.myRank.rank + "名";
                rankText.setText(rankTextStr);
                stickyRankText.setText(rankTextStr);
            }catch (Exception e){
                rankText.setText(info.myRank.rank + "名");
                stickyRankText.setText(info.myRank.rank + "名");
            }
            scoreText.setText("" +info.myRank.integral);
            stickyScoreText.setText("" + info.myRank.integral);

            // A value of -1 leaves the deadline text untouched, and 0 shows the ended string. Any
            // other value is split by TimeFormatUtils.splitTime, and its first two numbers fill
            // the deadline_time format.
            int leftTime = info.myRank.leftMonthTime;
            if (leftTime != -1) {
                if (leftTime == 0) {
                    deadlineText.setText(getText(R.string.deadline_time_end));
                    stickyDeadlineText.setText(getText(R.string.deadline_time_end));
                } else {
                    int[] time = TimeFormatUtils.splitTime(leftTime, 0);
                    String s = String.format(getResources().getString(R.string.deadline_time), time[0], time[1]);
                    deadlineText.setText(s);
                    stickyDeadlineText.setText(s);
                }
            }
            // Shown after each non-empty load; the scroll listener hides it again on a scroll
            // event where the header's top is 0.
            stickyHeader.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFail(int loadType, int taskType, DataResponse errResponse, Object... params) {

        super.onFail(loadType, taskType, errResponse);
        swipeLayout.setRefreshing(false);
    }

    /**
     * Must be called before onCreateViewImpl for the deadline visibility, and before a load for
     * the URL choice.
     */
    public void setRankType(int rankType) {
        this.rankType = rankType;
    }

    /**
     * Default adapter of this class; only the school column binding differs from RankListAdapter.
     */
    public class NameRankAdapter extends RankListAdapter {

        public NameRankAdapter(Context context) {
            super(context);
        }

        @Override
        public void bindSchool(TextView view, HomeworkRankInfo.RankItem info) {
            // Joins city and school with three spaces, e.g. "A   B". If both are empty the text is
            // cleared, so a recycled row does not show another user's school.
            String school = null;
            if (!TextUtils.isEmpty(info.city))
                school = info.city + "   ";
            if (!TextUtils.isEmpty(info.school))
                school = school == null ? info.school : school + info.school;
            if (school != null)
                view.setText(school);
            else
                view.setText("");
        }
    }

    /**
     * Receives integral values from the card service. The text change is posted to the UI thread
     * through ThreadUtils before it touches the view.
     */
    private CardDataListener integralListener = new CardDataListener() {
        @Override
        public void onCardDataChanged(final int nobility, final int rankType,int wealthyLevel, String wealthyScore, IntegralLevel wealthyNext) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Values sent for another rank type are ignored, so only this fragment's
                    // ranking updates its score.
                    if (RankListFragment.this.rankType == rankType){
                        // scoreText is still null if this runs before onCreateViewImpl.
                        if (scoreText == null){
                            return;
                        }
                        scoreText.setText(nobility + "");
                    }
                }
            });
        }
    };

    /**
     * A user-info change reloads the ranking so the header shows the updated user data.
     */
    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        String action = intent.getStringExtra(BroadcastActions.extraAction);
        if(BroadcastActions.userInfoChangeAction.equals(action)){
            loadDefaultData(2);
        }
    }

}
