/*
 * Checks that SkippingInputStream.skip still advances over a stream whose own skip always returns
 * 0, and that it stops short at the end of the data.
 */
package net.daum.adam.publisher.impl;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;

public class SkippingInputStreamTest {

	/** A stream whose skip never moves, as some network streams do. */
	private static InputStream stuck(byte[] data) {
		return new FilterInputStream(new ByteArrayInputStream(data)) {
			@Override
			public long skip(long n) {
				return 0;
			}
		};
	}

	@Test
	public void skipReadsPastAStreamThatWillNotSkipAndStopsAtItsEnd() throws IOException {
		SkippingInputStream in = new SkippingInputStream(stuck(new byte[] { 1, 2, 3, 4, 5 }));
		// Of bytes 1 to 5, skipping 3 leaves 4 next; a skip of 10 then finds only byte 5 and
		// returns 1.
		assertEquals(3, in.skip(3));
		assertEquals(4, in.read());
		assertEquals(1, in.skip(10));
		assertEquals(-1, in.read());
	}
}
