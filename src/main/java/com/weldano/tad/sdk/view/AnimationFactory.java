/*
 * Builds the SDK's popup and page animations from one private builder that takes direction,
 * listener and duration; the public methods only pick those, with a fixed 500 ms or the platform's
 * medium animation time.
 */
package com.weldano.tad.sdk.view;

import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Makes the animations of an AnimationType, coming in and going out.
 */
public final class AnimationFactory {

    private static final long DURATION = 500;

    public static Animation createInAnimation(AnimationType type) {
        return create(type, true, null, DURATION);
    }

    /** The going-out animation of type; listener (may be null) hears it. */
    public static Animation createOutAnimation(AnimationType type, Animation.AnimationListener listener) {
        return create(type, false, listener, DURATION);
    }

    /** The going-out animation of type, as long as the platform's medium animations. */
    public static Animation createAnimation(AnimationType type, Animation.AnimationListener listener,
            Context context) {
        return create(type, false, listener,
                context.getResources().getInteger(android.R.integer.config_mediumAnimTime));
    }

    private static Animation create(AnimationType type, boolean in, Animation.AnimationListener listener,
            long duration) {
        // from is the visible end: coming in, the fade runs alpha 0 to 1 and the slide moves from
        // one own height down to 0; going out reverses both.
        float from = in ? 1f : 0f;
        Animation animation;
        if (type == AnimationType.FadeInForFullPageBanner) {
            animation = new AlphaAnimation(1f - from, from);
        } else {
            animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, from, Animation.RELATIVE_TO_SELF, 1f - from);
        }
        animation.setDuration(duration);
        // Only going-out animations keep their end state, so the view stays hidden or off screen
        // until its screen closes instead of snapping back.
        animation.setFillAfter(!in);
        animation.setAnimationListener(listener);
        return animation;
    }
}
