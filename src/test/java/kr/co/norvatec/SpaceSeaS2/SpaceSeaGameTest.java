package kr.co.norvatec.SpaceSeaS2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpaceSeaGameTest {

	@Test
	public void startLoadsCountsAndPlaysAPathOfOneStar() {
		GameHost host = new GameHost();
		List<Integer> path = host.runToTurn();
		assertTrue(host.turnOpen());
		assertEquals(1, path.size());
		assertEquals("1", host.text(R.id.TextView_Stage));
		assertEquals("0", host.text(R.id.TextView_Score));
	}
}
