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

    public void parse(JSONObject json) {
        if (json == null) {
            return;
        }
        rawResult = json.optString(ErrorCodeKeys.CODE, rawResult);
        errorDescription = json.optString(ErrorCodeKeys.MESSAGE, errorDescription);
        errorCode = ErrorCodeKeys.SUCCESS_CODE.equals(rawResult) ? 0 : 1;
    }

    /** Whether the answer may be cached for the time the caller gave. */
    public boolean isCacheable() {
        return isAvailable();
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

    /** The keys and the success code of the server's answer envelope. */
    public static final class ErrorCodeKeys {
        public static final String CODE = "code";
        public static final String MESSAGE = "message";
        public static final String SUCCESS_CODE = "99999";

        private ErrorCodeKeys() {
        }
    }
}
