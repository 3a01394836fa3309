/*
 * Base view for a question that keeps the user's answers in questionBean.answerList and serializes
 * them to JSON. A focus listener from getFocusEventListener tracks which editable blank is
 * current. When a blank loses focus, updateAnswer replaces that blank's entry with its current
 * text; when no blank is focused, textAnswer is used instead. getAnswer then builds one JSON
 * object per stored entry, picking the field by question type. initView runs from the constructor,
 * before subclass field initializers.
 */
package com.cyvorio.rc.modules.play.question;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.solsabex.coretext.blocks.EditableSpan;
import com.solsabex.coretext.event.FocusEventListener;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.base.bean.question.BlankAnswer;
import com.cyvorio.rc.base.bean.question.ExerciseData;
import com.cyvorio.rc.commons.player.keyboard.KeyBoard;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class QuestionView extends FrameLayout implements KeyBoard.KeyDownListener {

    public ExerciseData questionBean;

    protected QuestionTextView questionContent;

    /**
     * Holds the answer when no blank is focused; it starts empty, so an untouched question counts
     * as empty.
     */
    protected String textAnswer = "";
    protected boolean answerEmpty;
    /**
     * The blank that most recently gained focus, null until one does. It is not cleared on focus
     * loss, so updateAnswer still sees the blank that was left.
     */
    protected EditableSpan currentBlank;

    protected QuestionIndexChangeListener indexChangeListener;

    public QuestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public QuestionView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        initView();
    }

    /**
     * Hook called from both constructors, where subclasses inflate their layout and look up child
     * views.
     */
    protected void initView() {

    }

    protected FocusEventListener getFocusEventListener() {
        return new FocusEventListener() {
            @Override
            public void onFocusChange(boolean hasFocus, int index) {
                if (hasFocus) {
                    //当有填空获取焦点时，获取該填空的引用
                    currentBlank = questionContent.findEditableByTabId(index);
                } else {
                    //更新对应的答案项
                    updateAnswer();
                }
            }

            @Override
            public void onClick(int index) {

            }
        };
    }

    protected void updateAnswer() {
        BlankAnswer answer = null;
        // Finds the stored entry whose blankId matches the current blank; with no current blank
        // nothing matches and answer stays null.
        for (BlankAnswer ba : questionBean.answerList) {
            if (currentBlank != null && ba.blankId == currentBlank.getTabId()) {
                answer = ba;
                break;
            }
        }
        //判断答案是否为空
        answerEmpty = (currentBlank == null && TextUtils.isEmpty(textAnswer)) || (currentBlank != null && TextUtils.isEmpty(currentBlank.getText()));
        //类型为1或5且答案为空时不记录
        if ((questionBean.type == 1 && answerEmpty) || (questionBean.type == 5 && answerEmpty)) {
            // Removing any earlier entry means a type 1 or 5 answer that is cleared disappears
            // from getAnswer's output instead of being stored as empty.
            if (answer != null) {
                questionBean.answerList.remove(answer);
            }
            return;
        }

        if (answer != null) {
            //删除原来的记录
            questionBean.answerList.remove(answer);
        } else {
            //新增记录
            answer = new BlankAnswer();
        }
        // Without a focused blank, the answer is filed under blank id 1.
        answer.blankId = currentBlank != null ? currentBlank.getTabId() : 1;
        // Types other than 0, 15, 1 and 2 store only the blank id. For type 5, getAnswer reads
        // questionBean.choiceAnswer instead of the entry.
        switch (questionBean.type) {
            case 0:
            case 15:
                answer.content = currentBlank == null ? "" : currentBlank.getText();
                break;
            case 1:
                answer.choice = currentBlank == null ? textAnswer : currentBlank.getText();
                break;
            case 2:
                answer.combine = currentBlank == null ? "" : currentBlank.getText();
                break;
            default:
                break;
        }
        questionBean.answerList.add(answer);
    }

    /**
     * A type 1 answer with one entry yields [{"blank_id":1,"choice":"B"}]. A JSONException ends
     * the loop and returns the objects added so far.
     */
    public String getAnswer() {
        JSONArray array = new JSONArray();
        try {
            for (BlankAnswer ba : questionBean.answerList) {
                JSONObject object = new JSONObject();
                object.put("blank_id", ba.blankId);
                switch (questionBean.type) {
                    case 1:
                        object.put("choice", ba.choice);
                        break;
                    case 2:
                    case 3:
                        object.put("combine", ba.combine);
                        break;
                    case 5:
                        object.put("choice", questionBean.choiceAnswer);
                        break;
                    case 0:
                    case 15:
                        object.put("content", ba.content);
                        break;
                    default:
                        break;
                }
                array.put(object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array.toString();
    }

    /**
     * Empty by default; subclasses that take keyboard input override it.
     */
    @Override
    public void onKeyDown(String key) {

    }

    public void setQuestionIndexChangeListener(QuestionIndexChangeListener indexChangeListener) {
        this.indexChangeListener = indexChangeListener;
    }

    /**
     * Declares no methods; the listener is only stored by setQuestionIndexChangeListener.
     */
    public interface QuestionIndexChangeListener {
    }
}
