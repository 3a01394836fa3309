/*
 * Binds one row per question of a finished homework. Rows of the same questionType form a section,
 * and only the first row of a section shows the header, with counts made by scanning forward to
 * the next type change. A question's body is a per-type overview view built anew on each bind, or,
 * for type 10, a step-by-step layout whose step answers live in answerSelections, keyed by row.
 * isRight picks the right/wrong flag by homeworkMode, and both the row mark and the section counts
 * go through it. Setters for items, mode and showAnswer rebind the list; setExamMode does not.
 */
package com.cyvorio.rc.modules.homework.overview;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.coretext.model.Units;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.base.bean.question.Question;
import com.cyvorio.rc.student.pk.R;

import java.util.List;

/**
 * Overview of a finished homework, one row a question: a section header where the question type
 * changes (with the right count of that section), the question's own overview view and a
 * right/wrong mark. homeworkMode "-1" to "-4" (exam, wrong-note, revise, live) count the revised
 * result as right, any other mode the first answer.
 */
public class HomeworkOverviewAdapter extends BaseAdapter {

    protected Context context;
    protected String homeworkMode;
    private List<Question> items;
    /**
     * Set without notifyDataSetChanged, so a change shows only on rows bound after it.
     */
    private boolean examMode;
    private boolean showAnswer;
    private ItemClickListener itemClickListener;
    private TipClickListener tipClickListener;
    /**
     * Step answers of type-10 questions, keyed first by row position and then by whatever the
     * ProblemSolvingContainerView stores. They are held here rather than in the row view, so they
     * outlive a recycled convertView.
     */
    private SparseArray<SparseArray<String>> answerSelections = new SparseArray<>();

    public HomeworkOverviewAdapter(Context context) {
        this.context = context;
    }

    public HomeworkOverviewAdapter(BaseFragment fragment) {
        this(fragment.getContext());
    }

    public void setItems(List<Question> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public List<Question> getItems() {
        return items;
    }

    public void setHomeworkMode(String homeworkMode) {
        this.homeworkMode = homeworkMode;
        notifyDataSetChanged();
    }

    /** The homework mode under the name the analysis pages use. */
    public void setType(String homeworkMode) {
        setHomeworkMode(homeworkMode);
    }

    public void setExamMode(boolean examMode) {
        this.examMode = examMode;
    }

    public void setShowAnswer(boolean showAnswer) {
        this.showAnswer = showAnswer;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnTipClickListener(TipClickListener listener) {
        this.tipClickListener = listener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getItem, which has no null check, is never reached
        // before setItems.
        return items == null ? 0 : items.size();
    }

    @Override
    public Question getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Question question = getItem(position);
        ViewHolder holder;
        // Standard holder reuse: the lookups run only when a row view is first inflated, and later
        // binds fetch them from the tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_homework_overview, null);
            holder = new ViewHolder();
            holder.typeLayout = convertView.findViewById(R.id.type_layout);
            holder.typeText = (TextView) convertView.findViewById(R.id.tv_type);
            holder.tipView = convertView.findViewById(R.id.iv_tip);
            holder.rightCountText = (TextView) convertView.findViewById(R.id.tv_homework_right_question_count);
            holder.indexText = (TextView) convertView.findViewById(R.id.tv_index);
            holder.container = (FrameLayout) convertView.findViewById(R.id.id_question_container);
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon_right);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Worked example: with types [1, 1, 5] and right flags [true, false, true], row 0 shows "1
        // / 2 道正确", row 1 has no header, and row 2 shows "1 / 1 道正确".
        if (isNewSection(position)) {
            holder.typeLayout.setVisibility(View.VISIBLE);
            bindSectionLabel(question, holder.typeText, holder.tipView);
            int[] stats = getSectionStats(position);
            holder.rightCountText.setText(stats[0] + " / " + stats[1] + " 道正确");
        } else {
            holder.typeLayout.setVisibility(View.GONE);
        }
        // Row numbers are 1-based, so position 0 shows "1.".
        holder.indexText.setText((position + 1) + ".");

        // A recycled row still holds the previous question's view, so without this the new view
        // would stack on top of it.
        holder.container.removeAllViews();
        View questionView = createQuestionView(question.questionType);
        if (questionView != null) {
            OverviewItemListener overview = (OverviewItemListener) questionView;
            // Answers are filled in when either showAnswer or examMode is on.
            overview.setIsFillAnswer(showAnswer || examMode);
            overview.setOnItemClickListener(itemClickListener);
            // The row position goes in as a string id.
            overview.onQuestionIconClick(parent, question, position + "");
            holder.container.addView(questionView);
        } else if (question.questionType == 10) {
            holder.container.addView(createProblemSolvingView(parent, position, question));
        }
        // The mark follows isRight, so it agrees with the section counts for the same
        // homeworkMode.
        holder.icon.setImageResource(isRight(question)
                ? R.drawable.homework_detail_round_right : R.drawable.homework_detail_round_wrong);
        return convertView;
    }

