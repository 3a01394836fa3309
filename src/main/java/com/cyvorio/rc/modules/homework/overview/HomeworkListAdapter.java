/*
 * Binds a list of homework questions to rows, inflating one layout per question type, and shows a
 * header with a right/total count at the first row of each stem group. getView picks the layout by
 * questionType and fills a ViewHolder once per new row. It then sets the index, the tip colour and
 * the header, plus either a result icon or, for type 10, a problem-solving block. Type-10 rows
 * share answerSelections with ProblemSolvingContainerView, which writes chosen answers into it and
 * calls notifyDataSetChanged on this adapter, so each rebind replays the walk with the new
 * answers.
 */
package com.cyvorio.rc.modules.homework.overview;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.coretext.model.Units;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.base.bean.ExamAnswerInfo;
import com.cyvorio.rc.base.bean.question.Question;
import com.cyvorio.rc.commons.widgets.TipView;
import com.cyvorio.rc.modules.homework.exam.ReadEssayFragment;
import com.cyvorio.rc.modules.homework.reading.CartoonReaderFragment;
import com.cyvorio.rc.student.pk.R;

import java.util.Arrays;
import java.util.List;

public class HomeworkListAdapter extends HomeworkOverviewAdapter {

    /**
     * Context used for every View.inflate call in getView; the BaseFragment constructor passes the
     * fragment's own context here.
     */
    private Context context2;
    /**
     * Fragment that opens the reading screens from the essay tag; only the BaseFragment
     * constructor assigns it.
     */
    private BaseFragment host;
    /**
     * Source of header titles, question types, reading tags and download data, each looked up by a
     * question's stemInfoId; while null, header titles are left as they are and the essay tag is
     * hidden.
     */
    private ExamAnswerInfo chapterInfo;

    /**
     * Answers for type-10 rows: the outer key is the list position, the inner key a step's
     * questionNo, and the value the chosen option string.
     */
    private SparseArray<SparseArray<String>> answerSelections = new SparseArray<>();
    /**
     * Passed to each problem-solving block; when false, a wrong step ends that block's walk.
     */
    private boolean examMode;

    public HomeworkListAdapter(Context context) {
        super(context);
        context2 = context;
    }

    public HomeworkListAdapter(BaseFragment context) {
        this(context.getContext());
        host = context;
    }

    public void setChapterInfo(ExamAnswerInfo chapterInfo) {
        this.chapterInfo = chapterInfo;
        notifyDataSetChanged();
    }

    @Override
    public void setExamMode(boolean examMode) {
        // Unlike setChapterInfo this does not refresh the list, so the flag takes effect on the
        // next bind.
        this.examMode = examMode;
    }

    @Override
    public void setItems(List<Question> items) {
        // Cleared first because stored answers are keyed by position and would attach to the wrong
        // questions in a new list.
        answerSelections.clear();
        super.setItems(items);
    }

    @Override
    public int getViewTypeCount() {
        // Arrays.sort moves the largest order value to the last index, and the count is that value
        // plus one, so every id from 0 to the maximum is a valid view type; a maximum of 17 gives
        // 18 types. getItemViewType returns questionType, which must stay below this count.
        int[] orders = Question.questionOrder;
        Arrays.sort(orders);
        return orders[orders.length - 1] + 1;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no row is requested.
        return getItems() == null ? 0 : getItems().size();
    }

