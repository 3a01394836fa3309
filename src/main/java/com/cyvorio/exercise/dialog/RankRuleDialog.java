/*
 * Dialog listing reward rules for three ranking scopes (school, province or city, and country),
 * each picked by a tab. Once the view is created it wires up the tabs and the list adapter,
 * selects the school tab and calls loadDefaultData. onProcess fetches RankGroups from the rule
 * URL, and onGet stores the result in rankData and fills the list for rankType. A tab click
 * highlights its tab and swaps in the matching list from rankData; until data arrives rankData is
 * null and the list is empty. setProvinceScope only changes the second tab's label.
 */
package com.cyvorio.exercise.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.BaseListAdapter;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.cyvorio.exercise.R;
import com.cyvorio.exercise.common.ExerciseUrls;
import com.cyvorio.exercise.model.RankGroups;
import com.cyvorio.exercise.model.RankGroups.RankItem;
import com.cyvorio.rc.commons.dialog.BaseDialog;

public class RankRuleDialog extends BaseDialog implements View.OnClickListener {

    protected RankRuleAdapter adapter;
    protected ListView listView;
    protected View closeBtn;

    protected View schoolTab;
    protected TextView provinceTab;
    protected View countryTab;

    /**
     * Chooses the second tab's label: true gives the province-wide text, false the city-wide text.
     */
    protected boolean provinceScope = false; // true:省，false:市
    protected RankGroups rankData;
    /**
     * Scope that onGet uses to pick a list: 1 school, 2 province or city, 3 country, the same
     * numbering used by highlightTab and refreshList. Only onViewCreatedImpl sets it; tab clicks
     * pass their scope straight to refreshList.
     */
    protected int rankType = 1;

    public void setProvinceScope(boolean provinceScope) {
        this.provinceScope = provinceScope;
        // Before the view exists provinceTab is null, and the stored flag is applied later when
        // onViewCreatedImpl sets the label.
        if (isInited() && provinceTab != null) {
            provinceTab.setText(provinceScope ? "全省" : "全市");
        }
    }

    @Override
    public View createContentView() {
        return View.inflate(getActivityIn(), R.layout.layout_exercise_rank_rule, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Gives the root view a half-transparent black background behind the dialog content.
        mRootView.setBackgroundColor(getResources().getColor(R.color.color_black_50));

        closeBtn = view.findViewById(R.id.close_btn);

        schoolTab = view.findViewById(R.id.tv_exercise_rank_rule_school);
        provinceTab = (TextView) view.findViewById(R.id.tv_exercise_rank_rule_province);
        countryTab = view.findViewById(R.id.tv_exercise_rank_rule_country);

        listView = (ListView) view.findViewById(R.id.lv);

        // Applies a flag that setProvinceScope may have stored before the view existed.
        provinceTab.setText(provinceScope ? "全省" : "全市");

        closeBtn.setOnClickListener(this);
        schoolTab.setOnClickListener(this);
        provinceTab.setOnClickListener(this);
        countryTab.setOnClickListener(this);


        // The adapter has to be attached before data arrives, because onGet and refreshList call
        // it without a null check.
        adapter = new RankRuleAdapter(getActivityIn());
        listView.setAdapter(adapter);

        // The school tab is the starting scope for both the highlight and the first onGet.
        rankType = 1;
        highlightTab(1);
        loadDefaultData(2);
    }

    @Override
    public DataResponse onProcess(int actionType, int taskType, Object... params) {
        // actionType, taskType and params are not used, so every load is a GET to the same URL,
        // parsed into a new RankGroups.
        String url = getRequestUrl();
        RequestBuilder<RankGroups> rb = new RequestBuilder<RankGroups>();
        return rb.get(url, new RankGroups(), -1L);
    }

    /**
     * Protected so a subclass can point the same dialog at another endpoint.
     */
    protected String getRequestUrl() {
        return ExerciseUrls.getExerciseAwardRuleUrl();
    }

    @Override
    public void onGet(int actionType, int taskType, DataResponse result, Object... params) {
        super.onGet(actionType, taskType, result, params);
        // The cast relies on onProcess having parsed into RankGroups.
        this.rankData = (RankGroups) result;
        refreshList(this.rankType);
    }

    @Override
    public void onClick(View v) {
        // Branches on view id; any other id is ignored.
        int viewId = v.getId();

        if (viewId == R.id.close_btn) {
            dismiss();
        } else if (viewId == R.id.tv_exercise_rank_rule_school) {
            highlightTab(1);
            refreshList(1);
        } else if (viewId == R.id.tv_exercise_rank_rule_province) {
            highlightTab(2);
            refreshList(2);
        } else if (viewId == R.id.tv_exercise_rank_rule_country) {
            highlightTab(3);
            refreshList(3);
        }
    }

    /**
     * For 1 to 3 exactly one tab ends up selected; any other value leaves the selection as it was.
     */
    protected void highlightTab(int rankType) {
        switch (rankType) {
            case 1:
                schoolTab.setSelected(true);
                provinceTab.setSelected(false);
                countryTab.setSelected(false);
                break;

            case 2:
                schoolTab.setSelected(false);
                provinceTab.setSelected(true);
                countryTab.setSelected(false);
                break;

            case 3:
                schoolTab.setSelected(false);
                provinceTab.setSelected(false);
                countryTab.setSelected(true);
                break;

            default:
                break;
        }
    }

    /**
     * A null rankData clears the list. Otherwise the scope's list is handed over unchanged, so 3
     * shows countryRanks. Unknown scopes keep the current items.
     */
    protected void refreshList(int rankType) {
        if (rankData == null) {
            adapter.setItems(null);
        } else {
            switch (rankType) {
                case 1:
                    if (rankData != null) {
                        adapter.setItems(rankData.schoolRanks);
                    }
                    break;

                case 2:
                    if (rankData != null) {
                        adapter.setItems(rankData.provinceRanks);
                    }
                    break;

                case 3:
                    if (rankData != null) {
                        adapter.setItems(rankData.countryRanks);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Binds each RankItem to one row, showing its message and its PK and coin counts.
     */
    protected static class RankRuleAdapter extends BaseListAdapter<RankItem> {
        protected LayoutInflater inflater;

        public RankRuleAdapter(Context context) {
            super(context);
            inflater = LayoutInflater.from(mContext);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates and tags a holder only for a new row; a recycled row reuses the holder
            // stored in its tag, so findViewById runs once per row view.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.layout_exercise_rank_rule_item, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            RankItem item = getItem(position);
            // msg labels the row, and the counts show as "x" plus the value; for example pk 2
            // gives "x2".
            holder.indexText.setText(item.msg);
            holder.pkCountText.setText("x" + item.pk);
            holder.coinCountText.setText("x" + item.coin);

            return convertView;
        }

        protected static class ViewHolder {
            /**
             * 索引
             */
            public TextView indexText;

            /**
             * 金币数
             */
            public TextView coinCountText;

            /**
             * pk王数量
             */
            public TextView pkCountText;

            public ViewHolder(View itemView) {
                indexText = (TextView) itemView.findViewById(R.id.tv_index);
                coinCountText = (TextView) itemView.findViewById(R.id.tv_coin_count);
                pkCountText = (TextView) itemView.findViewById(R.id.tv_pk_count);
            }
        }
    }
}
