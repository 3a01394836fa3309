/*
 * Renders one connect-word homework question in an overview list: the question text, the student's
 * filled-in sentence coloured by correctness, the option words as tags, and a bottom block with
 * the first attempt and the correct answer. initViews inflates the layout once and caches each
 * child view. onQuestionIconClick then fills those cached views from a Question bean, and
 * onReadingItemClick does the same from a Question2 bean. In the Question path, the fillAnswer
 * flag decides whether the answer rows are drawn at all; it is set through setIsFillAnswer before
 * a bind. Both bind methods wrap their work in a catch that prints the stack trace, so a malformed
 * bean leaves the views partly filled instead of crashing.
 */
package com.cyvorio.rc.modules.homework.overview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.coretext.TextBuilder;
import com.solsabex.coretext.model.Units;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.base.bean.question.Question;
import com.cyvorio.rc.base.bean.question.Question2;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.TagGroupView;

public class HWConnectWordQuestionView extends FrameLayout implements OverviewItemListener {

    private QuestionTextView questionView;

    private TextView choiceDescView;

    private TagGroupView tagGroupView;

    private QuestionTextView myAnswerView;

    private LinearLayout bottomLayout;

    private LinearLayout firstAnswerLayout;

    private LinearLayout rightAnswerLayout;

    private QuestionTextView firstAnswerView;

    private QuestionTextView rightAnswerView;

    /**
     * Colour ints for correct and wrong answers. They tint the student's sentence, and at 13dp
     * they also tint the first-attempt row (wrong colour) and the correct-answer row (right
     * colour).
     */
    private int rightColor = -12268036;
    private int wrongColor = -39322;

    public HWConnectWordQuestionView(Context context) {
        super(context);
        initViews();
    }

