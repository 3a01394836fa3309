package com.solsabex.framework.data;

import com.solsabex.framework.network.BaseObject;

/**
 * The answer type of the app's requests: a BaseObject whose subclasses read their "data" part in
 * parse.
 */
public class DataResponse extends BaseObject {

    private static final long serialVersionUID = 1L;

    public DataResponse() {
    }

    /** An answer that carries only a result code, such as a failure made before any request. */
    public DataResponse(int errorCode, String rawResult, String errorDescription) {
        setErrorCode(errorCode);
        setRawResult(rawResult);
        setErrorDescription(errorDescription);
    }
}
