package com.cyvorio.rc.commons.service;

import com.solsabex.framework.service.Stoppable;

/**
 * Screen-level view service; Stoppable lets the framework shut it down with other services.
 */
public interface CommonView extends Stoppable {
    public void showLoading();

    public void showToast(final String message, final boolean cancelable);

    public void setLoadingVisible(boolean visible);

    public void hideLoading();

    public void onBackPressed();

    public void onResume();

    public void onPause();

    /** The background music, under the names the pages use. */
    default void pauseMusic() {
        onPause();
    }

    default void resumeMusic() {
        onResume();
    }

    default void pauseBackgroundAudio() {
        onPause();
    }

    default void resumeBackgroundAudio() {
        onResume();
    }

    default void stopAudio() {
        onPause();
    }

    default void resumeAudio() {
        onResume();
    }
}
