package com.weldano.tad.sdk.view;

/**
 * The SDK's view animations; AnimationFactory makes each one coming in and going out.
 */
public enum AnimationType {
    /** A popup slides up from the bottom edge, and back down when it goes. */
    SlideInFromBottomToTopForPopup,
    /** A full page fades in, and out when it goes. */
    FadeInForFullPageBanner
}
