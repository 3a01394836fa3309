/*
 * Forwards analytics calls to the Umeng SDK. Events are logged through MobclickAgent with the
 * application context from BaseApp rather than a caller's context, page ends go to MobclickAgent
 * by id, and the device id comes from UMConfigure using the context passed in.
 */
package com.cyvorio.rc.base.stats;

import android.content.Context;

import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.rc.commons.service.Analytics;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.HashMap;

public class UmengStatistics implements Analytics {

    private static boolean isUmengInit = false;

    @Override
    public void onEvent(String eventId) {
        MobclickAgent.onEvent(BaseApp.getAppContext(), eventId);
    }

    @Override
    public void onEventWithParams(String eventId, HashMap<String, String> params) {
        MobclickAgent.onEvent(BaseApp.getAppContext(), eventId, params);
    }

    @Override
    public void onPageEnd(String id) {
        MobclickAgent.onPageEnd(id);
    }

    @Override
    public String getDeviceId(Context context) {
        return UMConfigure.getUMIDString(context);
    }

    @Override
    public void stop() {
    }

}
