package com.solsabex.framework.app.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;

import com.cyvorio.framework.app.widget.EmptyView;
import com.cyvorio.framework.app.widget.LoadingView;
import com.cyvorio.framework.app.widget.TitleBar;
import com.solsabex.framework.log.Logger;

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

    private MediaPlayer musicPlayer;
    private MediaPlayer soundPlayer;

    public BaseFragment<?> getBaseFragment() {
        return baseFragment;
    }

    public TitleBar getTitleBar() {
        return baseFragment.getTitleBar();
    }

    public EmptyView getEmptyView() {
        return baseFragment.getEmptyView();
    }

    public LoadingView getLoadingView() {
        return baseFragment.getLoadingView();
    }

    /** The service registered under name (see BaseFragment.getSystemService). */
    public Object getService(String name) {
        return baseFragment.getSystemService(name);
    }

    /**
     * Plays a sound of the app's assets (such as "music/click.mp3"), or a file or URL: looping
     * as the page's music, which replaces the music before, or once as a sound effect.
     */
    public void playMusic(String path, boolean loop) {
        Context context = baseFragment.getActivity();
        if (context == null || path == null) {
            return;
        }
        MediaPlayer player = new MediaPlayer();
        try {
            try {
                AssetFileDescriptor fd = context.getAssets().openFd(path);
                player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                fd.close();
            } catch (java.io.IOException notAnAsset) {
                player.setDataSource(path);
            }
            player.setLooping(loop);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            player.prepareAsync();
        } catch (Exception e) {
            Logger.e("FragmentHost", "playMusic " + path + ": " + e);
            player.release();
            return;
        }
        if (loop) {
            stopMusic();
            musicPlayer = player;
        } else {
            stopSound();
            soundPlayer = player;
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (soundPlayer == mp) {
                        soundPlayer = null;
                    }
                    mp.release();
                }
            });
        }
    }

    /** Stops the page's music. */
    public void stopMusic() {
        if (musicPlayer != null) {
            musicPlayer.release();
            musicPlayer = null;
        }
    }

    /** Stops the sound effect that is playing. */
    public void stopSound() {
        if (soundPlayer != null) {
            soundPlayer.release();
            soundPlayer = null;
        }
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
        baseFragment.setVisibleToUser(show);
    }

    /**
     * Opens the fragment of the scene name (the app's route table) with args on top of the
     * wrapped fragment, and returns it.
     */
    public BaseFragment<?> openScene(String scene, Bundle args) throws FragmentNotFoundException {
        Activity activity = baseFragment.getActivity();
        SceneManager sceneManager = (SceneManager) baseFragment.getSystemService("srv_scene_manager");
        Class<?> clz = sceneManager == null ? null : sceneManager.getSceneClass(scene);
        if (activity == null || clz == null || !BaseFragment.class.isAssignableFrom(clz)) {
            throw new FragmentNotFoundException("no fragment for scene " + scene);
        }
        BaseFragment<?> fragment = (BaseFragment<?>) BaseFragment.newFragment(activity, clz);
        fragment.setArguments(args);
        baseFragment.showFragment(fragment);
        return fragment;
    }
}
