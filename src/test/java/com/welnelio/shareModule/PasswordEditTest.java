/*
 * Drives the shared module's password-change and SMS-registration screens against the server that
 * AppTestCase provides. The first test checks that a wrong old password is refused with a toast
 * and that the right one stores the new password in the user table. The second reads the SMS code
 * back from the server's smsCode table, registers with it, and finds the user logged in and
 * stored.
 */
package com.welnelio.shareModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.widget.EditText;

import com.welnelio.restaurant.AppTestCase;
import com.welnelio.restaurant.comm.LoginUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The shared module's own password and register screens (nothing in the program opens them). */
@RunWith(RobolectricTestRunner.class)
public class PasswordEditTest extends AppTestCase {

	private static void type(android.app.Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/**
	 * Waits for an alert that isn't a progress dialog and returns its message text.
	 */
	private static String alert() {
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void passwordChangeNeedsTheOldPassword() throws Exception {
		// logIn signs in a user whose current password is 123456, as the second commit shows.
		logIn();
		PasswordEditActivity edit = Robolectric.buildActivity(PasswordEditActivity.class).setup().get();
		type(edit, R.id.EtPassword, "000000");
		type(edit, R.id.EtPasswordNew, "n3wpass");
		type(edit, R.id.EtPasswordConfirm, "n3wpass");
		edit.findViewById(R.id.BtnCommit).performClick();
		// 000000 is rejected with a toast rather than an alert, and the fields keep their text for
		// the retry.
		idleUntil(() -> "原密码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast()));

		type(edit, R.id.EtPassword, "123456");
		edit.findViewById(R.id.BtnCommit).performClick();
		assertEquals("密码修改成功!", alert());
		// After the change, the first user row holds the new password.
		assertEquals("n3wpass", mServer.table("user").getJSONObject(0).getString("password"));
	}

	@Test
	public void registerWithTheSmsCodeLogsIn() throws Exception {
		CopyOfRegisterActivity register = Robolectric.buildActivity(CopyOfRegisterActivity.class).setup().get();
		type(register, R.id.EtPhone, "13700137000");
		register.findViewById(R.id.BtnSmsCode).performClick();
		assertEquals("验证码已发送，请注意查收短信", alert());
		// Clears the shown alert, so the next alert() waits for the reply to commit instead of
		// returning this one.
		ShadowAlertDialog.reset();
		// The code is taken from the first row of the server's own smsCode table.
		type(register, R.id.EtSmsCode, mServer.table("smsCode").getJSONObject(0).getString("code"));
		register.findViewById(R.id.BtnCommit).performClick();
		alert();
		assertTrue(LoginUtil.isLogin(register));
		// The new user is the third row, index 2, after the two already there.
		JSONObject user = mServer.table("user").getJSONObject(2);
		assertEquals("13700137000", user.getString("phone"));
		// the first password is the phone number's last six digits
		assertEquals("137000", user.getString("password"));
	}
}
