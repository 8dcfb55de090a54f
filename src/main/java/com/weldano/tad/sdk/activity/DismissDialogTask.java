package com.weldano.tad.sdk.activity;

/**
 * Dismisses the full page's loading dialog.
 */
final class DismissDialogTask implements Runnable {

    private final FullPageActivity page;

    DismissDialogTask(FullPageActivity page) {
        this.page = page;
    }

    @Override
    public void run() {
        page.dialog.dismiss();
    }
}
