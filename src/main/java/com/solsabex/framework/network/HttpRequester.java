package com.solsabex.framework.network;

import com.solsabex.framework.data.DataResponse;

/**
 * Requests under an older name: the same as RequestBuilder.
 */
public class HttpRequester<T extends DataResponse> extends RequestBuilder<T> {
}
