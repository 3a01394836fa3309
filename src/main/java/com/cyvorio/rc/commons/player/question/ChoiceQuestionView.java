/*
 * Shows a single-choice question: the stem is laid out in a QuestionTextView by a builder whose
 * block factory customises blank and para_begin blocks, while the option views are added from
 * outside through attachView. setResult stores the picked choice string, which getAnswer
 * serialises into a one-element JSON array and isCorrect compares with the first option's choice.
 * setAnswer restores a saved answer only visually, by marking the matching option view, so the
 * option views must be attached before it is called.
 */
package com.cyvorio.rc.commons.player.question;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.coretext.CYSinglePageView;
import com.solsabex.coretext.TextBuilder;
import com.solsabex.coretext.blocks.Alignment;
import com.solsabex.coretext.blocks.Block;
import com.solsabex.coretext.model.Units;
import com.cyvorio.base.coretext.BlankCoreText;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.commons.BlockFactory;
import com.cyvorio.rc.commons.R;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChoiceQuestionView extends RelativeLayout implements AnswerableQuestion<ChoiceQuestionView.ChoiceQuestionData> {

    protected QuestionTextView questionText;
    private ChoiceQuestionData data = null;
    private LinearLayout choiceContainer;
    /**
     * The EditMode given at construction is passed to createStyledBlock for every para_begin
     * block, so paragraph styling follows it.
     */
    private BlockFactory.EditMode question;
    /**
     * Null until setResult runs; validate and getAnswer treat null and empty alike through
     * TextUtils.isEmpty.
     */
    private String selectedChoice;
    private AnswerableQuestion.OnIndexChangeListener indexChangeListener;
    private CYSinglePageView.CoreTextBuilder builder;

    public ChoiceQuestionView(Context context, BlockFactory.EditMode question) {
        super(context);
        this.question = question;
        initViews();
    }

    /**
     * 初始化View
     */
    private void initViews() {
        inflate(getContext(), R.layout.layout_question_choice_1, this);
        questionText = (QuestionTextView) findViewById(R.id.question_content);
        choiceContainer = (LinearLayout) findViewById(R.id.choice_content);
    }

    @Override
    public CYSinglePageView.CoreTextBuilder getBuilder() {
        return builder;
    }

    @Override
    public View createView(ChoiceQuestionData data) {
        // The listener is only reached if setIndexChangeListener ran before createView; it is told
        // index 0 each time the view is built.
        if (indexChangeListener != null) {
            indexChangeListener.onIndexChanged(0, 0, true);
        }

        this.data = data;
        if (questionText != null) {
            this.builder = questionText.getBuilder(data.content);
            // The page width given to the builder is the screen width less 40 * Units.ONE_DP; with
            // a 1080 px screen and ONE_DP of 3 that is 1080 − 120 = 960.
            int layoutWidth = getContext().getResources().getDisplayMetrics().widthPixels;
            this.builder.setBlockFactory(new BlockFactory() {
                @Override
                protected <T extends Block> T createBlock(TextBuilder builder, String verb, String width) {
                    if ("blank".equals(verb)) {
                        return (T) new BlankCoreText(builder, width) {
                            @Override
                            public void setX(int pos) {
                                // A blank whose align style is Style_MONOPOLY and whose requested
                                // x is 0 is centred on the page instead, e.g. page width 960 and
                                // block width 200 give x = 380.
                                if ((getAlignStyle() == Block.AlignStyle.Style_MONOPOLY) && pos == 0) {
                                    pos = (getTextEnv().getPageWidth() - getWidth()) / 2;
                                }
                                super.setX(pos);
                            }
                        };
                    } else if ("para_begin".equals(verb)) {
                        // para_begin blocks come from createStyledBlock with the question's
                        // EditMode; every other verb falls through to the base factory below.
                        return (T) createStyledBlock(ChoiceQuestionView.this.question, builder, width);
                    }
                    return super.createBlock(builder, verb, width);
                }
            }).setPageWidth(layoutWidth - 40 * Units.ONE_DP).setAutoHeight(true).build();
        }
        return this;
    }

    @Override
    public boolean validate() {
        // Returns true exactly when no choice has been recorded, whether selectedChoice is null or
        // empty.
        return TextUtils.isEmpty(selectedChoice);
    }

    @Override
    public boolean isAnswered() {
        return true;
    }

    @Override
    public void attachView(View view) {
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        choiceContainer.addView(view, params);
    }

    @Override
    public boolean isCorrect() {
        boolean correct = false;
        // Only the first option decides correctness: its choice must equal selectedChoice, and
        // null or empty options leave the result false. data must already be set by createView, or
        // reading options throws NullPointerException.
        List<ChoiceOption> choiceOptions = this.data.options;
        if (choiceOptions != null && !choiceOptions.isEmpty()) {
            correct = choiceOptions.get(0).choice.equals(this.selectedChoice);
        }
        return correct;
    }

    @Override
    public int getCorrectScore() {
        return 0;
    }

    @Override
    public String getAnswer() {
        // With selectedChoice "B" the result is [{"blank_id":"1","choice":"B"}]; blank_id is
        // always the string "1", and a JSONException leaves the empty string.
        String answer = "";
        if (TextUtils.isEmpty(selectedChoice)) {
            return "";
        }
        try {
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("blank_id", "1");
            jsonObject.put("choice", selectedChoice);
            jsonArray.put(jsonObject);
            answer = jsonArray.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return answer;
    }

    @Override
    public void setAnswer(String answer) {
        if (!TextUtils.isEmpty(answer)) {
            String select = "";
            try {
                // Each element's "choice" overwrites select, so only the last one counts; a parse
                // failure keeps whatever was read before it.
                JSONArray jsonArray = new JSONArray(answer);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
                    select = jsonObject.getString("choice");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Options are found in the container's second child, one child per option, each
            // holding an item whose tag is its choice string; the matching item turns white and
            // selected. Other items are not cleared and selectedChoice is not changed, so this
            // only restores the look.
            LinearLayout choiceContent = (LinearLayout) this.choiceContainer.getChildAt(1);
            int size = choiceContent.getChildCount();
            for (int i = 0; i < size; i++) {
                LinearLayout item = (LinearLayout) choiceContent.getChildAt(i).findViewById(R.id.question_choice_item);
                if (TextUtils.equals(select, (String) item.getTag())) {
                    ((TextView) item.findViewById(R.id.choice)).setTextColor(Color.WHITE);
                    item.setSelected(true);
                }
            }
        }
    }

    @Override
    public void setResult(String input, boolean append) {
        // The append flag is ignored; each call replaces the stored choice.
        selectedChoice = input;
    }

    @Override
    public void reset() {

    }

    @Override
    public void setIndexChangeListener(AnswerableQuestion.OnIndexChangeListener listener) {
        indexChangeListener = listener;
    }

    @Override
    public void setNextClickListener(AnswerableQuestion.OnNextClickListener listener) {

    }

    public static class ChoiceQuestionData {
        public List<ChoiceOption> options;
        public String content;
    }

    public static class ChoiceOption implements Serializable {
        public String choice;
        public String text;
        public String image;
        public int id;

        /**
         * Two distinct options are equal only when both share the same positive id and the same
         * non-null text, so options with id 0 match only themselves.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            ChoiceOption other = (ChoiceOption) o;
            return id > 0 && id == other.id && text != null && text.equals(other.text);
        }
    }
}
