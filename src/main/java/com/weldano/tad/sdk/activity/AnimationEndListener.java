/*
 * Ends the full page after its out animation: when the animation ends it runs the page's cleanUp
 * first and only then finishes the hosting activity; start and repeat are ignored.
 */
package com.weldano.tad.sdk.activity;

import android.view.animation.Animation;

/**
 * When the full page has faded out: cleans it up and finishes the activity.
 */
final class AnimationEndListener implements Animation.AnimationListener {

    private final FullPageActivity page;

    AnimationEndListener(FullPageActivity page) {
        this.page = page;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        FullPageActivity.cleanUp(page);
        page.activity.finish();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
