/*
 * Builds a reading question: the passage is laid out in a resizable top area, and the
 * sub-questions are paged in a ViewPager with one page each. Types 1 and 24 get a choice keyboard
 * and types 5 and 27 get a judge keyboard. A key press on a page reaches the adapter's
 * BlankAnswerListener, which stores the answer in blankAnswers under the page index;
 * isAllAnswered, validate, isCorrect and getAnswer all read that map. createView has to run first,
 * because it sets currentQuestion and creates the pager that validate moves. A guide overlay
 * appears the first time for each user.
 */
package com.cyvorio.rc.modules.playnative.base.question;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.coretext.CYPageView;
import com.solsabex.coretext.CYSinglePageView;
import com.solsabex.coretext.TextBuilder;
import com.solsabex.coretext.blocks.Block;
import com.solsabex.coretext.blocks.EditableSpan;
import com.solsabex.coretext.model.Units;
import com.solsabex.framework.log.Logger;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.base.coretext.BlankCoreText;
import com.cyvorio.base.coretext.QuestionTextView;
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
 * 阅读题，包含多个选择、判断小题
 */
public class ReadQuestionView implements AnswerableQuestion<Question> {

    private QuestionTextView questionView;
    private ViewPager pager;
    private BlockFactory.EditMode host;
    private CYSinglePageView.CoreTextBuilder builder;
    private Context context;

    private Question currentQuestion;
    private OnIndexChangeListener indexChangeListener;
	//存储各个小题答案JSON数组
	private JSONArray stepAnswers = new JSONArray();
    private DragScaleLinearLayout dragLayout;
    private TextView countView;
    private TextView indexView;
    private int screenHeight;
    private int currentIndex;
    private Question selectedQuestion;
    private String answerJson;
    /**
     * Keyed by sub-question index; answering the same page again replaces its entry, so the map's
     * size counts answered pages, not key presses.
     */
    private HashMap<Integer, String> blankAnswers;
    /**
     * The user name is appended so the first-time guide flag is kept per user.
     */
    private final String guideKey = "sp_read_question_bottom_guide";

    public ReadQuestionView(Context context, BlockFactory.EditMode host) {
        this.context = context;
        this.host = host;
        blankAnswers = new HashMap<>();
    }

    @Override
    public CYSinglePageView.CoreTextBuilder getBuilder() {
        return builder;
    }

    @Override
    public void attachView(View parent) {
    }

    @Override
    public View createView(Question question) {
        currentQuestion = question;
        // With no question or no sub-question list, returns null without inflating anything;
        // currentQuestion is still set.
        if (question == null || question.subQuestions == null)
            return null;

        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_question_english_read, null);
        // Reports index 0 as not answered when the view is built; the answer listener later
        // reports it answered once every page has an answer.
        if (indexChangeListener != null) {
            indexChangeListener.onIndexChanged(-1, 0, false);
        }

        dragLayout = (DragScaleLinearLayout) contentView.findViewById(R.id.slid_layout);
        countView = (TextView) contentView.findViewById(R.id.tv_question_count);
        indexView = (TextView) contentView.findViewById(R.id.tv_current_index);
        questionView = (QuestionTextView) contentView.findViewById(com.cyvorio.dotread.R.id.question_content);
        pager = (ViewPager) contentView.findViewById(R.id.viewpager);
        // The builder is kept in a field so getBuilder can return it after createView.
        builder = questionView.getBuilder(question.question);
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // Blank tags become BlankCoreText blocks, para_begin tags get the host-styled block, and
        // every other tag falls through to the default factory. The page width is the screen width
        // less 40 dp, and auto height lets the passage grow to fit its content.
        builder.setBlockFactory(new BlockFactory() {
            @Override
            protected <T extends Block> T createBlock(TextBuilder textBuilder, String tag, String content) {
                if ("blank".equals(tag)) {
                    return (T) new BlankCoreText(textBuilder, content) {
                        @Override
                        public void setX(int x) {
                            // A blank that sits alone on its line and would start at x 0 is
                            // centred; for example, with a page width of 600 and a block width of
                            // 200, x becomes 200.
                            if (getAlignStyle() == Block.AlignStyle.Style_MONOPOLY && x == 0) {
                                int emptyWidth = getTextEnv().getPageWidth() - getWidth();
                                x = emptyWidth / 2;
                            }
                            super.setX(x);
                        }
                    };
                } else if ("para_begin".equals(tag)) {
                    return (T) createStyledBlock(host, textBuilder, content);
                }
                return super.createBlock(textBuilder, tag, content);
            }
        }).setPageWidth(screenWidth - Units.ONE_DP * 40).setAutoHeight(true).build();

