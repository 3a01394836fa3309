/*
 * A list adapter for correct-notebook questions. Each row is a shared frame, holding an action
 * button and a source tag, with a layout chosen by question type inflated into it. getItemViewType
 * uses the question's type number directly, so getViewTypeCount must be larger than the largest
 * type. A new row inflates its layouts once and stores its views in a ViewHolder kept as the row's
 * tag, so reused rows go straight to binding. Binding hands the question to the row's
 * OverviewItemListener, sets the button from isCorrect and the tag from sourceType, and passes
 * button taps to the OnRetryClickListener with the row position.
 */
package com.cyvorio.rc.modules.correctnotebook;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.BaseListAdapter;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.cyvorio.rc.base.bean.question.Question;
import com.cyvorio.rc.modules.homework.overview.HWAudioQuestionView;
import com.cyvorio.rc.modules.homework.overview.HWEnAudioQuestionView;
import com.cyvorio.rc.modules.homework.overview.HomeworkOverviewAdapter;
import com.cyvorio.rc.modules.homework.overview.NewListView;
import com.cyvorio.rc.modules.homework.overview.OverviewItemListener;
import com.cyvorio.rc.student.pk.R;

import java.util.Arrays;
import java.util.List;

public class CorrectNoteListAdapter extends BaseListAdapter<Question> {
    public Context context;
    private BaseFragment hostFragment;
    /**
     * Compared with "-1" to put audio question views into exam mode. The empty default means not
     * exam.
     */
    protected String examFlag = "";

    @Override
    public void setItems(List<Question> list) {
        super.setItems(list);
    }

    private SparseArray<SparseArray<String>> cacheArray = new SparseArray<SparseArray<String>>();

