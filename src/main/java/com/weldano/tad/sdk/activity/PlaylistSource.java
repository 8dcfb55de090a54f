/*
 * Marks a source as a playlist id; VideoLoaderTask checks for this type to resolve the playlist's
 * last video first.
 */
package com.weldano.tad.sdk.activity;

/**
 * A playlist named by its id (ytpl data): its latest video plays.
 */
final class PlaylistSource extends VideoSource {

    PlaylistSource(String playlistId) {
        super(playlistId);
    }

    PlaylistSource(String devkey, String playlistId) {
        super(playlistId);
        this.devkey = devkey;
    }
}
