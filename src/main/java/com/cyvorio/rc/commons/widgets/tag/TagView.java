/*
 * A TextView used as one tag in TagListView, which sets position and the left, top, right and
 * bottom bounds at layout; it records its text colour at construction so that selection can dim it
 * and deselection can restore it.
 */
package com.cyvorio.rc.commons.widgets.tag;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class TagView extends TextView {

	private int normalTextColor;
	public int position;
	public float left;
	public float top;
	public float right;
	public float bottom;

	public TagView(Context context) {
		super(context);
		this.captureTextColor();
	}

	public TagView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.captureTextColor();
	}

	public TagView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, 0);
		this.captureTextColor();
	}

	/**
	 *  获取原始的文字颜色
	 */
	private void captureTextColor() {
		this.normalTextColor = this.getCurrentTextColor();
	}

	
	public void setIsSelect(boolean selected) {
		if (selected) {
			// Makes the stored colour opaque, then keeps its RGB with alpha 0x3C; for example
			// 0xFF666666 becomes 0x3C666666, and deselecting restores the opaque colour.
			this.normalTextColor |= 0xFF000000;
			int tempColor = this.normalTextColor & 0x3CFFFFFF ; 
			this.setTextColor(tempColor);
			this.setSelected(true);
			this.setClickable(false);
		} else {
			this.setClickable(true);
			this.setTextColor(this.normalTextColor);
			this.setSelected(false);
		}
		
		 
	}

}
