/*
 * Renders each QuestionOption of a choice question as one list row: a short option code beside the
 * option's rich-text body, which a QuestionTextView draws. Rows are recycled through a ViewHolder
 * kept as the view's tag, so getView rebinds every field on each call.
 */
package com.cyvorio.rc.modules.homework.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsabex.coretext.model.Units;
import com.solsabex.framework.app.adapter.BaseListAdapter;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.base.bean.question.QuestionOption;
import com.cyvorio.rc.student.pk.R;

public class ChoiceAdapter extends BaseListAdapter<QuestionOption> {
    public ChoiceAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.hw_question_choice_item, null);
            holder = new ViewHolder();
            holder.choiceView = (TextView) convertView.findViewById(com.cyvorio.dotread.R.id.choice);
            holder.detailView = (QuestionTextView) convertView.findViewById(com.cyvorio.dotread.R.id.choice_detail);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        QuestionOption item = getItem(position);
        // The body is rebuilt on every bind with the row position as its tag and a 15dp font, and
        // editing is turned off so the option text is display-only.
        holder.detailView.getBuilder(item.item).setTag("" + position)
                .setFontSize(15 * Units.ONE_DP)
                .setEditable(false).build();
        holder.choiceView.setText(item.code);
        // A 12dp minimum width with centered text keeps codes of different widths lined up in one
        // column.
        holder.choiceView.setMinWidth(DensityUtils.dip2px(12.0F));
        holder.choiceView.setGravity(Gravity.CENTER);
        return convertView;
    }

    class ViewHolder {
        public TextView choiceView;
        public QuestionTextView detailView;
    }
}
