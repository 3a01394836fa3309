package com.solsabex.framework.http;

import java.io.Serializable;

/**
 * A name and a value, as forms and tables carry them; RequestBuilder posts a list of them as a
 * form.
 */
public class NameValuePair implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final String value;

    public NameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}
