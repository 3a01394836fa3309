/*
 * Builds an editable column of answer rows from the drag items parsed out of a question string,
 * and marks one row at a time as the target by showing its placeholder. Callers append answers to
 * the target row and read every row's answers back by drag id. Most calls depend on setData having
 * run, because itemViews, which the other methods walk, is filled only there. Selection moves on a
 * row tap, on the row's own section-select callback, or through selectNext, and each path first
 * hides every placeholder so only the new target shows one.
 */
package com.cyvorio.rc.commons.widgets.arrange;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.commons.widgets.SelectionResultView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArrangeEditLayout extends LinearLayout {

    private Context context;
    /**
     * Row views keyed by drag id, filled in setData. If two items share an id, the later view
     * replaces the earlier one here while both stay on screen, so only the later one is reached by
     * selection, answers and listener setup.
     */
    private Map<Integer,SelectionResultView> itemViews = new HashMap<>();
    /**
     * The row that fillSelected writes into; null until setData has added a row.
     */
    private SelectionResultView selectedItem;
    private List<ArrangeTextParser.DragItem> items;

    public ArrangeEditLayout(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * 为所有拖动块设置监听
     *
     * @param onItemRemovedListener 回调方法
     */
    public void setOnKeyboardChange(SelectionResultView.OnItemRemovedListener onItemRemovedListener) {
        // Only rows already created by setData get the listener, so this must be called after
        // setData.
        for (Map.Entry<Integer, SelectionResultView> entry : itemViews.entrySet()) {
            entry.getValue().setOnKeyboardChange(onItemRemovedListener);
        }
    }

    /**
     * 初始化视图，加入拖动块
     *
     * @param dragInfos 含 #{...}# 标签的题干文本
     * @param maxHeight 拖动块高度
     */
    public void setData(String dragInfos,
                        int maxHeight) {

        // Items arrive sorted by ascending id, so rows are stacked in id order.
        items = ArrangeTextParser.parseDragItems(dragInfos);

        for (int i = 0; i < items.size(); i++) {
            SelectionResultView itemView = new SelectionResultView(context, items.get(i).content, maxHeight, null, true);
            // Both this callback and the click listener below select a row the same way: hide
            // every placeholder, then show it on the new row.
            itemView.setSectionSelect(new OnSectionSelectListener() {

                @Override
                public void onSectionSelected(SelectionResultView itemView) {
                    clearSelection();
                    selectedItem = itemView;
                    selectedItem.showPlaceholder();
                }
            });
            itemView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (v instanceof SelectionResultView) {
                        clearSelection();
                        selectedItem = (SelectionResultView) v;
                        selectedItem.showPlaceholder();
                    }
                }
            });

            LinearLayout.LayoutParams lpText = new LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lpText.leftMargin = DensityUtils.dip2px(15.0F);
            lpText.rightMargin = DensityUtils.dip2px(15.0F);
            // Only the last row gets a bottom margin, which leaves 15 dp below the column without
            // adding space between rows.
            if (i == items.size() - 1) {
                lpText.bottomMargin = DensityUtils.dip2px(15.0F);
            }
            addView(itemView, lpText);

            itemViews.put(items.get(i).id, itemView);

            // The first row starts selected; every other row starts with its placeholder hidden.
            if (i == 0) {
                selectedItem = itemView;
                selectedItem.showPlaceholder();
            } else {
                itemView.hidePlaceholder();
            }
        }
    }

    /**
     * 选中下一个空的拖动块，没有时保持当前选中
     */
    public void selectNext() {
        clearSelection();

        List<SelectionResultView> viewList = new ArrayList<>();

        for (Map.Entry<Integer, SelectionResultView> entry : itemViews.entrySet()) {
            viewList.add(entry.getValue());
        }

        // Positions follow itemViews' iteration order; if selectedItem is not among the views, the
        // search starts from position 0.
        int selectPosition = 0;
        for (int i = 0; i < viewList.size(); i++) {
            if (viewList.get(i) == selectedItem) {
                selectPosition = i;
            }
        }

        // Searches forward from the current row for one with no answers, then wraps to the rows
        // before it. Example with four rows, current 2, and rows 0 and 3 empty: the forward pass
        // picks 3. If only row 0 were empty, the wrap would pick 0; if no other row were empty,
        // row 2 stays. At least one row must exist, because viewList.get(selected) runs even when
        // nothing is found.
        int selected = selectPosition;
        for (int i = selectPosition + 1; i < viewList.size(); i++) {
            if (viewList.get(i).getAnswer().size() == 0) {
                selected = i;
                break;
            }
        }
        if (selectPosition == selected) {
            for (int i = 0; i < selectPosition; i++) {
                if (viewList.get(i).getAnswer().size() == 0) {
                    selected = i;
                    break;
                }
            }
        }

        // The placeholder was hidden by clearSelection above, so it is shown again even when the
        // selection did not change.
        selectedItem = viewList.get(selected);
        selectedItem.showPlaceholder();
    }

    /**
     * 在选中拖动块内添加候选答案
     */
    public void fillSelected(String ans) {
        // Does nothing until setData has selected a row.
        if (selectedItem != null) {
            selectedItem.addAnswerItem(ans);
        }
    }

    /**
     * 取得各拖动块的答案
     */
    public Map<Integer, List<String>> getAnswer() {
        // Builds a new map from drag id to the answer list each row's view returns.
        Map<Integer, List<String>> answers = new HashMap<>();
        for (Map.Entry<Integer, SelectionResultView> entry : itemViews.entrySet()) {
            answers.put(entry.getKey(), entry.getValue().getAnswer());
        }
        return answers;
    }

    /**
     * 取消所有拖动块的选中状态
     */
    private void clearSelection() {
        for (Map.Entry<Integer, SelectionResultView> entry : itemViews.entrySet()) {
            entry.getValue().hidePlaceholder();
        }
    }

    public interface OnSectionSelectListener {
        void onSectionSelected(SelectionResultView itemView);
    }
}
