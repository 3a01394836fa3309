/*
 * Renders puzzle-type cards in a TigerListView and drives one shared countdown across all of them.
 * Each newly inflated item registers its countdown text, start frame and cold-time layout in
 * SparseArrays, so timer callbacks can update every card at once: ticks write the formatted
 * remaining time into each text, and start and finish swap the start frames against the cold-time
 * layouts. The countdown is seeded from the first item's thawTime 300 ms after setDatas, startRoll
 * or scrollToTarget, and each start replaces the timer with a fresh one. release stops the timer
 * and drops the registered views.
 */
package com.cyvorio.rc.modules.sas.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.log.Logger;
import com.solsabex.framework.utils.ThreadUtils;
import com.cyvorio.rc.base.bean.PuzzleInfo;
import com.cyvorio.rc.base.utils.TimeFormatUtils;
import com.cyvorio.rc.modules.sas.SasMainFragment;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.CountdownTimer;
import com.cyvorio.rc.widgets.TigerListView;

import java.util.List;

public class SASTigerListView extends TigerListView<PuzzleInfo.TypeItem> {

	private OnStartClickListener startClickListener;
	private CountdownTimer countdownTimer;
	private SasMainFragment.TimeChangeListener timeChangeListener;
	/**
	 * When true, bindItem masks the knowledge, energy and coin texts; setHideTitle rebinds every
	 * row.
	 */
	private boolean hideTitle;
	/**
	 * The three arrays are keyed by each view's hashCode and filled only when an item view is
	 * inflated, so recycled views are not registered twice; release sets them to null, which the
	 * null checks elsewhere guard against.
	 */
	private SparseArray<TextView> titleViews = new SparseArray<>();
	private SparseArray<RelativeLayout> startButtons = new SparseArray<>();
	private SparseArray<LinearLayout> coldTimeLayouts = new SparseArray<>();

