/*
 * Renders a word fill-in question whose blanks take one character or several, and chooses which
 * blank receives focus after each key. createView builds the page and focuses the first empty
 * blank. setResult appends keys to multi-character blanks and replaces the text of
 * single-character ones; once a single-character blank is filled, it calls validate to jump to
 * another empty blank. The overridden collectEditableList sorts spans by tab id, so every list
 * walk here goes in tab order. validate, focusNextBlank, setAnswer and the focus listener all
 * update focusedBlank and report through indexListener.
 */
package com.cyvorio.rc.commons.player.question;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.widget.ScrollView;

import com.solsabex.coretext.CYPageView;
import com.solsabex.coretext.CYSinglePageView;
import com.solsabex.coretext.TextBuilder;
import com.solsabex.coretext.blocks.Block;
import com.solsabex.coretext.blocks.Block;
import com.solsabex.coretext.blocks.EditableSpan;
import com.solsabex.coretext.event.FocusEventListener;
import com.solsabex.coretext.model.TextSpanInfo;
import com.cyvorio.base.coretext.BlankCoreText;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.commons.BlockFactory;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WordBlankView implements AnswerableQuestion<WordBlankView.WordBlankQuestionData> {

	/**
	 * Expected answer for one blank, linked by blankId to a span's tab id; isCorrect splits
	 * answerText on "|" and accepts any one part.
	 */
	public static class WordBlankAnswer implements Serializable {
		public int blankId;
		public String id;
		public String answerText;// 答案文本
		public String hint;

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

			WordBlankAnswer blank2 = (WordBlankAnswer) o;
			boolean isEqual = false;

			// Same rule as the other answer types: blankId must be positive and equal, and
			// answerText non-null and equal.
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

	public static class WordBlankQuestionData {
		public String content;
		public List<WordBlankAnswer> answers;
	}

	private Context context;
	private WordBlankQuestionData data;

	/**
	 * Moving back updates focusedBlank; the index reported is tabIndex - 1, together with whether
	 * this is the last empty blank.
	 */
	private FocusEventListener  focusListener = new FocusEventListener (){
		@Override
		public void onFocusChange(boolean isBack, int tabIndex) {
			if (isBack) {
				focusedBlank = questionView.findEditableByTabId(tabIndex);
			}

			if (indexListener != null) {
				indexListener.onIndexChanged(tabIndex - 1, 0,
						isOnlyBlank(tabIndex));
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

	public WordBlankView(Context context, BlockFactory.EditMode elementFactory) {
		this.context = context;
		initViews();
		this.elementFactory = elementFactory;
	}

	private void initViews() {
		scrollView = new ScrollView(context);
		scrollView.setHorizontalScrollBarEnabled(false);
		scrollView.setVerticalScrollBarEnabled(false);
		questionView = new QuestionTextView(context) {
			@Override
			public List<EditableSpan> collectEditableList() {
				List<EditableSpan> list = super.collectEditableList();
				// Sorting by tab id means "before" and "after" the focused blank in validate and
				// focusNextBlank mean tab order; for example, tabs 5 and 3 compare as 2, so 3
				// comes first.
				Collections.sort(list, new Comparator<EditableSpan>() {
					@Override
					public int compare(EditableSpan t, EditableSpan t1) {
						return compareByTabId(t, t1);
					}

					public int compareByTabId(EditableSpan o1, EditableSpan o2) {
						return o1.getTabId() - o2.getTabId();
					}
				});
				return list;
			}
		};
		scrollView.addView(questionView);
		questionView.setFocusEventListener(focusListener);
	}

	@Override
	public void setIndexChangeListener(OnIndexChangeListener listener) {
		this.indexListener = listener;
	}

	@Override
	public void setNextClickListener(OnNextClickListener listener) {

	}

	/**
	 * Chooses and focuses the next blank to fill, returning true only when it focused an empty
	 * one. Priority: the first empty blank after the focused one (blankSpan), then the first empty
	 * blank before it (noLastBlank), then the focused blank itself if empty (last). While any
	 * empty single-character blank exists, empty multi-character blanks are skipped unless they
	 * are the only empty blank left.
	 */
	@Override
	public boolean validate() {
		boolean hasFocused = false;
		//是否已遍历过当前焦点所在的空
		boolean blankFlag = false;
		List<EditableSpan> list = questionView.getEditableList();

		if (list == null) {
			return hasFocused;
		}

		EditableSpan last = null;
		EditableSpan blankSpan = null, moreBlank = null,noLastBlank = null;
		//记录遍历到的上个空
		EditableSpan preSpan = null;

		for(int i = 0; i < list.size(); i++) {				//遍历所有的空
			EditableSpan span = list.get(i);

			// The span holding CYPageView.FOCUS_TAB_ID splits the list into before and after; it
			// is kept in last only when empty, as the final fallback.
			if (span.getTabId() == CYPageView.FOCUS_TAB_ID) {		//当前焦点所在的空，若未填写则记录
				blankFlag = true;
				last = TextUtils.isEmpty(span.getText()) ? span : last;
				continue;
			}

			if (blankFlag && blankSpan != null) {		//已越过焦点空且已找到其后的空，结束循环
				break;
			}

			// Before the focused blank, only the first empty one is kept.
			if (!blankFlag && noLastBlank != null) {		//焦点空之前已找到空，跳过
				continue;
			}

			//是否存在未填写的单字空
			boolean isSingleBlank = false;

			// This scan covers the whole list and does not depend on i, so isSingleBlank has the
			// same value at every step: true when any BlankCoreText of length 1 is empty.
			for (int j = 0; j < list.size(); j ++) {
				if (list.get(j) == null) {
					continue;
				}

				if (list.get(j) instanceof BlankCoreText ) {
					BlankCoreText be = (BlankCoreText) list.get(j);
					if (be.getTextLength() == 1 && TextUtils.isEmpty(be.getText())) {
						//如果是单字空，则跳出循环
						isSingleBlank = true;
						break;
					}
				}
			}

			if (isSingleBlank) {

				if (TextUtils.isEmpty(span.getText()) && span instanceof BlankCoreText) {			//如果当前空是空，则判断

					// Reached by an empty multi-character blank while an empty single-character
					// one exists. The first such blank is stored in moreBlank rather than chosen.
					// At the last element, moreBlank becomes the before-focus choice when it
					// differs from an empty focused blank; otherwise blankSpan takes span.
					if (((BlankCoreText) span).getTextLength() > 1 && !isOnlyBlank(span.getTabId())) {	//如果空不只1个字符则为多字空
						if (moreBlank == null) {							//记录第一个多字空
							moreBlank = span;
							span = preSpan;
						}

						if (i < list.size() - 1) {
							preSpan = span;
							continue;
						}

						if (blankSpan == null && noLastBlank == null) {
							if (last != null &&
								moreBlank.getTabId() != last.getTabId()) {
								noLastBlank = moreBlank;
							} else {
								blankSpan = span;
							}
						}
					} else {

						// An empty single-character blank, or the only empty blank left, is
						// recorded before or after focus as in the plain case.
						if (TextUtils.isEmpty(span.getText())) {						//如果span为空
							if (!blankFlag) {										//焦点空之前的空
								noLastBlank = span;
								span = preSpan;
							} else {		//焦点空之后的空
								blankSpan = span;
								span = preSpan;
							}
						} else {
							span = preSpan;
						}
					}
					preSpan = span;
				}
			} else {//不存在未填写的单字空

				// With no empty single-character blank, every empty blank qualifies: the first one
				// before focus and the first one after it.
				if (TextUtils.isEmpty(span.getText())) {		//如果当前空为空，按其在焦点空前后记录
					if (!blankFlag) {			//焦点空之前的空
						noLastBlank = span;
					} else {
						blankSpan = span;
					}
				}
			}
		}

		// Example in tab order: blank A empty, B focused and filled, C filled, D empty, all
		// single-character. A becomes noLastBlank and D becomes blankSpan, so D wins.
		EditableSpan validateSpan = blankSpan == null ? (noLastBlank == null ?  last : noLastBlank) : blankSpan;

		if (validateSpan != null && TextUtils.isEmpty(validateSpan.getText())) {
			questionView.setFocus(validateSpan.getTabId());
			if (validateSpan instanceof BlankCoreText) {
				Rect rect = validateSpan.getBlockRect();
				// Scrolls to the block's top when the view is already below it, otherwise to its
				// bottom.
				if (scrollView.getScrollY() > rect.bottom) {
					scrollView.smoothScrollTo(rect.right, rect.top);
				} else {
					scrollView.smoothScrollTo(rect.right, rect.bottom);
				}
			}
			focusedBlank = validateSpan;
			if (indexListener != null) {
				indexListener.onIndexChanged(validateSpan.getTabId() - 1, 0,
						isOnlyBlank(validateSpan.getTabId()));
			}
			hasFocused = true;
		}
		return hasFocused;
	}

	/**
	 * Focuses the span right after the focused one in tab order, empty or not, and returns false
	 * at the end of the list. If no span holds focus, index stays -1 and the first span is
	 * focused. The listener gets isLastBlank() here instead of isOnlyBlank.
	 */
	public boolean focusNextBlank() {
		boolean nextFlag = false;
		List<EditableSpan> list = questionView.getEditableList();

		if (list == null) {
			return nextFlag;
		}

		int index = -1;

		for (int i = 0; i < list.size(); i ++) {
			if (list.get(i).getTabId() == CYPageView.FOCUS_TAB_ID) {
				index = i;
				break;
			}
		}

		if (index < list.size() - 1) {
			EditableSpan span = list.get(index + 1);

			if (span != null) {
				questionView.setFocus(span.getTabId());

				if (span instanceof BlankCoreText) {
					Rect rect = span.getBlockRect();

					if (scrollView.getScrollY() > rect.bottom) {
						scrollView.smoothScrollTo(rect.right, rect.top);
					} else {
						scrollView.smoothScrollTo(rect.right, rect.bottom);
					}
				}

				focusedBlank = span;

				if (indexListener != null) {
					indexListener.onIndexChanged(span.getTabId() - 1, 0,
							isLastBlank());
				}
				nextFlag = true;
			}
		}
		return nextFlag;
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
		// Reads the same array shape getAnswer writes. Needs pageBuilder from createView. An entry
		// without "content" throws, so the remaining entries and the listener call are skipped,
		// while the entries before it stay written.
		if (!TextUtils.isEmpty(answer)) {
			try {
				JSONArray jsonArray = new JSONArray(answer);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObj = (JSONObject) jsonArray.opt(i);
					int blankId = jsonObj.optInt("blank_id");
					String blank = jsonObj.getString("content");
					pageBuilder.setEditableText(blankId, blank);
				}

				if (indexListener != null && focusedBlank != null) {
					int tabId = focusedBlank.getTabId();
					indexListener.onIndexChanged(tabId - 1, 0,
							isOnlyBlank(tabId));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public View createView(WordBlankQuestionData data) {
		// Builds the page the same way as the score-titled variant, but with no title and no
		// custom edit face for blanks.
		this.data = data;
		int width = context.getResources().getDisplayMetrics().widthPixels;
		pageBuilder = questionView.getBuilder(data.content);

		pageBuilder.setBlockFactory(new BlockFactory() {

			@Override
			protected <T extends Block> T createBlock(TextBuilder builder, String type, String content) {
				if ("blank".equals(type)) {
					//填空
					return (T) new BlankCoreText(builder, content) {

						@Override
						public void setX(int x) {
							// In MONOPOLY style a blank placed at x 0 is centred on the page
							// width.
							super.setX(getAlignStyle() == Block.AlignStyle.Style_MONOPOLY && x == 0 ? (getTextEnv().getPageWidth()
									- getWidth()) / 2 : x);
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
		for (int i = 0; i < list.size(); i ++) {
			EditableSpan editableSpan = list.get(i);
			if (!TextUtils.isEmpty(editableSpan.getText())) {
				continue;
			}
			questionView.setFocus(editableSpan.getTabId());
			if (indexListener != null) {
				indexListener.onIndexChanged(editableSpan.getTabId() - 1, 0,
						isOnlyBlank(editableSpan.getTabId()));
			}
			break;
		}

		if (!list.isEmpty()) {
			// focusedBlank becomes the first span even when another blank received focus above.
			focusedBlank = list.get(0);
		}
		return scrollView;
	}

	@Override
	public void attachView(View contentView) {

	}

	@Override
	public String getAnswer() {
		// Walks spans in tab order and writes only non-empty ones, keyed by tab id; blanks "cat"
		// and empty give [{"blank_id":1,"content":"cat"}] when "cat" is tab 1.
		JSONArray jsonArray = new JSONArray();
		try {
			List<EditableSpan> list = questionView.getEditableList();
			for (int i = 0; i < list.size(); i++) {
					EditableSpan span = list.get(i);
					String answer = span.getText();
					if (!TextUtils.isEmpty(answer)) {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("blank_id", span.getTabId());
						jsonObject.put("content", answer.trim());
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
		// Finds the focused span when it is a BlankCoreText; its length decides whether to append
		// or replace.
		List<EditableSpan> list =  questionView.getEditableList();
		BlankCoreText blankSpan = null;

		if (list != null) {
			for (int i = 0; i < list.size(); i ++) {
				EditableSpan span = list.get(i);
				if (span != null && span.getTabId() == CYPageView.FOCUS_TAB_ID
						&& span instanceof BlankCoreText) {
					blankSpan = (BlankCoreText) span;
					break;
				}
			}
		}


		// Single-character blanks always replace: with text "a" and key "b", a one-character blank
		// becomes "b", while a longer blank with isCorrect false becomes "ab".
		if (blankSpan != null && blankSpan.getTextLength() == 1) {
			isCorrect = true;
		}

		// The current text is read from the text environment by the focus tab id, not from
		// blankSpan, so it also works for spans that are not BlankCoreText.
		TextSpanInfo spanInfo = questionView.getPageBlock().getTextEnv().getEditableValue(CYPageView.FOCUS_TAB_ID);

		String answer = "";
		if (spanInfo != null) {
			answer = spanInfo.getText();
		}

		if (!TextUtils.equals(keyName, "delete")) {
			answer = isCorrect ? keyName : answer + keyName;
			questionView.setEditableText(CYPageView.FOCUS_TAB_ID, answer);
		} else {
			if (!TextUtils.isEmpty(answer)) {
				// Delete removes only the last character and does nothing on an empty blank.
				questionView.setEditableText(CYPageView.FOCUS_TAB_ID, answer.substring(0, answer.length() - 1));
			}
		}

		// Once a single-character blank holds a character, validate moves focus to the next blank
		// to fill.
		if (blankSpan != null && !TextUtils.isEmpty(blankSpan.getText())
				&& blankSpan.getTextLength() == 1) {
			validate();
		}
	}

	@Override
	public boolean isCorrect() {
		// True only when every span is non-empty and equals one "|" alternative of an answer with
		// the same blankId. Any empty span returns false at once, and a span with no answer stays
		// false. For example, span 2 with "went" against blankId 2 "go|went" passes.
		boolean flag = false;
		List<WordBlankAnswer> answers = data.answers;
		List<EditableSpan> editableSpans = questionView.getEditableList();
		boolean[] correct = new boolean[editableSpans.size()];

		for (int i = 0; i < editableSpans.size(); i ++) {
			correct[i] = false;
			String ans = editableSpans.get(i).getText();
			if (TextUtils.isEmpty(ans)) {
				return false;
			}

			int id = editableSpans.get(i).getTabId();
			for (int j = 0; j < answers.size(); j ++) {
				if (correct[i]) {
					break;
				}
				String[] strs = answers.get(j).answerText.split("\\|");
				for (int k = 0; k < strs.length; k ++) {
					if (correct[i]) {
						break;
					}
					if (id == answers.get(j).blankId && ans.equals(strs[k])) {
						correct[i] = true;
					}
				}
			}
		}
		flag = true;

		for (int i = 0; i < correct.length; i ++) {
			if (!correct[i]) {
				flag = false;
			}
		}

		return flag;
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
	 * 判断是否只剩当前空未填写
	 * @param tabIndex 当前空
	 */
	private boolean isOnlyBlank(int tabIndex) {
		// True when every empty span is the one at tabIndex, which includes the case where no span
		// is empty; a null list also gives true.
		boolean flag = false;
		List<EditableSpan> list = questionView.getEditableList();
		if (list == null) {
			return true;
		}

		flag = true;

		for (int i = 0; i < list.size(); i ++) {
			EditableSpan span = list.get(i);

			if (TextUtils.isEmpty(span.getText()) && span.getTabId() != tabIndex) {
				flag = false;
				break;
			}
		}
		return flag;
	}

	/**
	 * 判断当前空是否为最后一个空
	 */
	public boolean isLastBlank() {
		// Compares the tab id of the last span in tab order with focusedBlank's; false when
		// focusedBlank is null.
		List<EditableSpan> editableList = questionView.getEditableList();
		return editableList != null && focusedBlank != null && editableList.get(editableList.size() - 1).getTabId() == focusedBlank
				.getTabId();
	}

	/**
	 * 获取这页所有空的数量
	 */
	public int getBlankCount() {
		// Returns 0 when the editable list is null.
		List<EditableSpan> editableList = questionView.getEditableList();
		return editableList != null ? editableList.size() : 0;
	}


}
