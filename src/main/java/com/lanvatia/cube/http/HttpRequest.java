package com.lanvatia.cube.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Form parameters of a request, in the order added.
 */
public class HttpRequest {

    private final Map<String, String> parameters = new LinkedHashMap<String, String>();

    public void addParameter(String name, String value) {
        parameters.put(name, value);
    }

    /**
     * The parameters URL-encoded as name=value pairs joined by '&amp;'; a null value is empty.
     */
    public String toQueryString() {
        StringBuilder query = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : parameters.entrySet()) {
                if (query.length() > 0) {
                    query.append('&');
                }
                query.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
                query.append(entry.getValue() == null ? "" : URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return query.toString();
    }
}
