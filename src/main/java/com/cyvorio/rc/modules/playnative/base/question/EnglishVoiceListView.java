/*
 * Shows the child items of one voice question as ListView rows, between a header with the
 * question-type title and a footer holding the next button, backed by an
 * EnglishVoiceAnswerAdapter. createView decides which child is current from each child's appraise
 * value. The selected and expanded flags on the child nodes are the state this view shares with
 * the adapter: row clicks, markItemAnswered and isAllAnswered change those flags and then refresh
 * the adapter. activateSubView starts origin playback in the first attached EnglishVoiceSubView.
 * startGuide either runs the record-then-play guide once per user or starts playback directly.
 */
package com.cyvorio.rc.modules.playnative.base.question;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.solsabex.coretext.CYSinglePageView;
import com.solsabex.framework.utils.DensityUtils;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.ThreadUtils;
import com.cyvorio.rc.base.bean.question.QuestionNode;
import com.cyvorio.rc.commons.BlockFactory;
import com.cyvorio.rc.commons.player.question.AnswerableQuestion;
import com.cyvorio.rc.commons.widgets.guide.GuideBuilder;
import com.cyvorio.rc.modules.playnative.base.choice.EnglishVoiceAnswerAdapter;
import com.cyvorio.rc.modules.playnative.guide.EnglishVoicePlayGuide;
import com.cyvorio.rc.modules.playnative.guide.EnglishVoiceRecordGuide;
import com.cyvorio.rc.modules.util.AppUtils;
import com.rjsz.booksdk.R;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 英语语音题集合视图
 * 
 */
public class EnglishVoiceListView extends ListView implements AdapterView.OnItemClickListener, AnswerableQuestion<QuestionNode> {

	private static final String TAG = EnglishVoiceListView.class.getSimpleName();
	/**
	 * The user name from AppUtils is appended so each user gets their own flag; a missing flag
	 * counts as true (guide not yet shown), and it is set to false once the second guide appears.
	 */
	private final String guideKey = "sp_english_voice_guide";

	private EnglishVoiceAnswerAdapter adapter;	//答案适配器
	private OnNextClickListener nextClickListener;	// 点击下一题监听器
	private SubIndexChangeListener subIndexListener;		// 子项答案监听器
	private OnIndexChangeListener indexChangeListener;
	protected HashMap<String, String> stringExtras = new HashMap<>();
	protected HashMap<String, Long> longExtras = new HashMap<>();
	protected long startTime = 0;
	private View headerView;		// 列表头部View(标题)
	private TextView typeTitleView;		// 题目标题
	private TextView typeDescView;	// 题目描述
	private TextView nextButton;	// 下一题按钮
	private Context context;
	private View hintView;
	private BlockFactory.EditMode host;			// 页面状态
	/**
	 * Adapter position of the current child, which is its child index plus one because the header
	 * takes position 0.
	 */
	private int currentPosition;		// 当前的列表位置索引
	private QuestionNode currentQuestion;		// 当前的题目节点

	public EnglishVoiceListView(Context context, BlockFactory.EditMode host) {
		super(context);
		this.context = context;
		this.host = host;
		initViews();
	}
	