    private LinearLayout.LayoutParams fullWidthParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);

    private LinearLayout.LayoutParams zeroHeightParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            0);

    @Override
    public int getViewTypeCount() {
        // Returns the largest type plus one, so every type number is a valid view-type index; a
        // largest type of 30 gives 31 view types. Arrays.sort reorders Question.questionOrder
        // itself, not a copy.
        int[] types = Question.questionOrder;
        Arrays.sort(types);
        return types[types.length - 1] + 1;
    }

    public CorrectNoteListAdapter(Context context, BaseFragment hostFragment) {
        super(context);
        this.context = context;
        this.hostFragment = hostFragment;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return getItems() == null ? 0 : getItems().size();
    }

    @Override
    public int getItemViewType(int position) {
        // The question's type number is used as the view type, so rows are recycled only into rows
        // of the same type and keep a matching layout.
        return getItem(position).questionType;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // While a NewListView is measuring, the given convertView is returned unchanged, possibly
        // null, so nothing is inflated or bound during measurement.
        if (parent instanceof NewListView && ((NewListView) parent).measuring) {
            return convertView;
        }
        int viewType = getItemViewType(position);

        final Question item = getItem(position);

        ViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.correct_note_book_list_item, null);
            holder = new ViewHolder();

            RelativeLayout layout = (RelativeLayout) convertView
                    .findViewById(R.id.question_layout);
            holder.tagView = (ImageView) convertView.findViewById(com.cyvorio.dotread.R.id.tag);
            holder.actionButton = (TextView) convertView.findViewById(R.id.question_btn);

            View itemView = null;
            // Several types share one layout; 1, 7 and 24, for example, all use the choice layout.
            switch (viewType) {

                case 0:
                case 8:
                case 23:
                    itemView = View.inflate(context,
                            R.layout.correct_item_homework_englishchinese_blank, null);
                    break;

                case 1:
                case 7:
                case 24:
                    itemView = View.inflate(context,
                            R.layout.correct_item_homework_englishchinese_choice, null);
                    break;

                case 2:
                case 28:
                    itemView = View.inflate(context,
                            R.layout.correct_item_homework_englishchinese_select_word, null);
                    break;

                case 3:
                    itemView = View.inflate(context,
                            R.layout.correct_item_homework_englishchinese_connect_word, null);
                    break;

                case 4:
                case 6:
                    itemView = View.inflate(context,
                            R.layout.correct_item_homework_englishchinese_audio, null);
                    break;

                case 5:
                case 27:
                    itemView = View.inflate(context,
                            R.layout.correct_item_homework_englishchinese_judge, null);
                    break;

                case 10:
                    itemView = View.inflate(context,
                            R.layout.correct_item_homework_problem_solving, null);
                    break;

                case 11:
                case 26:
                    itemView = View.inflate(context,
                            R.layout.correct_item_homework_englishchinese_match, null);
                    break;

                case 12:
                    itemView = View.inflate(context,
                            R.layout.correct_item_homework_englishchinese_arrange, null);
                    break;

                case 15:
                    itemView = View.inflate(context,
                            R.layout.correct_item_homework_math_vertical, null);
                    break;

                case 16:
                case 25:
                    itemView = View.inflate(context,
                            R.layout.correct_item_homework_englishchinese_sort, null);
                    break;

                case 17:
                case 30:
                    itemView = View.inflate(context,
                            R.layout.correct_item_homework_englishchinese_read, null);
                    break;

                case 18:
                case 19:
                case 20:
                    itemView = View.inflate(context,
                            R.layout.correct_item_homework_en_audio, null);
                    break;

                case 21:
                    itemView = View.inflate(context, R.layout.correct_item_homework_listen_text,
                            null);
                    break;

                case 22:
                    itemView = View.inflate(context,
                            R.layout.correct_item_homework_chinese_newword, null);
                    break;

                case 29:
                    itemView = View.inflate(context, R.layout.correct_item_homework_math_degenerate_calculation, null);
                    break;
                default:
                    break;
            }
            // A type with no layout here produces a null row.
            if (itemView == null) {
                return null;
            }
            layout.addView(itemView);
            if (convertView == null) {
                return convertView;
            }
            // Type 10 rows get no questionView. Every other layout must contain a view with id
            // questionView that implements OverviewItemListener, because it is cast and used
            // without a check.
            if (viewType != 10) {
                holder.questionView = (OverviewItemListener) convertView
                        .findViewById(com.cyvorio.exercise.R.id.questionView);
                holder.questionView.setIsFillAnswer(false);
            }
            // The holder is stored as the tag so the else branch can get it back from a recycled
            // row.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // This runs for both new and recycled rows, so every binding below must overwrite the
        // row's earlier state.
        if (viewType != 10) {
            if (holder.questionView instanceof HWAudioQuestionView) {
                ((HWAudioQuestionView) holder.questionView).setIsExam("-1".equals(examFlag));
            } else if (holder.questionView instanceof HWEnAudioQuestionView) {
                ((HWEnAudioQuestionView) holder.questionView).setIsExam("-1".equals(examFlag));
            }
            final ViewHolder fullHolder = holder;
            // Activity.runOnUiThread runs the action at once when called on the UI thread, where
            // getView normally runs, and posts it otherwise. The item is looked up again by
            // position inside the action.
            hostFragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fullHolder.questionView.onQuestionIconClick(parent, getItem(position), position + "");
                }
            });
            // The listener does nothing, so item taps inside the question view have no effect
            // here.
            holder.questionView
                    .setOnItemClickListener(new HomeworkOverviewAdapter.ItemClickListener() {

                        @Override
                        public void onItemClick(Question question, String id) {
                        }
                    });
        }
        if ("13".equals(item.homeworkType) && item.listIndex == 0) {
        }
        // isCorrect 1 labels the button 复习 (review) on red, and any other value labels it 订正
        // (correct) on green.
        if (item.isCorrect == 1) {
            holder.actionButton.setText("复习");
            holder.actionButton.setBackgroundResource(com.cyvorio.exercise.R.drawable.exercise_correct_note_list_item_red);
        } else {
            holder.actionButton.setText("订正");
            holder.actionButton.setBackgroundResource(com.cyvorio.exercise.R.drawable.exercise_correct_note_list_item_green);
        }
        // sourceType 1 gets the math tag, and every other value gets the homework tag.
        if (item.sourceType == 1) {
            holder.tagView.setImageResource(com.cyvorio.exercise.R.drawable.exercise_correct_note_list_tag_math);
        } else {
            holder.tagView.setImageResource(com.cyvorio.exercise.R.drawable.exercise_correct_note_list_tag_homework);
        }
        holder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // retryListener is called without a null check, so setOnRetryClickListener must be
                // called before any button can be tapped.
                retryListener.onRetryClick(position);
            }
        });
        return convertView;
    }

    /**
     * The per-row view cache, whose questionView stays null for type 10 rows.
     */
    private static final class ViewHolder {
        private ImageView tagView;
        private TextView actionButton;
        OverviewItemListener questionView;
    }

    private OnRetryClickListener retryListener;

    public void setOnRetryClickListener(final OnRetryClickListener listener) {
        retryListener = listener;
    }

    /**
     * Receives the adapter position of the row whose action button was tapped.
     */
    public interface OnRetryClickListener {
        void onRetryClick(int position);
    }
}
