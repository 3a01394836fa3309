/*
 * Sends an event to the log service registered as "srv_log", with its parameters turned from a
 * string map into JSON text; a null map sends "{}".
 */
package com.cyvorio.exercise.common;

import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.base.service.log.LogService;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日志统计类
 */
public class StatisticsLogger {

	public static void logEvent(String event, Map<String, String> map, boolean isRealTime) {
		LogService logService = (LogService) BaseApp.getAppContext().getSystemService("srv_log");
		try {
			JSONObject params = new JSONObject();
			if (map != null) {
				for (Map.Entry<String, String> t : map.entrySet()) {
					params.put(t.getKey(), t.getValue());
				}
			}
			// If no log service is registered the event is dropped silently; a JSONException while
			// copying also drops it after printing the trace.
			if (logService != null) {
				if (ExerciseUrls.getEnvironment() != 3) {
					logService.logEvent(event, params.toString(), null, null);
				} else {
					if (isRealTime) {
						logService.logEvent(event, params.toString(), null, null);
					} else {
						logService.logEvent(event, params.toString(), null, null);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
