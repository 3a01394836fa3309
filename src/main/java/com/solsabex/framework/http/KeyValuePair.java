package com.solsabex.framework.http;

/**
 * A form field of a request: the same name and value as NameValuePair.
 */
public class KeyValuePair extends NameValuePair {

    private static final long serialVersionUID = 1L;

    public KeyValuePair(String name, String value) {
        super(name, value);
    }
}
