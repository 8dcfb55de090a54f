/*
 * Shows an indeterminate, cancelable loading dialog over the web popup and stores it in
 * popup.dialog, where the hide task finds it; cancelling runs the popup's cancel listener.
 */
package com.weldano.tad.sdk.activity;

import android.app.ProgressDialog;

/**
 * Shows the web popup's loading dialog.
 */
final class ShowWebPopupDialogTask implements Runnable {

    private final PopupWebviewActivity popup;

    ShowWebPopupDialogTask(PopupWebviewActivity popup) {
        this.popup = popup;
    }

    @Override
    public void run() {
        popup.dialog = ProgressDialog.show(popup.activity, null, "Loading...", true, true, popup.cancelListener);
    }
}
