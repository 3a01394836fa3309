package com.solsabex.framework.app.fragment.bean;

import com.solsabex.framework.data.DataResponse;

/**
 * A load's URL and answer under an older name: the same as UrlModelPair.
 */
public class RequestUrlModelPair extends UrlModelPair {

    public RequestUrlModelPair(String url, DataResponse model) {
        super(url, model);
    }
}
