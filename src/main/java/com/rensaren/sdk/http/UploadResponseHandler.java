/*
 * Adapts the asynchronous HTTP client's callbacks to the upload API. The success and failure
 * callbacks each call onComplete once with a ResponseInfo, and success also passes the body parsed
 * as JSON. When an answer arrived, the request id is taken from its X-Reqid header in both paths.
 */
package com.rensaren.sdk.http;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONObject;

import java.io.IOException;

import cz.msebera.android.httpclient.Header;

/**
 * Turns the answer to an upload into a ResponseInfo and the body's JSON for the completion
 * handler, and passes progress on.
 */
public class UploadResponseHandler extends AsyncHttpResponseHandler {

    private final String url;
    private final CompletionHandler completionHandler;
    private final ProgressHandler progressHandler;

    public UploadResponseHandler(String url, CompletionHandler completionHandler, ProgressHandler progressHandler) {
        super();
        this.url = url;
        this.completionHandler = completionHandler;
        this.progressHandler = progressHandler;
    }

    private static String header(Header[] headers, String name) {
        if (headers != null) {
            for (Header header : headers) {
                // Header names are compared without regard to case; the first match wins and null
                // means absent.
                if (name.equalsIgnoreCase(header.getName())) {
                    return header.getValue();
                }
            }
        }
        return null;
    }

    private static JSONObject parse(byte[] body) {
        // A missing or empty body, and text that is not a JSON object, all yield null.
        if (body == null || body.length == 0) {
            return null;
        }
        try {
            return new JSONObject(new String(body, "UTF-8"));
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        JSONObject json = parse(responseBody);
        // A success whose body is not JSON still completes, but with an error set, so isOK reports
        // false.
        String error = json == null ? "unreadable answer from " + url : null;
        completionHandler.onComplete(new ResponseInfo(statusCode, header(headers, "X-Reqid"), error), json);
    }

    /**
     * An answer with a status carries the server's "error"; none at all is told from the
     * exception.
     */
    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        ResponseInfo info;
        // Status 0 is taken as no answer at all, so the code comes from the exception: a
        // SocketTimeoutException, for example, gives -1001.
        if (statusCode == 0) {
            info = error instanceof IOException ? ResponseInfo.fromException((IOException) error)
                    : new ResponseInfo(ResponseInfo.NETWORK_ERROR, null, String.valueOf(error));
        } else {
            JSONObject json = parse(responseBody);
            // The server's error field wins; without a JSON body or that field, the throwable's
            // text is used instead.
            String message = json == null ? null : json.optString("error", null);
            info = new ResponseInfo(statusCode, header(headers, "X-Reqid"), message == null ? String.valueOf(error) : message);
        }
        // No JSON is passed on failure, even when the body held some.
        completionHandler.onComplete(info, null);
    }

    @Override
    public void onProgress(long bytesWritten, long totalSize) {
        if (progressHandler != null) {
            // Progress is forwarded only when a handler was given, and the sizes are narrowed to
            // int.
            progressHandler.onProgress((int) bytesWritten, (int) totalSize);
        }
    }
}
