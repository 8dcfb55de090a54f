/*
 * Passes every page-finished event of the web view on to its listener, which must not be null,
 * ignoring the url.
 */
package com.weldano.tad.sdk.webview;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Tells the popup when its page has loaded.
 */
public class PopupWebViewClient extends WebViewClient {

    private final PageLoadListener listener;

    public PopupWebViewClient(PageLoadListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        listener.onPageFinished();
    }
}
