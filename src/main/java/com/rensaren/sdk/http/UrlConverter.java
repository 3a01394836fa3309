package com.rensaren.sdk.http;

/**
 * Rewrites the upload URL before it is used.
 */
public interface UrlConverter {

    String convert(String url);
}
