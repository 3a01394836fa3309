package com.rensaren.sdk.http;

import cz.msebera.android.httpclient.impl.client.DefaultRedirectHandler;

/**
 * Follows the redirects of an upload.
 */
public class UploadRedirectHandler extends DefaultRedirectHandler {
}
