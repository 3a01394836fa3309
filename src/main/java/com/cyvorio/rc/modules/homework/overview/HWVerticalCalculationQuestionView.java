/*
 * Shows a vertical-calculation question as text with blanks. It fills the blanks with the
 * student's answers, colored by a match against the right answers, and renders the first attempt
 * and the right answer in bottom rows. onQuestionIconClick and bindQuestionSimple read a Question,
 * and onReadingItemClick reads a Question2. bindQuestionSimple colors every main-text answer as
 * matched. Each pass clears the builder in appendAnswerSpans, sets one span per blankId,
 * optionally sets a block attribute, and then builds. Span text is the answer content cut at its
 * first "|".
 */
package com.cyvorio.rc.modules.homework.overview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.solsabex.coretext.TextBuilder;
import com.solsabex.coretext.blocks.EditableSpan;
import com.solsabex.coretext.model.TextSpanInfo;
import com.solsabex.coretext.model.Units;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.base.bean.question.BlankAnswer;
import com.cyvorio.rc.base.bean.question.Question;
import com.cyvorio.rc.base.bean.question.Question2;
import com.cyvorio.rc.modules.play.AnswerMatcher;
import com.cyvorio.rc.student.pk.R;

import java.util.Iterator;
import java.util.List;

/**
 *竖式计算
 */
public class HWVerticalCalculationQuestionView extends FrameLayout implements OverviewItemListener{

    /**
     * Main question text; its builder is fetched per host view and tag.
     */
    private QuestionTextView tvQuestion;
    /** 子作业答案布局 */
    private LinearLayout ll_hw_bottom;
    private LinearLayout ll_hw_bottom_first_answer;
    private LinearLayout ll_hw_bottom_right_answer;
    private QuestionTextView tv_first_answer;
    private QuestionTextView tv_right_answer;

    /**
     * Explanation area, filled by setAnalysis.
     */
    private LinearLayout analysisLayout;
    private QuestionTextView analysisView;

    /**
     * ARGB color for matched spans; also the text color of the right-answer row.
     */
    private int colorMatched = 0xff44cdfc;
    /**
     * ARGB color for unmatched spans; also the text color of the first-attempt row.
     */
    private int colorUnMatched = 0xffff6666;

    public HWVerticalCalculationQuestionView(Context context) {
        super(context);
        initViews();
    }

    public HWVerticalCalculationQuestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * When false, onQuestionIconClick leaves the blanks empty and makes the editable spans
     * unfocusable after the build.
     */
    boolean mIsFillAnswer = true ;

    @Override
    public void setIsFillAnswer(boolean isFillAnswer) {
        mIsFillAnswer = isFillAnswer ;
    }


    protected void initViews() {
        View root = View.inflate(this.getContext(), R.layout.hw_question_blank,(ViewGroup)null);
        this.addView(root);
        tvQuestion = (QuestionTextView) findViewById(com.cyvorio.dotread.R.id.question_content);
        ll_hw_bottom = (LinearLayout) findViewById(R.id.ll_hw_bottom);
        ll_hw_bottom_first_answer = (LinearLayout) findViewById(R.id.ll_hw_bottom_first_answer);
        ll_hw_bottom_right_answer = (LinearLayout) findViewById(R.id.ll_hw_bottom_right_answer);
        tv_first_answer = (QuestionTextView) findViewById(R.id.tv_first_answer);
        tv_right_answer = (QuestionTextView) findViewById(R.id.tv_right_answer);
        analysisLayout = (LinearLayout) findViewById(R.id.ll_hw_bottom_analysis);
        analysisView = (QuestionTextView) findViewById(R.id.id_analysis);
    }

    @Override
    public void setOnItemClickListener(HomeworkOverviewAdapter.ItemClickListener listener) {
    }