        // The passage area starts at half the screen height less 80 dp; for example, a 1920 px
        // screen at density 3 gives 960 − 240 = 720 px.
        dragLayout.getLayoutParams().height = screenHeight / 2 - DensityUtils.dip2px(80);

        final List<Question> subQuestions = question.subQuestions;
        // Shown as "/N" next to indexView, which onPageSelected fills with the one-based page
        // number.
        countView.setText("/" + subQuestions.size());
        ReadAnswerPagerAdapter adapter = new ReadAnswerPagerAdapter(context, subQuestions);
        adapter.setAnswerListener(new BlankAnswerListener() {
            @Override
            public void onBlankAnswered(int position, String key) {
                Logger.d("ReadQuestionView", "position:" + position + ",key:" + key);
                currentIndex = position;
                selectedQuestion = subQuestions.get(position);
                // On judge pages a check mark is stored as "1" and any other key as "0", the same
                // form that isCorrect compares with rightAnswer.
                if (selectedQuestion.questionType == 5 || selectedQuestion.questionType == 27) {
                    answerJson = key.equals("√") ? "1" : "0";
                    key = answerJson;
                } else if (selectedQuestion.questionType == 1 || selectedQuestion.questionType == 24) {
                    try {
                        JSONArray jsonArray = new JSONArray();
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("blank_id", "1");
                        jsonObject.put("choice", key);
                        jsonArray.put(jsonObject);
                        answerJson = jsonArray.toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                blankAnswers.put(position, key);
                // Fires once all pages have an entry, and again after every later answer.
                if (isAllAnswered() && indexChangeListener != null) {
                    indexChangeListener.onIndexChanged(-1, 0, true);
                }
            }
        });
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(pageListener);
        // Keeps every page alive so keyboards keep their checked state when the user pages back;
        // ViewPager treats a limit below 1 as 1, so a single sub-question also works.
        pager.setOffscreenPageLimit(subQuestions.size() - 1);
        // showGuide sets this flag to false, so the guide appears only on first use.
        if (PrefsUtils.getBoolean(guideKey + AppUtils.getUserName(), true)) {
            showGuide();
        }
        return contentView;
    }

    private void showGuide() {
        // The guide has no target view and dismisses itself; the context must be an Activity for
        // the cast.
        new GuideBuilder((Activity) context)
                .setTargetView((View) null).setAlpha(180).setAutoDismiss(true)
                .addComponent(new ReadingQuestionGuide())
                .show((Activity) context);
        PrefsUtils.putBoolean(guideKey + AppUtils.getUserName(), false);
    }

    private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Converts the zero-based page index to the one-based number shown.
            indexView.setText(position + 1 + "");
        }
    };

    @Override
    public boolean isAnswered() {
        return false;
    }

    @Override
    public void setAnswer(String answer) {
    }

    public boolean isAllAnswered() {
        // Comparing sizes is enough because the keys are page indexes from 0 to size − 1.
        if (currentQuestion != null && currentQuestion.subQuestions != null
                && blankAnswers.size() == currentQuestion.subQuestions.size()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean validate() {
        // When a page is unanswered, the pager moves to it and true is returned; false means every
        // page is answered.
        if (!isAllAnswered()) {
            // 跳转到当前页之后（或之前）第一个未作答的小题
            int start = pager.getCurrentItem();
            int count = currentQuestion.subQuestions.size();
            int nextItem = 0;
            // The search runs forward from the page after the current one, then wraps to pages 0
            // through the current one. Example: four pages, current page 2, answers on 0, 2 and 3;
            // the forward pass finds nothing, so the second pass lands on page 1.
            for (int index = start + 1; index < count; index++) {
                if (!blankAnswers.containsKey(index)) {
                    nextItem = index;
                    break;
                }
            }
            // 0 doubles as "not found"; the forward pass starts at index 1 or later, so it cannot
            // itself pick page 0.
            if (nextItem == 0) {
                for (int i = 0; i < start + 1; i++) {
                    if (!blankAnswers.containsKey(i)) {
                        nextItem = i;
                        break;
                    }
                }
            }
            pager.setCurrentItem(nextItem);
            return true;
        }
        return false;
    }

    @Override
    public boolean isCorrect() {
        Question child;
        // Every sub-question must match: judge pages compare the stored "1" or "0" with
        // rightAnswer, and other pages compare the stored choice with the first right answer's
        // choice.
        for (int i = 0; i < currentQuestion.subQuestions.size(); i++) {
            child = currentQuestion.subQuestions.get(i);
            if (child.questionType == 5 || child.questionType == 27) {
                if (!TextUtils.equals(child.rightAnswer, blankAnswers.get(i))) {
                    return false;
                }
            } else {
                if (!TextUtils.equals(child.rightAnswers.get(0).choice, blankAnswers.get(i))) {
                    return false;
                }
            }
        }
        return true;
    }
    
    /**
     * Appends one step per sub-question to stepAnswers. Types other than 1, 24, 5 and 27 are
     * skipped. The array is a field and is cleared at the start of each call, so it holds one full set.
     */
    private void collectStepAnswers() {
		stepAnswers = new JSONArray();
		if (currentQuestion == null) {
			return;
		}
		for (int i = 0; i < currentQuestion.subQuestions.size(); i++) {
			Question qte = currentQuestion.subQuestions.get(i);
			switch (qte.questionType) {
			case 1:
			case 24:
				try {
					JSONArray jsonArray = new JSONArray();
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("blank_id", "1");
					// An unanswered page gives a null choice, which put drops, so the object keeps
					// only blank_id.
					jsonObject.put("choice", blankAnswers.get(i));
					jsonArray.put(jsonObject);
					
					JSONObject stepObject = new JSONObject();
					// The same id is written under both spellings of the key.
					stepObject.put("questionId", qte.questionId);
					stepObject.put("questionID", qte.questionId);
					stepObject.put("type", qte.questionType);
					// The choice array goes in as a JSON string, not a nested array, in the same
					// form the answer listener builds.
					stepObject.put("answer", jsonArray.toString());
					// The adapt flag is stored as 1 or 0, a null redo id as an empty string, and
					// the spend time as 0.
					stepObject.put("isAdapt", qte.isAdapt ? 1 : 0);
					stepObject.put("redoAnswerID", qte.redoAnswerId == null ? "" : qte.redoAnswerId);
		    		stepObject.put("spendTime", 0);
		    		stepAnswers.put(stepObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 5:
			case 27:
				try {
		    		JSONObject stepObject = new JSONObject();
		    		stepObject.put("questionId", qte.questionId);
		    		stepObject.put("questionID", qte.questionId);
		    		stepObject.put("type", qte.questionType);
		    		// Holds "1" or "0"; for an unanswered page the null value means no answer key
		    		// is written.
		    		stepObject.put("answer", blankAnswers.get(i));
		    		stepObject.put("isAdapt", qte.isAdapt ? 1 : 0);
		    		stepObject.put("redoAnswerID", qte.redoAnswerId == null ? "" : qte.redoAnswerId);
		    		stepObject.put("spendTime", 0);
		    		stepAnswers.put(stepObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}

    @Override
    public String getAnswer() {
    	// Each call rebuilds stepAnswers before wrapping it under "stepQuestionList".
    	collectStepAnswers();
    	JSONObject jsonObject = new JSONObject();
    	try {
			jsonObject.put("stepQuestionList", stepAnswers);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	return jsonObject.toString();
    }

    @Override
    public void setResult(String answer, boolean animation) {
    }

    @Override
    public void reset() {
    }

    @Override
    public void setIndexChangeListener(OnIndexChangeListener listener) {
        indexChangeListener = listener;
    }

    @Override
    public void setNextClickListener(OnNextClickListener listener) {
    }

    @Override
    public int getCorrectScore() {
        return 0;
    }

    /**
     * Builds each page on demand from the sub-question list: createPage adds the page to the
     * container, destroyItem removes it, and isViewFromObject matches by identity because
     * instantiateItem returns the page view itself.
     */
    private static class ReadAnswerPagerAdapter extends PagerAdapter {

        private Context context;
        private List<Question> questions;

        private BlankAnswerListener answerListener;

        @Override
        public int getCount() {
            return questions == null ? 0 : questions.size();
        }

        public ReadAnswerPagerAdapter(Context context, List<Question> questions) {
            this.context = context;
            this.questions = questions;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createPage(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }


        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        public View createPage(ViewGroup parent, final int position) {
            View contentView = View.inflate(context, R.layout.question_read_answer_item, null);
            LinearLayout layoutContainer = (LinearLayout) contentView.findViewById(R.id.layout_container);
            final QuestionTextView questionView = (QuestionTextView) contentView.findViewById(com.cyvorio.dotread.R.id.question_content);
            final Question question = questions.get(position);
            // After the sub-question text is laid out, the first editable span gets focus when it
            // can take it, so a judge key can later be written into the focused blank.
            questionView.getBuilder(question.question).setAutoHeight(true).build();
            if (questionView.getEditableList() != null && questionView.getEditableList().size() > 0) {
                EditableSpan editableSpan = questionView.getEditableList().get(0);
                if (editableSpan.isFocusable()) {
                    editableSpan.setFocus(true);
                }
            }
            KeyBoard keyBoard = createKeyboard(question);
            if (keyBoard != null) {
                layoutContainer.addView(keyBoard.getView());
                // Judge keyboards sit 60 dp below the text and choice keyboards get 20 dp side
                // margins; both casts rely on the keyboard view already having been added to the
                // LinearLayout.
                if (keyBoard instanceof JudgeKeyBoard) {
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) keyBoard.getView().getLayoutParams();
                    lp.setMargins(0, DensityUtils.dip2px(60), 0, 0);
                } else if (keyBoard instanceof ChoiceKeyBoard) {
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) keyBoard.getView().getLayoutParams();
                    lp.setMargins(DensityUtils.dip2px(20), 0, DensityUtils.dip2px(20), 0);
                }

                keyBoard.setKeyDownListener(new KeyBoard.KeyDownListener() {
                    @Override
                    public void onKeyDown(String key) {
                        // Only judge pages write the key into the focused blank in the text; every
                        // page then reports the key with its position.
                        if (question.questionType == 5 || question.questionType == 27) {
                            questionView.setEditableText(CYPageView.FOCUS_TAB_ID, key);
                        }
                        if (answerListener != null) {
                            answerListener.onBlankAnswered(position, key);
                        }
                    }
                });
            }

            // The page is added with full width and wrapped height before it is returned as the
            // page object.
            parent.addView(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            return contentView;
        }

        /**
         * Types 1 and 24 get a ChoiceKeyBoard built from the options' codes and texts plus the
         * first right answer's choice. Types 5 and 27 get a JudgeKeyBoard that keeps its checked
         * state. Any other type gets no keyboard, so its page shows only the text.
         */
        private KeyBoard createKeyboard(Question question) {
            KeyBoard keyBoard = null;
            if (question.questionType == 1 || question.questionType == 24) {
                String rightAnswer = question.rightAnswers.get(0).choice;
                boolean needComment = false;
                String extraAnswer = "";
                if (question.questionType == 1 || question.questionType == 24) {
                    // The extra text is passed only when the question does not need review;
                    // otherwise it stays empty.
                    if (!question.needsReview) {
                        extraAnswer = question.extraText;
                    }
                }
                if (question.questionType == 7) {
                    needComment = false;
                } else {
                    needComment = true;
                }
                List<ChoiceKeyBoard.ChoiceItem> choiceItems = new ArrayList<>();
                for (int i = 0; i < question.options.size(); i++) {
                    ChoiceKeyBoard.ChoiceItem choiceItem = new ChoiceKeyBoard.ChoiceItem();
                    choiceItem.value = question.options.get(i).code;
                    choiceItem.detail = question.options.get(i).item;
                    choiceItems.add(choiceItem);
                }
                keyBoard = new ChoiceKeyBoard(context, choiceItems, needComment, extraAnswer, rightAnswer);
            } else if (question.questionType == 5 || question.questionType == 27) {
                keyBoard = new JudgeKeyBoard(context);
                ((JudgeKeyBoard) keyBoard).setSaveCheckedStatus(true);
            }
            return keyBoard;
        }

        public void setAnswerListener(BlankAnswerListener answerListener) {
            this.answerListener = answerListener;
        }
    }

    /**
     * Reports the page index and the key pressed on that page.
     */
    interface BlankAnswerListener {
        void onBlankAnswered(int blankIndex, String key);
    }
}
