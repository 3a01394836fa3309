/*
 * Shows grades as a list in which one position is drawn as selected, using the grade's gradeEnd
 * resource as its icon background and a darker style. The other rows use gradeStart with a lighter
 * style. The caller picks the position through setSelectedPosition.
 */
package com.cyvorio.dotread.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.BaseListAdapter;
import com.cyvorio.dotread.R;
import com.cyvorio.dotread.model2.PublisherListResponse;

public class GradeAdapter extends BaseListAdapter<PublisherListResponse.GradeInfo> {

    /**
     * Defaults to 0, so the first row is drawn as selected until another position is set.
     */
    private int selectedPosition;

    public GradeAdapter(Context context){
        super(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        GradeHolder holder = null;
        if (convertView == null){
            convertView = View.inflate(context, R.layout.layout_grade_item,null);
            holder = new GradeHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (GradeHolder) convertView.getTag();
        }
        PublisherListResponse.GradeInfo data = getItem(position);
        holder.gradeName.setText(data.gradeName);
        // The comparison is by list position, so the highlight stays on the same row index if the
        // data changes order.
        if (position == selectedPosition){
            holder.icon.setBackgroundResource(data.gradeEnd);
            holder.root.setBackgroundResource(R.drawable.bg_grade_item_dark);
            holder.gradeName.setTextColor(context.getResources().getColor(R.color.color_f1f5f8));
        }else{
            holder.icon.setBackgroundResource(data.gradeStart);
            holder.root.setBackgroundResource(R.drawable.bg_grade_item);
            holder.gradeName.setTextColor(context.getResources().getColor(R.color.color_899fb3));
        }
        return convertView;
    }

    /**
     * Only stores the index; rows already on screen keep their look until the list binds them
     * again.
     */
    public void setSelectedPosition(int position){
        this.selectedPosition = position;
    }

    private class GradeHolder{
        public View root;
        public ImageView icon;
        public TextView gradeName;

        public GradeHolder(View convertView){
            root = convertView.findViewById(R.id.ll_grade_item_root);
            icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            gradeName = (TextView) convertView.findViewById(R.id.tv_grade);
        }

    }
}
