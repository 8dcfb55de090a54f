/*
 * Plays a direct video URL: the background step only posts the loading text and parses the first
 * argument into a Uri, then the main thread hands it to VideoPlayback with the buffering text.
 */
package com.weldano.tad.sdk.activity;

import android.net.Uri;
import android.os.AsyncTask;

/**
 * Plays an http, rtsp or file URL in the video screen.
 */
final class UrlVideoTask extends AsyncTask<String, String, Uri> {

    private final AdVideoPlayerActivity player;

    UrlVideoTask(AdVideoPlayerActivity player) {
        this.player = player;
    }

    @Override
    protected Uri doInBackground(String... urls) {
        publishProgress(player.loadingMessage);
        return Uri.parse(urls[0]);
    }

    @Override
    protected void onProgressUpdate(String... status) {
        player.updateProgress(status[0]);
    }

    @Override
    protected void onPostExecute(Uri uri) {
        new VideoPlayback(player).play(uri, player.bufferingMessage);
    }
}
