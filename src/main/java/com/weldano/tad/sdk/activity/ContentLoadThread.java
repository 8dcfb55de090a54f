/*
 * Runs the blocking full-page ad request off the main thread, then reports the outcome to the
 * page's handler as AD_SHOWN or NO_AD.
 */
package com.weldano.tad.sdk.activity;

/**
 * Asks the ad server for the page's ad off the main thread and hands the answer to the page's
 * UiHandler.
 */
final class ContentLoadThread extends Thread {

    private final FullPageActivity page;

    ContentLoadThread(FullPageActivity page) {
        this.page = page;
    }

    @Override
    public void run() {
        boolean shown = page.adRequestHandler.requestFullPage(page.activity, page.bannerLayout, page);
        page.handler.sendEmptyMessage(shown ? UiHandler.AD_SHOWN : UiHandler.NO_AD);
    }
}
