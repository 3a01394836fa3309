/*
 * Shows a loading hint and an animated spinner, but only when the view is not already on screen.
 * The work runs on the UI thread: it sets the hint, makes this view visible, restarts the frame
 * animation and hides the owning fragment's empty view. That mirrors EmptyPageView, which hides
 * the loading view.
 */
package com.cyvorio.rc.commons.widgets;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.utils.ThreadUtils;
import com.cyvorio.rc.commons.R;

public class LoadingPageView extends com.cyvorio.framework.app.widget.LoadingView{
    private ImageView loadingAnim;
    private TextView hintText;
    public LoadingPageView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.layout_loading, this);
        hintText = (TextView)findViewById(R.id.loading_hint);
        loadingAnim = (ImageView)findViewById(R.id.loading_anim);
    }

    @Override
    public void setTopMargin(int margin){
        super.setTopMargin(margin);
    }

    @Override
    public void setBackgroundColor(int color){
        super.setBackgroundColor(color);
    }

    @Override
    public void showLoadingMessage(String message) {
        showLoading(message);
    }

    public void showLoading(final String hint) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // isShown is true only when this view and all its ancestors are visible, so a
                // repeat call while loading changes nothing, not even the hint.
                if (!LoadingPageView.this.isShown()) {
                    if (hintText != null && !TextUtils.isEmpty(hint)) {
                        hintText.setText(hint);
                    }
                    LoadingPageView.this.setVisibility(VISIBLE);
                    // Setting the resource again gives the view a fresh drawable; the cast below
                    // requires it to be an AnimationDrawable.
                    loadingAnim.setImageResource(R.drawable.anim_loading);
                    AnimationDrawable animation = (AnimationDrawable) loadingAnim.getDrawable();
                    if (animation != null && !animation.isRunning()) {
                        animation.start();
                    }
                    LoadingPageView.this.getBaseUIFragment().getEmptyView().setVisibility(GONE);
                }
            }
        });

    }
}
