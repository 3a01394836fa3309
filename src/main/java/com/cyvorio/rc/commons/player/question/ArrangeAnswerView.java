/*
 * Shows an arrange question: option labels form a keyboard in one scroll view, and chosen labels
 * fill the drop zones of an ArrangeEditLayout built from the title in another. createView must run
 * before the other methods that touch the layout, because it creates the layout, measures blank
 * height and wires the keyboard and layout listeners. Completeness is reported through the
 * index-change listener, false while any zone is empty and true once all are filled. isCorrect
 * checks each zone in the prompt against its expected results, and getAnswer serialises the zones
 * to a JSON array. Several interface methods have empty bodies or return fixed values.
 */
package com.cyvorio.rc.commons.player.question;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solsabex.coretext.CYSinglePageView;
import com.solsabex.coretext.model.Units;
import com.cyvorio.base.coretext.QuestionTextView;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.widgets.SelectionResultView;
import com.cyvorio.rc.commons.widgets.arrange.ArrangeEditLayout;
import com.cyvorio.rc.commons.widgets.arrange.ArrangeTextParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArrangeAnswerView implements AnswerableQuestion<ArrangeAnswerView.ArrangeQuestion> {
    /**
     * Side padding in dp, subtracted twice when computing the usable width.
     */
    private static int itemSpacing = 10;
    /**
     * Extra spacing in dp, doubled in the width calculation.
     */
    private static float spacingFactor = 5.0F;
    private Context context;
    private ScrollView questionScroll;
    private ScrollView keyboardScroll;
    private ArrangeEditLayout inputLayout;
    private TextView titleView;
    /**
     * Tallest rendered option height in px, used as both blank height and key height; it only
     * grows, as each option is measured.
     */
    private int blankHeight;
    private ArrangeQuestion question;
    /**
     * A third of the usable width, so options fit three per row.
     */
    private int columnWidth;
    private OnIndexChangeListener indexChangeListener;

    public ArrangeAnswerView(Context context) {
        this.context = context;
    }

    @Override
    public void setResult(String result, boolean isRight) {

    }

    @Override
    public CYSinglePageView.CoreTextBuilder getBuilder() {
        return null;
    }

    @Override
    public View createView(ArrangeQuestion question) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.layout_arrange_answer, null);
        if (this.indexChangeListener != null) {
            // Starts the question as incomplete.
            this.indexChangeListener.onIndexChanged(-1, 0, false);
        }
        this.questionScroll = ((ScrollView) view.findViewById(R.id.sl_question));
        this.keyboardScroll = ((ScrollView) view.findViewById(R.id.sl_keyboard));
        this.titleView = ((TextView) view.findViewById(R.id.tv_arrange_title));
        this.titleView.setText(ArrangeTextParser.getTextBetweenTags(question.title));

        // Missing or empty options yield null, and the inflated view is discarded.
        if ((question == null) || (question.options == null) || (question.options.isEmpty())) {
            return null;
        }
        this.question = question;

        // 选项按三列排布，计算每列的宽度
        int questionWidth = this.context.getResources().getDisplayMetrics().widthPixels - Units.ONE_DP * itemSpacing - Units.ONE_DP * itemSpacing - (int) (spacingFactor * 2.0F * Units.ONE_DP);
        this.columnWidth = (questionWidth / 3);

        for (int i = 0; i < question.options.size(); i++) {
            QuestionTextView questionTextView = new QuestionTextView(this.context);
            // Each label is laid out at column width only to measure its height; the text view is
            // not kept.
            CYSinglePageView.CoreTextBuilder builder = questionTextView.getBuilder(question.options.get(i).label);
            builder.setPageWidth(this.columnWidth).build();
            this.blankHeight = Math.max(this.blankHeight, builder.getPageBlock().getHeight());
        }

        this.inputLayout = new ArrangeEditLayout(this.context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        this.inputLayout.setOrientation(LinearLayout.VERTICAL);
        // Falls back to 200 dp when every option measured zero height.
        this.inputLayout.setData(question.title, this.blankHeight != 0 ? this.blankHeight : DensityUtils.dip2px(200.0F));
        this.questionScroll.addView(this.inputLayout, params);

        List<SelectionResultView.SelectionItem> items = new ArrayList<>();
        for (ArrangeOption optionModel : question.options) {
            SelectionResultView.SelectionItem item = new SelectionResultView.SelectionItem();
            item.type = 5;
            item.text = optionModel.label;
            items.add(item);
        }

        final SelectionResultView selector = new SelectionResultView(this.context, "", this.blankHeight, items, false);
        selector.setOnkeyboardselect(new SelectionResultView.OnKeyboardSelectListener() {
            @Override
            public void onKeyboardSelect(String str) {
                ArrangeAnswerView.this.inputLayout.fillSelected(str);
                if ((ArrangeAnswerView.this.isAllFilled()) && (ArrangeAnswerView.this.indexChangeListener != null)) {
                    ArrangeAnswerView.this.indexChangeListener.onIndexChanged(-1, 0, true);
                }
            }
        });
        // Listener that deselects the removed text on the keyboard.
        this.inputLayout.setOnKeyboardChange(new SelectionResultView.OnItemRemovedListener() {
            @Override
            public void onItemRemoved(String str) {
                selector.deselectKeyboardItem(str);
            }
        });
        // Listener that reports incomplete when a removal leaves any zone empty.
        this.inputLayout.setOnKeyboardChange(new SelectionResultView.OnItemRemovedListener() {
            @Override
            public void onItemRemoved(String str) {
                if ((!ArrangeAnswerView.this.isAllFilled()) && (ArrangeAnswerView.this.indexChangeListener != null)) {
                    ArrangeAnswerView.this.indexChangeListener.onIndexChanged(-1, 0, false);
                }
            }
        });
        this.keyboardScroll.addView(selector);

        return view;
    }

    /**
     * True when every zone's list is non-null and non-empty. An answer map with no zones also
     * counts as filled.
     */
    private boolean isAllFilled() {
        boolean isAllFilled = true;
        Iterator iterator = this.inputLayout.getAnswer().entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            List answers = (List) entry.getValue();
            if ((answers == null) || (answers.isEmpty())) {
                isAllFilled = false;
            }
        }

        return isAllFilled;
    }

    @Override
    public void attachView(View view) {

    }

    @Override
    public boolean isAnswered() {
        return false;
    }

    @Override
    public void setAnswer(String answer) {

    }

    @Override
    public boolean validate() {
        boolean hasEmpty = false;
        if (!isAllFilled()) {
            hasEmpty = true;
            if (this.indexChangeListener != null) {
                this.indexChangeListener.onIndexChanged(-1, 0, false);
                this.inputLayout.selectNext();
            }
        }
        return hasEmpty;
    }

    @Override
    public boolean isCorrect() {
        boolean correct = false;

        List dropZones = ArrangeTextParser.parseDropZones(this.question.prompt);
        Collections.sort(dropZones);

        int zoneIndex = 0;
        while (zoneIndex < dropZones.size()) {
            Integer dropId = ((ArrangeTextParser.DropZone) dropZones.get(zoneIndex)).dropId;
            List texts = (List) this.inputLayout.getAnswer().get(dropId);

            List labels = new ArrayList();

            for (Object text : texts) {
                String value = resolveOptionValue((String) text);
                labels.add(value);
            }

            if (!answersMatch(((ArrangeTextParser.DropZone) dropZones.get(zoneIndex)).results, labels)) {
                return correct;
            }
            zoneIndex++;
        }
        correct = true;
        return correct;
    }

    /**
     * Order-insensitive comparison: lists of different sizes never match, and equal-size lists are
     * sorted in place and compared element by element, so the caller's lists come back reordered.
     */
    private boolean answersMatch(List<String> expected, List<String> actual) {
        boolean matched = false;
        if (expected.size() == actual.size()) {
            Collections.sort(expected);
            Collections.sort(actual);

            int offset = 0;
            while (true) {
                if (offset >= expected.size()) {
                    matched = true;
                    break;
                }
                if (!expected.get(offset).equals(actual.get(offset))) {
                    break;
                }
                offset++;
            }
        }

        return matched;
    }

    /**
     * Maps a chosen label to its option's answer; with duplicate labels the first option wins, and
     * an unknown label gives "".
     */
    private String resolveOptionValue(String key) {
        for (ArrangeOption option : question.options) {
            if (option.label.equals(key)) {
                return option.answer;
            }
        }
        return "";
    }

    @Override
    public String getAnswer() {
        JSONArray answer = new JSONArray();

        try {
            for (Map.Entry<Integer, List<String>> entry : this.inputLayout.getAnswer().entrySet()) {
                Integer dropId = entry.getKey();
                List labels = entry.getValue();
                StringBuffer buffer = new StringBuffer();

                for (Object label : labels) {
                    String str = resolveOptionValue((String) label);
                    buffer.append(str).append("|");
                }

                String result = buffer.toString();
                // Removes the separator appended after the last value, so there is no trailing
                // "|".
                if (result.endsWith("|")) {
                    result = result.substring(0, result.length() - 1);
                }

                JSONObject obj = new JSONObject();
                obj.put("drop_id", dropId);
                obj.put("result", result);
                answer.put(obj);
            }
        } catch (JSONException e) {
            // On a JSON error the stack trace is printed and the array built so far is returned.
            e.printStackTrace();
        }

        return answer.toString();
    }

    @Override
    public int getCorrectScore() {
        return 0;
    }

    @Override
    public void reset() {

    }

    @Override
    public void setIndexChangeListener(OnIndexChangeListener onIndexChangeListener) {
        this.indexChangeListener = onIndexChangeListener;
    }

    @Override
    public void setNextClickListener(OnNextClickListener nextClickListener) {

    }

    /**
     * The label is what is shown and matched against chosen text; answer is the value used for
     * scoring and submission.
     */
    public static class ArrangeOption implements Serializable {
        public String answer;
        public String label;
        public int index;
        public String extra;
        public String tip;
    }

    public static class ArrangeQuestion {
        /**
         * The title feeds both the heading text and the edit layout's blanks, while the prompt is
         * parsed into drop zones with expected results.
         */
        public String title;
        public List<ArrangeAnswerView.ArrangeOption> options;
        public String prompt;
    }
}
