/*
 * Tests RankActivity and the ranking client under Robolectric, with WebView.postUrl captured by
 * PostRecordingWebView instead of loading anything. Each test starts from a reset state: phone set
 * up, captured post cleared, Rank.myScore emptied. The tests then check the posted form, the
 * once-a-day interstitial, the kept login and, against a local ScoreServer, score registration and
 * the top list. RankExample reuses the helpers startRank, message, waitForMyScore and topList.
 */
package kr.co.norvatec.rank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.fsn.cauly.CaulyInterstitialAd;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;

import javax.xml.parsers.SAXParserFactory;

import kr.co.norvatec.DnsAdM.DnsAdM;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/**
 * Installing the shadow for every WebView records any page the activity posts in
 * PostRecordingWebView's static fields, and nothing reaches a network.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RankTest.PostRecordingWebView.class)
public class RankTest {

	/** The web engine's part: remembers what a page was posted. */
	@Implements(WebView.class)
	public static class PostRecordingWebView extends ShadowWebView {
		/**
		 * Static, so the last post from any WebView wins; phone() clears both before each test.
		 */
		static String url;
		static String body;

		@Implementation
		protected void postUrl(String postUrl, byte[] postData) {
			url = postUrl;
			body = new String(postData);
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void phone() {
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("01055512345");
		PostRecordingWebView.url = null;
		PostRecordingWebView.body = null;
		// Rank.myScore is static and outlives a test, so it is emptied here; otherwise
		// waitForMyScore could match an id left by an earlier test.
		Rank.myScore = new Scores("", "", "", "");
	}

	/** RankActivity as the game starts it. */
	static ActivityController<RankActivity> startRank(String score) {
		// Every caller gets game idx 13 and code 22126; a null score leaves GAME_SCORE out, as in
		// the login test and RankExample.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RankActivity.class)
				.putExtra(RankActivity.GAME_IDX, "13").putExtra(RankActivity.GAME_CODE, "22126");
		if (score != null) intent.putExtra(RankActivity.GAME_SCORE, score);
		// setup() runs create, start, post-create and resume and makes the activity visible, so
		// the first page post has already happened when this returns.
		return Robolectric.buildActivity(RankActivity.class, intent).setup();
	}

	/**
	 * Feeds text to the page bridge. The object the hybrid web view exposes as HybridApp gets
	 * setMessage(text) by reflection, as page script would. The main looper is then idled so work
	 * it posted has run before this returns.
	 */
	static void message(RankActivity activity, String text) throws Exception {
		Object bridge = shadowOf(activity.RankClass.getHybridWebView()).getJavascriptInterface("HybridApp");
		Method setMessage = bridge.getClass().getMethod("setMessage", String.class);
		// A page reaches only the methods marked for it.
		assertTrue(setMessage.isAnnotationPresent(JavascriptInterface.class));
		setMessage.invoke(bridge, text);
		ShadowLooper.idleMainLooper();
	}

	private static DnsAdM findAd(View view) {
		if (view instanceof DnsAdM) return (DnsAdM) view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				DnsAdM ad = findAd(((ViewGroup) view).getChildAt(i));
				if (ad != null) return ad;
			}
		}
		return null;
	}

	/**
	 * Reads DnsAdM's private isCaulyshowInterstitial flag, which is true once an interstitial has
	 * been asked for. Tests clear it with setCaulyshowInterstitial(false) before a resume, so true
	 * afterward means a fresh request.
	 */
	private static boolean interstitialAsked(DnsAdM ad) throws Exception {
		Field asked = DnsAdM.class.getDeclaredField("isCaulyshowInterstitial");
		asked.setAccessible(true);
		return asked.getBoolean(ad);
	}

	@Test
	public void rankingPagePostsPhoneInstallIdLoginGameAndScoreAboveTheAdBanner() {
		Intent intent = new Intent(app, RankActivity.class).putExtra(RankActivity.GAME_IDX, "13")
				.putExtra(RankActivity.GAME_CODE, "22126").putExtra(RankActivity.GAME_SCORE, "40")
				.putExtra(RankActivity.RANK_ORIENTATION, RankActivity.RANK_ORIENTATION_LANDSCAPE);
		RankActivity activity = Robolectric.buildActivity(RankActivity.class, intent).setup().get();
		// Id and Pwd are empty because no login message has been given; the fields come in this
		// fixed order, with deviceId from Installation.id.
		assertEquals(activity.RankClass.BaseUrl, PostRecordingWebView.url);
		assertEquals("cellphone=01055512345&deviceId=" + Installation.id(app) + "&Id=&Pwd=&gameIdx=13&score=40",
				PostRecordingWebView.body);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

		View page = (View) activity.RankClass.getHybridWebView().getParent();
		View banner = (View) findAd(activity.getWindow().getDecorView()).getParent();
		assertTrue(page.getBottom() <= banner.getTop());
	}

	@Test
	public void withoutAGameIdxNoPageIsPosted() {
		// No extras at all: without GAME_IDX the activity posts nothing, so the url cleared in
		// phone() stays null.
		Robolectric.buildActivity(RankActivity.class).setup();
		assertNull(PostRecordingWebView.url);
	}

	@Test
	public void theInterstitialIsAskedForOnceADayUntilClosed() throws Exception {
		ActivityController<RankActivity> controller = startRank("40");
		DnsAdM ad = findAd(controller.get().getWindow().getDecorView());
		assertTrue(interstitialAsked(ad));

		ad.setCaulyshowInterstitial(false);
		controller.pause().resume();
		assertTrue(interstitialAsked(ad));

		// Called directly since requestInterstitialAd here calls no listener; closing stores
		// today's day number under DATE_PREFS_KEY.
		ad.onClosedInterstitialAd(new CaulyInterstitialAd());
		Calendar today = Calendar.getInstance();
		// Calendar months count from 0, hence the +1; the day number is year*10000 + month*100 +
		// day, so month 3 adds 300 and day 5 adds 5.
		int day = today.get(Calendar.YEAR) * 10000 + (today.get(Calendar.MONTH) + 1) * 100 + today.get(Calendar.DAY_OF_MONTH);
		assertEquals(day, app.getSharedPreferences(RankActivity.PREFERENCES_NAME, Context.MODE_PRIVATE).getInt(RankActivity.DATE_PREFS_KEY, 0));
		ad.setCaulyshowInterstitial(false);
		controller.pause().resume();
		assertFalse(interstitialAsked(ad));
	}

	@Test
	public void thePagesLoginMessageIsKeptAndSentOnTheNextVisit() throws Exception {
		RankActivity activity = startRank(null).get();
		message(activity, "");
		message(activity, "id:alice, pwd:s3cret");
		activity.RankClass.StartWebView("13");
		// StartWebView reposts the page, and the login from the last non-empty message is sent as
		// Id and Pwd.
		assertTrue(PostRecordingWebView.body.endsWith("&Id=alice&Pwd=s3cret&gameIdx=13"));
		message(activity, "");
		activity.RankClass.StartWebView("13");
		assertTrue(PostRecordingWebView.body.endsWith("&Id=alice&Pwd=s3cret&gameIdx=13"));
		// Values are form-encoded, so a password with & + = or a space arrives whole.
		message(activity, "id:a b, pwd:x&y+z=1");
		activity.RankClass.StartWebView("13");
		// The space becomes %20, not +, and & + = become %26 %2B %3D.
		assertTrue(PostRecordingWebView.body.endsWith("&Id=a%20b&Pwd=x%26y%2Bz%3D1&gameIdx=13"));
	}

	/**
	 * Polls every 20 ms for up to ten seconds until Rank.myScore carries id; on timeout it returns
	 * quietly and the caller's next assertions fail instead.
	 */
	static void waitForMyScore(String id) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (!id.equals(Rank.myScore.getId()) && System.currentTimeMillis() < deadline) Thread.sleep(20);
	}

	/** The top list of game 13, as DnsHttp fetches it and XmlHandler reads it. */
	static ArrayList<Scores> topList(Context context) throws Exception {
		// Reads the list straight from the server, apart from the activity; XmlHandler keeps
		// document order, which ScoreServer gives highest score first, ties by id.
		DnsHttp http = new DnsHttp(context);
		http.setGameIdx("13");
		XmlHandler handler = new XmlHandler();
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.newSAXParser().parse(http.getTopRanks(), handler);
		return handler.getTopRankList();
	}

	@Test
	public void scoresAreRegisteredWithMyRankAndReadBackAsTheTopList() throws Exception {
		ScoreServer server = ScoreServer.start();
		try {
			RankActivity activity = startRank("120").get();
			message(activity, "id:alice, pwd:a");
			activity.RankClass.StartNetworkSendScore(120);
			waitForMyScore("alice");
			// Alone in game 13, alice gets rank 1; bob's 90 is below one higher score, so he gets
			// rank 2 with order my.
			assertEquals("1", Rank.myScore.getRank());
			assertEquals("120", Rank.myScore.getScore());
			message(activity, "id:bob, pwd:b");
			activity.RankClass.StartNetworkSendScore("90");
			waitForMyScore("bob");
			assertEquals("my", Rank.myScore.getOrder());
			assertEquals("2", Rank.myScore.getRank());

			ArrayList<Scores> top = topList(activity);
			assertEquals(2, top.size());
			assertEquals("alice", top.get(0).getId());
			assertEquals("bob", top.get(1).getId());
			assertEquals("2", top.get(1).getRank());

			// Without a saved id nothing is registered.
			assertNull(new DnsHttp(activity).regMyScore());
			// Built with all its values, it registers as well.
			new DnsHttp(activity, "carol", "c", "70", "13", "22126").regMyScore().close();
			// Carol's 70 sorts below alice's 120 and bob's 90, so she is third.
			assertEquals("carol", topList(activity).get(2).getId());
		} finally {
			server.stop();
		}
	}
}
