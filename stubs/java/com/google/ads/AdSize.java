/* Stand-in for the AdMob ad SDK, which is not to be had: loads no ad and calls no listener by itself. */
package com.google.ads;

public class AdSize {

	public static final AdSize BANNER = new AdSize(320, 50);

	final int width;
	final int height;

	private AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

}
