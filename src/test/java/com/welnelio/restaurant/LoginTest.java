/*
 * Exercises the login screen against the test server: a successful login stores the user and opens
 * the user screen filled from the server's profile, a wrong password leaves the screen open with a
 * toast, and registering with an SMS code logs the new user in. Screens are chained by taking the
 * intent each one starts and building the next activity from it. The helpers at the end are shared
 * with other test classes.
 */
package com.welnelio.restaurant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.welnelio.restaurant.comm.LoginUtil;
import com.welnelio.restaurant.view.R;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Logging in and registering through the user centre. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestCase {

	@Test
	public void loginOpensUserScreenWithServerProfile() {
		// "登录" on the no-login tab screen opens the login screen with the user screen as its target.
		UserNoLoginActivity noLogin = Robolectric.buildActivity(UserNoLoginActivity.class).setup().get();
		noLogin.findViewById(R.id.imgRight).performClick();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
				shadowOf(noLogin).getNextStartedActivity()).setup().get();
		logIn(login, "13800138000", "123456");
		// The screen finishes only on a successful login; the stored user then holds the server's
		// custId.
		idleUntil(login::isFinishing);
		assertEquals("2001", LoginUtil.getUserInfo(login).custId);

		// getNextStartedActivity removes the intent from the queue, so it can be read only once.
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(UserActivity.class.getName(), next.getComponent().getClassName());
		UserActivity user = Robolectric.buildActivity(UserActivity.class, next).setup().get();
		TextView message = (TextView) user.findViewById(R.id.tvMessage);
		// The message count arrives after the screen is set up, so the test waits for the "未读"
		// text before checking the other fields.
		idleUntil(() -> message.getText().toString().contains("未读"));
		assertEquals("我的站内信  (2未读)", message.getText().toString());
		assertEquals("13800138000", text(user, R.id.tvPhone));
		assertEquals("50", text(user, R.id.tvScore));
		assertEquals("2", text(user, R.id.tvBadge));
		assertEquals("我的美食卡  0", text(user, R.id.tvCard));
	}

	@Test
	public void wrongPasswordIsRefused() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		logIn(login, "13800138000", "1234567");
		idleUntil(() -> "密码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
		// A refused login neither finishes the screen nor stores a login.
		assertFalse(login.isFinishing());
		assertFalse(LoginUtil.isLogin(login));
	}

	@Test
	public void registersWithSmsCode() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
		// With IsLogin set to false, the screen opens on its register form.
		intent.putExtra("IsLogin", false);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		((EditText) login.findViewById(R.id.layoutRegister).findViewById(R.id.etPhone)).setText("13700137000");
		login.findViewById(R.id.btnValidCode).performClick();
		TextView notice = (TextView) login.findViewById(R.id.tvNotice);
		// The code request has to succeed before the form is filled; the notice text marks that it
		// did.
		idleUntil(() -> notice.getText().toString().equals("验证码已发送，请注意查收短信"));
		// etValidCode and etRePwd appear only once, so the activity-wide lookup finds them, unlike
		// etPhone and etPwd.
		field(login, R.id.etValidCode).setText(smsCode());
		((EditText) login.findViewById(R.id.layoutRegister).findViewById(R.id.etPwd)).setText("abcdef");
		field(login, R.id.etRePwd).setText("abcdef");
		login.findViewById(R.id.btnRegisterOK).performClick();
		idleUntil(login::isFinishing);
		// Registering returns RESULT_OK to the caller and leaves the new phone as the logged-in
		// user.
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertTrue(LoginUtil.isLogin(login));
		assertEquals("13700137000", LoginUtil.getUserInfo(login).phone);
	}

	/** Fills the login form and presses "登录". */
	static void logIn(Activity login, String phone, String password) {
		((EditText) login.findViewById(R.id.layoutLogin).findViewById(R.id.etPhone)).setText(phone);
		((EditText) login.findViewById(R.id.layoutLogin).findViewById(R.id.etPwd)).setText(password);
		// etPhone and etPwd exist in both the login and register layouts, so the lookups above are
		// scoped to layoutLogin; an activity-wide findViewById would return whichever one comes
		// first.
		login.findViewById(R.id.btnLoginOK).performClick();
	}

	static EditText field(Activity activity, int id) {
		return (EditText) activity.findViewById(id);
	}

	/**
	 * MoreTest reuses this helper to read screen text.
	 */
	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
