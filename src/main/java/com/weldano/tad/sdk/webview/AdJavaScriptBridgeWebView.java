/*
 * Receives calls from page JavaScript and turns each one into a message posted to a BridgeHandler
 * built around this object. The bridge methods do no work themselves; they only post. The
 * message's what code is a BridgeAction ordinal, and any argument travels in obj or arg1, so the
 * handler decides what runs and on which thread.
 */
package com.weldano.tad.sdk.webview;

import android.os.Handler;
import android.webkit.JavascriptInterface;

public class AdJavaScriptBridgeWebView implements JavaScriptBridge {

	/**
	 * Keeps the bridge passed to the constructor.
	 */
	JavaScriptBridge bridge;
	
	/**
	 * Created when the object is constructed and given this object.
	 */
	private Handler handler = new BridgeHandler(this); 

	public AdJavaScriptBridgeWebView(JavaScriptBridge bridge) {
		this.bridge = bridge;
	}
	
	@Override
	@JavascriptInterface
	public void ajsEnableNotifyAccelerometer() {
		// Because the what code is an ordinal, reordering the BridgeAction constants changes the
		// code the handler receives for each call.
		handler.obtainMessage(BridgeAction.TurnOnAccelerometerSensor.ordinal()).sendToTarget();		
	}

	@Override
	@JavascriptInterface
	public void ajsEnableNotifyMagnetic() {
		handler.obtainMessage(BridgeAction.TurnOnMagneticSensor.ordinal()).sendToTarget();		
	}

	@Override
	@JavascriptInterface
	public void ajsEnableNotifyOrientation() {
		handler.obtainMessage(BridgeAction.TurnOnOrientationSensor.ordinal()).sendToTarget();		
	}

	@Override
	@JavascriptInterface
	public void ajsOpenFullBrowser(String url) {
		// The URL string goes in the message's obj field, without a check for null or for its
		// format.
		handler.obtainMessage(BridgeAction.OpenFullBrowser.ordinal(), url).sendToTarget();		
	}

	@Override
	@JavascriptInterface
	public void ajsSelfPopupClose() {
		handler.obtainMessage(BridgeAction.CloseMe.ordinal()).sendToTarget();		
	}

	@Override
	@JavascriptInterface
	public void ajsSetAccelerometerSensorDelay(int delay) {
		// The delay goes in arg1 and arg2 is always 0; the setters for type and for the other
		// sensors use the same layout.
		handler.obtainMessage(BridgeAction.SetDelayAccelerometerSensor.ordinal(), delay, 0).sendToTarget();		
	}

	@Override
	@JavascriptInterface
	public void ajsSetAccelerometerSensorType(int type) {
		handler.obtainMessage(BridgeAction.SetTypeAccelerometerSensor.ordinal(), type, 0).sendToTarget();		
	}

	@Override
	@JavascriptInterface
	public void ajsSetMagneticSensorDelay(int delay) {
		handler.obtainMessage(BridgeAction.SetDelayMagneticSensor.ordinal(), delay, 0).sendToTarget();		
	}

	@Override
	@JavascriptInterface
	public void ajsSetMagneticSensorType(int type) {
		handler.obtainMessage(BridgeAction.SetTypeMagneticSensor.ordinal(), type, 0).sendToTarget();		
	}

	@Override
	@JavascriptInterface
	public void ajsSetOrientationSensorDelay(int delay) {
		handler.obtainMessage(BridgeAction.SetDelayOrientationSensor.ordinal(), delay, 0).sendToTarget();		
	}

	@Override
	@JavascriptInterface
	public void ajsSetOrientationSensorType(int type) {
		handler.obtainMessage(BridgeAction.SetTypeOrientationSensor.ordinal(), type, 0).sendToTarget();		
	}

}
