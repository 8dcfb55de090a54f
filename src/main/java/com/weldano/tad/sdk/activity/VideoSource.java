/*
 * Carries a video or playlist id and an optional developer key; devkey stays null when absent.
 */
package com.weldano.tad.sdk.activity;

/**
 * What the video screen looks up: a video's id, with the developer key that goes with it, if any.
 */
class VideoSource {

    final String id;
    String devkey;

    VideoSource(String id) {
        this.id = id;
    }
}
