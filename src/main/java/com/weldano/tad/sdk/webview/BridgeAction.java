/*
 * Lists the bridge calls whose ordinal is the Message.what BridgeHandler decodes, so reordering
 * the constants changes which call runs.
 */
package com.weldano.tad.sdk.webview;

/**
 * The bridge calls, as AdJavaScriptBridgeWebView posts them to BridgeHandler.
 */
enum BridgeAction {
    TurnOnAccelerometerSensor, TurnOnMagneticSensor, TurnOnOrientationSensor, OpenFullBrowser, CloseMe,
    SetDelayAccelerometerSensor, SetTypeAccelerometerSensor, SetDelayMagneticSensor, SetTypeMagneticSensor,
    SetDelayOrientationSensor, SetTypeOrientationSensor
}
