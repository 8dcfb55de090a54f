package com.weldano.tad.sdk.activity;

import android.app.ProgressDialog;

/**
 * Shows the full page's loading dialog.
 */
final class ShowDialogTask2 implements Runnable {

    private final FullPageActivity page;

    ShowDialogTask2(FullPageActivity page) {
        this.page = page;
    }

    @Override
    public void run() {
        page.dialog = ProgressDialog.show(page.activity, null, "Loading...", true, true, page.cancelListener);
    }
}
