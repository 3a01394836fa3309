/*
 * Binds each section item of a grade report to a list row that shows its name and right rate.
 * Inflated rows are reused through a view holder kept in the row's tag.
 */
package com.cyvorio.rc.modules.homework.analysis;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.BaseListAdapter;
import com.cyvorio.rc.base.bean.GradeReport;
import com.cyvorio.rc.student.pk.R;

/**
 * 作业分析知识点列表
 *
 */
public class AnalysisSectionAdapter extends BaseListAdapter<GradeReport.SectionItem>{

    public AnalysisSectionAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        SectionViewHolder holder;
        // A null view means no recycled row is available, so the layout is inflated once and its
        // two text views are cached in the holder.
        if(view == null){
            view = View.inflate(mContext, R.layout.layout_analysis_section_item, null);
            holder = new SectionViewHolder();
            view.setTag(holder);
            holder.nameView = (TextView) view.findViewById(R.id.tv_analysis_section_item_name);
            holder.rateView = (TextView) view.findViewById(R.id.tv_analysis_section_item_right_rate);
        }else{
            holder = (SectionViewHolder) view.getTag();
        }
        GradeReport.SectionItem itemData = getItem(i);
        holder.nameView.setText(itemData.sectionName);
        // Appending an empty string selects the CharSequence overload of setText. A numeric value
        // passed alone would be read as a string resource id.
        holder.rateView.setText(itemData.rightRate + "");
        return view;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    /**
     * Lets a recycled row skip repeating findViewById.
     */
    private class SectionViewHolder{
        TextView nameView;
        TextView rateView;
    }
}
