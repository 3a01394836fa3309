/*
 * Presents a sentence-building blank question: question text with editable blanks built through a
 * core-text page builder, a keyboard row of option tags and an answer row of chosen tags. Clicking
 * a keyboard tag marks it selected and copies its text into the answer row, and clicking an
 * answer-row tag removes it and unselects the matching keyboard tag. recordAnswer joins the
 * answer-row texts into one BlankAnswer that replaces any earlier one, and validate records and
 * then moves focus to the next empty blank. createView sets the question, so it must run before
 * validate, recordAnswer, isCorrect or getAnswer.
 */
package com.cyvorio.rc.commons.player.question;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.solsabex.coretext.CYSinglePageView;
import com.solsabex.coretext.TextBuilder;
import com.solsabex.coretext.blocks.Block;
import com.solsabex.coretext.blocks.Block;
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
 * 此类为选词填空连词成句控件
 */
public class SentenceBlankView extends RelativeLayout implements AnswerableQuestion<SentenceBlankView.BlankQuestion> {

	protected QuestionTextView questionText;
	protected com.solsabex.coretext.blocks.EditableSpan currentBlank;
	private BlankQuestion question;
	private CYSinglePageView.CoreTextBuilder pageBuilder;
	private OnIndexChangeListener indexChangeListener;
	private TagListView keyboardTagList;
	private TagListView questionTagList;
	/**
	 * Maps a tag's text to its keyboard TagView; two options with the same text share one key, so
	 * the later put overwrites the earlier entry.
	 */
	private HashMap<String,TagView> selectedTags=new HashMap<String,TagView>();
	/**
	 * Handed to createStyledBlock when the builder meets a para_begin block.
	 */
	private BlockFactory.EditMode answerHelper;

	public SentenceBlankView(Context context,BlockFactory.EditMode answerHelper) {
		super(context);
		this.answerHelper=answerHelper;
		initViews();
	}
	private void initViews() {
		// Inflating with this as the root attaches the layout to this view, which is why the later
		// findViewById calls on this find the tag lists.
		View view=View.inflate(getContext(),R.layout.layout_question_sentence,this);
		questionText=(QuestionTextView)view.findViewById(R.id.select_question_content);
		questionTagList=(TagListView)findViewById(R.id.question_tag);
		keyboardTagList=(TagListView)findViewById(R.id.keyboard_tag);
	}

	@Override
	public CYSinglePageView.CoreTextBuilder getBuilder() {
		return pageBuilder;
	}

	@Override
	public void attachView(View view) {

	}

	@Override
	public View createView(BlankQuestion question) {
		// Reports index -1 before any content is built, so a listener can reset its state for the
		// new question.
		if (indexChangeListener != null) {
			indexChangeListener.onIndexChanged(-1, 0, true);
		}
		this.question = question;
		if(questionText!=null){
			// The builder is taken from the question content; the page width set below is the
			// screen width in pixels minus 40 dp.
			pageBuilder=questionText.getBuilder(this.question.content);
			int width=getContext().getResources().getDisplayMetrics().widthPixels;
			// Blank blocks get a BlankCoreText that centres itself, para_begin blocks come from
			// createStyledBlock, and every other type falls back to the parent factory.
			pageBuilder.setBlockFactory(new BlockFactory() {
				@Override
				protected <T extends Block> T createBlock(TextBuilder textBuilder, String type,
											   String attrString) {
					T block = null;
					if ("blank".equals(type)) {
						block = (T) new BlankCoreText(textBuilder, attrString) {
							@Override
							public void setX(int x) {
								// 独占一行的空在行内居中
								if (getAlignStyle() == Block.AlignStyle.Style_MONOPOLY && x == 0) {
									// For example, a page 1000 px wide and a blank 200 px wide
									// give x = (1000 - 200) / 2 = 400.
									x = (getTextEnv().getPageWidth() - getWidth()) / 2;
								}
								super.setX(x);
							}
						};
					} else if("para_begin".equals(type)){
						block=(T)createStyledBlock(answerHelper,textBuilder,attrString);
					}
					else {
						return super.createBlock(textBuilder, type, attrString);
					}
					return block;
				}
			}).setPageWidth(width - Units.ONE_DP * 40).setEditable(true).build();


		}
		questionTagList.setOnTagClickListener(questionTagListener);
		keyboardTagList.setOnTagClickListener(keyboardTagListener);

		// Keyboard tags follow the order of the options and show only each option's text.
		ArrayList<String>datas=new ArrayList<String>();
		for(BlankOption item:this.question.options){
			datas.add(item.text);
		}
		keyboardTagList.setTags(datas);

		// Runs only while no blank is tracked; with no blanks listed, focus goes to the blank with
		// tab id 1, and nothing is focused if no span has that id.
		if (currentBlank == null) {
			int blankId = 1;
			if (question.blanks != null && question.blanks.size() > 0) {
				blankId = question.blanks.get(0).blankId;
			}
			currentBlank = questionText.findEditableByTabId(blankId);
			if (currentBlank != null) {
				questionText.setFocus(blankId);
			}
		}

		return this;
	}

