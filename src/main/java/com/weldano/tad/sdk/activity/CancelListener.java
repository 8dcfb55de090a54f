/*
 * Ties the full page's loading dialog to the page: when the user cancels the dialog, the page's
 * finish runs.
 */
package com.weldano.tad.sdk.activity;

import android.content.DialogInterface;

/**
 * Cancelling the full page's loading dialog closes the page.
 */
final class CancelListener implements DialogInterface.OnCancelListener {

    private final FullPageActivity page;

    CancelListener(FullPageActivity page) {
        this.page = page;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        page.finish();
    }
}