	private void initViews() {
		setSelector(R.color.transparent);
		setDivider(getResources().getDrawable(com.cyvorio.dotread.R.color.color_d9e2ea));
		setDividerHeight(DensityUtils.dip2px(0.5f));

		// 列表头部视图
		headerView = View.inflate(context, com.cyvorio.rc.student.pk.R.layout.question_english_voice_list_header, null);
		typeTitleView = (TextView) headerView.findViewById(com.cyvorio.exercise.R.id.tv_question_type);
		typeDescView = (TextView) headerView.findViewById(com.cyvorio.rc.student.pk.R.id.tv_question_type_desc);
		addHeaderView(headerView, null, false);
		
		// 列表尾部视图
		View footerView = View.inflate(context, com.cyvorio.rc.student.pk.R.layout.question_english_voice_list_footer, null);
		nextButton = (TextView) footerView.findViewById(com.cyvorio.rc.student.pk.R.id.tv_play_next);
		nextButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (nextClickListener != null) {
					nextClickListener.onNextClick();
				}
			}
		});
		addFooterView(footerView, null, false);
		
		adapter = new EnglishVoiceAnswerAdapter(context);
		setAdapter(adapter);
		setOnItemClickListener(this);
		// The listener removes itself on its first callback, so it runs once, after the first
		// layout, when rows exist for activateSubView to find.
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {			
			@Override
			@SuppressWarnings({"deprecation"})
			public void onGlobalLayout() {
				// removeOnGlobalLayoutListener exists only from API 16, so older versions use the
				// deprecated name.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
					getViewTreeObserver().removeOnGlobalLayoutListener(this);
				else
					getViewTreeObserver().removeGlobalOnLayoutListener(this);
				
				// When the first child is current (position 1), playback is not started here.
				if (currentPosition != 1) {
					activateSubView();
				}
			}
		});
	}
	
	/**
	 * The hint's text moves onto the next button and the hint is hidden; keeping the reference
	 * lets isAllAnswered show it again once every item has a colorNote.
	 */
	public void attachHintView(TextView hintView) {
		if (hintView != null && nextButton != null) {
			nextButton.setText(hintView.getText().toString());
			hintView.setVisibility(View.GONE);
			this.hintView = hintView;
		}
	}

	@Override
	public CYSinglePageView.CoreTextBuilder getBuilder() {
		return null;
	}
	
	@Override
	public void attachView(View parent) {
	}

	@Override
	public View createView(QuestionNode questionNode) {
		if (indexChangeListener != null) {
			indexChangeListener.onIndexChanged(-1, 0, true);
		}
		currentQuestion = questionNode;
		// Children before the first one with an empty appraise are marked expanded, and that first
		// unappraised child is marked selected. Example with appraise values a, empty, empty:
		// child 0 is expanded, child 1 is selected, lastExpanded is 1 and currentPosition becomes
		// 2.
		if (questionNode != null && questionNode.children != null && questionNode.children.size() > 0) {
			adapter.setItems(questionNode.children);
			int lastExpanded = 0;
			int size = questionNode.children.size();
			for (int i = 0; i < size; i++) {
				QuestionNode questionNode2 = questionNode.children.get(i);
				if (TextUtils.isEmpty(questionNode2.appraise)) {
					questionNode.children.get(i).selected = true;
					lastExpanded = i;
					break;
				} else {
					questionNode2.expanded = true;
					lastExpanded = i;
				}
			}
			// Every child had an appraise: the last one is selected, the next button becomes fully
			// opaque and lastExpanded steps back by one, so with three children currentPosition
			// ends at 2.
			if (questionNode.children.get(size - 1).expanded && lastExpanded == size - 1) {
			    questionNode.children.get(lastExpanded).selected = true;
			    lastExpanded--;
			    nextButton.setAlpha(1);
			}
			currentPosition = lastExpanded + 1;
			// The list scrolls and the header turns grey only when the current child is not the
			// first; otherwise the list stays at the top with a white header.
			if (lastExpanded != 0) {
				setSelection(currentPosition); 
				headerView.setBackgroundColor(getResources().getColor(com.cyvorio.exercise.R.color.color_f1f5f8));
			} else {
				headerView.setBackgroundColor(getResources().getColor(R.color.white));
			}
			// The header text comes from the first child's type only; types other than 18, 19 and
			// 20 leave the inflated header text unchanged.
			int questionType = questionNode.children.get(0).questionType;
			if (questionType == 18) {
				typeTitleView.setText("跟读题");
                typeDescView.setText("听录音跟读下面的内容");
			} else if (questionType == 19) {
                typeTitleView.setText("朗读题");
                typeDescView.setText("直接朗读下面的内容");
            } else if (questionType == 20) {
                typeTitleView.setText("背诵题");
                typeDescView.setText("听录音背诵下面的内容");
            }
		}
		return this;
	}

	/**
	 * Removes the header offset to give a child index.
	 */
	public int getCurrentIndex() {
		return currentPosition - 1;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		List<QuestionNode> datas = adapter.getItems();
		// Adapter positions include the header, so this converts the position to a child index.
		int pos = position - getHeaderViewsCount();
		// Clicks are ignored on the child already selected, and on any child whose previous child
		// has no colorNote yet, so the user can only move onto an item once the one before it has
		// been scored.
		if (datas.get(pos).selected || (pos > 0 && TextUtils.isEmpty(datas.get(pos - 1).colorNote)))
			return;
		if (subIndexListener != null) {
			subIndexListener.onSubIndexChanged(-1, pos);
		}
		// Stops every attached sub view before the selection moves.
		resetSubViews();
		// Turns the previously selected child off and the clicked child on, leaving only the
		// clicked child selected; for example, with child 1 selected, a click on child 2 clears 1
		// and sets 2.
		for (int i = 0; i < datas.size(); i++) {
			QuestionNode questionNode = datas.get(i);
			if (questionNode.selected || pos == i) {
				questionNode.selected = !questionNode.selected;
			}
		}
		adapter.notifyDataSetChanged();

		if (pos == 0) {
			headerView.setBackgroundColor(getResources().getColor(R.color.white));
		} else {
			headerView.setBackgroundColor(getResources().getColor(com.cyvorio.exercise.R.color.color_f1f5f8));
		}
		setSelection(getHeaderViewsCount() + pos); 
		// The delay gives the list time to rebind and lay out after the scroll before playback
		// starts in the first attached sub view.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				activateSubView();
			}
		}, 200);
	}

	// 先引导录音按钮，关闭后再引导播放按钮
	private void showFirstGuide() {
		// getChildAt(1) is the first on-screen row after the header when the list is at the top;
		// the cast requires the view to have been created with an Activity context.
		new GuideBuilder((Activity) context).setTargetView(getChildAt(1).findViewById(com.cyvorio.rc.student.pk.R.id.btn_record)).setAlpha(180).setHighlightPadding(75)
				.addComponent(new EnglishVoiceRecordGuide()).setGuideListener(new GuideBuilder.GuideListener() {
					@Override
					public void onShown(String key) {
					}

					@Override
					public void onDismiss(String key) {
						// The second guide is shown after the first one closes, and playback
						// starts when the second one closes, so playback waits for both guides.
						ThreadUtils.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showSecondGuide();
							}
						});
					}
				}, "one").show((Activity) context);
	}

	private void showSecondGuide() {
		new GuideBuilder((Activity) context).setTargetView(getChildAt(1).findViewById(com.cyvorio.rc.student.pk.R.id.btn_play_record)).setAlpha(180)
				.setHighlightPadding(48).addComponent(new EnglishVoicePlayGuide()).setGuideListener(new GuideBuilder.GuideListener() {
					@Override
					public void onShown(String key) {
					}

					@Override
					public void onDismiss(String key) {
						ThreadUtils.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								activateSubView();
							}
						});
					}
				}, "two").show((Activity) context);
		// The flag is written as soon as the second guide is shown, so startGuide skips both
		// guides next time for this user.
		PrefsUtils.putBoolean(guideKey + AppUtils.getUserName(), false);
	}

	public void markItemAnswered(int position, boolean animation) {
		QuestionNode questionNode = adapter.getItem(position);
		questionNode.expanded = true;
		// A score of 56 or more counts as right, the same threshold that isCorrect uses.
		boolean right = questionNode.score >= 56;
		if (subIndexListener != null) {
			subIndexListener.onSubAnswered(-1, position, animation, right);
		}
		adapter.notifyDataSetChanged();
		// Answering the last child makes the next button fully opaque.
		if (position == adapter.getCount() - 1) {
			nextButton.setAlpha(1);
		}
	}

	/**
	 * Returns true only when every child has a non-empty colorNote; in that case it first marks
	 * the last child answered with animation and shows the hint again.
	 */
	public boolean isAllAnswered() {
		List<QuestionNode> datas = adapter.getItems();
		for (QuestionNode questionNode : datas) {
			if (TextUtils.isEmpty(questionNode.colorNote)) {
				return false;
			}
		}
		markItemAnswered(adapter.getCount() - 1, true);
		if (hintView != null && !hintView.isShown()) {
			hintView.setVisibility(View.VISIBLE);
		}
		return true;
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
		checkAllFilled();
		return true;
	}

	/**
	 * Checks appraise rather than colorNote, so the result can differ from isAllAnswered.
	 */
	protected boolean checkAllFilled() {
		if (adapter.getItems() != null) {
			for (QuestionNode vo : adapter.getItems()) {
				if (TextUtils.isEmpty(vo.appraise)) {
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Builds one item's JSON object from its audio URL, colorNote, appraise and score.
	 */
	public String getAnswerJson(int position) {
		JSONObject jsonObject = new JSONObject();
		try {
			QuestionNode questionNode = adapter.getItem(position);
			jsonObject.put("audioUrl", questionNode.answer);
			jsonObject.put("colorNote", questionNode.colorNote);
			jsonObject.put("appraise", questionNode.appraise);
			jsonObject.put("audioScore", questionNode.score);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}
	
	@Override
	public boolean isCorrect() {
		// Applies the 56 threshold to the parent node's own score, not to the children's scores.
		return currentQuestion.score >= 56;
	}

	@Override
	public String getAnswer() {
		return null;
	}

	@Override
	public void setResult(String answer, boolean animation) {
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
		indexChangeListener = listener;
	}

	@Override
	public void setNextClickListener(OnNextClickListener listener) {
		nextClickListener = listener;
	}

	public void setSubIndexChangeListener(SubIndexChangeListener listener) {
		subIndexListener = listener;
	}

	public void startGuide() {
		// A user who has no stored flag gets the guides; otherwise playback starts at once.
		if (PrefsUtils.getBoolean(guideKey + AppUtils.getUserName(), true)) {
			showFirstGuide();
		} else {
			activateSubView();
		}
	}

	/**
	 * Visits only the rows currently attached to the list.
	 */
	public void resetSubViews() {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View childView = getChildAt(i);
			if (childView instanceof EnglishVoiceSubView) {
				((EnglishVoiceSubView) childView).exit();
			}
		}
	}

	/**
	 * Stops at the first attached EnglishVoiceSubView; the type check skips the header and footer
	 * rows.
	 */
	private void activateSubView() {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View childView = getChildAt(i);
			if (childView instanceof EnglishVoiceSubView) {
				((EnglishVoiceSubView) childView).playOrigin();
				break;
			}
		}
	}

	/**
	 * Callback for child-level events; this view always passes -1 as the index and the child index
	 * as subIndex.
	 */
	public interface SubIndexChangeListener {

		void onSubIndexChanged(int index, int subIndex);

		void onSubAnswered(int index, int subIndex, boolean animation, boolean isRight);
	}
}
