/*
 * Shows a sort question. It strips an order marker from the question text and lists the options in
 * a grid when the first option holds an image, or in a list otherwise. It then fills up to three
 * answer grids with AnswerStatus rows, compared position by position against the right order. Both
 * callbacks map their own fields onto showQuestion, which does all the work. initViews must run
 * first, since it sets the context that the adapters are built with.
 */
package com.cyvorio.rc.modules.homework.overview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.solsabex.coretext.model.Units;
import com.cyvorio.framework.app.widget.AccuracGridView;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.base.bean.question.AnswerStatus;
import com.cyvorio.rc.base.bean.question.BlankAnswer;
import com.cyvorio.rc.base.bean.question.Question;
import com.cyvorio.rc.base.bean.question.Question2;
import com.cyvorio.rc.base.bean.question.QuestionOption;
import com.cyvorio.rc.commons.widgets.AccuracListView;
import com.cyvorio.rc.modules.homework.adapter.ChoiceAdapter;
import com.cyvorio.rc.modules.playnative.base.choice.ChoiceSortAdapter;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.student.pk.R;

import java.util.ArrayList;
import java.util.List;

/**
 *排序填空
 */
public class HWSortQuestionView extends FrameLayout implements OverviewItemListener{

    private LinearLayout ll_hw_bottom_answer;
    private QuestionTextView tvQuestion;
    private AccuracGridView choiceGrid;
    private AccuracListView choiceList;

    /**
     * Holds originAnswerGrid and is shown only when redoTimes is above zero.
     */
    private LinearLayout layoutOriginAnswer;/**联网错题本二次做题没有显示正确答案，这里用来显示二次做题的题目*/
    private AccuracGridView originAnswerGrid;

    private LinearLayout rightAnswerLayout;/**错题用来显示正确答案*/
    private AccuracGridView rightAnswerGrid;

    /**
     * Shows the redo answers when redoTimes is above zero, and the original answers otherwise.
     */
    private AccuracGridView answerGrid;

    private LinearLayout analysisLayout;
    private QuestionTextView analysisView;
    boolean mIsFillAnswer = true ;
    /**
     * Set in initViews on both constructor paths, and used to build every adapter.
     */
    private Context context;

    public HWSortQuestionView(Context context) {
        super(context);
        initViews(context);
    }

