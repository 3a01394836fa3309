/*
 * Fill-in-the-blank question answered by tapping tags: the question text is built with editable
 * blanks, and the options fill a tag list. Tapping a tag writes its text into the focused blank
 * and records in selectedTags which tag filled that blank. validate then saves the answer into
 * data.answers and moves focus to the next empty blank. Tapping a focused blank clears it and
 * frees its tag, and losing focus saves the blank. isCorrect and getAnswer read data.answers, so
 * createView must run first.
 */
package com.cyvorio.rc.commons.player.question;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.solsabex.coretext.CYSinglePageView;
import com.solsabex.coretext.TextBuilder;
import com.solsabex.coretext.blocks.Block;
import com.solsabex.coretext.blocks.EditableSpan;
import com.solsabex.coretext.blocks.Block;
import com.solsabex.coretext.event.FocusEventListener;
import com.solsabex.coretext.model.Units;
import com.cyvorio.base.coretext.BlankCoreText;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.commons.BlockFactory;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.widgets.tag.TagListView;
import com.cyvorio.rc.commons.widgets.tag.TagView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点选标签填空题
 */
public class TagSelectView extends RelativeLayout implements AnswerableQuestion<TagSelectView.SelectData> {
    //键盘
    private TagListView tagList;

    protected QuestionTextView questionView;

    /**
     * The blank that tag taps write into; it is set by focus changes, by createView and by
     * validate when it moves on.
     */
    protected EditableSpan currentBlank;
    private ArrayList<TagOption> tags;
    private SelectData data;

    private CYSinglePageView.CoreTextBuilder builder;

    private OnIndexChangeListener indexListener;

    private BlockFactory.EditMode callback;

    /**
     * Maps a blank's tab id to the tag that filled it, so that tag can be unselected when the
     * blank is cleared or refilled.
     */
    private HashMap<Integer, TagView> selectedTags = new HashMap<Integer, TagView>();

    public static class SelectData {
        /**
         * 题目头
         */
        public String question;

        /**
         * blanks in order, with the expected answers
         */
        public List<BlankAnswer> blanks;

        /**
         * 待选答案
         */
        public List<TagOption> options;

        /**
         * user answers
         */
        public List<BlankAnswer> answers;

    }

    public static class BlankAnswer implements Serializable {

        public int blankId;

        public String text;

        public String content;

        public String combine;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;

            BlankAnswer that = (BlankAnswer) o;

