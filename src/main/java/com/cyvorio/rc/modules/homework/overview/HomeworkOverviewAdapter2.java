/*
 * A ListView adapter in which each row is a group of questions, shown under a header with a
 * homework type label, a subject-coloured tag and a "right / total 道正确" count. The row layout
 * depends on mode and on the first question's questionType. Mode "7" uses an OCR layout that shows
 * scan results. Types 10 and 13 stack one child view per question in a LinearLayout, and the other
 * listed types place them in a FlowLayout. Question numbers run on across rows through
 * getItemOffset. For type 13, the sub-item offsets and counts are read from the first row's
 * sub-questions. A null or empty mode hides the header and counts.
 */
package com.cyvorio.rc.modules.homework.overview;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cyvorio.scanthing.R;
import cn.cyvorio.scanthing.ScanCheckView;

import com.solsabex.framework.app.adapter.DataListAdapter;
import com.cyvorio.rc.base.bean.question.Question;
import com.cyvorio.rc.commons.widgets.TipView;
import com.cyvorio.rc.widgets.FlowLayout;
import com.cyvorio.rc.widgets.OverViewReadingView;
import com.cyvorio.rc.widgets.OverViewView;
import com.cyvorio.rc.widgets.ProblemSolvingOverView;

import java.util.Arrays;
import java.util.List;

/**
 * 负责加载作业概览的适配器
 */
public class HomeworkOverviewAdapter2 extends DataListAdapter<List<Question>> {
    private Context context;
    /**
     * Mode values the code reacts to: empty hides the header, "7" selects the OCR layout and count
     * fields, and "-1", "-2" and "-3" switch correctness to isRightFlag, hide the tip view and
     * supply fallback labels.
     */
    private String mode;
    private View.OnClickListener iconListener;

    public HomeworkOverviewAdapter2(Context context) {
        super(context);
        this.context = context;
    }

    public void setMode(String mode) {
        this.mode = mode;
        // Layout choice and header visibility both depend on mode, so every row is redrawn.
        notifyDataSetChanged();
    }

    public void setIconListener(View.OnClickListener iconListener) {
        // No redraw is requested, so the listener reaches only child views that getView creates
        // after this call.
        this.iconListener = iconListener;
    }

    @Override
    public void setData(List<List<Question>> data) {
        super.setData(data);
    }

    protected int getExceptProblemLayout() {
        return com.cyvorio.rc.student.pk.R.layout.item_homework_overview_except_problem_solving;
    }

    protected int getProblemSolvingLayout() {
        return com.cyvorio.rc.student.pk.R.layout.item_homework_overview_problem_solving;
    }

    protected int getOcrLayout() {
        return com.cyvorio.rc.student.pk.R.layout.item_homework_overview_ocr;
    }

    @Override
    public int getViewTypeCount() {
        // Arrays.sort reorders the shared static array in place, so later readers of
        // Question.questionOrder see it sorted. The count is the largest type plus one, so that
        // every questionType is a valid view type; a largest type of 30 gives 31.
        int[] questionOrder = Question.questionOrder;
        Arrays.sort(questionOrder);
        int maxType = questionOrder[questionOrder.length - 1];
        return maxType + 1;
    }

    @Override
    public int getCount() {
        return getData() == null ? 0 : getData().size();
    }

