package com.weldano.tad.sdk.activity;

/**
 * Hides the web popup's loading dialog, if it shows.
 */
final class HideDialogTask implements Runnable {

    private final PopupWebviewActivity popup;

    HideDialogTask(PopupWebviewActivity popup) {
        this.popup = popup;
    }

    @Override
    public void run() {
        if (popup.dialog != null && popup.dialog.isShowing())
            popup.dialog.dismiss();
    }
}
