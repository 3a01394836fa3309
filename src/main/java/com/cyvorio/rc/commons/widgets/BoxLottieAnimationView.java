/*
 * Lottie view that starts its animation by itself when attached to a window, but only if
 * setAutoPlay(true) was called before attachment; setLoop passes straight through to the library's
 * loop method.
 */
package com.cyvorio.rc.commons.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.airbnb.lottie.LottieAnimationView;

/**
 * 封装自lottie库能支持自动播放
 */
public class BoxLottieAnimationView extends LottieAnimationView {
    private boolean autoPlay;

    public BoxLottieAnimationView(Context context) {
        super(context);
    }

    public BoxLottieAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BoxLottieAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The isAnimating check keeps a reattach from calling playAnimation on an animation that
        // is already running.
        if (!isAnimating() && autoPlay) {
            playAnimation();
        }
    }

    public void setLoop(boolean loop) {
        loop(loop);
    }
}
