/*
 * Binds each grade's progress entry to a row of a grade picker list, reusing inflated rows through
 * a holder kept in the view tag. getView picks an icon from the grade name, then one of four
 * progress displays from the passed and total section counts, and last applies the highlight
 * background when the row's grade code matches the one stored by setSelectedGrade. Because rows
 * are recycled, the branches set the visibility and text styling they rely on instead of trusting
 * the layout defaults.
 */
package com.cyvorio.rc.modules.arena.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.BaseListAdapter;
import com.cyvorio.rc.base.bean.HomeData;
import com.cyvorio.rc.student.pk.R;

public class GradeAdapter extends BaseListAdapter<HomeData.GradeProgress> {

    /**
     * Grade code of the highlighted row, compared with each item's grade field rather than its
     * display name; null until setSelectedGrade is called.
     */
    private String selectedGrade;

    public GradeAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int p, View v, ViewGroup parent) {
        GradeHolder holder = null;
        // A null convert view means a fresh row, so it is inflated and its child views are cached
        // in a holder so that later reuse skips the lookups.
        if (v == null) {
            v = View.inflate(mContext, R.layout.layout_free_practice_select_grade_item, null);
            holder = new GradeHolder(v);
            v.setTag(holder);
        } else {
            holder = (GradeHolder) v.getTag();
        }

        HomeData.GradeProgress grade = getItem(p);

        if (grade.gradeName != null) {
            // Only the six names listed here get their own icons; any other non-null name falls
            // back to the first icon.
            if ("一年级".equals(grade.gradeName)) {
                holder.gradeIcon.setImageResource(R.drawable.icon_new_grade_1);
            } else if ("二年级".equals(grade.gradeName)) {
                holder.gradeIcon.setImageResource(R.drawable.icon_new_grade_2);
            } else if ("三年级".equals(grade.gradeName)) {
                holder.gradeIcon.setImageResource(R.drawable.icon_new_grade_3);
            } else if ("四年级".equals(grade.gradeName)) {
                holder.gradeIcon.setImageResource(R.drawable.icon_new_grade_4);
            } else if ("五年级".equals(grade.gradeName)) {
                holder.gradeIcon.setImageResource(R.drawable.icon_new_grade_5);
            } else if ("六年级".equals(grade.gradeName)) {
                holder.gradeIcon.setImageResource(R.drawable.icon_new_grade_6);
            } else {
                holder.gradeIcon.setImageResource(R.drawable.icon_new_grade_1);
            }
            holder.gradeName.setText(grade.gradeName);

        } else {
            holder.gradeName.setText("未知年级");
        }

        // The normal background is set first, so a recycled row that was highlighted loses the
        // highlight unless the check at the end matches again.
        holder.itemLayout.setBackgroundResource(R.drawable.free_practice_select_grade_item_bg_normal);

        // A total of zero or less, or a negative pass count, means there is no progress to show,
        // so all three progress views are hidden.
        if (grade.totalSectionNum <= 0 || grade.passSectionNum < 0) {//没有关卡
            holder.stateText.setVisibility(View.GONE);
            holder.levelLayout.setVisibility(View.GONE);
            holder.stateImage.setVisibility(View.GONE);
        } else {
            // Typeface, size, color and drawables are set here because the completed branch below
            // changes them and this view may be reused.
            if (grade.passSectionNum == 0) {//尚未开始闯关//未开启
                holder.stateText.setVisibility(View.VISIBLE);
                holder.levelLayout.setVisibility(View.GONE);
                holder.stateText.setText("未开启");
                holder.stateText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                holder.stateText.setTextSize(14);
                holder.stateText.setTextColor(0xFFAEAEAE);
                holder.stateText.setCompoundDrawables(null, null, null, null);

                holder.stateImage.setVisibility(View.GONE);
            } else if (grade.passSectionNum < grade.totalSectionNum) {//正在闯关
                holder.stateText.setVisibility(View.GONE);
                holder.levelLayout.setVisibility(View.VISIBLE);
                holder.stateImage.setVisibility(View.GONE);
                holder.levelPass.setText("" + grade.passSectionNum);
                holder.levelTotal.setText("/" + grade.totalSectionNum);
            } else if (grade.passSectionNum == grade.totalSectionNum) {//已经全部闯关成功
                holder.stateText.setVisibility(View.VISIBLE);
                holder.stateText.setText("闯关成功");
                holder.stateText.setTypeface(Typeface.create((Typeface) null, Typeface.BOLD));
                holder.stateText.setTextColor(0xFFFFCC00);
                holder.stateText.setTextSize(18);
                holder.stateImage.setImageResource(R.drawable.free_practice_select_grade_item_complete);
                holder.stateImage.setVisibility(View.VISIBLE);
                holder.levelLayout.setVisibility(View.GONE);
            } else {
                holder.stateText.setVisibility(View.GONE);
                holder.levelLayout.setVisibility(View.GONE);
            }
        }

        // TextUtils.equals treats two nulls as equal, so while no selection is set a row whose
        // grade is null is highlighted too.
        if (TextUtils.equals(grade.grade, selectedGrade)) {
            holder.itemLayout.setBackgroundResource(R.drawable.free_practice_select_grade_item_bg_select);
        }
        return v;
    }

    /**
     * Calls notifyDataSetChanged so the visible rows rebind and the highlight moves to the new
     * grade.
     */
    public void setSelectedGrade(String grade) {
        this.selectedGrade = grade;
        notifyDataSetChanged();
    }

    static class GradeHolder {
        public View itemLayout;
        public ImageView gradeIcon;
        public TextView gradeName;
        public TextView stateText;
        public ImageView stateImage;
        public View levelLayout;
        public TextView levelPass;
        public TextView levelTotal;

        GradeHolder(View root) {
            itemLayout = root.findViewById(R.id.blockade_grade_list_item);
            gradeIcon = (ImageView) root.findViewById(R.id.blockade_grade_list_item_grade_icon);
            gradeName = (TextView) root.findViewById(R.id.blockade_grade_list_item_grade_name);
            stateText = (TextView) root.findViewById(R.id.blockade_grade_list_item_state);
            stateImage = (ImageView) root.findViewById(R.id.blockade_grade_list_item_state_img);
            levelLayout = root.findViewById(R.id.blockade_grade_list_item_level);
            levelPass = (TextView) root.findViewById(R.id.blockade_grade_list_item_level_pass);
            levelTotal = (TextView) root.findViewById(R.id.blockade_grade_list_item_level_total);
        }
    }
}
