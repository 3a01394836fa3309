package com.cyvorio.framework.app.widget;

import android.view.View;

/**
 * Shows or hides a view when run, so that it can be posted to the UI thread.
 */
public class VisibilityTask implements Runnable {

	private final View view;
	private final boolean showing;

	public VisibilityTask(View view, boolean showing) {
		this.view = view;
		this.showing = showing;
	}

	@Override
	public void run() {
		view.setVisibility(showing ? View.VISIBLE : View.GONE);
	}
}
