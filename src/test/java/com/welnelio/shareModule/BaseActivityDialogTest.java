/*
 * Shows each of BaseActivity's handler dialogs by posting its message code to the screen's
 * mHandler, then presses OK and checks the effect: running the caller's listener, opening the
 * wireless settings, or closing one screen or all of them. A last test covers two validator cases
 * in CommTools.
 */
package com.welnelio.shareModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.provider.Settings;

import com.welnelio.restaurant.AboutUsActivity;
import com.welnelio.shareModule.comm.CommTools;
import com.welnelio.shareModule.comm.CustomDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The dialogs every screen shows through its handler, and the common validators. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityDialogTest {

	private AboutUsActivity start() {
		return Robolectric.buildActivity(AboutUsActivity.class).setup().get();
	}

	/**
	 * The listener travels as the message's obj. The main looper must be idled before the dialog
	 * exists, and the dialog must be the newest one shown.
	 */
	private CustomDialog show(BaseActivity screen, int code, Object listener) {
		screen.mHandler.obtainMessage(code, listener).sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
		CustomDialog dialog = (CustomDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	private void clickOk(CustomDialog dialog) {
		dialog.findViewById(R.id.btnOK).performClick();
	}

	@Test
	public void networkErrorAndNoSimOkRunTheCallersListener() {
		// Codes and expected messages are paired by index: 1500 is the network error and 1506 is
		// no SIM card.
		int[] codes = { 1500, 1506 };
		int[] messages = { R.string.networkerror, R.string.nosimcarderror };
		for (int i = 0; i < codes.length; i++) {
			AboutUsActivity screen = start();
			boolean[] ran = { false };
			CustomDialog dialog = show(screen, codes[i], (DialogInterface.OnClickListener) (d, w) -> ran[0] = true);
			assertEquals(screen.getString(messages[i]), dialog.getMsg());
			clickOk(dialog);
			assertTrue(ran[0]);
			assertFalse(dialog.isShowing());
			// After OK the dialog is gone, but the screen stays open.
			assertFalse(screen.isFinishing());
		}
	}

	@Test
	public void networkUnavailableOpensWirelessSettingsAndClosesTheScreen() {
		AboutUsActivity screen = start();
		// Code 1501 with no listener: OK starts the wireless settings and finishes the screen.
		clickOk(show(screen, 1501, null));
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void noDataClosesTheScreen() {
		AboutUsActivity screen = start();
		clickOk(show(screen, 1502, null));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void exitClosesEveryOpenScreen() {
		AboutUsActivity first = start();
		AboutUsActivity second = start();
		// Code 1503, raised on the second screen, also finishes the first, and its message names
		// the app.
		CustomDialog dialog = show(second, 1503, null);
		assertTrue(dialog.getMsg().contains(CommTools.getAppName(second)));
		clickOk(dialog);
		assertTrue(first.isFinishing());
		assertTrue(second.isFinishing());
	}

	/** The validators' rules that the screens' tests don't reach: the leading 1, a name in letters. */
	@Test
	public void phoneStartsWithOneAndNameMayBeInLetters() {
		// Eleven digits are not enough when the first digit isn't 1.
		assertFalse(CommTools.isValidPhoneNum("23800138000"));
		assertTrue(CommTools.isValidUserRealName("Tom Lee"));
	}
}
