/*
 * Shows one answered homework question as a row: a stage caption, a numbered title with a type
 * suffix, a result icon, a question view chosen by type, and a strip of up to four option buttons.
 * setQuestion drives all of it: it stores the row index, selected answer and choice type, picks
 * the icon from the correctness and redo fields, adds the child view, then decides whether the
 * option strip is shown. The strip is filled either from every letter A to D with a positive count
 * in answerCounts (showOptionButtons) or from the letters of the current answer
 * (setAnswerButtons). Tapping a button reports its letter, the stored index and the choice type to
 * the listener from setBtnListener, so that listener must be set before any tap.
 */
package com.cyvorio.rc.modules.homework.overview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvorio.rc.base.bean.question.Question2;
import com.cyvorio.rc.student.pk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own click listener for the four option buttons, so all taps go through onClick
 * below.
 */
public class ProblemSolvingView extends LinearLayout implements View.OnClickListener {

    private TextView stageText;
    private TextView indexText;
    private LinearLayout choiceLayout;
    private ImageView rightIcon;
    private TextView btn1;
    private TextView btn2;
    private TextView btn3;
    private TextView btn4;
    private LinearLayout questionContainer;
    private View divider;
    /**
     * Receives option taps; stays null until setBtnListener is called, and onClick calls it
     * without a null check.
     */
    private OnAnswerListener listener;
    /**
     * Row index handed back unchanged in each onAnswer call; it is set from indexTag in
     * setQuestion.
     */
    private int index = 0;
    /**
     * Letter whose button gets the chosen style. When it is empty or null, or matches no visible
     * button, the first button is styled as chosen instead.
     */
    private String selectedAnswer = "";
    /**
     * Passed back unchanged through onAnswer; the view itself never branches on it.
     */
    private int choiceType = -1;
    /**
     * Callback for option taps: optionType is the tapped button's text (an option letter),
     * followed by the row index and choice type stored by the last setQuestion.
     */
    interface OnAnswerListener{
        void onAnswer(String optionType, int index, int choiceType);
    }

    public ProblemSolvingView(Context context) {
        this(context,null);
    }

    public ProblemSolvingView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    /**
     * The shorter constructors pass null attributes and a zero default style down to this one, so
     * every construction path inflates the same layout.
     */
    public ProblemSolvingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflates with this view as the parent, so every findViewById call below finds the
        // inflated children.
        LayoutInflater.from(context).inflate(R.layout.layout_problrm_solvint_single, this);
        stageText = (TextView) findViewById(R.id.id_stage_tv);
        indexText = (TextView) findViewById(R.id.id_question_index);
        choiceLayout = (LinearLayout) findViewById(R.id.id_choice_items);
        rightIcon = (ImageView) findViewById(R.id.iv_icon_right);
        btn1 = (TextView) findViewById(R.id.id_btn_1);
        btn2 = (TextView) findViewById(R.id.id_btn_2);
        btn3 = (TextView) findViewById(R.id.id_btn_3);
        btn4 = (TextView) findViewById(R.id.id_btn_4);
        divider = findViewById(R.id.id_line_divider);
        // All four buttons share one handler; onClick tells them apart by view id.
        btn1.setOnClickListener(this);
        btn2.setOnClickListener(this);
        btn3.setOnClickListener(this);
        btn4.setOnClickListener(this);