    /**
     * The overview view of each question type; a step-by-step question (type 10) is bound apart, any
     * other type without one shows only its header and mark.
     */
    protected View createQuestionView(int questionType) {
        // Some types share a view: 0 and 8 use the blank view, 1 and 7 the choice view, and 4 and
        // 6 the audio view.
        switch (questionType) {
            case 0:
            case 8:
                return new HWBlankQuestionView(context);
            case 1:
            case 7:
                return new HWChoiceQuestionView(context);
            case 2:
                return new HWSelectWordQuestionView(context);
            case 3:
                return new HWConnectWordQuestionView(context);
            case 4:
            case 6:
                return new HWAudioQuestionView(context);
            case 5:
                return new HWJudgeQuestionView(context);
            case 11:
                return new HWMatchQuestionView(context);
            case 12:
                return new HWArrangeQuestionView(context);
            case 15:
                return new HWVerticalCalculationQuestionView(context);
            case 16:
                return new HWSortQuestionView(context);
            case 20:
                return new HWEnAudioQuestionView(context);
            case 21:
                return new HWListenTextQuestionView(context);
            case 22:
                return new HWNewWordQuestionView(context);
            case 25:
                return new HWEnglishReadQuestionView(context);
            case 29:
                return new HWDegenerateCalculationQuestionView(context);
            default:
                return null;
        }
    }

    /**
     * A step-by-step question (type 10), bound as HomeworkListAdapter binds it: the question, its
     * solutions' count and the steps, whose answers are kept by row.
     */
    private View createProblemSolvingView(ViewGroup parent, int position, Question question) {
        View view = View.inflate(context, R.layout.item_homework_answer_problem_solving, null);
        ((QuestionTextView) view.findViewById(R.id.id_question_tv)).getBuilder(parent, position + "", question.question)
                .setFontSize(16 * Units.ONE_DP).setBold(false).build();
        TextView routeCountText = (TextView) view.findViewById(R.id.id_route_count);
        // The count of solutions is shown only for a question with an answer. For example, a
        // routeCount of 2 shows "2种解法".
        if (question.hasAnswer) {
            routeCountText.setVisibility(View.VISIBLE);
            routeCountText.setText(question.problemSolvingInfo.routeCount + "种解法");
        } else {
            routeCountText.setVisibility(View.GONE);
        }
        // The map for a row is created once and then reused, so step answers made earlier survive
        // later binds of that row.
        if (answerSelections.get(position) == null) {
            answerSelections.put(position, new SparseArray<String>());
        }
        ((ProblemSolvingContainerView) view.findViewById(R.id.id_problem_container))
                .bindQuestions(question.problemSolvingInfo, position, answerSelections, examMode, this);
        return view;
    }

    /**
     * A section starts at the first row and wherever the question type changes.
     */
    protected boolean isNewSection(int position) {
        // The position-0 test short-circuits, so getItem(-1) is never asked for.
        return position == 0 || getItem(position).questionType != getItem(position - 1).questionType;
    }

    /**
     * Labels a section with its section name; the tip (listening tips) is offered only on a
     * listening-text section.
     */
    protected void bindSectionLabel(Question data, TextView label, View push) {
        label.setText(data.sectionName);
        // The click listener is set on every bind and checks tipClickListener only at click time,
        // so a listener set after binding is still used.
        if (data.questionType == 21) {
            push.setVisibility(View.VISIBLE);
            push.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tipClickListener != null) {
                        tipClickListener.onTipClick();
                    }
                }
            });
        } else {
            push.setVisibility(View.GONE);
        }
    }

    /**
     * Right and total count of the section that starts at position i.
     */
    protected int[] getSectionStats(int i) {
        int right = 0;
        int total = 0;
        // Counts from i up to the next section start or the list's end. j != i skips row i, which
        // is itself a section start and would otherwise stop the loop at once.
        for (int j = i; j < getCount(); j++) {
            if (j != i && isNewSection(j)) {
                break;
            }
            if (isRight(getItem(j))) {
                right++;
            }
            total++;
        }
        return new int[]{right, total};
    }

    private boolean isRight(Question question) {
        // A null or unlisted mode, such as "0", falls through to firstRight, since equals on a
        // constant never matches null.
        if ("-1".equals(homeworkMode) || "-2".equals(homeworkMode)
                || "-3".equals(homeworkMode) || "-4".equals(homeworkMode)) {
            return question.isRightFlag;
        }
        return question.firstRight;
    }

    private static final class ViewHolder {
        View typeLayout;
        TextView typeText;
        View tipView;
        TextView rightCountText;
        TextView indexText;
        FrameLayout container;
        ImageView icon;
    }

    public interface ItemClickListener {
        void onItemClick(Question question, String id);
    }

    public interface TipClickListener {
        void onTipClick();
    }
}
