package com.weldano.tad.sdk.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.weldano.tad.sdk.AdRequestHandler;
import com.weldano.tad.sdk.Logger;
import com.weldano.tad.sdk.ViewListener;
import com.weldano.tad.sdk.view.BannerFullPageBannerRelativeLayout;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class FullPageActivity implements ActivityDelegate, ViewListener {

  final BlockingQueue queue;
  final Handler handler;
  final AsyncThread asyncThread;
  android.view.View.OnClickListener clickListener;
  Dialog dialog;
  DialogInterface.OnCancelListener cancelListener;
  BannerFullPageBannerRelativeLayout bannerLayout;
  AdRequestHandler adRequestHandler;
  int orientation;
  Activity activity;
  private final android.view.animation.Animation.AnimationListener animationListener = new AnimationEndListener(this);
  boolean finished;

  public FullPageActivity(Activity activity) {
	  this.handler = new UiHandler(this);
	  this.queue = new ArrayBlockingQueue<>(1);
	  asyncThread = new AsyncThread(this, "T Ad Asynchronizer", queue);
	  clickListener = new ClickListener(this);
	  cancelListener = new CancelListener(this);
	  finished = false;
	  this.activity = activity;
	  adRequestHandler = new AdRequestHandler();
	  asyncThread.start();
  }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	}  

	@Override
  public void onCreate(Bundle savedInstanceState) {
    Bundle extras = activity.getIntent().getExtras();
    activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
	activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    if (dialog == null)
      activity.runOnUiThread(new ShowFullPageDialogTask(this));
    orientation = extras.getInt("screen-orientation");
    activity.setRequestedOrientation(orientation);
    bannerLayout = new BannerFullPageBannerRelativeLayout(activity);
    bannerLayout.setOnClickListener(clickListener);
	activity.setContentView(bannerLayout);
    new ContentLoadThread(this).start();
  }

  final void dismissDialog()
  {
    if (dialog != null && dialog.isShowing())
      activity.runOnUiThread(new DismissFullPageDialogTask(this));
  }

  // Tears down the page: hides the dialog, clears the banner, stops the request handler and the worker thread.
  static void cleanUp(FullPageActivity fullPageActivity)
  {
    fullPageActivity.dismissDialog();
    fullPageActivity.finished = true;
    fullPageActivity.bannerLayout.removeAllViews();
    if (fullPageActivity.adRequestHandler != null) {
      fullPageActivity.adRequestHandler.stop();
      fullPageActivity.adRequestHandler.destroy();
    }
    try {
      if (fullPageActivity.asyncThread.isAlive()) {
        fullPageActivity.asyncThread.interrupt();
      }
    } catch (Throwable e) {
      Logger.log("*adNetworking.interrupt()", e);
    }
    try {
      fullPageActivity.queue.clear();
    } catch (Throwable e) {
      Logger.log("*adNetworking.interrupt()", e);
    }
  }

  public void finish()
  {
    dismissDialog();
    bannerLayout.hideWithFade(animationListener);
  }

  @Override
  public void onDestroy() {
    // Closed without the fade (the back key): clean up here.
    if (!finished) cleanUp(this);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean handled = false;
	switch (keyCode) {
	case KeyEvent.KEYCODE_BACK:
	  activity.finish();
	  handled = true;
      break;
	}
    return handled;
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    return true;
  }

  @Override
  public void onPause() {
  }

  @Override
  public void onResume() {
  }

  @Override
  public void onStop() {
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    return false;
  }

}
