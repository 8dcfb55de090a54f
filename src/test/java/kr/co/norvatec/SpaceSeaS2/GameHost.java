package kr.co.norvatec.SpaceSeaS2;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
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
 * the clock. The path is read from what the screen plays back: the star overlays.
 */
public class GameHost {

	static final int[] OVERLAYS = { R.id.ImageView_Cover_Animation_01, R.id.ImageView_Cover_Animation_02,
			R.id.ImageView_Cover_Animation_03, R.id.ImageView_Cover_Animation_04, R.id.ImageView_Cover_Animation_05,
			R.id.ImageView_Cover_Animation_06, R.id.ImageView_Cover_Animation_07, R.id.ImageView_Cover_Animation_08,
			R.id.ImageView_Cover_Animation_09 };
	static final int[] COVERS = { R.id.ImageView_Cover_01, R.id.ImageView_Cover_02, R.id.ImageView_Cover_03,
			R.id.ImageView_Cover_04, R.id.ImageView_Cover_05, R.id.ImageView_Cover_06, R.id.ImageView_Cover_07,
			R.id.ImageView_Cover_08, R.id.ImageView_Cover_09 };

	public final ActivityController<SpaceSeaGame> controller;
	public final SpaceSeaGame game;
	/** Stars (0..8) in the order their press frames started, playback and taps alike. */
	public final List<Integer> pressed = new ArrayList<Integer>();
	private final boolean[] firstFrame = new boolean[9];

	public GameHost() {
		// Frames, and with them the view animations, follow the clock as on a phone.
		ShadowChoreographer.setPaused(true);
		Context context = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("kr");
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(context, SpaceSeaGame.class.getName());
		controller = Robolectric.buildActivity(SpaceSeaGame.class, launch).setup();
		game = controller.get();
	}

	/** Lets the game's own worker threads finish, then runs what they posted. */
	public void settle() {
		long deadline = System.currentTimeMillis() + 10000;
		while (workersAlive() && System.currentTimeMillis() < deadline) {
			Thread.yield();
		}
		ShadowLooper.idleMainLooper();
		watch();
	}

	private static boolean workersAlive() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.isAlive() && t.getName().matches("Thread-\\d+")) return true;
		}
		return false;
	}

	/** Runs the clock for ms milliseconds in 10 ms steps. */
	public void run(long ms) {
		for (long t = 0; t < ms; t += 10) {
			settle();
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
		}
		settle();
	}

	/** Runs the clock through a playback until the player's turn opens, at most a minute. */
	public List<Integer> runToTurn() {
		pressed.clear();
		for (int t = 0; t < 60000 && (pressed.isEmpty() || !turnOpen()); t += 10) run(10);
		return new ArrayList<Integer>(pressed);
	}

	public boolean turnOpen() {
		return game.findViewById(R.id.ImageButton_RestartGame).isClickable();
	}

	private void watch() {
		for (int i = 0; i < 9; i++) {
			ImageView overlay = (ImageView) game.findViewById(OVERLAYS[i]);
			boolean first = overlay != null && overlay.getVisibility() == View.VISIBLE && overlay.getDrawable() != null
					&& shadowOf(overlay.getDrawable()).getCreatedFromResId() == R.drawable.star_cover0;
			if (first && !firstFrame[i]) pressed.add(i);
			firstFrame[i] = first;
		}
	}

	/** Taps star i (0..8) as a finger would. */
	public void tap(int i) {
		View cover = game.findViewById(COVERS[i]);
		long now = android.os.SystemClock.uptimeMillis();
		android.view.MotionEvent down = android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0);
		cover.dispatchTouchEvent(down);
		settle();
	}

	public String text(int id) {
		return ((TextView) game.findViewById(id)).getText().toString();
	}
}
