/*
 * Prints, for a file URL and for a ytv id, the status texts, the URI the video view got, and
 * whether it plays before and after decoding. The ytv case serves both bandwidths of the video
 * from a VideoLookupServer and stops the server in a finally block, even when playing fails. Each
 * run tears its activity down before the next one starts.
 */
package com.weldano.tad.sdk;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import videolookup.VideoLookupServer;

/**
 * A host app's part: starts IntroVideoActivity with a file URL and with a ytv video id, and prints
 * the status texts and whether the video plays. The ytv id is looked up in the video lookup
 * service's replacement (stubs/servers/videolookup), started here.
 * Run it with: mvn -q test -Dtest=VideoExample
 */
@RunWith(RobolectricTestRunner.class)
public class VideoExample {

    @Test
    public void fileAndVideoId() throws Exception {
        File file = File.createTempFile("intro", ".mp4");
        // The temp file is removed when the JVM ends, since no rule cleans it up.
        file.deleteOnExit();
        Files.write(file.toPath(), "a video's bytes".getBytes());
        play("file://" + file.getPath());

        VideoLookupServer server = new VideoLookupServer();
        try {
            server.serve("intro-low.mp4", "a low bandwidth video".getBytes());
            server.serve("intro-high.mp4", "a high bandwidth video".getBytes());
            // Both files are served, so the printed URI shows which one the lookup picked.
            server.addVideo("ytv", "intro", "intro-low.mp4", "intro-high.mp4");
            play("ytv://intro");
        } finally {
            server.stop();
        }
    }

    private static void play(String data) throws Exception {
        VideoHost host = new VideoHost(data);
        System.out.println(data + ": status texts " + host.statuses);
        System.out.println("  video " + shadowOf(host.videoView()).getVideoURIString() + ", playing "
                + host.videoView().isPlaying());
        host.decode();
        System.out.println("  decoded: playing " + host.videoView().isPlaying() + ", progress bar "
                + (host.progressBar().isShown() ? "shown" : "gone"));
        host.controller.pause().stop().destroy();
    }
}
