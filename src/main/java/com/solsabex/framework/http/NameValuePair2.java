package com.solsabex.framework.http;

/**
 * A form field of a request: the same name and value as NameValuePair.
 */
public class NameValuePair2 extends NameValuePair {

    private static final long serialVersionUID = 1L;

    public NameValuePair2(String name, String value) {
        super(name, value);
    }
}
