/*
 * Shows a list of QuestionOption rows, each with the option code and its rich detail text, and
 * turns a tap on a row into a key press that carries that option's code. getView reuses inflated
 * rows through a view holder. It stores the row position as the item layout's tag so that onClick
 * can map the tapped view back to its option. Selection lives on the options themselves:
 * selectItem and clearSelection rewrite every option's selected flag and then request a redraw,
 * and getView applies the selected state and text color during that redraw.
 */
package com.cyvorio.rc.modules.playnative.base.choice;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.BaseListAdapter;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.dotread.R;
import com.cyvorio.rc.base.bean.question.QuestionOption;
import com.cyvorio.rc.commons.player.keyboard.KeyBoard;

public class QuestionChoiceAdapter extends BaseListAdapter<QuestionOption> implements View.OnClickListener {
    private KeyBoard.KeyDownListener keyListener;

    public void setKeyListener(KeyBoard.KeyDownListener keyListener) {
        this.keyListener = keyListener;
    }

    public QuestionChoiceAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChoiceViewHolder choiceViewHolder;
        if (convertView == null) {
            convertView = View.inflate(this.mContext, R.layout.question_choice_item, null);
            choiceViewHolder = new ChoiceViewHolder();
            choiceViewHolder.itemLayout = (LinearLayout) convertView.findViewById(R.id.question_choice_item);
            choiceViewHolder.choiceText = (TextView) convertView.findViewById(R.id.choice);
            choiceViewHolder.detailText = (QuestionTextView) convertView.findViewById(R.id.choice_detail);
            convertView.setTag(choiceViewHolder);
        } else {
            choiceViewHolder = (ChoiceViewHolder) convertView.getTag();
        }

        QuestionOption item = getItem(position);
        // The position must be set again on every bind, because a recycled row can show a
        // different position; onClick casts this tag back to Integer.
        choiceViewHolder.itemLayout.setTag(Integer.valueOf(position));
        choiceViewHolder.itemLayout.setVisibility(View.VISIBLE);
        choiceViewHolder.itemLayout.setOnClickListener(this);

        // The tag holds the text last built into this view, so the costly rebuild runs only when a
        // recycled row now shows different option text.
        if (choiceViewHolder.detailText.getTag() == null || !choiceViewHolder.detailText.getTag().equals(item.item)) {
            choiceViewHolder.detailText.getBuilder(item.item).setTag("" + position)
                    .setEditable(true).build();
            choiceViewHolder.detailText.setTag(item.item);
        }
        choiceViewHolder.choiceText.setText(item.code);


        if (item.selected) {
            choiceViewHolder.itemLayout.setSelected(true);
            choiceViewHolder.choiceText.setTextColor(mContext.getResources().getColor(com.rjsz.booksdk.R.color.white));
        } else {
            choiceViewHolder.itemLayout.setSelected(false);
            choiceViewHolder.choiceText.setTextColor(mContext.getResources().getColor(R.color.color_5ebaff));
        }
        return convertView;
    }

    class ChoiceViewHolder {
        public LinearLayout itemLayout;
        public TextView choiceText;
        public QuestionTextView detailText;
    }

    @Override
    public void onClick(View view) {
        if (this.keyListener != null) {
            QuestionOption item = getItem((Integer) view.getTag());
            this.keyListener.onKeyDown(item.code);
        }
    }

    /**
     * Exactly one option ends up selected when position is in range; an out-of-range value such as
     * -1 leaves none selected, just as clearSelection does.
     */
    public void selectItem(int position) {
        for (int i = 0; i < getCount(); i++) {
            getItem(i).selected = i == position;
        }
        notifyDataSetChanged();
    }

    public void clearSelection() {
        for (int i = 0; i < getCount(); i++) {
            getItem(i).selected = false;
        }
        notifyDataSetChanged();
    }
}
