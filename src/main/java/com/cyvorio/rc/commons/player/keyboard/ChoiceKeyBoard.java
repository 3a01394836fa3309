/*
 * Builds a vertical list of answer choices from ChoiceItem entries and reports taps to a
 * KeyDownListener as strings. The constructor inflates one row per item into container, tags each
 * clickable row with its item value and attaches the shared itemClickListener. In single-choice
 * mode a tap resets the previous selection's styling, marks the tapped row and sends its value. In
 * multi-choice mode a tap toggles the row and sends all selected values joined in tap order,
 * passed through PhoneValidator.normalize. Selection state lives in the views' selected flags
 * together with selectedView and selectedTags.
 */
package com.cyvorio.rc.commons.player.keyboard;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.coretext.model.Units;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.dialog.PhoneValidator;

import java.util.ArrayList;
import java.util.List;

public class ChoiceKeyBoard implements KeyBoard {

    private Context context;
    /**
     * Choices in display order; null or empty leaves the container with no rows.
     */
    private List<ChoiceItem> items;
    private boolean singleChoice = true;
    /**
     * Matched by substring, so an item is disabled when its value appears anywhere in this string:
     * "AC" disables items "A" and "C", and also an item "AC".
     */
    private String disabledTags;
    /**
     * The one value exempt from the multiSelect styling in single-choice mode.
     */
    private String highlightTag;
    private LinearLayout container;
    /**
     * Row last marked selected in single-choice mode; null until the first tap, and
     * syncSelectedView may fill it from the views' selected flags.
     */
    private View selectedView;
    /**
     * Read only in the single-choice branch of the click listener; false unless setMultiSelect is
     * called.
     */
    private boolean multiSelect;
    /**
     * Values selected in multi-choice mode, kept in tap order and without duplicates.
     */
    private List<String> selectedTags = new ArrayList<>();
    private KeyDownListener keyDownListener;

    /**
     * Builds the views at once, so every field buildChoices reads must be assigned before the
     * call; nothing rebuilds the list later.
     */
    public ChoiceKeyBoard(Context context, List<ChoiceItem> items, boolean singleChoice, String disabledTags, String highlightTag) {
        this.context = context;
        this.items = items;
        this.singleChoice = singleChoice;
        this.disabledTags = disabledTags;
        this.highlightTag = highlightTag;
        buildChoices();
    }

    private void buildChoices() {
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        if (items != null && !items.isEmpty()) {
            int size = items.size();
            for (int i = 0; i < size; i++) {
                ChoiceItem item = items.get(i);
                View viewItem = View.inflate(context, R.layout.question_choice_item, null);
                LinearLayout viewClickItem = (LinearLayout) viewItem.findViewById(R.id.question_choice_item);
                // The value becomes the row's tag; the shared click listener reads it back with
                // getTag to learn which choice was tapped.
                viewClickItem.setTag(item.value);
                TextView tvType = (TextView) viewClickItem.findViewById(R.id.choice);
                tvType.setText(item.value);
                View cover = viewItem.findViewById(R.id.cover);
                QuestionTextView tvDetail = (QuestionTextView) viewClickItem.findViewById(R.id.choice_detail);
                // The detail text is tagged with the item's index as a string, e.g. "0" for the
                // first item.
                tvDetail.getBuilder(item.detail).setTag("" + i).setEditable(true).build();
                // A disabled row keeps its listener but, being disabled, gets no tap clicks; the
                // cover view is shown over it and the letter drawn in a grey shade.
                if (!TextUtils.isEmpty(disabledTags) && disabledTags.contains(item.value)) {
                    viewClickItem.setEnabled(false);
                    cover.setVisibility(View.VISIBLE);
                    tvType.setTextColor(0xffb6c6d4);
                }
                viewClickItem.setOnClickListener(itemClickListener);
                viewClickItem.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Spacing is 20dp above the first row, 10dp between rows and 20dp below the last;
                // a single item gets 20dp on both sides because both checks hold for i == 0.
                if (i == 0) {
                    params.topMargin = 20 * Units.ONE_DP;
                } else {
                    params.topMargin = 10 * Units.ONE_DP;
                }
                if (i == size - 1) {
                    params.bottomMargin = 20 * Units.ONE_DP;
                }
                container.addView(viewItem, params);
            }

        }
    }

