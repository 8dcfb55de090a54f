/* Stand-in for the Cauly ad SDK, which is not to be had: loads no ad and calls no listener by itself. */
package com.fsn.cauly;

public interface CaulyAdViewListener {

	void onReceiveAd(CaulyAdView adView, boolean isChargeableAd);

	void onFailedToReceiveAd(CaulyAdView adView, int errorCode, String errorMsg);

	void onShowLandingScreen(CaulyAdView adView);

	void onCloseLandingScreen(CaulyAdView adView);

}
