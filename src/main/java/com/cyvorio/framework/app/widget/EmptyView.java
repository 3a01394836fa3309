package com.cyvorio.framework.app.widget;

import android.content.Context;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvorio.framework.app.page.ViewCallback;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.error.ErrorCodeMapper;

/**
 * EmptyView
 * 
 */
public abstract class EmptyView extends RelativeLayout {

	/**
	 * The callback is only stored here. Subclasses decide when to invoke it.
	 */
	private ViewCallback callback; 
	private TextView bottomLink;
	private String emptyHint = "暂无数据";
	/** The page that shows this view, set by the page when it makes it. */
	private BaseFragment<?> baseUIFragment;
	
	public EmptyView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public EmptyView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EmptyView(Context context) {
		super(context);
	}

	public void setCallback(ViewCallback callback) {
		this.callback = callback;
	}
	
	public ViewCallback getCallback() {
		return this.callback;
	}

	public void setBaseUIFragment(BaseFragment<?> fragment) {
		this.baseUIFragment = fragment;
	}

	public BaseFragment<?> getBaseUIFragment() {
		return baseUIFragment;
	}

	public void showNoNetwork() {
		showEmptyMessage("网络连接失败，请检查网络后重试");
	}

	public void showEmpty(String hint, String desc) {
		showEmptyMessage(desc);
	}
	
	/**
	 * Subclasses decide how the icon, title, button name and message are laid out. The listener is
	 * meant for the button.
	 */
	public abstract void showEmpty(int iconResId, String title, String btnName, String message, OnClickListener listener);
	
	/**
	 * 显示文案
	 */
	public abstract void showEmptyMessage(String message);
	
	/**
	 * 隐藏
	 */
	public abstract void hideEmpty();

	/**
	 * Moves the view down by margin pixels inside its parent (a RelativeLayout or any other
	 * margin layout), leaving room above it.
	 */
	public void setTopMargin(int margin) {
		if (getLayoutParams() instanceof MarginLayoutParams) {
			((MarginLayoutParams) getLayoutParams()).topMargin = margin;
			requestLayout();
		}
	}

	/**
	 * Shows a failure: the readable message of the error code, else the given message.
	 */
	public void showError(String errorCode, String message) {
		showEmpty(0, ErrorCodeMapper.getInstance().getErrorHint(errorCode, message), null, null, null);
	}

	/** The message that showDefaultEmpty shows. */
	public void setEmptyHint(String hint) {
		this.emptyHint = hint;
	}

	/** Shows that there is nothing, with the hint set by setEmptyHint. */
	public void showDefaultEmpty() {
		showEmptyMessage(emptyHint);
	}

	/** A line of text at the view's bottom (a link, say) that runs the listener when tapped. */
	public void setBottomLink(Spanned text, OnClickListener listener) {
		if (bottomLink == null) {
			bottomLink = new TextView(getContext());
			bottomLink.setGravity(Gravity.CENTER);
			bottomLink.setPadding(0, 0, 0, (int) (24 * getResources().getDisplayMetrics().density));
			LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lp.addRule(ALIGN_PARENT_BOTTOM);
			addView(bottomLink, lp);
		}
		bottomLink.setText(text);
		bottomLink.setOnClickListener(listener);
	}
	
}
