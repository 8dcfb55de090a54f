/* Stand-in for the client of the ad server, which is not to be had: answers every request with no ad. */
package com.weldano.tad.sdk;

import android.content.Context;
import android.view.ViewGroup;

public class AdRequestHandler {

    /**
     * Asks for a full-page ad; a client that gets one puts its views into page, giving them
     * listener. This stand-in gets none.
     *
     * @return whether an ad is shown
     */
    public boolean requestFullPage(Context context, ViewGroup page, ViewListener listener) {
        return false;
    }

    public void stop() {
    }

    public void destroy() {
    }
}
