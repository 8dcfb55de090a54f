/*
 * Declares the lifecycle, configuration, key and touch calls an SDK activity forwards to the
 * screen behind it; each method mirrors the Activity callback of the same name.
 */
package com.weldano.tad.sdk.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * The screen behind an SDK activity: the activity hands it its lifecycle and input calls.
 */
public interface ActivityDelegate {

    void onConfigurationChanged(Configuration newConfig);

    void onCreate(Bundle savedInstanceState);

    void onDestroy();

    boolean onKeyDown(int keyCode, KeyEvent event);

    boolean onKeyUp(int keyCode, KeyEvent event);

    void onPause();

    void onResume();

    void onStop();

    boolean onTouchEvent(MotionEvent event);
}
