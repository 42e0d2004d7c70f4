/*
 * Tests the feedback form reached from the More screen: empty content, a diagnostic code entered
 * as content, and a phone number of the wrong length are refused, and only after that is the
 * message stored on the server.
 */
package com.welnelio.restaurant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.welnelio.restaurant.view.R;
import com.welnelio.shareModule.comm.CustomDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Every step works on one form, so each check depends on the fields left by the step before it.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest extends AppTestCase {

	@Test
	public void feedbackNeedsContentAndPhoneThenIsStored() throws Exception {
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.findViewById(R.id.btnFeedback).performClick();
		FeedbackActivity feedback = next(more, FeedbackActivity.class);
		// With no content at all, the form stops at the first check.
		feedback.findViewById(R.id.btnOK).performClick();
		assertEquals("内容不可为空", ShadowToast.getTextOfLatestToast());
		// This code makes the form show a diagnostics dialog, starting with the download channel,
		// instead of sending feedback.
		LoginTest.field(feedback, R.id.etNote).setText("*#*#mobiletest#*#*");
		feedback.findViewById(R.id.btnOK).performClick();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.startsWith("下载渠道：official\n"));
		LoginTest.field(feedback, R.id.etNote).setText("希望增加外卖餐厅");
		// A ten-digit number is refused, and the feedback table stays empty.
		LoginTest.field(feedback, R.id.etPhone).setText("1380013800");
		feedback.findViewById(R.id.btnOK).performClick();
		assertEquals("请输入有效的手机号码", ShadowToast.getTextOfLatestToast());
		assertEquals(0, mServer.table("feedback").length());

		LoginTest.field(feedback, R.id.etPhone).setText("13800138000");
		feedback.findViewById(R.id.btnOK).performClick();
		// The thank-you dialog appears only after the server call returns, so the table is read
		// after this wait.
		idleUntil(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
		assertEquals("亲，感谢您的反馈，我们会尽快处理！", ((CustomDialog) ShadowDialog.getLatestDialog()).getMsg());
		JSONObject stored = mServer.table("feedback").getJSONObject(0);
		assertEquals("希望增加外卖餐厅", stored.getString("messageContent"));
		assertEquals("13800138000", stored.getString("userPhone"));
	}
}
