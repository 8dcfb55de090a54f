/*
 * Starts one game through GameHost and runs it to the player's turn. It prints the stage, score,
 * best, the path played and whether the turn is open. It then draws the window into a bitmap and
 * saves it as a PNG.
 */
package kr.co.norvatec.SpaceSeaS2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the game inside Robolectric as a phone's launcher would, runs the clock through
 * loading, count and playback, prints what the screen shows and writes target/StartGame.png.
 * Run it with: mvn -q test -Dtest=StartGame
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartGame {

	@Test
	public void start() throws Exception {
		GameHost host = new GameHost();
		List<Integer> path = host.runToTurn();
		StringBuilder stars = new StringBuilder();
		// Stars are printed 1..9, so star 0 prints as 1.
		for (int star : path) stars.append(star + 1).append(' ');
		System.out.println("stage " + host.text(R.id.TextView_Stage) + ", score " + host.text(R.id.TextView_Score)
				+ ", best " + host.text(R.id.TextView_TopScore));
		System.out.println("path played (grid 1-9): " + stars.toString().trim());
		System.out.println("player's turn: " + (host.turnOpen() ? "open" : "closed"));

		View screen = host.game.getWindow().getDecorView();
		// Native graphics mode gives the bitmap real pixels; its size is that of the laid-out
		// window.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/StartGame.png");
		// PNG is lossless, so the quality of 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: target/StartGame.png");
	}
}