	@Override
	public void setAnswer(String s) {

	}

	@Override
	public void setResult(String result, boolean correct) {

	}

	@Override
	public boolean validate() {
		recordAnswer();

		// Gives -1 when no blank is tracked, so the forward search then starts at the first blank.
		int currentIndex = getCurrentBlankIndex();
		// Searches forward from the blank after the current one for the first empty span and moves
		// focus and the listener there.
		for (int i = currentIndex + 1; i < question.blanks.size(); i++) {
			com.solsabex.coretext.blocks.EditableSpan next = questionText
					.findEditableByTabId(question.blanks.get(i).blankId);
			if (next != null && TextUtils.isEmpty(next.getText())) {
				currentBlank = next;
				questionText.setFocus(currentBlank.getTabId());
				currentBlank.setFocus(true);

				if (indexChangeListener != null) {
					indexChangeListener.onIndexChanged(currentBlank.getTabId(),
							0, isOnlyBlankEmpty(currentBlank.getTabId()));
				}
				return true;
			}
		}

		// Wraps around from the first blank up to and including the current one, so each blank is
		// checked once in total.
		for (int i = 0; i < currentIndex + 1; i++) {
			if ((question == null) || (question.blanks == null) || (question.blanks.size() <= 0)) {
				continue;
			}
			com.solsabex.coretext.blocks.EditableSpan next = questionText.findEditableByTabId(question.blanks.get(i).blankId);
			if (next != null && TextUtils.isEmpty(next.getText())) {
				currentBlank = next;
				questionText.setFocus(currentBlank.getTabId());
				currentBlank.setFocus(true);

				if (indexChangeListener != null) {
					indexChangeListener.onIndexChanged(currentBlank.getTabId(),
							0, isOnlyBlankEmpty(currentBlank.getTabId()));
				}
				return true;
			}
		}
		// Reached only when no listed blank is empty: true if no answer has been recorded yet,
		// false once one exists.
		return !hasAnswers();
	}

	/**
	 * True when every editable span other than the given one has text; a null span list also gives
	 * true.
	 */
	private boolean isOnlyBlankEmpty(int currentTabId) {
		List<com.solsabex.coretext.blocks.EditableSpan> editableList = questionText
				.getEditableList();
		if (editableList != null) {
			for (int i = 0; i < editableList.size(); i++) {
				com.solsabex.coretext.blocks.EditableSpan editableSpan = editableList.get(i);
				if (TextUtils.isEmpty(editableSpan.getText())
						&& editableSpan.getTabId() != currentTabId) {
					return false;
				}
			}
		}
		return true;
	}

	@Override
	public boolean isCorrect() {
		// Only the first blank entry and the first recorded answer are compared, by their joined
		// combine strings.
		if (question.blanks.size() <= 0 || question.answers.size() <= 0) {
			return false;
		}
		return TextUtils.equals(question.blanks.get(0).combine, question.answers.get(0).combine);
	}

