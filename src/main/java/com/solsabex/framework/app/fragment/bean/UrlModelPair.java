package com.solsabex.framework.app.fragment.bean;

import com.solsabex.framework.data.DataResponse;

/**
 * A load a page describes instead of running it: the URL to GET and the answer to parse into.
 */
public class UrlModelPair {

    public final String url;
    public final DataResponse model;

    public UrlModelPair(String url, DataResponse model) {
        this.url = url;
        this.model = model;
    }
}
