/*
 * Returns the device's line-1 number from TelephonyManager, caching it in a static field after the
 * first lookup.
 */
package kr.co.norvatec.Utility;

import android.content.Context;
import android.telephony.TelephonyManager;

public class PhonNumber {
	private static String mPhonyNumber = null;
	public static String getPhonNumber(Context con){
		// A null result leaves the cache empty, so the lookup repeats on the next call.
		if(mPhonyNumber == null){
			TelephonyManager telephonymanager = (TelephonyManager)con.getSystemService(Context.TELEPHONY_SERVICE);
			mPhonyNumber = telephonymanager.getLine1Number();
		}
		return mPhonyNumber;
	}
	
}
