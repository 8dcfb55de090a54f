/*
 * Runs the ranking flow on Robolectric and prints each step. The emulated phone gets a line number
 * and phone-state permission, the local ScoreServer starts, and RankActivity opens for game 13 via
 * RankTest.startRank. Each player logs in through the page bridge and sends a score, and the loop
 * waits until the shared Rank.myScore holds that player's id before printing its rank. Last, the
 * top list is fetched, parsed and printed.
 */
package kr.co.norvatec.rank;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * What the game does not call: two players register their scores through Rank, then the top list
 * is read back, against the score server's replacement. Run it with: mvn -q test -Dtest=RankExample
 */
@RunWith(RobolectricTestRunner.class)
public class RankExample {

	@Test
	public void registerTwoPlayersAndReadTheTopList() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("01055512345");
		ScoreServer server = ScoreServer.start();
		try {
			RankActivity activity = RankTest.startRank(null).get();
			String[][] players = { { "alice", "120" }, { "bob", "90" } };
			for (String[] player : players) {
				// What the ranking page does once a player logs in.
				RankTest.message(activity, "id:" + player[0] + ", pwd:pw-" + player[0]);
				activity.RankClass.StartNetworkSendScore(player[1]);
				RankTest.waitForMyScore(player[0]);
				System.out.println("registered " + player[0] + " " + player[1] + ": my rank " + Rank.myScore.getRank());
			}

			System.out.println("top list of game 13:");
			for (Scores line : RankTest.topList(activity)) {
				System.out.println("  " + line.getOrder() + ". " + line.getId() + " " + line.getScore() + " (rank " + line.getRank() + ")");
			}
			System.out.println("Rank.myScore: " + Rank.myScore.getId() + ", rank " + Rank.myScore.getRank() + ", score "
					+ Rank.myScore.getScore() + ", order " + Rank.myScore.getOrder());
		} finally {
			// Frees port 80 even when a step throws, so a later ScoreServer.start can bind it
			// again.
			server.stop();
		}
	}
}
