package com.solsabex.framework.data;

/**
 * An answer under an older name: the same as DataResponse.
 */
public class BaseResult extends DataResponse {

    private static final long serialVersionUID = 1L;
}
