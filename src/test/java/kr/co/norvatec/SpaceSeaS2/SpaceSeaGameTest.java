/*
 * Plays SpaceSeaGame end to end through GameHost. Each test starts a game and lets the clock run
 * the playback to the player's turn. It then taps stars or presses buttons and checks the stage,
 * score and best on screen, the stored best, dialogs, toasts, sounds and started activities.
 * Stored values are written before a host is built, since the game shows the best from its start.
 * The @After teardown destroys every game a test left running.
 */
package kr.co.norvatec.SpaceSeaS2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import kr.co.norvatec.rank.RankActivity;

@RunWith(RobolectricTestRunner.class)
public class SpaceSeaGameTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@After
	public void endGames() {
		GameHost.endAll();
	}

	private static void setBest(Context context, int best) {
		// The value getTopScore reports as the best; commit writes it at once, so the next game
		// built reads it.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("SpaceSeaGame.TOP_SCORE", best).commit();
	}

	private static View constellation(GameHost host) {
		// Tests compare this child by identity: a restart replaces it, and a playback leaves it.
		return ((ViewGroup) host.game.findViewById(R.id.RelativeLayout_Constellation)).getChildAt(0);
	}

	@Test
	public void startLoadsCountsAndPlaysAPathOfOneStar() {
		GameHost host = new GameHost();
		// The loading dialog is up as soon as setup returns, before any clock has run.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		List<Integer> path = host.runToTurn();
		assertFalse(loading.isShowing());
		assertTrue(host.turnOpen());
		// Stage 1 plays a path of one star.
		assertEquals(1, path.size());
		assertEquals("1", host.text(R.id.TextView_Stage));
		assertEquals("0", host.text(R.id.TextView_Score));
	}

	@Test
	public void rightTapsScoreTheStageAndAClearedStageGivesBonusAndALongerFasterPath() {
		GameHost host = new GameHost();
		// A right tap on stage 1's single star scores 1 and moves on to stage 2.
		host.tap(host.runToTurn().get(0));
		assertEquals("1", host.text(R.id.TextView_Score));
		assertEquals("2", host.text(R.id.TextView_Stage));

		List<Integer> path = host.runToTurn();
		assertEquals(2, path.size());
		// In stage 2, press starts are 596 ms apart; the 1 ms steps make this gap exact.
		assertEquals(596, host.pressedAt.get(1) - host.pressedAt.get(0));
		host.tap(path.get(0));
		// Each right tap in stage 2 scores 2, so 1 + 2 = 3.
		assertEquals("3", host.text(R.id.TextView_Score));
		host.tap(path.get(1));
		// 1 + 2 + 2, and at once: 2 x (1.2 s - 0 s) = 2.
		assertEquals("7", host.text(R.id.TextView_Score));
		TextView bonus = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.TextView_Toast_Plus_Score);
		assertEquals("+ 2 ", bonus.getText().toString());

		path = host.runToTurn();
		assertEquals(3, path.size());
		// Stage 3 steps 2 ms faster than stage 2's 596.
		assertEquals(594, host.pressedAt.get(2) - host.pressedAt.get(1));
	}

	@Test
	public void bonusIsTruncatedAndNothingWhenSlowerThanSixTenthsOfASecondAStep() {
		GameHost host = new GameHost();
		host.tap(host.runToTurn().get(0));
		List<Integer> path = host.runToTurn();
		// Half a second of the turn passes before the first tap, and the bonus counts it.
		host.run(500);
		host.tap(path.get(0));
		host.tap(path.get(1));
		// 1 + 2 + 2, and 2 x (1.2 s - 0.5 s) = 1.4, truncated to 1.
		assertEquals("6", host.text(R.id.TextView_Score));
		// Counted here to show that the stage 3 clear below adds no toast.
		int toasts = ShadowToast.shownToastCount();

		path = host.runToTurn();
		// Three seconds, more than 0.6 s for each of the three steps.
		host.run(3000);
		for (int star : path) host.tap(star);
		// 6 + 3 x 3; 3 x (1.8 s - 3 s) would take points away.
		assertEquals("15", host.text(R.id.TextView_Score));
		// A bonus at or below zero shows no toast.
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	/** Serves the path's draws from a script, so the path is known in advance. */
	private static class ScriptedRandom extends Random {
		/**
		 * The draws to hand out, first in line first.
		 */
		final ArrayDeque<Integer> script = new ArrayDeque<Integer>();

		@Override
		public int nextInt(int bound) {
			// Only draws on the game's unnamed worker threads take from the script; draws on the
			// test's own thread use the plain generator.
			if (Thread.currentThread().getName().startsWith("Thread-") && !script.isEmpty()) {
				int next = script.poll();
				// An out-of-range value fails loudly instead of giving a path the game could never
				// draw; a scripted 8 that passes shows the draw spans all nine stars.
				if (next >= bound) throw new IllegalArgumentException(next + " is past " + bound);
				return next;
			}
			return super.nextInt(bound);
		}
	}

	@Test
	public void pathTakesAllNineStarsAndNeverOneThreeTimesInARow() throws Exception {
		GameHost host = new GameHost();
		// Lets the startup workers finish before the generator is swapped.
		host.settle();
		ScriptedRandom random = new ScriptedRandom();
		// Stage 1 takes 8 and stage 2 takes 4, 4. Stage 3 takes 4, 4, then a third 4 that the test
		// expects dropped, then 7.
		random.script.addAll(Arrays.asList(8, 4, 4, 4, 4, 4, 7));
		Field field = SpaceSeaGame.class.getDeclaredField("m_Random");
		field.setAccessible(true);
		// Replaces m_Random by reflection on this one game.
		field.set(host.game, random);

		assertEquals(Arrays.asList(8), host.runToTurn());
		host.tap(8);
		List<Integer> path = host.runToTurn();
		assertEquals(Arrays.asList(4, 4), path);
		for (int star : path) host.tap(star);
		assertEquals(Arrays.asList(4, 4, 7), host.runToTurn());
	}

	@Test
	public void wrongTapOpensTheEndDialogWhoseRestartStartsOverAndFinishCloses() {
		GameHost host = new GameHost();
		host.tap(host.runToTurn().get(0));
		host.tapWrong(host.runToTurn().get(0));
		Dialog end = ShadowDialog.getLatestDialog();
		assertTrue(end.isShowing());

		View before = constellation(host);
		// Restart in the end dialog closes it and starts over from stage 1 with a new
		// constellation.
		host.press(end.findViewById(R.id.Dialog_ImageButton_Restart_Game));
		assertFalse(end.isShowing());
		assertNotSame(before, constellation(host));
		assertEquals(1, host.runToTurn().size());
		assertEquals("1", host.text(R.id.TextView_Stage));
		assertEquals("0", host.text(R.id.TextView_Score));

		// pressed still holds the path just played, so this taps off it.
		host.tapWrong(host.pressed.get(0));
		assertTrue(end.isShowing());
		host.press(end.findViewById(R.id.Dialog_ImageButton_Finish));
		// Finish only marks the activity finishing; it is destroyed by hand below.
		assertTrue(host.game.isFinishing());

		host.controller.pause().stop().destroy();

		// The system keeps a shown end dialog and makes it again when it brings the game back,
		// before the game has built the dialog's view.
		Bundle dialogs = new Bundle();
		// 0x101 is 257, the id in the key below. The test passes if restoring this dialog throws
		// nothing.
		dialogs.putIntArray("android:savedDialogIds", new int[] { 0x101 });
		dialogs.putBundle("android:dialog_257", new Bundle());
		Bundle saved = new Bundle();
		saved.putBundle("android:savedDialogs", dialogs);
		// setup with this saved state hands the saved dialogs to the new activity as the system
		// would.
		ActivityController<SpaceSeaGame> restored = Robolectric.buildActivity(SpaceSeaGame.class).setup(saved);
		GameHost.awaitWorkers();
		restored.pause().stop().destroy();
	}

	@Test
	public void aBeatenBestIsShownAtOnceKeptOnStopAndShownAtTheNextStart() {
		GameHost host = new GameHost();
		int star = host.runToTurn().get(0);
		assertEquals("0", host.text(R.id.TextView_TopScore));
		host.tap(star);
		// The best follows the score as soon as the score passes it.
		assertEquals("1", host.text(R.id.TextView_TopScore));
		host.controller.pause().stop();
		// Stopping stores the best, which getTopScore reads back.
		assertEquals(1, SpaceSeaGame.getTopScore(context));
		host.controller.destroy();

		GameHost next = new GameHost();
		next.runToTurn();
		// A new game shows the stored best from the start.
		assertEquals("1", next.text(R.id.TextView_TopScore));
	}

	@Test
	public void aLowerScoreLeavesTheBestAndAHigherOneIsSavedOnAWrongTap() {
		// A stored best of 5 is above the score of 1 this game reaches.
		setBest(context, 5);
		GameHost host = new GameHost();
		host.tap(host.runToTurn().get(0));
		host.tapWrong(host.runToTurn().get(0));
		assertEquals("5", host.text(R.id.TextView_TopScore));
		assertEquals(5, SpaceSeaGame.getTopScore(context));

		// Lowered while the end dialog is up, so the next game's 3 beats it.
		setBest(context, 2);
		host.press(ShadowDialog.getLatestDialog().findViewById(R.id.Dialog_ImageButton_Restart_Game));
		host.tap(host.runToTurn().get(0));
		List<Integer> path = host.runToTurn();
		host.tap(path.get(0));
		// Stage 1 gives 1 and the first stage 2 tap gives 2, so the score is 3 at the wrong tap.
		host.tapWrong(path.get(1));
		assertEquals("3", host.text(R.id.TextView_TopScore));
		assertEquals(3, SpaceSeaGame.getTopScore(context));
	}

	@Test
	public void restartWorksOnlyInThePlayersTurnAndOnceUntilTheNextPlaybackEnds() {
		GameHost host = new GameHost();
		View restart = host.game.findViewById(R.id.ImageButton_RestartGame);
		host.tap(host.runToTurn().get(0));
		host.run(1600);
		// The stage 2 path is playing back.
		View shown = constellation(host);
		// A restart during playback is ignored: the constellation and the stage stay.
		host.press(restart);
		host.runToTurn();
		assertSame(shown, constellation(host));
		assertEquals("2", host.text(R.id.TextView_Stage));

		// In the player's turn, restart takes effect and builds a new constellation.
		host.press(restart);
		View restarted = constellation(host);
		assertNotSame(shown, restarted);
		// The score of 1 reached before the restart is kept as the best.
		assertEquals(1, SpaceSeaGame.getTopScore(context));
		// A second press before the next playback ends changes nothing.
		host.press(restart);
		assertSame(restarted, constellation(host));
		assertEquals(1, host.runToTurn().size());
		assertEquals("1", host.text(R.id.TextView_Stage));
		assertEquals("0", host.text(R.id.TextView_Score));
	}

	@Test
	public void backNeedsTwoPressesWithNoTapBetweenAndVolumeKeysStepTheMusic() {
		GameHost host = new GameHost();
		List<Integer> path = host.runToTurn();
		// The first back only shows a toast.
		host.key(KeyEvent.KEYCODE_BACK);
		assertEquals(1, ShadowToast.shownToastCount());
		assertFalse(host.game.isFinishing());
		// A tap in between resets the count, so the next back counts as a first press again.
		host.tap(path.get(0));
		host.key(KeyEvent.KEYCODE_BACK);
		assertFalse(host.game.isFinishing());
		// Two backs in a row finish the game.
		host.key(KeyEvent.KEYCODE_BACK);
		assertTrue(host.game.isFinishing());

		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Each volume key moves the music stream one step: 5 goes to 6, then to 4.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		host.key(KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		host.key(KeyEvent.KEYCODE_VOLUME_DOWN);
		host.key(KeyEvent.KEYCODE_VOLUME_DOWN);
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void rankWithoutABestShowsTheAlert() {
		GameHost host = new GameHost();
		host.tapWrong(host.runToTurn().get(0));
		// There is no stored best, so ranking is refused.
		host.press(ShadowDialog.getLatestDialog().findViewById(R.id.Dialog_ImageButton_Rank));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		// The alert shows the alert_error string, and the game stays open.
		assertEquals(context.getString(R.string.alert_error), shadowOf(alert).getMessage().toString());
		assertFalse(host.game.isFinishing());
	}

	@Test
	public void rankWithABestOpensTheRankingScreenAndClosesTheGame() {
		setBest(context, 40);
		GameHost host = new GameHost();
		host.tapWrong(host.runToTurn().get(0));
		host.press(ShadowDialog.getLatestDialog().findViewById(R.id.Dialog_ImageButton_Rank));
		// The next activity the game started, which is the ranking screen.
		Intent rank = shadowOf(host.game).getNextStartedActivity();
		assertEquals(RankActivity.class.getName(), rank.getComponent().getClassName());
		// The fixed game extras, and the stored best as the score, all passed as strings.
		assertEquals("13", rank.getStringExtra("kr.co.dns.gameidx"));
		assertEquals("22126", rank.getStringExtra("kr.co.dns.gamecode"));
		assertEquals("40", rank.getStringExtra("kr.co.dns.gamescore"));
		assertTrue(host.game.isFinishing());
	}

	private static SoundPool soundPool() throws Exception {
		// The pool is a static field, so every SoundEff plays through this one.
		Field field = SoundEff.class.getDeclaredField("m_Sound_Pool");
		field.setAccessible(true);
		return (SoundPool) field.get(null);
	}

	private static final int[] SOUNDS = { R.raw.cover_sound_01, R.raw.cover_sound_02, R.raw.cover_sound_03,
			R.raw.cover_sound_04, R.raw.cover_sound_05, R.raw.cover_sound_06, R.raw.cover_sound_07,
			R.raw.cover_sound_08, R.raw.cover_sound_09 };

	@Test
	public void eachPressPlaysItsStarsSoundUnlessTheSoundSettingIsOff() throws Exception {
		GameHost host = new GameHost();
		int star = host.runToTurn().get(0);
		// The playback of stage 1's star plays its sound once, and the player's tap plays it
		// again.
		assertEquals(1, shadowOf(soundPool()).getResourcePlaybacks(SOUNDS[star]).size());
		host.tap(star);
		assertEquals(2, shadowOf(soundPool()).getResourcePlaybacks(SOUNDS[star]).size());
		host.controller.pause().stop().destroy();

		// Sound is turned off in the preferences before the next game is built.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(Prefs.SOUND, false).commit();
		host = new GameHost();
		host.tap(host.runToTurn().get(0));
		// With sound off, neither the playback nor the tap plays any star sound.
		for (int sound : SOUNDS) assertFalse(shadowOf(soundPool()).wasResourcePlayed(sound));

		// The looping kind repeats until it is stopped.
		new SoundEff(context).playSoundL(4);
		// playSoundL(4) plays the fifth star's sound; -1 is SoundPool's loop count for repeating
		// without end.
		assertEquals(-1, shadowOf(soundPool()).getResourcePlaybacks(SOUNDS[4]).get(0).loop);
	}
}
