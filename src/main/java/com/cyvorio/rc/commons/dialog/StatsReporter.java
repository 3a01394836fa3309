package com.cyvorio.rc.commons.dialog;

import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.rc.commons.service.Analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends a statistics event through the app's analytics service ("service_umeng").
 */
public class StatsReporter {

    /**
     * @param params the event's values, or null for a plain event
     * @param realTime kept for the callers; events go out as they come
     */
    public static void sendStats(String eventId, Map<String, String> params, boolean realTime) {
        Object service = BaseApp.getAppContext().getSystemService("service_umeng");
        if (!(service instanceof Analytics)) {
            return;
        }
        Analytics analytics = (Analytics) service;
        if (params == null || params.isEmpty()) {
            analytics.onEvent(eventId);
        } else {
            analytics.onEventWithParams(eventId, new HashMap<String, String>(params));
        }
    }

}