    /**
     * One listener is shared by all rows; it tells them apart only by their tags.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        public void onClick(View view) {
            if (singleChoice) {
                // If a different row was stored, that row is reset. Otherwise syncSelectedView
                // runs and may replace selectedView with the first row already selected, which can
                // be the tapped row itself; that row is reset and then reselected below. With
                // nothing selected, no reset happens.
                if ((selectedView != null && selectedView != view) || syncSelectedView()) {
                    selectedView.setBackgroundResource(R.drawable.item_btn_bg);
                    selectedView.findViewById(
                            R.id.choice).setBackgroundResource(
                            R.drawable.item_text_btn_bg);
                    selectedView.setSelected(false);
                    ((TextView) selectedView.findViewById(R.id.choice)).setTextColor(context.getResources().getColor(R.color.color_5ebaff));
                }
                view.setSelected(true);
                ((TextView) view.findViewById(R.id.choice)).setTextColor(0xffffffff);
                selectedView = view;
                String tag = (String) view.getTag();
                // With multiSelect on, the tapped row gets the fa6d3a corner backgrounds unless
                // its value equals highlightTag; they stay until a tap on another row resets it.
                if (multiSelect && !TextUtils.equals(tag, highlightTag)) {
                    view.setBackgroundResource(R.drawable.bg_corner_left_stroke_8_fa6d3a);
                    view.findViewById(
                            R.id.choice).setBackgroundResource(
                            R.drawable.bg_corner_left_8_fa6d3a);
                }
                // Sends only the tapped value, e.g. "B".
                if (keyDownListener != null) {
                    keyDownListener.onKeyDown(tag);
                }
            } else {
                // Toggle: a selected row is reset and its value removed from selectedTags; an
                // unselected row is marked and its value appended.
                if (view.isSelected()) {
                    view.setBackgroundResource(R.drawable.item_btn_bg);
                    view.findViewById(
                            R.id.choice).setBackgroundResource(
                            R.drawable.item_text_btn_bg);
                    view.setSelected(false);
                    ((TextView) view.findViewById(R.id.choice)).setTextColor(0xff44cdfc);
                    ((TextView) view.findViewById(R.id.choice)).setTextColor(context.getResources().getColor(R.color.color_5ebaff));
                    String tag = (String) view.getTag();
                    if (selectedTags.contains(tag)) {
                        selectedTags.remove(tag);
                    }
                } else {
                    view.setSelected(true);
                    ((TextView) view.findViewById(R.id.choice)).setTextColor(0xffffffff);
                    String tag = (String) view.getTag();
                    if (!selectedTags.contains(tag)) {
                        selectedTags.add(tag);
                    }
                }
                // Sends the whole current selection on every tap: tapping B then A sends
                // normalize("BA"), and deselecting both afterwards sends normalize("").
                if (keyDownListener != null) {
                    String value = PhoneValidator.normalize(joinTags(selectedTags));
                    keyDownListener.onKeyDown(value);
                }
            }
        }
    };


    @Override
    public View getView() {
        return container;
    }

    @Override
    public void setKeyDownListener(KeyDownListener listener) {
        keyDownListener = listener;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    /**
     * Returns true after storing the first row whose clickable child is selected; returns false
     * and leaves selectedView unchanged when none is. Rows are looked up by id because the
     * container's children are the inflated item roots, not the clickable layouts.
     */
    private boolean syncSelectedView() {
        boolean synced = false;
        for (int i = 0, size = container.getChildCount(); i < size; i++) {
            View child = container.getChildAt(i);
            View view = child.findViewById(R.id.question_choice_item);
            if (view != null && view.isSelected()) {
                selectedView = view;
                synced = true;
                break;
            }
        }
        return synced;
    }

    /**
     * Concatenates without a separator, so "A" and "B" give "AB"; null or empty gives "".
     */
    private String joinTags(List<String> tags) {
        if (tags != null && !tags.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            for (String tag : tags) {
                builder.append(tag);
            }
            return builder.toString();
        }
        return "";
    }

    /**
     * One choice: value is both the label shown and the string reported on tap, and detail is
     * rendered by QuestionTextView.
     */
    public static class ChoiceItem {

        public String value;

        public String detail;

    }
}