    public HWConnectWordQuestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }
    /**
     * Defaults to true, so the answer rows are drawn unless setIsFillAnswer(false) is called
     * before onQuestionIconClick. onReadingItemClick does not read this flag.
     */
    boolean fillAnswer = true;

    @Override
    public void setIsFillAnswer(boolean isFillAnswer) {
        this.fillAnswer = isFillAnswer;
    }

    /**
     * Inflates with a null parent and then adds the root as a child of this FrameLayout. The
     * findViewById lookups below search that added subtree, so they must run after addView.
     */
    protected void initViews() {
        View view = View.inflate(getContext(), R.layout.hw_question_connect_word, null);
        addView(view);

        questionView = (QuestionTextView) findViewById(com.cyvorio.dotread.R.id.question_content);
        myAnswerView = (QuestionTextView) findViewById(R.id.tv_my_answer);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_hw_bottom);
        firstAnswerLayout = (LinearLayout) findViewById(R.id.ll_hw_bottom_first_answer);
        rightAnswerLayout = (LinearLayout) findViewById(R.id.ll_hw_bottom_right_answer);
        firstAnswerView = (QuestionTextView) findViewById(R.id.tv_first_answer);
        rightAnswerView = (QuestionTextView) findViewById(R.id.tv_right_answer);
        choiceDescView = (TextView) findViewById(R.id.tv_choice_desc);
        tagGroupView = (TagGroupView) findViewById(R.id.tagGroupView);
    }

    /**
     * Binds in a fixed order: question text, then the student's answer and bottom rows when
     * fillAnswer is on, then the option tags, and last the fillAnswer-off override of the bottom
     * block.
     */
    @Override
    public void onQuestionIconClick(View view, Question item, String cacheId) {
        try {
            // Each QuestionTextView in this bind gets a different key derived from cacheId: the
            // bare id here, then the prefixes "connect-", "first-" and "right-".
            questionView.getBuilder(view, cacheId, item.question).setFontSize(16 * Units.ONE_DP).build();

            if (fillAnswer) {
                String answerStr = "";
                // With no redo (redoTimes <= 0) the shown answer comes from the original answers
                // list; after a redo it comes from currentAnswers. Only element 0 is used: its
                // blankId, and its combine string with every "|" turned into a space, are filled
                // into shortQuestion. For example, combine "red|apple" fills the blank with "red
                // apple". An empty list throws, the outer catch absorbs it, and the views after
                // this point stay unbound.
                if (item.redoTimes <= 0) {
                    answerStr = com.cyvorio.base.coretext.QuestionTextUtils.fillAnswer(item.shortQuestion, item.answers.get(0).blankId + "", item.answers.get(0).combine.replace("|", " "));
                } else {
                    answerStr = com.cyvorio.base.coretext.QuestionTextUtils.fillAnswer(item.shortQuestion, item.currentAnswers.get(0).blankId + "", item.currentAnswers.get(0).combine.replace("|", " "));
                }
                TextBuilder textBuilder = myAnswerView.getBuilder(view, "connect-" + cacheId, answerStr);
                // isRightFlag colours the whole answer sentence at once, not individual words.
                if (item.isRightFlag) {
                    textBuilder.setTextColor(rightColor);
                } else {
                    textBuilder.setTextColor(wrongColor);
                }
                textBuilder.build();


                //底部
                if (item.redoTimes <= 0 && !item.hasAnswer) {
                    // The bottom block hides only when there has been no redo and no correct
                    // answer is available. Otherwise each of its two rows is shown on its own
                    // condition.
                    bottomLayout.setVisibility(GONE);
                } else {
                    bottomLayout.setVisibility(VISIBLE);

                    // The first-attempt row appears only after a redo. It shows the original
                    // answers list in the wrong colour, because the sentence above now comes from
                    // currentAnswers.
                    if (item.redoTimes > 0) {
                        firstAnswerLayout.setVisibility(VISIBLE);

                        if (item.answers != null) {
                            String answerStr2 = com.cyvorio.base.coretext.QuestionTextUtils.fillAnswer(item.shortQuestion, item.answers.get(0).blankId + "", item.answers.get(0).combine.replace("|", " "));
                            TextBuilder textBuilder2 = firstAnswerView.getBuilder(view, "first-" + cacheId, answerStr2);
                            textBuilder2.setFontSize(13 * Units.ONE_DP).setTextColor(wrongColor);
                            textBuilder2.build();
                        }

                    } else {
                        firstAnswerLayout.setVisibility(GONE);
                    }

                    // hasAnswer gates the correct-answer row, which is filled from element 0 of
                    // rightAnswers in the right colour.
                    if (item.hasAnswer) {
                        rightAnswerLayout.setVisibility(VISIBLE);

                        if (item.rightAnswers != null) {
                            String answerStr2 = com.cyvorio.base.coretext.QuestionTextUtils.fillAnswer(item.shortQuestion, item.rightAnswers.get(0).blankId + "", item.rightAnswers.get(0).combine.replace("|", " "));
                            TextBuilder textBuilder2 = rightAnswerView.getBuilder(view, "right-" + cacheId, answerStr2);
                            textBuilder2.setFontSize(13 * Units.ONE_DP).setTextColor(rightColor);
                            textBuilder2.build();
                        }

                    } else {
                        rightAnswerLayout.setVisibility(GONE);
                    }

                }
           }


            // Option words are copied into a String array in list order for the tag group. A null
            // or empty options list hides both the caption and the tags.
            if(item.options!=null&&item.options.size()>0){
                choiceDescView.setVisibility(VISIBLE);
                tagGroupView.setVisibility(VISIBLE);

                String[] array = new String[item.options.size()];
                for (int i = 0; i < item.options.size(); i++) {
                    array[i] = item.options.get(i).item;
                }
                tagGroupView.setTags(array);

            }else{
                choiceDescView.setVisibility(GONE);
                tagGroupView.setVisibility(GONE);

            }

            // Without fill-answer rendering, the bottom block ends visible with both answer rows
            // hidden; otherwise the fill-answer branch decides the visibility.
            if (!fillAnswer) {
                bottomLayout.setVisibility(VISIBLE);
                rightAnswerLayout.setVisibility(GONE);
                firstAnswerLayout.setVisibility(GONE);
            }

        } catch (Exception e) {
            // Any failure in the bind ends up here, including a missing first element in an answer
            // list. The views keep whatever state was set before the throw.
            e.printStackTrace();
        }

    }

    /**
     * Does the same rendering for a Question2 bean. originAnswerItems, currentAnswerItems,
     * rightAnswerItems, right, flag and questionItems take the roles of answers, currentAnswers,
     * rightAnswers, isRightFlag, hasAnswer and options. Unlike onQuestionIconClick, it ignores
     * fillAnswer and draws the answer rows on every call.
     */
    @Override
    public void onReadingItemClick(View view, Question2 item, String cacheId) {
        try {
            questionView.getBuilder(view, cacheId, item.question).setFontSize(16 * Units.ONE_DP).build();

            String answerStr = "";
            if (item.redoTimes <= 0) {
                answerStr = com.cyvorio.base.coretext.QuestionTextUtils.fillAnswer(item.shortQuestion, item.originAnswerItems.get(0).blankId + "", item.originAnswerItems.get(0).combine.replace("|", " "));
            } else {
                answerStr = com.cyvorio.base.coretext.QuestionTextUtils.fillAnswer(item.shortQuestion, item.currentAnswerItems.get(0).blankId + "", item.currentAnswerItems.get(0).combine.replace("|", " "));
            }
            TextBuilder textBuilder = myAnswerView.getBuilder(view, "connect-" + cacheId, answerStr);
            if (item.right) {
                textBuilder.setTextColor(rightColor);
            } else {
                textBuilder.setTextColor(wrongColor);
            }
            textBuilder.build();


            if(item.questionItems!=null&&item.questionItems.size()>0){
                choiceDescView.setVisibility(VISIBLE);
                tagGroupView.setVisibility(VISIBLE);

                String[] array = new String[item.questionItems.size()];
                for (int i = 0; i < item.questionItems.size(); i++) {
                    array[i] = item.questionItems.get(i).item;
                }
                tagGroupView.setTags(array);

            }else{
                choiceDescView.setVisibility(GONE);
                tagGroupView.setVisibility(GONE);

            }

            // These resets are overridden by the block below whenever it shows the bottom block.
            // When the block is hidden, both rows stay hidden from here.
            bottomLayout.setVisibility(VISIBLE);
            rightAnswerLayout.setVisibility(GONE);
            firstAnswerLayout.setVisibility(GONE);



            //底部
            if (item.redoTimes <= 0 && !item.flag) {
                bottomLayout.setVisibility(GONE);
            } else {
                bottomLayout.setVisibility(VISIBLE);

                if (item.redoTimes > 0) {
                    firstAnswerLayout.setVisibility(VISIBLE);

                    if (item.originAnswerItems != null) {
                        String answerStr2 = com.cyvorio.base.coretext.QuestionTextUtils.fillAnswer(item.shortQuestion, item.originAnswerItems.get(0).blankId + "", item.originAnswerItems.get(0).combine.replace("|", " "));
                        TextBuilder textBuilder2 = firstAnswerView.getBuilder(view, "first-" + cacheId, answerStr2);
                        textBuilder2.setFontSize(13 * Units.ONE_DP).setTextColor(wrongColor);
                        textBuilder2.build();
                    }

                } else {
                    firstAnswerLayout.setVisibility(GONE);
                }

                if (item.flag) {
                    rightAnswerLayout.setVisibility(VISIBLE);

                    if (item.rightAnswerItems != null) {
                        String answerStr2 = com.cyvorio.base.coretext.QuestionTextUtils.fillAnswer(item.shortQuestion, item.rightAnswerItems.get(0).blankId + "", item.rightAnswerItems.get(0).combine.replace("|", " "));
                        TextBuilder textBuilder2 = rightAnswerView.getBuilder(view, "right-" + cacheId, answerStr2);
                        textBuilder2.setFontSize(13 * Units.ONE_DP).setTextColor(rightColor);
                        textBuilder2.build();
                    }

                } else {
                    rightAnswerLayout.setVisibility(GONE);
                }

            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing; the listener passed in is not stored.
     */
    @Override
    public void setOnItemClickListener(HomeworkOverviewAdapter.ItemClickListener itemClickListener) {
    }
}
