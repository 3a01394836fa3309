/*
 * Renders read-only answer rows for a drag-and-drop question, one SelectionResultView per parsed
 * drag item, from JSON answer strings decoded by ArrangeTextParser. Each public method first
 * removes every child, so each call replaces what was shown before. Values in the answer strings
 * become display text by finding the option whose answer field matches and showing its label.
 * showDragDropResult grades the correct values against the user's values and marks each one 1 or
 * 2, showDragState and showDropState list the user's values, and setSelectionAns shows all option
 * labels in a single row. Row height comes from measuring each item's laid-out text at a third of
 * the screen width less a fixed margin.
 */
package com.cyvorio.rc.commons.widgets.arrange;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.solsabex.coretext.CYSinglePageView;
import com.cyvorio.base.coretext.QuestionTextView;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.commons.player.question.ArrangeAnswerView;
import com.cyvorio.rc.commons.widgets.SelectionResultView;

import java.util.ArrayList;
import java.util.List;

public class ArrangeResultLayout extends LinearLayout {
    /**
     * Used to build child views and to measure text; set by every constructor.
     */
    private Context context;

    public ArrangeResultLayout(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    public ArrangeResultLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ArrangeResultLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * 按正确答案逐项显示用户作答的对错（1 对，2 错）
     */
    public void showDragDropResult(String dragInfo, List<ArrangeAnswerView.ArrangeOption> oldAnswer, String dropInfo, String userAnswer, boolean showAnalysis) {
        removeAllViews();

        // dragInfo supplies the rows, dropInfo the answer key and userAnswer the user's zones. A
        // malformed JSON array yields whatever zones were parsed before the error, possibly none.
        List<ArrangeTextParser.DragItem> dragItems = ArrangeTextParser.parseDragItems(dragInfo);
        List<ArrangeTextParser.DropZone> dropZonesInfo = ArrangeTextParser.parseDropZones(dropInfo);
        List<ArrangeTextParser.DropZone> userDropZones = ArrangeTextParser.parseDropZones(userAnswer);

        // Rows follow the drag items in ascending id order. A zone is matched to an item when its
        // dropId equals the item's id, and if several zones share that id, the last one in the
        // list wins.
        for (int i = 0; i < dragItems.size(); i++) {
            List<SelectionResultView.SelectionItem> selectionItems = new ArrayList<>();

            int dragId = dragItems.get(i).id;

            ArrangeTextParser.DropZone correctDropZone = null;
            ArrangeTextParser.DropZone userDropInfo = null;
            for (ArrangeTextParser.DropZone dropZone : dropZonesInfo) {
                if (dropZone.dropId == dragId) {
                    correctDropZone = dropZone;
                }
            }

            for (ArrangeTextParser.DropZone dropZone : userDropZones) {
                if (dropZone.dropId == dragId) {
                    userDropInfo = dropZone;
                }
            }

            // Each row lists the correct values, not the user's. A value is marked 1 when any user
            // value for the same zone ends with it, and 2 otherwise. Example: correct results [a,
            // b] and user results [xb] give a marked 2 and b marked 1. User values that match no
            // correct value are not shown, and when the answer key has no zone for this id the row
            // is empty.
            if (correctDropZone != null) {
                for (String s :
                        correctDropZone.results) {
                    boolean correct = false;
                    // A correct zone whose id has no user zone is marked wrong.
                    if (userDropInfo != null)
                    for (String s2 :
                            userDropInfo.results) {
                        if (s2.endsWith(s)){
                            correct = true;
                        }
                    }
                    SelectionResultView.SelectionItem selectionItem = new SelectionResultView.SelectionItem();
                    if (correct) {
                        selectionItem.type = 1;
                    } else {
                        selectionItem.type = 2;
                    }
                    // Uses the label of the option whose answer equals the value, or an empty
                    // string when none matches; empty texts are skipped when the row height is
                    // measured.
                    selectionItem.text = findContent(oldAnswer, s);
                    selectionItems.add(selectionItem);
                }
            }


            // showAnalysis reaches SelectionResultView inverted, as its last constructor argument.
            showResult(dragItems.get(i).content, selectionItems, showAnalysis);
        }
    }

    /**
     * Linear search in which the first option whose answer equals value wins. value must not be
     * null, since equals is called on it.
     */
    private String findContent(List<ArrangeAnswerView.ArrangeOption> options, String value) {
        for (ArrangeAnswerView.ArrangeOption option : options) {
            if (value.equals(option.answer)) {
                return option.label;
            }
        }
        return "";
    }

    /**
     * Shows every option label, in list order, as a type 6 item in one row with empty drag text;
     * an empty list gives a row with no items and height 0.
     */
    public void setSelectionAns(List<ArrangeAnswerView.ArrangeOption> optionArrays) {
        removeAllViews();

        List<SelectionResultView.SelectionItem> userItems = new ArrayList<>();
        for (ArrangeAnswerView.ArrangeOption option : optionArrays) {
            SelectionResultView.SelectionItem userSelection = new SelectionResultView.SelectionItem();
            userSelection.type = 6;
            userSelection.text = option.label;
            userItems.add(userSelection);
        }

        addPlainRow("", userItems);
    }

    /**
     * 按用户作答显示每个拖动块中的内容
     */
    public void showDragState(String dragInfo, List<ArrangeAnswerView.ArrangeOption> options, String userAnswer) {
        removeAllViews();

        // Only the user's zones are read here. correctDropZone below holds the user's zone for
        // this item, no answer key is consulted, and each value gets type 1.
        List<ArrangeTextParser.DragItem> dragItems = ArrangeTextParser.parseDragItems(dragInfo);
        List<ArrangeTextParser.DropZone> userDropZones = ArrangeTextParser.parseDropZones(userAnswer);

        for (int i = 0; i < dragItems.size(); i++) {
            List<SelectionResultView.SelectionItem> selectionItems = new ArrayList<>();

            int dragId = dragItems.get(i).id;

            ArrangeTextParser.DropZone correctDropZone = null;
            for (ArrangeTextParser.DropZone dropZone : userDropZones) {
                if (dropZone.dropId == dragId) {
                    correctDropZone = dropZone;
                }
            }

            // correctDropZone is null when the user answer has no zone for this drag id, and then
            // the row is left empty.
            if (correctDropZone != null)
            for (String s : correctDropZone.results) {
                SelectionResultView.SelectionItem selectionItem = new SelectionResultView.SelectionItem();
                selectionItem.type = 1;
                selectionItem.text = findContent(options, s);
                selectionItems.add(selectionItem);
            }
            addPlainRow(dragItems.get(i).content, selectionItems);
        }
    }

    /**
     * Example: if dip2px(125) gives 375 on a 1080-pixel-wide screen, sectionWidth is (1080 - 375)
     * / 3 = 235 px. Each non-empty item text is laid out at that width, and the tallest result
     * becomes the row height; with no text the height stays 0.
     */
    private void showResult(String dragInfo, List<SelectionResultView.SelectionItem> userItems, boolean showAnswer) {
        int width = context.getResources().getDisplayMetrics().widthPixels;
        int sectionWidth = (width - DensityUtils.dip2px(125.0F)) / 3;

        int height = 0;
        for (int i = 0; i < userItems.size(); i++) {
            if (!TextUtils.isEmpty(userItems.get(i).text)) {
                CYSinglePageView.CoreTextBuilder coreTextBuilder = new QuestionTextView(context).getBuilder(userItems.get(i).text);
                coreTextBuilder.setPageWidth(sectionWidth).build();
                int currentHeight = coreTextBuilder.getPageBlock().getHeight();
                height = Math.max(height, currentHeight);
            }
        }

        LayoutParams lpText = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        SelectionResultView resultView = new SelectionResultView(context, dragInfo, height, userItems, !showAnswer);
        addView(resultView, lpText);
    }

    /**
     * Measures the row height exactly as showResult does. The only difference is the constant
     * false passed as the last SelectionResultView argument, where showResult passes !showAnswer.
     */
    private void addPlainRow(String dragInfo, List<SelectionResultView.SelectionItem> userItems) {
        int width = context.getResources().getDisplayMetrics().widthPixels;
        int sectionWidth = (width - DensityUtils.dip2px(125.0F)) / 3;

        int height = 0;
        for (int i = 0; i < userItems.size(); i++) {
            if (!TextUtils.isEmpty(userItems.get(i).text)) {
                CYSinglePageView.CoreTextBuilder coreTextBuilder = new QuestionTextView(context).getBuilder(userItems.get(i).text);
                coreTextBuilder.setPageWidth(sectionWidth).build();
                int currentHeight = coreTextBuilder.getPageBlock().getHeight();
                height = Math.max(height, currentHeight);
            }
        }

        LayoutParams lpText = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        SelectionResultView resultView = new SelectionResultView(context, dragInfo, height, userItems, false);
        addView(resultView, lpText);
    }

    /**
     * 按用户作答显示每个拖动块中的内容
     */
    public void showDropState(String dragInfo, List<ArrangeAnswerView.ArrangeOption> oldAnswer, String userAnswer) {
        // Follows the same steps as showDragState: it reads only the user's zones, types each
        // value 1 and labels it through oldAnswer. The two methods differ only in parameter names.
        removeAllViews();

        List<ArrangeTextParser.DragItem> dragItems = ArrangeTextParser.parseDragItems(dragInfo);
        List<ArrangeTextParser.DropZone> userDropZones = ArrangeTextParser.parseDropZones(userAnswer);

        for (int i = 0; i < dragItems.size(); i++) {
            List<SelectionResultView.SelectionItem> selectionItems = new ArrayList<>();

            int dragId = dragItems.get(i).id;

            ArrangeTextParser.DropZone correctDropZone = null;
            for (ArrangeTextParser.DropZone dropZone : userDropZones) {
                if (dropZone.dropId == dragId) {
                    correctDropZone = dropZone;
                }
            }

            // The row is left empty when the user answer lacks a zone for this drag id.
            if (correctDropZone != null)
            for (String s : correctDropZone.results) {
                SelectionResultView.SelectionItem selectionItem = new SelectionResultView.SelectionItem();
                selectionItem.type = 1;
                selectionItem.text = findContent(oldAnswer, s);
                selectionItems.add(selectionItem);
            }
            addPlainRow(dragItems.get(i).content, selectionItems);
        }
    }
}
