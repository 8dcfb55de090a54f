/*
 * Runs bridge calls on the main thread: each message's what is a BridgeAction ordinal, and the
 * matching JavaScriptBridge method is called on the view's bridge, taking the url from obj and any
 * delay or sensor type from arg1.
 */
package com.weldano.tad.sdk.webview;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Makes each call the page posted through AdJavaScriptBridgeWebView on the main thread, on the
 * bridge behind it.
 */
final class BridgeHandler extends Handler {

    private final AdJavaScriptBridgeWebView webView;

    BridgeHandler(AdJavaScriptBridgeWebView webView) {
        super(Looper.getMainLooper());
        this.webView = webView;
    }

    @Override
    public void handleMessage(Message msg) {
        // The bridge is read when the message is handled, not when it was posted, so the call goes
        // to whatever bridge the view holds then.
        JavaScriptBridge bridge = webView.bridge;
        // A what outside the enum's range throws ArrayIndexOutOfBoundsException on the main
        // thread.
        switch (BridgeAction.values()[msg.what]) {
            case TurnOnAccelerometerSensor:
                bridge.ajsEnableNotifyAccelerometer();
                break;
            case TurnOnMagneticSensor:
                bridge.ajsEnableNotifyMagnetic();
                break;
            case TurnOnOrientationSensor:
                bridge.ajsEnableNotifyOrientation();
                break;
            case OpenFullBrowser:
                // obj must be the url String, or the cast throws ClassCastException.
                bridge.ajsOpenFullBrowser((String) msg.obj);
                break;
            case CloseMe:
                bridge.ajsSelfPopupClose();
                break;
            case SetDelayAccelerometerSensor:
                bridge.ajsSetAccelerometerSensorDelay(msg.arg1);
                break;
            case SetTypeAccelerometerSensor:
                bridge.ajsSetAccelerometerSensorType(msg.arg1);
                break;
            case SetDelayMagneticSensor:
                bridge.ajsSetMagneticSensorDelay(msg.arg1);
                break;
            case SetTypeMagneticSensor:
                bridge.ajsSetMagneticSensorType(msg.arg1);
                break;
            case SetDelayOrientationSensor:
                bridge.ajsSetOrientationSensorDelay(msg.arg1);
                break;
            case SetTypeOrientationSensor:
                bridge.ajsSetOrientationSensorType(msg.arg1);
                break;
        }
    }
}
