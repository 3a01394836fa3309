/*
 * Matching question whose whole answer lives in one editable element of the rendered question
 * text, as a JSON object mapping key ids to arrays of connected value ids. createView collects the
 * key and value ids from the first blank's extra JSON, then builds the text into a scroll view.
 * validate, isCorrect and getAnswer all read the editable looked up by Integer.MAX_VALUE through
 * builder, so they depend on createView having run first. matchesKeys checks that every value id
 * is connected somewhere, while matchAnswers checks each key's connections against the expected
 * ones.
 */
package com.cyvorio.rc.commons.player.question;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.solsabex.coretext.CYSinglePageView;
import com.solsabex.coretext.TextBuilder;
import com.solsabex.coretext.blocks.Block;
import com.solsabex.coretext.blocks.Block;
import com.solsabex.coretext.model.Units;
import com.solsabex.framework.utils.ToastUtil;
import com.cyvorio.base.coretext.BlankCoreText;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.commons.BlockFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 连线题
 */
public class ConnectLineView implements AnswerableQuestion<ConnectLineView.ConnectData> {

    private Context context;

    private ScrollView scrollView;

    //题目
    private QuestionTextView questionView;

    /**
     * Key and value ids seen in the expected answer, kept free of duplicates by the contains
     * checks in createView; matchesKeys and matchAnswers iterate over them.
     */
    private List<Integer> keyIds = new ArrayList<Integer>();
    private List<Integer> valueIds = new ArrayList<Integer>();

    /**
     * Question data from the latest createView; its first blank's extra holds the expected answer
     * JSON.
     */
    private ConnectData blankIds;

    private CYSinglePageView.CoreTextBuilder builder;

    private OnIndexChangeListener indexListener;

    public ConnectLineView(Context context) {
        this.context = context;
        initViews();
    }

