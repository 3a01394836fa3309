/*
 * Plays a chain of slide-in animations one after another. Each added view starts shifted
 * vertically and springs back to its current translationY with an overshoot, becoming visible when
 * its turn begins. Calls to addItem build the list in order, and start turns it into animators
 * that run sequentially under one optional listener.
 */
package com.cyvorio.rc.modules.sas.anim;

import android.view.View;
import android.view.animation.OvershootInterpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;

public class StaggeredAnimator {

    private ArrayList<AnimItem> items = new ArrayList<AnimItem>();

    /**
     * Holds the last animator that createAnimator built; cancel acts on this one alone.
     */
    ObjectAnimator animator;

    /**
     * The third argument is stored as the duration. For example, offsetY 100 and 300 start the
     * view 100 px below its rest position and settle it over 300 ms.
     */
    public StaggeredAnimator addItem(View view, int offsetY, int dealy) {
        AnimItem item = new AnimItem();
        item.view = view;
        item.offset = offsetY;
        item.duration = dealy;
        items.add(item);
        return this;
    }

    public void start(Animator.AnimatorListener l) {
        AnimatorSet animatorSetProxy = new AnimatorSet();
        // Animators are built at start time in insertion order, so each view's rest position is
        // read when start runs.
        animatorSetProxy.playSequentially(createAnimators());
        if (l != null) {
            animatorSetProxy.addListener(l);
        }
        animatorSetProxy.start();
    }

    private Animator[] createAnimators() {
        int index = 0;
        Animator[] animators = new Animator[items.size()];
        for (AnimItem item : items) {
            animators[index] = createAnimator(item.view, item.offset, item.duration);
            index++;
        }
        return animators;
    }

    private Animator createAnimator(final View view, int offset, int duration) {
        float top = com.nineoldandroids.view.ViewHelper.getTranslationY(view);
        // The view animates from its current translation plus the offset back to the current
        // translation.
        animator = ObjectAnimator.ofFloat(view, "translationY", top + offset, top);
        // A tension of 2.0 carries the view past its rest position before it settles back.
        animator.setInterpolator(new OvershootInterpolator(2.0f));
        animator.addListener(new Animator.AnimatorListener() {

            @Override public void onAnimationRepeat(Animator animation) {
                
            }

            @Override
            public void onAnimationStart(Animator animation) {
                // Views can be hidden beforehand, and each appears only when its own step in the
                // chain begins.
                view.setVisibility(View.VISIBLE);
            }

            @Override public void onAnimationEnd(Animator animation) {}

            @Override public void onAnimationCancel(Animator animation) {}
        });
        animator.setDuration(duration);
        return animator;
    }

    public static class AnimItem {
        View view;
        int offset;
        int duration;
    }

    public void cancel() {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
    }
}
