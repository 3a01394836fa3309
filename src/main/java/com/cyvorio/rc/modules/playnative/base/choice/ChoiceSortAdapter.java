/*
 * A list adapter that draws each AnswerStatus as a numbered row with an arrow icon, in one of two
 * looks chosen by sortMode. In sort mode the label stretches to fill the row and its selected
 * state follows status.visible. Otherwise the label is a fixed 30dp box whose selected state and
 * text colour follow status.enabled. Rows are recycled through a ChoiceViewHolder kept in the
 * view's tag.
 */
package com.cyvorio.rc.modules.playnative.base.choice;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.BaseListAdapter;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.base.bean.question.AnswerStatus;
import com.cyvorio.rc.student.pk.R;

public class ChoiceSortAdapter extends BaseListAdapter<AnswerStatus> {

    private boolean sortMode;

    /**
     * The flag is read only in getView, so rows already on screen keep their look until they are
     * drawn again.
     */
    public void setSortMode(boolean sortMode) {
        this.sortMode = sortMode;
    }

    public ChoiceSortAdapter(Context context) {
        super(context);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rootView = convertView;
        ChoiceViewHolder holder;
        if (rootView == null) {
            rootView = View.inflate(context, R.layout.question_choice_sort_item, null);
            holder = new ChoiceViewHolder();
            holder.numberText = (TextView) rootView.findViewById(R.id.tv_number);
            holder.contentText = (TextView) rootView.findViewById(R.id.tv_choice_content);
            holder.iconView = (ImageView) rootView.findViewById(R.id.iv_icon);
            rootView.setTag(holder);
        } else {
            holder = (ChoiceViewHolder) rootView.getTag();
        }

        AnswerStatus status = getItem(position);
        // Numbers are 1-based: position 0 shows "1".
        holder.numberText.setText(String.valueOf(position + 1));
        holder.contentText.setText(status.label);
        if (sortMode) {
            holder.contentText.setBackgroundResource(R.drawable.bg_choice_sort_selector);
            holder.contentText.setSelected(status.visible);
            ((LinearLayout.LayoutParams) holder.contentText.getLayoutParams()).weight = 1.0f;

            // The sort-mode arrow with a 21dp round number badge, converted to pixels.
            holder.iconView.setImageResource(R.drawable.homework_choices_sort_arrow);
            holder.numberText.setBackgroundResource(R.drawable.bg_round_71baf9);

            int wAndH = DensityUtils.dip2px(21.0F);
            holder.numberText.getLayoutParams().width = wAndH;
            holder.numberText.getLayoutParams().height = wAndH;
        } else {
            holder.contentText.setBackgroundResource(R.drawable.bg_choice_sort_answer_selector);
            holder.contentText.getLayoutParams().width = DensityUtils.dip2px(30.0F);
            // An enabled answer is drawn unselected with the color_5ebaff text; a disabled one is
            // drawn selected with the color_ff6666 text.
            if (status.enabled) {
                holder.contentText.setSelected(false);
                holder.contentText.setTextColor(context.getResources().getColor(com.cyvorio.dotread.R.color.color_5ebaff));
            } else {
                holder.contentText.setSelected(true);
                holder.contentText.setTextColor(context.getResources().getColor(com.cyvorio.dotread.R.color.color_ff6666));
            }

            holder.iconView.setImageResource(R.drawable.homework_choices_sort_finish_arrow);
            holder.numberText.setBackgroundResource(R.drawable.bg_round_d9e2ea);

            int wAndH = DensityUtils.dip2px(17.0F);
            // The unit here is sp, the default unit of setTextSize.
            holder.numberText.setTextSize(12);
            holder.numberText.getLayoutParams().width = wAndH;
            holder.numberText.getLayoutParams().height = wAndH;
        }
        // INVISIBLE keeps the icon's space, so the last row lines up with the others; e.g. with 4
        // items only position 3 hides its arrow.
        holder.iconView.setVisibility(position == getCount() - 1 ? View.INVISIBLE : View.VISIBLE);
        return rootView;
    }

    public static class ChoiceViewHolder {
        public TextView numberText;
        public TextView contentText;
        public ImageView iconView;
    }
}
