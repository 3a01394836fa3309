package com.rensaren.sdk.http;

import cz.msebera.android.httpclient.Header;

/**
 * Sees every upload: it may change the headers sent, and hears of each outcome.
 */
public interface UploadInterceptor {

    Header[] interceptHeaders(Header[] headers);

    void onFailure(ResponseInfo info);

    void onNetworkError(ResponseInfo info);
}
