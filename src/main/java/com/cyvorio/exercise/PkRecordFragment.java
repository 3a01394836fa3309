/*
 * Shows the user's PK battle history as a paged list, with win, tie and fail totals above it.
 * onProcess builds a request from a cursor (the last shown record id) and a page size of 10. onGet
 * fills the totals, passes the records through parseResult, and on page 1 replaces the adapter's
 * items or shows the empty view. parseResult turns off load-more once a page comes back short.
 * trackEvent sends analytics for load, back-click and empty-list events, and PkRecordAdapter draws
 * each row, with a date label only where the day changes.
 */
package com.cyvorio.exercise;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.BaseListAdapter;
import com.solsabex.framework.app.fragment.BaseListFragment;
import com.solsabex.framework.app.fragment.FragmentHost;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.cyvorio.exercise.common.ExerciseUrls;
import com.cyvorio.exercise.model.BattleRecords;
import com.cyvorio.rc.widgets.ScoreCardView;
import com.cyvorio.rc.commons.dialog.DateUtil;
import com.cyvorio.rc.commons.service.Analytics;

import java.util.List;

/**
 * PK 对战记录列表
 *
 */
public class PkRecordFragment extends BaseListFragment<FragmentHost, BattleRecords.BattleRecord> implements View.OnClickListener{



    protected ImageView backView;
    protected TextView tieCountView;
    protected TextView failCountView;
    protected ScoreCardView scoreCardView;
    protected View emptyView;
    /**
     * Paging cursor sent to the server; onProcess resets it to "0" on every request before
     * deciding whether to use the last item's id.
     */
    protected String lastItemId;

    protected Analytics statisticsService;
    private View rootView;
    /**
     * Holds the most recent response and is replaced on every successful onGet.
     */
    private BattleRecords recordData;

