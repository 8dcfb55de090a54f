/*
 * Drives IntroVideoActivity through VideoHost against a VideoLookupServer that is started fresh
 * for each test and stopped after it. The cases cover an HTTP URL, a file URL, ytv ids and a ytpl
 * playlist resolved through the lookup, a ggv id, a failed lookup, unusable sources and a refused
 * wake lock. Each checks the URI the VideoView got, the status texts in order, the wake lock, and
 * when the activity finishes. VideoHost.decode plays the phone decoder's part by reading the
 * served bytes before the view reports itself prepared.
 */
package com.weldano.tad.sdk;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.MediaController;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

import videolookup.VideoLookupServer;

@RunWith(RobolectricTestRunner.class)
public class IntroVideoActivityTest {

    /**
     * Any non-empty bytes will do, because decode only checks that one byte can be read.
     */
    static final byte[] VIDEO = "a video's bytes".getBytes();

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    /**
     * A new server per test, so videos and playlists added in one test are never seen in another.
     */
    private VideoLookupServer server;

    @Before
    public void startLookup() throws IOException {
        server = new VideoLookupServer();
    }

    @After
    public void stopLookup() {
        server.stop();
    }

    @Test
    public void anHttpVideoPlaysBackHidesItsControllerThenCloses() throws IOException {
        String url = server.serve("intro.mp4", VIDEO);
        // The extras come in pairs of a status key and the text to show for it; here they replace
        // the init and buffer messages.
        VideoHost host = new VideoHost(url, "com.keyes.video.msg.init", "Hello", "com.keyes.video.msg.buffer", "Loading");
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());
        // The screen stays lit only while the video screen is in front.
        host.controller.pause();
        assertFalse(wakeLock.isHeld());
        host.controller.resume();
        assertTrue(wakeLock.isHeld());
        assertEquals(url, shadowOf(host.videoView()).getVideoURIString());
        assertEquals(View.VISIBLE, host.progressBar().getVisibility());
        assertFalse(host.videoView().isPlaying());

        host.decode();
        // Hello is the text at startup and Loading is the one given for the buffer key; "Buffering
        // Video...." is a further text that no extra replaced.
        assertEquals(asList("Hello", "Loading", "Buffering Video...."), host.statuses);
        assertTrue(host.videoView().isPlaying());
        assertEquals(View.GONE, host.progressBar().getVisibility());
        // The MediaController is read from the VideoView's private field, and it is showing once
        // playback begins.
        MediaController controller = ReflectionHelpers.getField(host.videoView(), "mMediaController");
        assertTrue(controller.isShowing());

