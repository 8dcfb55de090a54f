/*
 * Dismisses the full page's loading dialog when run; the dialog field must already be set.
 */
package com.weldano.tad.sdk.activity;

/**
 * Dismisses the full page's loading dialog.
 */
final class DismissFullPageDialogTask implements Runnable {

    private final FullPageActivity page;

    DismissFullPageDialogTask(FullPageActivity page) {
        this.page = page;
    }

    @Override
    public void run() {
        page.dialog.dismiss();
    }
}
