package com.solsabex.framework.app.widget;

public class DelegateWebViewClient {
}