        // Holder for the type-specific question view that setQuestion adds.
        questionContainer = (LinearLayout) findViewById(R.id.id_question_container);

    }

    /**
     * Fills the row from question2 and does nothing if it is null. Order matters: the stored
     * fields must be set before showOptionButtons or setAnswerButtons runs, because they read
     * selectedAnswer. showDivider also decides whether the option strip may show in the flag and
     * showAnswer branches. questionMap is accepted but not read here. Each call adds a new child
     * to questionContainer.
     */
    public void setQuestion(Question2 question2, int qNumber, boolean showStage, String stage, boolean showDivider,
                            int indexTag, String selectedAnswer, HashMap<Integer, Question2> questionMap,
                            int choiceType, boolean showAnswer) {
        if(question2!=null) {
            // Stored so onClick can report which row the tap came from.
            index = indexTag;
            this.selectedAnswer = selectedAnswer;
            this.choiceType = choiceType;
            // Resets the icon to visible first, so only the "not redone, not right, no original
            // answer" case has to hide it.
            rightIcon.setVisibility(VISIBLE);
            // With no redo (redoTimes at most 0), the icon is round_right if right, round_wrong if
            // there are original answer items, and hidden if neither holds. For example, redoTimes
            // 0, right false and an empty originAnswerItems list hide the icon.
            if (question2.redoTimes <= 0) {
                if (question2.right) {
                    rightIcon.setImageResource(R.drawable.homework_detail_round_right);
                } else if (question2.originAnswerItems != null && question2.originAnswerItems.size() > 0) {
                    rightIcon.setImageResource(R.drawable.homework_detail_round_wrong);
                } else {
                    rightIcon.setVisibility(GONE);
                }
            } else {
                // After at least one redo, a question that is right gets round_right only if
                // firstRight is also set, and the dingdui icon otherwise. A question that is not
                // right always gets dingcuo.
                if (question2.right) {
                    if (question2.firstRight) {
                        rightIcon.setImageResource(R.drawable.homework_detail_round_right);
                    } else {
                        rightIcon.setImageResource(R.drawable.homework_detail_icon_dingdui);
                    }
                } else {
                    rightIcon.setImageResource(R.drawable.homework_detail_icon_dingcuo);
                }
            }

            // The stage text is set even when hidden, so it is already in place if the caller
            // shows it later.
            stageText.setVisibility(showStage?VISIBLE:GONE);
            stageText.setText(stage);
            // Builds the title as "问题" plus the number plus any suffix; for example qNumber 3 on a
            // type 7 question gives "问题3：(多选题)".
            indexText.setText("问题" + qNumber + getTypeSuffix(question2));
            // A null result (a type with no matching case) leaves the container empty but the rest
            // of the row is still filled.
            OverviewItemListener child = createQuestionView(question2.questionType);
            if (child != null) {
                // Hands the question and its number as text to the child before it is attached.
                // The cast on the next line requires every type returned by createQuestionView to
                // be a View.
                child.onReadingItemClick(this, question2, "" + qNumber);
                questionContainer.addView((View) child);
            }


            // The divider's visibility follows showDivider directly, and the same flag hides the
            // option strip in the two branches below.
            if (showDivider) {
                divider.setVisibility(VISIBLE);
            } else {
                divider.setVisibility(GONE);
            }

            // Three cases decide the option strip. flag and showAnswer behave the same way: the
            // strip is hidden when showDivider is true, and otherwise it lists every letter with a
            // positive count. In the last case the strip appears only for a right answer whose
            // current answer names more than one counted letter.
            if(question2.flag) {
                if(showDivider) {
                    choiceLayout.setVisibility(GONE);
                }else{
                    choiceLayout.setVisibility(VISIBLE);
                    showOptionButtons(question2);
                }
            }else if(showAnswer){
                if(showDivider) {
                    choiceLayout.setVisibility(GONE);
                }else{
                    choiceLayout.setVisibility(VISIBLE);
                    showOptionButtons(question2);
                }
            }else {
                // A wrong answer never shows the strip in this branch.
                if (!question2.right) {
                    choiceLayout.setVisibility(GONE);
                } else {
                    // If currentAnswerItems is null or empty, choiceLayout keeps whatever
                    // visibility it already had.
                    if (question2.currentAnswerItems != null && question2.currentAnswerItems.size() > 0) {
                        String currentAnswer = question2.currentAnswerItems.get(0).combine;
                        // Only the first answer item's combine is used, split on a literal '|';
                        // for example "A|C" gives ["A","C"].
                        String[] set = currentAnswer.split("\\|");
                        // Counts letters in the answer that also have a positive count. With "A|C"
                        // and answerCounts {A:2, C:1} this gives 2.
                        int count = countAnswered(question2, set);
                        // One counted letter, or none, hides the strip; two or more hand the split
                        // letters to setAnswerButtons, which counts them again itself.
                        if(count>1){
                            setAnswerButtons(question2, set);
                        }else{
                            choiceLayout.setVisibility(GONE);
                        }
                    }
                }
            }

        }
    }

    /**
     * 题号后的题型提示：多选题或多解题
     * */
    private String getTypeSuffix(Question2 question2) {
        // Defaults to an empty suffix, so types with no matching rule add nothing to the title.
        String suffix = "";
        // Type 7 is always marked as multi-select. Types 1 and 24 get the multi-solution mark only
        // when both hasSingleAnswer and end are false.
        if (question2.questionType == 7) {
            suffix = "：(多选题)";
        } else if ((question2.questionType == 1 || question2.questionType == 24)
                && !question2.hasSingleAnswer && !question2.end) {
            suffix = "：(多解题)";
        }
        return suffix;
    }

    /**
     * Returns a new view for the given question type, or null when no case matches. Each call
     * builds a fresh instance with this view's context.
     */
    private OverviewItemListener createQuestionView(int questionType) {
        OverviewItemListener overviewItemListener = null;
        // Several type codes share one view class. For example 0, 8 and 23 all use
        // HWBlankQuestionView, and 4 and 6 both use HWAudioQuestionView.
        switch (questionType) {
            case 0:
            case 8:
            case 23:
                overviewItemListener = new HWBlankQuestionView(getContext());
                break;
            case 1:
            case 7:
            case 24:
                overviewItemListener = new HWChoiceQuestionView(getContext());
                break;
            case 2:
            case 28:
                overviewItemListener = new HWSelectWordQuestionView(getContext());
                break;
            case 3:
                overviewItemListener = new HWConnectWordQuestionView(getContext());
                break;
            case 4:
            case 6:
                overviewItemListener = new HWAudioQuestionView(getContext());
                break;
            case 5:
            case 27:
                overviewItemListener = new HWJudgeQuestionView(getContext());
                break;
            case 16:
            case 25:
                overviewItemListener = new HWSortQuestionView(getContext());
                break;
            case 15:
                overviewItemListener = new HWVerticalCalculationQuestionView(getContext());
                break;
            // Unlisted types yield null, which setQuestion checks before adding anything.
            default:
                break;
        }
        return overviewItemListener;
    }


    /**
     * Counts how many of the letters A, B, C and D have a positive entry in answerCounts. A
     * missing key or a count of zero or less does not count, and a null question or map gives 0.
     * For {A:1, B:0, D:5} the result is 2.
     */
    private int countOptions(Question2 question2){
        int count = 0;
        if (question2 != null && question2.answerCounts != null) {
            Integer integer = question2.answerCounts.get("A");
            if (integer != null && integer > 0)
                count += 1;
            integer = question2.answerCounts.get("B");

            if (integer != null && integer > 0)
                count += 1;
            integer = question2.answerCounts.get("C");
            if (integer != null && integer > 0) {
                count += 1;
            }
            integer = question2.answerCounts.get("D");
            if(integer!=null&&integer>0)
                count+=1;
        }
        return count;
    }

    /**
     * Shows one button per letter with a positive count, taking them in A-to-D order. btn1 and
     * btn4 always form the left and right ends, and the middle buttons fill in as the count grows.
     * A count outside 2 to 4 hides the strip. For example, {A:3, B:0, C:1, D:2} gives 3, so
     * btn1=A, btn2=C, btn4=D and btn3 is hidden. If selectedAnswer is "C", btn2 gets the chosen
     * middle style.
     */
    private void showOptionButtons(Question2 question2) {
            // Fixed order used to collect letters, so the buttons always appear alphabetically.
            String tmp[] = {"A","B","C","D"};
            int count = countOptions(question2);
            // Each case sets visibility, text and style for the buttons it uses. Hidden buttons
            // keep their old text and style.
            switch (count) {
                // Two letters: only the end buttons, btn1 and btn4, are shown, so the strip keeps
                // its rounded left and right ends.
                case 2: {
                    choiceLayout.setVisibility(VISIBLE);
                    btn1.setVisibility(VISIBLE);
                    btn2.setVisibility(GONE);
                    btn3.setVisibility(GONE);
                    btn4.setVisibility(VISIBLE);

                    List<String> set = new ArrayList<>();


                    // Rebuilds the same letter filter as countOptions, so the list size equals
                    // count and the get calls below stay in range.
                    for(int i=0;i<tmp.length;i++){
                        Integer integer = question2.answerCounts.get(tmp[i]);
                        if (integer != null && integer > 0)
                            set.add(tmp[i]);
                    }

                    btn1.setText(set.get(0));

                    btn4.setText(set.get(1));
                    // With no selection the first button is styled as chosen. The chosen style is
                    // a white label on a "choose" background; the others get color_44cdfc on the
                    // plain background.
                    if (TextUtils.isEmpty(selectedAnswer)) {//默认选中第一个
                        btn1.setBackgroundResource(R.drawable.bg_choice_btn_choose_left);
                        btn1.setTextColor(getResources().getColor(R.color.white));
                        btn4.setBackgroundResource(R.drawable.bg_choice_btn_right);
                        btn4.setTextColor(getResources().getColor(R.color.color_44cdfc));
                    } else {
                        // Compares the stored letter with the button text just set. A letter that
                        // matches no shown button, such as one only present on a hidden button,
                        // falls to the last branch and styles the first button as chosen.
                        if (selectedAnswer.equals(btn1.getText().toString())) {
                            btn1.setBackgroundResource(R.drawable.bg_choice_btn_choose_left);
                            btn1.setTextColor(getResources().getColor(R.color.white));
                            btn4.setBackgroundResource(R.drawable.bg_choice_btn_right);
                            btn4.setTextColor(getResources().getColor(R.color.color_44cdfc));
                        } else if (selectedAnswer.equals(btn4.getText().toString())) {
                            btn1.setBackgroundResource(R.drawable.bg_choice_btn_left);
                            btn1.setTextColor(getResources().getColor(R.color.color_44cdfc));
                            btn4.setBackgroundResource(R.drawable.bg_choice_btn_choose_right);
                            btn4.setTextColor(getResources().getColor(R.color.white));
                        } else {
                            btn1.setBackgroundResource(R.drawable.bg_choice_btn_choose_left);
                            btn1.setTextColor(getResources().getColor(R.color.white));
                            btn4.setBackgroundResource(R.drawable.bg_choice_btn_right);
                            btn4.setTextColor(getResources().getColor(R.color.color_44cdfc));
                        }
                    }


                }
                break;
                // Three letters: btn3 is hidden and btn2 is the only middle button, so the third
                // letter goes to btn4.
                case 3: {
                    choiceLayout.setVisibility(VISIBLE);
                    btn1.setVisibility(VISIBLE);
                    btn2.setVisibility(VISIBLE);
                    btn3.setVisibility(GONE);
                    btn4.setVisibility(VISIBLE);

                    List<String> set = new ArrayList<>();


                    for(int i=0;i<tmp.length;i++){
                        Integer integer = question2.answerCounts.get(tmp[i]);
                        if (integer != null && integer > 0)
                            set.add(tmp[i]);
                    }


                    // Letters go to btn1, btn2 and btn4 in order, skipping the hidden btn3.
                    btn1.setText(set.get(0));
                    btn2.setText(set.get(1));
                    btn4.setText(set.get(2));
                    // Only one button is chosen at a time; the match order is btn1, btn2, btn4,
                    // and an empty or unmatched selection picks btn1.
                    if (TextUtils.isEmpty(selectedAnswer)) {
                        btn1.setBackgroundResource(R.drawable.bg_choice_btn_choose_left);
                        btn1.setTextColor(getResources().getColor(R.color.white));
                        btn2.setBackgroundResource(R.drawable.bg_choice_btn_middle);
                        btn2.setTextColor(getResources().getColor(R.color.color_44cdfc));
                        btn4.setBackgroundResource(R.drawable.bg_choice_btn_right);
                        btn4.setTextColor(getResources().getColor(R.color.color_44cdfc));
                    } else {
                        if (selectedAnswer.equals(btn1.getText().toString())) {
                            btn1.setBackgroundResource(R.drawable.bg_choice_btn_choose_left);
                            btn1.setTextColor(getResources().getColor(R.color.white));
                            btn2.setBackgroundResource(R.drawable.bg_choice_btn_middle);
                            btn2.setTextColor(getResources().getColor(R.color.color_44cdfc));
                            btn4.setBackgroundResource(R.drawable.bg_choice_btn_right);
                            btn4.setTextColor(getResources().getColor(R.color.color_44cdfc));
                        } else if (selectedAnswer.equals(btn2.getText().toString())) {
                            btn1.setBackgroundResource(R.drawable.bg_choice_btn_left);
                            btn1.setTextColor(getResources().getColor(R.color.color_44cdfc));
                            btn2.setBackgroundResource(R.drawable.bg_choice_btn_choose_middle);
                            btn2.setTextColor(getResources().getColor(R.color.white));
                            btn4.setBackgroundResource(R.drawable.bg_choice_btn_right);
                            btn4.setTextColor(getResources().getColor(R.color.color_44cdfc));
                        } else if (selectedAnswer.equals(btn4.getText().toString())) {
                            btn1.setBackgroundResource(R.drawable.bg_choice_btn_left);
                            btn1.setTextColor(getResources().getColor(R.color.color_44cdfc));
                            btn2.setBackgroundResource(R.drawable.bg_choice_btn_middle);
                            btn2.setTextColor(getResources().getColor(R.color.color_44cdfc));
                            btn4.setBackgroundResource(R.drawable.bg_choice_btn_choose_right);
                            btn4.setTextColor(getResources().getColor(R.color.white));
                        } else {
                            btn1.setBackgroundResource(R.drawable.bg_choice_btn_choose_left);
                            btn1.setTextColor(getResources().getColor(R.color.white));
                            btn2.setBackgroundResource(R.drawable.bg_choice_btn_middle);
                            btn2.setTextColor(getResources().getColor(R.color.color_44cdfc));
                            btn4.setBackgroundResource(R.drawable.bg_choice_btn_right);
                            btn4.setTextColor(getResources().getColor(R.color.color_44cdfc));
                        }
                    }


                }
                break;
                // Four letters: every button is shown and letters map one-to-one in A-to-D order.
                case 4: {
                    choiceLayout.setVisibility(VISIBLE);
                    btn1.setVisibility(VISIBLE);
                    btn2.setVisibility(VISIBLE);
                    btn3.setVisibility(VISIBLE);
                    btn4.setVisibility(VISIBLE);

                    List<String> set = new ArrayList<>();


                    for(int i=0;i<tmp.length;i++){
                        Integer integer = question2.answerCounts.get(tmp[i]);
                        if (integer != null && integer > 0)
                            set.add(tmp[i]);
                    }


                    btn1.setText(set.get(0));
                    btn2.setText(set.get(1));
                    btn3.setText(set.get(2));
                    btn4.setText(set.get(3));
                    // Exactly one of the four is chosen. btn2 and btn3 share the middle
                    // backgrounds, and only the ends use the left and right shapes.
                    if (TextUtils.isEmpty(selectedAnswer)) {
                        btn1.setBackgroundResource(R.drawable.bg_choice_btn_choose_left);
                        btn1.setTextColor(getResources().getColor(R.color.white));
                        btn2.setBackgroundResource(R.drawable.bg_choice_btn_middle);
                        btn2.setTextColor(getResources().getColor(R.color.color_44cdfc));
                        btn3.setBackgroundResource(R.drawable.bg_choice_btn_middle);
                        btn3.setTextColor(getResources().getColor(R.color.color_44cdfc));
                        btn4.setBackgroundResource(R.drawable.bg_choice_btn_right);
                        btn4.setTextColor(getResources().getColor(R.color.color_44cdfc));
                    } else {
                        if (selectedAnswer.equals(btn1.getText().toString())) {
                            btn1.setBackgroundResource(R.drawable.bg_choice_btn_choose_left);
                            btn1.setTextColor(getResources().getColor(R.color.white));
                            btn2.setBackgroundResource(R.drawable.bg_choice_btn_middle);
                            btn2.setTextColor(getResources().getColor(R.color.color_44cdfc));
                            btn3.setBackgroundResource(R.drawable.bg_choice_btn_middle);
                            btn3.setTextColor(getResources().getColor(R.color.color_44cdfc));
                            btn4.setBackgroundResource(R.drawable.bg_choice_btn_right);
                            btn4.setTextColor(getResources().getColor(R.color.color_44cdfc));
                        } else if (selectedAnswer.equals(btn2.getText().toString())) {
                            btn1.setBackgroundResource(R.drawable.bg_choice_btn_left);
                            btn1.setTextColor(getResources().getColor(R.color.color_44cdfc));
                            btn2.setBackgroundResource(R.drawable.bg_choice_btn_choose_middle);
                            btn2.setTextColor(getResources().getColor(R.color.white));
                            btn3.setBackgroundResource(R.drawable.bg_choice_btn_middle);
                            btn3.setTextColor(getResources().getColor(R.color.color_44cdfc));
                            btn4.setBackgroundResource(R.drawable.bg_choice_btn_right);
                            btn4.setTextColor(getResources().getColor(R.color.color_44cdfc));
                        } else if (selectedAnswer.equals(btn3.getText().toString())) {
                            btn1.setBackgroundResource(R.drawable.bg_choice_btn_left);
                            btn1.setTextColor(getResources().getColor(R.color.color_44cdfc));
                            btn2.setBackgroundResource(R.drawable.bg_choice_btn_middle);
                            btn2.setTextColor(getResources().getColor(R.color.color_44cdfc));
                            btn3.setBackgroundResource(R.drawable.bg_choice_btn_choose_middle);
                            btn3.setTextColor(getResources().getColor(R.color.white));
                            btn4.setBackgroundResource(R.drawable.bg_choice_btn_right);
                            btn4.setTextColor(getResources().getColor(R.color.color_44cdfc));
                        } else if (selectedAnswer.equals(btn4.getText().toString())) {
                            btn1.setBackgroundResource(R.drawable.bg_choice_btn_left);
                            btn1.setTextColor(getResources().getColor(R.color.color_44cdfc));
                            btn2.setBackgroundResource(R.drawable.bg_choice_btn_middle);
                            btn2.setTextColor(getResources().getColor(R.color.color_44cdfc));
                            btn3.setBackgroundResource(R.drawable.bg_choice_btn_middle);
                            btn3.setTextColor(getResources().getColor(R.color.color_44cdfc));
                            btn4.setBackgroundResource(R.drawable.bg_choice_btn_choose_right);
                            btn4.setTextColor(getResources().getColor(R.color.white));
                        } else {
                            btn1.setBackgroundResource(R.drawable.bg_choice_btn_choose_left);
                            btn1.setTextColor(getResources().getColor(R.color.white));
                            btn2.setBackgroundResource(R.drawable.bg_choice_btn_middle);
                            btn2.setTextColor(getResources().getColor(R.color.color_44cdfc));
                            btn3.setBackgroundResource(R.drawable.bg_choice_btn_middle);
                            btn3.setTextColor(getResources().getColor(R.color.color_44cdfc));
                            btn4.setBackgroundResource(R.drawable.bg_choice_btn_right);
                            btn4.setTextColor(getResources().getColor(R.color.color_44cdfc));
                        }
                    }
                }
                break;
                // Any other count, including 0, 1 or more than 4, hides the whole strip.
                default:choiceLayout.setVisibility(GONE);break;
        }
    }

    /**
     * Counts entries of set that have a positive count in answerCounts, one per entry, so a letter
     * repeated in set is counted each time it appears. It returns 0 for a null question or map, or
     * an empty set.
     */
    private int countAnswered(Question2 question2, String[] set) {
        int count = 0;
        if (question2 != null && question2.answerCounts != null && set.length > 0) {
            for (int i = 0; i < set.length; i++) {
                // Any string may be looked up, not only A to D. Keys missing from the map are
                // skipped.
                Integer integer = question2.answerCounts.get(set[i]);
                if (integer != null && integer > 0) {
                    count += 1;
                }
            }
        }
        return count;
    }
    /**
     * Same layout rules as showOptionButtons, but the letters come from tmp, the split current
     * answer, in the order they appear there rather than A to D. Only entries with a positive
     * count become buttons. For example tmp ["C","A"] with both counted gives btn1=C and btn4=A.
     */
    private void setAnswerButtons(Question2 question2, String tmp[]) {
        // Repeats the caller's guard; with no current answer items the method leaves the strip
        // untouched.
        if (question2.currentAnswerItems != null && question2.currentAnswerItems.size() > 0) {
            int count = countAnswered(question2, tmp);
            // setQuestion only calls this after a count above 1, so in practice the default case
            // here is reached only for more than four counted entries.
            switch (count) {
                case 2: {
                    choiceLayout.setVisibility(VISIBLE);

                    btn1.setVisibility(VISIBLE);
                    btn2.setVisibility(GONE);
                    btn3.setVisibility(GONE);
                    btn4.setVisibility(VISIBLE);

                    List<String> set = new ArrayList<>();


                    // Uses the same filter as countAnswered, so the list length equals count and
                    // the index reads below stay in range.
                    for(int i=0;i<tmp.length;i++){
                        Integer integer = question2.answerCounts.get(tmp[i]);
                        if (integer != null && integer > 0)
                            set.add(tmp[i]);
                    }


                    // The first two counted entries go to the end buttons, btn1 and btn4.
                    btn1.setText(set.get(0));

                    btn4.setText(set.get(1));
                    if (TextUtils.isEmpty(selectedAnswer)) {
                        btn1.setBackgroundResource(R.drawable.bg_choice_btn_choose_left);
                        btn1.setTextColor(getResources().getColor(R.color.white));
                        btn4.setBackgroundResource(R.drawable.bg_choice_btn_right);
                        btn4.setTextColor(getResources().getColor(R.color.color_44cdfc));
                    } else {
                        if (selectedAnswer.equals(btn1.getText().toString())) {
                            btn1.setBackgroundResource(R.drawable.bg_choice_btn_choose_left);
                            btn1.setTextColor(getResources().getColor(R.color.white));
                            btn4.setBackgroundResource(R.drawable.bg_choice_btn_right);
                            btn4.setTextColor(getResources().getColor(R.color.color_44cdfc));
                        } else if (selectedAnswer.equals(btn4.getText().toString())) {
                            btn1.setBackgroundResource(R.drawable.bg_choice_btn_left);
                            btn1.setTextColor(getResources().getColor(R.color.color_44cdfc));
                            btn4.setBackgroundResource(R.drawable.bg_choice_btn_choose_right);
                            btn4.setTextColor(getResources().getColor(R.color.white));
                        } else {
                            btn1.setBackgroundResource(R.drawable.bg_choice_btn_choose_left);
                            btn1.setTextColor(getResources().getColor(R.color.white));
                            btn4.setBackgroundResource(R.drawable.bg_choice_btn_right);
                            btn4.setTextColor(getResources().getColor(R.color.color_44cdfc));
                        }
                    }
                }
                    break;
                case 3: {
                    choiceLayout.setVisibility(VISIBLE);

                    btn1.setVisibility(VISIBLE);
                    btn2.setVisibility(VISIBLE);
                    btn3.setVisibility(GONE);
                    btn4.setVisibility(VISIBLE);

                    List<String> set = new ArrayList<>();


                    for(int i=0;i<tmp.length;i++){
                        Integer integer = question2.answerCounts.get(tmp[i]);
                        if (integer != null && integer > 0)
                            set.add(tmp[i]);
                    }


                    btn1.setText(set.get(0));
                    btn2.setText(set.get(1));
                    btn4.setText(set.get(2));
                    if (TextUtils.isEmpty(selectedAnswer)) {
                        btn1.setBackgroundResource(R.drawable.bg_choice_btn_choose_left);
                        btn1.setTextColor(getResources().getColor(R.color.white));
                        btn2.setBackgroundResource(R.drawable.bg_choice_btn_middle);
                        btn2.setTextColor(getResources().getColor(R.color.color_44cdfc));
                        btn4.setBackgroundResource(R.drawable.bg_choice_btn_right);
                        btn4.setTextColor(getResources().getColor(R.color.color_44cdfc));
                    } else {
                        if (selectedAnswer.equals(btn1.getText().toString())) {
                            btn1.setBackgroundResource(R.drawable.bg_choice_btn_choose_left);
                            btn1.setTextColor(getResources().getColor(R.color.white));
                            btn2.setBackgroundResource(R.drawable.bg_choice_btn_middle);
                            btn2.setTextColor(getResources().getColor(R.color.color_44cdfc));
                            btn4.setBackgroundResource(R.drawable.bg_choice_btn_right);
                            btn4.setTextColor(getResources().getColor(R.color.color_44cdfc));
                        } else if (selectedAnswer.equals(btn2.getText().toString())) {
                            btn1.setBackgroundResource(R.drawable.bg_choice_btn_left);
                            btn1.setTextColor(getResources().getColor(R.color.color_44cdfc));
                            btn2.setBackgroundResource(R.drawable.bg_choice_btn_choose_middle);
                            btn2.setTextColor(getResources().getColor(R.color.white));
                            btn4.setBackgroundResource(R.drawable.bg_choice_btn_right);
                            btn4.setTextColor(getResources().getColor(R.color.color_44cdfc));
                        } else if (selectedAnswer.equals(btn4.getText().toString())) {
                            btn1.setBackgroundResource(R.drawable.bg_choice_btn_left);
                            btn1.setTextColor(getResources().getColor(R.color.color_44cdfc));
                            btn2.setBackgroundResource(R.drawable.bg_choice_btn_middle);
                            btn2.setTextColor(getResources().getColor(R.color.color_44cdfc));
                            btn4.setBackgroundResource(R.drawable.bg_choice_btn_choose_right);
                            btn4.setTextColor(getResources().getColor(R.color.white));
                        } else {
                            btn1.setBackgroundResource(R.drawable.bg_choice_btn_choose_left);
                            btn1.setTextColor(getResources().getColor(R.color.white));
                            btn2.setBackgroundResource(R.drawable.bg_choice_btn_middle);
                            btn2.setTextColor(getResources().getColor(R.color.color_44cdfc));
                            btn4.setBackgroundResource(R.drawable.bg_choice_btn_right);
                            btn4.setTextColor(getResources().getColor(R.color.color_44cdfc));
                        }
                    }
                }
                    break;
                case 4: {
                    choiceLayout.setVisibility(VISIBLE);

                    btn1.setVisibility(VISIBLE);
                    btn2.setVisibility(VISIBLE);
                    btn3.setVisibility(VISIBLE);
                    btn4.setVisibility(VISIBLE);

                    List<String> set = new ArrayList<>();


                    for(int i=0;i<tmp.length;i++){
                        Integer integer = question2.answerCounts.get(tmp[i]);
                        if (integer != null && integer > 0)
                            set.add(tmp[i]);
                    }


                    btn1.setText(set.get(0));
                    btn2.setText(set.get(1));
                    btn3.setText(set.get(2));
                    btn4.setText(set.get(3));

                    if (TextUtils.isEmpty(selectedAnswer)) {
                        btn1.setBackgroundResource(R.drawable.bg_choice_btn_choose_left);
                        btn1.setTextColor(getResources().getColor(R.color.white));
                        btn2.setBackgroundResource(R.drawable.bg_choice_btn_middle);
                        btn2.setTextColor(getResources().getColor(R.color.color_44cdfc));
                        btn3.setBackgroundResource(R.drawable.bg_choice_btn_middle);
                        btn3.setTextColor(getResources().getColor(R.color.color_44cdfc));
                        btn4.setBackgroundResource(R.drawable.bg_choice_btn_right);
                        btn4.setTextColor(getResources().getColor(R.color.color_44cdfc));
                    } else {
                        if (selectedAnswer.equals(btn1.getText().toString())) {
                            btn1.setBackgroundResource(R.drawable.bg_choice_btn_choose_left);
                            btn1.setTextColor(getResources().getColor(R.color.white));
                            btn2.setBackgroundResource(R.drawable.bg_choice_btn_middle);
                            btn2.setTextColor(getResources().getColor(R.color.color_44cdfc));
                            btn3.setBackgroundResource(R.drawable.bg_choice_btn_middle);
                            btn3.setTextColor(getResources().getColor(R.color.color_44cdfc));
                            btn4.setBackgroundResource(R.drawable.bg_choice_btn_right);
                            btn4.setTextColor(getResources().getColor(R.color.color_44cdfc));
                        } else if (selectedAnswer.equals(btn2.getText().toString())) {
                            btn1.setBackgroundResource(R.drawable.bg_choice_btn_left);
                            btn1.setTextColor(getResources().getColor(R.color.color_44cdfc));
                            btn2.setBackgroundResource(R.drawable.bg_choice_btn_choose_middle);
                            btn2.setTextColor(getResources().getColor(R.color.white));
                            btn3.setBackgroundResource(R.drawable.bg_choice_btn_middle);
                            btn3.setTextColor(getResources().getColor(R.color.color_44cdfc));
                            btn4.setBackgroundResource(R.drawable.bg_choice_btn_right);
                            btn4.setTextColor(getResources().getColor(R.color.color_44cdfc));
                        } else if (selectedAnswer.equals(btn3.getText().toString())) {
                            btn1.setBackgroundResource(R.drawable.bg_choice_btn_left);
                            btn1.setTextColor(getResources().getColor(R.color.color_44cdfc));
                            btn2.setBackgroundResource(R.drawable.bg_choice_btn_middle);
                            btn2.setTextColor(getResources().getColor(R.color.color_44cdfc));
                            btn3.setBackgroundResource(R.drawable.bg_choice_btn_choose_middle);
                            btn3.setTextColor(getResources().getColor(R.color.white));
                            btn4.setBackgroundResource(R.drawable.bg_choice_btn_right);
                            btn4.setTextColor(getResources().getColor(R.color.color_44cdfc));
                        } else if (selectedAnswer.equals(btn4.getText().toString())) {
                            btn1.setBackgroundResource(R.drawable.bg_choice_btn_left);
                            btn1.setTextColor(getResources().getColor(R.color.color_44cdfc));
                            btn2.setBackgroundResource(R.drawable.bg_choice_btn_middle);
                            btn2.setTextColor(getResources().getColor(R.color.color_44cdfc));
                            btn3.setBackgroundResource(R.drawable.bg_choice_btn_middle);
                            btn3.setTextColor(getResources().getColor(R.color.color_44cdfc));
                            btn4.setBackgroundResource(R.drawable.bg_choice_btn_choose_right);
                            btn4.setTextColor(getResources().getColor(R.color.white));
                        } else {
                            btn1.setBackgroundResource(R.drawable.bg_choice_btn_choose_left);
                            btn1.setTextColor(getResources().getColor(R.color.white));
                            btn2.setBackgroundResource(R.drawable.bg_choice_btn_middle);
                            btn2.setTextColor(getResources().getColor(R.color.color_44cdfc));
                            btn3.setBackgroundResource(R.drawable.bg_choice_btn_middle);
                            btn3.setTextColor(getResources().getColor(R.color.color_44cdfc));
                            btn4.setBackgroundResource(R.drawable.bg_choice_btn_right);
                            btn4.setTextColor(getResources().getColor(R.color.color_44cdfc));
                        }
                    }
                }
                    break;
                // More than four counted entries, or fewer than two, hide the strip.
                default:
                    choiceLayout.setVisibility(GONE);
                    break;
            }
        }
    }

    /**
     * Only reports the tap. Button styles change only when setQuestion runs again with a new
     * selectedAnswer.
     */
    @Override
    public void onClick(View v) {
        // Matches the four button ids wired in the constructor; clicks from any other view are
        // ignored.
        switch (v.getId()){
            case R.id.id_btn_1:
            case R.id.id_btn_2:
            case R.id.id_btn_3:
            case R.id.id_btn_4:
                // Each handled id belongs to a TextView, so the cast holds, and its text is the
                // option letter set by the fill methods.
                TextView textView = (TextView) v;
                // Sends the row index and choice type from the last setQuestion call, not values
                // read from the button.
                listener.onAnswer(textView.getText().toString(),index,choiceType);
                break;
        }
    }

    /**
     * Replaces any earlier listener; it must be called before the first tap, because onClick uses
     * the field as-is.
     */
    public void setBtnListener(OnAnswerListener listener) {
        this.listener = listener;
    }
}
