/*
 * A full-screen RelativeLayout container. hideWithFade runs a FadeInForFullPageBanner animation
 * that reports to the caller's listener, and detaching calls BannerManager.releaseBitmap(null).
 */
package com.weldano.tad.sdk.view;

import android.content.Context;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.weldano.tad.sdk.BannerManager;

public class BannerFullPageBannerRelativeLayout extends RelativeLayout {
    
    /**
     * BannerFullPageBannerRelativeLayout constructor.
     * 
     * @param context - Instance of activity
     */
    public BannerFullPageBannerRelativeLayout(Context context) {
        super(context);
        setLayoutParams(new android.widget.RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
    }

    public final void hideWithFade(Animation.AnimationListener listener) {
        // Animation caching is turned off, and the AnimationStarter is posted so the animation
        // starts from the view's message queue rather than inside this call.
        setAnimationCacheEnabled(false);
        Animation fadeOut = AnimationFactory.createAnimation(AnimationType.FadeInForFullPageBanner, listener,
                getContext());
        post(new AnimationStarter(this, fadeOut));
    }

    @Override
    protected void onDetachedFromWindow() {
        BannerManager.getInstance().releaseBitmap(null);
        super.onDetachedFromWindow();
    }
}
