/*
 * Shows a word-choice homework question in an overview list. It fills a tag group with the option
 * words, then renders the question text with the student's answers placed in their blanks and
 * colored by whether each matches a right answer. It then shows a bottom area holding the first
 * attempt and the right answer. onQuestionIconClick reads a Question and onReadingItemClick reads
 * a Question2; both take the same steps on differently named fields. Every answer pass goes
 * through appendAnswerSpans, which clears the builder through prepareTextView and sets one span
 * per blank through buildAnswerSpan, and each caller calls build only after that.
 */
package com.cyvorio.rc.modules.homework.overview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.coretext.TextBuilder;
import com.solsabex.coretext.model.TextSpanInfo;
import com.solsabex.coretext.model.Units;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.base.bean.question.BlankAnswer;
import com.cyvorio.rc.base.bean.question.Question;
import com.cyvorio.rc.base.bean.question.Question2;
import com.cyvorio.rc.modules.play.AnswerMatcher;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.TagGroupView;

import java.util.Iterator;
import java.util.List;

/**
 *选择单词题
 */
public class HWSelectWordQuestionView extends FrameLayout implements OverviewItemListener{


    /**
     * Main question text; its builder is fetched per host view and tag, and the cache for that
     * pair is reset before each bind.
     */
    private QuestionTextView tvQuestion;
    /** 子作业答案布局 */
    private LinearLayout ll_hw_bottom;
    /**
     * Rows inside ll_hw_bottom: one for the first attempt and one for the right answer, each shown
     * or hidden on its own.
     */
    private LinearLayout ll_hw_bottom_first_answer;
    private LinearLayout ll_hw_bottom_right_answer;
    private QuestionTextView tv_first_answer;
    private QuestionTextView tv_right_answer;
    /**
     * Label and tag group listing the option words; both are hidden when the question has no
     * options.
     */
    private TextView tv_choice_desc;
    private TagGroupView tagGroupView;

    /**
     * ARGB color handed to a span whose answer is found among the right answers.
     */
    private int colorMatched = 0xff44cdfc;
    /**
     * ARGB color handed to a span whose answer is not found among the right answers.
     */
    private int colorUnMatched = 0xffff6666;

    public HWSelectWordQuestionView(Context context) {
        super(context);
        initViews();
    }

    public HWSelectWordQuestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * When false, the main question text is built with no answers in its blanks; only
     * onQuestionIconClick reads this flag.
     */
    boolean mIsFillAnswer = true ;

    @Override
    public void setIsFillAnswer(boolean isFillAnswer) {
        mIsFillAnswer = isFillAnswer ;
    }


    protected void initViews() {
        // Inflated with no parent and then added as a child of this frame, so the lookups below
        // search the inflated tree.
        View root = View.inflate(this.getContext(), R.layout.hw_question_select_word,(ViewGroup)null);
        this.addView(root);
        // This id comes from another module's R class, not this app's R.
        tvQuestion = (QuestionTextView) this.findViewById(com.cyvorio.dotread.R.id.question_content);
        ll_hw_bottom = (LinearLayout) this.findViewById(R.id.ll_hw_bottom);
        ll_hw_bottom_first_answer = (LinearLayout) this.findViewById(R.id.ll_hw_bottom_first_answer);
        ll_hw_bottom_right_answer = (LinearLayout) this.findViewById(R.id.ll_hw_bottom_right_answer);
        tv_first_answer = (QuestionTextView) this.findViewById(R.id.tv_first_answer);
        tv_right_answer = (QuestionTextView) this.findViewById(R.id.tv_right_answer);
        tv_choice_desc = (TextView) findViewById(R.id.tv_choice_desc);

        tagGroupView = (TagGroupView) findViewById(R.id.tagGroupView);
    }

    /**
     * Left empty, so item clicks are never forwarded from this view.
     */
    @Override
    public void setOnItemClickListener(HomeworkOverviewAdapter.ItemClickListener listener) {
    }

