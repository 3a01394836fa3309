/*
 * Receives an upload's final ResponseInfo and parsed JSON body, which may be null.
 */
package com.rensaren.sdk.http;

import org.json.JSONObject;

public interface CompletionHandler {
    void onComplete(ResponseInfo info, JSONObject response);
}
