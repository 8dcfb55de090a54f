/*
 * Closes the full page on any click of the view it listens to, through the page's finish.
 */
package com.weldano.tad.sdk.activity;

import android.view.View;

/**
 * A click on the full page (after the ad's own handling of it) closes the page.
 */
final class ClickListener implements View.OnClickListener {

    private final FullPageActivity page;

    ClickListener(FullPageActivity page) {
        this.page = page;
    }

    @Override
    public void onClick(View view) {
        page.finish();
    }
}
