package com.solsabex.framework.app.widget;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solsabex.framework.codec.UrlUtils;

import java.util.Hashtable;

/**
 * The web view of hybrid pages: JavaScript on, and links of the app's own scheme
 * (scheme://method?name=value...) go to the method listener instead of loading.
 */
public class HybirdWebView extends WebView {

    /** Handles a hybrid call; returns true when it was handled. */
    public interface MethodListener {
        boolean onCallMethod(String method, Hashtable<String, String> params);
    }

    private MethodListener methodListener;

    public HybirdWebView(Context context) {
        this(context, null);
    }

    /** The form that layouts inflate. */
    public HybirdWebView(Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleHybridUrl(url);
            }
        });
    }

    public void setMethodListener(MethodListener listener) {
        this.methodListener = listener;
    }

    /** A hybrid link goes to the listener; http(s) and file links load as usual. */
    public boolean handleHybridUrl(String url) {
        String scheme = UrlUtils.getScheme(url);
        if (TextUtils.isEmpty(scheme) || scheme.startsWith("http") || "file".equals(scheme)
                || "about".equals(scheme) || "javascript".equals(scheme)) {
            return false;
        }
        if (methodListener == null) {
            return false;
        }
        Hashtable<String, String> params = new Hashtable<String, String>();
        android.net.Uri uri = android.net.Uri.parse(url);
        for (String name : uri.getQueryParameterNames()) {
            String value = uri.getQueryParameter(name);
            params.put(name, value == null ? "" : value);
        }
        return methodListener.onCallMethod(UrlUtils.getHybridMethod(url), params);
    }

    /** Calls the page's JavaScript function with string arguments. */
    public void runJs(String function, String... args) {
        if (TextUtils.isEmpty(function)) {
            return;
        }
        StringBuilder js = new StringBuilder("javascript:").append(function).append('(');
        for (int i = 0; i < args.length; i++) {
            if (i > 0) {
                js.append(',');
            }
            js.append('\'').append(args[i] == null ? "" : args[i].replace("\\", "\\\\").replace("'", "\\'")
                    .replace("\n", "\\n").replace("\r", "\\r")).append('\'');
        }
        js.append(')');
        loadUrl(js.toString());
    }
}
