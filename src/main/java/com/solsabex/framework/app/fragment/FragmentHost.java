package com.solsabex.framework.app.fragment;

import android.app.Activity;
import android.os.Bundle;

import com.solsabex.framework.service.navigate.exception.FragmentNotFoundException;
import com.solsabex.framework.service.scene.manager.SceneManager;

/**
 * The helper a fragment gets from the "ui_helper_svs" service (getUIFragmentHelper): common page
 * actions for the fragment it wraps. The app subclasses it with its own.
 */
public class FragmentHost {

    private final BaseFragment<?> baseFragment;

    public FragmentHost(BaseFragment<?> fragment) {
        this.baseFragment = fragment;
    }

    public BaseFragment<?> getBaseFragment() {
        return baseFragment;
    }

    /** The views the fragment's title bar, loading and empty states are made of. */
    public ViewProvider detachVideo() {
        return new ViewProvider();
    }

    /** How far from the left edge a swipe may start the slide back; below 0 turns sliding off. */
    public int getSlideableWidth() {
        return 0;
    }

    /** The fragment was covered by another page (false) or is on top again (true). */
    public void onVisibilityChanged(boolean show) {
    }

    /**
     * Opens the fragment of the scene name (the app's route table) with args on top of the
     * wrapped fragment, and returns it.
     */
    public BaseFragment<?> openFragment(String scene, Bundle args) throws FragmentNotFoundException {
        Activity activity = baseFragment.getActivity();
        SceneManager sceneManager = (SceneManager) baseFragment.getSystemService("srv_scene_manager");
        Class<?> clz = sceneManager == null ? null : sceneManager.getSceneClass(scene);
        if (activity == null || clz == null || !BaseFragment.class.isAssignableFrom(clz)) {
            throw new FragmentNotFoundException("no fragment for scene " + scene);
        }
        BaseFragment<?> fragment = BaseFragment.newFragment(activity, clz);
        fragment.setArguments(args);
        baseFragment.showFragment(fragment);
        return fragment;
    }
}
