/*
 * Shows a NoticeDialog on a bare activity and dismisses it, printing its state after each step. It
 * then reads the line-1 number through PhonNumber once the permission and a number are in place.
 */
package kr.co.norvatec.Utility;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Utility code that the game does not call: a NoticeDialog shown and dismissed, and the phone's
 * line-1 number. Run it with: mvn -q test -Dtest=UtilityExample
 */
@RunWith(RobolectricTestRunner.class)
public class UtilityExample {

	@Test
	public void noticeDialogAndPhoneNumber() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		NoticeDialog notice = new NoticeDialog(activity);
		notice.Show();
		// Runs what Show posted before the dialog's state is read.
		ShadowLooper.idleMainLooper();
		System.out.println("notice shown: " + notice.getDialog().isShowing());
		notice.Dismiss();
		ShadowLooper.idleMainLooper();
		System.out.println("notice after Dismiss: shown " + notice.getDialog().isShowing() + ", cancelled " + notice.isCancel());

		// The phone's part: a SIM with a number, and the user's leave to read it.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("01055512345");
		// As UtilityTest shows, getPhonNumber keeps the first number it reads, so a read made
		// earlier in the process decides what prints.
		System.out.println("line-1 number: " + PhonNumber.getPhonNumber(activity));
	}
}
