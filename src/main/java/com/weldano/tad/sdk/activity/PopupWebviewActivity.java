/*
 * Hosts a full-screen web page popup for a host Activity, which forwards its lifecycle and input
 * callbacks here. onCreate keeps the screen on with a wake lock and reads the size, URL and
 * orientation from the launching intent's extras. It then builds a WebView wired to a JavaScript
 * bridge and page listeners, and slides the popup in. The wake lock is held from onCreate until
 * the first onPause, and the bridge is paused and resumed along with the host. finish slides the
 * popup out only once and hands completion to FinishAnimationListener, and the dialog tasks always
 * run on the UI thread.
 */
package com.weldano.tad.sdk.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.weldano.tad.sdk.Logger;
import com.weldano.tad.sdk.view.AnimationFactory;
import com.weldano.tad.sdk.view.AnimationType;
import com.weldano.tad.sdk.view.LandingPopupRelativeLayout;
import com.weldano.tad.sdk.webview.AdJavaScriptBridgeWebView;
import com.weldano.tad.sdk.webview.JsBridgeListener;
import com.weldano.tad.sdk.webview.PageLoadListener;
import com.weldano.tad.sdk.webview.PopupWebChromeClient;
import com.weldano.tad.sdk.webview.PopupWebViewClient;
import com.weldano.tad.sdk.webview.PopupWebview;
import com.weldano.tad.sdk.webview.WebViewController;
import com.weldano.tad.sdk.webview.WebViewStateListener;

public class PopupWebviewActivity implements ActivityDelegate {
    Activity activity;
    LandingPopupRelativeLayout popupLayout;
    private RelativeLayout contentLayout;
    private int colSpan;
    private int rowSpan;
    private String url;
    WebView webView;
    private WebViewController jsBridge;
    private WakeLock wakeLock;
    private boolean finished;
    private int screenOrientation;
    protected Dialog dialog;

    /**
     * The listener objects are created once per instance and receive this object, so their
     * callbacks can reach its fields.
     */
    private PageLoadListener pageListener = new PageLoadCallbacks(this);
    private JsBridgeListener bridgeListener = new BridgeCallbacks(this);
    private WebViewStateListener webViewCallback = new WebViewCallbacks(this);

    DialogInterface.OnCancelListener cancelListener = new DialogCancelListener(this);

    public PopupWebviewActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Nothing is posted when a dialog is already set; the show task itself runs later on the UI
     * thread.
     */
    final void showDialog() {
        if (dialog == null)
            activity.runOnUiThread(new ShowWebPopupDialogTask(this));
    }

    final void hideDialog() {
        activity.runOnUiThread(new HideWebPopupDialogTask(this));
    }

    /**
     * The finished flag makes the hide task and the out animation run at most once, however often
     * finish is called; the flag is set only after the animation has started.
     */
    public void finish() {
        if (!finished) {
            hideDialog();
            popupLayout.setAnimationCacheEnabled(false);
            popupLayout.startAnimation(AnimationFactory.createOutAnimation(AnimationType.SlideInFromBottomToTopForPopup,
                    new FinishAnimationListener(this)));
            finished = true;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onCreate(Bundle bundle) {
        PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        // SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness while the popup is shown.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "T AD SDK");

        // Without the WAKE_LOCK permission, acquire throws SecurityException; the host then
        // finishes and nothing else is built, and wakeLock is cleared so onPause does not try to
        // release it.
        try {
            wakeLock.acquire();
        } catch (SecurityException e) {
            Logger.error("!E0023: Requires Permission WAKE_LOCK: add the permission android.permission.WAKE_LOCK in AndroidManifest.xml");
            wakeLock = null;
            activity.finish();
            return;
        }

        showDialog();

        // The extras must hold these keys; a missing span or orientation is read by getInt as 0.
        Intent intent = activity.getIntent();
        Bundle args = intent.getExtras();
        rowSpan = args.getInt("rowSpan");
        colSpan = args.getInt("colSpan");
        url = args.getString("url");
        screenOrientation = args.getInt("screenOrientation");
        activity.setRequestedOrientation(screenOrientation);

        contentLayout = new RelativeLayout(activity);
        contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
        popupLayout = new LandingPopupRelativeLayout(activity);

        jsBridge = new WebViewController(activity);
        jsBridge.setJsBridgeListener(bridgeListener);
        jsBridge.setStateListener(webViewCallback);

        webView = new PopupWebview(activity);
        // Page script reaches the bridge through the global name AdWebView.
        webView.addJavascriptInterface(new AdJavaScriptBridgeWebView(jsBridge), "AdWebView");
        webView.setWebViewClient(new PopupWebViewClient(pageListener));
        webView.setWebChromeClient(new PopupWebChromeClient(activity));
        ((PopupWebview) webView).setSize(colSpan, rowSpan);
        webView.loadUrl(url);

        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        boolean isLandscape = metrics.widthPixels > metrics.heightPixels;

        // In landscape the row span sets the popup height, otherwise the column span does; e.g.
        // rowSpan 300 and colSpan 500 on an 800x480 screen give a height of 300.
        int height = isLandscape ? rowSpan : colSpan;

        RelativeLayout.LayoutParams params;
        // A chosen span of zero or less falls back to filling the parent in both directions.
        if (height > 0) {
            params = (RelativeLayout.LayoutParams) popupLayout.getLayoutParams();
            params.height = height;
        } else {
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        }

        popupLayout.setLayoutParams(params);
        popupLayout.addView(webView);
        contentLayout.addView(popupLayout);

        popupLayout.setAnimationCacheEnabled(false);
        popupLayout.startAnimation(AnimationFactory.createInAnimation(AnimationType.SlideInFromBottomToTopForPopup));

        // The content view is set last, after the popup and WebView are attached and the in
        // animation has started.
        activity.setContentView(contentLayout);
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;

        switch (keyCode) {
            // Back finishes the host directly and is consumed; every other key returns false so
            // the host handles it.
            case KeyEvent.KEYCODE_BACK:
                activity.finish();
                result = true;
                break;

            default:
                break;

        }

        return result;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Every key-up is reported as handled.
        return true;
    }

    @Override
    public void onPause() {
        if (jsBridge != null) {
            jsBridge.onPause();
        }

        // The lock is released once and then nulled, so later pauses skip it.
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    @Override
    public void onResume() {
        if (jsBridge != null) {
            jsBridge.onResume();
        }
    }

    @Override
    public void onStop() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
