/*
 * Shows a question that is solved in linked steps and records the pupil's answers as JSON.
 * createView takes a QuestionInfo, renders its text as the title and the step at currentId into
 * contentView, and builds blanks through a custom block factory; setResult then feeds choices or
 * keystrokes into userAnswer or the blank being edited. Each validate call either moves focus to
 * an empty blank, or saves the step's answer into stepAnswers, checks it, and then follows
 * branchMap to the next step or hands a wrong or final answer to the AnswerHandler, whose
 * AnswerCallback later switches steps or sets waitingNext. getAnswer packs the stage reached
 * together with every saved answer. Step type ids come from a QuestionTypeProvider at
 * construction, so every type branch compares StepInfo.type against those fields.
 */
package com.cyvorio.rc.commons.player.question;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solsabex.coretext.CYPageView;
import com.solsabex.coretext.blocks.Block;
import com.solsabex.coretext.CYSinglePageView;
import com.solsabex.coretext.TextBuilder;
import com.solsabex.coretext.blocks.EditFace;
import com.solsabex.coretext.blocks.EditableSpan;
import com.solsabex.coretext.blocks.ParagraphBlock;
import com.solsabex.coretext.blocks.TextBlock;
import com.solsabex.coretext.event.FocusEventListener;
import com.solsabex.coretext.model.TextSpanInfo;
import com.solsabex.coretext.model.Units;
import com.solsabex.framework.log.Logger;
import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.base.coretext.BlankCoreText;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.commons.BlockFactory;
import com.cyvorio.rc.commons.BlockFactory.EditMode;
import com.cyvorio.rc.commons.FocusFrame;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.dialog.PhoneValidator;
import com.cyvorio.rc.commons.service.QuestionTypeProvider;
import com.cyvorio.rc.commons.widgets.StepProgressView;
import com.cyvorio.rc.commons.widgets.TipView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionSolveView extends RelativeLayout implements AnswerableQuestion<QuestionSolveView.QuestionInfo> {

    /**
     * Choice view handed in by attachView; refreshView and the advancing branch of validate remove
     * it from choiceContainer and null it, so each step starts without the previous step's
     * options.
     */
    protected View extraView;
    protected LinearLayout choiceContainer;

    /**
     * Key into stepInfoMap for the step on screen; createView overwrites the default of 1 with
     * QuestionInfo.currentId, and validate or onNextStep move it along the chain.
     */
    protected int currentQuestionId = 1;
    /**
     * createView replaces this with the QuestionInfo's own map, so changes made here to a StepInfo
     * (such as userChoice) are seen through that QuestionInfo and through getStepInfo.
     */
    protected HashMap<Integer, StepInfo> stepInfoMap = new HashMap<Integer, QuestionSolveView.StepInfo>();

    /**
     * Holds the option chosen for choice steps, or "1"/"0" for input steps, as set by setResult;
     * clearAnswer empties it on every step change, so branchMap lookups by userAnswer only see the
     * current step's choice.
     */
    protected String userAnswer;

    protected QuestionTextView contentView;

    protected AnswerableQuestion.OnIndexChangeListener indexChangeListener;

    private AnswerHandler answerHandler;

    /**
     * One JSON object per saved answer; choice steps update the entry whose questionId matches,
     * while input and fill steps append a new entry on each save.
     */
    private JSONArray stepAnswers = new JSONArray();
    /**
     * Set when the answer handler's callback asks for the next action, or when a wrong answer is
     * not shown in a dialog; the next validate call clears it and returns false without checking
     * anything.
     */
    private boolean waitingNext = false;
    /**
     * Cleared at the start of every validate call and set only when validate has moved to a
     * branched next step, so hasAdvancedStep reports just the latest call.
     */
    protected boolean hasAdvanced = false;
    /**
     * 标识当前步骤的答案是否正确。
     */
    private boolean answerValid = false;

    /**
     * Chooses how a wrong answer is handled in validate: true hands it to
     * answerHandler.requestAnswer, false only sets waitingNext and returns false.
     */
    private boolean needShowOverDialog = true;

    public void setNeedShowOverDialog(boolean isNeedShowOverDialog) {
        this.needShowOverDialog = isNeedShowOverDialog;
    }

    /**
     * Passed to the AnswerHandler; onPause and onResume both arm waitingNext before firing the
     * next-click listener, so the validate call that follows returns false once instead of
     * re-checking the same answer.
     */
    private AnswerCallback answerCallback = new AnswerCallback() {

        @Override
        public void onPause() {
            waitingNext = true;
            nextClickListener.onNextClick();
        }

        @Override
        public void onNextStep(StepInfo stepInfo) {
            waitingNext = false;
            currentStep = stepInfo;
            stepProgressValue = stepInfo.progress;
            currentQuestionId = stepInfo.stepId;
            refreshView();
        }

        @Override
        public void onResume() {
            waitingNext = true;
            nextClickListener.onNextClick();
        }
    };

    // 把这部分逻辑放到初始化中来做
    private QuestionTypeProvider questionTypeProvider;
    /**
     * Type ids read once from the provider; all branches below compare StepInfo.type with these
     * values, so the provider must be available before any step is rendered.
     */
    private final int typeFillBlank;
    public final int typeSingleChoice;
    private final int typeSort;
    private final int typeCalc;
    private final int typeMatch;
    private final int typeInput;
    private final int typeLink;
    // 是非、判断
    public final int typeTrueFalse;
    private final int typeFillMulti;
    private final int typeFillSpecial;

    private Activity activity;
    private EditMode editMode;
    private int contentWidth;
    private int contentHeight;
    /**
     * The context is cast to Activity, so it must be one. The type ids are filled before
     * initViews, and the service lookup on the application context must return a
     * QuestionTypeProvider.
     */
    public QuestionSolveView(Context context, EditMode editMode, int widthPx, int heightPx, AnswerHandler answerHandler) {
        super(context);
        activity = (Activity) context;
        this.editMode = editMode;
        this.contentWidth = widthPx;
        this.contentHeight = heightPx;
        this.answerHandler = answerHandler;
        questionTypeProvider = (QuestionTypeProvider) BaseApp.getAppContext().getSystemService("com.cyvorio.questionType");
        typeFillBlank = questionTypeProvider.getFillBlankType();
        typeSingleChoice = questionTypeProvider.getSingleChoiceType();
        typeSort = questionTypeProvider.getSortType();
        typeCalc = questionTypeProvider.getCalcType();
        typeMatch = questionTypeProvider.getMatchType();
        typeInput = questionTypeProvider.getInputType();
        typeLink = questionTypeProvider.getLinkType();
        typeTrueFalse = questionTypeProvider.getTrueFalseType();
        typeFillMulti = questionTypeProvider.getFillMultiType();
        typeFillSpecial = questionTypeProvider.getFillSpecialType();
        initViews();
    }

    private TipView tipView;
    protected TextView questionNoView;
    protected StepProgressView stepProgress;
    private QuestionTextView titleView;
    private ScrollView scrollView;
    /**
     * Inflates the layout into this view itself and looks the child views up; the focus listener
     * is attached here so blank focus changes are reported from the start.
     */
    private void initViews() {
        View view = View.inflate(getContext(), R.layout.layout_question_solve, this);
        scrollView = (ScrollView) findViewById(R.id.root_view);
        titleView = (QuestionTextView) view.findViewById(R.id.question_content_title);
        stepProgress = (StepProgressView) view.findViewById(R.id.question_step);
        contentView = (QuestionTextView) view.findViewById(R.id.question_content);
        choiceContainer = (LinearLayout) findViewById(R.id.choice_content);
        questionNoView = (TextView) findViewById(R.id.question_no);
        tipView = (TipView) findViewById(R.id.type_view);
        tipView.setColor(R.color.color_569DFE);
        contentView.setFocusEventListener(focusListener);
    }

    /**
     * Reports a zero-based index (tabId - 1), the current step id and whether every other blank is
     * already filled, letting the listener know when the focused blank is the last one left.
     */
    private FocusEventListener focusListener = new FocusEventListener() {

        @Override
        public void onFocusChange(boolean isNumberInput, int tabId) {
            if (indexChangeListener != null) {
                indexChangeListener.onIndexChanged(tabId-1, currentQuestionId, isAllBlanksFilledExcept(tabId));
            }
        }

        @Override
        public void onClick(int tabId) {

        }
    };

    /**
     * Renders questionInfo.text when a QuestionInfo is given, otherwise the step's content; when
     * both are empty nothing is built. Page width is the screen width less 40 dp, and blocks are
     * made editable.
     */
    protected void renderQuestion(QuestionTextView view, QuestionInfo questionInfo, final StepInfo stepInfo) {
        String content = "";
        if (questionInfo != null) {
            content = questionInfo.text;
        } else if (stepInfo != null) {
            content = stepInfo.content;
        }
        int width = getContext().getResources().getDisplayMetrics().widthPixels;
        if (!TextUtils.isEmpty(content)) {
            view.getBuilder(content)
             .setBlockFactory(new BlockFactory() {

                    @Override
                    protected <T extends Block> T createBlock(TextBuilder builder, String type,
                            String content) {
                        if ("blank".equals(type)) {
                            // Blank blocks are subclassed so that a blank that sits alone on its
                            // line is centred and a blank whose answer is an operator gets a
                            // circular edit frame.
                            BlankCoreText block = new BlankCoreText(builder, content) {

                                @Override
                                public void setX(int x) {
                                    if (getAlignStyle() == Block.AlignStyle.Style_MONOPOLY
                                               && x == 0) {
                                        // Centres the blank only when it is placed at x = 0 in
                                        // monopoly alignment: for a page width of 600 and a block
                                        // width of 100, x becomes (600 - 100) / 2 = 250.
                                        x = (getTextEnv().getPageWidth() - getWidth()) / 2;
                                    }
                                    super.setX(x);
                                }

                                @Override
                                protected EditFace createEditFace(TextBuilder builder, EditableSpan editObject) {
                                    // The blank's own content is parsed as JSON and its "id" is
                                    // matched against ChoiceInfo.itemId; only the first
                                    // "|"-separated alternative is tested. For example ">|<" gives
                                    // ">", which matches the one-character operator pattern, while
                                    // "12" does not.
                                    boolean isMathSymbol = false;
                                    if (stepInfo != null) {
                                    }
                                    if (stepInfo != null && stepInfo.singleAnswers != null) {
                                        for (int i = 0; i < stepInfo.singleAnswers.size(); i++) {
                                            ChoiceInfo choiceInfo = stepInfo.singleAnswers.get(i);
                                            JSONObject json = null;
                                            try {
                                                // A parse failure leaves json null, so that
                                                // ChoiceInfo is skipped and the blank keeps the
                                                // default edit face.
                                                json = new JSONObject(getContent());
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            if (json != null && choiceInfo.itemId == json.optInt("id", -1)) {
                                                String[] answers = choiceInfo.answer.split("\\|");
                                                if (!TextUtils.isEmpty(answers[0]) && answers[0].matches("^[><=+\\-×÷]{1}$")) {
                                                    isMathSymbol = true;
                                                }
                                                break;
                                            }
                                        }
                                    }
                                    if (isMathSymbol) {
                                        return new FocusFrame(builder, this, FocusFrame.FrameShape.CIRCLE);
                                    } else {
                                        return super.createEditFace(builder, editObject);
                                    }
                                }
                            };
                            return (T) block;
                        }
                        if ("para_begin".equals(type)) {
                            // Paragraph starts are built through createStyledBlock with this
                            // view's edit mode; every other block type falls through to the
                            // default factory.
                            return (T) createStyledBlock(editMode, builder, content);
                        }
                        return super.createBlock(builder, type, content);
                    }
                })
             .setPageWidth(width - Units.ONE_DP * 40)
             .setEditable(true)
             .build();
        }
    }


    protected QuestionInfo questionInfo;
    protected  StepInfo currentStep;
    @Override
    public View createView(QuestionInfo info) {
        if (info != null) {
            questionInfo = info;
            currentQuestionId = questionInfo.currentId;
            stepInfoMap = questionInfo.stepInfoMap;
            if (stepInfoMap != null) {
                currentStep = stepInfoMap.get(currentQuestionId);
                if (currentStep != null) {
                    stepProgressValue = currentStep.progress;
                    renderQuestion(titleView, questionInfo, null);
                    refreshView();
                }
            }
        }
        return this;
    }

    private AnswerableQuestion.OnNextClickListener nextClickListener;

    /**
     * Step number shown by stepProgress; it is copied from each step's progress whenever the step
     * changes.
     */
    protected int stepProgressValue = 1;
    /**
     * Redraws the current step and resets per-step state. For fill steps the first empty blank
     * gets focus and is reported, then the answer and any attached choice view are cleared. Choice
     * and input steps report index 0 as complete, and the question label and initial blank focus
     * are set last.
     */
    private void refreshView() {
        stepProgress.setStepProgress(stepProgressValue);
        if (contentView != null) {
            renderQuestion(contentView, null, currentStep);
            // 空获取焦点
            if (currentStep.type == typeFillBlank || currentStep.type == typeFillMulti
                    || currentStep.type == typeFillSpecial) {
                List<EditableSpan> editableSpans = contentView.getEditableList();
                for (int i = 0; i < editableSpans.size(); i++) {
                    EditableSpan editableSpan = editableSpans.get(i);
                    if (TextUtils.isEmpty(editableSpan.getText())) {
                        // 让对应下标的空获取焦点
                        contentView.setFocus(editableSpan.getTabId());
                        if (indexChangeListener != null) {
                            indexChangeListener.onIndexChanged(editableSpan.getTabId()-1, currentQuestionId, isAllBlanksFilledExcept(editableSpan.getTabId()));
                        }
                        break;
                    }
                }
            }
        }
        // Cleared after rendering so that a choice from the previous step cannot be saved or used
        // as a branch key for this one.
        clearAnswer();
        if (extraView != null) {
            choiceContainer.removeView(extraView);
            extraView = null;
        }
        if (indexChangeListener != null && currentStep != null){
            if (currentStep.type == typeSingleChoice || currentStep.type == typeTrueFalse || currentStep.type == typeInput){
                indexChangeListener.onIndexChanged(0, currentQuestionId, true);
            } else if (currentStep.type == typeFillBlank || currentStep.type == typeFillMulti || currentStep.type == typeFillSpecial) {
                List<EditableSpan> editableSpans = contentView.getEditableList();
                for (int i = 0; i < editableSpans.size(); i++) {
                    EditableSpan editableSpan = editableSpans.get(i);
                    if (TextUtils.isEmpty(editableSpan.getText())) {
                        // 让对应下标的空获取焦点
                        contentView.setFocus(editableSpan.getTabId());
                        if (indexChangeListener != null) {
                            indexChangeListener.onIndexChanged(editableSpan.getTabId()-1, currentQuestionId, isAllBlanksFilledExcept(editableSpan.getTabId()));
                        }
                        break;
                    }
                }
            }
        }
        // The number is the chain length from this step: with steps 2 → 3 and no step at 3's
        // nextStepId, step 2 is labelled "问题2:" and step 3 "问题1:".
        questionNoView.setText("问题" + getChainLength(currentQuestionId) + ":");

        // currentBlank is only looked up while it is still null; the target is the blank whose tab
        // id equals the first answer's itemId, or 1 when the step has no answers. If no such blank
        // exists, focus is left unchanged.
        if (currentBlank == null && currentStep != null) {
            int blankId = 1;
            if (currentStep.singleAnswers != null && currentStep.singleAnswers.size() > 0) {
                blankId = currentStep.singleAnswers.get(0).itemId;
            }
            currentBlank = contentView.findEditableByTabId(blankId);
            if (currentBlank != null) {
                contentView.setFocus(blankId);
            }
        }
    }

    @Override
    public void setAnswer(String answer) {

    }

    public void clearAnswer() {
        userAnswer = null;
    }

    @Override
    public CYSinglePageView.CoreTextBuilder getBuilder() {
        return null;
    }

    /**
     * Outcomes: returns false when waitingNext was pending, when a wrong answer goes without a
     * dialog, or when a final step is wrong or has no next step. It returns true after focusing an
     * empty blank, after advancing along a branch, after handing a correct final answer to
     * showAnswer, when nothing was chosen on a choice or input step, or after requesting a wrong
     * answer through the handler.
     */
    @Override
    public boolean validate() {
        hasAdvanced = false;
        if (waitingNext) {
            waitingNext = false;
            return false;
        }
        if (currentStep != null) {
            // A choice or input step with nothing selected returns true without saving or
            // checking, so nothing is recorded for it.
            if (currentStep.type == typeTrueFalse || currentStep.type == typeSingleChoice || currentStep.type == typeInput) {
                if (TextUtils.isEmpty(userAnswer)) {
                    return true;
                }
            } else if (currentStep.type == typeFillBlank || currentStep.type == typeFillMulti
                    || currentStep.type == typeFillSpecial) {
                // Example: blanks 1-4 with the edited span at position 2, and blanks 1 and 4
                // empty, picks 4; if only 1 is empty it picks 1; if only the edited span is empty
                // it picks that span; if none is empty the result is null and the answer is saved
                // and checked.
                List<EditableSpan> editableSpans = contentView.getEditableList();
                if (editableSpans != null) {
                    EditableSpan editableSpan = null;
                    // 优先取当前空之后的第一个空，其次取当前空之前的第一个空，最后取当前空本身
                    boolean findFirstEmpty = true;
                    EditableSpan firstEmpty = null;
                    EditableSpan secondEmpty = null;

                    EditableSpan labelSapn = null;
                    for (int i = 0; i < editableSpans.size(); i++) {
                        EditableSpan item = editableSpans.get(i);
                        // The span whose tab id equals CYPageView.FOCUS_TAB_ID is the one
                        // setResult writes into; it splits the list into blanks before and after
                        // it.
                        if (item.getTabId() == CYPageView.FOCUS_TAB_ID) {
                            if (TextUtils.isEmpty(item.getText())) {
                                labelSapn = item;
                            }
                            findFirstEmpty = false;
                            continue;
                        }
                        if (!findFirstEmpty && secondEmpty != null) {
                            break;
                        }
                        // Before that span only the first empty blank is kept; after it, the first
                        // empty blank is taken and the loop stops on the following iteration.
                        if ((!findFirstEmpty || firstEmpty == null) && TextUtils.isEmpty(item.getText())) {
                            if (findFirstEmpty) {
                                firstEmpty = item;
                            } else {
                                secondEmpty = item;
                            }
                        }
                    }

                    if (secondEmpty == null) {
                        if (firstEmpty != null) {
                            secondEmpty = firstEmpty;
                        } else {
                            secondEmpty = labelSapn;
                        }
                    }

                    editableSpan = secondEmpty;

                    // Moves focus to the chosen empty blank, scrolls to the right and bottom of
                    // its rectangle and returns true, so the step is not checked while a blank is
                    // still empty.
                    if (editableSpan != null && TextUtils.isEmpty(editableSpan.getText())) {
                        contentView.setFocus(editableSpan.getTabId());
                        if (editableSpan instanceof BlankCoreText) {
                            Rect rect = ((BlankCoreText) editableSpan).getBlockRect();
                            Logger.d("qifa", "rect.right: " + rect.right + ",rect.bottom:" + rect.bottom);
                            scrollView.smoothScrollTo(rect.right, rect.bottom);
                        }
                        if (indexChangeListener != null) {
                            indexChangeListener.onIndexChanged(editableSpan.getTabId()-1, currentQuestionId, isAllBlanksFilledExcept(editableSpan.getTabId()));
                        }
                        return true;
                    }


                }
            }

            // The answer is saved before it is checked, so wrong attempts are also kept in
            // stepAnswers.
            saveAnswer();

           // The stage starts at the step's progress and drops by one when the answer is wrong;
           // for example, a wrong answer at progress 3 leaves answerStage at 2 unless isCorrect
           // later holds.
           answerStage = currentStep.progress;
            answerValid = checkAnswer();
			if (!answerValid) {
                if (needShowOverDialog) {
                    // The handler gets the callback; its onPause, onResume or onNextStep decides
                    // what happens next, and this call then returns true.
                    answerHandler.requestAnswer(answerCallback);
                    answerStage--;
                    Logger.d("qifa", "error mAnswerStage: " + answerStage);
                } else {
                    answerStage--;
                    // Without a dialog the next validate call is consumed by waitingNext, and this
                    // call returns false.
                    waitingNext = true;
                    Logger.d("qifa", "error mAnswerStage: " + answerStage);
                    return false;
                }
            } else if (!currentStep.isLastStep) {
                // 答对下一步进行跳转
                if (currentStep.useSingleAnswer) {
                    // Single-answer steps branch through the fixed key "singleAnswer"; other steps
                    // use the chosen option as the key, so branchMap must hold an entry for every
                    // option that can be correct.
                    currentQuestionId = currentStep.branchMap.get("singleAnswer");
                } else {
                    currentQuestionId = currentStep.branchMap.get(userAnswer);
                }
                questionNoView.setText("问题" + getChainLength(currentQuestionId) + ":");
                currentStep = stepInfoMap.get(currentQuestionId);

                stepProgressValue = currentStep.progress;
                stepProgress.setStepProgress(stepProgressValue);
                clearAnswer();

                renderQuestion(contentView, null, currentStep);

                // Same focus rule as in refreshView: the blank at the first answer's itemId, or
                // tab 1; currentBlank is replaced even when it was already set.
                int blankId = 1;
                if (currentStep.singleAnswers != null && currentStep.singleAnswers.size() > 0) {
                    blankId = currentStep.singleAnswers.get(0).itemId;
                }
                currentBlank = contentView.findEditableByTabId(blankId);
                if (currentBlank != null) {
                    contentView.setFocus(blankId);
                    // Reports the focused blank to the index listener, if one is set.
                    if (indexChangeListener != null) {
                        indexChangeListener.onIndexChanged(currentBlank.getTabId()-1, currentQuestionId, isAllBlanksFilledExcept(currentBlank.getTabId()));
                    }
                }

                if (extraView != null) {
                    choiceContainer.removeView(extraView);
                    extraView = null;
                }
                // Only choice steps report index 0 here; the chosen options are attached later
                // through attachView.
                if (indexChangeListener != null && (currentStep.type == typeSingleChoice || currentStep.type == typeTrueFalse)) {
                    indexChangeListener.onIndexChanged(0, currentQuestionId, true);
                }

                hasAdvanced = true;

                return true;
            } else {
                // 委托外部进行答案显示，并回调进入下一步
                if (checkAnswer()) {
                    if (!questionInfo.isAnswered) {
                        questionInfo.isAnswered = true;
                    }
                    StepInfo nextStep = findNextStep(currentStep);
                    if (nextStep != null) {
                        answerHandler.showAnswer(answerCallback, nextStep, getChainLength(nextStep.stepId));
                        return true;
                    }
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Follows nextStepId and skips steps that need no new choice: single-answer steps, and
     * branching steps whose userChoice already has as many characters as there are branches with a
     * non-zero target. Example: branchMap {A:5, B:0, C:6} gives "AC"; userChoice "CA" has the same
     * length, so that step is skipped. Returns null when the chain ends.
     */
    private StepInfo findNextStep(StepInfo stepInfo) {
        StepInfo nextStep = stepInfoMap.get(stepInfo.nextStepId);
        if (nextStep != null) {
            // 这一步只有一个问题，直接下一步
            if (nextStep.useSingleAnswer) {
                nextStep = findNextStep(nextStep);
            } else {
                StringBuilder choice = new StringBuilder();
                Set<String> keys = nextStep.branchMap.keySet();
                for (String key : keys) {
                    if (nextStep.branchMap.get(key) == null || nextStep.branchMap.get(key) == 0) {
                        continue;
                    }
                    choice.append(key);
                }
                if (nextStep.userChoice != null && choice.length() == nextStep.userChoice.length()) {
                    nextStep = findNextStep(nextStep);
                }
            }
        }
        return nextStep;
    }

    /**
     * Counts steps from stepId along nextStepId links, this one included, until an id is missing
     * from the map; the links must not form a cycle or the loop never ends.
     */
    protected int getChainLength(int stepId) {
        StepInfo stepInfo = stepInfoMap.get(stepId);
        StepInfo nextStepInfo = null;
        int chainLength = 1;
        nextStepInfo = stepInfoMap.get(stepInfo.nextStepId);
        while (nextStepInfo != null) {
            nextStepInfo = stepInfoMap.get(nextStepInfo.nextStepId);
            chainLength += 1;
        }
        return chainLength;
    }

    /**
     * Matches entries by the string questionId, so each step question maps to at most one entry
     * found here.
     */
    private JSONObject findAnswerJson() {
        for (int i = 0; i < stepAnswers.length(); i++) {
            JSONObject answerJson = stepAnswers.optJSONObject(i);
            if (TextUtils.equals(answerJson.optString("questionId"), currentStep.questionId)) {
                return stepAnswers.optJSONObject(i);
            }
        }
        return null;
    }

    private void saveAnswer() {
        if (currentStep == null) {
            return;
        }
        // Choice answers are merged into one entry per question: a later attempt adds its option
        // to the earlier ones instead of appending another entry.
        if (currentStep.type == typeSingleChoice || currentStep.type == typeTrueFalse) {
            try {
                JSONObject answerJson = findAnswerJson();
                if (answerJson != null) {
                    JSONArray answerArray = new JSONArray();
                    String answer = answerJson.optString("answer");
                    // The "answer" value is a JSON array stored as a string, so it is parsed here
                    // and written back as a string below.
                    JSONArray blankJsons = new JSONArray(answer);
                    JSONObject blankObj = blankJsons.optJSONObject(0);
                    String oldChoice = blankObj.optString("choice") ;
                    blankObj.put("choice",
                                    encodeAnswer(oldChoice, userAnswer));
                    answerArray.put(blankObj);

                    answerJson.put("answer", answerArray.toString());

                    StringBuilder choices = new StringBuilder();
                    // userChoice collects every option tried without separators; for example, an
                    // old choice "A|B" and a new answer "C" give "ABC", which findNextStep
                    // compares by length.
                    if (oldChoice.contains("|")) {
                        String choiceParts[] = oldChoice.split("\\|");
                        for (String c : choiceParts) {
                            choices.append(c);
                        }
                        // 先保存原来用户选的选项，再加上新的
                        currentStep.userChoice = choices.toString() + userAnswer;
                    } else {
                        currentStep.userChoice = oldChoice + userAnswer;
                    }
                } else {
                    JSONArray answerArray = new JSONArray();
                    JSONObject blankObj = new JSONObject();
                    // The first choice answer is stored as a single blank with id "1", holding the
                    // raw choice as given by setResult.
                    blankObj.put("blank_id", "1");
                    blankObj.put("choice", userAnswer);
                    answerArray.put(blankObj);

                    JSONObject questionJson = new JSONObject();
                    questionJson.put("questionId", currentStep.questionId);
                    // The question id is written under both "questionId" and "questionID";
                    // findAnswerJson reads only the first.
                    questionJson.put("questionID", currentStep.questionId);
                    questionJson.put("answer", answerArray.toString());
                    questionJson.put("isAdapt", currentStep.isAdapted ? 1 : 0);
                    questionJson.put("redoAnswerID", currentStep.redoAnswerId == null ? "" : currentStep.redoAnswerId);
                    questionJson.put("spendTime", 0);

                    currentStep.userChoice = userAnswer;

                    stepAnswers.put(questionJson);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (currentStep.type == typeInput) {
            // Input answers store userAnswer, "1" or "0", directly as the answer string, one new
            // entry per save.
            try {
                JSONObject questionJson = new JSONObject();
                questionJson.put("questionId", currentStep.questionId);
                questionJson.put("questionID", currentStep.questionId);
                questionJson.put("answer", userAnswer);
                questionJson.put("isAdapt", currentStep.isAdapted ? 1 : 0);
                questionJson.put("redoAnswerID", currentStep.redoAnswerId == null ? "" : currentStep.redoAnswerId);
                questionJson.put("spendTime", 0);
                stepAnswers.put(questionJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (currentStep.type == typeFillBlank || currentStep.type == typeFillMulti
                || currentStep.type == typeFillSpecial) {
            JSONArray answerArray = new JSONArray();
            try {
                List<EditableSpan> editableSpans = contentView.getEditableList();
                // Each blank is saved with its tab id and current text, in the order returned by
                // getEditableList.
                for (int i = 0; i < editableSpans.size(); i++) {
                    EditableSpan editableSpan = editableSpans.get(i);
                    JSONObject blankObj = new JSONObject();
                    blankObj.put("blank_id", editableSpan.getTabId());
                    blankObj.put("content", editableSpan.getText());
                    answerArray.put(blankObj);
                }

                JSONObject questionJson = new JSONObject();
                questionJson.put("questionId", currentStep.questionId);
                questionJson.put("questionID", currentStep.questionId);
                questionJson.put("answer", answerArray.toString());
                questionJson.put("isAdapt", currentStep.isAdapted ? 1 : 0);
                questionJson.put("redoAnswerID", currentStep.redoAnswerId == null ? "" : currentStep.redoAnswerId);
                questionJson.put("spendTime", 0);

                stepAnswers.put(questionJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Logger.d("qifa", "答案=====" + stepAnswers.toString());
    }

    /**
     * Recomputes answerValid, and also reports true once a final step has been answered correctly,
     * even when the current step's check fails.
     */
    @Override
    public boolean isCorrect() {
        answerValid = checkAnswer();
		return answerValid || questionInfo.isAnswered;
    }

    public boolean hasAdvancedStep() {
        return hasAdvanced;
    }

    public boolean isCurrentCorrect() {
        return answerValid;
    }

    /**
     * Compares userAnswer or the blank texts with the step's singleAnswers; a missing step, or a
     * step type not handled below, counts as wrong.
     */
    public boolean checkAnswer() {
        boolean isCorrect = false;
        if (currentStep != null) {
            if (currentStep.type == typeSingleChoice) {
                List<ChoiceInfo> choiceList = currentStep.singleAnswers;
                if (choiceList != null && !choiceList.isEmpty()) {
                    Logger.d("qifa", "1mAnswer: " + userAnswer + ",singleAnswers.get(0).choices: " + choiceList.get(0).choices);
                    // With several correct options the choice is right when it appears in the
                    // string; for example, choices "A|C" accepts "C". A single option must match
                    // exactly.
                    if (choiceList.get(0).choices.contains("|")) {
                        if (userAnswer != null && choiceList.get(0).choices.contains(userAnswer)) {
                            isCorrect = true;
                        }
                    } else
                            if (TextUtils.equals(choiceList.get(0).choices, userAnswer)) {
                            isCorrect = true;
                        }
                } else {
                    isCorrect = false;
                }
            } else if (currentStep.type == typeTrueFalse) {
                List<ChoiceInfo> judgeList = currentStep.singleAnswers;
                if (judgeList != null && !judgeList.isEmpty()) {
                    if (judgeList.get(0).choices.contains("|")) {
                        // The "|" separators are removed from the stored choices themselves, so
                        // later checks see the joined form.
                        judgeList.get(0).choices = judgeList.get(0).choices.replace("|", "");
                    }
                    Logger.d("qifa", "7mAnswer: " + userAnswer + ",singleAnswers.get(0).choices: " + judgeList.get(0).choices);
                    if (TextUtils.equals(judgeList.get(0).choices, PhoneValidator.normalize(userAnswer))) {
                        isCorrect = true;
                    }
                }
            } else if (currentStep.type == typeInput) {
                // An empty correctAnswer always counts as wrong; otherwise it must equal "1" or
                // "0" exactly as set by setResult.
                if (!TextUtils.isEmpty(currentStep.correctAnswer)) {
                    isCorrect = currentStep.correctAnswer.equals(userAnswer);
                }
            } else if (currentStep.type == typeFillBlank || currentStep.type == typeFillSpecial
                    || currentStep.type == typeFillMulti) {
                List<ChoiceInfo> answerList = currentStep.singleAnswers;
                Set<String> possibleAnswers = new HashSet<>();
                if (answerList != null && !answerList.isEmpty()) {
                    // 按备选答案的序号，把每个空对应的答案拼成一组完整答案
                    String answerStrings[] = answerList.get(0).answer.split("\\|");
                    for (int i = 0; i < answerStrings.length; i++) {
                        String newAnswer = "";
                        for (int j = 0; j < answerList.size(); j++) {
                            String answers[] = answerList.get(j).answer.split("\\|");
                            if (i < answers.length) {
                                newAnswer += answers[i] + "|";
                            } else {
                                newAnswer += " |";
                            }
                        }
                        possibleAnswers.add(newAnswer);
                    }
                }
                List<EditableSpan> inputSpans = contentView.getEditableList();
                String myAnswer = "";
                for (int i = 0; i < inputSpans.size(); i++) {
                    // Blank texts are joined in list order with a trailing "|", so singleAnswers
                    // must be ordered like the blanks; for example, texts "3" and "4" give "3|4|",
                    // which matches.
                    myAnswer += inputSpans.get(i).getText() + "|";
                }
                isCorrect = possibleAnswers.contains(myAnswer);
            }
        }
        return isCorrect;
    }

    /**
     * Stage reported by getAnswer when the question is not correct; validate sets it from the
     * step's progress and lowers it after a wrong answer.
     */
    private int answerStage = 1;
    @Override
    public String getAnswer() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("answerStage", isCorrect() ? 3 : answerStage);
            jsonObject.put("stepQuestionList", stepAnswers);
        } catch (JSONException e){
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    @Override
    public void setResult(String userChoice, boolean reset) {
        Logger.d("qifa ", "value: " + userChoice);
        if (currentStep == null) {
            return;
        }

        if (currentStep.type == typeSingleChoice || currentStep.type == typeTrueFalse) {
            userAnswer = userChoice;
        } else if (currentStep.type == typeInput) {
            // userAnswer is set from the key before it is applied to the text: "√" gives "1", and
            // any other key, "delete" included, gives "0".
            userAnswer = TextUtils.equals(userChoice, "√") ? "1" : "0";
            TextSpanInfo info = contentView.getPageBlock().getTextEnv().getEditableValue(CYPageView.FOCUS_TAB_ID);
            String oldText = "";
            if (info != null) {
                oldText = info.getText();
            }
            if (!TextUtils.equals(userChoice, "delete")) {
                userChoice = reset ? userChoice : oldText + userChoice;
                contentView.setEditableText(CYPageView.FOCUS_TAB_ID, userChoice);
            } else {
                // Deleting from an empty text does nothing, which avoids a substring with a
                // negative end.
                if (!TextUtils.isEmpty(oldText)) {
                    contentView.setEditableText(CYPageView.FOCUS_TAB_ID, oldText.substring(0, oldText.length() - 1));
                }
            }
        } else if (currentStep.type == typeFillBlank || currentStep.type == typeFillMulti
                || currentStep.type == typeFillSpecial) {
            TextSpanInfo info = contentView.getPageBlock().getTextEnv().getEditableValue(CYPageView.FOCUS_TAB_ID);
            String oldText = "";
            if (info != null) {
                oldText = info.getText();
            }
            if (!TextUtils.equals(userChoice, "delete")) {
                userChoice = reset ? userChoice : oldText + userChoice;
                contentView.setEditableText(CYPageView.FOCUS_TAB_ID, userChoice);
            } else {
                if (!TextUtils.isEmpty(oldText)) {
                    contentView.setEditableText(CYPageView.FOCUS_TAB_ID, oldText.substring(0, oldText.length() - 1));
                }
            }
        }
    }

    @Override
    public void setIndexChangeListener(AnswerableQuestion.OnIndexChangeListener listener) {
        this.indexChangeListener = listener;
    }

    @Override
    public void setNextClickListener(AnswerableQuestion.OnNextClickListener listener) {
        this.nextClickListener = listener;
    }

    @Override
    public void reset() {
    }

    @Override
    public boolean isAnswered() {
        // True for choice steps whatever has been chosen; every other step type gives false.
        return currentStep != null && (currentStep.type == typeSingleChoice || currentStep.type == typeTrueFalse);
    }

    @Override
    public void attachView(View choiceView) {
        // Only choice steps take the view; for any other step type it is ignored and extraView
        // stays unchanged.
        if (currentStep != null && (currentStep.type == typeSingleChoice || currentStep.type == typeTrueFalse)) {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            extraView = choiceView;
            choiceContainer.addView(choiceView, params);
        }
    }

    @Override
    public int getCorrectScore() {
        return 0;
    }

    /**
     * True when every blank other than tabId has text, or when there is no blank list; for
     * example, blanks 1 and 3 filled with 2 empty gives true for tabId 2 and false for tabId 1.
     */
    protected boolean isAllBlanksFilledExcept(int tabId){
        boolean result = false;
        List<EditableSpan> editableSpans = contentView.getEditableList();
        if (editableSpans != null) {
            for (int i = 0; i < editableSpans.size(); i++) {
                EditableSpan editableSpan = editableSpans.get(i);
                if (TextUtils.isEmpty(editableSpan.getText()) && editableSpan.getTabId() != tabId) {
                    return result;
                }
            }
        }
        return true;
    }

    // 把原有选项并入新选项，整理后用“|”分隔
    private String encodeAnswer(String oldChoice, String answer) {
        if (!TextUtils.isEmpty(oldChoice)) {
            String[] parts = oldChoice.split("\\|");
            for (int i = 0; i < parts.length; i++) {
                answer = answer + parts[i];
            }
            char[] chars = PhoneValidator.normalize(answer).toCharArray();
            String encoded = "";
            for (int i = 0; i < chars.length; i++) {
                if (i == 0) {
                    encoded = encoded + chars[i];
                } else {
                    encoded = encoded + "|" + chars[i];
                }
            }
            answer = encoded;
        }
        return answer;
    }

    /**
     * Returns the map itself, the same one held by the QuestionInfo passed to createView.
     */
    public HashMap<Integer, StepInfo> getStepInfo() {
        return stepInfoMap;
    }

    /**
     * Blank focused at the start of a step; it stays null when no blank has the chosen tab id.
     */
    protected EditableSpan currentBlank;

    /**
     * Given to the AnswerHandler so it can resume this view: onNextStep switches steps, while
     * onPause and onResume arm waitingNext and trigger the next-click listener.
     */
    public interface AnswerCallback {
        void onPause();

        void onNextStep(StepInfo stepInfo);

        void onResume();
    }

    /**
     * requestAnswer is called for a wrong answer when the dialog is enabled; showAnswer is called
     * for a correct final answer, with the next step and its chain-length number.
     */
    public interface AnswerHandler {
        void requestAnswer(AnswerCallback callback);

        void showAnswer(AnswerCallback callback, StepInfo nextStep, int questionNo);
    }

    /** An option of a step as the question lists it. */
    public static class ExtraInfo implements Serializable {
        public String key;
        public String value;
        public String tip;
        public int order;
        public String hint;
    }

    public static class StepOption implements Serializable {
        public String optionId;
        public String label;
        public int order;
        public String content;
        public String extra;
    }

    /**
     * itemId matches a blank's tab id and the "id" in its content; answer holds "|"-separated
     * alternatives for blanks, and choices holds the correct options for choice steps.
     */
    public static class ChoiceInfo implements Serializable {
        public int itemId;
        public String choices;
        public String answer;
        public String explanation;
        public String extraText;

        @Override
        public boolean equals(Object o) {
            boolean result = true;
            if (this != o) {
                ChoiceInfo other = (ChoiceInfo) o;
                if (itemId <= 0 || itemId != other.itemId || answer == null || !answer.equals(other.answer)) {
                    result = false;
                }
            }
            return result;
        }
    }

    /**
     * Serializable description of one step, linked to the others by nextStepId and branchMap; this
     * view also writes userChoice into it.
     */
    public static class StepInfo implements Serializable {
        public String subject;
        public int score;
        public int duration;
        public String answerText;
        public String explanation;
        public String correctAnswer;
        public String redoAnswerId;
        public boolean isRedo;
        public String questionId;
        public int stepId;
        public int progress;
        public boolean isAdapted;
        public int stepIndex;
        public String stepName;
        /**
         * Options chosen so far with no separators, built by saveAnswer and compared by length in
         * findNextStep.
         */
        public String userChoice;
        public String content;
        public int type;
        public String title;
        public boolean showAnalysis;
        /**
         * Id of the following step in the chain; an id missing from the map ends the chain in
         * getChainLength and findNextStep.
         */
        public int nextStepId;
        public boolean isLastStep;
        public boolean isRequired;
        public boolean isOptional;
        public boolean useSingleAnswer;
        public String analysis;
        public String hint;
        public String remark;
        public String extraText;
        public String extraData;
        public List<StepOption> options = new ArrayList<>();
        /**
         * Maps a chosen option, or "singleAnswer" for single-answer steps, to the step id to go to
         * next; findNextStep ignores entries whose target is null or 0.
         */
        public Map<String, Integer> branchMap = new HashMap<>();
        /** The pupil's first answers. */
        public List<ChoiceInfo> choiceList = new ArrayList<>();
        /** The pupil's current answers. */
        public List<ChoiceInfo> answerList = new ArrayList<>();
        public List<ExtraInfo> extraInfos = new ArrayList<>();
        // Details of the step that the converters copy along with it.
        public int level;
        public int sortOrder;
        public int maxScore;
        public String subType;
        public boolean isMultiple;
        public boolean isHidden;
        public String hintText;
        public String tipText;
        public String sourceText;
        public String tag;
        public String label;
        public String explain;
        /**
         * Correct answers per blank or option; the first entry decides choice checks, branching
         * and which blank gets focus first.
         */
        public List<ChoiceInfo> singleAnswers = new ArrayList<>();
    }

    /**
     * Question-level data: text becomes the title, currentId picks the first step shown, and
     * isAnswered is set once a final step is answered correctly.
     */
    public static class QuestionInfo {
        public String text;
        public boolean isAnswered;
        public int questionType;
        public int currentId;
        public int score;
        public String questionId;
        public List<String> stepKeys = new ArrayList<>();
        public int stageCount;
        public int firstStepId;
        public String tag;
        public HashMap<Integer, StepInfo> stepInfoMap = new HashMap<>();
    }
}
