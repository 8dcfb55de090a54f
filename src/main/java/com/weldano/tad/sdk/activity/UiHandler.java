/*
 * Delivers the ad request's outcome on the main thread, whichever thread sends the message.
 */
package com.weldano.tad.sdk.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Takes the answer of the ad request to the main thread: with an ad the loading dialog goes,
 * without one the page closes.
 */
final class UiHandler extends Handler {

    static final int NO_AD = 0;
    static final int AD_SHOWN = 1;

    private final FullPageActivity page;

    UiHandler(FullPageActivity page) {
        super(Looper.getMainLooper());
        this.page = page;
    }

    @Override
    public void handleMessage(Message msg) {
        // A page already closed ignores a late answer, so neither a dialog dismissal nor a second
        // finish happens.
        if (page.finished)
            return;
        if (msg.what == AD_SHOWN)
            page.dismissDialog();
        else
            page.finish();
    }
}