    @Override
    public int getItemViewType(int position) {
        // The group must be non-empty, because its type is read from the first question.
        List<Question> questions = getItem(position);
        return questions.get(0).questionType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        List<Question> questions = getItem(position);

        // An empty group returns convertView unchanged.
        if (questions == null || questions.size() <= 0) {
            return convertView;
        }
        OverviewViewHolder viewHolder;
        // A recycled view is reused only for the same view type and the same OCR mode, so its
        // holder already has the container matching this type.
        if (null == convertView || TextUtils.equals(mode, "7") != (((OverviewViewHolder) convertView.getTag()).ocrView != null)) {
            viewHolder = new OverviewViewHolder();
            if (TextUtils.equals(mode,"7")){
                convertView = View.inflate(context, getOcrLayout(), null);
                viewHolder.ocrView = (ScanCheckView) convertView.findViewById(R.id.id_result_pic);
            }else{
                // Types 10 and 13 get the linear layout and the other listed types get the flow
                // layout. Only the container that matches the layout is set in the holder.
                switch (type) {
                    case 10:
                    case 13:
                        convertView = View.inflate(context, getProblemSolvingLayout(), null);
                        viewHolder.linearContainer = (LinearLayout) convertView.findViewById(com.cyvorio.rc.student.pk.R.id.container_layout);
                        break;
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 11:
                    case 12:
                    case 15:
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                    case 20:
                    case 21:
                    case 22:
                    case 23:
                    case 24:
                    case 25:
                    case 26:
                    case 27:
                    case 28:
                    case 29:
                    case 30:
                        convertView = View.inflate(context, getExceptProblemLayout(), null);
                        viewHolder.flowContainer = (FlowLayout) convertView.findViewById(com.cyvorio.rc.student.pk.R.id.container_layout);
                        break;

                }
            }
            if (convertView == null) {
                return convertView;
            }
            // These header views are looked up in every layout, so the OCR, linear and flow
            // layouts must all contain these ids.
            viewHolder.typeView = (TipView) convertView.findViewById(com.cyvorio.dotread.R.id.type_view);
            viewHolder.typeText = (TextView) convertView.findViewById(com.cyvorio.rc.student.pk.R.id.tv_type);
            viewHolder.typeLayout = convertView.findViewById(com.cyvorio.rc.student.pk.R.id.type_layout);
            viewHolder.rightCountText = (TextView) convertView.findViewById(com.cyvorio.rc.student.pk.R.id.tv_homework_right_question_count);
            viewHolder.totalCountText = (TextView) convertView.findViewById(com.cyvorio.rc.student.pk.R.id.tv_homework_total_question_count);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (OverviewViewHolder) convertView.getTag();
        }
        if (TextUtils.isEmpty(mode)){
            viewHolder.typeLayout.setVisibility(View.GONE);
            viewHolder.rightCountText.setVisibility(View.GONE);
            viewHolder.totalCountText.setVisibility(View.GONE);
        }else{
            viewHolder.typeLayout.setVisibility(View.VISIBLE);
            viewHolder.rightCountText.setVisibility(View.VISIBLE);
            viewHolder.totalCountText.setVisibility(View.VISIBLE);
            bindTypeLabel(questions.get(0), viewHolder.typeText);
            bindTipView(""+mode, questions.get(0), viewHolder.typeView);
            // Type 13 counts the sub-questions of the first row, not of this row. In mode "7" the
            // count comes from the first question's hintCount and attemptCount, and otherwise
            // countCorrect checks each question of the row.
            if(type == 13){
                viewHolder.rightCountText.setText(getAnswerCounts()[0] + " ");
                viewHolder.totalCountText.setText("/ " + getAnswerCounts()[1] + " 道正确");
            }else{
                if (TextUtils.equals(mode,"7")){
                    viewHolder.rightCountText.setText(questions.get(0).hintCount + " ");
                    viewHolder.totalCountText.setText("/ " + questions.get(0).attemptCount + " 道正确");
                }else{
                    viewHolder.rightCountText.setText(countCorrect(questions) + " ");
                    viewHolder.totalCountText.setText("/ " + questions.size() + " 道正确");
                }
            }
        }

        if (type == 10 && !TextUtils.equals(mode,"7")) {

            // The container is emptied first because a recycled row still holds another row's
            // child views.
            viewHolder.linearContainer.removeAllViews();
            for (int i = 0; i < questions.size(); i++) {
                ProblemSolvingOverView readingView = new ProblemSolvingOverView(context);
                // The number continues from earlier rows. With rows of 3 and 4 questions, the
                // first question of row 1 gets 0 + 1 + 3 = 4.
                readingView.bindProgress(questions.get(i), i + 1 + getItemOffset(position));
                readingView.setIconListener(iconListener);
                viewHolder.linearContainer.addView(readingView);
            }
        } else if (type == 13 && !TextUtils.equals(mode,"7")) {
            viewHolder.linearContainer.removeAllViews();
            for (int i = 0; i < questions.size(); i++) {
                OverViewReadingView readingView = new OverViewReadingView(context);
                // The offset for question i is the total sub-question count of the first row's
                // questions before i. With sub-question counts 2 and 3, i = 2 gets 5.
                readingView.bindQuestion(questions.get(i), getSubItemOffset(i), iconListener);
                viewHolder.linearContainer.addView(readingView);
            }
        }else if (TextUtils.equals(mode,"7")){
            viewHolder.ocrView.setAvoidClick(true);
            // OCR mode draws the scan results of the first question only.
            viewHolder.ocrView.showFromUrl(questions.get(0).keyboardType,questions.get(0).scanResults);
        } else {
            viewHolder.flowContainer.removeAllViews();
            for (int i = 0; i < questions.size(); i++) {
                OverViewView view = new OverViewView(context);
                view.bindAnswer(questions.get(i), i + 1 + getItemOffset(position));
                view.setIconListener(iconListener);
                viewHolder.flowContainer.addView(view);
            }
        }
        return convertView;
    }

