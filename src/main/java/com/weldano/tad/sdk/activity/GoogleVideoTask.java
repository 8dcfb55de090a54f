/*
 * Reuses VideoLoaderTask's lookup and playback, changing only the service path to ggv and the
 * status text shown while looking up.
 */
package com.weldano.tad.sdk.activity;

/**
 * Looks a ggv video id up through the video lookup service and plays it, as VideoLoaderTask does.
 */
final class GoogleVideoTask extends VideoLoaderTask {

    GoogleVideoTask(AdVideoPlayerActivity player) {
        super(player);
    }

    @Override
    String service() {
        return "ggv";
    }

    @Override
    String tokenMessage() {
        return player.googleTokenMessage;
    }
}
