/*
 * Forwards the web client's page-finished notice to the popup's hideDialog, so the loading dialog
 * stays up until the page has loaded.
 */
package com.weldano.tad.sdk.activity;

import com.weldano.tad.sdk.webview.PageLoadListener;

/**
 * The web popup's loading dialog goes when its page has loaded.
 */
final class PageLoadCallbacks implements PageLoadListener {

    private final PopupWebviewActivity popup;

    PageLoadCallbacks(PopupWebviewActivity popup) {
        this.popup = popup;
    }

    @Override
    public void onPageFinished() {
        popup.hideDialog();
    }
}
