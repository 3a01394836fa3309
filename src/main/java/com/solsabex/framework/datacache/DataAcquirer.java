package com.solsabex.framework.datacache;

import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;

/**
 * Requests under an older name: the same as RequestBuilder.
 */
public class DataAcquirer<T extends DataResponse> extends RequestBuilder<T> {
}
