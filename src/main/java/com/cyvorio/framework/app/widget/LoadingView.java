package com.cyvorio.framework.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.cyvorio.framework.app.page.ViewCallback;
import com.solsabex.framework.app.fragment.BaseFragment;

/**
 * LoadingView
 * 
 */
public abstract class LoadingView extends RelativeLayout {

	/** The page that shows this view, set by the page when it makes it. */
	private BaseFragment<?> baseUIFragment;

	/**
	 * The callback is only stored here for subclasses to use.
	 */
	private ViewCallback callback; 
	
	public LoadingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LoadingView(Context context) {
		super(context);
	}

	public void setCallback(ViewCallback callback) {
		this.callback = callback;
	}
	
	public void setBaseUIFragment(BaseFragment<?> fragment) {
		this.baseUIFragment = fragment;
	}

	public BaseFragment<?> getBaseUIFragment() {
		return baseUIFragment;
	}

	public ViewCallback getCallback() {
		return this.callback;
	}
	
	public void showDefaultLoading() {
		// This is the default text shown for loading. Subclasses render it through
		// showLoadingMessage.
		showLoadingMessage("正在加载中...");
	}
	
	public abstract void showLoadingMessage(String message);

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
	
}
