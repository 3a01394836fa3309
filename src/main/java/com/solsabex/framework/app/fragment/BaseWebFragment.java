package com.solsabex.framework.app.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solsabex.framework.app.widget.HybirdWebView;

import java.util.Hashtable;

/**
 * A page that shows a web page (its "weburl" argument, titled by its "title" argument) in a
 * hybrid web view, whose calls of the app's scheme come to onCallMethodImpl.
 */
public class BaseWebFragment<T extends FragmentHost> extends BaseUIFragment<T> {

    private HybirdWebView webView;
    private boolean showLoadingWhenLoadPage = true;

    /**
     * The web view's client: hybrid links go to onCallMethodImpl, and the loading view covers the
     * page while a web page loads. Subclasses that set their own client delegate to it.
     */
    protected WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return webView != null && webView.handleHybridUrl(url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (showLoadingWhenLoadPage && getLoadingView() != null) {
                getLoadingView().showDefaultLoading();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            showContent();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            onError(errorCode, description, failingUrl);
        }
    };

    /** A page failed to load (the web view's error code, its text and the page's URL). */
    public void onError(int errorCode, String description, String failingUrl) {
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        HybirdWebView view = new HybirdWebView(getActivity());
        setWebView(view);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            if (getTitleBar() != null && args.getString("title") != null) {
                getTitleBar().setTitle(args.getString("title"));
            }
            String url = args.getString("weburl");
            // a page that has loaded its own address already (WebFragment's, with the pupil's token) keeps it
            if (!TextUtils.isEmpty(url) && webView.getUrl() == null) {
                webView.loadUrl(url);
            }
        }
    }

    /**
     * The page's web view, set when it is made (or taken from a subclass's layout); its links of
     * the app's scheme go to onCallMethodImpl. Subclasses set it up here.
     */
    public void setWebView(HybirdWebView webView) {
        this.webView = webView;
        if (webView != null) {
            webView.setWebViewClient(mWebViewClient);
            webView.setMethodListener(new HybirdWebView.MethodListener() {
                @Override
                public boolean onCallMethod(String method, Hashtable<String, String> params) {
                    return onCallMethodImpl(method, params);
                }
            });
        }
    }

    /** Whether the loading view covers the page while a web page loads; it does by default. */
    public void shouldShowLoadingWhenLoadPage(boolean show) {
        this.showLoadingWhenLoadPage = show;
    }

    /** A call of the app's scheme from the page; returns true when it was handled. */
    public boolean onCallMethodImpl(String method, Hashtable<String, String> params) {
        return false;
    }

    /** Calls the page's JavaScript function with string arguments. */
    public void runJs(String function, String... args) {
        if (webView != null) {
            webView.runJs(function, args);
        }
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }
}
