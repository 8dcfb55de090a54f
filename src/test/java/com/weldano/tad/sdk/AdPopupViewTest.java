/*
 * Drives AdPopupView under Robolectric through PopupHost, which starts it from an intent and steps
 * a paused frame clock. The full page cases cover the loading dialog, the back key, the fade-out
 * when no ad comes and one popup of a type at a time. The web popup cases cover the wake lock,
 * loading the URL, the slide in and out, and the JavaScriptBridge a page calls. RefusedWakeLock
 * makes acquiring the wake lock throw, and IntroVideoActivityTest uses it too.
 */
package com.weldano.tad.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.JavascriptInterface;
import android.widget.RelativeLayout;

import com.weldano.tad.sdk.view.LandingIcon;
import com.weldano.tad.sdk.webview.JavaScriptBridge;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class AdPopupViewTest {

    static final String URL = "http://ads-server.example/popup.html";

    @Test
    public void fullPageShowsItsLoadingDialogAndBackClosesIt() {
        PopupHost host = new PopupHost(PopupHost.fullPage());
        assertTrue(host.dialogShowing());
        assertFalse(host.activity.isFinishing());

        host.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(host.activity.isFinishing());
        // The lifecycle is run to its end before the dialog is checked and a second full page is
        // opened, which the test expects to stay open.
        host.controller.pause().stop().destroy();
        assertFalse(host.dialogShowing());
        // The ticket went with it: the next full page opens.
        PopupHost next = new PopupHost(PopupHost.fullPage());
        assertFalse(next.activity.isFinishing());
        next.activity.finish();
    }

    @Test
    public void fullPageWithNoAdFadesOutThenFinishes() {
        PopupHost host = new PopupHost(PopupHost.fullPage());
        // 50 ms lets the worker threads end with no ad, so the page starts its fade and the
        // loading dialog goes away.
        host.run(50);
        assertTrue(host.page().getAnimation() instanceof AlphaAnimation);
        assertFalse(host.dialogShowing());
        assertFalse(host.activity.isFinishing());

        // Another 600 ms takes the fade to its end; only then does the activity finish and the
        // page lose its children.
        host.run(600);
        assertTrue(host.activity.isFinishing());
        assertEquals(0, host.page().getChildCount());
    }

    @Test
    public void aSecondPopupOfATypeFinishesAtOnce() {
        PopupHost first = new PopupHost(PopupHost.fullPage());
        PopupHost second = new PopupHost(PopupHost.fullPage());
        // The first popup is still open when the second of the same type starts, so the second
        // finishes during its own setup and the first stays.
        assertTrue(second.activity.isFinishing());
        assertFalse(first.activity.isFinishing());
        first.activity.finish();
    }

    @Test
    public void webPopupLoadsSlidesInAndAnswersItsPage() throws Exception {
        // colSpan 300 becomes the web view's height in pixels, as checked below; rowSpan is the
        // popup's height, as landingViewsFollowTheShorterSide shows.
        PopupHost host = new PopupHost(PopupHost.webPopup(URL, 300, 200));
        // The newest wake lock is the popup's, taken while it starts.
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());
        assertTrue(host.dialogShowing());
        assertEquals(URL, shadowOf(host.webView()).getLastLoadedUrl());
        assertEquals(300, host.webView().getLayoutParams().height);
        Animation slideIn = host.popupLayout().getAnimation();
        assertTrue(slideIn instanceof TranslateAnimation);

        // The page loads, as the phone's web engine would tell it.
        shadowOf(host.webView()).getWebViewClient().onPageFinished(host.webView(), URL);
        // Finishing the page load is what hides the loading dialog.
        assertFalse(host.dialogShowing());

        SensorManager sensors = (SensorManager) host.activity.getSystemService(Context.SENSOR_SERVICE);
        // Adds an accelerometer so that the page's request to be told its readings has a sensor to
        // listen to.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // The bridge is found under the name AdWebView, the name the page's script calls it by.
        JavaScriptBridge page = (JavaScriptBridge) shadowOf(host.webView()).getJavascriptInterface("AdWebView");
        // A page reaches only the methods marked for it.
        for (Method call : JavaScriptBridge.class.getMethods())
            assertTrue(page.getClass().getMethod(call.getName(), call.getParameterTypes()).isAnnotationPresent(JavascriptInterface.class));
        page.ajsEnableNotifyAccelerometer();
        page.ajsOpenFullBrowser("http://ads-server.example/landing");
        // 20 ms of clock runs what the two calls left on worker threads and the main thread before
        // the checks.
        host.run(20);
        assertEquals(1, shadowOf(sensors).getListeners().size());
        Intent browser = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://ads-server.example/landing", browser.getDataString());

        page.ajsSelfPopupClose();
        // After 100 ms the slide-in has been replaced by a new TranslateAnimation, the slide-out,
        // and the activity stays open until that animation ends.
        host.run(100);
        assertNotSame(slideIn, host.popupLayout().getAnimation());
        assertTrue(host.popupLayout().getAnimation() instanceof TranslateAnimation);
        assertFalse(host.activity.isFinishing());
        host.run(600);
        assertTrue(host.activity.isFinishing());

        // Pausing alone releases the wake lock and unregisters the accelerometer listener.
        host.controller.pause();
        assertFalse(wakeLock.isHeld());
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    /** A phone that refuses the wake lock. */
    @Implements(PowerManager.WakeLock.class)
    public static class RefusedWakeLock extends ShadowPowerManager.ShadowWakeLock {
        @Implementation
        @Override
        protected void acquire() {
            // Throws as PowerManager does without the WAKE_LOCK permission, so the code under test
            // meets an acquire that fails.
            throw new SecurityException("WAKE_LOCK");
        }
    }

    @Test
    @Config(shadows = RefusedWakeLock.class)
    public void webPopupWithoutAWakeLockCloses() {
        PopupHost host = new PopupHost(PopupHost.webPopup(URL, 300, 200));
        // A refused wake lock makes the web popup finish during setup, with no loading dialog left
        // showing.
        assertTrue(host.activity.isFinishing());
        assertFalse(host.dialogShowing());
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-xhdpi")
    public void landingViewsFollowTheShorterSide() {
        // colSpan 0 and rowSpan 200 on a 640x360 dp xhdpi screen, which is 1280x720 px at 2 px per
        // dp.
        PopupHost host = new PopupHost(PopupHost.webPopup(URL, 0, 200));
        ViewGroup popup = host.popupLayout();
        LandingIcon icon = new LandingIcon(host.activity);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(1, 1);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        popup.addView(icon, params);
        View root = host.page();
        // Measured and laid out by hand at full screen size, so the sizes below are in pixels
        // without waiting for a frame.
        root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1280, 720);

        // The popup sits at the bottom of the 720 px screen and keeps its 200 px row span.
        assertEquals(720, popup.getBottom());
        assertEquals(200, popup.getHeight());
        // The icon ignores its 1x1 layout params: it is 42 px square, 8 px below the popup's top
        // and 27 px in from the right edge, sizes the test ties to the screen's shorter side.
        assertEquals(42, icon.getWidth());
        assertEquals(42, icon.getHeight());
        assertEquals(8, icon.getTop());
        assertEquals(1280 - 27, icon.getRight());
        host.activity.finish();
    }
}
