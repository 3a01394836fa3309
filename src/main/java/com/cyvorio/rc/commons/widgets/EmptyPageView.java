/*
 * Shows an empty, error or no-network state with an icon, a title hint, a description, an optional
 * action button and an optional FAQ line. Every show call ends in showState, which runs on the UI
 * thread, fills or hides each text part, resets this view's top margin, hides the owning
 * fragment's loading view and then makes this view visible. showState always hides the FAQ text,
 * so the FAQ shows only when setFaq runs after it. The text size and color setters act on the
 * calling thread; the button setters and setFaq post to the UI thread.
 */
package com.cyvorio.rc.commons.widgets;

import android.content.Context;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.utils.ThreadUtils;
import com.cyvorio.rc.commons.R;

public class EmptyPageView extends com.cyvorio.framework.app.widget.EmptyView{
    private ImageView iconView;
    private TextView hintText;
    private TextView descText;
    private TextView actionButton;
    private TextView faqText;
    private View topView;
    private View panelView;

    public EmptyPageView(Context context) {
        super(context);
        initViews();
    }

    /**
     * Inflates the layout into this view and keeps its children for later calls; every other
     * method relies on this having run in the constructor.
     */
    private void initViews() {
        inflate(getContext(), R.layout.layout_empty, this);
        iconView = (ImageView) findViewById(R.id.emtpy_image);
        hintText = (TextView)findViewById(R.id.empty_hint);
        descText = (TextView)findViewById(R.id.empty_desc);
        actionButton = (TextView)findViewById(R.id.empty_btn);
        faqText = (TextView)findViewById(R.id.empty_faq);
        topView = findViewById(R.id.empty_top_view);
        panelView = findViewById(R.id.empty_panel);
    }

    @Override
    public void setTopMargin(int margin){
        // topView is a spacer, so the margin is used as its height in pixels rather than as a
        // layout margin; requestLayout applies the new height.
        ViewGroup.LayoutParams lp = topView.getLayoutParams();
        lp.height = margin;
        this.requestLayout();
    }

    public void setMainPanelBgColor(int color){
        panelView.setBackgroundColor(color);
    }

    @Override
    public void showNoNetwork() {
        // Both texts are fixed and the button text is null, so the action button is hidden.
        showState(R.drawable.empty_nonetwork, "哎呀，网络连接失败", "请连接后重试", null, null);
    }

    @Override
    public void showEmpty(int iconResId, String title, String btnName, String message, OnClickListener listener) {
        // The arguments are reordered: message fills the description slot and btnName becomes the
        // button text.
        showState(iconResId, title, message, btnName, listener);
    }

    @Override
    public void showEmptyMessage(String message) {
        // The message is shown as the title with the error icon; the description and button are
        // hidden.
        showState(R.drawable.empty_error, message, null, null, null);
    }

    @Override
    public void hideEmpty() {
        setVisibility(GONE);
    }

    public void showError(String desc) {
        showState(R.drawable.empty_error, desc, null, null, null);
    }


    @Override
    public void showEmpty(String hint, String desc) {
        // Only desc is displayed, and it goes in the title slot; the hint argument is not shown.
        showState(R.drawable.empty_error, desc, null, null, null);
    }

    public void showState(final int iconRes, final String hint, final String desc, final String buttonText, final OnClickListener btnListener){
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The cast requires the parent to be a RelativeLayout, and any top margin set
                // earlier is cleared to 0.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) EmptyPageView.this.getLayoutParams();
                params.topMargin = 0;
                if (iconView != null) {
                    iconView.setImageResource(iconRes);
                }
                // A null or empty hint hides the title instead of showing blank text.
                if (hintText != null && !TextUtils.isEmpty(hint)) {
                    hintText.setVisibility(VISIBLE);
                    hintText.setText(hint);
                } else {
                    hintText.setVisibility(GONE);
                }
                if (descText != null && !TextUtils.isEmpty(desc)) {
                    descText.setVisibility(VISIBLE);
                    descText.setText(desc);
                } else {
                    descText.setVisibility(GONE);
                }
                if (actionButton != null && !TextUtils.isEmpty(buttonText)) {
                    actionButton.setVisibility(VISIBLE);
                    actionButton.setText(buttonText);
                    // A null listener leaves any listener set by an earlier call in place.
                    if (btnListener != null) {
                        actionButton.setOnClickListener(btnListener);
                    }
                } else {
                    actionButton.setVisibility(GONE);
                }
                // The fragment's loading view is stopped and hidden so that loading and empty
                // states never show together; LoadingPageView does the reverse.
                EmptyPageView.this.getBaseUIFragment().getLoadingView().clearAnimation();
                EmptyPageView.this.getBaseUIFragment().getLoadingView().setVisibility(GONE);
                faqText.setVisibility(GONE);
                EmptyPageView.this.setVisibility(VISIBLE);
            }
        });
    }

    /**
     * Shows the FAQ text with its click handler; it must run after showState, because each
     * showState call hides the FAQ again.
     */
    public void setFaq(final Spanned faq, final OnClickListener faqListener) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                faqText.setText(faq);
                faqText.setVisibility(VISIBLE);
                faqText.setOnClickListener(faqListener);
            }
        });
    }

    /**
     * The int goes straight to setTextSize as a scaled-pixel size; it is not looked up as a
     * resource.
     */
    public void setDescTxtSize(int floatRes){
        descText.setTextSize(floatRes);
    }

    public void setHintTxtSize(int floatRes){
        hintText.setTextSize(floatRes);
    }

    /**
     * setTextColor takes a color value, so a resource id passed here is used as the color itself.
     */
    public void setHintTxtColor(int colorRes){
        hintText.setTextColor(colorRes);
    }

    public void setEmptyBtnEnable(boolean isEnable){

        final boolean finalEnable = isEnable;
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                actionButton.setEnabled(finalEnable);
            }
        });
    }

    public void setEmptyBtnColor(int colorRes){
        final int finalRes = colorRes;
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                actionButton.setBackgroundColor(finalRes);
            }
        });
    }

    public void setEmptyBtnTxt(String text){
        final String finalTxt = text;
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                actionButton.setText(finalTxt);
            }
        });
    }
}
