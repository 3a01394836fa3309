/*
 * Drives a reading-comprehension question: a passage sits above a ViewPager with one page per
 * sub-question. createView builds the passage text, the pager and its adapter. Each page carries a
 * choice or judge keyboard, and its key presses flow through AnswerChangeListener into answerMap,
 * keyed by page index. validate and moveToPrevious move currentPosition and the pager together and
 * call the PageRefresher, which must be set before any page change. isCorrect compares answerMap
 * with each sub-question's right answer, and getAnswer turns answerMap into a stepQuestionList
 * JSON object.
 */
package com.cyvorio.rc.modules.correctnotebook;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solsabex.coretext.CYPageView;
import com.solsabex.coretext.CYSinglePageView;
import com.solsabex.coretext.TextBuilder;
import com.solsabex.coretext.blocks.Block;
import com.solsabex.coretext.blocks.EditableSpan;
import com.solsabex.coretext.blocks.TextBlock;
import com.solsabex.coretext.model.Units;
import com.solsabex.framework.log.Logger;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.ThreadUtils;
import com.cyvorio.base.coretext.BlankCoreText;
import com.cyvorio.base.coretext.QuestionTextView;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.base.bean.question.BlankAnswer;
import com.cyvorio.rc.base.bean.question.Question;
import com.cyvorio.rc.commons.BlockFactory;
import com.cyvorio.rc.commons.player.keyboard.ChoiceKeyBoard;
import com.cyvorio.rc.commons.player.keyboard.JudgeKeyBoard;
import com.cyvorio.rc.commons.player.keyboard.KeyBoard;
import com.cyvorio.rc.commons.player.question.AnswerableQuestion;
import com.cyvorio.rc.commons.widgets.guide.GuideBuilder;
import com.cyvorio.rc.modules.playnative.guide.ReadingQuestionGuide;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.DragScaleLinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 阅读理解题：子题分页作答，汇总各子题答案
 */
public class ReadQuestionController implements AnswerableQuestion<Question> {

    private Context context;
    /**
     * Index of the sub-question on screen. The page listener, validate and moveToPrevious keep it
     * in step with the pager, and hasNext and hasPrevious read it.
     */
    private int currentPosition;
    private CYSinglePageView.CoreTextBuilder builder;
    private Question parentQuestion;
    private Question selectedQuestion;
    private QuestionTextView questionContent;
    private ViewPager viewPager;
    private TextView indexText;
    private TextView countText;
    private DragScaleLinearLayout slideLayout;
    private int screenHeight;
    /**
     * Number of sub-questions, set in createView. It bounds hasNext and validate.
     */
    private int totalCount;
    private AnswerableQuestion.OnIndexChangeListener indexChangeListener;
    private BlockFactory.EditMode elementFactory;//模式
    private int currentIndex;
    /**
     * Latest key per sub-question index. Judge types 5 and 27 hold "1" or "0", and choice types 1
     * and 24 hold the raw option key; a missing entry means the sub-question is unanswered.
     */
    private HashMap<Integer, String> answerMap;
    private String answerJson;
    /**
     * The user name is appended to this preference prefix, so the guide is shown once per user.
     */
    private final String guideKey = "sp_read_question_bottom_guide";


    /**
     * Called after every page change without a null check, so it must be set before the pager can
     * move.
     */
    private PageRefresher pageRefresher;
    /**
     * Rebuilt from scratch by collectStepAnswers on each getAnswer call.
     */
    private JSONArray stepAnswers = new JSONArray();

