/*
 * Forwards the page-loading, page-start, page-finish and error callbacks to the wrapped client.
 * Only those four are overridden, so every other WebViewClient callback keeps the base class
 * behavior.
 */
package com.solsabex.framework.app.widget;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A web view client that hands each step to another client, so a page can add to a client it
 * keeps.
 */
public class DelegateWebViewClient extends WebViewClient {

    /**
     * Set once at construction and may be null.
     */
    private final WebViewClient delegate;

    public DelegateWebViewClient(WebViewClient delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // With no delegate this returns false, so the web view loads the URL itself. The other
        // overrides simply do nothing in that case.
        return delegate != null && delegate.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (delegate != null) {
            delegate.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (delegate != null) {
            delegate.onPageFinished(view, url);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (delegate != null) {
            delegate.onReceivedError(view, errorCode, description, failingUrl);
        }
    }
}