	@Override
	public String getAnswer() {
		// Builds a JSON array of objects holding blank_id and combine; an empty answer list gives
		// "[]".
		JSONArray arr = new JSONArray();
		try {
			for (BlankAnswer answer : question.answers) {
				JSONObject o = new JSONObject();
				o.put("blank_id", answer.blankId);
				o.put("combine", answer.combine);
				arr.put(o);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return arr.toString();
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
	public boolean isAnswered() {
		return false;
	}

	@Override	public int getCorrectScore() {
		return 0;
	}

	private TagListView.OnTagClickListener questionTagListener=new TagListView.OnTagClickListener(){
		@Override
		public void onTagClick(TagView tagView) {

			//点击答案框的Tag时，答案框要删除该Tag
			questionTagList.removeTag((Integer)tagView.getTag());

			//本地选中的Tag删除
			if(selectedTags.containsKey(tagView.getText().toString())){
				String key=tagView.getText().toString();
				// The keyboard TagView's tag holds its index in keyboardTagList.tagViews, which is
				// used to unselect it.
				int keyboartTagsIndex=(Integer)(selectedTags.get(key)).getTag();

				//将键盘区对应的Tag变回未选中
				keyboardTagList.tagViews.get(keyboartTagsIndex).setIsSelect(false);
				selectedTags.remove(tagView.getText().toString());
			}

		}
	};

	private TagListView.OnTagClickListener keyboardTagListener=new TagListView.OnTagClickListener(){
		@Override
		public void onTagClick(TagView tagView) {

			//将未选中的Tag添加到答案框，并标记为已选中
			if (!tagView.isSelected()) {
				tagView.setIsSelect(true);
				// Keyed by text so that a click on the copy in the answer row can find the
				// keyboard tag again.
				selectedTags.put(tagView.getText().toString(), tagView);
				questionTagList.addTag(tagView.getText().toString());
			}
		}
	};

	protected com.solsabex.coretext.event.FocusEventListener getFocusEventListener() {
		return new com.solsabex.coretext.event.FocusEventListener() {
			@Override
			public void onFocusChange(boolean combined, int blankId) {
				// When a blank gains focus it becomes the tracked blank; when focus leaves, the
				// current answer row is recorded.
				if (combined) {
					currentBlank = questionText.findEditableByTabId(blankId);
				} else {
					recordAnswer();
				}
			}

			@Override
			public void onClick(int blankId) {
				com.solsabex.coretext.blocks.EditableSpan blankSpan = questionText
						.findEditableByTabId(blankId);
				// Only a click on a blank that already has focus clears it; the first click on a
				// blank just focuses it.
				if (blankSpan != null && blankSpan.hasFocus()) {
					blankSpan.setText("");

					//点击已获焦点的空白时，清除该空白对应的数据
					if(selectedTags.get(blankId)!=null){
						int index=(Integer)(selectedTags.get(blankId)).getTag();

						//取消键盘区对应Tag的选中状态
						keyboardTagList.tagViews.get(index).setIsSelect(false);

						//再清除本地记录
						selectedTags.remove(blankId);
					}
				}
			}
		};
	}

	protected void recordAnswer() {

		// With an empty answer row nothing is recorded, so any earlier answer stays in place.
		if(questionTagList.tagViews.size()==0){
			return;
		}

		BlankAnswer newAnswer = new BlankAnswer();
		// Needs at least one entry in blanks, since get(0) on an empty list throws; id 1 is used
		// only when that first entry is null.
		if(question.blanks.get(0)!=null){
			newAnswer.blankId = question.blanks.get(0).blankId;
		}
		else {
			newAnswer.blankId = 1;
		}

		// Tag texts are joined with "|" and no trailing separator; for example, tags I, am and
		// fine give "I|am|fine".
		StringBuilder builder=new StringBuilder();
		for(int i=0;i<questionTagList.tagViews.size();i++){
			if(i==questionTagList.tagViews.size()-1){
				builder.append(questionTagList.tagViews.get(i).getText());
			}
			else {
				builder.append(questionTagList.tagViews.get(i).getText()+"|");
			}

		}
		newAnswer.combine=builder.toString();

		// Each call replaces any earlier answer for the same blank, so repeated recording keeps
		// one answer per blank.
		for (Iterator<BlankAnswer> it = question.answers.iterator(); it.hasNext();) {
			if (it.next().blankId == newAnswer.blankId) {
				it.remove();
			}
		}
		question.answers.add(newAnswer);
	}

	/**
	 * Gives the position in blanks of the entry whose id matches the tracked blank, or
	 * blanks.size() when no entry matches.
	 */
	public int getCurrentBlankIndex() {
		if (currentBlank == null) {
			return -1;
		}
		int blankId = currentBlank.getTabId();
		int index = 0;
		Iterator<BlankAnswer> iterator = question.blanks.iterator();
		while (iterator.hasNext()) {
			BlankAnswer next = iterator.next();
			if (next.blankId == blankId) {
				break;
			} else {
				index++;
			}
		}
		return index;
	}

	protected boolean hasAnswers() {
		return question.answers.size()>0;
	}


	/**
	 * The content is markup for the page builder; blanks lists the blank ids in focus order, and
	 * answers collects what recordAnswer stores.
	 */
	public static class BlankQuestion  {
		public String content;
		public List<BlankOption> options;
		public List<BlankAnswer> blanks;
		public List<BlankAnswer> answers;
	}

	public static class BlankOption implements Serializable {
		public String value;
		public String text;
		public String key;
		public String hint;
		public int position;
	}

	public static class BlankAnswer implements Serializable {
		public String combine;
		public int blankId;
		public String expected;
		public String label;

		/**
		 * The same instance is always equal; otherwise two answers are equal only when they share
		 * a positive blankId and a non-null, equal expected value.
		 */
		@Override
		public boolean equals(Object o) {
			if (this != o) {
				BlankAnswer other = (BlankAnswer) o;
				if (blankId > 0 && blankId == other.blankId) {
					return expected != null && expected.equals(other.expected);
				}
				return false;
			}
			return true;
		}
	}
}
