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
}