    /**
     * Builds a vertical layout inside a scroll view with both scroll bars hidden; the question
     * text view is its only child, and createView returns the scroll view.
     */
    private void initViews() {
        scrollView = new ScrollView(context);
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.setVerticalScrollBarEnabled(false);

        LinearLayout rootView = new LinearLayout(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        rootView.setOrientation(LinearLayout.VERTICAL);
        rootView.setLayoutParams(lp);

        questionView = new QuestionTextView(context);
        questionView.setPadding(Units.ONE_DP * 20, Units.ONE_DP * 60, Units.ONE_DP * 20, Units.ONE_DP * 30);
        rootView.addView(questionView);
        // The params are read back after addView, when the LinearLayout has supplied defaults, and
        // then given side margins.
        LinearLayout.LayoutParams questionLp = (LinearLayout.LayoutParams) questionView.getLayoutParams();
        questionLp.setMargins(Units.ONE_DP * 15, 60, Units.ONE_DP * 15, 0);
        questionView.setLayoutParams(questionLp);

        scrollView.addView(rootView);
    }

    @Override
    public CYSinglePageView.CoreTextBuilder getBuilder() {
        return builder;
    }

    @Override
    public void attachView(View contentView) {

    }

    @Override
    public boolean isAnswered() {
        return false;
    }

    @Override
    public View createView(ConnectData question) {
        blankIds = question;
        // Fires only if setIndexChangeListener was called earlier, reporting index -1 with
        // showNext true.
        if (indexListener != null) {
            indexListener.onIndexChanged(-1, 0, true);
        }
        if (!blankIds.blanks.isEmpty()) {
            JSONObject idsObj = null;
            try {
                // Parses the expected answer; for example {"1":[5,6],"2":[7]} gives keyIds holding
                // 1 and 2 and valueIds holding 5, 6 and 7. A JSONException stops the collection
                // and keeps whatever ids were already added.
                idsObj = new JSONObject(blankIds.blanks.get(0).extra);
                Iterator<String> keysIt = idsObj.keys();
                while (keysIt.hasNext()) {
                    String key = keysIt.next();
                    String values = idsObj.optString(key);
                    if (!keyIds.contains(Integer.valueOf(key))) {
                        keyIds.add(Integer.valueOf(key));
                    }
                    // Each value is read as a string and parsed again, so it must itself be JSON
                    // array text.
                    JSONArray jsonValues = new JSONArray(values);
                    for (int i = 0; i < jsonValues.length(); i++) {
                        Integer value = jsonValues.getInt(i);
                        if (!valueIds.contains(value)) {
                            valueIds.add(value);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        builder = questionView.getBuilder(blankIds.title);
        builder.setLineSpace(Units.ONE_DP * 15);
        // Blank tags become a BlankCoreText that centres itself, para_begin tags get
        // DefaultStyleBlock, and every other tag falls back to the base factory.
        builder.setBlockFactory(new BlockFactory() {
            @Override
            protected <T extends Block> T createBlock(TextBuilder textBuilder, String t, String p) {
                if ("blank".equals(t)) {
                    return (T) new BlankCoreText(textBuilder, p) {
                        @Override
                        public void setX(int x) {
                            // A monopoly-aligned blank placed at x 0 is centred on the page; page
                            // width 900 and block width 300 give x 300.
                            if (getAlignStyle() == Block.AlignStyle.Style_MONOPOLY && x == 0) {
                                x = (getTextEnv().getPageWidth() - getWidth()) / 2;
                            }
                            super.setX(x);
                        }
                    };
                } else if ("para_begin".equals(t)) {
                    return (T) new DefaultStyleBlock(textBuilder, p);
                }
                return super.createBlock(textBuilder, t, p);
            }
        }).setPageWidth(screenWidth - Units.ONE_DP * 40).build();
        return scrollView;
    }

    @Override
    public boolean validate() {
        // Returns true, after a toast asking the user to check unconnected options, when there is
        // no editable answer or matchesKeys finds a value still unconnected; it returns false only
        // when every value id is connected.
        boolean result = true;
        if (builder.getEditableValue(Integer.MAX_VALUE) != null
                && matchesKeys(builder.getEditableValue(Integer.MAX_VALUE).getText())) {
            result = false;
        }
        if (result) {
            ToastUtil.showToast(context, "当前还有未连线的选项,请检查~");
        }
        return result;
    }


    /**
     * Collects every value id under each key id of the input JSON, then removes those from a copy
     * of valueIds; the result is true only when nothing remains. With valueIds 5, 6, 7 and keyIds
     * 1, 2, the input {"1":[5],"2":[6,7]} gives true, while {"1":[5,6,7]} gives false because key
     * 2 has no array. Input that cannot be parsed also gives false.
     */
    public boolean matchesKeys(String inputValue) {
        List<Integer> restValues = new ArrayList<Integer>();
        restValues.addAll(valueIds);
        boolean result = false;
        TreeSet<Integer> outputValueIds = new TreeSet<Integer>();
        try {
            //解析答案JSON
            JSONObject idsObj = new JSONObject(inputValue);
            for (int i = 0; i < keyIds.size(); i++) {
                int id = keyIds.get(i);
                JSONArray values = idsObj.optJSONArray(String.valueOf(id));
                if (values == null) {
                    return false;
                }
                for (int j = 0; j < values.length(); j++) {
                    outputValueIds.add(values.optInt(j));
                }
            }


            for (Iterator<Integer> it = restValues.iterator(); it.hasNext(); ) {
                Integer eId = it.next();
                if (outputValueIds.contains(eId)) {
                    it.remove();
                }
            }

            if (restValues.size() <= 0) {
                result = true;
            } else {
                result = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public boolean isCorrect() {
        // Compares the expected answer in the first blank's extra with the user's editable text;
        // with no blanks or no editable the question counts as incorrect.
        if (blankIds.blanks != null && !blankIds.blanks.isEmpty() && builder.getEditableValue(Integer.MAX_VALUE) != null) {
            return matchAnswers(blankIds.blanks.get(0).extra, builder.getEditableValue(Integer.MAX_VALUE).getText());
        }
        return false;
    }

    @Override
    public String getAnswer() {
        // Produces [{"blank_id":1,"content":{...}}] with the editable text embedded as a JSON
        // object. Without an editable, the array holds one empty object; if the text is not valid
        // JSON, the exception skips arr.put and an empty array is returned.
        JSONArray arr = new JSONArray();
        try {
            JSONObject item = new JSONObject();
            if (builder.getEditableValue(Integer.MAX_VALUE) != null) {
                item.put("blank_id", 1);
                item.put("content", new JSONObject(builder.getEditableValue(Integer.MAX_VALUE).getText()));
            }
            arr.put(item);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return arr.toString();
    }

    @Override
    public void setAnswer(String answer) {
        if (!TextUtils.isEmpty(answer)) {
            try {
                JSONArray arr = new JSONArray(answer);
                String json = ((JSONObject) arr.opt(0)).getString("content");
                builder.setEditableText(Integer.MAX_VALUE, buildAnswerJson(json, json));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Wraps the two answers as {"rightAnswer":...,"userAnswer":...} and leaves out userAnswer when
     * it is empty; a parse failure returns whatever fields were already added.
     */
    private String buildAnswerJson(String rightAnswer, String userAnswer) {
        JSONObject json = new JSONObject();
        try {
            json.put("rightAnswer", new JSONObject(rightAnswer));
            if (!TextUtils.isEmpty(userAnswer)) {
                json.put("userAnswer", new JSONObject(userAnswer));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * For every key id, each value the user connected must appear in that key's expected array. A
     * key with no input array fails, but connecting fewer values than expected still passes. With
     * expected {"1":[5,6]}, input {"1":[5]} gives true and {"1":[7]} gives false; any parse error
     * gives false.
     */
    private boolean matchAnswers(String exampleAnswer, String inputAnswer) {
        try {
            JSONObject exampleAnswerObj = new JSONObject(exampleAnswer);
            JSONObject inputAnswerObj = new JSONObject(inputAnswer);
            for (int i = 0; i < keyIds.size(); i++) {
                int eId = keyIds.get(i);
                if (inputAnswerObj != null) {
                    JSONArray inputValues = inputAnswerObj.optJSONArray(String.valueOf(eId));
                    JSONArray exampleValues = exampleAnswerObj.optJSONArray(String.valueOf(eId));
                    if (inputValues != null) {
                        for (int j = 0; j < inputValues.length(); j++) {
                            int inputValue = inputValues.optInt(j);
                            boolean contains = false;
                            if (exampleValues != null) {
                                for (int k = 0; k < exampleValues.length(); k++) {
                                    if (inputValue == exampleValues.optInt(k)) {
                                        contains = true;
                                        break;
                                    }
                                }
                            }
                            if (!contains) {
                                return false;
                            }
                        }
                    } else {
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            return false;
        }
        return true;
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
        this.indexListener = listener;
    }

    @Override
    public void setNextClickListener(OnNextClickListener listener) {
        try {
            new JSONObject("13123").keys();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Question payload: the title text to render and the blanks whose first entry carries the
     * expected answer.
     */
    public static class ConnectData {

        public String title;

        public List<ConnectItem> blanks;
    }

    public static class ConnectItem implements Serializable {

        public int id;

        public String content;

        // answer JSON: key id -> array of connected value ids
        public String extra;

        public String text;

        /**
         * Two items are equal only when the id is positive and both id and extra match.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;

            ConnectItem that = (ConnectItem) o;

            return id > 0 && id == that.id && extra != null && extra.equals(that.extra);
        }
    }
}
