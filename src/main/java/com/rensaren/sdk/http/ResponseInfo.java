/*
 * Describes how one upload ended. fromException maps a failure that got no HTTP answer to one of
 * the negative codes, and isOK and isNetworkError classify the result for callers.
 */
package com.rensaren.sdk.http;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * Outcome of an upload: the HTTP status, or a negative code when no answer came (-1 network
 * error, -2 cancelled, -1001 timed out, -1003 unknown host, -1004 cannot connect), the server's
 * request id and its error text.
 */
public final class ResponseInfo {
    public static final int NETWORK_ERROR = -1;
    public static final int CANCELLED = -2;
    public static final int TIMED_OUT = -1001;
    public static final int UNKNOWN_HOST = -1003;
    public static final int CANNOT_CONNECT_TO_HOST = -1004;

    public final int statusCode;
    public final String reqId;
    public final String error;

    public ResponseInfo(int statusCode, String reqId, String error) {
        this.statusCode = statusCode;
        this.reqId = reqId;
        this.error = error;
    }

    public static ResponseInfo fromException(IOException e) {
        int code = NETWORK_ERROR;
        // Cancellation is checked first, so a cancelled upload is never reported as a network
        // error.
        if (e instanceof CancellationHandler.CancellationException) {
            code = CANCELLED;
        } else if (e instanceof SocketTimeoutException) {
            code = TIMED_OUT;
        } else if (e instanceof UnknownHostException) {
            code = UNKNOWN_HOST;
        } else if (e instanceof ConnectException) {
            code = CANNOT_CONNECT_TO_HOST;
        }
        return new ResponseInfo(code, null, e.getMessage());
    }

    public boolean isOK() {
        // A 200 that still carries error text, such as an unreadable body, does not count as OK.
        return statusCode == 200 && error == null;
    }

    public boolean isNetworkError() {
        // CANCELLED and every real HTTP status answer false here.
        return statusCode == NETWORK_ERROR || statusCode == TIMED_OUT || statusCode == UNKNOWN_HOST
                || statusCode == CANNOT_CONNECT_TO_HOST;
    }

    @Override
    public String toString() {
        return "{statusCode:" + statusCode + ", reqId:" + reqId + ", error:" + error + "}";
    }
}
