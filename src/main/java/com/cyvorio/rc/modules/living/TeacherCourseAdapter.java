/*
 * Adapts a list of ClassList.ClassItem rows for a list view. Each row is one course offer with its
 * name, dates, price, an optional struck-through original price, a recommend icon, and either
 * enrolment numbers or a sold-out state. setItems and clear change the backing list and notify
 * observers. getView reuses rows through a ViewHolder stored in the view tag and resets each view
 * that varies on every bind, since recycled rows carry the previous item's state.
 */
package com.cyvorio.rc.modules.living;

import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvorio.rc.base.bean.ClassList;
import com.cyvorio.rc.student.pk.R;

import java.util.ArrayList;
import java.util.List;

public class TeacherCourseAdapter extends BaseAdapter {

    /**
     * Starts as an empty list so getCount works before setItems; after setItems it holds the
     * caller's list itself, not a copy.
     */
    private List<ClassList.ClassItem> items;

    public TeacherCourseAdapter() {
        items = new ArrayList<>();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * A null list is ignored and the current one kept; a later clear empties the list passed in
     * here.
     */
    public void setItems(List<ClassList.ClassItem> items) {
        if (items != null) {
            this.items = items;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow positions when the data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A view without a tag is not reused; a fresh row is inflated and tagged with a new
        // holder.
        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_living_teacher_course_view, null);
            holder = createHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ClassList.ClassItem classItem = (ClassList.ClassItem) getItem(position);
        holder.courseNameText.setText(classItem.courseName);
        holder.dateDurationText.setText(classItem.dateDuration);

        // Uses equals on the two price fields; when they differ, the original price is shown with
        // a ¥ prefix and a strike-through.
        if (classItem.price.equals(classItem.originPrice)) {
            // 原价与特价相同，不展示原价
            holder.originPriceText.setVisibility(View.GONE);
        } else {
            holder.originPriceText.setVisibility(View.VISIBLE);
            // setFlags replaces the paint's whole flag set with strike-through plus anti-alias.
            holder.originPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); // 设置中划线，即删除线
            holder.originPriceText.setText("¥" + classItem.originPrice);
        }

        holder.recommendIcon.setVisibility(classItem.recommended ? View.VISIBLE : View.GONE);
        holder.priceText.setText("¥" + classItem.price);

        // Both branches set every view they toggle, so a row recycled from a sold-out item gets
        // its sell info, price colour and icons back.
        if (classItem.soldOut) {
            // 已售罄
            holder.sellInfoLayout.setVisibility(View.GONE);
            holder.sellOutText.setVisibility(View.VISIBLE);
            holder.sellOutIcon.setVisibility(View.VISIBLE);
            holder.priceText.setTextColor(Color.parseColor("#b6c6d4"));
        } else {
            // 未售罄
            holder.sellInfoLayout.setVisibility(View.VISIBLE);
            holder.sellOutText.setVisibility(View.GONE);
            holder.sellOutIcon.setVisibility(View.GONE);
            holder.priceText.setTextColor(Color.parseColor("#ff706f"));

            // With 0 students, the count and its label are hidden and the limit label stands
            // alone. Otherwise the count is shown, for example 12, followed by the longer limit
            // label and then maxNum.
            if (classItem.studentsNum == 0) {
                // 未报名
                holder.enrolledLabel.setVisibility(View.GONE); // 隐藏已报名人数
                holder.studentsNumText.setVisibility(View.GONE);
                holder.peopleLimitLabel.setText("限售");
            } else {
                holder.enrolledLabel.setVisibility(View.VISIBLE); // 显示已报名人数
                holder.studentsNumText.setVisibility(View.VISIBLE);
                holder.studentsNumText.setText("" + classItem.studentsNum);
                holder.peopleLimitLabel.setText("人, 限售");
            }
            holder.maxNumText.setText("" + classItem.maxNum);
        }

        return convertView;
    }

    /**
     * Looks up all twelve row views once per inflated row, so reused rows skip findViewById in
     * getView.
     */
    private ViewHolder createHolder(View convertView) {
        ViewHolder holder = new ViewHolder();
        holder.recommendIcon = (ImageView) convertView.findViewById(R.id.iv_recommend);
        holder.courseNameText = (TextView) convertView.findViewById(R.id.tv_course_name);
        holder.dateDurationText = (TextView) convertView.findViewById(R.id.tv_date_duration);
        holder.priceText = (TextView) convertView.findViewById(R.id.tv_price);
        holder.originPriceText = (TextView) convertView.findViewById(R.id.tv_origin_price);
        holder.sellInfoLayout = convertView.findViewById(R.id.ll_sell_info);
        holder.studentsNumText = (TextView) convertView.findViewById(R.id.tv_students_num);
        holder.maxNumText = (TextView) convertView.findViewById(R.id.tv_max_num);
        holder.sellOutText = convertView.findViewById(R.id.tv_sell_out);
        holder.sellOutIcon = convertView.findViewById(R.id.iv_sell_out_icon);
        holder.enrolledLabel = (TextView) convertView.findViewById(R.id.tv_txt_yibaoming);
        holder.peopleLimitLabel = (TextView) convertView.findViewById(R.id.tv_txt_people_limit);
        return holder;
    }

    public static class ViewHolder {
        public ImageView recommendIcon;
        public TextView courseNameText;
        public TextView dateDurationText;
        public TextView priceText;
        public TextView originPriceText;
        public View sellInfoLayout;
        public TextView studentsNumText;
        public TextView maxNumText;
        public View sellOutText;
        public View sellOutIcon;
        public TextView enrolledLabel;
        public TextView peopleLimitLabel;
    }

}
