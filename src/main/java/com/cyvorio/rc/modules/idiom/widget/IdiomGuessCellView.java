/*
 * Shows one CharCell's character as a centered, styled text cell, and maps the item's index field
 * to how the cell looks: 0 shows it fully, while 1 and any other value hide it.
 */
package com.cyvorio.rc.modules.idiom.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.cyvorio.rc.base.bean.CharCell;
import com.cyvorio.rc.student.pk.R;

public class IdiomGuessCellView extends TextView {

	private CharCell guessItem;

	public IdiomGuessCellView(Context context) {
		super(context);
		initView();
	}

	public IdiomGuessCellView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	/**
	 * Set the item here before any setCellStatus call, because setCellStatus writes its status
	 * back into guessItem.
	 */
	public void setGuessItem(CharCell guessItem) {
		this.guessItem = guessItem;
		setText(this.guessItem.character + "");

		setCellStatus(this.guessItem.index);
	}

	private void initView() {
		setBackgroundResource(R.drawable.idiom_button_selector);
		setTextColor(getResources().getColor(
				com.cyvorio.dotread.R.color.color_803f00));
		setTextSize(16f);
		setGravity(Gravity.CENTER);
	}

	/**
	 * Stores the status in guessItem.index: 0 stays 0, 1 stays 1, and any other value becomes 2.
	 * Both 1 and 2 make the view INVISIBLE; they differ only in alpha, 0.2 against 0.
	 */
	public void setCellStatus(int status) {
		if (status == 0) {
			this.guessItem.index = 0;
			ViewHelper.setAlpha(this, 1f);
			setVisibility(View.VISIBLE);
		} else if (status == 1) {
			this.guessItem.index = 1;
			ViewHelper.setAlpha(this, 0.2f);
			setVisibility(View.INVISIBLE);
		} else {
			this.guessItem.index = 2;
			setVisibility(View.INVISIBLE);
			ViewHelper.setAlpha(this, 0.0f);
		}
	}

	public CharCell getGuessItem() {
		return guessItem;
	}
	
}
