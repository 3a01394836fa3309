/*
 * Backs the exam overview list. Each row inflates a shared item layout holding a status header, an
 * index label and a container, and on every bind a fresh question view picked by questionType is
 * placed in the container. The header shows at row 0 and wherever completion (from AnswerUtils)
 * differs from the row above, so with the unfinished-then-finished list that ExamOverviewFragment
 * supplies through setItems, it marks the start of each group.
 */
package com.cyvorio.rc.modules.homework.exam;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.BaseListAdapter;
import com.cyvorio.rc.base.bean.question.Question;
import com.cyvorio.rc.modules.homework.overview.HWArrangeQuestionView;
import com.cyvorio.rc.modules.homework.overview.HWBlankQuestionView;
import com.cyvorio.rc.modules.homework.overview.HWChoiceQuestionView;
import com.cyvorio.rc.modules.homework.overview.HWJudgeQuestionView;
import com.cyvorio.rc.modules.homework.overview.HWMatchQuestionView;
import com.cyvorio.rc.modules.homework.overview.HWVerticalCalculationQuestionView;
import com.cyvorio.rc.student.pk.R;

import java.util.Arrays;

public class ExamOverviewAdapter extends BaseListAdapter<Question> {

    public ExamOverviewAdapter(Context context) {
        super(context);
    }

    @Override
    public int getViewTypeCount() {
        // Returns the largest questionOrder entry plus one, because getItemViewType returns the
        // raw questionType and ListView needs view types in 0..count-1; e.g. a largest entry of 15
        // gives 16 types.
        int[] typeCount = Question.questionOrder;
        Arrays.sort(typeCount);
        return typeCount[typeCount.length - 1] + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the questionType itself, so it must not exceed the largest
        // questionOrder entry.
        return getItem(position).questionType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int itemType = getItemViewType(position);
        Question question = getItem(position);
        // The holder caches the four child views so recycled rows skip findViewById.
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_math_exam_layout, null);
            holder.container = (RelativeLayout) convertView.findViewById(R.id.id_question_container);
            holder.statusLayout = (LinearLayout) convertView.findViewById(R.id.id_status_ll);
            holder.statusText = (TextView) convertView.findViewById(R.id.id_status_tv);
            holder.indexText = (TextView) convertView.findViewById(R.id.id_index);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A recycled row still holds the previous question's view, so the container is emptied and
        // a new view is built on every bind.
        holder.container.removeAllViews();
        // Each case builds its view and binds it with the parent, the question and the position as
        // a string; types 0 and 8 share the blank view, and unknown types leave the container
        // empty.
        switch (itemType) {
            case 0:
            case 8: {
                HWBlankQuestionView blankQuestionView = new HWBlankQuestionView(context);
                blankQuestionView.showAnswersById(parent, getItem(position), "" + position);
                holder.container.addView(blankQuestionView);
            }
            break;
            case 1: {
                HWChoiceQuestionView choiceQuestionView = new HWChoiceQuestionView(context);
                choiceQuestionView.showSelectedChoices(parent, getItem(position), "" + position);
                holder.container.addView(choiceQuestionView);
            }
            break;
            case 12: {
                HWArrangeQuestionView arrangeQuestionView = new HWArrangeQuestionView(context);
                arrangeQuestionView.bindDropQuestion(parent, getItem(position), "" + position);
                holder.container.addView(arrangeQuestionView);
            }
            break;
            case 15: {
                HWVerticalCalculationQuestionView verticalCalculationQuestionView = new HWVerticalCalculationQuestionView(context);
                verticalCalculationQuestionView.bindQuestionSimple(parent, getItem(position), "" + position);
                holder.container.addView(verticalCalculationQuestionView);
            }
            break;
            case 5: {
                HWJudgeQuestionView judgeQuestionView = new HWJudgeQuestionView(context);
                judgeQuestionView.bindQuestionBeanSimple(parent, getItem(position), "" + position);
                holder.container.addView(judgeQuestionView);
            }
            break;
            case 11: {
                HWMatchQuestionView matchQuestionView = new HWMatchQuestionView(context);
                matchQuestionView.bindQuestionBeanSimple(parent, getItem(position), "" + position);
                holder.container.addView(matchQuestionView);
            }
            break;
            default:
                break;
        }

        // Completion is recomputed here for the label, so it reflects the answers already parsed
        // onto the Question.
        if (needsStatusHeader(position)) {
            holder.statusLayout.setVisibility(View.VISIBLE);
            boolean isComplete = AnswerUtils.isQuestionComplete(question);
            holder.statusText.setText(isComplete ? "已完成题目" : "未完成题目");
        } else {
            holder.statusLayout.setVisibility(View.GONE);
        }
        // Uses the question's own sequenceIndex rather than the list position, so numbering
        // survives the regrouping.
        holder.indexText.setText(question.sequenceIndex + ".");
        return convertView;

    }

    /**
     * Trace: with rows unfinished, unfinished, finished, position 0 returns true, position 1 false
     * (both unfinished) and position 2 true (status flips).
     */
    private boolean needsStatusHeader(int position) {
        if (position == 0) {
            return true;
        } else {
            Question currentQuestion = getItem(position);
            Question prevQuestion = getItem(position - 1);
            // A null item on either side forces a header.
            if (currentQuestion == null || prevQuestion == null) {
                return true;
            }
            boolean isCurrentCompleted = AnswerUtils.isQuestionComplete(currentQuestion);
            boolean isPrevCompleted = AnswerUtils.isQuestionComplete(prevQuestion);
            return isCurrentCompleted != isPrevCompleted;
        }
    }

    /**
     * Holder stored in the row's tag: container for the question view, statusLayout and statusText
     * for the group header, indexText for the number.
     */
    private static class ViewHolder {
        RelativeLayout container;
        LinearLayout statusLayout;
        TextView statusText;
        TextView indexText;
    }
}
