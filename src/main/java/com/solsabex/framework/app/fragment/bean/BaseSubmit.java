package com.solsabex.framework.app.fragment.bean;

import com.solsabex.framework.data.DataResponse;

/**
 * A load's URL and answer under an older name: the same as UrlModelPair.
 */
public class BaseSubmit extends UrlModelPair {

    public BaseSubmit(String url, DataResponse model) {
        super(url, model);
    }
}
