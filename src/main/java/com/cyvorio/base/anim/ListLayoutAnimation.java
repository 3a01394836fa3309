/*
 * Each row's animation fades from transparent to opaque while rising from half its own height
 * below its place, over 300 ms.
 */
package com.cyvorio.base.anim;

import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;

/**
 * A list's entrance: its rows slide up a little and fade in one after the other.
 */
public class ListLayoutAnimation extends LayoutAnimationController {

    public ListLayoutAnimation() {
        // The delay is a fraction of the row animation's duration, so each row starts 0.2 × 300 =
        // 60 ms after the previous one.
        super(rowAnimation(), 0.2f);
    }

    private static AnimationSet rowAnimation() {
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new AlphaAnimation(0f, 1f));
        set.addAnimation(new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0.5f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f));
        set.setDuration(300);
        return set;
    }
}
