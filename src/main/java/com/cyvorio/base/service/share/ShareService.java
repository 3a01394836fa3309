package com.cyvorio.base.service.share;

import android.app.Activity;

/**
 * Stand-in for the social share SDK, which no registry serves: the share service
 * ("service_share") that the app registers. Nothing can be shared on this build, so every share
 * ends at once as an error that says so; the app's failure path then runs.
 */
public class ShareService implements ShareService2 {

    private void unavailable(ShareListener listener) {
        if (listener != null) {
            listener.onError(null, 0, new UnsupportedOperationException("sharing is not available"));
        }
    }

    @Override
    public void initialize(Activity activity) {
    }

    @Override
    public void shareToQQ(Activity activity, ShareContent content, ShareListener listener) {
        unavailable(listener);
    }

    @Override
    public void shareToQQZone(Activity activity, ShareContent content, ShareListener listener) {
        unavailable(listener);
    }

    @Override
    public void shareToWechat(Activity activity, ShareContent content, ShareListener listener) {
        unavailable(listener);
    }

    @Override
    public void shareToWechatMoments(Activity activity, ShareContent content, ShareListener listener) {
        unavailable(listener);
    }
}
