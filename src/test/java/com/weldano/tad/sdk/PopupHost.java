/*
 * Starts AdPopupView from a real intent under Robolectric and lets tests step time, check the
 * loading dialog and reach the popup's views by position. run waits for GameHost's worker threads
 * before it advances the main looper, so results worked out off the main thread are in place when
 * their callbacks run. The view getters assume the layout the popup builds: the content view, then
 * the web popup's layout as its first child, then the web view as that layout's first child.
 */
package com.weldano.tad.sdk;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.concurrent.TimeUnit;

import kr.co.norvatec.SpaceSeaS2.GameHost;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Does a host app's part for AdPopupView: the intent that starts it, and the clock, as on a phone.
 */
public class PopupHost {

    public final ActivityController<AdPopupView> controller;
    public final AdPopupView activity;

    /** Starts AdPopupView with these extras, as a host app's startActivity would. */
    public PopupHost(Bundle extras) {
        // Frames, and with them the view animations, follow the clock as on a phone.
        ShadowChoreographer.setPaused(true);
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, AdPopupView.class).putExtras(extras);
        controller = Robolectric.buildActivity(AdPopupView.class, intent).setup();
        activity = controller.get();
    }

    public static Bundle fullPage() {
        Bundle extras = new Bundle();
        // The type goes as its ordinal, so the popup reads it back by its position in PopupType.
        extras.putInt("PopupType", PopupType.FullPageBanner.ordinal());
        extras.putInt("screen-orientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        return extras;
    }

    public static Bundle webPopup(String url, int colSpan, int rowSpan) {
        Bundle extras = new Bundle();
        extras.putInt("PopupType", PopupType.WebPopup.ordinal());
        extras.putString("url", url);
        extras.putInt("colSpan", colSpan);
        extras.putInt("rowSpan", rowSpan);
        extras.putInt("screenOrientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        return extras;
    }

    /** Lets the popup's worker threads finish, then runs the clock ms milliseconds in 10 ms steps. */
    public void run(long ms) {
        GameHost.awaitWorkers();
        // Steps of 10 ms let each frame's animation callbacks run in order; a time that is not a
        // multiple of 10 rounds up, so run(15) advances 20 ms.
        for (long t = 0; t < ms; t += 10) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
    }

    public boolean dialogShowing() {
        // Only the newest dialog is looked at; with none made yet, the answer is false.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing();
    }

    /** The view the popup set as its content. */
    public ViewGroup page() {
        // The first child of the content frame is the view the popup passed to setContentView.
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The web popup's slide-in layout, holding its web view. */
    public ViewGroup popupLayout() {
        return (ViewGroup) page().getChildAt(0);
    }

    public WebView webView() {
        return (WebView) popupLayout().getChildAt(0);
    }
}
