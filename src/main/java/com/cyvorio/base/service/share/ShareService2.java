package com.cyvorio.base.service.share;

import android.app.Activity;

/**
 * Shares content to QQ, QQ Zone, WeChat and WeChat Moments.
 */
public interface ShareService2 {

    void initialize(Activity activity);

    void shareToQQ(Activity activity, ShareContent content, ShareListener listener);

    void shareToQQZone(Activity activity, ShareContent content, ShareListener listener);

    void shareToWechat(Activity activity, ShareContent content, ShareListener listener);

    void shareToWechatMoments(Activity activity, ShareContent content, ShareListener listener);
}
