/* Stand-in for the Cauly ad SDK, which is not to be had: loads no ad and calls no listener by itself. */
package com.fsn.cauly;

import android.app.Activity;

public class CaulyInterstitialAd {

	private CaulyAdInfo adInfo;
	private CaulyInterstitialAdListener listener;

	public void setAdInfo(CaulyAdInfo adInfo) {
		this.adInfo = adInfo;
	}

	public void setInterstialAdListener(CaulyInterstitialAdListener listener) {
		this.listener = listener;
	}

	/** Asks for no ad: nothing is shown and the listener is not called. */
	public void requestInterstitialAd(Activity activity) {
	}

	/**
	 * Shows nothing here; Cauly displays a received interstitial.
	 */
	public void show() {
	}

	public void cancel() {
	}

}
