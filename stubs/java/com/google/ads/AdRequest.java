/* Stand-in for the AdMob ad SDK, which is not to be had: loads no ad and calls no listener by itself. */
package com.google.ads;

public class AdRequest {

	public enum ErrorCode { NO_FILL, NETWORK_ERROR, INVALID_REQUEST, INTERNAL_ERROR }

}
