/*
 * Prints what a full page popup and a web popup show, step by step: whether the loading dialog is
 * up, what animation the outer view runs, and whether the activity has finished. Each test drives
 * a PopupHost and advances the clock between prints. For the web popup it reports the page as
 * loaded and then calls the page's close method through the bridge, as the page's script would.
 * Nothing is asserted; the output is meant to be read.
 */
package com.weldano.tad.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.animation.Animation;
import android.webkit.WebView;

import com.weldano.tad.sdk.view.BannerFullPageBannerRelativeLayout;
import com.weldano.tad.sdk.webview.JavaScriptBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A host app's part: starts AdPopupView for a full page and for a web popup, and prints what the
 * screen shows until each closes. The ad server's client is a stand-in with no ad.
 * Run it with: mvn -q test -Dtest=TadExample
 */
@RunWith(RobolectricTestRunner.class)
public class TadExample {

    @Test
    public void fullPage() {
        PopupHost host = new PopupHost(PopupHost.fullPage());
        show("full page opened", host);
        host.run(50);
        show("no ad: fading out", host);
        // 1000 ms is more than the fade needs, so the activity has finished by the next print.
        host.run(1000);
        show("after the fade", host);
    }

    @Test
    public void webPopup() {
        PopupHost host = new PopupHost(PopupHost.webPopup("http://ads-server.example/popup.html", 400, 300));
        show("web popup opened", host);
        WebView web = host.webView();
        System.out.println("  web view loads " + shadowOf(web).getLastLoadedUrl() + ", height "
                + web.getLayoutParams().height + " px");
        // Reporting the page as loaded is what hides the loading dialog.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        host.run(1000);
        show("page loaded, slid in", host);
        ((JavaScriptBridge) shadowOf(web).getJavascriptInterface("AdWebView")).ajsSelfPopupClose();
        host.run(100);
        show("page called AdWebView.ajsSelfPopupClose(): sliding out", host);
        host.run(1000);
        show("after the slide", host);
    }

    /** Prints the dialog, the animation of the popup's outer view (the page, or the web popup's layout) and the activity. */
    private static void show(String moment, PopupHost host) {
        // A full page sets a BannerFullPageBannerRelativeLayout as its content and animates that
        // view itself; otherwise the web popup's inner layout is the one that slides.
        View view = host.page() instanceof BannerFullPageBannerRelativeLayout ? host.page() : host.popupLayout();
        Animation animation = view.getAnimation();
        System.out.println(moment + ": loading dialog " + (host.dialogShowing() ? "shown" : "hidden") + ", "
                + view.getClass().getSimpleName() + " " + (animation == null ? "still"
                        : animation.getClass().getSimpleName() + (animation.hasEnded() ? " ended" : " running"))
                + ", activity " + (host.activity.isFinishing() ? "finished" : "open"));
    }
}
