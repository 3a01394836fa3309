/*
 * Builds a centered horizontal row in code: an image, then a text that starts as a fixed loading
 * message. Callers set the image and replace the text through the setters, and getImageView
 * exposes the image view directly.
 */
package com.solsabex.framework.app.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The "loading more" row at the end of a LoadMoreListView: an image and a text.
 */
public class ListLoadingMoreFooter extends LinearLayout {

    private final ImageView imageView;
    private final TextView textView;

    public ListLoadingMoreFooter(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // Ten density-independent pixels converted to pixels and truncated; at density 1.5 this
        // gives 15.
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        imageView = new ImageView(context);
        addView(imageView);
        textView = new TextView(context);
        textView.setText("正在加载...");
        addView(textView);
    }

    public void setImageResourceId(int resId) {
        imageView.setImageResource(resId);
    }

    public ImageView getImageView() {
        return imageView;
    }

    public void setText(String text) {
        textView.setText(text);
    }
}
