/*
 * Lays out an equation question in a QuestionTextView wrapped in a ScrollView and lets the learner
 * fill its editable spans from a keyboard. setResult applies each key to the span that has focus:
 * "delete" removes text, "break_line" adds a line while fewer than maxSteps editable spans exist,
 * and anything else is inserted. getAnswer wraps the text of editable 20002 in a one-element JSON
 * array, which validate checks for its "=" layout and getCorrectScore splits into steps for
 * AnswerChecker; isCorrect needs a score above 50. createView must run first, since builder and
 * data are only set there.
 */
package com.cyvorio.rc.commons.player.question;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ScrollView;

import com.solsabex.coretext.CYSinglePageView;
import com.solsabex.coretext.blocks.EditableSpan;
import com.solsabex.coretext.event.FocusEventListener;
import com.solsabex.coretext.model.TextSpanInfo;
import com.solsabex.coretext.model.Units;
import com.solsabex.framework.utils.ToastUtil;
import com.cyvorio.base.coretext.BlankCoreText;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.commons.BlockFactory;
import com.cyvorio.rc.commons.dialog.AnswerChecker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EquationQuestionView implements AnswerableQuestion<EquationQuestionView.EquationQuestionData> {

    private BlockFactory.EditMode question;
    private OnIndexChangeListener indexChangeListener;

    private ScrollView scrollView;
    private QuestionTextView questionText;
    private Context context;
    private EditableSpan focusedBlock;
    /**
     * Caps the count of editable spans in setResult and is also written into editable 20003 as
     * text when the view is built.
     */
    private int maxSteps = 5;

    private CYSinglePageView.CoreTextBuilder builder;

    private EquationQuestionData data;


    public EquationQuestionView(Context context, BlockFactory.EditMode question) {
        this.context = context;
        // initViews reads only context, so running it before question is assigned is harmless;
        // focusListener is already set because field initialisers run before the constructor body.
        initViews();
        this.question = question;
    }

    /**
     * 初始化View
     */
    private void initViews() {
        // The ScrollView is what createView returns, with questionText as its single child.
        scrollView = new ScrollView(context);
        scrollView.setVerticalScrollBarEnabled(true);
        scrollView.setHorizontalScrollBarEnabled(false);
        questionText = new QuestionTextView(context);
        scrollView.setPadding(20 * Units.ONE_DP, 20 * Units.ONE_DP, 20 * Units.ONE_DP, 0);
        scrollView.addView(questionText);
        questionText.setFocusEventListener(focusListener);
    }

    @Override
    public CYSinglePageView.CoreTextBuilder getBuilder() {
        return builder;
    }

    @Override
    public View createView(EquationQuestionData data) {
        this.data = data;
        this.builder = this.questionText.getBuilder(data.content);
        this.builder.setEditableText(20003, this.maxSteps + "");
        this.builder.build();

        // Focus goes to the first editable span, and the listener gets its tab id less one, so tab
        // 1 becomes index 0. With no editable span neither focus nor listener is touched.
        List<EditableSpan> spans = this.questionText.getEditableList();
        for (int i = 0; i < spans.size(); i++) {
            EditableSpan span = spans.get(i);
            if (!span.isEditable()) {
                continue;
            }
            this.questionText.setFocus(span.getTabId());
            this.focusedBlock = span;

            if (indexChangeListener != null) {
                indexChangeListener.onIndexChanged(span.getTabId() - 1, 0, true);
            }
            break;
        }
        return scrollView;
    }

    @Override
    public void attachView(View inputContent) {
        // 不需要附加View
    }

    /**
     * Only focus gain updates focusedBlock; on loss it keeps the last span.
     */
    private FocusEventListener focusListener = new FocusEventListener() {
        @Override
        public void onFocusChange(boolean gain, int index) {
            if (gain) {
                EquationQuestionView.this.focusedBlock = EquationQuestionView.this.questionText.findEditableByTabId(index);
            }
        }

        @Override
        public void onClick(int index) {

        }
    };

    @Override
    public boolean isAnswered() {
        return false;
    }

    @Override
    public void setAnswer(String answer) {
    }


    @Override
    public boolean validate() {
        String answer = getAnswer();

        // 检查格式是否规范
        return isValidAnswer(answer);
    }

    @Override
    public boolean isCorrect() {
        // The bound is strict, so a score of exactly 50 is not correct.
        return getCorrectScore() > 50;
    }

    @Override
    public String getAnswer() {
        // A missing editable gives empty content, e.g. [{"blank_id":1,"content":""}]; here
        // blank_id is the number 1.
        TextSpanInfo spanSolution = this.builder.getEditableValue(20002);
        String solutionContent = "";
        if (spanSolution != null) {
            solutionContent = spanSolution.getText();
        }
        JSONArray answerArray = new JSONArray();
        JSONObject answerJson = new JSONObject();
        try {
            answerJson.put("blank_id", 1);
            answerJson.put("content", solutionContent.toString());
            answerArray.put(answerJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return answerArray.toString();
    }

    @Override
    public void setResult(String input, boolean insert) {
        // Focus is re-read from the spans first, so a stale focusedBlock is replaced; a span that
        // is not a BlankCoreText, or no focused span, makes the call do nothing.
        this.focusedBlock = findFocusedBlock(this.questionText.getEditableList());
        if (this.focusedBlock != null && (this.focusedBlock instanceof BlankCoreText)) {
            if (TextUtils.equals(input, "delete")) {
                ((BlankCoreText) this.focusedBlock).removeText();
            } else if (TextUtils.equals(input, "break_line")) {

                List<EditableSpan> spans = this.questionText.getEditableList();
                if (spans != null) {
                    // Counts editable spans, skipping nulls, not lines of text; with maxSteps 5
                    // and five editable spans a break is refused and a toast shown instead.
                    int currLineNum = 0;
                    for (int i = 0; i < spans.size(); i++) {
                        EditableSpan span = spans.get(i);
                        if (span == null) {
                            continue;
                        }
                        if (span.isEditable()) {
                            currLineNum++;
                        }
                    }
                    if (currLineNum < this.maxSteps) {
                        ((BlankCoreText) this.focusedBlock).breakLine();
                    } else {
                        ToastUtil.showToast(context, "步骤太多了，检查一下吧");
                    }
                }
            } else {
                ((BlankCoreText) this.focusedBlock).insertText(input);
            }

            // After the edit focus is read again; if no span reports focus the previous block is
            // kept.
            if (findFocusedBlock(this.questionText.getEditableList()) != null) {
                this.focusedBlock = findFocusedBlock(this.questionText.getEditableList());
            }
        }
    }

    /**
     * Returns the first span in list order that reports focus, or null when none does.
     */
    private EditableSpan findFocusedBlock(List<EditableSpan> spans) {
        EditableSpan focusedBlock = null;
        for (int i = 0; i < spans.size(); i++) {
            if (spans.get(i).hasFocus()) {
                focusedBlock = spans.get(i);
                break;
            }
        }
        return focusedBlock;
    }

    @Override
    public void reset() {

    }

    @Override
    public void setIndexChangeListener(OnIndexChangeListener listener) {
        this.indexChangeListener = listener;
    }

    @Override
    public void setNextClickListener(AnswerableQuestion.OnNextClickListener listener) {

    }

    public static class EquationStep {
        public String text;
        public boolean correct;
    }

    public static class EquationQuestionData {
        public List<String> parts;
        public String content;
        public String format;
    }

    @Override
    public int getCorrectScore() {
        String answer = getAnswer();
        List<String> steps = parseEquationParts(answer);
        // Steps are the pieces after the first "=", so "y=2x+1=7" gives ["2x+1","7"];
        // AnswerChecker scores them against data.parts in data.format.
        return AnswerChecker.computeScore(AnswerChecker.buildAnswerItems(steps, data.parts, data.format));
    }

    /**
     * Only content with two or more "=" is checked. Non-empty pieces are counted left to right: an
     * empty piece after the first returns true, while reaching two non-empty pieces first returns
     * false. So "a=b=c" and "=a=b" are false, "a==b" and "=a=" are true, and fewer than two "=",
     * empty content or a JSON error give true.
     */
    private boolean isValidAnswer(String answer) {
        int count = 0;
        boolean valid = true;
        try {
            JSONArray array = new JSONArray(answer);
            JSONObject jsonObject = array.getJSONObject(0);
            String content = jsonObject.getString("content");
            if (!TextUtils.isEmpty(content)) {
                String[] parts = content.split("=", -1);
                if (parts.length >= 3) {
                    for (int i = 0; i < parts.length; i++) {
                        String part = parts[i];
                        if (!TextUtils.isEmpty(part)) {
                            count++;
                        } else if (i != 0) {
                            return valid;
                        }
                        if (count >= 2) {
                            return false;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return valid;
    }

    private List<String> parseEquationParts(String answer) {
        String filledEquation = null;
        try {
            filledEquation = new JSONArray(answer)
                    .getJSONObject(0).optString("content");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        List<String> stepList = new ArrayList<>();
        // The -1 limit keeps trailing empty pieces, so "y=7=" gives ["7",""]; missing content
        // reads as "" and gives an empty list, while a JSON error leaves filledEquation null and
        // the split throws NullPointerException.
        String[] split = filledEquation.split("=", -1);
        for (int i = 1; i < split.length; i++) {
            stepList.add(split[i]);
        }
        return stepList;
    }
}
