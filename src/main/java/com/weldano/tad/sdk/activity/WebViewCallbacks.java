/*
 * Sends each sensor reading to the popup page by loading a javascript: URL that calls
 * ajsOnSensorChanged with the sensor type followed by the values.
 */
package com.weldano.tad.sdk.activity;

import com.weldano.tad.sdk.webview.WebViewStateListener;

/**
 * Hands sensor readings to the web popup's page, as a call of its ajsOnSensorChanged(type, values...).
 */
final class WebViewCallbacks implements WebViewStateListener {

    private final PopupWebviewActivity popup;

    WebViewCallbacks(PopupWebviewActivity popup) {
        this.popup = popup;
    }

    @Override
    public void onSensorChanged(int sensorType, float[] values) {
        StringBuilder call = new StringBuilder("javascript:ajsOnSensorChanged(").append(sensorType);
        // For type 1 with values 0.5, 9.8 and 0.0 the URL ends ajsOnSensorChanged(1,0.5,9.8,0.0).
        for (float value : values)
            call.append(',').append(value);
        popup.webView.loadUrl(call.append(')').toString());
    }
}
