/*
 * Event tracking service: device id lookup, plain events, events with a string map of parameters,
 * and page-end reports.
 */
package com.cyvorio.rc.commons.service;

import android.content.Context;

import com.solsabex.framework.service.Stoppable;

import java.util.HashMap;

public interface Analytics extends Stoppable {
    public String getDeviceId(Context context);
    public void onEvent(String event);
    public void onEventWithParams(String event, HashMap<String, String> hash);
    public void onPageEnd(String pageName);
}
