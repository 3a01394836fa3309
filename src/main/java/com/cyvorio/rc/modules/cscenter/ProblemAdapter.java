/*
 * Grid adapter for the customer-service problem categories: each cell shows a tab's name and an
 * icon loaded through ImageLoader with a default placeholder. Views are recycled with a holder
 * kept in the view tag, so inflation and view lookup happen only when no view is passed in.
 * setItems only hands the list to the base adapter.
 */
package com.cyvorio.rc.modules.cscenter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.BaseListAdapter;
import com.solsabex.framework.utils.ImageLoader;
import com.cyvorio.rc.modules.cscenter.bean.CsCenterInfo;
import com.cyvorio.rc.student.pk.R;

import java.util.List;

public class ProblemAdapter extends BaseListAdapter<CsCenterInfo.Tab> {

    public ProblemAdapter(Context context) {
        super(context);
    }

    @Override
    public void setItems(List<CsCenterInfo.Tab> cs_tabs) {
        super.setItems(cs_tabs);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ProblemViewHolder holder;
        if (view == null) {
            holder = new ProblemViewHolder();
            view = View.inflate(context, R.layout.cs_layout_problem_item, null);
            holder.iconView = (ImageView) view.findViewById(R.id.iv_problem_image);
            holder.titleView = (TextView) view.findViewById(R.id.tv_problem_name);
            view.setTag(holder);
        } else {
            // A recycled view always carries a holder, since every view built above is tagged
            // before it is returned.
            holder = (ProblemViewHolder) view.getTag();
        }
        CsCenterInfo.Tab tab = getItem(position);
        holder.titleView.setText(tab.name);
        // The placeholder resource is passed on every bind, so a reused cell does not keep the
        // previous tab's icon slot empty of a fallback.
        ImageLoader.getInstance().loadImage(tab.getIcon(), holder.iconView, R.drawable.cs_default_headphoto_img);
        return view;
    }

    class ProblemViewHolder {
        public ImageView iconView;
        public TextView titleView;
    }
}
