/*
 * Runs the same checks against both NetChecker classes. With a network, a check's progress dialog
 * closes quickly. Without one, the check turns wifi on and closes once the wifi address is there.
 * isOnline follows the active network.
 */
package kr.co.norvatec.rank;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.InetAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;

/** Both copies of NetChecker: the ranking one and the Utility one. */
@RunWith(RobolectricTestRunner.class)
public class NetCheckerTest {

	/**
	 * A fresh activity for each test, since JUnit builds a new instance of the class for every
	 * test.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/** Starts a check with the given copy and returns its progress dialog once it has gone. */
	private Dialog check(boolean utilityCopy) throws InterruptedException {
		if (utilityCopy) new kr.co.norvatec.Utility.NetChecker(activity).check();
		else new NetChecker(activity).check();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		// Waits up to 5 s, sleeping so off-main work can run and idling the main looper so what it
		// posted runs; the caller checks whether the dialog closed in time.
		long deadline = System.currentTimeMillis() + 5000;
		while (progress.isShowing() && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		return progress;
	}

	@Test
	public void withANetworkTheCheckEndsAtOnce() throws Exception {
		for (boolean utilityCopy : new boolean[] { false, true }) {
			assertFalse(check(utilityCopy).isShowing());
		}
		assertTrue(NetChecker.isOnline(activity));
		assertTrue(kr.co.norvatec.Utility.NetChecker.isOnline(activity));
	}

	@Test
	public void withoutANetworkWifiIsTurnedOnAndItsAddressAwaited() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, both isOnline calls report offline.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertFalse(NetChecker.isOnline(activity));
		assertFalse(kr.co.norvatec.Utility.NetChecker.isOnline(activity));
		WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		// An address whose last part is past 127 reads as a negative int.
		shadowOf(info).setInetAddress(InetAddress.getByName("192.168.0.200"));
		shadowOf(wifi).setConnectionInfo(info);
		for (boolean utilityCopy : new boolean[] { false, true }) {
			// Wifi is turned off before each copy, so each must turn it on itself.
			wifi.setWifiEnabled(false);
			assertFalse(check(utilityCopy).isShowing());
			assertTrue(wifi.isWifiEnabled());
		}
	}
}
