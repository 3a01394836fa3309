/*
 * Drives fill-in-the-blank questions and the judge and choice types that share this view. The
 * question markup is built by a QuestionTextView inside a ScrollView, whose editable list is
 * sorted by tab id so list order is tab order; blanks are BlankCoreText blocks, some drawn with a
 * circular frame. setResult edits the focused blank's text, while validate and moveToNext move
 * focus to another blank, scroll it into view and report its tab id less one and a flag to the
 * index listener. getAnswer, setAnswer and isCorrect branch on data.type: judge and choice types
 * use a "1" or "0" string built from inputText, others a JSON array of blank ids and contents.
 * createView must run before these, since data and builder are set there.
 */
package com.cyvorio.rc.commons.player.question;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.widget.ScrollView;

import com.solsabex.coretext.CYPageView;
import com.solsabex.coretext.CYSinglePageView;
import com.solsabex.coretext.TextBuilder;
import com.solsabex.coretext.blocks.Alignment;
import com.solsabex.coretext.blocks.Block;
import com.solsabex.coretext.blocks.EditFace;
import com.solsabex.coretext.blocks.EditableSpan;
import com.solsabex.coretext.event.FocusEventListener;
import com.solsabex.coretext.model.TextSpanInfo;
import com.solsabex.coretext.model.Units;
import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.base.coretext.BlankCoreText;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.commons.BlockFactory;
import com.cyvorio.rc.commons.FocusFrame;
import com.cyvorio.rc.commons.service.QuestionTypeProvider;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FillBlankQuestionView implements AnswerableQuestion<FillBlankQuestionView.BlankQuestionData> {
    private QuestionTextView questionText;
    private Context context;
    private BlankQuestionData data;
    /**
     * Set by createView, validate, moveToNext and the focus listener; read by setAnswer and
     * isLastFocused.
     */
    private EditableSpan focusedBlock;
    private BlockFactory.EditMode question;
    private ScrollView scrollView;
    private QuestionTypeProvider typeManager;
    /**
     * Raw keyboard input, stored only for judge and choice types and mapped to "1" or "0" by
     * getAnswer.
     */
    private String inputText;

    private AnswerableQuestion.OnIndexChangeListener indexChangeListener;
    private CYSinglePageView.CoreTextBuilder builder;


    public FillBlankQuestionView(Context context, BlockFactory.EditMode question) {
        this.context = context;
        initViews();
        this.question = question;
        // Looked up by service name on the app instance; isJudge and every type check call into
        // it.
        typeManager = (QuestionTypeProvider) BaseApp.getInstance()
                .getSystemService("com.cyvorio.questionType");
    }

    /**
     * 初始化View
     */
    private void initViews() {
        scrollView = new ScrollView(context);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setHorizontalScrollBarEnabled(false);
        questionText = new QuestionTextView(context) {
            @Override
            public List<EditableSpan> collectEditableList() {
                // Sorting by ascending tab id makes list position match tab order, which
                // moveToNext, isLastFocused and isCorrect rely on; tabs 3, 1, 2 become 1, 2, 3.
                List<EditableSpan> spans = super.collectEditableList();
                // blanks are kept in tab order
                Collections.sort(spans, new Comparator() {
                    @Override
                    public int compare(Object lhs, Object rhs) {
                        return compareByTabId((EditableSpan) lhs, (EditableSpan) rhs);
                    }

                    public int compareByTabId(EditableSpan lhs, EditableSpan rhs) {
                        return lhs.getTabId() - rhs.getTabId();
                    }
                });
                return spans;
            }
        };
        // Left and right padding are subtracted from the screen width in createView to get the
        // page width.
        scrollView.setPadding(20 * Units.ONE_DP, 20 * Units.ONE_DP, 20 * Units.ONE_DP, 30 * Units.ONE_DP);
        scrollView.addView(questionText);
        questionText.setFocusEventListener(focusListener);
    }

    @Override
    public CYSinglePageView.CoreTextBuilder getBuilder() {
        return builder;
    }

    @Override
    public View createView(BlankQuestionData data) {
        this.data = data;
        // Layout width is the full screen width less the scroll view's horizontal padding.
        int layoutWidth = this.context.getResources().getDisplayMetrics().widthPixels
                - this.scrollView.getPaddingLeft() - this.scrollView.getPaddingRight();
        // With a 1080 px screen and ONE_DP of 3, layoutWidth is 1080 − 60 − 60 = 960, the page
        // width used below.
        this.builder = this.questionText.getBuilder(data.content);
        this.builder.setBlockFactory(new BlockFactory() {
            @Override
            protected <T extends Block> T createBlock(TextBuilder builder, String verb, String width) {
                if ("blank".equals(verb)) {
                    return (T) new BlankCoreText(builder, width) {
                        @Override
                        public void setX(int x) {
                            // A Style_MONOPOLY blank asked for x 0 is centred instead, e.g. page
                            // width 960 and block width 200 give x 380.
                            if ((getAlignStyle() == Block.AlignStyle.Style_MONOPOLY) && x == 0) {
                                x = (getTextEnv().getPageWidth() - getWidth()) / 2;
                            }
                            super.setX(x);
                        }

                        @Override
                        protected EditFace createEditFace(TextBuilder builder, EditableSpan span) {
                            // 小于、大于、等于、加减乘除
                            if (data != null && data.answers != null) {
                                // The blank's own content is parsed as JSON to get its id, and the
                                // answer with that id decides the face: if its first alternative
                                // before "|" is exactly one of > < = + - × ÷, the blank gets a
                                // circular FocusFrame. The first matching id ends the search
                                // either way, and content that is not JSON never matches, leaving
                                // the default face. E.g. answer "+|plus" gives a circle, "12" the
                                // default.
                                for (int i = 0; i < data.answers.size(); i++) {
                                    BlankAnswer answer = data.answers.get(i);
                                    JSONObject jsonObject = null;
                                    try {
                                        jsonObject = new JSONObject(getContent());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    if (jsonObject != null && answer.id == jsonObject.optInt("id", -1)) {
                                        String[] pieces = answer.answer.split("\\|");
                                        String partAnswer = pieces[0];
                                        if (!TextUtils.isEmpty(partAnswer) && partAnswer.matches("^[><=+\\-×÷]{1}$")) {
                                            FocusFrame panel = new FocusFrame(builder, this,
                                                    FocusFrame.FrameShape.CIRCLE);
                                            return panel;
                                        } else {
                                            break;
                                        }
                                    }
                                }
                            }
                            return super.createEditFace(builder, span);
                        }
                    };
                } else if ("para_begin".equals(verb)) {
                    // para_begin blocks take their style from the EditMode given at construction;
                    // other verbs use the base factory.
                    return (T) createStyledBlock(question, builder, width);
                }
                return super.createBlock(builder, verb, width);
            }
        }).setPageWidth(layoutWidth).build();

        List<EditableSpan> spans = this.questionText.getEditableList();

        // Focus goes to the first blank with no text, and the listener learns its tab id less one
        // and whether all other blanks are filled.
        for (int i = 0; i < spans.size(); i++) {
            EditableSpan span = spans.get(i);
            if (TextUtils.isEmpty(span.getText())) {
                this.questionText.setFocus(span.getTabId());
                if (indexChangeListener != null) {
                    indexChangeListener.onIndexChanged(span.getTabId() - 1, 0, isAllFilledExcept(span.getTabId()));
                }
                break;
            }
        }

        // focusedBlock is set to the first span in tab order, not to the blank focused above.
        if (!spans.isEmpty()) {
            this.focusedBlock = spans.get(0);
        }
        return this.scrollView;
    }

    @Override
    public boolean validate() {
        // Three candidates are collected: firstRequiredBlock is the first empty span before the
        // focused one, focusedEmptyBlock is the focused span if empty, and firstEmptyBlock is the
        // first empty span after it. The span whose tab id equals CYPageView.FOCUS_TAB_ID counts
        // as focused; if none does, the whole list is the first scan.
        EditableSpan firstRequiredBlock = null, firstEmptyBlock = null, focusedEmptyBlock = null;

        List<EditableSpan> spans = this.questionText.getEditableList();
        if (spans == null) {
            return false;
        } else {
            boolean firstScan = true;
            for (int i = 0; i < spans.size(); i++) {
                EditableSpan span = spans.get(i);
                if (span.getTabId() == CYPageView.FOCUS_TAB_ID) {
                    firstScan = false;
                    if (TextUtils.isEmpty(span.getText())) {
                        focusedEmptyBlock = span;
                    }
                } else if (firstScan || firstEmptyBlock == null) {
                    // After the focused span this branch runs only until firstEmptyBlock is set,
                    // and the next span then breaks the loop.
                    if (TextUtils.isEmpty(span.getText())) {
                        if (!firstScan) {
                            firstEmptyBlock = span;
                        } else if (firstRequiredBlock == null) {
                            firstRequiredBlock = span;
                        }
                    }
                } else {
                    break;
                }
            }
            // an empty blank after the focus comes first, then one before it, then the focused one
            if (firstEmptyBlock == null) {
                // With blanks 1 to 4, focus on 2 and blanks 1 and 4 empty, blank 4 is chosen; with
                // only 1 empty, blank 1; with only 2 empty, blank 2; with none empty, false is
                // returned.
                if (firstRequiredBlock != null) {
                    firstEmptyBlock = firstRequiredBlock;
                } else {
                    firstEmptyBlock = focusedEmptyBlock;
                }
            }
            if (firstEmptyBlock != null && TextUtils.isEmpty(firstEmptyBlock.getText())) {
                this.questionText.setFocus(firstEmptyBlock.getTabId());
                if (firstEmptyBlock instanceof BlankCoreText) {
                    Rect rect = firstEmptyBlock.getBlockRect();
                    // If the blank is above the current scroll position, scroll to its top;
                    // if it is below the visible area, scroll so its bottom edge comes into view.
                    int visibleHeight = this.scrollView.getHeight() - this.scrollView.getPaddingTop()
                            - this.scrollView.getPaddingBottom();
                    // With scrollY 500 and a blank ending at 300 the view scrolls up to the
                    // blank's top; with scrollY 0, visibleHeight 800 and a bottom at 1000 it
                    // scrolls to 200, bringing the bottom edge to the bottom of the view.
                    if (this.scrollView.getScrollY() > rect.bottom) {
                        this.scrollView.smoothScrollTo(rect.right, rect.top);
                    } else if (rect.bottom > this.scrollView.getScrollY() + visibleHeight) {
                        this.scrollView.smoothScrollTo(rect.right, rect.bottom - visibleHeight);
                    }
                }
                this.focusedBlock = firstEmptyBlock;
                if (indexChangeListener != null) {
                    // The listener receives the blank's tab id less one and whether every other
                    // blank is filled; true then tells the caller an empty blank remained.
                    indexChangeListener.onIndexChanged(firstEmptyBlock.getTabId() - 1, 0, isAllFilledExcept(firstEmptyBlock.getTabId()));
                }
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    public boolean isAnswered() {
        return false;
    }

    public boolean moveToNext() {
        List<EditableSpan> spans = questionText.getEditableList();
        if (spans == null) {
            return false;
        }
        // With no focused span currentPos stays −1 and focus moves to the first span; with focus
        // on the last span, or an empty list, the method returns false.
        int currentPos = -1;
        for (int i = 0; i < spans.size(); i++) {
            EditableSpan span = spans.get(i);
            if (span.getTabId() == CYPageView.FOCUS_TAB_ID) {
                currentPos = i;
                break;
            }
        }
        if (currentPos < spans.size() - 1) {
            EditableSpan nextBlock = spans.get(currentPos + 1);
            if (nextBlock != null) {
                questionText.setFocus(nextBlock.getTabId());
                if (nextBlock instanceof BlankCoreText) {
                    Rect rect = nextBlock.getBlockRect();
                    // Unlike validate, a blank not above the scroll position is scrolled to its
                    // bottom coordinate rather than to bottom less visible height.
                    if (this.scrollView.getScrollY() > rect.bottom) {
                        this.scrollView.smoothScrollTo(rect.right, rect.top);
                    } else {
                        this.scrollView.smoothScrollTo(rect.right, rect.bottom);
                    }
                }
                this.focusedBlock = nextBlock;
                if (indexChangeListener != null) {
                    // focusedBlock is updated first, so isLastFocused here reports whether the
                    // newly focused blank is the last in tab order.
                    indexChangeListener.onIndexChanged(nextBlock.getTabId() - 1, 0, isLastFocused());
                }
                return true;
            }
            return false;
        } else {
            return false;
        }
    }

    /** Judge questions: the judge type and 27, which parses and takes the judge keyboard as 5 does. */
    private boolean isJudge() {
        // Reads data and typeManager, so it needs createView to have run.
        return data.type == typeManager.getJudgeType() || data.type == 27;
    }

    @Override
    public boolean isCorrect() {
        boolean correct = false;
        if (!(isJudge() || data.type == typeManager.getChoiceType())) {
            List<BlankAnswer> answers = this.data.answers;

            Set<String> correctAnswers = new HashSet<String>();

            if (answers != null && !answers.isEmpty()) {
                // Each answer holds alternatives split by "|"; the i-th alternative of every blank
                // is joined into one string ending in "|", with " " where a blank has fewer
                // alternatives, and the first blank's alternative count sets how many strings
                // exist. E.g. "3|three" and "4" give "3|4|" and "three| |".
                String[] subAnswers = answers.get(0).answer.split("\\|");
                for (int i = 0; i < subAnswers.length; i++) {
                    String answer = "";
                    for (int j = 0; j < answers.size(); j++) {
                        String[] subAnswersOfAnswer = answers.get(j).answer.split("\\|");
                        if (i < subAnswersOfAnswer.length) {
                            answer += (subAnswersOfAnswer[i]) + "|";
                        } else {
                            answer += " |";
                        }
                    }
                    correctAnswers.add(answer);
                }
            }

            String answer = "";
            List<EditableSpan> blocks = questionText.getEditableList();
            // The learner's texts are joined the same way in tab order, so "3" and "4" give "3|4|"
            // and match; alternatives are matched position by position and never mixed across
            // strings.
            for (int i = 0; i < blocks.size(); i++) {
                EditableSpan block = blocks.get(i);
                answer += block.getText() + "|";
            }
            correct = correctAnswers.contains(answer);

        } else {
            // Judge and choice types compare data.correctAnswer with the "1" or "0" from
            // getAnswer; an empty correctAnswer keeps the result false.
            if (!TextUtils.isEmpty(data.correctAnswer)) {
                correct = data.correctAnswer.equals(getAnswer());
            }
        }
        return correct;
    }

    @Override
    public int getCorrectScore() {
        return 0;
    }

    /**
     * type selects the branch in getAnswer, setAnswer and isCorrect; correctAnswer is only read
     * for judge and choice types.
     */
    public static class BlankQuestionData {
        public int type;
        public List<BlankAnswer> answers;
        public String correctAnswer;
        public String content;
    }

    public static class BlankAnswer implements Serializable {
        public int id;
        public String answer;
        public String hint;
        public String extra;

        /**
         * Equal only when two distinct answers share a positive id and the same non-null answer
         * text.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            BlankAnswer other = (BlankAnswer) o;
            return id > 0 && id == other.id && answer != null && answer.equals(other.answer);
        }
    }

    @Override
    public String getAnswer() {
        if (isJudge() || data.type == typeManager.getChoiceType()) {
            if(TextUtils.isEmpty(inputText)){
                // Null or empty inputText is returned as it is; "√" maps to "1" and any other
                // input to "0".
                return inputText;
            }
            return "√".equals(inputText) ? "1" : "0";
        } else {
            JSONArray jsonAnswer = new JSONArray();
            try {
                List<EditableSpan> blocks = this.questionText.getEditableList();
                for (int i = 0; i < blocks.size(); i++) {
                    EditableSpan block = blocks.get(i);
                    String blockTxt = block.getText();
                    // Empty blanks are left out and contents trimmed, e.g. blank 1 holding " 12 "
                    // gives [{"blank_id":1,"content":"12"}].
                    if (!TextUtils.isEmpty(blockTxt)) {
                        JSONObject json = new JSONObject();
                        json.put("blank_id", block.getTabId());
                        json.put("content", blockTxt.trim());
                        jsonAnswer.put(json);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonAnswer.toString();
        }
    }


    @Override
    public void setAnswer(String answer) {
        if (!TextUtils.isEmpty(answer)) {
            if(isJudge()) {
                // A judge answer is written as "√" for "1" and "×" otherwise into focusedBlock,
                // and nothing happens while that is null.
                if(focusedBlock != null) {
                    focusedBlock.setText(TextUtils.equals(answer, "1") ? "√":"×");
                }
            } else {
                CYSinglePageView.CoreTextBuilder editMode = builder;
                try {
                    JSONArray jsonArray = new JSONArray(answer);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
                        // A missing blank_id reads as 0; an element without "content" stops the
                        // loop at the exception, keeping the blanks written before it.
                        int spanId = jsonObject.optInt("blank_id");
                        String content = jsonObject.getString("content");
                        editMode.setEditableText(spanId, content);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // After restoring, the listener is told the focused blank's tab id less one and
            // whether all other blanks are filled.
            if(indexChangeListener != null && focusedBlock != null) {
                int focused = focusedBlock.getTabId();
                indexChangeListener.onIndexChanged(focused - 1, 0, isAllFilledExcept(focused));
            }
        }
    }

    @Override
    public void setResult(String input, boolean insert) {
        if (isJudge() || data.type == typeManager.getChoiceType()) {
            inputText = input;
        }
        BlankCoreText whichBlock = null;
        if (whichBlock != null && whichBlock.getTextLength() == 1) {
            insert = true;
        }
        // The current text is read from the page's editable keyed by CYPageView.FOCUS_TAB_ID, with
        // null read as "".
        TextSpanInfo span = questionText.getPageBlock().getTextEnv().getEditableValue(CYPageView.FOCUS_TAB_ID);
        String currentText = "";
        if (span != null) {
            currentText = span.getText();
        }
        // Input is appended unless insert is set, in which case it replaces the text: "12" plus
        // "3" gives "123", or "3" with insert. "delete" drops the last character, "123" becoming
        // "12", and does nothing on empty text.
        if (!TextUtils.equals(input, "delete")) {
            if (!insert) {
                currentText += input;
            } else {
                currentText = input;
            }
            questionText.setEditableText(CYPageView.FOCUS_TAB_ID, currentText);
        } else if (!TextUtils.isEmpty(currentText)) {
            currentText = currentText.substring(0, currentText.length() - 1);
            questionText.setEditableText(CYPageView.FOCUS_TAB_ID, currentText);
        }
        if (whichBlock != null && !TextUtils.isEmpty(whichBlock.getText())
                && whichBlock.getTextLength() == 1) {
            validate();
        }

    }

    @Override
    public void reset() {

    }

    @Override
    public void attachView(View inputContent) {

    }

    @Override
    public void setIndexChangeListener(AnswerableQuestion.OnIndexChangeListener listener) {
        this.indexChangeListener = listener;
    }

    private FocusEventListener focusListener = new FocusEventListener() {
        @Override
        public void onFocusChange(boolean gain, int index) {
            // Only a gain updates focusedBlock, but the listener hears every change, gain or loss,
            // with index less one.
            if (gain) {
                FillBlankQuestionView.this.focusedBlock = FillBlankQuestionView.this.questionText.findEditableByTabId(index);
            }

            if (FillBlankQuestionView.this.indexChangeListener != null) {
                FillBlankQuestionView.this.indexChangeListener.onIndexChanged(index - 1, 0,
                                isAllFilledExcept(index));
            }
        }

        @Override
        public void onClick(int index) {

        }
    };

    @Override
    public void setNextClickListener(AnswerableQuestion.OnNextClickListener listener) {

    }

    /**
     * Returns true when every span other than the one with the given tab id has text, e.g. tabs 1
     * to 3 with only 2 empty gives true for 2 and false for 3; a null list gives true.
     */
    public boolean isAllFilledExcept(int index) {
        List<EditableSpan> spans = this.questionText.getEditableList();

        if (spans != null) {
            for (int i = 0; i < spans.size(); i++) {
                EditableSpan span = spans.get(i);
                if (TextUtils.isEmpty(span.getText()) && span.getTabId() != index) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Compares the last span in tab order with focusedBlock by tab id; a null list or null
     * focusedBlock gives false, and a non-empty list is expected otherwise.
     */
    public boolean isLastFocused() {
        List<EditableSpan> spans = questionText.getEditableList();
        if (spans != null && focusedBlock != null) {
            EditableSpan lastSpan = spans.get(spans.size() - 1);
            return lastSpan.getTabId() == focusedBlock.getTabId();
        }
        return false;
    }

    public int getEditableCount() {
        List<EditableSpan> spans = this.questionText.getEditableList();
        // A null list counts as zero.
        return spans != null ? spans.size() : 0;
    }
}
