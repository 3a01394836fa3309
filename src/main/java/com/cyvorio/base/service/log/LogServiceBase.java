package com.cyvorio.base.service.log;

import com.solsabex.framework.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The event log: each event is kept as a JSON record with who sent it (user, app type, source,
 * token) and when. The app says who through the abstract getters.
 */
public abstract class LogServiceBase implements LogService {

    private static final String TAG = "LogService";
    private static final int MAX_RECORDS = 500;

    private final List<JSONObject> records = new ArrayList<JSONObject>();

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
        synchronized (records) {
            if (records.size() >= MAX_RECORDS) {
                records.remove(0);
            }
            records.add(record);
        }
        Logger.i(TAG, record.toString());
    }

    /** The records kept so far, oldest first. */
    public List<JSONObject> getRecords() {
        synchronized (records) {
            return new ArrayList<JSONObject>(records);
        }
    }
}
