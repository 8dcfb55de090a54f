/*
 * Receives the bridge's close and open-url requests for whichever popup registered it.
 */
package com.weldano.tad.sdk.webview;

/**
 * The bridge calls that are the popup's to answer.
 */
public interface JsBridgeListener {

    void onClose();

    void onOpenFullBrowser(String url);
}
