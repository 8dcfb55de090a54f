/*
 * Closes the web popup through its finish when the user cancels the popup's loading dialog, for
 * example with the back key.
 */
package com.weldano.tad.sdk.activity;

import android.content.DialogInterface;

/**
 * Cancelling the web popup's loading dialog closes the popup.
 */
final class DialogCancelListener implements DialogInterface.OnCancelListener {

    private final PopupWebviewActivity popup;

    DialogCancelListener(PopupWebviewActivity popup) {
        this.popup = popup;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        popup.finish();
    }
}
