/* Stand-in for the AdMob ad SDK, which is not to be had: loads no ad and calls no listener by itself. */
package com.google.ads;

import android.app.Activity;
import android.widget.LinearLayout;

public class AdView extends LinearLayout implements Ad {

	private final AdSize adSize;
	private final String adUnitId;
	private AdListener listener;

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		this.adSize = adSize;
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	/** Asks for no ad: the view stays empty and the listener is not called. */
	public void loadAd(AdRequest request) {
	}

	public void stopLoading() {
	}

	public void destroy() {
		listener = null;
	}

	/**
	 * Always false here; AdMob's returns true once an ad has loaded.
	 */
	public boolean isReady() {
		return false;
	}

}
