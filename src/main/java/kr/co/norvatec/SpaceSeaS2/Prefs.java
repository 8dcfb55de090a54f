/*
 * Reads one boolean setting, under the key "sound", from the app's default SharedPreferences; any
 * Context of the app will do.
 */
package kr.co.norvatec.SpaceSeaS2;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The game's settings, kept in the default SharedPreferences.
 */
public class Prefs {

	public static final String SOUND = "sound";

	// 효과음 설정 - 끄지 않았으면 켜짐
	public static boolean getSound(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SOUND, true);
	}

}
