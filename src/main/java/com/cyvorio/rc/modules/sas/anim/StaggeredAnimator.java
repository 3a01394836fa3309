package com.cyvorio.rc.modules.sas.anim;

import android.view.View;
import android.view.animation.OvershootInterpolator;

import com.b.a.a_2;
import com.b.a.c_2;
import com.b.a.j;

import java.util.ArrayList;

/**
 * Plays drop-in animations for several views together, each sliding up from an offset to its
 * current translationY with an overshoot.
 */
public class StaggeredAnimator {

    private ArrayList<AnimItem> items = new ArrayList<AnimItem>();

    j animator;

    /**
     * The last argument is the animation length in milliseconds; items play in the order added.
     */
    public StaggeredAnimator addItem(View view, int offsetY, int dealy) {
        AnimItem item = new AnimItem();
        item.view = view;
        item.offset = offsetY;
        item.duration = dealy;
        items.add(item);
        return this;
    }

    public void start(a_2.a_3 l) {
        c_2 animatorSetProxy = new c_2();
        animatorSetProxy.b(createAnimators());
        if (l != null) {
            animatorSetProxy.a(l);
        }
        animatorSetProxy.a();
    }

    private a_2[] createAnimators() {
        int index = 0;
        a_2[] animators = new a_2[items.size()];
        for (AnimItem item : items) {
            animators[index] = createAnimator(item.view, item.offset, item.duration);
            index++;
        }
        return animators;
    }

    private a_2 createAnimator(final View view, int offset, int duration) {
        // Animates relative to the view's current translationY so it settles where it already was.
        float top = com.b.c.a_2.d(view);
        animator = j.a(view, "translationY", top + offset, top);
        animator.a(new OvershootInterpolator(2.0f));
        animator.a(new a_2.a_3() {

            @Override public void d(a_2 animation) {
                
            }

            @Override
            public void a(a_2 animation) {
                // The view is made visible only once its animation begins, so callers can keep it
                // hidden until then.
                view.setVisibility(View.VISIBLE);
            }

            @Override public void b(a_2 animation) {}

            @Override public void c(a_2 animation) {}
        });
        animator.b(duration);
        return animator;
    }

    public static class AnimItem {
        View view;
        int offset;
        int duration;
    }

    /**
     * Only the animator created last is kept, so only the last added item is cancelled here.
     */
    public void cancel() {
        if (animator != null && animator.e()) {
            animator.c();
        }
    }
}
