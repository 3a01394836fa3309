/*
 * Renders one single-choice question and tracks the chosen answer for the player through
 * AnswerableQuestion. createView fills in the stem, plays the question audio and builds one row
 * per option. In editable mode the rows are clickable and onClick records the code of the picked
 * option. In read-only mode each row shows a right or wrong mark, and the stored currentAnswer is
 * highlighted. isAnswered, isCorrect and getCorrectScore all read selectedAnswer, so setAnswer,
 * setResult and reset change the outcome directly. setEditable must be called before createView,
 * because rows read the flag when they are built.
 */
package com.cyvorio.rc.modules.graded;

import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.coretext.CYSinglePageView;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.utils.ImageLoader;
import com.cyvorio.rc.base.bean.question.Question;
import com.cyvorio.rc.base.bean.question.QuestionOption;
import com.cyvorio.rc.commons.player.question.AnswerableQuestion;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.student.pk.R;

/**
 * 分级阅读的选择题：题干和选项，选中一个选项即答完；不可编辑时显示每个选项的对错和用户的选择
 */
public class GradedQuestionChoiceView extends FrameLayout implements AnswerableQuestion<Question>, View.OnClickListener {

    /**
     * Set by createView; isCorrect and getCorrectScore read its fields, so createView has to run
     * first.
     */
    public Question question;

    private final BaseFragment<MainNavigationFragment> host;
    private LinearLayout choiceContainer;
    private TextView contentView;
    private ExpandTextView descView;
    /**
     * The row that is currently highlighted; it is null after createView or reset, and before the
     * first click.
     */
    private View selectedItem;
    private String selectedAnswer;
    private boolean editable = true;
    private PlayListener playListener;

    public GradedQuestionChoiceView(BaseFragment<MainNavigationFragment> host) {
        super(host.getContext());
        this.host = host;
        View.inflate(getContext(), R.layout.layout_reading_question_choice, this);
        descView = findViewById(R.id.question_desc);
        contentView = findViewById(R.id.question_content);
        choiceContainer = findViewById(R.id.choice_content);
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setPlayListener(PlayListener listener) {
        this.playListener = listener;
    }

    @Override
    public View createView(Question data) {
        question = data;
        // Clears the previous question's selection, so a reused view starts out unanswered.
        selectedItem = null;
        selectedAnswer = null;
        if (!TextUtils.isEmpty(question.questionText)) {
            descView.setVisibility(VISIBLE);
            descView.setText(question.questionText);
        }
        contentView.setText(question.questionTitle);
        // Removes the previous question's rows before the new ones are added.
        choiceContainer.removeAllViews();
        if (question.options != null) {
            // The audio plays only for questions that have an option list.
            host.getUIFragmentHelper().playAudio(question.audioUrl, false);
            for (int index = 0; index < question.options.size(); index++) {
                choiceContainer.addView(createRow(question.options.get(index), index));
            }
        }
        return this;
    }

    /**
     * Type 2 options are pictures, every other type is text. Rows are tagged with their index.
     */
    private View createRow(QuestionOption option, int index) {
        boolean picture = option.type == 2;
        RelativeLayout row = (RelativeLayout) View.inflate(getContext(),
                picture ? R.layout.reading_choice_item_img : R.layout.reading_choice_item_text, null);
        // The tag is the option's index, which onClick uses to look up the option's code.
        row.setTag(index);
        ((TextView) row.findViewById(R.id.choice)).setText(TextUtils.isEmpty(option.code) ? (char) (65 + index) + "" : option.code);
        if (picture) {
            ImageLoader.getInstance().loadImage(option.item, (ImageView) row.findViewById(R.id.choice_detail_img), 0);
        } else {
            ((TextView) row.findViewById(R.id.choice_detail_text)).setText(option.item);
        }
        if (editable) {
            row.setOnClickListener(this);
        } else {
            ImageView resultView = row.findViewById(R.id.read_result_img);
            // The right mark goes on the option whose code equals rightAnswer; every other option
            // gets the wrong mark.
            resultView.setBackgroundResource(TextUtils.equals(question.rightAnswer, option.code)
                    ? R.drawable.icon_read_question_right : R.drawable.icon_read_question_wrong);
            resultView.setVisibility(View.VISIBLE);
            // Highlights the option the user answered earlier, matched by currentAnswer.
            setChoiceSelected(row, TextUtils.equals(question.currentAnswer, option.code));
        }
        return row;
    }

    @Override
    public void onClick(View v) {
        // Tapping the highlighted row again is ignored, so the listener is not fired twice for the
        // same pick.
        if (v == selectedItem) {
            return;
        }
        // On the first pick selectedItem is null, and setChoiceSelected skips it.
        setChoiceSelected(selectedItem, false);
        selectedItem = v;
        setChoiceSelected(selectedItem, true);
        // The answer recorded is the option's code, not the letter shown when the code is empty.
        selectedAnswer = question.options.get((Integer) v.getTag()).code;
        // Picking an option counts as finishing this question for the listener.
        if (playListener != null) {
            playListener.onPlayFinished();
        }
    }

    private void setChoiceSelected(View row, boolean selected) {
        if (row != null) {
            // The letter background is taken as the row's first child, so both row layouts must
            // keep it first.
            View letterBg = ((RelativeLayout) row).getChildAt(0);
            letterBg.setSelected(selected);
        }
    }

    @Override
    public CYSinglePageView.CoreTextBuilder getBuilder() {
        return null;
    }

    @Override
    public void attachView(View contentView) {
    }

    @Override
    public boolean isAnswered() {
        // Any non-null answer counts, including an empty string.
        return selectedAnswer != null;
    }

    @Override
    public void setAnswer(String answer) {
        // Only the answer value changes; the row highlight is not touched.
        selectedAnswer = answer;
    }

    @Override
    public boolean validate() {
        return isAnswered();
    }

    @Override
    public boolean isCorrect() {
        return TextUtils.equals(selectedAnswer, question.rightAnswer);
    }

    @Override
    public String getAnswer() {
        return selectedAnswer;
    }

    @Override
    public void setResult(String answer, boolean correct) {
        // Only the answer is stored; isCorrect works correctness out again from rightAnswer.
        selectedAnswer = answer;
    }

    @Override
    public void reset() {
        setChoiceSelected(selectedItem, false);
        selectedItem = null;
        selectedAnswer = null;
    }

    @Override
    public int getCorrectScore() {
        // Gives the question's full score for a correct answer and 0 otherwise.
        return isCorrect() ? question.score : 0;
    }

    @Override
    public void setIndexChangeListener(OnIndexChangeListener listener) {
    }

    @Override
    public void setNextClickListener(OnNextClickListener listener) {
    }

    public interface PlayListener {
        void onPlayFinished();
    }
}
