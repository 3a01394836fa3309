package com.cyvorio.rc.commons.widgets;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvorio.framework.app.widget.LoadingView;

/**
 * The loading view of the app's pages: a spinner, a message and, while something downloads, how
 * far it is.
 */
public class ProgressLoadingView extends LoadingView {

    private final TextView messageView;
    private final TextView progressView;

    public ProgressLoadingView(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);
        setClickable(true);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.addView(new ProgressBar(context));
        messageView = new TextView(context);
        messageView.setTextColor(Color.DKGRAY);
        box.addView(messageView);
        progressView = new TextView(context);
        progressView.setTextColor(Color.DKGRAY);
        progressView.setVisibility(GONE);
        box.addView(progressView);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_IN_PARENT);
        addView(box, lp);
    }

    @Override
    public void showLoadingMessage(String message) {
        messageView.setText(message);
        progressView.setVisibility(GONE);
        setVisibility(VISIBLE);
    }

    /** @param percent 0 to 100 */
    public void setProgress(int percent) {
        progressView.setText(percent + "%");
        progressView.setVisibility(VISIBLE);
    }
}
