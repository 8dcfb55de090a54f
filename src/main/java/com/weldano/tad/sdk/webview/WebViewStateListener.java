package com.weldano.tad.sdk.webview;

/**
 * Takes what the bridge has for the page: readings of the sensors the page turned on.
 */
public interface WebViewStateListener {

    /** @param sensorType an android.hardware.Sensor type */
    void onSensorChanged(int sensorType, float[] values);
}