	public SASTigerListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initTimer();
	}

	public SASTigerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initTimer();
	}

	public SASTigerListView(Context context) {
		super(context);
		initTimer();
	}

	public void setOnClickStartListener(OnStartClickListener listener) {
		startClickListener = listener;
	}

	/**
	 * Shared by every CountdownTimer this view creates, so restartTimer can swap timers without
	 * rewiring anything else.
	 */
	CountdownTimer.CountdownListener timerListener = new CountdownTimer.CountdownListener() {
		@Override
		public void onTick(int leftSecond) {
			Logger.d("SASTigerListView", "onTimeChanged mCurSeconds=" + leftSecond);
			// Null after release, in which case a tick updates no views and the TimeChangeListener
			// is not told either.
			if (titleViews != null) {
				for (int i = 0; i < titleViews.size(); i++) {
					int key = titleViews.keyAt(i);
					TextView titleView = titleViews.get(key);
					titleView.setText(TimeFormatUtils.formatTime(leftSecond) + "");
				}
				if (timeChangeListener != null) {
					timeChangeListener.onTimeChanged(leftSecond);
				}
			}
		}

		// On finish the start frames become visible and the cold-time layouts invisible, then the
		// listener is told cold time has ended.
		@Override
		public void onFinish(int leftSecond) {
			showStartButtons();
			if (timeChangeListener != null) {
				timeChangeListener.onColdTimeEnd();
			}
		}

		// When onStart reports 0 or fewer seconds the start frames show at once; any positive
		// count hides them behind the cold-time layouts until onFinish.
		@Override
		public void onStart(int leftSecond) {
			if (leftSecond <= 0)
				showStartButtons();
			else
				hideStartButtons();
		}

	};

	private void showStartButtons() {
		if (startButtons != null && coldTimeLayouts != null) {
			for (int i = 0; i < startButtons.size(); i++) {
				int key = startButtons.keyAt(i);
				RelativeLayout startButton = startButtons.get(key);
				startButton.setVisibility(View.VISIBLE);
			}
			for (int i = 0; i < coldTimeLayouts.size(); i++) {
				int key = coldTimeLayouts.keyAt(i);
				LinearLayout coldTimeLayout = coldTimeLayouts.get(key);
				coldTimeLayout.setVisibility(View.INVISIBLE);
			}
		}
	}

	private void hideStartButtons() {
		if (startButtons != null && coldTimeLayouts != null) {
			for (int i = 0; i < startButtons.size(); i++) {
				int key = startButtons.keyAt(i);
				RelativeLayout startButton = startButtons.get(key);
				startButton.setVisibility(View.INVISIBLE);
			}
			for (int i = 0; i < coldTimeLayouts.size(); i++) {
				int key = coldTimeLayouts.keyAt(i);
				LinearLayout coldTimeLayout = coldTimeLayouts.get(key);
				coldTimeLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Creates a first timer so isTimerRunning and restartTimer have an instance before any data
	 * arrives.
	 */
	private void initTimer() {
		countdownTimer = new CountdownTimer();
		countdownTimer.setListener(timerListener);
	}

	/**
	 * Both the countdown and the target index come from the new list.
	 */
	@Override
	public void setDatas(List<PuzzleInfo.TypeItem> list) {
		super.setDatas(list);
		startCountdown();
		setTargetIndex(findTargetIndex(list));
	}

	public void setHideTitle(boolean hideTitle) {
		this.hideTitle = hideTitle;
		if (getTigerAdapter() != null) {
			getTigerAdapter().notifyDataSetChanged();
		}
	}

	/**
	 * Selects the first item and reveals the masked texts 300 ms later by clearing hideTitle,
	 * which rebinds every row; the countdown is restarted as well.
	 */
	public void startRoll() {
		scheduleScroll();

		setSelection(0);
		ThreadUtils.getUiHandler().postDelayed(new Runnable() {

			@Override
			public void run() {
				setHideTitle(false);
			}
		}, 300);
		startCountdown();
	}

	/**
	 * Does nothing on null or empty data; otherwise jumps to the stored target index and restarts
	 * the countdown.
	 */
	public void scrollToTarget() {
		if (getDatas() != null && !getDatas().isEmpty()) {
			setSelection(getTargetIndex());
			startCountdown();
		}
	}

	/**
	 * Returns the first index whose isTarget is true, or 0 when the list is null, empty or has no
	 * target; e.g. flags [false, true, true] give 1.
	 */
	private int findTargetIndex(List<PuzzleInfo.TypeItem> list) {
		int index = 0;
		if (list == null) {
			return index;
		}

		int size = list.size();
		for (int i = 0; i < size; i++) {
			PuzzleInfo.TypeItem item = list.get(i);
			if (item.isTarget) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Holds whichever item was most recently created or bound in getItemView, not any fixed
	 * position.
	 */
	ItemHolder currentHolder;

	/**
	 * Returns that holder's bottom frame, the view that carries the start click listener.
	 */
	public View getCurrentStartButton() {
		return currentHolder.bottomFrame;
	}

	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {
		// Only this branch registers views in the timer arrays; a reused view was registered when
		// it was first inflated.
		if (convertView == null) {
			currentHolder = new ItemHolder();
			convertView = View.inflate(this.getContext(), R.layout.layout_sas_main_item, null);
			currentHolder.puzzleTypeText = (TextView) convertView.findViewById(R.id.tv_sas_main_puzzle_type);
			currentHolder.bottomFrame = (RelativeLayout) convertView.findViewById(R.id.rl_sas_main_bottom_frame);
			currentHolder.startFrame = (RelativeLayout) convertView.findViewById(R.id.rl_sas_main_start);
			currentHolder.startText = (TextView) convertView.findViewById(R.id.tv_sas_main_start);
			currentHolder.startDescText = (TextView) convertView.findViewById(R.id.tv_sas_main_start_desc);
			currentHolder.energyText = (TextView) convertView.findViewById(R.id.tv_sas_main_get_energy);
			currentHolder.coinText = (TextView) convertView.findViewById(R.id.tv_sas_main_get_coin);
			currentHolder.knowledgeText = (TextView) convertView.findViewById(R.id.tv_sas_main_puzzle_knowledge);

			currentHolder.innerFrame = (RelativeLayout) convertView.findViewById(R.id.rl_sas_main_frame_start_inner);
			currentHolder.outerFrame = (RelativeLayout) convertView.findViewById(R.id.rl_sas_main_frame_start_outter);
			currentHolder.coldTimeLayout = (LinearLayout) convertView.findViewById(R.id.ll_sas_main_cold_time);
			currentHolder.coldTimeText = (TextView) convertView.findViewById(R.id.tv_sas_main_coldTime);

			if (titleViews != null) {
				titleViews.put(currentHolder.coldTimeText.hashCode(), currentHolder.coldTimeText);
			}
			if (startButtons != null) {
				startButtons.put(currentHolder.startFrame.hashCode(), currentHolder.startFrame);
			}
			if (coldTimeLayouts != null) {
				coldTimeLayouts.put(currentHolder.coldTimeLayout.hashCode(), currentHolder.coldTimeLayout);
			}
			convertView.setTag(currentHolder);
		} else {
			currentHolder = (ItemHolder) convertView.getTag();
		}
		bindItem(position, currentHolder, getTigerAdapter().getItem(position));
		return convertView;
	}

	/**
	 * Replaces each character with "- " when hiding, so "12" becomes four characters of dashes and
	 * spaces; a null string is turned into an empty one first.
	 */
	private String maskText(String str, boolean isHide) {
		if (str == null) {
			str = "";
		}
		if (isHide) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < str.length(); i++) {
				sb.append("- ");
			}
			str = sb.toString();
		}

		return str;
	}

	public void bindItem(int postion, ItemHolder holder, final PuzzleInfo.TypeItem item) {
		if (item != null) {
			holder.puzzleTypeText.setText(item.typeName + "");
			// These three codes get the suffix 等 appended before masking, so the suffix is masked
			// too.
			if (item.typeCode.equals("RecKnowByChapterMix")
					|| item.typeCode.equals("RecSectionMix")
					|| item.typeCode.equals("SelfEval")) {
				holder.knowledgeText.setText("知识点：" + maskText(item.sectionName + "等", hideTitle));
			} else {
				holder.knowledgeText.setText("知识点：" + maskText(item.sectionName, hideTitle));
			}

			holder.energyText.setText(maskText(item.powerUnit + "", hideTitle));
			holder.coinText.setText(maskText(item.addCoin + "", hideTitle));

			// The typeCode picks the inner card drawable and the outer frame; any unlisted code
			// falls back to the same pair as RecPrepare.
			if (item.typeCode.equals("RecPrepare")) {
				holder.innerFrame.setBackgroundResource(R.drawable.sas_main_card_normal);
				holder.outerFrame.setBackgroundResource(R.drawable.bg_corner_5_f4ba4e);
			} else if (item.typeCode.equals("RecForget")) {
				holder.innerFrame.setBackgroundResource(R.drawable.sas_main_card_reverse);
				holder.outerFrame.setBackgroundResource(R.drawable.bg_corner_5_f46754);
			} else if (item.typeCode.equals("RecSpeed")) {
				holder.innerFrame.setBackgroundResource(R.drawable.sas_main_card_accelerate);
				holder.outerFrame.setBackgroundResource(R.drawable.bg_corner_5_41a394);
			} else if (item.typeCode.equals("RecKnowByChapterMix")) {
				holder.innerFrame.setBackgroundResource(R.drawable.sas_main_card_comprehensive_big);
				holder.outerFrame.setBackgroundResource(R.drawable.bg_corner_5_9f6fd7);
			} else if (item.typeCode.equals("RecSectionMix")) {
				holder.innerFrame.setBackgroundResource(R.drawable.sas_main_card_comprehensive_small);
				holder.outerFrame.setBackgroundResource(R.drawable.bg_corner_5_4d8bd9);
			} else if (item.typeCode.equals("RecStrengthen")) {
				holder.innerFrame.setBackgroundResource(R.drawable.sas_main_card_strengthen);
				holder.outerFrame.setBackgroundResource(R.drawable.bg_corner_5_fea567);
			} else if (item.typeCode.equals("SelfEval")) {
				holder.innerFrame.setBackgroundResource(R.drawable.sas_main_card_selfeval);
				holder.outerFrame.setBackgroundResource(R.drawable.bg_corner_5_00abb6);
			} else {
				holder.innerFrame.setBackgroundResource(R.drawable.sas_main_card_normal);
				holder.outerFrame.setBackgroundResource(R.drawable.bg_corner_5_f4ba4e);
			}

			// A tap reports the item together with whether the countdown is still running, leaving
			// the listener to decide what a tap during cold time does.
			holder.bottomFrame.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (startClickListener != null) {
						startClickListener.onStartClick(item, isTimerRunning());
					}
				}
			});
		}
	}

	private boolean isTimerRunning() {
		return countdownTimer.isRunning();
	}

	private static final class ItemHolder {
		TextView puzzleTypeText;
		RelativeLayout bottomFrame;
		RelativeLayout startFrame;
		TextView startText;
		TextView startDescText;
		TextView knowledgeText;
		TextView energyText;
		TextView coinText;

		RelativeLayout innerFrame;
		RelativeLayout outerFrame;
		LinearLayout coldTimeLayout;
		TextView coldTimeText;
	}

	public static interface OnStartClickListener {
		public void onStartClick(PuzzleInfo.TypeItem item, boolean timerRunning);
	}

	/**
	 * The seconds come from the first item's thawTime only; each call posts its own delayed
	 * StartCountdownTask, so the last task to run sets the timer.
	 */
	public void startCountdown() {
		if (getDatas() != null && getDatas().size() > 0) {
			PuzzleInfo.TypeItem typeItem = getDatas().get(0);

			StartCountdownTask startTimerTask = new StartCountdownTask(typeItem.thawTime);
			postDelayed(startTimerTask, 300);
		}
	}

	private class StartCountdownTask implements Runnable {

		private int seconds;

		public StartCountdownTask(int seconds) {
			this.seconds = seconds;
		}

		@Override
		public void run() {
			restartTimer(seconds);
		}

	}

	/**
	 * Stops the old timer and builds a new one rather than reusing it, so later callbacks come
	 * from the fresh timer through the shared listener.
	 */
	private void restartTimer(int seconds) {
		countdownTimer.stop();

		countdownTimer = new CountdownTimer();
		countdownTimer.setListener(timerListener);
		countdownTimer.setRemainingSeconds(seconds);
		countdownTimer.start();
	}

	/**
	 * After release the arrays are null, so later inflations skip registration and timer ticks
	 * change no views.
	 */
	public void release() {
		if (countdownTimer != null)
			countdownTimer.stop();

		titleViews.clear();
		titleViews = null;
		startButtons.clear();
		startButtons = null;
		coldTimeLayouts.clear();
		coldTimeLayouts = null;
	}

	public void setSASTimeChangeListener(SasMainFragment.TimeChangeListener timeChangeListener) {
		this.timeChangeListener = timeChangeListener;
	}

}
