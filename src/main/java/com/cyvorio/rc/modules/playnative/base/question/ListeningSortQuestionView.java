/*
 * Renders a listening sort question with three parts: question text laid out by a core-text
 * builder, a grid of numbered order slots that holds the learner's sequence, and a grid of choices
 * that feeds labels into those slots. At most one slot is marked visible, and that slot is the
 * active one. A choice key writes into the active slot, and then validate() moves the active mark
 * to the next empty slot, wrapping back to the start. Tapping a slot makes it active, or empties
 * it if it was already active. createView must run before the other methods, because it creates
 * both adapters.
 */
package com.cyvorio.rc.modules.playnative.base.question;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.solsabex.coretext.CYSinglePageView;
import com.solsabex.coretext.TextBuilder;
import com.solsabex.coretext.blocks.Block;
import com.solsabex.coretext.model.Units;
import com.cyvorio.framework.app.widget.AccuracGridView;
import com.cyvorio.base.coretext.BlankCoreText;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.base.bean.question.AnswerStatus;
import com.cyvorio.rc.base.bean.question.Question;
import com.cyvorio.rc.commons.BlockFactory;
import com.cyvorio.rc.commons.player.keyboard.KeyBoard;
import com.cyvorio.rc.commons.player.question.AnswerableQuestion;
import com.cyvorio.rc.modules.playnative.base.choice.ChoiceSortAdapter;
import com.cyvorio.rc.modules.playnative.base.choice.QuestionChoiceAdapter;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.student.pk.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListeningSortQuestionView extends LinearLayout implements AnswerableQuestion<Question> {
    protected QuestionTextView questionText;
    private GridView orderGrid;
    private GridView choiceGrid;
    private ChoiceSortAdapter orderAdapter;
    private QuestionChoiceAdapter choiceAdapter;
    /**
     * Passed to the block factory so that para_begin blocks get the styling for this mode.
     */
    private BlockFactory.EditMode editMode;
    private Question questionData;
    /**
     * Told when the question changes between complete and incomplete: (-1,0,false) on creation,
     * (-1,0,true) once every slot is filled, and (0,0,false) when a filled question loses a label.
     */
    private OnIndexChangeListener indexChangeListener;
    /**
     * Set by createView and returned by getBuilder; it is null until createView runs.
     */
    private CYSinglePageView.CoreTextBuilder builder;


    public ListeningSortQuestionView(Context context, BlockFactory.EditMode editMode) {
        super(context);
        this.editMode = editMode;
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.layout_question_listening_sort, this);
        questionText = (QuestionTextView) findViewById(R.id.sort_question_content);
        orderGrid = (AccuracGridView) findViewById(R.id.gv_choices_order);
        choiceGrid = (GridView) findViewById(R.id.gv_choice_content);

        // Tablets lay the slots out in rows of six and phones in rows of three; createView sets
        // the choice grid's columns separately.
        if (AppUtils.isTablet(getContext())) {
            orderGrid.setNumColumns(6);
        } else {
            orderGrid.setNumColumns(3);
        }
    }

    @Override
    public CYSinglePageView.CoreTextBuilder getBuilder() {
        return builder;
    }

    @Override
    public View createView(Question questionData) {
        if (indexChangeListener != null) {
            indexChangeListener.onIndexChanged(-1, 0, false);
        }
        String questionStr = questionData.question;
        // The order marker is stripped so that it is not rendered as part of the question text.
        if (questionStr != null) questionStr = questionStr.replace("#{\"type\":\"order\"}#", "");
        if (questionText != null) {
            int displayWidth = getContext().getResources().getDisplayMetrics().widthPixels;
            // The page width is the screen width less 40 dp, and monopoly blanks are centred
            // against that width.
            builder = questionText.getBuilder(questionStr);
            builder.setBlockFactory(new BlockFactory() {
                @Override
                protected <T extends Block> T createBlock(TextBuilder textBuilder, String type, String data) {
                    if ("blank".equals(type)) {
                        return (T) new BlankCoreText(textBuilder, data) {
                            @Override
                            public void setX(int x) {
                                // a monopoly blank at the line start is centered on the page
                                if (this.getAlignStyle() == Block.AlignStyle.Style_MONOPOLY && x == 0) {
                                    x = (getTextEnv().getPageWidth() - getWidth()) / 2;
                                }
                                super.setX(x);
                            }
                        };
                    } else if ("para_begin".equals(type)) {
                        return (T) this.createStyledBlock(editMode, textBuilder, data);
                    }
                    return super.createBlock(textBuilder, type, data);
                }
            }).setPageWidth(displayWidth - 40 * Units.ONE_DP).setEditable(true).build();

        }

        this.questionData = questionData;
        if (questionData != null && questionData.options != null) {
            // Creates one slot per option, numbered from 1 so that sortOrder lines up with the
            // blank ids used by isCorrect and getAnswer, and makes only the first slot active; for
            // example, three options give slots 1, 2 and 3 with slot 1 active.
            List<AnswerStatus> al = new ArrayList<>();
            for (int i = 0; i < this.questionData.options.size(); ++i) {
                AnswerStatus answer = new AnswerStatus();
                answer.sortOrder = i + 1;
                if (i == 0) {
                    answer.visible = true;
                }
                al.add(answer);
            }
            orderAdapter = new ChoiceSortAdapter(getContext());
            orderAdapter.setSortMode(true);
            orderAdapter.setItems(al);
            orderGrid.setAdapter(orderAdapter);
            orderGrid.setOnItemClickListener(onOrderItemClickListener);
        }

        choiceAdapter = new QuestionChoiceAdapter(getContext());
        choiceAdapter.setItems(questionData.options);
        // A pressed choice key is written as the label of the first active slot. Once every slot
        // is filled, no slot is active and the key is ignored. validate then moves the active mark
        // on, and the choice highlight is cleared for the next pick.
        choiceAdapter.setKeyListener(new KeyBoard.KeyDownListener() {
            @Override
            public void onKeyDown(String key) {
                if (orderAdapter == null) {
                    return;
                }
                List<AnswerStatus> al = orderAdapter.getItems();
                for (int i = 0; i < al.size(); ++i) {
                    if (al.get(i).visible) {
                        al.get(i).label = key;
                        orderAdapter.notifyDataSetChanged();
                        validate();
                        choiceAdapter.clearSelection();
                        break;
                    }

                }
            }
        });
        choiceGrid.setAdapter(choiceAdapter);
        // The first option decides the choice grid's layout: an item containing an image block
        // gets two columns, and text gets one. This reads options[0], so options must be non-empty
        // here.
        String sampleOption = this.questionData.options.get(0).item;
        if (sampleOption != null && sampleOption.contains("\"type\":\"img\"")) {
            choiceGrid.setNumColumns(2);
        } else {
            choiceGrid.setNumColumns(1);
        }

        return this;
    }

    @Override
    public void setAnswer(String answer) {

    }

    @Override
    public boolean validate() {
        boolean ret = true;
        if (orderAdapter != null) {
            int visibleIndex = getSelectedIndex();
            List<AnswerStatus> dataSource = orderAdapter.getItems();
            dataSource.get(visibleIndex).visible = false;
            for (int i = visibleIndex + 1; i < dataSource.size(); ++i) {
                if (TextUtils.isEmpty(dataSource.get(i).label)) {
                    dataSource.get(i).visible = true;
                    orderAdapter.notifyDataSetChanged();
                    return ret;
                }
            }

            for (int i = 0; i < visibleIndex + 1; ++i) {
                if (TextUtils.isEmpty(dataSource.get(i).label)) {
                    dataSource.get(i).visible = true;
                    orderAdapter.notifyDataSetChanged();
                    return ret;
                }
            }

            ret = isAllFilled();
            if (ret && indexChangeListener != null) {
                indexChangeListener.onIndexChanged(-1, 0, true);
            }

            // Past both loops every slot is filled, so the listener is notified, no slot is left
            // active, and the method returns false.
            return !ret;
        }
        return ret;
    }

    @Override
    public boolean isCorrect() {
        boolean ret = true;

        for (int i = 0; i < questionData.rightAnswers.size(); ++i) {
            for (int j = 0; j < orderAdapter.getItems().size(); ++j) {
                if (questionData.rightAnswers.get(i).blankId == orderAdapter.getItem(j).sortOrder) {
                    ret = ret && (questionData.rightAnswers.get(i).content.equals(orderAdapter.getItem(j).label));
                }
            }
        }


        return ret;
    }

    @Override
    public String getAnswer() {
        String ret = null;
        if (orderAdapter != null && orderAdapter.getItems() != null) {
            JSONArray jsonArray = new JSONArray();
            try {
                for (AnswerStatus answerStatus : orderAdapter.getItems()) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("blank_id", answerStatus.sortOrder);
                    jsonObject.put("choice", answerStatus.label);
                    jsonArray.put(jsonObject);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            ret = jsonArray.toString();
        }
        return ret;
    }

    @Override
    public int getCorrectScore() {
        return 0;
    }

    @Override
    public void setIndexChangeListener(OnIndexChangeListener listener) {
        this.indexChangeListener = listener;
    }

    @Override
    public void setNextClickListener(OnNextClickListener listener) {

    }

    @Override
    public void reset() {

    }

    @Override
    public void attachView(View view) {

    }

    @Override
    public boolean isAnswered() {
        return true;
    }

    @Override
    public void setResult(String result, boolean unClickable) {

    }

    /**
     * Returns the index of the active slot, or 0 when no slot is active, which is the state after
     * every slot is filled.
     */
    public int getSelectedIndex() {
        int ret = 0;
        List<AnswerStatus> dataSource = orderAdapter.getItems();
        for (int i = 0; i < dataSource.size(); i++) {
            if (dataSource.get(i).visible) {
                ret = i;
                break;
            }
        }

        return ret;
    }

    /**
     * A slot counts as unfilled when its label is null or empty, which is how a slot is left after
     * being tapped to clear it.
     */
    protected boolean isAllFilled() {
        boolean ret = false;
        List<AnswerStatus> dataSource = orderAdapter.getItems();

        for (int i = 0; i < dataSource.size(); ++i) {
            if (TextUtils.isEmpty(dataSource.get(i).label)) {
                return false;
            }
        }

        ret = true;
        return ret;
    }

    /**
     * Every other slot is deactivated first, while the tapped slot keeps its flag, so the code
     * below can tell whether the tapped slot was already active.
     */
    private AdapterView.OnItemClickListener onOrderItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            List<AnswerStatus> dataSource = orderAdapter.getItems();
            for (int i = 0; i < dataSource.size(); ++i) {
                if (position != i && dataSource.get(i).visible) {
                    dataSource.get(i).visible = false;
                }
            }
            AnswerStatus answerStatus = orderAdapter.getItem(position);
            // A newly active slot highlights the choice whose code equals its label. idx stays 0
            // when no code matches, and an empty slot clears the highlight instead.
            if (!answerStatus.visible) {
                answerStatus.visible = true;
                String label = orderAdapter.getItem(position).label;
                int idx = 0;
                for (int i = 0; i < choiceAdapter.getCount(); ++i) {
                    if (TextUtils.equals(label, choiceAdapter.getItem(i).code)) {
                        idx = i;
                        break;
                    }
                }
                if (!TextUtils.isEmpty(answerStatus.label)) {
                    choiceAdapter.selectItem(idx);
                } else {
                    choiceAdapter.clearSelection();
                }
            } else {
                // Tapping the active slot again empties it. The fill check runs before the label
                // is cleared, so the listener hears only when a complete answer becomes
                // incomplete.
                if (isAllFilled() && indexChangeListener != null) {
                    indexChangeListener.onIndexChanged(0, 0, false);
                }
                if (!TextUtils.isEmpty(answerStatus.label)) {
                    answerStatus.label = "";
                }
                choiceAdapter.clearSelection();
            }
            orderAdapter.notifyDataSetChanged();
        }
    };

}
