/* Stand-in for the Adam ad SDK, which is not to be had: loads no ad and calls no listener by itself. */
package net.daum.adam.publisher;

import android.app.Activity;

public class AdInterstitial {

	private String clientId;
	private AdView.OnAdFailedListener failedListener;
	private AdView.OnAdLoadedListener loadedListener;
	private AdView.OnAdClosedListener closedListener;

	public AdInterstitial(Activity activity) {
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public void setOnAdFailedListener(AdView.OnAdFailedListener listener) {
		failedListener = listener;
	}

	public void setOnAdLoadedListener(AdView.OnAdLoadedListener listener) {
		loadedListener = listener;
	}

	public void setOnAdClosedListener(AdView.OnAdClosedListener listener) {
		closedListener = listener;
	}

	/** Asks for no ad: nothing is shown and no listener is called. */
	public void loadAd() {
	}

}
