/*
 * Declares the calls a popup page can make: turning sensor notices on, opening a url, closing
 * itself, and setting each sensor's SensorManager delay and Sensor type.
 */
package com.weldano.tad.sdk.webview;

/**
 * What a popup's page may call, as the object "AdWebView".
 */
public interface JavaScriptBridge {

    void ajsEnableNotifyAccelerometer();

    void ajsEnableNotifyMagnetic();

    void ajsEnableNotifyOrientation();

    void ajsOpenFullBrowser(String url);

    void ajsSelfPopupClose();

    void ajsSetAccelerometerSensorDelay(int delay);

    void ajsSetAccelerometerSensorType(int type);

    void ajsSetMagneticSensorDelay(int delay);

    void ajsSetMagneticSensorType(int type);

    void ajsSetOrientationSensorDelay(int delay);

    void ajsSetOrientationSensorType(int type);
}