    @Override
    public int getItemViewType(int position) {
        Question question = getItem(position);
        return question.questionType;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // While NewListView is measuring, the recycled view is returned unbound, possibly null,
        // skipping inflation and binding.
        if (parent instanceof NewListView) {
            NewListView view = (NewListView) parent;
            if (view.measuring) {
                return convertView;
            }
        }
        int viewType = getItemViewType(position);
        final Question question = getItem(position);

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Several types share a layout: 1 and 7 use the choice row, 4 and 6 the audio row, 0
            // and 8 the blank row. A type not listed, such as 9 or 13, inflates nothing and the
            // method returns null at the check below.
            switch (viewType) {
                case 1:
                case 7:
                    convertView = View.inflate(context2, R.layout.item_homework_chinese_choice, null);
                    break;
                case 4:
                case 6:
                    convertView = View.inflate(context2, R.layout.item_homework_chinese_audio, null);
                    break;
                case 2:
                    convertView = View.inflate(context2, R.layout.item_homework_chinese_select_word, null);
                    break;
                case 0:
                case 8:
                    convertView = View.inflate(context2, R.layout.item_homework_chinese_blank, null);
                    break;
                case 3:
                    convertView = View.inflate(context2, R.layout.item_homework_chinese_connect_word, null);
                    break;
                case 5:
                    convertView = View.inflate(context2, R.layout.item_homework_chinese_judge, null);
                    break;
                case 10:
                    convertView = View.inflate(context2, R.layout.item_homework_chinese_problem_solving, null);
                    break;
                case 11:
                    convertView = View.inflate(context2, R.layout.item_homework_chinese_match, null);
                    break;
                case 12:
                    convertView = View.inflate(context2, R.layout.item_homework_chinese_arrange, null);
                    break;
                case 15:
                    convertView = View.inflate(context2, R.layout.item_homework_chinese_math_vertical, null);
                    break;
                case 16:
                    convertView = View.inflate(context2, R.layout.item_homework_chinese_sort, null);
                    break;
                case 17:
                    convertView = View.inflate(context2, R.layout.item_homework_chinese_read, null);
                    break;
            }
            if (convertView == null)
                return convertView;
            // These lookups run once per inflated row; recycled rows reuse the holder from the
            // tag. A view absent from the chosen layout leaves its field null.
            holder.typeView = (TipView) convertView.findViewById(com.cyvorio.dotread.R.id.type_view);
            holder.indexText = (TextView) convertView.findViewById(R.id.tv_index);
            holder.typeLayout = convertView.findViewById(R.id.type_layout);
            holder.typeText = (TextView) convertView.findViewById(R.id.tv_type);
            holder.typeDescText = (TextView) convertView.findViewById(R.id.tv_type_desc);
            holder.rightCountText = (TextView) convertView.findViewById(R.id.tv_homework_right_question_count);
            holder.totalCountText = (TextView) convertView.findViewById(R.id.tv_homework_total_question_count);
            holder.dividerView = convertView.findViewById(R.id.id_divider_view);
            holder.readingContent = convertView.findViewById(R.id.reading_content);
            holder.readingTitle = (TextView) convertView.findViewById(R.id.reading_title);
            holder.readingTxt = (QuestionTextView) convertView.findViewById(R.id.reading_txt);
            holder.essayTag = (TextView) convertView.findViewById(R.id.tv_cat_essay);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The mode is turned into a string so bindTip can switch on it.
        bindTip(homeworkMode + "", question, holder.typeView);
        // listIndex is zero-based, so 0 shows as "1.".
        holder.indexText.setText((question.listIndex + 1) + ".");
        // The header belongs to the first row of each stem group, found by a change of stemInfoId
        // rather than of homeworkType.
        if (isFirstOfSection(position)) {
            holder.typeLayout.setVisibility(View.VISIBLE);

            holder.essayTag.setVisibility(View.VISIBLE);
            // Mode "-3" hides the divider above the header.
            if ("-3".equals(homeworkMode)) {
                holder.dividerView.setVisibility(View.GONE);
            } else {
                holder.dividerView.setVisibility(View.VISIBLE);
            }
            if (chapterInfo != null) {
                holder.typeText.setText(chapterInfo.getTypeTitle(getItem(position).stemInfoId));
            }

            // result[0] is the right count and result[1] the total for this group; 3 right of 5
            // shows "3 " followed by "/ 5" and the label.
            int result[] = countAnswers(question.homeworkType, position);
            holder.rightCountText.setText(result[0] + " ");
            holder.totalCountText.setText("/ " + result[1] + " 道正确");

            // Only stems whose question types read "13" get a clickable essay tag. On click,
            // reading tag "3" opens CartoonReaderFragment with the resource URL and book size as
            // arguments; any other tag opens ReadEssayFragment with the stem's title and question.
            // Both go through host.
            if (chapterInfo != null && "13".equals(chapterInfo.getQuestionTypes(question.stemInfoId))) {
                holder.essayTag.setVisibility(View.VISIBLE);
                holder.essayTag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (chapterInfo.getReadingTag(question.stemInfoId).equals("3")){
                            String uri = chapterInfo.getDownloadUrl(question.stemInfoId);
                            int size = chapterInfo.getBookSize(question.stemInfoId);
                            Bundle bundle = new Bundle();
                            bundle.putString("resource_url", uri);
                            bundle.putInt("book_size", size);
                            CartoonReaderFragment cartoonReaderFragment = BaseFragment.newFragment(context2, CartoonReaderFragment.class);
                            cartoonReaderFragment.setArguments(bundle);
                            host.showFragment(cartoonReaderFragment);
                        }else
                            ReadEssayFragment.open(host, chapterInfo.getTypeTitle(question.stemInfoId), chapterInfo.getQuestion(question.stemInfoId));
                    }
                });
            } else {
                holder.essayTag.setVisibility(View.GONE);
            }
        } else {
            holder.essayTag.setVisibility(View.GONE);
            holder.typeLayout.setVisibility(View.GONE);
            holder.dividerView.setVisibility(View.GONE);
        }
        //当为应用题时，特殊处理
        if (viewType != 10) {
            if (question.isAdapt) {
                holder.typeDescText.setVisibility(View.VISIBLE);
            } else {
                holder.typeDescText.setVisibility(View.GONE);
            }
            // Looked up on every bind, unlike the holder fields filled at inflation.
            holder.questionView = (OverviewItemListener) convertView.findViewById(com.cyvorio.exercise.R.id.questionView);
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon_right);
            // Audio rows run in exam style only in mode "-1".
            if (holder.questionView instanceof HWAudioQuestionView) {
                ((HWAudioQuestionView) holder.questionView).setIsExam("-1".equals(homeworkMode));
            }
            holder.questionView.onQuestionIconClick(parent, (getItem(position)), position + "");
            if (question.redoTimes <= 0) {
                //不是重做
                if (question.isRightFlag) {
                    //正确
                    holder.icon.setImageResource(R.drawable.homework_detail_round_right);
                } else {
                    //错误
                    holder.icon.setImageResource(R.drawable.homework_detail_round_wrong);
                }
            } else {
                //重做
                if (question.isRightFlag) {
                    //错题反正确
                    if (question.firstRight) {
                        //之前做对了
                        holder.icon.setImageResource(R.drawable.homework_detail_round_right);
                    } else {
                        //之前做错了
                        holder.icon.setImageResource(R.drawable.homework_detail_icon_dingdui);
                    }
                } else {
                    //重做后仍错误
                    holder.icon.setImageResource(R.drawable.homework_detail_icon_dingcuo);
                }
            }
        } else {
            holder.problemSectionName = (TextView) convertView.findViewById(R.id.id_question_section_name);
            holder.problemQuestionText = (QuestionTextView) convertView.findViewById(R.id.id_question_tv);
            holder.routeCountText = (TextView) convertView.findViewById(R.id.id_route_count);
            holder.problemSectionName.setText(question.sectionName);
            // Question text is drawn at 16 dp, not bold, keyed by the row position.
            holder.problemQuestionText.getBuilder(parent, position + "", question.question)
                    .setFontSize(16 * Units.ONE_DP).setBold(false).build();
            holder.problemContainer = (ProblemSolvingContainerView) convertView.findViewById(R.id.id_problem_container);
            // The route count shows only when the question has an answer; 2 routes reads "2种解法".
            if (question.hasAnswer) {
                holder.routeCountText.setVisibility(View.VISIBLE);
                holder.routeCountText.setText(question.problemSolvingInfo.routeCount + "种解法");
            } else {
                holder.routeCountText.setVisibility(View.GONE);
            }

            // Each position gets an inner map before binding, because the container reads and
            // writes answerSelections.get(position) without a null check.
            SparseArray<String> subAnswers = answerSelections.get(position);
            if (subAnswers == null || subAnswers.size() <= 0) {
                answerSelections.put(position, new SparseArray<String>());
            }

            // Passing this adapter lets the container call notifyDataSetChanged after an answer,
            // which rebinds the row along the newly chosen path.
            holder.problemContainer.bindQuestions(question.problemSolvingInfo, position, answerSelections, examMode, this);
        }
        return convertView;
    }

    @Override
    public boolean isNewSection(int i) {
        // Sections split on homeworkType, while headers split on stemInfoId in isFirstOfSection;
        // row 0 starts both.
        return i == 0 ? true : !getItem(i).homeworkType.equals(getItem(i - 1).homeworkType);
    }

    private boolean isFirstOfSection(int i) {
        return i == 0 ? true : !getItem(i).stemInfoId.equals(getItem(i - 1).stemInfoId);
    }

    private static final class ViewHolder {
        TipView typeView;
        TextView indexText;
        OverviewItemListener questionView;
        View typeLayout;
        TextView typeText;
        TextView typeDescText;
        TextView rightCountText;
        TextView totalCountText;
        ImageView icon;

        TextView problemSectionName;
        QuestionTextView problemQuestionText;
        ProblemSolvingContainerView problemContainer;
        TextView routeCountText;
        View dividerView;
        View readingContent;
        TextView readingTitle;
        QuestionTextView readingTxt;

        TextView essayTag;
    }

    /**
     * 统计该组题中做对的个数与总数
     */
    private int[] countAnswers(String type, int position) {
        int rightCount = 0;
        int totalCount = 0;
        // Scans forward from the header row and stops at the next row that starts a stem group, so
        // rows 3 to 5 are counted when row 6 has a new stemInfoId. Rows whose homeworkType differs
        // from type are skipped and not totalled.
        for (int i = position; i < getCount(); i++) {
            if (isFirstOfSection(i) && i != position) {
                break;
            }
            Question question = getItem(i);
            if (!type.equals(question.homeworkType)) {
                continue;
            }
            // In modes "-1" to "-4" a row counts as right by its current isRightFlag; in any other
            // mode only firstRight counts, so a question corrected on redo adds nothing.
            if (!"-3".equals(homeworkMode) && !"-1".equals(homeworkMode) && !"-2".equals(homeworkMode) && !"-4".equals(homeworkMode)) {
                if (question.firstRight) {
                    rightCount++;
                }
            } else {
                if (question.isRightFlag) {
                    rightCount++;
                }
            }
            totalCount++;
        }
        int result[] = new int[2];
        result[0] = rightCount;
        result[1] = totalCount;
        return result;
    }

    private void bindTip(String mode, Question question, TipView view) {
        // Visible by default, hidden for modes "-3" and "-2".
        view.setVisibility(View.VISIBLE);
        switch (mode) {
            case "-3":
                view.setVisibility(View.GONE);
                break;
            case "-2":
                view.setVisibility(View.GONE);
                break;
            default:
                view.setVisibility(View.VISIBLE);
                break;
        }

        // Subjects 0, 1, 2 and 10 set their tag colours; any other subject keeps the colour the
        // recycled view already had.
        switch (question.subject) {
            case 0:
                view.setColor(com.cyvorio.dotread.R.color.color_tag_math);
                break;
            case 1:
                view.setColor(com.cyvorio.dotread.R.color.color_tag_cn);
                break;
            case 2:
                view.setColor(com.cyvorio.dotread.R.color.color_tag_eng);
                break;
            case 10:
                view.setColor(com.cyvorio.exercise.R.color.color_tag_sci);
                break;
        }

    }
}