            return blankId > 0 && blankId == that.blankId && content != null && content.equals(that.content);
        }
    }

    public static class TagOption implements Serializable {

        public String id;

        public String text;

        public int index;

        public String value;

        public String extra;
    }

    public TagSelectView(Context context, BlockFactory.EditMode callback) {
        super(context);
        this.callback = callback;
        initViews();
    }

    @Override
    public void attachView(View contentView) {

    }

    @Override
    public boolean isAnswered() {
        return false;
    }


    protected FocusEventListener getFocusEventListener() {
        return new FocusEventListener() {
            @Override
            public void onFocusChange(boolean hasFocus, int blankId) {
                // Gaining focus makes the blank current; losing focus saves the answer under
                // whatever currentBlank holds at that moment.
                if (hasFocus) {
                    currentBlank = questionView.findEditableByTabId(blankId);
                } else if (!hasFocus) {
                    saveUserAnswer();
                }
            }

            @Override
            public void onClick(int blankId) {
                final EditableSpan blank = questionView.findEditableByTabId(blankId);
                if (blank != null) {
                    // Only a click on the blank that already has focus clears it. The tag's own
                    // tag value is read as its position in tagList.tagViews, so that tag can be
                    // shown unselected again.
                    if (blank.hasFocus()) {
                        blank.setText("");
                        if (selectedTags.get(blankId) != null) {
                             int index = (int) selectedTags.get(blankId).getTag();
                             tagList.tagViews.get(index).setIsSelect(false);
                             selectedTags.remove(blankId);
                        }
                    }
                    // Saves the blank and may move focus to another empty blank.
                    validate();
                }
            }
        };
    }

    private void initViews() {
        View contentView = inflate(getContext(), R.layout.layout_question_select, this);
        questionView = (QuestionTextView) contentView.findViewById(R.id.select_question_content);
        tagList = (TagListView) findViewById(R.id.keyboard_tag);
    }

    @Override
    public CYSinglePageView.CoreTextBuilder getBuilder() {
        return builder;
    }

    @Override
    public View createView(SelectData data) {
        if (indexListener != null) {
            // Fires only if the listener was set beforehand, reporting index -1 with showNext
            // false.
            indexListener.onIndexChanged(-1, 0, false);
        }
        if (questionView != null) {
            int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
            builder = questionView.getBuilder(data.question);
            builder.setBlockFactory(new BlockFactory() {
                @Override
                protected <T extends Block> T createBlock(TextBuilder textBuilder, String t, String p) {
                    if ("blank".equals(t)) {
                        return (T) new BlankCoreText(textBuilder, p) {
                            @Override
                            public void setX(int x) {
                                if (getAlignStyle() == Block.AlignStyle.Style_MONOPOLY && x == 0) {
                                    x = (getTextEnv().getPageWidth() - getWidth()) / 2;
                                }
                                super.setX(x);
                            }
                        };
                    } else if ("para_begin".equals(t)) {
                        return (T) createStyledBlock(callback, textBuilder, p);
                    }
                    return super.createBlock(textBuilder, t, p);
                }
            }).setPageWidth(screenWidth - Units.ONE_DP * 40).setEditable(true).build();

            questionView.setFocusEventListener(getFocusEventListener());
        }
        this.data = data;
        // Only when no blank is current yet, focus goes to the first listed blank, or to tab id 1
        // when there are no blanks.
        if (currentBlank == null) {
            int id = data.blanks != null && data.blanks.size() > 0 ? data.blanks.get(0).blankId : 1;
            currentBlank = questionView.findEditableByTabId(id);
            if (currentBlank != null) {
                questionView.setFocus(id);
            }
        }
        // data.options must be a non-null ArrayList, since it is cast here and iterated below;
        // only the option texts reach the tag list, in option order.
        tags = (ArrayList<TagOption>) data.options;
        tagList.setOnTagClickListener(tagClickListener);
        ArrayList<String> tagStr = new ArrayList<>();
        for (TagOption option : data.options) {
            tagStr.add(option.text);
        }
        tagList.setTags(tagStr);
        return this;
    }

    @Override
    public void setAnswer(String answer) {

    }

    /**
     * Replaces the current blank's entry in data.answers, which must be non-null, storing the
     * blank's text as combine; the entry is removed and added again at the end. With no current
     * blank it stores blank id 1 and an empty combine.
     */
    protected void saveUserAnswer() {
        BlankAnswer ba = null;
        Iterator<BlankAnswer> it = data.answers.iterator();
        while (it.hasNext()) {
            BlankAnswer _ba = it.next();
            if (currentBlank != null && _ba.blankId == currentBlank.getTabId()) {
                ba = _ba;
                break;
            }
        }
        if (ba != null) {
            data.answers.remove(ba);
        } else {
            ba = new BlankAnswer();
        }
        ba.blankId = currentBlank == null ? 1 : currentBlank.getTabId();
        ba.combine = currentBlank == null ? "" : currentBlank.getText();
        data.answers.add(ba);
    }

    @Override
    public boolean validate() {
        boolean result = true;
        saveUserAnswer();
        int currentBlankIndex = currentBlankIndex();
        // find next one
        for (int i = currentBlankIndex + 1; i < data.blanks.size(); i++) {
            EditableSpan blank = questionView.findEditableByTabId(data.blanks.get(i).blankId);
            if (blank != null && TextUtils.isEmpty(blank.getText())) {
                currentBlank = blank;
                questionView.setFocus(currentBlank.getTabId());
                currentBlank.setFocus(true);
                if (indexListener != null) {
                    indexListener.onIndexChanged(currentBlank.getTabId(), 0, isOtherBlankEmpty(currentBlank.getTabId()));
                }
                return result;
            }
        }

        //find previous empty one
        for (int i = 0; i < currentBlankIndex + 1; i++) {
            // Guards the case where currentBlankIndex returned the list size because the current
            // tab id is not in data.blanks; that makes this loop run one step past the end.
            if (data == null || data.blanks == null || data.blanks.size() <= 0 || i >= data.blanks.size()) {
                continue;
            }
            BlankAnswer item = data.blanks.get(i);
            EditableSpan blank = questionView.findEditableByTabId(item.blankId);
            if (blank != null && TextUtils.isEmpty(blank.getText())) {
                currentBlank = blank;
                questionView.setFocus(currentBlank.getTabId());
                currentBlank.setFocus(true);
                if (indexListener != null) {
                    indexListener.onIndexChanged(currentBlank.getTabId(), 0, isOtherBlankEmpty(currentBlank.getTabId()));
                }
                return result;
            }
        }
        return !allBlanksFilled();
    }

    /**
     * True when every editable other than tabId has text; validate passes this to the listener as
     * showNext.
     */
    private boolean isOtherBlankEmpty(int tabId) {
        List<EditableSpan> es = questionView.getEditableList();
        if (es != null) {
            for (int count = 0; count < es.size(); count++) {
                EditableSpan span = es.get(count);
                if (TextUtils.isEmpty(span.getText()) && span.getTabId() != tabId) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public boolean isCorrect() {
        boolean result = true;
        for (int i = 0; i < data.blanks.size(); i++) {
            boolean answered = false;
            for (int i1 = 0; i1 < data.answers.size(); i1++) {
                if (data.blanks.get(i).blankId == data.answers.get(i1).blankId) {
                    answered = true;
                    result = result && data.blanks.get(i).combine.equals(data.answers.get(i1).combine);
                    break;
                }
            }
            result = result && answered;
        }
        return result;
    }

    @Override
    public String getAnswer() {
        if (data.answers == null) {
            return null;
        }
        JSONArray arr = new JSONArray();
        try {
            for (BlankAnswer answer : data.answers) {
                JSONObject item = new JSONObject();
                item.put("blank_id", answer.blankId);
                item.put("combine",answer.combine);
                arr.put(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return arr.toString();
    }

    @Override
    public void setResult(String answer, boolean correct) {

    }

    @Override
    public void reset() {

    }

    @Override
    public int getCorrectScore() {
        return 0;
    }

    @Override
    public void setIndexChangeListener(OnIndexChangeListener listener) {
        indexListener = listener;
    }

    @Override
    public void setNextClickListener(OnNextClickListener listener) {

    }

    /**
     * Position of the current blank in data.blanks: -1 with no current blank, or
     * data.blanks.size() when its tab id is not listed.
     */
    public int currentBlankIndex() {
        if (currentBlank == null) return -1;
        Iterator<BlankAnswer> it = data.blanks.iterator();
        int count = 0;
        while (it.hasNext()) {
            BlankAnswer answer = it.next();
            if (answer.blankId == currentBlank.getTabId()) {
                return count;
            }
            count++;
        }
        return count;
    }

    /**
     * Blanks that are missing from the rendered text are skipped, so they never count as empty.
     */
    protected boolean allBlanksFilled() {
        for (BlankAnswer item : data.blanks) {
            EditableSpan blank = questionView.findEditableByTabId(item.blankId);
            if (blank != null && TextUtils.isEmpty(blank.getText())) {
                return false;
            }
        }
        return true;
    }

    /**
     * A tag that is already selected is ignored, so each tag fills at most one blank at a time.
     * When the current blank already holds text from a tag, that tag is unselected before the new
     * text is written and recorded.
     */
    private TagListView.OnTagClickListener tagClickListener = new TagListView.OnTagClickListener() {

        @Override
        public void onTagClick(TagView view) {
            if (view.isSelected()) return;
            view.setIsSelect(true);

            if (currentBlank != null) {
                if (selectedTags.get(currentBlank.getTabId()) != null && !TextUtils.isEmpty(currentBlank.getText())) {
                    int index = (int) selectedTags.get(currentBlank.getTabId()).getTag();
                    tagList.tagViews.get(index).setIsSelect(false);
                    selectedTags.remove(currentBlank.getTabId());
                }
                currentBlank.setText(view.getText().toString());
                selectedTags.put(currentBlank.getTabId(), view);
            }
            validate();
        }
    };
}
