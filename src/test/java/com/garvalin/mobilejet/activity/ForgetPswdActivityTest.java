/*
 * Tests the forgotten-password flow as LoginActivity starts it: the intent and request code from
 * the login screen build ForgetPswdActivity, and returnResult hands its result back. The server's
 * stored SMS code is read to finish the reset, after a wrong code is tried. A second test checks
 * that the header back button leaves with a cancelled result.
 */
package com.garvalin.mobilejet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.garvalin.mobilejet.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Forgotten password from LoginActivity: SMS code, countdown, new password, signed in again. */
public class ForgetPswdActivityTest extends AccountTestBase {

	@Test
	public void aNewPasswordSetWithTheSmsCodeSignsTheAccountIn() throws Exception {
		// Saves the seeded account's own area before the login screen opens, as signIn in the base
		// class does.
		prefs.edit().putString("area_id", AREA_ID).putString("area_name", "天河花园").commit();
		LoginActivity login = open(new Intent(app, LoginActivity.class).putExtra("jump", "jump"), LoginActivity.class);
		login.findViewById(R.id.tv_forgetpswd).performClick();
		ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
		// The login screen starts the reset for result with request code 3; this intent is handed
		// back at the end.
		assertEquals(3, request.requestCode);
		ForgetPswdActivity forget = open(request.intent, ForgetPswdActivity.class);

		type(forget, R.id.et_forget_phone, "13900000001");
		TextView getCode = (TextView) forget.findViewById(R.id.btn_forget_getcode);
		getCode.performClick();
		runUntil(() -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()));
		// An unregistered number starts no countdown, so the button stays enabled.
		assertTrue(getCode.isEnabled());

		type(forget, R.id.et_forget_phone, USER);
		getCode.performClick();
		// The countdown text shows the code was sent; the button stays disabled while it runs.
		runUntil(() -> "60秒后重新获取".equals(getCode.getText().toString()));
		assertFalse(getCode.isEnabled());
		String code = server.smsCode(USER);

		// A code certain to differ from the real one: whichever of two fixed values it is not.
		type(forget, R.id.et_forget_code, code.equals("000000") ? "111111" : "000000");
		type(forget, R.id.et_forget_newpswd, "654321");
		type(forget, R.id.et_forget_confirmpswd, "654321");
		forget.findViewById(R.id.btn_forget_ok).performClick();
		runUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A wrong code keeps the reset screen open.
		assertFalse(forget.isFinishing());

		type(forget, R.id.et_forget_code, code);
		forget.findViewById(R.id.btn_forget_ok).performClick();
		runUntil(forget::isFinishing);
		assertEquals("您的帐号:" + USER + " 密码修改成功", ShadowToast.getTextOfLatestToast());

		// Delivering the reset's result to the login screen is what signs in with the new password
		// checked below.
		returnResult(forget, login, request.intent);
		runUntil(login::isFinishing);
		assertEquals(USER_ID, prefs.getString("user_id", null));
		assertEquals("654321", prefs.getString("password", null));
	}

	@Test
	public void leavingWithBackReturnsNoResultThatWouldSignIn() {
		ActivityController<ForgetPswdActivity> controller = Robolectric.buildActivity(ForgetPswdActivity.class).setup();
		ForgetPswdActivity forget = controller.get();
		forget.findViewById(R.id.btn_head_back).performClick();
		assertTrue(forget.isFinishing());
		controller.pause().stop().destroy();
		// The default result code is also RESULT_CANCELED, so this checks only that no other code
		// was set.
		assertEquals(android.app.Activity.RESULT_CANCELED, shadowOf(forget).getResultCode());
	}
}
