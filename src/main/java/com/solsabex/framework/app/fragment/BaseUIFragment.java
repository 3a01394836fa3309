package com.solsabex.framework.app.fragment;

import com.solsabex.framework.animation.AnimationDirector;
import com.solsabex.framework.animation.AnimationView;

/**
 * A page that may play sprite animations: its director drives the animation view the page sets,
 * running while the page is shown and stopping with it.
 */
public class BaseUIFragment<T extends FragmentHost> extends BaseFragment<T> {

    private AnimationDirector director;
    private AnimationView animationView;

    /** The page's animation director, made on first use. */
    public AnimationDirector getDirector() {
        if (director == null) {
            director = new AnimationDirector(getActivity());
        }
        return director;
    }

    public void setAnimationView(AnimationView view) {
        this.animationView = view;
        getDirector().setView(view);
        if (isResumed()) {
            getDirector().start();
        }
    }

    public AnimationView getAnimationView() {
        return animationView;
    }

    @Override
    public void onResumeImpl() {
        super.onResumeImpl();
        if (director != null && animationView != null) {
            director.start();
        }
    }

    @Override
    public void onPauseImpl() {
        super.onPauseImpl();
        if (director != null) {
            director.pause();
        }
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        if (director != null) {
            director.destroy();
            director = null;
        }
    }
}
