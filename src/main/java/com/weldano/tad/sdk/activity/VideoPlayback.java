/*
 * Drives the screen's VideoView: play wires a new MediaController and this object as prepared and
 * error listener before setting the Uri, so onPrepared can hide the progress bar, start playback
 * and show the controls. Errors from the lookup or the player both go to fail, whose OK button
 * finishes the activity.
 */
package com.weldano.tad.sdk.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.MediaController;

/**
 * Plays a video in the screen's VideoView with a MediaController; the progress bar goes once it
 * plays. A failure shows the error title and message, and the screen closes.
 */
final class VideoPlayback implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
        DialogInterface.OnClickListener {

    private final AdVideoPlayerActivity player;

    VideoPlayback(AdVideoPlayerActivity player) {
        this.player = player;
    }

    void play(Uri uri, String status) {
        // A null videoView means the screen is gone; every entry point returns early in that case.
        if (player.videoView == null)
            return;
        player.updateProgress(status);
        player.mediaController = new MediaController(player.activity);
        player.mediaController.setAnchorView(player.videoView);
        player.mediaController.setMediaPlayer(player.videoView);
        player.videoView.setMediaController(player.mediaController);
        player.videoView.setOnPreparedListener(this);
        player.videoView.setOnErrorListener(this);
        player.videoView.setVideoURI(uri);
        player.videoView.requestFocus();
    }

    void fail() {
        if (player.videoView == null)
            return;
        // Not cancelable, so the OK button, which calls onClick, is the only way out and always
        // closes the screen.
        new AlertDialog.Builder(player.activity).setTitle(player.errorTitle).setMessage(player.errorMessage)
                .setCancelable(false).setPositiveButton(android.R.string.ok, this).show();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (player.videoView == null)
            return;
        player.progressBar.setVisibility(View.GONE);
        player.videoView.start();
        player.mediaController.show();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        fail();
        // Returning true marks the error handled, so the player does not go on to call its
        // completion listener.
        return true;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        player.activity.finish();
    }
}
