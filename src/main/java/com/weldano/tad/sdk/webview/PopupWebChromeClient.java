/*
 * Finishes the given activity when the page's script closes its window, so a page's window.close()
 * ends the popup.
 */
package com.weldano.tad.sdk.webview;

import android.app.Activity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * A page that closes its window closes the popup's activity.
 */
public class PopupWebChromeClient extends WebChromeClient {

    private final Activity activity;

    public PopupWebChromeClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onCloseWindow(WebView window) {
        activity.finish();
    }
}
