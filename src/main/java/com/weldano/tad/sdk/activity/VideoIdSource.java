/*
 * A plain video id source; VideoLoaderTask looks it up directly, without a playlist step.
 */
package com.weldano.tad.sdk.activity;

/**
 * A video named by its id (ytv data).
 */
final class VideoIdSource extends VideoSource {

    VideoIdSource(String id) {
        super(id);
    }

    VideoIdSource(String devkey, String id) {
        super(id);
        this.devkey = devkey;
    }
}
