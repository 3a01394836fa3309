/*
 * Shows one row per question type in a homework summary: the type name with an icon on its left,
 * and the question count followed by "道题". The icon is picked by matching the type name exactly
 * against a fixed set of names.
 */
package com.cyvorio.rc.modules.homework.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.BaseListAdapter;
import com.cyvorio.rc.base.bean.question.QuestionTypeCount;
import com.cyvorio.rc.student.pk.R;

public class QuestionTypeAdapter extends BaseListAdapter<QuestionTypeCount> {
    public QuestionTypeAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (view == null) {
            view = View.inflate(mContext, R.layout.dialog_layout_hw_content_type_item, null);
            holder = new ViewHolder();
            holder.nameView = (TextView) view.findViewById(R.id.name);
            holder.numView = (TextView) view.findViewById(R.id.num);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        QuestionTypeCount item = getItem(position);
        // The same questionType string is displayed here and used as the switch key below, so its
        // exact text decides the icon.
        holder.nameView.setText(item.questionType);
        holder.numView.setText(item.questionNum + "道题");
        // Only the left compound drawable is set, and top, right and bottom stay empty. Every
        // branch sets an icon, so a recycled row never keeps the previous type's icon.
        switch (item.questionType) {
            case "词汇题":
                holder.nameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.homework_type_cihui_icon, 0, 0, 0);
                break;
            case "朗读题":
                holder.nameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.homework_type_reading_icon, 0, 0, 0);
                break;
            case "背诵题":
                holder.nameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.homework_type_repeat_icon, 0, 0, 0);
                break;
            case "个性化背诵题":
                holder.nameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.homework_type_person_icon, 0, 0, 0);
                break;
            case "字词练习":
                holder.nameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.homework_type_word_icon, 0, 0, 0);
                break;
            case "诗词练习":
                holder.nameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.homework_type_shici_icon, 0, 0, 0);
                break;
            case "拼音题":
                holder.nameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.homework_type_pinyin_icon, 0, 0, 0);
                break;
            // Any name not listed falls back to the same icon as "字词练习".
            default:
                holder.nameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.homework_type_word_icon, 0, 0, 0);
        }
        return view;
    }

    private static class ViewHolder {
        public TextView nameView;
        public TextView numView;
    }
}
