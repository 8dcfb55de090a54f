/*
 * Sends verbose and error messages to android.util.Log under the fixed tag SpaceSeaS2.
 */
package kr.co.norvatec.SpaceSeaS2;

public class Log {

	public static final String LOGTAG = "SpaceSeaS2";
	
	public static final boolean DEBUG = true && BuildConfig.DEBUG;

	public static void v(String msg) {
		android.util.Log.v(LOGTAG, msg);
	}
	
	public static void e(String msg) {
		android.util.Log.e(LOGTAG, msg);
	}
}
