/*
 * Shows the reader's record list: book entries with their date and time, and role entries with a
 * star rating. On view creation it adds an empty-state view beside recordList, wires the back
 * button, attaches RecordAdapter and starts a default load. onProcess builds the GET for the
 * reading-center URL, and onGet toggles the not-today hint and hands rankList to the adapter.
 */
package com.cyvorio.rc.modules.reading;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.adapter.BaseListAdapter;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.base.bean.RankListInfo2;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.base.utils.TimeFormatUtils;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.RatingBar;

import java.util.List;

public class BookCenterRecordFragment extends BaseFragment<MainNavigationFragment>{

    @AttachViewId(R.id.book_center_back)
    private ImageView backButton;

    @AttachViewId(R.id.today_empty_text)
    private TextView emptyText;

    @AttachViewId(R.id.today_empty_divider)
    private View divider;

    @AttachViewId(R.id.book_read_record_list)
    private ListView recordList;

    /**
     * Inflated and added at runtime next to recordList. After setEmptyView, the ListView switches
     * it visible whenever the adapter has no rows.
     */
    private View emptyView;

    private RankListInfo2 data;

    private RecordAdapter adapter;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        setTitleStyle(TITLE_STYLE_NONE);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_bookcenter_record, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        emptyView = getLayoutInflater().inflate(R.layout.book_center_list_empty, null);
        // Starts GONE; from setEmptyView onward, the ListView drives its visibility.
        emptyView.setVisibility(View.GONE);
        // RelativeLayout params with 50 dp top and bottom margins, converted to pixels by
        // DensityUtils. recordList's parent receives these params through addView.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.topMargin = DensityUtils.dip2px(50);
        params.bottomMargin = DensityUtils.dip2px(50);
        emptyView.setLayoutParams(params);
        ((ViewGroup)recordList.getParent()).addView(emptyView);
        recordList.setEmptyView(emptyView);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getUIFragmentHelper().playAudio("music/reading/reading_click.mp3", false);
                finish();
            }
        });
        adapter = new RecordAdapter(getContext());
        recordList.setAdapter(adapter);
        loadDefaultData(UPDATE_TYPE_DEFAULT);
    }

    @Override
    public DataResponse onProcess(int type, int action, Object... objects) {
        String url=ApiUrls.getReadingCenterUrl();
        return new RequestBuilder<DataResponse>().get(url, new RankListInfo2(), -1L);
    }

    @Override
    public void onGet(int type, int action, DataResponse data, Object... objects) {
        this.data = (RankListInfo2) data;
        // Nothing is updated and showContent is not called when the response or its userInfo is
        // null.
        if (this.data != null && this.data.userInfo != null) {
            List<RankListInfo2.RankItem> rankList = this.data.rankList;
            // Show the hint when the latest record is not from today
            if(rankList != null && rankList.size() > 0 && !TextUtils.equals(TimeFormatUtils.formatDate(rankList.get(0).time), TimeFormatUtils.formatDate(System.currentTimeMillis()/1000))){
                emptyText.setVisibility(View.VISIBLE);
                divider.setVisibility(View.VISIBLE);
            } else {
                emptyText.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
            }
            // The rows are set whether or not the hint shows, so an older first entry still
            // appears below it.
            adapter.setItems(rankList);
            showContent();
        }
    }

    /**
     * Binds one rank entry. Entries whose type is "role" show the rating bar with item.level and
     * hide the date; every other type shows its date and time.
     */
    private class RecordAdapter extends BaseListAdapter<RankListInfo2.RankItem> {


        public RecordAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            RecordHolder holder = null;
            if (view == null){
                holder  = new RecordHolder();
                view = View.inflate(getActivity(), R.layout.book_center_list_item, null);
                holder.title = (TextView) view.findViewById(R.id.book_center_title);
                holder.date = (TextView) view.findViewById(R.id.date);
                holder.emptyText = (TextView) view.findViewById(R.id.empty_text);
                holder.rate = (RatingBar) view.findViewById(R.id.book_center_rate);
                holder.dataLayout = view.findViewById(R.id.data_layout);
                holder.dateLayout = view.findViewById(R.id.date_layout);
                view.setTag(holder);
            } else {
                holder = (RecordHolder) view.getTag();
            }
            RankListInfo2.RankItem item = getItem(position);
            holder.title.setText(item.name);
            if(TextUtils.equals(item.type, "role")){
                holder.rate.setVisibility(View.VISIBLE);
                holder.rate.setStar(item.level);
                holder.rate.setStarCount(item.level);
                holder.dateLayout.setVisibility(View.GONE);
            } else {
                holder.rate.setVisibility(View.GONE);
                holder.dateLayout.setVisibility(View.VISIBLE);
                // The reading_center_date string takes the formatted date and the formatted time
                // of item.time as its two arguments.
                holder.date.setText(getString(R.string.reading_center_date, TimeFormatUtils.formatDate(item.time), TimeFormatUtils.formatTime(item.time)));
            }
            return view;
        }
    }

    /**
     * Caches one row layout's view lookups so recycled rows skip findViewById.
     */
    static class RecordHolder{
        TextView title;
        TextView date;
        TextView emptyText;
        RatingBar rate;
        View dateLayout;
        View dataLayout;
    }
}
