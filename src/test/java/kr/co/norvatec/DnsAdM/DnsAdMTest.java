/*
 * Checks which ad network view a DnsAdM banner shows and how it switches between networks. The
 * choice depends on the phone's SIM and network country codes and on the locale. In Korea the
 * game's banner starts on Adam, moves to Cauly after its second failure and goes back to Adam when
 * Cauly fails; elsewhere it starts on AdMob. Every acknowledgement reaches a recorder listener as
 * a line in acks, and GameHost.endAll runs after each test so that no game carries over.
 */
package kr.co.norvatec.DnsAdM;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.LinearLayout;

import com.fsn.cauly.CaulyAdView;
import com.fsn.cauly.CaulyInterstitialAd;

import java.util.ArrayList;
import java.util.List;

import kr.co.norvatec.SpaceSeaS2.GameHost;
import kr.co.norvatec.SpaceSeaS2.R;
import net.daum.adam.publisher.impl.AdError;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DnsAdMTest {

	/**
	 * One entry per callback, in order; JUnit makes a new instance for each test, so each test
	 * starts empty.
	 */
	private final List<String> acks = new ArrayList<String>();

	@After
	public void endGames() {
		GameHost.endAll();
	}

	private DnsAdM.OnDnsADAckListener recorder() {
		return new DnsAdM.OnDnsADAckListener() {
			public void OnSuccess(int type) {
				acks.add("success " + type);
			}

			public void OnFailure(int type, int errCode, String errMsg) {
				acks.add("failure " + type + " " + errCode);
			}

			public void OnCloseAd() {
				acks.add("closed");
			}
		};
	}

	/**
	 * Sets both country codes on the shadow phone before a banner is made, because the banner
	 * picks its network when it is made.
	 */
	private static void country(String sim, String network) {
		TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setSimCountryIso(sim);
		shadowOf(phone).setNetworkCountryIso(network);
	}

	/** A banner on a screen of its own, shown as the game and RankActivity do on resume. */
	private DnsAdM banner() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DnsAdM ad = new DnsAdM(activity);
		activity.setContentView(ad);
		ad.setOnDnsADAckListener(recorder());
		ad.onResume();
		return ad;
	}

	/**
	 * Exactly one visible child is expected, and its class names the network in use.
	 */
	private static Class<?> shown(DnsAdM ad) {
		assertEquals(1, ad.getChildCount());
		assertEquals(View.VISIBLE, ad.getChildAt(0).getVisibility());
		return ad.getChildAt(0).getClass();
	}

	@Test
	public void inKoreaTheGamesBannerFallsFromAdamAfterOneRetryToCaulyAndBack() {
		GameHost host = new GameHost();
		host.settle();
		// The game screen's own banner is the first child of its ads layout.
		DnsAdM ad = (DnsAdM) ((LinearLayout) host.game.findViewById(R.id.LinearLayout_Ads)).getChildAt(0);
		ad.setOnDnsADAckListener(recorder());
		assertEquals(net.daum.adam.publisher.AdView.class, shown(ad));

		// The first Adam failure is retried on Adam; the second moves the banner to Cauly.
		ad.OnAdFailed(AdError.NETWORK_ERROR, "timeout");
		assertEquals(net.daum.adam.publisher.AdView.class, shown(ad));
		ad.OnAdFailed(AdError.NETWORK_ERROR, "timeout");
		assertEquals(CaulyAdView.class, shown(ad));

		// An invalid app code from Cauly shows a toast with the code's name and drops back to
		// Adam, and later Adam failures stay on Adam.
		ad.onFailedToReceiveAd((CaulyAdView) ad.getChildAt(0), ad.CAULY_INVALID_APPCODE, "invalid app code");
		assertEquals("CAULY_INVALID_APPCODE", ShadowToast.getTextOfLatestToast());
		assertEquals(net.daum.adam.publisher.AdView.class, shown(ad));
		// Cauly is off now: a failed Adam stays on Adam.
		ad.OnAdFailed(AdError.NO_AD, "none");
		assertEquals(net.daum.adam.publisher.AdView.class, shown(ad));
		// Each failure is recorded with the type and code the banner passed on: the two Adam
		// network errors alike, then Cauly's, then the no-ad one.
		assertEquals("[failure 1 1, failure 1 1, failure 2 400, failure 1 0]", acks.toString());

		// Pausing the game removes the ad view, and resuming puts back the network in use.
		host.controller.pause();
		assertEquals(0, ad.getChildCount());
		host.controller.resume();
		assertEquals(net.daum.adam.publisher.AdView.class, shown(ad));
	}

	@Test
	public void simCountryThenNetworkCountryThenLocaleChooseTheNetworks() {
		country("kr", "us");
		assertEquals(net.daum.adam.publisher.AdView.class, shown(banner()));
		country("", "kr");
		assertEquals(net.daum.adam.publisher.AdView.class, shown(banner()));
		// A SIM country of us outweighs a network country of kr.
		country("us", "kr");
		assertEquals(com.google.ads.AdView.class, shown(banner()));
		// Each banner keeps its own network: a second one shows AdMob too.
		assertEquals(com.google.ads.AdView.class, shown(banner()));
		// With the locale set to Korean in Korea, a new banner shows Adam even with these
		// countries still set.
		RuntimeEnvironment.setQualifiers("ko-rKR");
		assertEquals(net.daum.adam.publisher.AdView.class, shown(banner()));
	}

	@Test
	public void elsewhereAdMobShowsAgainAfterAPauseAndANotReadyAdGoesToAdam() {
		country("us", "us");
		DnsAdM ad = banner();
		assertEquals(com.google.ads.AdView.class, shown(ad));
		ad.onPause();
		assertEquals(0, ad.getChildCount());
		ad.onResume();
		assertEquals(com.google.ads.AdView.class, shown(ad));

		// After setOkAdam(true), a received AdMob ad makes the banner switch to Adam and report
		// one success.
		ad.setOkAdam(true);
		ad.onReceiveAd((com.google.ads.AdView) ad.getChildAt(0));
		assertEquals(net.daum.adam.publisher.AdView.class, shown(ad));
		assertEquals("[success 30]", acks.toString());
	}

	@Test
	public void interstitialsReportTheirClose() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DnsAdM ad = banner();
		ad.AdamInterstitial(activity);
		// Only the first OnAdClosed follows an Adam interstitial, so only that one is reported.
		ad.OnAdClosed();
		// The banner's own close is not an interstitial's.
		ad.OnAdClosed();
		ad.CaulyInterstitial(activity);
		ad.onClosedInterstitialAd(new CaulyInterstitialAd());
		// One close each, from the Adam interstitial and from the Cauly interstitial.
		assertEquals("[closed, closed]", acks.toString());
	}
}
