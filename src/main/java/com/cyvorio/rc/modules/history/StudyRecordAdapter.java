/*
 * Fills each row of a list of teacher behaviour records with the tag icon and name, a line giving
 * the relative time and the teacher, and a round score badge colored by the score's sign. Row
 * views are reused through a ViewHolder stored in the view tag.
 */
package com.cyvorio.rc.modules.history;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.BaseListAdapter;
import com.solsabex.framework.utils.ImageLoader;
import com.cyvorio.rc.base.bean.StudentBehaviourScore;
import com.cyvorio.rc.base.utils.TimeFormatUtils;
import com.cyvorio.rc.student.pk.R;

public class StudyRecordAdapter extends BaseListAdapter<StudentBehaviourScore.BehaviourRecord> {

    public StudyRecordAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.layout_children_study_item, null);
            holder = new ViewHolder();
            convertView.setTag(holder);
            holder.iconView = (ImageView) convertView.findViewById(R.id.iv_children_study_item_icon);
            holder.sectionView = (TextView) convertView.findViewById(R.id.tv_children_study_item_section);
            holder.actionView = (TextView) convertView.findViewById(R.id.tv_children_study_item_action);
            holder.rightRateView = (TextView) convertView.findViewById(R.id.tv_children_study_item_right_rate);
            // The signed score text view is hidden once when the row is created, and reused rows
            // keep that state; the badge below shows the score instead.
            holder.rightRateView.setVisibility(View.GONE);
            holder.hintView=(HisCircleHintView) convertView.findViewById(R.id.chv_children_study_item_hint);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        StudentBehaviourScore.BehaviourRecord item = getItem(position);
        ImageLoader.getInstance().loadImage(item.tagIcon, holder.iconView, R.drawable.icon_default_f2f2f4);
        holder.sectionView.setText(item.tagName);
        if(item.allStudent != 0){
            // The current time is passed in seconds; a nonzero allStudent selects the wording for
            // a whole-class evaluation.
            holder.actionView.setText(TimeFormatUtils.formatRelativeTime(item.addTime, System.currentTimeMillis()/1000) + " " + item.teacherName + "老师评价给全班");
        }else{
            holder.actionView.setText(TimeFormatUtils.formatRelativeTime(item.addTime, System.currentTimeMillis()/1000) + " " + item.teacherName + "老师评价");
        }

        // Positive scores get a plus sign, so 5 becomes +5; zero and negatives print as they are,
        // such as -3.
        holder.rightRateView.setText(item.tagScore > 0 ? "+"+String.valueOf(item.tagScore) : String.valueOf(item.tagScore));
        holder.hintView.setTextSize(10);
        holder.hintView.setText(String.valueOf(item.tagScore));
        // One color is used for positive scores and another for zero or negative ones. The paint
        // is changed directly after setText has already posted a redraw, so the queued draw uses
        // the new color.
        holder.hintView.getBgPaint().setColor(item.tagScore > 0 ? 0xFF14CFA0 : 0xFFFF6666);

        return convertView;
    }


    private class ViewHolder {
        ImageView iconView;
        TextView sectionView;
        TextView actionView;
        TextView rightRateView;
        HisCircleHintView hintView;
    }
}