    @Override
    public void onQuestionIconClick(View view, Question question, String tag) {
        try{
            // Clears the cached text for this host view and tag before the builder for the same
            // pair is fetched.
            tvQuestion.resetCache(view,tag);

            TextBuilder builder = tvQuestion.getBuilder(view,tag,question.question).setFontSize(Units.ONE_DP * 16);
            if (mIsFillAnswer){
                if (question.redoTimes <= 0){
                    // There is no null check here; appendAnswerSpans treats a null list by only
                    // clearing the builder.
                    this.appendAnswerSpans(this.tvQuestion, builder, question.answers,question.rightAnswers, -1);
                }else {
                    this.appendAnswerSpans(this.tvQuestion, builder, question.currentAnswers,question.rightAnswers, -1);
                }
                // Only questionType 15 gets this block attribute on the main text, and only while
                // answers are filled.
                if (question.questionType == 15){
                    builder.setBlockAttribute(Integer.MAX_VALUE,"0.64f");
                }
            }
            builder.build();

            if (!mIsFillAnswer){
                // Runs after build, so the editable spans it reads belong to the newly built text.
                List<EditableSpan> spans = tvQuestion.getEditableList();
                for(int x = 0; x < spans.size(); ++x) {
                    spans.get(x).setFocusable(false);
                }
            }

            ll_hw_bottom.setVisibility(View.VISIBLE);
            ll_hw_bottom_right_answer.setVisibility(View.GONE);
            ll_hw_bottom_first_answer.setVisibility(View.GONE);

            String questionShort1 = question.shortQuestion;
            String questionShort2 = question.shortQuestion;
            String question1 = question.question;
            String question2 = question.question;
            // Both row builders are made from the full question text before the early return, so
            // they exist even when the rows stay hidden.
            TextBuilder rightBuilder = this.tv_right_answer.getBuilder(question1).setTextColor(this.colorMatched);
            TextBuilder firstBuilder = this.tv_first_answer.getBuilder(question2).setTextColor(this.colorUnMatched);

            // With no redo and no right answer to show, the bottom area is hidden and nothing more
            // is built.
            if(question.redoTimes <= 0 && !question.hasAnswer){
                ll_hw_bottom.setVisibility(View.GONE);
                return;
            }

            ll_hw_bottom.setVisibility(View.VISIBLE);
            if (question.redoTimes>0){
                ll_hw_bottom_first_answer.setVisibility(View.VISIBLE);
                // The first-attempt row shows the original answers at 16 dp, and its block
                // attribute is set whatever the questionType.
                this.appendAnswerSpans(this.tv_first_answer,firstBuilder,question.answers,question.rightAnswers, 16);
                firstBuilder.setBlockAttribute(Integer.MAX_VALUE, "0.64f");
                firstBuilder.build();
            }else {
                ll_hw_bottom_first_answer.setVisibility(View.GONE);
            }

            if (question.hasAnswer){
                ll_hw_bottom_right_answer.setVisibility(View.VISIBLE);
                // Passing the right answers as both lists compares each span against its own list.
                this.appendAnswerSpans(this.tv_right_answer,rightBuilder,question.rightAnswers,question.rightAnswers, 16);
                rightBuilder.setBlockAttribute(Integer.MAX_VALUE, "0.64f");
                rightBuilder.build();
                // In this path, the analysis is updated only when the right answer is shown.
                setAnalysis(question.answerExplain);
            }else {
                ll_hw_bottom_right_answer.setVisibility(View.GONE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Question2 path: there is no resetCache call and no mIsFillAnswer check. For questionType 15
     * the bottom rows use the full question text, and otherwise shortQuestion, under the keys
     * "right" + tag and "first" + tag. The analysis is updated whenever the bottom area is not
     * skipped by the early return.
     */
    @Override
    public void onReadingItemClick(View view, Question2 question, String tag) {
        try{
            TextBuilder builder = tvQuestion.getBuilder(view,tag,question.question).setFontSize(Units.ONE_DP * 16);
            if (question.redoTimes <= 0){
                this.appendAnswerSpans(this.tvQuestion, builder, question.originAnswerItems,question.rightAnswerItems, -1);
            }else {
                this.appendAnswerSpans(this.tvQuestion, builder, question.currentAnswerItems,question.rightAnswerItems, -1);
            }
            builder.build();

            ll_hw_bottom.setVisibility(View.VISIBLE);
            ll_hw_bottom_right_answer.setVisibility(View.GONE);
            ll_hw_bottom_first_answer.setVisibility(View.GONE);

            String questionShort1 = question.shortQuestion;
            String questionShort2 = question.shortQuestion;
            TextBuilder rightBuilder, firstBuilder;
            if(question.questionType == 15) {
                String question1 = question.question;
                String question2 = question.question;
                rightBuilder = this.tv_right_answer.getBuilder(view, "right" + tag, question1).setTextColor(this.colorMatched);
                firstBuilder = this.tv_first_answer.getBuilder(view, "first" + tag, question2).setTextColor(this.colorUnMatched);
            } else {
                rightBuilder = this.tv_right_answer.getBuilder(view, "right" + tag, questionShort1).setTextColor(this.colorMatched);
                firstBuilder = this.tv_first_answer.getBuilder(view, "first" + tag, questionShort2).setTextColor(this.colorUnMatched);
            }

            if(question.redoTimes <= 0 && !question.flag){
                ll_hw_bottom.setVisibility(View.GONE);
                return;
            }

            ll_hw_bottom.setVisibility(View.VISIBLE);
            if (question.redoTimes>0){
                ll_hw_bottom_first_answer.setVisibility(View.VISIBLE);
                this.appendAnswerSpans(this.tv_first_answer,firstBuilder,question.originAnswerItems,question.rightAnswerItems, 16);
                firstBuilder.setBlockAttribute(Integer.MAX_VALUE, "0.64f");
                firstBuilder.build();
            }else {
                ll_hw_bottom_first_answer.setVisibility(View.GONE);
            }

            if (question.flag){
                ll_hw_bottom_right_answer.setVisibility(View.VISIBLE);
                this.appendAnswerSpans(this.tv_right_answer,rightBuilder,question.rightAnswerItems,question.rightAnswerItems, 16);
                rightBuilder.setBlockAttribute(Integer.MAX_VALUE, "0.64f");
                rightBuilder.build();
            }else {
                ll_hw_bottom_right_answer.setVisibility(View.GONE);
            }
            setAnalysis(question.answerExplain);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * AnswerMatcher.matchesAnswer picks the color, which setIndex carries. Content "12|twelve"
     * shows as "12", and null or empty content leaves the span text unset.
     */
    public TextSpanInfo buildAnswerSpan(BlankAnswer blankAnswer,List<BlankAnswer> rightAnswers) {
        TextSpanInfo span = new TextSpanInfo();
        if (AnswerMatcher.matchesAnswer(blankAnswer,rightAnswers)){
            span.setIndex(colorMatched);
        }else{
            span.setIndex(colorUnMatched);
        }

        if (!TextUtils.isEmpty(blankAnswer.content)){
            if (blankAnswer.content.contains("|")){
                span.setText(blankAnswer.content.split("\\|")[0]);
            }else{
                span.setText(blankAnswer.content);
            }
        }
        return span;
    }

    /**
     * A textSize above zero sets the font, so 16 gives Units.ONE_DP * 16, while -1 keeps the
     * current size. The builder is cleared even for a null list, and each span is stored under its
     * blankId.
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
     * Clears the builder and turns off editing before appendAnswerSpans adds a font size or spans.
     */
    public void prepareTextView(QuestionTextView textView, TextBuilder builder) {
        builder.reset();
        builder.setEditable(false);
    }

    /**
     * A null or empty explanation hides the analysis. Otherwise it is built read-only at 14 dp
     * with a fixed text color.
     */
    private void setAnalysis(String explain) {
        if(TextUtils.isEmpty(explain)) {
            this.analysisLayout.setVisibility(View.GONE);
        } else {
            this.analysisLayout.setVisibility(View.VISIBLE);
            this.analysisView.getBuilder(explain).setEditable(false).setFontSize(Units.ONE_DP * 14).setTextColor(-9602937).build();
        }
    }

    /**
     * 绑定题目下边的作答信息
     */
    public void bindQuestionSimple(View view, Question question, String tag) {
        try{
            tvQuestion.resetCache(view,tag);

            TextBuilder builder = tvQuestion.getBuilder(view,tag,question.question).setFontSize(Units.ONE_DP * 16);
            if (question.redoTimes <= 0){
                // Calls the overload without right answers, so every main-text blank gets
                // colorMatched. mIsFillAnswer is not checked.
                this.appendAnswerSpans(this.tvQuestion, builder, question.answers, -1);
            }else {
                this.appendAnswerSpans(this.tvQuestion, builder, question.currentAnswers, -1);
            }
            // Here the block attribute for questionType 15 is applied whether or not answers were
            // filled.
            if (question.questionType == 15){
                builder.setBlockAttribute(Integer.MAX_VALUE,"0.64f");
            }
            builder.build();

            ll_hw_bottom.setVisibility(View.VISIBLE);
            ll_hw_bottom_right_answer.setVisibility(View.GONE);
            ll_hw_bottom_first_answer.setVisibility(View.GONE);

            String questionShort1 = question.shortQuestion;
            String questionShort2 = question.shortQuestion;
            String question1 = question.question;
            String question2 = question.question;
            TextBuilder rightBuilder = this.tv_right_answer.getBuilder(question1).setTextColor(this.colorMatched);
            TextBuilder firstBuilder = this.tv_first_answer.getBuilder(question2).setTextColor(this.colorUnMatched);

            // Same visibility rules as onQuestionIconClick, but this path never sets the analysis.
            if(question.redoTimes <= 0 && !question.hasAnswer){
                ll_hw_bottom.setVisibility(View.GONE);
                return;
            }

            ll_hw_bottom.setVisibility(View.VISIBLE);
            if (question.redoTimes>0){
                ll_hw_bottom_first_answer.setVisibility(View.VISIBLE);
                this.appendAnswerSpans(this.tv_first_answer,firstBuilder,question.answers,question.rightAnswers, 16);
                firstBuilder.setBlockAttribute(Integer.MAX_VALUE, "0.64f");
                firstBuilder.build();
            }else {
                ll_hw_bottom_first_answer.setVisibility(View.GONE);
            }

            if (question.hasAnswer){
                ll_hw_bottom_right_answer.setVisibility(View.VISIBLE);
                this.appendAnswerSpans(this.tv_right_answer,rightBuilder,question.rightAnswers,question.rightAnswers, 16);
                rightBuilder.setBlockAttribute(Integer.MAX_VALUE, "0.64f");
                rightBuilder.build();
            }else {
                ll_hw_bottom_right_answer.setVisibility(View.GONE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Same as the five-argument form, but spans are built by buildAnswerSpan(BlankAnswer), so no
     * match is tested.
     */
    public void appendAnswerSpans(QuestionTextView textView, TextBuilder textBuilder, List<BlankAnswer> lstAnswer, int textSize) {
        this.prepareTextView(textView, textBuilder);
        if(lstAnswer != null) {
            if (textSize>0){
                textBuilder.setFontSize(Units.ONE_DP * textSize);
            }

            Iterator iterator = lstAnswer.iterator();

            while(iterator.hasNext()) {
                BlankAnswer answer = (BlankAnswer)iterator.next();
                TextSpanInfo span = this.buildAnswerSpan(answer);
                textBuilder.setSpanInfo(answer.blankId, span);
            }

        }
    }

    /**
     * Always colorMatched. The text follows the same "|" rule as the two-argument buildAnswerSpan.
     */
    public TextSpanInfo buildAnswerSpan(BlankAnswer answer) {
        TextSpanInfo span = new TextSpanInfo();
        span.setIndex(this.colorMatched);
        if (!TextUtils.isEmpty(answer.content)){
            if (answer.content.contains("|")){
                span.setText(answer.content.split("\\|")[0]);
            }else{
                span.setText(answer.content);
            }
        }
        return span;
    }
}