    /**
     * Walks only the first row, skipping null questions and questions without sub-questions. Each
     * sub-question adds to the total, and those with firstRight also add to the right count. For
     * example, sub-questions {T, F} and {T} give [2, 3].
     */
    private int[] getAnswerCounts() {
        int rightCount = 0;
        int totalCount = 0;
        List<Question> questionList = getData().get(0);
        for (Question question : questionList) {
            if (question == null || question.subQuestions == null)
                continue;
            for (Question subQuestion : question.subQuestions) {
                if (subQuestion.firstRight) {
                    rightCount++;
                }
                totalCount++;
            }
        }
        return new int[]{rightCount, totalCount};
    }

    /**
     * In modes "-1", "-2" and "-3" a question counts when isRightFlag is set. In all other modes
     * it counts when firstRight is set.
     */
    private int countCorrect(List<Question> questions) {
        int count = 0;
        for (Question question : questions) {
            if (TextUtils.equals(mode, "-3")
                    || TextUtils.equals(mode, "-1")
                    || TextUtils.equals(mode, "-2")) {
                if (question.isRightFlag) {
                    count++;
                }
            } else {
                if (question.firstRight) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * 绑定作业类型标签
     */
    protected void bindTypeLabel(Question question, TextView textView) {
        // homeworkType must be non-null, because a switch on a String throws on null. An unknown
        // type falls back to mode, which must also be non-null, and getView only calls this with a
        // non-empty mode. Only the mode fallbacks set the white text and a background.
        switch (question.homeworkType) {
            case "3":
                textView.setText("分步解题");
                break;
            case "1":
                textView.setText("基础训练");
                break;
            case "5":
                textView.setText("趣味练习");
                break;
            case "0":
                textView.setText("口算练习");
                break;
            case "01":
                textView.setText("综合训练");
                break;
            case "10":
                textView.setText("字词练习");
                break;
            case "11":
                textView.setText("拼音");
                break;
            case "32":
                textView.setText("诗词练习");
                break;
            case "20":
                textView.setText("词汇");
                break;
            case "21":
                textView.setText("听说练习");
                break;
            case "22":
                textView.setText("句型");
                break;
            case "23":
                textView.setText("朗读背诵");
                break;
            case "24":
                textView.setText("个性化背诵");
                break;
            case "30":
                textView.setText("复习巩固");
                break;
            case "31":
                textView.setText("语文词汇");
                break;
            case "33":
                textView.setText("专题训练");
                break;
            case "13":
                textView.setText("阅读练习");
                break;
            case "99":
                textView.setText("个性化题目");
                break;
            case "14":
                textView.setText("精选练习");
                break;
            case "25":
                textView.setText("听课文");
                break;
            case "26":
                textView.setText("认读生字");
                break;
            case "27":
                textView.setText("全文朗读");
                break;
            case "28":
                textView.setText("单词跟读");
                break;
            case "29":
                textView.setText("全文跟读");
                break;
            case "36":
                textView.setText("听说");
                break;
            case "39":
                textView.setText("课后习题");
                break;
            case "40":
                textView.setText("选择题");
                break;
            case "41":
                textView.setText("判断题");
                break;
            case "12":
                textView.setText("诗词练习");
                break;
            case "7":
                textView.setText("纸质口算");
                break;
            case "306":
                textView.setText("期中复习");
                break;
            case "307":
                textView.setText("期末复习");
                break;
            case "305":
                textView.setText("单元小测");
                break;
            case "42":
                textView.setText("专项训练");
                break;
            case "43":
                textView.setText("综合练习");
                break;
            default:
                switch (mode) {
                    case "-3": {
                        textView.setText("错题扫除");
                        textView.setTextColor(context.getResources().getColor(com.rjsz.booksdk.R.color.white));
                        textView.setBackgroundResource(com.cyvorio.rc.student.pk.R.drawable.bg_hw_list_normal_item_review);
                    }
                    break;
                    case "-2":
                        textView.setText("速算比赛");
                        textView.setTextColor(context.getResources().getColor(com.rjsz.booksdk.R.color.white));
                        textView.setBackgroundResource(com.cyvorio.rc.student.pk.R.drawable.bg_hw_list_normal_item_match);
                        break;
                    case "-1":
                        textView.setText("评测");
                        textView.setTextColor(context.getResources().getColor(com.rjsz.booksdk.R.color.white));
                        textView.setBackgroundResource(com.cyvorio.rc.student.pk.R.drawable.bg_hw_list_exame_item_rc);
                        break;
                }
                break;
        }
    }

    /**
     * mode arrives as "" + this.mode, so a null mode here becomes the string "null". The tag is
     * hidden in modes "-1" to "-3". Its colour follows the subject (0, 1, 2 or 10), other subjects
     * leave the colour unchanged, and mode "7" overrides it.
     */
    private void bindTipView(String mode, Question question, TipView typeView) {
        typeView.setVisibility(View.VISIBLE);
        switch (mode) {
            case "-3":
            case "-2":
            case "-1":
                typeView.setVisibility(View.GONE);
                break;
        }
        switch (question.subject) {
            case 0:
                typeView.setColor(com.cyvorio.dotread.R.color.color_tag_math);
                break;
            case 1:
                typeView.setColor(com.cyvorio.dotread.R.color.color_tag_cn);
                break;
            case 2:
                typeView.setColor(com.cyvorio.dotread.R.color.color_tag_eng);
                break;
            case 10:
                typeView.setColor(com.cyvorio.exercise.R.color.color_tag_sci);
        }
        if (TextUtils.equals(this.mode,"7")){
            typeView.setColor(com.cyvorio.dotread.R.color.color_5eb9ff);
        }

    }

    /**
     * Sums the sizes of all rows before position. Rows of sizes 3 and 4 give 7 for position 2.
     */
    private int getItemOffset(int position) {
        List<List<Question>> list = getData();
        int offset = 0;
        for (int i = 0; i < list.size() && i < position; i++) {
            List<Question> ques = list.get(i);
            offset += ques.size();
        }
        return offset;
    }

    /**
     * 获取子题的偏移量
     */
    private int getSubItemOffset(int position) {
        // Every question in the first row before position must have non-null subQuestions, or the
        // size call throws.
        int offset = 0;
        List<List<Question>> list = getData();
        List<Question> question = list.get(0);
        if (null != question) {
            for (int i = 0; i < question.size() && i < position; i++) {
                List<Question> subQuestions = question.get(i).subQuestions;
                offset += subQuestions.size();
            }
        }

        return offset;
    }

    /**
     * Exactly one container is set, depending on the inflated layout. A non-null ocrView marks an
     * OCR row, and getView compares this with mode to decide whether a recycled view can be
     * reused.
     */
    private static final class OverviewViewHolder {
        View typeLayout;
        TipView typeView;
        TextView typeText;
        TextView rightCountText;
        TextView totalCountText;
        FlowLayout flowContainer;
        LinearLayout linearContainer;
        ScanCheckView ocrView;

    }
}