    @Override
    public void onQuestionIconClick(View view, Question question, String tag) {
        try{
            // Builds the tag array in option order, for example options "cat" and "dog" give tags
            // ["cat", "dog"]; a null or empty option list hides the label and the tags instead.
            if (question.options!=null && question.options.size()>0){
                tv_choice_desc.setVisibility(View.VISIBLE);
                tagGroupView.setVisibility(VISIBLE);
                String tags[] = new String[question.options.size()];
                for (int ii=0;ii<question.options.size();ii++){
                    tags[ii] = question.options.get(ii).item;
                }
                tagGroupView.setTags(tags);
            }else {
                tv_choice_desc.setVisibility(GONE);
                tagGroupView.setVisibility(GONE);
            }


            // The view is attached to the host view and tag before getBuilder is called with
            // the same pair.
            tvQuestion.resetCache(view,tag);

            // The base font is 16 dp. Answer spans are added with size -1, so this size is not
            // changed for the main text.
            TextBuilder builder = tvQuestion.getBuilder(view,tag,question.question).setFontSize(Units.ONE_DP * 16);
            if (mIsFillAnswer){
                // With no redo, the original answers fill the blanks; after a redo, the current
                // answers do. Both are colored against rightAnswers.
                if (question.redoTimes <= 0){
                    if (question.answers!=null)
                        this.appendAnswerSpans(this.tvQuestion, builder, question.answers,question.rightAnswers, -1);
                }else {
                    if (question.currentAnswers!=null)
                        this.appendAnswerSpans(this.tvQuestion, builder, question.currentAnswers,question.rightAnswers, -1);
                }
            }
            builder.build();

            // Both sub-rows start hidden, and the checks below decide what to show.
            ll_hw_bottom.setVisibility(View.VISIBLE);
            ll_hw_bottom_right_answer.setVisibility(View.GONE);
            ll_hw_bottom_first_answer.setVisibility(View.GONE);
            // With no redo and no right answer to show, the whole bottom area is hidden and
            // nothing more is built.
            if(question.redoTimes <= 0 && !question.hasAnswer){
                ll_hw_bottom.setVisibility(View.GONE);
                return;
            }

            ll_hw_bottom.setVisibility(View.VISIBLE);
            // After a redo, the first-attempt row shows the original answers in 13 dp on
            // shortQuestion, under the key "first-" + tag, which is kept apart from the main
            // text's tag.
            if (question.redoTimes>0){
                ll_hw_bottom_first_answer.setVisibility(View.VISIBLE);
                if (question.answers != null){
                    TextBuilder firstBuilder = tv_first_answer.getBuilder(view, "first-" + tag, question.shortQuestion);
                    this.appendAnswerSpans(tv_first_answer,firstBuilder,question.answers,question.rightAnswers,13);
                    firstBuilder.build();
                }
            }else {
                ll_hw_bottom_first_answer.setVisibility(View.GONE);
            }

            // The right answers are passed as both the answer list and the comparison list, so
            // each span is matched against its own list.
            if (question.hasAnswer){
                ll_hw_bottom_right_answer.setVisibility(View.VISIBLE);
                if (question.rightAnswers !=null){
                    TextBuilder rightBuilder = this.tv_right_answer.getBuilder(view, "right-" + tag, question.shortQuestion);
                    this.appendAnswerSpans(tv_right_answer,rightBuilder,question.rightAnswers,question.rightAnswers,13);
                    rightBuilder.build();
                }
            }else {
                ll_hw_bottom_right_answer.setVisibility(View.GONE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same flow for a Question2, using questionItems, originAnswerItems, currentAnswerItems,
     * rightAnswerItems and flag. Unlike the Question path, the blanks are filled whatever
     * mIsFillAnswer holds.
     */
    @Override
    public void onReadingItemClick(View view, Question2 question, String tag) {
        try{
            if (question.questionItems!=null && question.questionItems.size()>0){
                tv_choice_desc.setVisibility(View.VISIBLE);
                tagGroupView.setVisibility(VISIBLE);
                String tags[] = new String[question.questionItems.size()];
                for (int ii=0;ii<question.questionItems.size();ii++){
                    tags[ii] = question.questionItems.get(ii).item;
                }
                tagGroupView.setTags(tags);
            }else {
                tv_choice_desc.setVisibility(GONE);
                tagGroupView.setVisibility(GONE);
            }

            tvQuestion.resetCache(view,tag);

            TextBuilder builder = tvQuestion.getBuilder(view,tag,question.question).setFontSize(Units.ONE_DP * 16);
            if (question.redoTimes <= 0){
                if (question.originAnswerItems!=null)
                    this.appendAnswerSpans(this.tvQuestion, builder, question.originAnswerItems,question.rightAnswerItems, -1);
            }else {
                if (question.currentAnswerItems!=null)
                    this.appendAnswerSpans(this.tvQuestion, builder, question.currentAnswerItems,question.rightAnswerItems, -1);
            }
            builder.build();

            ll_hw_bottom.setVisibility(View.VISIBLE);
            ll_hw_bottom_right_answer.setVisibility(View.GONE);
            ll_hw_bottom_first_answer.setVisibility(View.GONE);
            if(question.redoTimes <= 0 && !question.flag){
                ll_hw_bottom.setVisibility(View.GONE);
                return;
            }

            ll_hw_bottom.setVisibility(View.VISIBLE);
            if (question.redoTimes>0){
                ll_hw_bottom_first_answer.setVisibility(View.VISIBLE);
                if (question.originAnswerItems != null){
                    TextBuilder firstBuilder = tv_first_answer.getBuilder(view, "first-" + tag, question.shortQuestion);
                    this.appendAnswerSpans(tv_first_answer,firstBuilder,question.originAnswerItems,question.rightAnswerItems,13);
                    firstBuilder.build();
                }
            }else {
                ll_hw_bottom_first_answer.setVisibility(View.GONE);
            }

            if (question.flag){
                ll_hw_bottom_right_answer.setVisibility(View.VISIBLE);
                if (question.rightAnswerItems !=null){
                    TextBuilder rightBuilder = this.tv_right_answer.getBuilder(view, "right-" + tag, question.shortQuestion);
                    this.appendAnswerSpans(tv_right_answer,rightBuilder,question.rightAnswerItems,question.rightAnswerItems,13);
                    rightBuilder.build();
                }
            }else {
                ll_hw_bottom_right_answer.setVisibility(View.GONE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * AnswerMatcher.hasSameRecord picks the matched or unmatched color, which setIndex carries.
     * The shown text is the answer's combine field.
     */
    public TextSpanInfo buildAnswerSpan(BlankAnswer blankAnswer,List<BlankAnswer> rightAnswers) {
        TextSpanInfo span = new TextSpanInfo();
        if (AnswerMatcher.hasSameRecord(blankAnswer,rightAnswers)){
            span.setIndex(colorMatched);
        }else{
            span.setIndex(colorUnMatched);
        }
        span.setText(blankAnswer.combine);
        return span;
    }

    /**
     * A textSize above zero sets the font in dp, so 13 gives Units.ONE_DP * 13, while -1 or 0
     * keeps the current size. The builder is cleared even when lstAnswer is null, so a null list
     * leaves it cleared with no spans. Each span is stored under its answer's blankId.
     */
    public void appendAnswerSpans(QuestionTextView vewTextView, TextBuilder textBuilder, List<BlankAnswer> lstAnswer,List<BlankAnswer> rightAnswers,int textSize) {
        this.prepareTextView(vewTextView, textBuilder);
        if(lstAnswer != null) {
            if (textSize>0){
                textBuilder.setFontSize(Units.ONE_DP * textSize);
            }

            Iterator iterator = lstAnswer.iterator();

            while(iterator.hasNext()) {
                BlankAnswer answer = (BlankAnswer)iterator.next();
                TextSpanInfo span = this.buildAnswerSpan(answer,rightAnswers);
                textBuilder.setSpanInfo(answer.blankId, span);
            }

        }
    }

    /**
     * Clears the builder and turns off editing. appendAnswerSpans calls it before setting any font
     * size or span.
     */
    public void prepareTextView(QuestionTextView textView, TextBuilder builder) {
        builder.reset();
        builder.setEditable(false);
    }
}
