/*
 * Adds a percentage text, centred along the bottom of LoadingPageView and hidden at first;
 * setProgress writes and shows it, and a new loading message hides it again until the next
 * progress arrives.
 */
package com.cyvorio.rc.commons.widgets;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

/**
 * The loading page of the app's pages which, while something downloads, also shows how far it is.
 */
public class ProgressLoadingView extends LoadingPageView {

    private final TextView progressView;

    public ProgressLoadingView(Context context) {
        super(context);
        progressView = new TextView(context);
        progressView.setTextColor(Color.DKGRAY);
        progressView.setVisibility(GONE);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_HORIZONTAL);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        addView(progressView, lp);
    }

    @Override
    public void showLoadingMessage(String message) {
        // Hidden first so a percentage left over from an earlier download does not show beside the
        // new message.
        progressView.setVisibility(GONE);
        super.showLoadingMessage(message);
    }

    /** @param percent 0 to 100 */
    public void setProgress(int percent) {
        progressView.setText(percent + "%");
        progressView.setVisibility(VISIBLE);
    }
}
