package com.cyvorio.base.service.log;

import com.solsabex.framework.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The event log: each event is written to the app's log as a JSON record with who sent it
 * (user, app type, source) and when. The app says who through the abstract getters.
 */
public abstract class LogServiceBase implements LogService {

    private static final String TAG = "LogService";

    public abstract String getUserId();

    public abstract String getAppType();

    public abstract String getSource();

    public abstract String getToken();

    @Override
    public void logEvent(String event, String params, String extra, Object callback) {
        JSONObject record = new JSONObject();
        try {
            record.put("event", event);
            record.put("params", params == null ? "" : params);
            if (extra != null) {
                record.put("extra", extra);
            }
            record.put("userId", getUserId());
            record.put("appType", getAppType());
            record.put("source", getSource());
            record.put("time", System.currentTimeMillis());
        } catch (JSONException e) {
            return;
        }
        Logger.i(TAG, record.toString());
    }
}
