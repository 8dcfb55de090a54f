/*
 * Drives SpaceSeaGame from a test the way a device would: it builds the activity from a launcher
 * intent, then moves a paused frame clock one millisecond at a time. After each step it reads the
 * nine star overlays and records which star began its press frames and when. Time moves only
 * through run and settle. Each step first waits for the game's unnamed worker threads, runs what
 * they posted, then calls watch. runToTurn resets the recorded path and turn flag before it steps,
 * and endAll tears down every host built since the last call.
 */
package kr.co.norvatec.SpaceSeaS2;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

/**
 * Does the host's part for SpaceSeaGame, as a phone would: a SIM country, the launcher's start,
 * the clock, fingers and keys. The path is read from what the screen plays back: the star overlays.
 */
public class GameHost {

	/**
	 * Indexed by star 0..8; watch reads these to see when a star's press frames start.
	 */
	static final int[] OVERLAYS = { R.id.ImageView_Cover_Animation_01, R.id.ImageView_Cover_Animation_02,
			R.id.ImageView_Cover_Animation_03, R.id.ImageView_Cover_Animation_04, R.id.ImageView_Cover_Animation_05,
			R.id.ImageView_Cover_Animation_06, R.id.ImageView_Cover_Animation_07, R.id.ImageView_Cover_Animation_08,
			R.id.ImageView_Cover_Animation_09 };
	/**
	 * The views tap sends its finger to, in the same star order as OVERLAYS.
	 */
	static final int[] COVERS = { R.id.ImageView_Cover_01, R.id.ImageView_Cover_02, R.id.ImageView_Cover_03,
			R.id.ImageView_Cover_04, R.id.ImageView_Cover_05, R.id.ImageView_Cover_06, R.id.ImageView_Cover_07,
			R.id.ImageView_Cover_08, R.id.ImageView_Cover_09 };

	public final ActivityController<SpaceSeaGame> controller;
	public final SpaceSeaGame game;
	/** Stars (0..8) in the order their press frames started, playback and taps alike, and when. */
	public final List<Integer> pressed = new ArrayList<Integer>();
	public final List<Long> pressedAt = new ArrayList<Long>();
	/**
	 * Whether each overlay showed the first press frame at the last watch, so a press is counted
	 * once, on the step where it starts.
	 */
	private final boolean[] firstFrame = new boolean[9];
	/**
	 * Set once the turn message has been seen visible; turnOpen needs it, so the message not yet
	 * showing does not count as an open turn.
	 */
	private boolean turnShown;
	/**
	 * Every host built since the last endAll, so teardown reaches games a test never destroyed.
	 */
	private static final List<GameHost> started = new ArrayList<GameHost>();

	public GameHost() {
		// Frames, and with them the view animations, follow the clock as on a phone.
		ShadowChoreographer.setPaused(true);
		Context context = RuntimeEnvironment.getApplication();
		// Set before the activity is built, so anything the game reads during setup already sees
		// this SIM country.
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("kr");
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(context, SpaceSeaGame.class.getName());
		controller = Robolectric.buildActivity(SpaceSeaGame.class, launch).setup();
		game = controller.get();
		started.add(this);
	}

	/** Ends every game still running, as the system does when the process goes, so no state stays. */
	public static void endAll() {
		for (GameHost host : started) {
			// Games a test has already destroyed are skipped, so none is destroyed twice.
			if (!host.game.isDestroyed()) host.controller.pause().stop().destroy();
		}
		started.clear();
	}

	/** Lets the game's own worker threads finish, then runs what they posted. */
	public void settle() {
		awaitWorkers();
		watch();
	}

	/** Lets the app's unnamed worker threads (Thread-N) finish, then runs what they posted. */
	public static void awaitWorkers() {
		// Waits at most 10 s, then goes on even if workers still run.
		long deadline = System.currentTimeMillis() + 10000;
		while (workersAlive() && System.currentTimeMillis() < deadline) {
			Thread.yield();
		}
		ShadowLooper.idleMainLooper();
	}

	private static boolean workersAlive() {
		// The 16 spare slots leave room for threads started after activeCount, since enumerate
		// silently drops any that do not fit.
		Thread[] threads = new Thread[Thread.activeCount() + 16];
		int n = Thread.enumerate(threads);
		for (int i = 0; i < n; i++) {
			// Thread-N is the default name of a thread made without one, which is how the game's
			// workers are told apart from the runner's.
			if (threads[i].isAlive() && threads[i].getName().matches("Thread-\\d+")) return true;
		}
		return false;
	}

	/** Runs the clock for ms milliseconds, a millisecond at a time. */
	public void run(long ms) {
		// One-millisecond steps with a watch after each, so press times are exact to the
		// millisecond; run(20) is 20 steps plus a last settle.
		for (long t = 0; t < ms; t++) {
			settle();
			ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
		}
		settle();
	}

	/** Runs the clock through a playback until the player's turn opens; returns the path played. */
	public List<Integer> runToTurn() {
		pressed.clear();
		pressedAt.clear();
		turnShown = false;
		// Steps 10 ms at a time for at most 60 s of clock, until a press has been recorded and the
		// turn message has shown and gone.
		for (int t = 0; t < 60000 && (pressed.isEmpty() || !turnOpen()); t += 10) run(10);
		// A copy, since the next runToTurn clears pressed.
		return new ArrayList<Integer>(pressed);
	}

	/** The turn message has shown and gone: the player's turn is open. */
	public boolean turnOpen() {
		return turnShown && game.findViewById(R.id.ImageView_TurnMessage).getVisibility() != View.VISIBLE;
	}

	private void watch() {
		if (game.findViewById(R.id.ImageView_TurnMessage).getVisibility() == View.VISIBLE) turnShown = true;
		for (int i = 0; i < 9; i++) {
			ImageView overlay = (ImageView) game.findViewById(OVERLAYS[i]);
			// Only the drawable made from star_cover0, the first press frame, counts; a missing
			// overlay or drawable counts as not pressed.
			boolean first = overlay != null && overlay.getVisibility() == View.VISIBLE && overlay.getDrawable() != null
					&& shadowOf(overlay.getDrawable()).getCreatedFromResId() == R.drawable.star_cover0;
			// Records only on the step where the first frame appears, so a frame held over many
			// steps adds one entry.
			if (first && !firstFrame[i]) {
				pressed.add(i);
				pressedAt.add(SystemClock.uptimeMillis());
			}
			firstFrame[i] = first;
		}
	}

	/**
	 * A finger on a star (0..8): the cover takes no click, so only the touch down reaches it. Its
	 * press frames start with the next screen frame, within 20 ms.
	 */
	public void tap(int star) {
		long now = SystemClock.uptimeMillis();
		// A down at (1, 1) in the cover's own coordinates; no up follows.
		game.findViewById(COVERS[star]).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// Gives the press frames time to start, so watch adds the tapped star to pressed.
		run(20);
	}

	/** A star not at the given one. */
	public void tapWrong(int right) {
		// The next star round the grid, so it always differs: 8 gives 0.
		tap((right + 1) % 9);
	}

	/** A finger on a button, once the screen has drawn it: down and up; the click follows a frame. */
	public void press(View button) {
		// Lets a frame lay out and draw the button before it is touched.
		run(20);
		long now = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// The up comes 50 ms after the down in event time; the click it posts runs in the run(20)
		// below.
		button.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		run(20);
	}

	public void key(int keyCode) {
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		// Runs what the keys posted or started, so results can be checked at once.
		settle();
	}

	public String text(int id) {
		return ((TextView) game.findViewById(id)).getText().toString();
	}
}
