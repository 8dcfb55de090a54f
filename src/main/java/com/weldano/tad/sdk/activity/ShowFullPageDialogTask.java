/*
 * Shows an indeterminate, cancelable loading dialog over the full page and keeps it in
 * page.dialog; cancelling runs the page's cancel listener.
 */
package com.weldano.tad.sdk.activity;

import android.app.ProgressDialog;

/**
 * Shows the full page's loading dialog.
 */
final class ShowFullPageDialogTask implements Runnable {

    private final FullPageActivity page;

    ShowFullPageDialogTask(FullPageActivity page) {
        this.page = page;
    }

    @Override
    public void run() {
        page.dialog = ProgressDialog.show(page.activity, null, "Loading...", true, true, page.cancelListener);
    }
}
