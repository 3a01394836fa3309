/*
 * An answer slot that holds one CharCell taken from another view (fromView) and reports fills and
 * clears to an OnDataChangeListener. Storing an item does not change the text: refreshText shows
 * the character, and the colour methods mark it right or wrong. An item whose index is 2 is
 * treated as fixed: it cannot be cleared, it is shown green, and it is never marked wrong.
 */
package com.cyvorio.rc.modules.idiom.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.cyvorio.rc.base.bean.CharCell;
import com.cyvorio.rc.student.pk.R;

public class IdiomTextView extends TextView {

	private OnDataChangeListener dataChangeListener;
	private CharCell guessItem;
	private View fromView;

	public IdiomTextView(Context context) {
		super(context);
		initView();
	}

	public IdiomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		setBackgroundResource(R.drawable.idiom_input_frame);
		setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24f);
		setGravity(Gravity.CENTER);
		setTextColor(Color.BLACK);
		// Tapping a filled slot clears it and notifies the listener.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (guessItem != null)
					clearText(true);
			}
		});
		// Runs on construction, so every new slot grows from zero to full size over 600 ms.
		playEntryAnimation();
	}

	private void playEntryAnimation() {
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(ObjectAnimator.ofFloat(this, "scaleX",new float[] { 0, 1 }), ObjectAnimator.ofFloat(this, "scaleY",new float[] { 0, 1 }));

		animatorSet.setInterpolator(new DecelerateInterpolator());
		animatorSet.setDuration(600L);
		animatorSet.start();
	}

	/**
	 * Items at index 2 cannot be cleared. The listener is told only when notifyListener is true, and
	 * guessItem is nulled after the call so the listener still receives it.
	 */
	public void clearText(boolean notifyListener) {
		if ((fromView != null) && (guessItem != null)
				&& (guessItem.index != 2)) {
			setText("");

			if ((dataChangeListener != null) && (notifyListener)) {
				dataChangeListener.onCleared(this, fromView, guessItem);
			}

			guessItem = null;
		}
	}

	/**
	 * onFilled fires only when the view and the item are both non-null and a listener is already
	 * set; null arguments are stored without any notification.
	 */
	public void setGuessItem(View view, CharCell item) {
		fromView = view;
		guessItem = item;

		if ((fromView != null) && (guessItem != null)
				&& (dataChangeListener != null)) {
			dataChangeListener
					.onFilled(this, fromView, guessItem);
		}
	}

	public CharCell getGuessItem() {
		return guessItem;
	}

	public View getFromView() {
		return fromView;
	}

	/**
	 * Does nothing on an empty slot. The colour is reset to black here unless the index is 2, so
	 * an earlier markWrong or markRight is undone.
	 */
	public void refreshText() {
		if (guessItem != null) {
			if (guessItem.index == 2) {
				setTextColor(Color.parseColor("#00c62f"));
			} else {
				setTextColor(Color.BLACK);
			}
			this.setText(this.guessItem.character + "");
		}
	}

	public void markWrong() {
		if ((guessItem != null) && (guessItem.index != 2)) {
			setTextColor(Color.parseColor("#ff3d00"));
		}
	}

	public void markRight() {
		if (guessItem != null) {
			setTextColor(Color.parseColor("#00c62f"));
		}
	}

	public boolean hasGuess() {
		return this.guessItem != null;
	}

	public void setOnDataChangeListener(
			OnDataChangeListener listener) {
		dataChangeListener = listener;
	}

	public static abstract interface OnDataChangeListener {
		public abstract void onFilled(View slotView, View fromView, CharCell item);

		public abstract void onCleared(View slotView, View fromView, CharCell item);
	}
}
