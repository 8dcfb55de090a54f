/*
 * Finishes the web popup's activity once its out animation ends, so the screen goes only after the
 * slide is complete; start and repeat callbacks do nothing.
 */
package com.weldano.tad.sdk.activity;

import android.view.animation.Animation;

/**
 * When the web popup has slid out: finishes the activity.
 */
final class FinishAnimationListener implements Animation.AnimationListener {

    private final PopupWebviewActivity popup;

    FinishAnimationListener(PopupWebviewActivity popup) {
        this.popup = popup;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        popup.activity.finish();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
