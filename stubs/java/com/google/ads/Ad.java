/* Stand-in for the AdMob ad SDK, which is not to be had: loads no ad and calls no listener by itself. */
package com.google.ads;

public interface Ad {

	boolean isReady();

}
