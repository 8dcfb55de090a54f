/*
 * Checks NoticeDialog's window, layout and callback order through a subclass that records each
 * callback. Also checks that PhonNumber reads the line-1 number once and then keeps it.
 */
package kr.co.norvatec.Utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest {

	/** A NoticeDialog whose caller listens to its callbacks. */
	static class ListenedNotice extends NoticeDialog {
		/**
		 * Callback names in the order they fired.
		 */
		final List<String> heard = new ArrayList<String>();

		ListenedNotice(Context context) {
			super(context);
		}

		@Override
		protected void OnShowDialog() {
			heard.add("show");
		}

		@Override
		protected void OnCancelDialog() {
			heard.add("cancel");
		}

		@Override
		protected void OnDismissDialog() {
			heard.add("dismiss");
		}
	}

	@Test
	public void noticeDialogIsAFullScreenTransparentDialogThatTellsACancelFromADismiss() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ListenedNotice notice = new ListenedNotice(activity);
		// The window is set up at construction, before Show.
		WindowManager.LayoutParams params = notice.getDialog().getWindow().getAttributes();
		assertEquals(WindowManager.LayoutParams.MATCH_PARENT, params.width);
		assertEquals(WindowManager.LayoutParams.MATCH_PARENT, params.height);
		assertTrue((params.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(Color.TRANSPARENT, ((ColorDrawable) notice.getDialog().getWindow().getDecorView().getBackground()).getColor());

		notice.Show();
		ShadowLooper.idleMainLooper();
		assertTrue(notice.getDialog().isShowing());
		// The content's first child holds the top part and the bottom bar.
		ViewGroup main = (ViewGroup) ((ViewGroup) notice.getDialog().findViewById(android.R.id.content)).getChildAt(0);
		View top = main.getChildAt(0);
		ViewGroup bottom = (ViewGroup) main.getChildAt(1);
		assertTrue(bottom.getHeight() > 0);
		// The top part is about five times the bottom's height, within 0.1.
		assertEquals(5.0, (double) top.getHeight() / bottom.getHeight(), 0.1);
		assertTrue(bottom.getChildAt(0) instanceof CheckBox);
		// Hide hides with no callback, and the Show after it adds none either, as the expected
		// list shows.
		notice.Hide();
		assertFalse(notice.getDialog().isShowing());
		notice.Show();
		// Cancel fires the cancel callback, then the dismiss callback, and marks the dialog
		// cancelled.
		notice.Cancel();
		ShadowLooper.idleMainLooper();
		assertFalse(notice.getDialog().isShowing());
		assertTrue(notice.isCancel());

		notice.Show();
		// A plain Dismiss clears the cancelled mark.
		notice.Dismiss();
		ShadowLooper.idleMainLooper();
		assertFalse(notice.isCancel());
		assertEquals("[show, cancel, dismiss, show, dismiss]", notice.heard.toString());
	}

	@Test
	public void phoneNumberIsReadOnceAndKept() throws Exception {
		Field kept = PhonNumber.class.getDeclaredField("mPhonyNumber");
		kept.setAccessible(true);
		// Clears the kept number, so a read by an earlier test cannot decide the result.
		kept.set(null, null);
		Context context = RuntimeEnvironment.getApplication();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TelephonyManager phone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setLine1Number("01055512345");
		assertEquals("01055512345", PhonNumber.getPhonNumber(context));
		// A changed number is not read again: the first one stays.
		shadowOf(phone).setLine1Number("01099999999");
		assertEquals("01055512345", PhonNumber.getPhonNumber(context));
	}
}