        // The first back only hides the controller; the second one closes the screen.
        host.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(controller.isShowing());
        assertFalse(host.activity.isFinishing());
        host.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(host.activity.isFinishing());
        // Once the activity is torn down, the wake lock is released.
        host.controller.pause().stop().destroy();
        assertFalse(wakeLock.isHeld());
    }

    @Test
    public void withoutAUsableSourceItClosesWithItsLogLine() {
        // A debuggable host app, the SDK's log set up as its popup screen does on its first start.
        Application app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        Logger.init(app);
        // Each case pairs a source with the start of its last log line: no data, a bare ytv
        // scheme, a ytv URL with no id, and an mms URL whose code starts with two exclamation
        // marks instead of one.
        String[][] cases = { { null, "!E0101" }, { "ytv:", "!E0102" }, { "ytv://", "!E0103" }, { "mms://intro", "!!E0104" } };
        for (String[] c : cases) {
            VideoHost host = new VideoHost(c[0]);
            // The source is the assertion's message, so a failure names its case.
            assertTrue(c[0], host.activity.isFinishing());
            List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("T AD SDK");
            // Only the newest line for the tag is checked, because lines from earlier cases stay
            // in the log.
            assertTrue(logs.get(logs.size() - 1).msg.startsWith(c[1]));
        }
    }

    @Test
    public void aFileVideoPlays() throws IOException {
        File file = temp.newFile("intro.mp4");
        Files.write(file.toPath(), VIDEO);
        VideoHost host = new VideoHost("file://" + file.getPath());
        // A file URL reaches the view as a bare path, which decode then opens from disk.
        assertEquals(file.getPath(), shadowOf(host.videoView()).getVideoURIString());
        host.decode();
        assertTrue(host.videoView().isPlaying());
    }

    @Test
    public void aVideoIdPlaysItsLowBandwidthStreamOffWifi() throws IOException {
        String low = server.serve("intro-low.mp4", VIDEO);
        // Only the low bandwidth file is served; the high one is registered but would not load, so
        // a video that plays shows the low one was picked.
        server.addVideo("ytv", "intro", "intro-low.mp4", "intro-high.mp4");
        VideoHost host = new VideoHost("ytv://devkey/intro", "com.keyes.video.msg.detect", "Detect",
                "com.keyes.video.msg.token", "Token", "com.keyes.video.msg.loband", "Low");
        // Initializing is the text at startup, and each later step shows the text its extra
        // supplied.
        assertEquals(asList("Initializing", "Detect", "Token", "Low"), host.statuses);
        assertEquals(low, shadowOf(host.videoView()).getVideoURIString());
        host.decode();
        assertTrue(host.videoView().isPlaying());

        // Back while the lookup still runs closes the screen.
        ShadowPausedAsyncTask.overrideExecutor(lookup -> {});
        // Built directly, not through VideoHost, whose constructor would put back its own
        // executor.
        IntroVideoActivity looking = Robolectric.buildActivity(IntroVideoActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), IntroVideoActivity.class).setData(Uri.parse("ytv://intro"))).setup().get();
        looking.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(looking.isFinishing());
    }

    @Test
    public void aPlaylistPlaysItsLatestVideoInHighBandwidthOnWifi() throws IOException {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected wifi network makes the lookup choose the high bandwidth stream.
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Only news-2's high file is served, so a video that plays shows the playlist's later
        // entry was chosen in high bandwidth.
        String latestHigh = server.serve("news-2-high.mp4", VIDEO);
        server.addVideo("ytv", "news-1", "news-1-low.mp4", "news-1-high.mp4");
        server.addVideo("ytv", "news-2", "news-2-low.mp4", "news-2-high.mp4");
        server.addToPlaylist("news", "news-1");
        server.addToPlaylist("news", "news-2");
        VideoHost host = new VideoHost("ytpl:news", "com.keyes.video.msg.playlist", "Playlist",
                "com.keyes.video.msg.hiband", "High");
        // Index 2 skips the startup text and the step that follows it.
        assertEquals("Playlist", host.statuses.get(2));
        // The text left on screen at the end is the one given for high bandwidth.
        assertEquals("High", host.status().getText().toString());
        assertEquals(latestHigh, shadowOf(host.videoView()).getVideoURIString());
        host.decode();
        assertTrue(host.videoView().isPlaying());
    }

    @Test
    public void aGgvIdPlaysThroughTheLookup() throws IOException {
        String low = server.serve("g-low.mp4", VIDEO);
        server.addVideo("ggv", "intro", "g-low.mp4", "g-high.mp4");
        VideoHost host = new VideoHost("ggv://intro");
        // The third status is this id kind's own fixed text, since no extra replaces it.
        assertEquals("Retrieving Google Video Token", host.statuses.get(2));
        assertEquals(low, shadowOf(host.videoView()).getVideoURIString());
        host.decode();
        assertTrue(host.videoView().isPlaying());
    }

    @Test
    public void aFailedLookupShowsTheErrorThenCloses() {
        // No video is registered under this id, so the lookup fails.
        VideoHost host = new VideoHost("ytv://unknown");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Communications Error", shadowOf(dialog).getTitle());
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("An error occurred"));
        assertNull(shadowOf(host.videoView()).getVideoURIString());
        // The screen stays open while the error dialog is up; only its positive button, followed
        // by a main looper run, closes it.
        assertFalse(host.activity.isFinishing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(host.activity.isFinishing());
    }

    @Test
    @Config(shadows = AdPopupViewTest.RefusedWakeLock.class)
    public void withoutAWakeLockItCloses() {
        // The video is served, so only the refused wake lock keeps it from reaching the view.
        VideoHost host = new VideoHost(server.serve("intro.mp4", VIDEO));
        assertTrue(host.activity.isFinishing());
        assertNull(shadowOf(host.videoView()).getVideoURIString());
    }
}
