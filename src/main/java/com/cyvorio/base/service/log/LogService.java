package com.cyvorio.base.service.log;

/**
 * The app's event log ("srv_log"): records what the pupil did, for the statistics.
 */
public interface LogService {

    /**
     * Records event with its parameters (text, such as JSON); extra and callback may be null.
     */
    void logEvent(String event, String params, String extra, Object callback);
}
