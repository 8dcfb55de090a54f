package com.weldano.tad.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.weldano.tad.sdk.Logger;

public class AdVideoPlayerActivity implements ActivityDelegate {
	
	Activity activity;

    protected VideoView videoView;
    protected TextView statusText;
    protected ProgressBar progressBar;
    protected MediaController mediaController;
    private PowerManager.WakeLock wakeLock;

    private String initMessage = "Initializing";
    protected String detectingMessage = "Detecting Bandwidth";
    protected String playlistMessage = "Determining Latest Video in YouTube Playlist";
    protected String tokenMessage = "Retrieving YouTube Video Token";
    protected String googleTokenMessage = "Retrieving Google Video Token";
    protected String mediaTokenMessage = "Retrieving Media Video Token";
    protected String serverTokenMessage = "Retrieving Server Video Token";
    protected String bufferingMessage = "Buffering Video....";
    protected String loadingMessage = "Loading Video....";
    protected String lowBandwidthMessage = "Buffering Low-bandwidth Video";
    protected String highBandwidthMessage = "Buffering High-bandwidth Video";
    protected String errorTitle = "Communications Error";
    protected String errorMessage = "An error occurred during the retrieval of the video.  This could be due to network issues or YouTube protocols.  Please try again later.";

    public AdVideoPlayerActivity(Activity activity) {
    	this.activity = activity;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        LinearLayout rootLayout = new LinearLayout(activity);
        rootLayout.setId(1);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setGravity(Gravity.CENTER);
        rootLayout.setBackgroundColor(Color.BLACK);
        LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(rootParams);

        RelativeLayout playerLayout = new RelativeLayout(activity);
        playerLayout.setId(2);
        playerLayout.setGravity(Gravity.CENTER);
        playerLayout.setBackgroundColor(Color.BLACK);
        RelativeLayout.LayoutParams playerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        playerLayout.setLayoutParams(playerParams);

        rootLayout.addView(playerLayout);

        videoView = new VideoView(activity);
        videoView.setId(3);
        RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        videoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        videoView.setLayoutParams(videoParams);
        playerLayout.addView(videoView);

        progressBar = new ProgressBar(activity);
        progressBar.setId(4);
        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBar.setLayoutParams(progressParams);
        playerLayout.addView(progressBar);

        statusText = new TextView(activity);
        statusText.setId(5);
        RelativeLayout.LayoutParams statusParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        statusParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        statusParams.addRule(RelativeLayout.BELOW, 4);
        statusText.setLayoutParams(statusParams);
        statusText.setTextColor(Color.LTGRAY);
        statusText.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
        statusText.setText("...");
        playerLayout.addView(statusText);

        activity.setContentView(rootLayout);

        Intent intent = activity.getIntent();
        String value = intent.getStringExtra("com.keyes.video.msg.init");
        if (value != null)
            initMessage = value;
        value = intent.getStringExtra("com.keyes.video.msg.detect");
        if (value != null)
            detectingMessage = value;
        value = intent.getStringExtra("com.keyes.video.msg.playlist");
        if (value != null)
            playlistMessage = value;
        value = intent.getStringExtra("com.keyes.video.msg.token");
        if (value != null)
            tokenMessage = value;
        value = intent.getStringExtra("com.keyes.video.msg.buffering");
        if (value != null)
            bufferingMessage = value;
        value = intent.getStringExtra("com.keyes.video.msg.buffer");
        if (value != null)
            loadingMessage = value;
        value = intent.getStringExtra("com.keyes.video.msg.loband");
        if (value != null)
            lowBandwidthMessage = value;
        value = intent.getStringExtra("com.keyes.video.msg.hiband");
        if (value != null)
            highBandwidthMessage = value;
        value = intent.getStringExtra("com.keyes.video.msg.error.title");
        if (value != null)
            errorTitle = value;
        value = intent.getStringExtra("com.keyes.video.msg.error.msg");
        if (value != null)
            errorMessage = value;

        PowerManager manager = (PowerManager) activity.getSystemService(android.content.Context.POWER_SERVICE);
        wakeLock = manager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "introVideo");
        wakeLock = manager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "T AD SDK");
        try {
            wakeLock.acquire();
        } catch (SecurityException e) {
            Logger.warn("!E0100: Requires Permission WAKE_LOCK: add the permission android.permission.WAKE_LOCK in AndroidManifest.xml");
            wakeLock = null;
            activity.finish();
            return;
        }

        statusText.setText(initMessage);
        Uri data = activity.getIntent().getData();
        if (data == null) {
        	Logger.log("!E0101: No video ID was specified in the intent.  Closing video activity.");
            activity.finish();
            return;
        }
        String scheme = data.getScheme();
        String uriPart = data.getEncodedSchemeSpecificPart();
        if (uriPart == null || uriPart.length() == 0) {
            Logger.log("!E0102: No video ID was specified in the intent.  Closing video activity.");
            activity.finish();
            return;
        }
        if (uriPart.startsWith("//")) {
            if (uriPart.length() > 2) {
                uriPart = uriPart.substring(2);
            } else {
            	Logger.log("!E0103: No video ID was specified in the intent.  Closing video activity.");
                activity.finish();
                return;
            }
        }
        if (scheme != null && scheme.equalsIgnoreCase("ytpl")) {
            int p = uriPart.indexOf("/");
            PlaylistSource source = null;
            if (p > 0) {
                String devkey = uriPart.substring(0, p);
                String playlistId = uriPart.substring(p + 1);
                source = new PlaylistSource(devkey, playlistId);
            } else {
                source = new PlaylistSource(uriPart);
            }
            new VideoLoaderTask(this).execute(new VideoSource[] { source });
        } else if (scheme != null && scheme.equalsIgnoreCase("ytv")) {
            int p = uriPart.indexOf("/");
            VideoIdSource source = null;
            if (p > 0) {
                String devkey = uriPart.substring(0, p);
                String videoId = uriPart.substring(p + 1);
                source = new VideoIdSource(devkey, videoId);
            } else {
                source = new VideoIdSource(uriPart);
            }
            new VideoLoaderTask(this).execute(new VideoSource[] { source });
        } else if (scheme != null && scheme.equalsIgnoreCase("ggv")) {
            VideoSource source = new VideoSource(uriPart);
            new GoogleVideoTask(this).execute(new VideoSource[] { source });
        } else if (scheme != null && (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("rtsp"))) {
            String url = scheme + "://" + uriPart;
            new UrlVideoTask(this).execute(new String[] { url });
        } else if (scheme != null && scheme.equalsIgnoreCase("file")) {
            new UrlVideoTask(this).execute(new String[] { uriPart });
        } else {
        	Logger.log("!!E0104: Unable to extract video ID or Url from the intent.  Closing video activity.");
            activity.finish();
        }
    }

    @Override
    public void onDestroy() {
        if (wakeLock != null && wakeLock.isHeld())
            wakeLock.release();
        videoView = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (mediaController != null && mediaController.isShowing()) {
                    mediaController.hide();
                } else {
                    activity.finish();
                }
                handled = true;
                break;
        }
        return handled;
    }

    @Override
    public boolean onKeyUp(int keyCode, android.view.KeyEvent event) {
        return false;
    }

    @Override
    public void onPause() {
        if (wakeLock != null && wakeLock.isHeld())
            wakeLock.release();
    }

    @Override
    public void onResume() {
        if (wakeLock != null && !wakeLock.isHeld())
            wakeLock.acquire();
    }

    @Override
    public void onStop() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    public void updateProgress(String status) {
        try {
            statusText.setText(status);
        } catch (Exception e) {
        	Logger.log("!E0105: Error updating video status!", e);
        }
    }
}