    public HWSortQuestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews(context);
    }

    @Override
    public void setIsFillAnswer(boolean isFillAnswer) {
        mIsFillAnswer = isFillAnswer;
    }

    protected void initViews(Context context) {
        this.context = context;
        // Inflating with this view as root attaches the layout directly, so findViewById below
        // searches it.
        View.inflate(this.context, R.layout.hw_question_sort,this);
        tvQuestion = (QuestionTextView) this.findViewById(com.cyvorio.dotread.R.id.question_content);

        answerGrid = (AccuracGridView) findViewById(R.id.gv_answer);
        choiceGrid = (AccuracGridView) this.findViewById(R.id.gv_shoices);
        choiceList = (AccuracListView) this.findViewById(R.id.lv_shoices);

        ll_hw_bottom_answer = (LinearLayout) findViewById(R.id.ll_hw_bottom_answer);

        layoutOriginAnswer = (LinearLayout) findViewById(R.id.layout_origin_answer);
        originAnswerGrid = (AccuracGridView) findViewById(R.id.gv_origin_answer);

        rightAnswerLayout = (LinearLayout) this.findViewById(R.id.layout_right_answer);
        rightAnswerGrid = (AccuracGridView) this.findViewById(R.id.gv_right_answer);

        analysisLayout = (LinearLayout) findViewById(R.id.ll_hw_bottom_analysis);
        analysisView = (QuestionTextView) findViewById(R.id.id_analysis);

        // All three answer grids get 6 columns on a tablet and 3 otherwise.
        if(AppUtils.isTablet(getContext())) {
            answerGrid.setNumColumns(6);
            originAnswerGrid.setNumColumns(6);
            rightAnswerGrid.setNumColumns(6);
        } else {
            answerGrid.setNumColumns(3);
            originAnswerGrid.setNumColumns(3);
            rightAnswerGrid.setNumColumns(3);
        }
    }

    @Override
    public void setOnItemClickListener(HomeworkOverviewAdapter.ItemClickListener listener) {
    }

    @Override
    public void onQuestionIconClick(View view, Question question, String tag) {
        showQuestion(question.question,question.options,question.redoTimes,question.hasAnswer,question.rightAnswers,question.answers,question.currentAnswers,question.answerExplain);
    }

    @Override
    public void onReadingItemClick(View view, Question2 question, String tag) {
        // A null Question2 is ignored and the view is left as it was.
        if (question != null) {
            showQuestion(question.question, question.questionItems, question.redoTimes, question.flag, question.rightAnswerItems, question.originAnswerItems, question.currentAnswerItems, question.answerExplain);
        }
    }

    private void showQuestion(String question,List<QuestionOption> options,int redoTimes,boolean hasAnswer,List<BlankAnswer> rightAnwsers, List<BlankAnswer> originAnswers,List<BlankAnswer> currentAnswers,String answerExplain) {
        if(question != null) {
            // Only this exact marker text is removed; any other formatting in the question stays.
            question = question.replace("#{\"type\":\"order\"}#","");
        }
        tvQuestion.getBuilder(question).build();

        ChoiceAdapter choiceAdapter = new ChoiceAdapter(this.context);
        // The first option alone decides grid or list, so options must be non-null and non-empty
        // here.
        choiceAdapter.setItems(options);
        //排序的选项只存在文字和图片两种
        if (options.get(0).item!=null && options.get(0).item.contains("\"type\":\"img\"")){
            choiceGrid.setVisibility(View.VISIBLE);
            choiceList.setVisibility(View.GONE);
            choiceGrid.setAdapter(choiceAdapter);
        }else{
            choiceGrid.setVisibility(View.GONE);
            choiceList.setVisibility(View.VISIBLE);
            choiceList.setAdapter(choiceAdapter);
        }

        // The loop runs over the right answers' count and reads the original and current lists at
        // the same index, so each non-empty list needs at least that many entries. A row is
        // enabled when its choice equals the right choice at that position, so right [B, A, C] and
        // original [B, C, A] give true, false, false.
        int size = rightAnwsers.size();
        List<AnswerStatus> answerList = new ArrayList<>();
        List<AnswerStatus> originAnswerList = new ArrayList<>();
        List<AnswerStatus> rightAnswerList = new ArrayList<>();
        for(int i = 0; i < size; i++) {
            if(originAnswers != null && !originAnswers.isEmpty()) {
                AnswerStatus answerStatus = new AnswerStatus();
                answerStatus.label = originAnswers.get(i).choice;
                answerStatus.enabled = originAnswers.get(i).choice.equals(rightAnwsers.get(i).choice);
                answerList.add(answerStatus);
            }

            // Current answers are compared only after a redo. Despite its name, originAnswerList
            // collects these current answers.
            if(currentAnswers != null && !currentAnswers.isEmpty() && redoTimes > 0) { //二次做题错误状态
                AnswerStatus answerStatus = new AnswerStatus();
                answerStatus.label = currentAnswers.get(i).choice;
                answerStatus.enabled = currentAnswers.get(i).choice.equals(rightAnwsers.get(i).choice);
                originAnswerList.add(answerStatus);
            }

            // Right-answer rows are always enabled.
            AnswerStatus rightAnwserStats = new AnswerStatus();
            rightAnwserStats.label = rightAnwsers.get(i).choice;
            rightAnwserStats.enabled = true;
            rightAnswerList.add(rightAnwserStats);
        }

        //隐藏二次做错题显示
        ChoiceSortAdapter originAnswerAdapter = new ChoiceSortAdapter(this.context);
        originAnswerAdapter.setItems(answerList);

        // After a redo, answerGrid shows the current answers and originAnswerGrid the original
        // ones; otherwise answerGrid shows the original answers and originAnswerGrid is hidden.
        if(redoTimes > 0) {
            layoutOriginAnswer.setVisibility(View.VISIBLE);
            ChoiceSortAdapter answerAdapter = new ChoiceSortAdapter(this.context);
            answerAdapter.setItems(originAnswerList);
            answerGrid.setAdapter(answerAdapter);
            originAnswerGrid.setAdapter(originAnswerAdapter);
        } else {
            layoutOriginAnswer.setVisibility(View.GONE);
            answerGrid.setAdapter(originAnswerAdapter);
        }

        //正确答案
        if (hasAnswer) {
            rightAnswerLayout.setVisibility(View.VISIBLE);
            ChoiceSortAdapter rightAnswerAdapter = new ChoiceSortAdapter(this.context);
            rightAnswerAdapter.setItems(rightAnswerList);
            rightAnswerGrid.setAdapter(rightAnswerAdapter);
            setAnalysis(answerExplain);
        } else {
            rightAnswerLayout.setVisibility(View.GONE);
        }

        // The bottom area is shown if there was a redo or there is a right answer.
        if (redoTimes <=0 && !hasAnswer){
            ll_hw_bottom_answer.setVisibility(View.GONE);
        } else {
            ll_hw_bottom_answer.setVisibility(View.VISIBLE);
        }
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
}
