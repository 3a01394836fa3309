/*
 * An adapter for English section trees that builds on HomeworkOverviewAdapter. It wraps each base
 * row in a container that carries a section title, and shows that title only where
 * fourthLevelSectionId differs from the previous item. It also overrides the label, the
 * right/total statistics and the section-boundary test. Boundaries are decided by section id plus
 * group when homeworkMode is "37", and by section id plus questionType otherwise. Every item is
 * cast to SectionTree.SectionQuestion, so the list must hold only that type.
 */
package com.cyvorio.rc.modules.homework.overview;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.cyvorio.rc.base.bean.SectionTree;
import com.cyvorio.rc.base.bean.question.Question;
import com.cyvorio.rc.student.pk.R;

public class EnglishSectionOverviewAdapter extends HomeworkOverviewAdapter {

    public EnglishSectionOverviewAdapter(BaseFragment fragment) {
        super(fragment);
    }

    /**
     * The inflated container already holds the title at child 0. A child count of 1 therefore
     * means the base row has not been added yet, so super builds a fresh one. On later binds the
     * existing child 1 is passed back as convertView, so super refreshes it in place instead of
     * stacking new rows.
     */
    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        final SectionViewHolder holder;
        if (convertView == null) {
            holder = new SectionViewHolder();
            convertView = View.inflate(context, R.layout.item_homework_english_container, null);
            holder.containerLayout = (LinearLayout) convertView.findViewById(R.id.layout_container);
            holder.titleView = (TextView)convertView.findViewById(R.id.tv_section_title);
            convertView.setTag(holder);
        } else {
            holder = (SectionViewHolder) convertView.getTag();
        }
        //添加内容试图
        if (holder.containerLayout.getChildCount() == 1) {
            View contentView = super.getView(i, null, viewGroup);
            holder.containerLayout.addView(contentView);
        } else {
            View contentView = holder.containerLayout.getChildAt(1);
            //刷新老的视图内容
            super.getView(i, contentView, viewGroup);
        }
        //根据章节显示标签
        SectionTree.SectionQuestion question = (SectionTree.SectionQuestion) getItem(i);
        String sectionId = question.fourthLevelSectionId;
        // Both branches set visibility explicitly because a recycled view keeps the last state.
        // Example: section ids a, a, b show the title at positions 0 and 2 and hide it at 1.
        if (i > 0) {
            SectionTree.SectionQuestion preQuestion = (SectionTree.SectionQuestion) getItem(i-1);
            String preSectionId = preQuestion.fourthLevelSectionId;
            if (TextUtils.equals(sectionId, preSectionId)) {
                holder.titleView.setVisibility(View.GONE);
            } else {
                holder.titleView.setVisibility(View.VISIBLE);
                holder.titleView.setText(question.sectionName);
            }
        } else {
            holder.titleView.setVisibility(View.VISIBLE);
            holder.titleView.setText(question.sectionName);
        }

        return convertView;
    }

    /**
     * Data that is null or not a SectionQuestion returns early, leaving the label text and push
     * visibility as they were.
     */
    @Override
    protected void bindSectionLabel(Question data, TextView label, View push) {
        if (data == null || !(data instanceof SectionTree.SectionQuestion)) {
            return;
        } else {
            SectionTree.SectionQuestion question = (SectionTree.SectionQuestion) data;
            if ("37".equals(homeworkMode)) {
                label.setText(question.group);
            } else {
                label.setText(question.questionTypeName);
            }
            push.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Counts every item in the list that shares both fourthLevelSectionId and questionType with
     * item i, and returns {right, total}. Example: five matching items, three with isRightFlag
     * set, give {3, 5}.
     */
    @Override
    protected int[] getSectionStats(int i) {
        SectionTree.SectionQuestion data = (SectionTree.SectionQuestion) getItem(i);
        int total = 0;
        int right = 0;
        for (Question q : getItems()) {
            SectionTree.SectionQuestion question = (SectionTree.SectionQuestion) q;
            if (TextUtils.equals(data.fourthLevelSectionId, question.fourthLevelSectionId) && data.questionType == question.questionType) {
                if (homeworkMode == "-3"
                        || homeworkMode == "-1"
                        || homeworkMode == "-2"
                        || homeworkMode == "-4") {
                    if (question.isRightFlag) {
                        right++;
                    }
                } else {
                    if (question.isRightFlag) {
                        right++;
                    }
                }
                total++;
            }
        }
        int value[] = {right, total};
        return value;
    }

    /**
     * Position 0 always starts a section. After that, a change in section id starts one in every
     * mode; otherwise mode "37" also breaks on a changed group, and other modes break on a changed
     * questionType.
     */
    @Override
    protected boolean isNewSection(int position) {
        if (position == 0) {
            return true;
        }
        SectionTree.SectionQuestion current = (SectionTree.SectionQuestion) getItem(position);
        SectionTree.SectionQuestion pre = (SectionTree.SectionQuestion) getItem(position - 1);

        if ("37".equals(homeworkMode)) {
            if (!TextUtils.equals(current.group, pre.group)
                    || !TextUtils.equals(current.fourthLevelSectionId, pre.fourthLevelSectionId)) {
                return true;
            }
        }else {
            if (current.questionType != pre.questionType
                    || !TextUtils.equals(current.fourthLevelSectionId, pre.fourthLevelSectionId)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Caches the container and title views in the row tag, so getView skips findViewById on
     * recycled rows.
     */
    private static final class SectionViewHolder {
        //内容容器
        LinearLayout containerLayout;
        //标题
        TextView titleView;
    }
}
