/*
 * Backs a popup page's bridge calls with device sensors. Enabling a sensor or changing its type or
 * delay updates three parallel arrays indexed by ACCELEROMETER, MAGNETIC and ORIENTATION, then
 * re-registers; sensors are live only between onResume and onPause. Readings go to the state
 * listener, while close and open-url calls go to the bridge listener; either listener may be
 * unset, and then those events are dropped.
 */
package com.weldano.tad.sdk.webview;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * The bridge behind a popup's page. The sensors the page turns on run while the popup is resumed,
 * their readings going to the WebViewStateListener; closing and the full browser are the
 * JsBridgeListener's.
 */
public class WebViewController implements JavaScriptBridge, SensorEventListener {

    private static final int ACCELEROMETER = 0;
    private static final int MAGNETIC = 1;
    private static final int ORIENTATION = 2;

    private final SensorManager sensorManager;
    /**
     * Defaults hold the platform's accelerometer, magnetic field and orientation types; a page may
     * replace any of them with another Sensor type.
     */
    @SuppressWarnings("deprecation")
    private final int[] types = { Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_ORIENTATION };
    private final int[] delays = { SensorManager.SENSOR_DELAY_NORMAL, SensorManager.SENSOR_DELAY_NORMAL,
            SensorManager.SENSOR_DELAY_NORMAL };
    /**
     * Nothing here sets an entry back to false, so a sensor the page turned on stays on; pausing
     * only suspends it.
     */
    private final boolean[] enabled = new boolean[3];
    private boolean resumed;
    private JsBridgeListener jsBridgeListener;
    private WebViewStateListener stateListener;

    public WebViewController(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void setJsBridgeListener(JsBridgeListener listener) {
        jsBridgeListener = listener;
    }

    public void setStateListener(WebViewStateListener listener) {
        stateListener = listener;
    }

    public void onResume() {
        resumed = true;
        registerSensors();
    }

    public void onPause() {
        resumed = false;
        registerSensors();
    }

    private void registerSensors() {
        // Every update starts from nothing: all registrations of this listener are dropped, then
        // only enabled sensors are added back, and none while paused.
        sensorManager.unregisterListener(this);
        for (int i = 0; resumed && i < types.length; i++) {
            // A type the device lacks gives a null sensor, which is skipped without error.
            Sensor sensor = enabled[i] ? sensorManager.getDefaultSensor(types[i]) : null;
            if (sensor != null)
                sensorManager.registerListener(this, sensor, delays[i]);
        }
    }

    /**
     * Any change takes effect at once: the new value is stored and the sensors are re-registered
     * with it.
     */
    private void set(int[] values, int sensor, int value) {
        values[sensor] = value;
        registerSensors();
    }

    private void enable(int sensor) {
        enabled[sensor] = true;
        registerSensors();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The reading's own sensor type is passed, so after a type change the page sees the new
        // type number.
        if (stateListener != null)
            stateListener.onSensorChanged(event.sensor.getType(), event.values);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void ajsEnableNotifyAccelerometer() {
        enable(ACCELEROMETER);
    }

    @Override
    public void ajsEnableNotifyMagnetic() {
        enable(MAGNETIC);
    }

    @Override
    public void ajsEnableNotifyOrientation() {
        enable(ORIENTATION);
    }

    @Override
    public void ajsOpenFullBrowser(String url) {
        if (jsBridgeListener != null)
            jsBridgeListener.onOpenFullBrowser(url);
    }

    @Override
    public void ajsSelfPopupClose() {
        if (jsBridgeListener != null)
            jsBridgeListener.onClose();
    }

    @Override
    public void ajsSetAccelerometerSensorDelay(int delay) {
        set(delays, ACCELEROMETER, delay);
    }

    @Override
    public void ajsSetAccelerometerSensorType(int type) {
        set(types, ACCELEROMETER, type);
    }

    @Override
    public void ajsSetMagneticSensorDelay(int delay) {
        set(delays, MAGNETIC, delay);
    }

    @Override
    public void ajsSetMagneticSensorType(int type) {
        set(types, MAGNETIC, type);
    }

    @Override
    public void ajsSetOrientationSensorDelay(int delay) {
        set(delays, ORIENTATION, delay);
    }

    @Override
    public void ajsSetOrientationSensorType(int type) {
        set(types, ORIENTATION, type);
    }
}
