package com.solsabex.framework.network;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * The root of every answer the framework parses: RequestBuilder hands the JSON answer to parse,
 * and subclasses read their own fields from it after calling super.parse.
 */
public class BaseObject implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The server's result code as text, or a framework code for failures before an answer. */
    private String rawResult = "";
    /** 0 when the answer is usable; anything else sends the load cycle to onFail. */
    private int errorCode = 0;
    private String errorDescription = "";
    /** The HTTP status of the answer, 0 when none came. */
    private int statusCode = 0;
    /** Whether the answer came from RequestBuilder's cache rather than the network. */
    private boolean fromCache;

    public void parse(JSONObject json) {
        if (json == null) {
            return;
        }
        String code = json.optString(ErrorCodeKeys.CODE);
        errorCode = ErrorCodeKeys.SUCCESS.equalsIgnoreCase(code) ? 0 : 1;
        rawResult = json.optString(ErrorCodeKeys.ERROR_CODE, errorCode == 0 ? "" : code);
        errorDescription = json.optString(ErrorCodeKeys.MESSAGE, errorDescription);
    }

    /** Whether the answer may be cached for the time the caller gave. */
    public boolean isCacheable() {
        return isAvailable();
    }

    public boolean isFromCache() {
        return fromCache;
    }

    void setFromCache(boolean fromCache) {
        this.fromCache = fromCache;
    }

    public boolean isAvailable() {
        return errorCode == 0;
    }

    public String getRawResult() {
        return rawResult;
    }

    public void setRawResult(String rawResult) {
        this.rawResult = rawResult;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public void setErrorDescription(String errorDescription) {
        this.errorDescription = errorDescription;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * The server's answer envelope: {"code": "success" or "failure", "errorCode": the result code
     * (such as "10002"; without it a failure's code stands for it), "message": its text, "data":
     * the answer's own part}.
     */
    public static final class ErrorCodeKeys {
        public static final String CODE = "code";
        public static final String SUCCESS = "success";
        public static final String ERROR_CODE = "errorCode";
        public static final String MESSAGE = "message";

        private ErrorCodeKeys() {
        }
    }
}
