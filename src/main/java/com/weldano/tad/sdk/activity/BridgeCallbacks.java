/*
 * Answers the web page's bridge requests for the popup: closing goes through the popup's own
 * finish, and a url opens via an ACTION_VIEW intent started from the popup's activity.
 */
package com.weldano.tad.sdk.activity;

import android.content.Intent;
import android.net.Uri;

import com.weldano.tad.sdk.webview.JsBridgeListener;

/**
 * What the web popup's page asks of the popup: close it, or open a url in the browser.
 */
final class BridgeCallbacks implements JsBridgeListener {

    private final PopupWebviewActivity popup;

    BridgeCallbacks(PopupWebviewActivity popup) {
        this.popup = popup;
    }

    @Override
    public void onClose() {
        popup.finish();
    }

    @Override
    public void onOpenFullBrowser(String url) {
        popup.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
