/*
 * Renders a fill-in-the-blank question and collects what the learner types into its blanks.
 * createView parses the question content with a custom block factory: "blank" blocks become
 * editable BlankCoreText spans, and "para_begin" blocks get the style from elementFactory. Key
 * presses arrive through setResult and are written into the span whose tab id equals
 * CYPageView.FOCUS_TAB_ID. getAnswer, isCorrect and countEmptyBlanks later find each BlankAnswer's
 * span by matching blankId to tab id, so createView must run before any of them. The focus
 * listener and createView share focusedBlank and indexListener to report which blank is active.
 */
package com.cyvorio.rc.commons.player.question;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solsabex.coretext.CYPageView;
import com.solsabex.coretext.CYSinglePageView;
import com.solsabex.coretext.TextBuilder;
import com.solsabex.coretext.blocks.Block;
import com.solsabex.coretext.blocks.Block;
import com.solsabex.coretext.blocks.EditFace;
import com.solsabex.coretext.blocks.EditableSpan;
import com.solsabex.coretext.event.FocusEventListener;
import com.cyvorio.base.coretext.BlankCoreText;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.commons.BlockFactory;
import com.cyvorio.rc.commons.FocusFrame;
import com.cyvorio.rc.commons.R;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlankFillView implements AnswerableQuestion<BlankFillView.BlankQuestionData> {

	/**
	 * Expected answer for one blank, linked to its span by blankId; answerText may list
	 * alternatives separated by "|", which isCorrect accepts one by one.
	 */
	public static class BlankAnswer implements Serializable {
		public int blankId;
		public String answerText;

		/**
		 * 判断Answer是否相同
		 *
		 * @param o 比较的对象
		 * @return 是否相同
		 */
		@Override
		public boolean equals(Object o) {
			if (this == o)
				return true;

			BlankAnswer blank2 = (BlankAnswer) o;
			boolean isEqual = false;

			// Equal only when blankId is positive and the same on both sides and answerText is
			// non-null and equal; two answers with blankId 0 never match unless they are the same
			// object.
			if (blankId > 0 && blankId == blank2.blankId) {
				isEqual = true;
				// 特殊处理判断为空的情况
				if (answerText == null) {
					isEqual = false;
				} else if (!answerText.equals(blank2.answerText)) {
					isEqual = false;
				}
			}
			return isEqual;
		}
	}

	/**
	 * content is the markup the page builder parses, answers link to blanks by blankId, and a
	 * non-empty scorePercent is shown in the title.
	 */
	public static class BlankQuestionData {
		public String content;
		public List<BlankAnswer> answers;
		public String scorePercent;
		public int id;
	}

	private Context context;
	private BlankQuestionData data;

	/**
	 * When focus moves back, focusedBlank follows the span with the given tab id; the listener is
	 * told tabIndex - 1, so tab 1 is reported as index 0.
	 */
	private FocusEventListener focusListener = new FocusEventListener() {
		@Override
		public void onFocusChange(boolean isBack, int tabIndex) {
			if (isBack) {
				focusedBlank = questionView.findEditableByTabId(tabIndex);
			}

			if (indexListener != null) {
				boolean isOnly = canFocusTab(tabIndex);
				indexListener.onIndexChanged(tabIndex - 1, 0, isOnly);
			}
		}

		@Override
		public void onClick(int tabId) {

		}
	};

	private ScrollView scrollView;
	private QuestionTextView questionView;
	private CYSinglePageView.CoreTextBuilder pageBuilder;
	//焦点所在的空，为第一道空的焦点状态
	private EditableSpan focusedBlank;
	private BlockFactory.EditMode elementFactory;
	private TextView titleView;

	/**
	 * initViews runs before elementFactory is assigned, which works because elementFactory is only
	 * read later, when createView's factory meets a "para_begin" block.
	 */
	public BlankFillView(Context context, BlockFactory.EditMode elementFactory) {
		this.context = context;
		initViews();
		this.elementFactory = elementFactory;
	}

	/**
	 * The view tree is a ScrollView holding a vertical LinearLayout, with the title TextView above
	 * questionView.
	 */
	private void initViews() {
		scrollView = new ScrollView(context);
		scrollView.setHorizontalScrollBarEnabled(false);
		scrollView.setVerticalScrollBarEnabled(false);
		titleView = new TextView(context);
		ViewGroup.LayoutParams titleParams =
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
		titleView.setLayoutParams(titleParams);
		titleView.setTextSize(16);
		titleView.setTextColor(context.getResources().getColor(R.color.color_899fb3));
		questionView = new QuestionTextView(context);
		//使用软件绘制
		questionView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.addView(titleView);
		linearLayout.addView(questionView);
		scrollView.addView(linearLayout);
		questionView.setFocusEventListener(focusListener);
	}

	@Override
	public void setIndexChangeListener(OnIndexChangeListener listener) {
		this.indexListener = listener;
	}

	@Override
	public void setNextClickListener(OnNextClickListener listener) {

	}

	@Override
	public boolean validate() {
		return true;
	}

	@Override
	public int getCorrectScore() {
		return 0;
	}

	@Override
	public boolean isAnswered() {
		return false;
	}

	@Override
	public void setAnswer(String answer) {

	}

	@Override
	public View createView(BlankQuestionData data) {
		this.data = data;
		// The title is set only for a non-empty scorePercent; for example "20" shows the sentence
		// ending in 20%.
		if (!TextUtils.isEmpty(this.data.scorePercent)) {
			titleView.setText("本题分值占总分的" + this.data.scorePercent + "%");
		}
		// The full screen width becomes the page width, so the text wraps to the display.
		int width = context.getResources().getDisplayMetrics().widthPixels;

		pageBuilder = questionView.getBuilder(data.content);
		pageBuilder.setHighlightColor(0xFF5EBAFF);
		pageBuilder.setBlockFactory(new BlockFactory() {
			@Override
			protected <T extends Block> T createBlock(TextBuilder builder, String type, String content) {
				if ("blank".equals(type)) {
					//填空
					return (T) new BlankCoreText(builder, content) {
						@Override
						public void setX(int x) {
							// In MONOPOLY style a blank placed at x 0 is centred: page width 720
							// and block width 200 give x 260.
							super.setX(getAlignStyle() == Block.AlignStyle.Style_MONOPOLY && x == 0 ? (getTextEnv().getPageWidth()
									- getWidth()) / 2 : x);
						}

						@Override
						protected EditFace createEditFace(TextBuilder textBuilder, EditableSpan editableSpan) {
							// Looks for the answer whose blankId equals the "id" field of this
							// blank's JSON content; if that answer's first alternative is a single
							// sign such as ">" or "÷", the blank gets a circle FocusFrame,
							// otherwise the default edit face.
							if (data != null && data.answers != null) {
								for (int i = 0; i < data.answers.size(); i++) {
									final BlankAnswer answer = data.answers.get(i);
									JSONObject optionObject = null;
									try {
										// The content is parsed again for each answer; if parsing
										// fails, optionObject stays null, no answer matches and
										// the default face is used.
										optionObject = new JSONObject(getContent());
									} catch (JSONException e) {
										e.printStackTrace();
									}
									if (optionObject != null && answer.blankId == optionObject.optInt("id", -1)) {
										// Only the first of the alternatives separated by "|"
										// decides the frame shape; a null answerText gives no sign.
										final String answerText = answer.answerText == null ? null : answer.answerText.split("\\|")[0]; // 答案
										if (!TextUtils.isEmpty(answerText) && answerText.matches("^[><=+\\-×÷]{1}$")) {
											// 判断是否为 > < = 加减乘除 若为以上符号 则不显示输入焦点框
											// 用圆点代替
											return new FocusFrame(textBuilder, this, FocusFrame.FrameShape.CIRCLE);
										}
										// Stops at the first answer with a matching id, even when
										// it does not produce a circle.
										break;
									}
								}
							}
							return super.createEditFace(textBuilder, editableSpan);
						}
					};
				} else if ("para_begin".equals(type)) {
					//题目样式
					return (T) createStyledBlock(elementFactory, builder, content);
				} else {
					return super.createBlock(builder, type, content);
				}
			}
		}).setPageWidth(width).build();

		//如果没填答案，则自动获得焦点
		List<EditableSpan> list = questionView.getEditableList();
		// Only the first empty blank is focused; if every blank already has text, none is focused.
		for (int i = 0; i < list.size(); i ++) {
			EditableSpan editableSpan = list.get(i);
			if (!TextUtils.isEmpty(editableSpan.getText())) {
				continue;
			}
			questionView.setFocus(editableSpan.getTabId());
			if (indexListener != null) {
				indexListener.onIndexChanged(editableSpan.getTabId() - 1, 0,
						canFocusTab(editableSpan.getTabId()));
			}
			break;
		}

		if (!list.isEmpty()) {
			// focusedBlank becomes the first span whatever blank received focus above.
			focusedBlank = list.get(0);
		}
		return scrollView;
	}

	@Override
	public void attachView(View contentView) {

	}

	@Override
	public String getAnswer() {
		// Writes one object per answer that has a span, in answers order, with trimmed text or ""
		// when empty; for example [{"blank_id":1,"content":"5"}]. Answers with no matching span
		// are left out.
		JSONArray jsonArray = new JSONArray();
		try {
			if (data.answers != null) {
				for (int i = 0 ; i < data.answers.size(); i ++) {
					BlankAnswer answer = data.answers.get(i);
					EditableSpan editableSpan = questionView.findEditableByTabId(answer.blankId);
					if (editableSpan == null) {
						continue;
					}
					String tempAnswer = editableSpan.getText();
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("blank_id", answer.blankId);
					jsonObject.put("content", TextUtils.isEmpty(tempAnswer) ? "" : tempAnswer.trim());
					jsonArray.put(jsonObject);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonArray.toString();
	}

	@Override
	public void setResult(String keyName, boolean isCorrect) {
		// keyName is the pressed key: "delete" clears the whole focused blank, and any other key
		// replaces its text. isCorrect is not read here.
		EditableSpan editableSpan = questionView.findEditableByTabId(CYPageView.FOCUS_TAB_ID);
		if (editableSpan != null) {
			editableSpan.setTextColor(0xFF5D758B);
			if (!TextUtils.equals(keyName, "delete")) {
				questionView.setEditableText(CYPageView.FOCUS_TAB_ID, keyName);
			} else {
				questionView.setEditableText(CYPageView.FOCUS_TAB_ID, "");
			}
		}
	}

	@Override
	public boolean isCorrect() {
		// An answer matches its whole answerText or any one of its "|" alternatives; missing
		// blanks count as correct.
		if (data.answers != null) {
			for (int i = 0; i < data.answers.size(); i++) {
				BlankAnswer answer = data.answers.get(i);
				EditableSpan editableSpan = questionView.findEditableByTabId(answer.blankId);
				if (editableSpan == null) {
					continue;
				}
				if (matchesAnyAnswer(editableSpan.getText(), answer.answerText)) {
					continue;
				}
				return false;
			}
			return true;
		}
		return true;
	}

	/**
	 * Compares the whole answerText first, then each "|" alternative; text "3" against "3|three"
	 * matches on the first alternative. A null text also matches a null answerText through
	 * TextUtils.equals.
	 */
	private static boolean matchesAnyAnswer(String text, String answerText) {
		if (TextUtils.equals(text, answerText)) {
			return true;
		}
		if (answerText == null) {
			return false;
		}
		for (String alternative : answerText.split("\\|")) {
			if (TextUtils.equals(text, alternative)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void reset() {

	}

	@Override
	public CYSinglePageView.CoreTextBuilder getBuilder() {
		return pageBuilder;
	}

	private OnIndexChangeListener indexListener;

	/**
	 * 是否能获得焦点
	 */
	public boolean canFocusTab(int tabId) {
		// Always true, so every index report made by this class says the blank is the only one.
		return true;
	}

	/**
	 * 统计未作答空
	 */
	public int countEmptyBlanks() {
		// Counts answers whose span exists and has no text; answers without a span are not
		// counted.
		int num = 0;
		if (data.answers != null) {
			for (int i = 0; i < data.answers.size(); i++) {
				BlankAnswer answer = data.answers.get(i);
				EditableSpan editableSpan = questionView.findEditableByTabId(answer.blankId);
				if (editableSpan == null) {
					continue;
				}

				if (TextUtils.isEmpty(editableSpan.getText())) {
					num += 1;
				}
			}
		}
		return num;
	}

}
