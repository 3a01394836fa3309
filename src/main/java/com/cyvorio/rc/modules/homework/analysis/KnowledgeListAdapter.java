/*
 * Renders a flat list of section items as two kinds of row. Kind 0 is a section header that shows
 * only a name. Any other kind is an entry with a name, a percent rate and a divider whose indent
 * depends on the next item. The kind field doubles as the ListView view type, so a recycled row
 * always matches the layout being filled.
 */
package com.cyvorio.rc.modules.homework.analysis;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.BaseListAdapter;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.base.bean.SectionList;
import com.cyvorio.rc.student.pk.R;

/**
 * 知识点列表
 *
 */
public class KnowledgeListAdapter extends BaseListAdapter<SectionList.SectionItem>{

    public KnowledgeListAdapter(Context context) {
        super(context);
    }

    /**
     * ListView requires view types from 0 to getViewTypeCount() minus 1, so kind must be 0 or 1
     * here.
     */
    @Override
    public int getItemViewType(int position) {
        SectionList.SectionItem item = getItem(position);
        return item.kind;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        KnowledgeViewHolder holder;
        int type = getItemViewType(i);
        // The header holder sets only title; rateView, bottomLine and panel stay null, so only
        // non-header rows may touch them.
        if(view == null){
            holder = new KnowledgeViewHolder();
            if (type == 0) {
                view = View.inflate(mContext, R.layout.layout_knowledge_item_header, null);
                holder.title = (TextView) view.findViewById(R.id.tv_section_title);
            } else {
                view = View.inflate(mContext, R.layout.layout_knowledge_item, null);
                holder.title= (TextView) view.findViewById(R.id.tv_knowledge_title);
                holder.rateView = (TextView) view.findViewById(R.id.tv_knowledge_rate);
                holder.bottomLine = view.findViewById(R.id.v_bottom_line);
                holder.panel = (LinearLayout) view.findViewById(R.id.ll_knowledge_panel);
            }
            view.setTag(holder);
        }else{
            holder = (KnowledgeViewHolder) view.getTag();
        }
        SectionList.SectionItem item = getItem(i);
        if (item.kind == 0) {
            holder.title.setText(item.name);
        } else {
            holder.title.setText(item.name);
            holder.rateView.setText(item.rightRate + "%");
            // the divider runs full width before a header, indented between items of one section
            if (getItem(i+1) != null) {
                // For example, with kinds [0, 1, 1, 0, 1], position 1 is followed by kind 1 and
                // gets a 10dp indent, while position 2 is followed by a header and gets margin 0.
                if (item.kind != getItem(i+1).kind) {
                    ((LinearLayout.LayoutParams)holder.bottomLine.getLayoutParams()).leftMargin = 0;
                } else {
                    ((LinearLayout.LayoutParams)holder.bottomLine.getLayoutParams()).leftMargin = DensityUtils.dip2px(10.0F);
                }
            } else {
                ((LinearLayout.LayoutParams)holder.bottomLine.getLayoutParams()).leftMargin = DensityUtils.dip2px(10.0F);
            }
            // The margin is changed in place on the existing LayoutParams object, so a layout
            // request is needed before the new indent shows.
            holder.bottomLine.requestLayout();
        }



        return view;
    }

    private static class KnowledgeViewHolder{
        public TextView title;
        public TextView rateView;
        public View bottomLine;
        public LinearLayout panel;
    }
}
