/*
 * Resolves a VideoSource to a stream Uri in the background and plays it on the main thread.
 * doInBackground checks the network type, turns a playlist into its last video id, then asks the
 * lookup service for the video's lines and picks the one for the chosen bandwidth, posting a
 * status text at each step. onPostExecute hands the Uri to VideoPlayback, or calls fail when none
 * was found. Subclasses change only service and tokenMessage.
 */
package com.weldano.tad.sdk.activity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;

import com.weldano.tad.sdk.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Looks a video id, or a playlist's latest video, up through the video lookup service, telling each
 * step in the screen's status text, then plays its low or high bandwidth stream by the connection
 * (Wi-Fi: high). A failed lookup shows the error and closes the screen.
 */
class VideoLoaderTask extends AsyncTask<VideoSource, String, Uri> {

    static final String LOOKUP_URL = "http://video-lookup.example/";

    final AdVideoPlayerActivity player;
    /**
     * Set in doInBackground and read in onPostExecute, which AsyncTask runs after the background
     * step completes.
     */
    private boolean highBandwidth;

    VideoLoaderTask(AdVideoPlayerActivity player) {
        this.player = player;
    }

    /** The lookup's path for a video id. */
    String service() {
        return "ytv";
    }

    /** The status text while the video is looked up. */
    String tokenMessage() {
        return player.tokenMessage;
    }

    @Override
    protected Uri doInBackground(VideoSource... sources) {
        VideoSource source = sources[0];
        try {
            publishProgress(player.detectingMessage);
            NetworkInfo network = ((ConnectivityManager) player.activity.getSystemService(Context.CONNECTIVITY_SERVICE))
                    .getActiveNetworkInfo();
            // No active network counts as low bandwidth, as does any network type other than
            // Wi-Fi.
            highBandwidth = network != null && network.getType() == ConnectivityManager.TYPE_WIFI;
            String id = source.id;
            if (source instanceof PlaylistSource) {
                publishProgress(player.playlistMessage);
                List<String> videos = lookup("ytpl", id, source.devkey);
                // The lookup lists a playlist's ids oldest first, so the last line is the latest
                // video.
                id = videos.get(videos.size() - 1);
            }
            publishProgress(tokenMessage());
            // The trailing space belongs to the prefix, so a line "high " plus a URL yields just
            // the URL after substring.
            String stream = highBandwidth ? "high " : "low ";
            for (String line : lookup(service(), id, source.devkey)) {
                if (line.startsWith(stream))
                    return Uri.parse(line.substring(stream.length()));
            }
        } catch (IOException e) {
            Logger.log("!video lookup failed: " + e.getMessage(), e);
        }
        // Reached when no line has the wanted prefix or the lookup threw an IOException; null
        // makes onPostExecute show the error.
        return null;
    }

    /** The lookup's answer for an id, line by line: a playlist's video ids, oldest first, or a video's "low URL" and "high URL". */
    private static List<String> lookup(String path, String id, String devkey) throws IOException {
        // Both values are URL-encoded as UTF-8, and the key parameter is added only when a
        // developer key was given.
        String url = LOOKUP_URL + path + "?id=" + URLEncoder.encode(id, "UTF-8");
        if (devkey != null)
            url += "&key=" + URLEncoder.encode(devkey, "UTF-8");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        List<String> lines = new ArrayList<String>();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            for (String line = reader.readLine(); line != null; line = reader.readLine())
                lines.add(line);
        } finally {
            // The connection is closed even when reading fails; the exception still reaches
            // doInBackground.
            connection.disconnect();
        }
        return lines;
    }

    @Override
    protected void onProgressUpdate(String... status) {
        player.updateProgress(status[0]);
    }

    @Override
    protected void onPostExecute(Uri uri) {
        VideoPlayback playback = new VideoPlayback(player);
        if (uri == null)
            playback.fail();
        else
            playback.play(uri, highBandwidth ? player.highBandwidthMessage : player.lowBandwidthMessage);
    }
}
