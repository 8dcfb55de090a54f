/*
 * Dismisses the web popup's loading dialog only when one exists and is showing, so running it
 * twice or early is harmless.
 */
package com.weldano.tad.sdk.activity;

/**
 * Hides the web popup's loading dialog, if it shows.
 */
final class HideWebPopupDialogTask implements Runnable {

    private final PopupWebviewActivity popup;

    HideWebPopupDialogTask(PopupWebviewActivity popup) {
        this.popup = popup;
    }

    @Override
    public void run() {
        if (popup.dialog != null && popup.dialog.isShowing())
            popup.dialog.dismiss();
    }
}