    private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Runs for swipes as well as programmatic moves, so currentPosition follows the pager.
            // The label is 1-based: page 0 shows "1".
            currentPosition = viewPager.getCurrentItem();
            pageRefresher.refresh();
            indexText.setText((position + 1) + "");
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };


    public ReadQuestionController(Context context, BlockFactory.EditMode elementFactory) {
        this.context = context;
        this.elementFactory = elementFactory;
        answerMap = new HashMap<>();
    }

    @Override
    public CYSinglePageView.CoreTextBuilder getBuilder() {
        return builder;
    }

    @Override
    public View createView(Question question) {
        this.parentQuestion = question;
        // parentQuestion is stored even when null. Without sub-questions no view is built and the
        // other fields stay unset.
        if (question == null || question.subQuestions == null) {
            return null;
        }
        totalCount = parentQuestion.subQuestions.size();

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenHeight = metrics.heightPixels;

        final View rootView = LayoutInflater.from(context).inflate(R.layout.layout_question_english_read, null);

        // Reports -1, 0 with false before any answer; onAnswerChanged later reports true once a
        // sub-question is answered and more pages follow.
        if (indexChangeListener != null) {
            indexChangeListener.onIndexChanged(-1, 0, false);
        }
        slideLayout = (DragScaleLinearLayout) rootView.findViewById(R.id.slid_layout);
        countText = (TextView) rootView.findViewById(R.id.tv_question_count);
        indexText = (TextView) rootView.findViewById(R.id.tv_current_index);
        questionContent = (QuestionTextView) rootView.findViewById(com.cyvorio.dotread.R.id.question_content);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        builder = questionContent.getBuilder(question.question);
        // Blanks and paragraph starts get custom blocks, and every other type falls back to the
        // default factory. The passage is editable and its width is the screen width minus 40 dp.
        builder.setBlockFactory(new BlockFactory() {
            @Override
            protected <T extends Block> T createBlock(
                    TextBuilder builder, String type, String raw) {
                if ("blank".equals(type)) {
                    return (T) new BlankCoreText(builder, raw) {
                        @Override
                        public void setX(int x) {
                            // 独占一行的空居中显示
                            if (getAlignStyle() == Block.AlignStyle.Style_MONOPOLY && x == 0) {
                                x = (getTextEnv().getPageWidth() - getWidth()) / 2;
                            }
                            super.setX(x);
                        }
                    };
                } else if ("para_begin".equals(type)) {
                    // Paragraph starts are styled according to the edit mode passed to the
                    // constructor.
                    return (T) createStyledBlock(elementFactory, builder, raw);
                }
                return super.createBlock(builder, type, raw);
            }
        }).setPageWidth(metrics.widthPixels - Units.ONE_DP * 40).setEditable(true)
                .build();

        // The sliding answer area takes half the screen less 80 dp; on a 1920 px tall screen that
        // is 960 px minus 80 dp.
        slideLayout.getLayoutParams().height = screenHeight / 2 - DensityUtils.dip2px(80);
        final List<Question> subQuestions = question.subQuestions;
        // The count label reads "/N", and the page listener fills in the current index beside it.
        countText.setText("/" + subQuestions.size());
        ReadAnswerAdapter adapter = new ReadAnswerAdapter(context, subQuestions);
        adapter.setListener(new AnswerChangeListener() {
            @Override
            public void onAnswerChanged(int position, String key) {
                Logger.d("ReadQuestionController", "position:" + position + ",key:" + key);
                currentIndex = position;
                selectedQuestion = subQuestions.get(position);
                // Judge answers are normalised: "√" becomes "1" and any other key "0". The
                // normalised value is what answerMap stores.
                if (selectedQuestion.questionType == 5 || selectedQuestion.questionType == 27) {
                    answerJson = key.equals("√") ? "1" : "0";
                    key = answerJson;
                } else if (selectedQuestion.questionType == 1 || selectedQuestion.questionType == 24) {
                    // For choice types a JSON form is built here, but answerMap still gets the raw
                    // key; collectStepAnswers wraps it again later.
                    try {
                        JSONArray answer = new JSONArray();
                        JSONObject answerItem = new JSONObject();
                        answerItem.put("blank_id", "1");
                        answerItem.put("choice", key);
                        answer.put(answerItem);
                        answerJson = answer.toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                answerMap.put(position, key);
                // The host is told it may move on only when more pages follow; answering the last
                // page sends nothing.
                if (hasNext()) {
                    if (indexChangeListener != null) {
                        indexChangeListener.onIndexChanged(-1, 0, true);
                    }
                }
            }
        });
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(pageListener);
        // Keeping every other page alive preserves each page's keyboard state while swiping; with
        // 3 sub-questions the limit is 2.
        viewPager.setOffscreenPageLimit(subQuestions.size() - 1);
        // The flag defaults to true, so a user without a stored value sees the guide.
        if(PrefsUtils.getBoolean(guideKey + AppUtils.getUserName(), true))
            showGuide();
        return rootView;
    }

    private void showGuide() {
        // The context must be an Activity here. The flag is cleared right after showing, so later
        // views skip the guide.
        GuideBuilder builder = new GuideBuilder((Activity) context);
        builder.setTargetView((View) null)
                .setAlpha(180).
                setAutoDismiss(true)
                .addComponent(new ReadingQuestionGuide())
                .show((Activity) context);
        PrefsUtils.putBoolean(guideKey + AppUtils.getUserName(), false);
    }

    @Override
    public void attachView(View questionView) {

    }

    @Override
    public boolean isAnswered() {
        return false;
    }

    @Override
    public void setAnswer(String answer) {
    }


    @Override
    public int getCorrectScore() {
        return 0;
    }

    public boolean hasPrevious() {
        return currentPosition != 0;
    }

    /**
     * Example: with 3 sub-questions, position 1 gives true and position 2 gives false.
     */
    public boolean hasNext() {
        return currentPosition + 1 < totalCount;
    }

    /**
     * @return 是否切换到了上一步
     */
    public boolean moveToPrevious() {
        // On the first page nothing moves. Otherwise the position, the pager and the refresher
        // update together.
        if (currentPosition == 0) {
            return false;
        } else {
            currentPosition--;
            viewPager.setCurrentItem(currentPosition);
            pageRefresher.refresh();
        }
        return true;
    }


    /**
     * @return 是否切换到了下一步
     */
    @Override
    public boolean validate() {
        // Re-reads the pager first so a swipe is counted, then advances one page. On the last page
        // it returns false, telling the caller there is no further sub-question.
        currentPosition = viewPager.getCurrentItem();
        if (currentPosition + 1 < totalCount) {
            currentPosition++;
            viewPager.setCurrentItem(currentPosition);
            pageRefresher.refresh();
            return true;
        } else {
            return false;
        }
    }

    /**
     * @return 所有的子问题是否全对
     */
    @Override
    public boolean isCorrect() {
        // Stops at the first mismatch. Choice types compare against the first right-answer choice,
        // and judge types against rightAnswer as "1" or "0". An unanswered index yields null and
        // counts as wrong unless the expected value is also null.
        boolean correct = true;
        for (int i = 0; i < parentQuestion.subQuestions.size(); i++) {
            Question question = parentQuestion.subQuestions.get(i);
            if (question.questionType != 5 && question.questionType != 27) {
                String rightChoice = question.rightAnswers.get(0).choice;
                if (!TextUtils.equals(rightChoice, answerMap.get(i))) {
                    correct = false;
                    break;
                }
            } else {
                if (!TextUtils.equals(question.rightAnswer, answerMap.get(i))) {
                    correct = false;
                    break;
                }
            }
        }
        return correct;
    }

    /**
     * 从子题的 Question 对象中获取对应的作答，然后json化。
     */
    private void collectStepAnswers() {
        // Each call starts a fresh array, so repeated getAnswer calls do not duplicate entries.
        // Types other than 1, 24, 5 and 27 add no entry.
        if (parentQuestion == null) return;
        stepAnswers = new JSONArray();

        for (int i= 0; i < parentQuestion.subQuestions.size(); i++){
            Question subQuestion = parentQuestion.subQuestions.get(i);

            switch(subQuestion.questionType) {
                case 5:
                case 27:
                    try {
                        JSONObject jo = new JSONObject();
                        jo.put("questionId", subQuestion.questionId);
                        // The id is written under both spellings of the key.
                        jo.put("questionID", subQuestion.questionId);
                        jo.put("type", subQuestion.questionType);
                        // With no stored answer the value is null, and org.json's put then leaves
                        // the answer key out.
                        jo.put("answer", answerMap.get(i));
                        jo.put("isAdapt", subQuestion.isAdapt?1:0);
                        // A missing redo id becomes an empty string, and spendTime is always 0.
                        jo.put("redoAnswerID", subQuestion.redoAnswerId==null?"":subQuestion.redoAnswerId);
                        jo.put("spendTime", 0);
                        stepAnswers.put(jo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 1:
                case 24:
                    try {
                        // A choice answer is wrapped as a one-item JSON array string, e.g.
                        // [{"blank_id":"1","choice":"B"}].
                        JSONArray answer = new JSONArray();
                        JSONObject answerItem = new JSONObject();
                        answerItem.put("blank_id", "1");
                        answerItem.put("choice", answerMap.get(i));
                        answer.put(answerItem);

                        JSONObject jo = new JSONObject();
                        jo.put("questionId", subQuestion.questionId);
                        jo.put("questionID", subQuestion.questionId);
                        jo.put("type", subQuestion.questionType);
                        jo.put("answer", answer.toString());
                        jo.put("isAdapt", subQuestion.isAdapt?1:0);
                        jo.put("redoAnswerID", subQuestion.redoAnswerId==null?"":subQuestion.redoAnswerId);
                        jo.put("spendTime", 0);
                        stepAnswers.put(jo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * 获取学生答案，转为json字符串。
     */
    @Override
    public String getAnswer() {
        // The result has the form {"stepQuestionList":[...]}, with one entry per sub-question of a
        // supported type.
        collectStepAnswers();

        JSONObject jo = new JSONObject();

        try {
            jo.put("stepQuestionList", stepAnswers);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    @Override
    public void setResult(String data, boolean fromIntermediateExercise) {

    }

    @Override
    public void reset() {

    }

    @Override
    public void setIndexChangeListener(OnIndexChangeListener listener) {
        this.indexChangeListener = listener;

    }

    @Override
    public void setNextClickListener(OnNextClickListener listener) {

    }

    /**
     * Must be called before the pager can change page or before validate or moveToPrevious runs.
     */
    public void setPageRefresher(PageRefresher pageRefresher) {
        this.pageRefresher = pageRefresher;
    }

    interface PageRefresher {
        void refresh();
    }

    interface AnswerChangeListener {
        void onAnswerChanged(int position, String key);
    }

    /**
     * Builds the page for a sub-question on demand; the controller's offscreen limit keeps every
     * page alive once created.
     */
    private static class ReadAnswerAdapter extends PagerAdapter {
        private List<Question> items;
        private Context context;
        private AnswerChangeListener listener;

        public void setListener(AnswerChangeListener listener) {
            this.listener = listener;
        }

        public ReadAnswerAdapter(Context context, List<Question> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            // A null list yields an empty pager.
            return items == null ? 0 : items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page's root view is its own key, as instantiateItem returns it.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            return createPage(container, position);
        }

        public View createPage(ViewGroup container, int position) {
            final View rootView = View.inflate(context, R.layout.question_read_answer_item, null);
            final LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.layout_container);
            final ScrollView scrollView = (ScrollView) rootView.findViewById(R.id.sv_question_read_answer_item);
            final QuestionTextView questionContent = (QuestionTextView) rootView.findViewById(com.cyvorio.dotread.R.id.question_content);
            Question question = items.get(position);
            // The sub-question text is built editable. Its first editable span is focused when it
            // accepts focus, so judge keys land there.
            questionContent.getBuilder(question.question).setEditable(true).build();
            if (questionContent.getEditableList() != null && questionContent.getEditableList().size() > 0) {
                EditableSpan editableSpan = questionContent.getEditableList().get(0);
                if (editableSpan.isFocusable()) {
                    editableSpan.setFocus(true);
                }
            }
            final KeyBoard keyboard = createKeyboard(question);
            if (keyboard != null) {
                layout.addView(keyboard.getView());
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) keyboard.getView().getLayoutParams();
                if (keyboard instanceof JudgeKeyBoard) {
                    params.setMargins(0, DensityUtils.dip2px(60), 0, 0);
                } else if (keyboard instanceof ChoiceKeyBoard) {
                    params.setMargins(DensityUtils.dip2px(20), 0, DensityUtils.dip2px(20), 0);
                }
                keyboard.setKeyDownListener(new KeyBoard.KeyDownListener() {
                    @Override
                    public void onKeyDown(String key) {
                        // Only judge keys are written into the focused span of the text; choice
                        // keys go straight to the listener.
                        if (question.questionType == 5|| question.questionType == 27) {
                            questionContent.setEditableText(CYPageView.FOCUS_TAB_ID, key);
                        }
                        if (listener != null) {
                            listener.onAnswerChanged(position, key);
                        }
                    }
                });
            }
            final View answerView = createAnswerView(context, question);
            layout.addView(answerView);
            // Posted with no delay so it runs after layout, when answerView.getTop is known. The
            // scroll stops 40 dp above the answer view.
            ThreadUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(0, answerView.getTop() - com.solsabex.framework.utils.DensityUtils.dip2px(40));
                }
            }, 0);
            // The page fills the width and wraps its height.
            container.addView(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            return rootView;
        }

        /**
         * Types 1 and 24 get a choice keyboard built from the options, and types 5 and 27 get a
         * judge keyboard that keeps its checked state. Any other type gets none, so its page shows
         * only the text and the answer view.
         */
        private KeyBoard createKeyboard(Question question) {
            KeyBoard keyboard = null;
            switch (question.questionType) {
                case 1:
                case 24:
                    String correctKey = question.rightAnswers.get(0).choice;
                    // In this case the type is 1 or 24, so checkedError is empty when needsReview
                    // is set and extraText otherwise, and isRadio is true.
                    String checkedError = question.needsReview || (question.questionType != 1 && question.questionType != 24) ? "" : question.extraText;
                    boolean isRadio = question.questionType != 7;
                    List<ChoiceKeyBoard.ChoiceItem> questionItems = new ArrayList<>();
                    for (int index = 0; index < question.options.size(); index++) {
                        ChoiceKeyBoard.ChoiceItem item = new ChoiceKeyBoard.ChoiceItem();
                        item.value = question.options.get(index).code;
                        item.detail = question.options.get(index).item;
                        questionItems.add(item);
                    }
                    keyboard = new ChoiceKeyBoard(context, questionItems, isRadio, checkedError, correctKey);
                    break;
                case 27:
                case 5:
                    JudgeKeyBoard judgeKeyBoard = new JudgeKeyBoard(context);
                    keyboard = judgeKeyBoard;
                    judgeKeyBoard.setSaveCheckedStatus(true);
                    break;
            }
            return keyboard;
        }

        /**
         * Only the right answer is filled: the first choice for choice types, "√ " or "× " for
         * judge answers "1" or "0", and empty for any other judge value.
         */
        private View createAnswerView(Context context, Question question) {
            View answerView = View.inflate(context, R.layout.layout_correct_notebook_read_question_answer, null);
            TextView rightAnswer = (TextView) answerView.findViewById(R.id.tv_right_answer);
            TextView yourAnswer = (TextView) answerView.findViewById(R.id.tv_my_answer);
            String answerStr = "";
            List<String> answerList = new ArrayList<>();
            if (question.questionType != 5 && question.questionType != 27) {
                List<BlankAnswer> answers = question.rightAnswers;
                answerStr += answers.get(0).choice;
                answerList.add(answers.get(0).choice);
            } else {
                if ("1".equals(question.rightAnswer)) {
                    answerStr += "√ ";
                    answerList.add("√");
                } else if ("0".equals(question.rightAnswer)) {
                    answerStr += "× ";
                    answerList.add("×");
                }
            }
            rightAnswer.setText(answerStr);
            return answerView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page's root view, which is the key that instantiateItem returned.
            container.removeView((View) object);
        }
    }


}
