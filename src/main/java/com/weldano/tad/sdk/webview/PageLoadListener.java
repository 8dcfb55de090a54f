/*
 * Receives one call each time the popup's web client finishes loading a page.
 */
package com.weldano.tad.sdk.webview;

/**
 * Hears when a popup's page has loaded.
 */
public interface PageLoadListener {

    void onPageFinished();
}
