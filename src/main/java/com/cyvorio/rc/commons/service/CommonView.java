package com.cyvorio.rc.commons.service;

import com.solsabex.framework.service.Stoppable;

/**
 * The background music and sound player, registered as "srv_bg_audio" (AudioPlayer); Stoppable
 * lets the framework shut it down with other services.
 */
public interface CommonView extends Stoppable {
    public void showLoading();

    public void showToast(final String path, final boolean asPrimary);

    public void setLoadingVisible(boolean soundOn);

    public void hideLoading();

    public void onBackPressed();

    public void onResume();

    public void onPause();
}
