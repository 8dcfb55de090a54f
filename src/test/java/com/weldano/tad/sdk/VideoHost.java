/*
 * Starts IntroVideoActivity from an intent with optional data and status extras, and catches every
 * AsyncTask it starts in a list instead of running it. settle runs those tasks one by one on real
 * threads and idles the main looper after each, so their posted results land before the next task,
 * until none remain. A TextWatcher on the status view records every text it shows, starting with
 * the one present after setup. decode reads the video the view was given and, if it has a byte,
 * fires the view's prepared listener and settles again.
 */
package com.weldano.tad.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowVideoView;

/**
 * Does a host app's part for IntroVideoActivity: the intent that starts it, and a phone's video
 * decoder. The screen's background work runs on worker threads, each let finish before the main
 * thread takes its results; the status texts are kept as they change.
 */
public class VideoHost {

    public final ActivityController<IntroVideoActivity> controller;
    public final IntroVideoActivity activity;
    public final List<String> statuses = new ArrayList<String>();
    /**
     * Filled by the executor set in the constructor; tasks added while one runs are taken up by
     * the same settle loop.
     */
    private final List<Runnable> work = new ArrayList<Runnable>();

    /** Starts IntroVideoActivity with this data and these status text extras (name, text, ...). */
    public VideoHost(String data, String... extras) {
        // Must come before the activity is built, so the tasks it starts during setup are caught.
        ShadowPausedAsyncTask.overrideExecutor(work::add);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IntroVideoActivity.class);
        if (data != null)
            intent.setData(Uri.parse(data));
        // Extras come in name and text pairs; an odd count leaves a last name with no text, which
        // fails with an index error.
        for (int i = 0; i < extras.length; i += 2)
            intent.putExtra(extras[i], extras[i + 1]);
        controller = Robolectric.buildActivity(IntroVideoActivity.class, intent).setup();
        activity = controller.get();
        // The text present after setup goes first; the watcher added next sees only later changes.
        statuses.add(status().getText().toString());
        status().addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s) {
                statuses.add(s.toString());
            }
        });
        settle();
    }

    /** Runs the screen's background work to its end, each on a worker thread, and then what it posted. */
    public void settle() {
        ShadowLooper.idleMainLooper();
        while (!work.isEmpty()) {
            Thread worker = new Thread(work.remove(0));
            worker.start();
            try {
                // A worker still running after 10 s is left behind, and the loop moves on.
                worker.join(10000);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            ShadowLooper.idleMainLooper();
        }
    }

    /** The phone's decoder: reads the video the view was given; it plays if it could be read. */
    public void decode() throws IOException {
        ShadowVideoView video = shadowOf(videoView());
        String uri = video.getVideoURIString();
        // A path starting with a slash is read as a file and anything else must be a URL Java can
        // open, so decode needs the view to have been given a video.
        try (InputStream in = uri.startsWith("/") ? new FileInputStream(uri) : new URL(uri).openStream()) {
            // An empty video counts as unreadable, and the prepared listener is never called.
            if (in.read() < 0)
                throw new IOException("empty video " + uri);
        }
        video.getOnPreparedListener().onPrepared(new MediaPlayer());
        settle();
    }

    public VideoView videoView() {
        // Ids 3, 4 and 5 are the ones the activity gives its video view, progress bar and status
        // text.
        return (VideoView) activity.findViewById(3);
    }

    public ProgressBar progressBar() {
        return (ProgressBar) activity.findViewById(4);
    }

    public TextView status() {
        return (TextView) activity.findViewById(5);
    }
}