    @Override
    protected BaseListAdapter createAdapter() {
        // Delegates to createListAdapter, so overriding that factory is enough to change the
        // adapter type.
        return createListAdapter();
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        // Looked up by the key "service_umeng"; trackEvent calls it with no null check, so it must
        // be assigned before any event is tracked.
        statisticsService = (Analytics) getSystemService("service_umeng");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        rootView = View.inflate(getActivity(), R.layout.exercise_pk_record_layout,
                null);
        backView = (ImageView) rootView
                .findViewById(R.id.iv_back);
        tieCountView = (TextView) rootView.findViewById(R.id.tv_exercise_pk_num_tie);
        failCountView = (TextView) rootView.findViewById(R.id.tv_exercise_pk_num_fail);
        scoreCardView = (ScoreCardView) rootView.findViewById(R.id.exercise_pk_score_view);
        emptyView = rootView.findViewById(R.id.exercise_pk_record_ll_empty);
        // The root view must be inflated before calling super. The base class may call
        // createRefreshLayout, which looks it up in rootView.
        super.onCreateViewImpl(savedInstanceState);
        return rootView;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Event 1 is logged every time this view is created, not once per fragment.
        trackEvent(1);
        refreshLayout.setRefreshing(false);
        backView.setOnClickListener(this);
        loadDefaultData();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            // Logs event 2 before finish() closes the screen.
            trackEvent(2);
            finish();
        }
    }

    @Override
    public DataResponse onProcess(int type, int pageNumber, Object... objects) {
        lastItemId = "0";
        // 加载下一页，以当前最后一条记录的 id 作为起点
        if(pageNumber == UPDATE_TYPE_MORE && adapter != null && adapter.getCount() > 0){
            // UPDATE_TYPE_MORE means "next page": the cursor is the recordId of the last item already
            // shown. Before anything is loaded, or on page 1, it stays "0".
            lastItemId = adapter.getItems().get(adapter.getCount() - 1).recordId;
        }

        // The page size of 10 must match the threshold in parseResult: if the server returns 7
        // records, 7 < 10 and load-more is turned off. Changing one number without the other
        // breaks end-of-list detection.
        String url = buildPageParams(lastItemId, 10);
        return new RequestBuilder<>().get(url, new BattleRecords(), -1L);
    }

    protected String buildPageParams(String lastItemId, int pageSize) {
        return ExerciseUrls.getExerciseOwnerPkRecordUrl(lastItemId, pageSize);
    }

    @Override
    public void onGet(int type, int pageNumber, DataResponse dataResponse, Object... objects) {
        super.onGet(type, pageNumber, dataResponse, objects);
        recordData = (BattleRecords) dataResponse;
        scoreCardView.setScore(recordData.winCount);
        // The counts are turned into strings with + "", because TextView.setText(int) would treat
        // a bare int as a resource id.
        failCountView.setText(recordData.failCount + "");
        tieCountView.setText(recordData.deuceCount + "");
        // parseResult may turn off load-more as a side effect, so it has to run on every response,
        // not just the first.
        List list = parseResult(dataResponse);
        refreshLayout.setRefreshing(false);
        listView.setLoadStatus(false);
        // 1: 首页加载
        if (pageNumber == 1) {
            if (list != null && !list.isEmpty()) {
                adapter.setItems(list);
            } else {
                adapter.setItems(list);
                setLoadMoreEnabled(false);
                showEmptyView();
            }
        }
    }

    @Override
    public void onFail(int type, int pageNumber, DataResponse dataResponse, Object... objects) {
        super.onFail(type, pageNumber, dataResponse, objects);
        refreshLayout.setRefreshing(false);
        listView.setLoadStatus(false);
        // The empty view appears only when nothing is listed yet, so a failed later page leaves
        // the rows already shown on screen.
        if (adapter == null || adapter.isEmpty())
            showEmptyView();
    }

    @Override
    protected void showEmptyView() {
        // Event 3 is logged each time the placeholder is shown, including after a failed load.
        trackEvent(3);
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showContent() {
        super.showContent();
        // Hides the placeholder so it does not stay over the list once content arrives.
        emptyView.setVisibility(View.GONE);
    }

    @Override
    protected SwipeRefreshLayout createRefreshLayout() {
        // Depends on rootView, which onCreateViewImpl assigns.
        return (SwipeRefreshLayout) rootView.findViewById(R.id.srl_exercise_pk_record);
    }


    protected PkRecordAdapter createListAdapter() {
        return new PkRecordAdapter(getActivity());
    }


    @Override
    public List parseResult(DataResponse dataResponse) {
        BattleRecords recordList =  (BattleRecords) dataResponse;
        // A page with fewer than 10 records is taken as the last one.
        if(recordList != null && recordList.recordList.size() < 10){
            setLoadMoreEnabled(false);
        }
        return recordList.recordList;
    }

    /**
     * 打点事件
     *
     * @param type 事件id
     */
    protected void trackEvent(int type, Object... object) {
        // Only type codes 1 to 3 send an event; any other code logs nothing, and the extra
        // arguments are not read.
        switch (type){
            case 1:
                statisticsService.onEvent("b_sync_math_pk_history_load");
                break;
            case 2:
                statisticsService.onEvent("b_sync_math_pk_history_return_click");
                break;
            case 3:
                statisticsService.onEvent("b_sync_math_pk_history_void_load");
                break;
        }
    }

    private class PkRecordAdapter extends BaseListAdapter<BattleRecords.BattleRecord> {

        public PkRecordAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Standard view recycling: a new row is inflated and its child views are stored in a
            // ViewHolder tag. A recycled row reuses the tag, so findViewById runs only once per
            // row view.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(getActivity(), R.layout.exercise_pk_result_record_item_layout, null);
                holder.resultIconView = (ImageView) convertView.findViewById(R.id.iv_exercise_pk_result);
                holder.opponentNameView = (TextView) convertView.findViewById(R.id.exercise_pk_vs_name);
                holder.opponentSchoolView = (TextView) convertView.findViewById(R.id.exercise_pk_opponent_school);
                holder.scoreView = (TextView) convertView.findViewById(R.id.tv_exercise_pk_score);
                holder.timeView  = (TextView) convertView.findViewById(R.id.tv_exercise_pk_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            BattleRecords.BattleRecord recordItem = getItem(position);
            if (recordItem != null) {
                // The result code picks the icon: 1 is a win, 2 a tie, 3 a loss. Any other value
                // leaves whatever icon the recycled row already had.
                switch (recordItem.result){
                    case 1:
                        holder.resultIconView.setImageResource(R.drawable.exercise_pk_result_icon_win);
                        break;
                    case 2:
                        holder.resultIconView.setImageResource(R.drawable.exercise_pk_result_icon_tie);
                        break;
                    case 3:
                        holder.resultIconView.setImageResource(R.drawable.exercise_pk_result_icon_fail);
                        break;
                }

                holder.opponentNameView.setText("VS " + recordItem.playerName);
                holder.opponentSchoolView.setText(recordItem.playerSchoolName);
                // Shown as "own : opponent", so ownerScore 80 and playerScore 60 display as "80 :
                // 60".
                holder.scoreView.setText(recordItem.ownerScore + " : " + recordItem.playerScore);
                // The first row always shows its date. Every later row compares its date with the
                // previous row's, both multiplied by 1000 before isSameDay, and shows the label
                // only when the day differs. For example, two records on the same day show one
                // label, above the first of them.
                if (position == 0){
                    holder.timeView.setVisibility(View.VISIBLE);
                    holder.timeView.setText(DateUtil.formatDate(recordItem.date));
                } else if(position >0) {
                    BattleRecords.BattleRecord recordLastItem = getItem(position - 1);
                    if (recordLastItem != null && !DateUtil.isSameDay(recordLastItem.date * 1000l, recordItem.date*1000l)) {
                        holder.timeView.setVisibility(View.VISIBLE);
                        holder.timeView.setText(DateUtil.formatDate(recordItem.date));
                    } else {
                        holder.timeView.setVisibility(View.GONE);
                    }
                } else {
                    // A negative position cannot take part in the comparison, so the label is
                    // hidden.
                    holder.timeView.setVisibility(View.GONE);
                }

            }
            return convertView;
        }

        /**
         * Holds the lookups made once in getView, so a recycled row can be rebound without
         * searching its layout again.
         */
        private class ViewHolder {
            private ImageView resultIconView;//胜负表情
            private TextView opponentNameView;//对手名称
            private TextView opponentSchoolView;//对手学校
            private TextView scoreView;//比赛得分
            private TextView timeView;//比赛时间
        }

    }

}
